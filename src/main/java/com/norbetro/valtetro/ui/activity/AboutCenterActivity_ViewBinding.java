/*
 * Assigns ten views of an AboutCenterActivity, the title bar, seven text views and two row
 * layouts, from the given view tree by resource id, and nulls the same ten on unbind. Each lookup
 * is required and typed, so a missing id or wrong widget class throws at construction with the
 * field name in the message. The one-argument constructor searches the window's decor view, so
 * binding must follow setContentView.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AboutCenterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here means a repeat unbind, which throws IllegalStateException.
   */
  private AboutCenterActivity target;

  public AboutCenterActivity_ViewBinding(AboutCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutCenterActivity_ViewBinding(AboutCenterActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_sn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tv_sn'", TextView.class);
    target.tv_device_type = Utils.findRequiredViewAsType(source, R.id.tv_device_type, "field 'tv_device_type'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.tv_zigbee = Utils.findRequiredViewAsType(source, R.id.tv_zigbee, "field 'tv_zigbee'", TextView.class);
    target.tv_hardware = Utils.findRequiredViewAsType(source, R.id.tv_hardware, "field 'tv_hardware'", TextView.class);
    target.tv_ble = Utils.findRequiredViewAsType(source, R.id.tv_ble, "field 'tv_ble'", TextView.class);
    target.tv_fingerprint = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint, "field 'tv_fingerprint'", TextView.class);
    target.rl_ble = Utils.findRequiredViewAsType(source, R.id.rl_ble, "field 'rl_ble'", RelativeLayout.class);
    target.rl_fingerprint = Utils.findRequiredViewAsType(source, R.id.rl_fingerprint, "field 'rl_fingerprint'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AboutCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_sn = null;
    target.tv_device_type = null;
    target.tv_version = null;
    target.tv_zigbee = null;
    target.tv_hardware = null;
    target.tv_ble = null;
    target.tv_fingerprint = null;
    target.rl_ble = null;
    target.rl_fingerprint = null;
  }
}
