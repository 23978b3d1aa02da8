/*
 * Finds the three views of CatCameraOTAUpgradeProcessActivity by id and assigns them to its
 * fields, then nulls them again on unbind. ButterKnife.bind in onCreate creates it after
 * setContentView, so the views already exist.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.CirclePercentView;

public class CatCameraOTAUpgradeProcessActivity_ViewBinding implements Unbinder {
  private CatCameraOTAUpgradeProcessActivity target;

  public CatCameraOTAUpgradeProcessActivity_ViewBinding(
      CatCameraOTAUpgradeProcessActivity target) {
    // Uses the window's decor view as the root of the search, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraOTAUpgradeProcessActivity_ViewBinding(CatCameraOTAUpgradeProcessActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the string
    // names the field in that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.circle_cat_camera_ota_upgrade_process = Utils.findRequiredViewAsType(source, R.id.circle_cat_camera_ota_upgrade_process, "field 'circle_cat_camera_ota_upgrade_process'", CirclePercentView.class);
    target.tv_cat_camera_ota_upgrade_process = Utils.findRequiredViewAsType(source, R.id.tv_cat_camera_ota_upgrade_process, "field 'tv_cat_camera_ota_upgrade_process'", TextView.class);
  }

  @Override
  public void unbind() {
    CatCameraOTAUpgradeProcessActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.circle_cat_camera_ota_upgrade_process = null;
    target.tv_cat_camera_ota_upgrade_process = null;
  }
}
