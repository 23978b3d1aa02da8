/*
 * Assigns the activity's title bar and list fields from the window's decor view;
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind clears both
 * fields, and a second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class StressFpAlarmActivity_ViewBinding implements Unbinder {
  private StressFpAlarmActivity target;

  @UiThread
  public StressFpAlarmActivity_ViewBinding(StressFpAlarmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StressFpAlarmActivity_ViewBinding(StressFpAlarmActivity target, View source) {
    this.target = target;


    target.stress_fp_alarm_titlebar = Utils.findRequiredViewAsType(source, R.id.stress_fp_alarm_titlebar, "field 'stress_fp_alarm_titlebar'", CustomTitlebar.class);

    target.stress_fp_alarm_list = Utils.findRequiredViewAsType(source, R.id.stress_fp_alarm_list, "field 'stress_fp_alarm_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is set to null, which is what
    // makes a repeated unbind throw.
    StressFpAlarmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    target.stress_fp_alarm_titlebar = null;

    target.stress_fp_alarm_list = null;
  }
}
