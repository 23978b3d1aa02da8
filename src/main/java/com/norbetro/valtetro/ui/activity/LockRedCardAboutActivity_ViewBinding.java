/*
 * Connects LockRedCardAboutActivity's view fields to the views with matching ids under a root
 * view, and makes taps on tv_generate_bitmap call the activity's generateBitmap. The constructor
 * fills the fields and attaches the listener. unbind later clears all of them and may run only
 * once. Every lookup is a required one, so a layout missing any of these ids fails while the
 * binding is built instead of leaving a field null.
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

public class LockRedCardAboutActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null is the marker that the bindings are already
   * cleared.
   */
  private LockRedCardAboutActivity target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was put on.
   */
  private View view1e9b;

  public LockRedCardAboutActivity_ViewBinding(LockRedCardAboutActivity target) {
    // Uses the window's decor view as the search root, so the ids are looked up across the
    // activity's whole content.
    this(target, target.getWindow().getDecorView());
  }

  public LockRedCardAboutActivity_ViewBinding(final LockRedCardAboutActivity target,
      View source) {
    this.target = target;

    View view;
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
    // Fetched as a plain View first because it serves both as the field value and as the listener
    // host; castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_generate_bitmap, "field 'tv_generate_bitmap' and method 'generateBitmap'");
    target.tv_generate_bitmap = Utils.castView(view, R.id.tv_generate_bitmap, "field 'tv_generate_bitmap'", TextView.class);
    view1e9b = view;
    // The debouncing listener collapses rapid repeated taps, so a burst of taps leads to fewer
    // generateBitmap calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateBitmap();
      }
    });
    target.tv_zigbee_title = Utils.findRequiredViewAsType(source, R.id.tv_zigbee_title, "field 'tv_zigbee_title'", TextView.class);
    target.tv_hardware_title = Utils.findRequiredViewAsType(source, R.id.tv_hardware_title, "field 'tv_hardware_title'", TextView.class);
    target.rl_hardware = Utils.findRequiredViewAsType(source, R.id.rl_hardware, "field 'rl_hardware'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LockRedCardAboutActivity target = this.target;
    // Stops a second unbind, which would otherwise reach a view1e9b that has already been set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call is caught by the check above.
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
    target.tv_zigbee_title = null;
    target.tv_hardware_title = null;
    target.rl_hardware = null;

    // The anonymous listener captures target, so removing it keeps the view from holding on to the
    // activity.
    view1e9b.setOnClickListener(null);
    view1e9b = null;
  }
}
