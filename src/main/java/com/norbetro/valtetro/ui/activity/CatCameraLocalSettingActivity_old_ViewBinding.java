/*
 * Attaches six views of an older settings layout to fields of its activity. It has no click
 * handlers, so unbinding only nulls those fields. A second unbind throws IllegalStateException,
 * because target is already null by then.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class CatCameraLocalSettingActivity_old_ViewBinding implements Unbinder {
  private CatCameraLocalSettingActivity_old target;

  public CatCameraLocalSettingActivity_old_ViewBinding(CatCameraLocalSettingActivity_old target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraLocalSettingActivity_old_ViewBinding(CatCameraLocalSettingActivity_old target,
      View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.civ_user_portrait = Utils.findRequiredViewAsType(source, R.id.civ_user_portrait, "field 'civ_user_portrait'", CircleImageView.class);
    // tv_user_name, tv_user_account and manager_icon are cast to the TextView from the genius UI
    // library, not android.widget.TextView. The layout must use that widget class or the cast
    // fails at bind time.
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_user_account = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tv_user_account'", TextView.class);
    target.elv_detail = Utils.findRequiredViewAsType(source, R.id.elv_detail, "field 'elv_detail'", ExpandableListView.class);
    target.manager_icon = Utils.findRequiredViewAsType(source, R.id.manager_icon, "field 'manager_icon'", TextView.class);
  }

  @Override
  public void unbind() {
    CatCameraLocalSettingActivity_old target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.civ_user_portrait = null;
    target.tv_user_name = null;
    target.tv_user_account = null;
    target.elv_detail = null;
    target.manager_icon = null;
  }
}
