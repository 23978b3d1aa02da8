/*
 * Connects a RepeatCalendarActivity to its layout: the constructor finds the titlebar and
 * calendar_view views under a root view and stores them in the activity's fields, and unbind later
 * clears those fields and drops its own reference to the activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CalendarView2;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class RepeatCalendarActivity_ViewBinding implements Unbinder {
  private RepeatCalendarActivity target;

  public RepeatCalendarActivity_ViewBinding(RepeatCalendarActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RepeatCalendarActivity_ViewBinding(RepeatCalendarActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.calendar_view = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendar_view'", CalendarView2.class);
  }

  @Override
  public void unbind() {
    RepeatCalendarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.calendar_view = null;
  }
}
