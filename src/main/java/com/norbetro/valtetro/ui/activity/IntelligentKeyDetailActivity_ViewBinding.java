/*
 * Butter Knife view binding for IntelligentKeyDetailActivity. It looks up required views under a
 * root view, stores them in the activity's fields, and connects three clickable views to activity
 * methods through debouncing listeners. unbind reverses all of this once, clearing the fields and
 * detaching the listeners; a second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class IntelligentKeyDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which lets unbind detect that it has already been called.
   */
  private IntelligentKeyDetailActivity target;

  /**
   * Kept only so unbind can detach the click listener on this view, which also applies to
   * rlDeviceNameView and tvUnbindView.
   */
  private View flHardwareUpgradeView;

  private View rlDeviceNameView;

  private View tvUnbindView;

  /**
   * Uses the window's decor view as the root, so every id must be in the activity's content.
   */
  public IntelligentKeyDetailActivity_ViewBinding(IntelligentKeyDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IntelligentKeyDetailActivity_ViewBinding(final IntelligentKeyDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is absent or the
    // view is not of the stated type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_intelligent_key_name = Utils.findRequiredViewAsType(source, R.id.tv_intelligent_key_name, "field 'tv_intelligent_key_name'", TextView.class);
    target.tv_intelligent_key_battery = Utils.findRequiredViewAsType(source, R.id.tv_intelligent_key_battery, "field 'tv_intelligent_key_battery'", TextView.class);
    target.rl_intelligent_key_device_model_name = Utils.findRequiredViewAsType(source, R.id.rl_intelligent_key_device_model_name, "field 'rl_intelligent_key_device_model_name'", TextView.class);
    target.rl_intelligent_key_device_sn_name = Utils.findRequiredViewAsType(source, R.id.rl_intelligent_key_device_sn_name, "field 'rl_intelligent_key_device_sn_name'", TextView.class);
    target.rl_intelligent_key_hardware_name = Utils.findRequiredViewAsType(source, R.id.rl_intelligent_key_hardware_name, "field 'rl_intelligent_key_hardware_name'", TextView.class);
    target.tv_intelligent_key_hardware_upgrade_des = Utils.findRequiredViewAsType(source, R.id.tv_intelligent_key_hardware_upgrade_des, "field 'tv_intelligent_key_hardware_upgrade_des'", TextView.class);
    target.pb_intelligent_key_hardware_upgrade = Utils.findRequiredViewAsType(source, R.id.pb_intelligent_key_hardware_upgrade, "field 'pb_intelligent_key_hardware_upgrade'", ProgressBar.class);
    target.rl_intelligent_key_battery = Utils.findRequiredViewAsType(source, R.id.rl_intelligent_key_battery, "field 'rl_intelligent_key_battery'", RelativeLayout.class);
    // A single lookup serves both the field and its click handler, so the same view is cast for
    // the field and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.fl_intelligent_key_hardware_upgrade, "field 'fl_intelligent_key_hardware_upgrade' and method 'intelligentKeyHardwareUpgrade'");
    target.fl_intelligent_key_hardware_upgrade = Utils.castView(view, R.id.fl_intelligent_key_hardware_upgrade, "field 'fl_intelligent_key_hardware_upgrade'", FrameLayout.class);
    flHardwareUpgradeView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still being handled, which prevents double-triggering the upgrade.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intelligentKeyHardwareUpgrade();
      }
    });
    // This id has no field in the activity; it is looked up only to attach the onNameClicked
    // handler.
    view = Utils.findRequiredView(source, R.id.rl_device_name, "method 'onNameClicked'");
    rlDeviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unbind_intelligent_key, "method 'onUnbind'");
    tvUnbindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnbind();
      }
    });
  }

  @Override
  public void unbind() {
    IntelligentKeyDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_intelligent_key_name = null;
    target.tv_intelligent_key_battery = null;
    target.rl_intelligent_key_device_model_name = null;
    target.rl_intelligent_key_device_sn_name = null;
    target.rl_intelligent_key_hardware_name = null;
    target.tv_intelligent_key_hardware_upgrade_des = null;
    target.pb_intelligent_key_hardware_upgrade = null;
    target.rl_intelligent_key_battery = null;
    target.fl_intelligent_key_hardware_upgrade = null;

    // Detaching the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the activity reachable.
    flHardwareUpgradeView.setOnClickListener(null);
    flHardwareUpgradeView = null;
    rlDeviceNameView.setOnClickListener(null);
    rlDeviceNameView = null;
    tvUnbindView.setOnClickListener(null);
    tvUnbindView = null;
  }
}
