/*
 * Binds the title bar and fourteen other views of an AboutLockActivity from a view tree by
 * resource id, and routes clicks on the generate-bitmap text view to the activity's
 * generateBitmap. Every lookup is required, so a missing or wrongly typed view throws at
 * construction with a message naming the field. unbind nulls all fifteen fields, removes the click
 * listener and drops the kept view reference; calling it twice throws IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AboutLockActivity_ViewBinding implements Unbinder {
  private AboutLockActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's own field has been nulled.
   */
  private View tvGenerateBitmapView;

  public AboutLockActivity_ViewBinding(AboutLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listener captures it.
   */
  public AboutLockActivity_ViewBinding(final AboutLockActivity target, View source) {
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
    // Found untyped first so the same view can be both cast for the field and given the listener;
    // the message names both the field and the method.
    View view = Utils.findRequiredView(source, R.id.tv_generate_bitmap, "field 'tv_generate_bitmap' and method 'generateBitmap'");
    target.tv_generate_bitmap = Utils.castView(view, R.id.tv_generate_bitmap, "field 'tv_generate_bitmap'", TextView.class);
    tvGenerateBitmapView = view;
    // The debouncing listener filters out repeated clicks that arrive in quick succession, so a
    // rapid double tap leads to a single generateBitmap call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateBitmap();
      }
    });
    target.rl_lockbody_type = Utils.findRequiredViewAsType(source, R.id.rl_lockbody_type, "field 'rl_lockbody_type'", RelativeLayout.class);
    target.tv_lockbody_hardware = Utils.findRequiredViewAsType(source, R.id.tv_lockbody_hardware, "field 'tv_lockbody_hardware'", TextView.class);
    target.rl_lockbody_sn = Utils.findRequiredViewAsType(source, R.id.rl_lockbody_sn, "field 'rl_lockbody_sn'", RelativeLayout.class);
    target.tv_lockbody_sn = Utils.findRequiredViewAsType(source, R.id.tv_lockbody_sn, "field 'tv_lockbody_sn'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutLockActivity target = this.target;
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
    target.tv_generate_bitmap = null;
    target.rl_lockbody_type = null;
    target.tv_lockbody_hardware = null;
    target.rl_lockbody_sn = null;
    target.tv_lockbody_sn = null;

    // The listener holds the activity, so it is removed to keep the view from referencing the
    // activity after unbind.
    tvGenerateBitmapView.setOnClickListener(null);
    tvGenerateBitmapView = null;
  }
}
