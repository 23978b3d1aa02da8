/*
 * Binds SensorMembersActivity's title bar and member ListView to views found by id, failing at
 * bind time if either is missing, and nulls them on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SensorMembersActivity_ViewBinding implements Unbinder {
  private SensorMembersActivity target;

  public SensorMembersActivity_ViewBinding(SensorMembersActivity target) {
    // Searches the window's decor view, so binding must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SensorMembersActivity_ViewBinding(SensorMembersActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lv_member_list = Utils.findRequiredViewAsType(source, R.id.lv_member_list, "field 'lv_member_list'", ListView.class);
  }

  @Override
  public void unbind() {
    SensorMembersActivity target = this.target;
    // A repeated unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lv_member_list = null;
  }
}
