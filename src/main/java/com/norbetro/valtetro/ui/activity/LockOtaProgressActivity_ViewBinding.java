/*
 * ButterKnife binding for LockOtaProgressActivity. It looks up the title bar, the circular percent
 * view and two text views as required views and assigns them to the activity's fields. There are
 * no click handlers, so unbind only nulls those four fields and throws if it is called a second
 * time.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.CirclePercentView;

public class LockOtaProgressActivity_ViewBinding implements Unbinder {
  private LockOtaProgressActivity target;

  public LockOtaProgressActivity_ViewBinding(LockOtaProgressActivity target) {
    // Uses the window's decor view as the search root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public LockOtaProgressActivity_ViewBinding(LockOtaProgressActivity target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has a different type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.circle_cat_camera_ota_upgrade_process = Utils.findRequiredViewAsType(source, R.id.circle_cat_camera_ota_upgrade_process, "field 'circle_cat_camera_ota_upgrade_process'", CirclePercentView.class);
    target.tv_cat_camera_ota_upgrade_process = Utils.findRequiredViewAsType(source, R.id.tv_cat_camera_ota_upgrade_process, "field 'tv_cat_camera_ota_upgrade_process'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
  }

  @Override
  public void unbind() {
    LockOtaProgressActivity target = this.target;
    // The target is cleared on the first unbind, so a repeated call fails here instead of touching
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.circle_cat_camera_ota_upgrade_process = null;
    target.tv_cat_camera_ota_upgrade_process = null;
    target.tv_status = null;
  }
}
