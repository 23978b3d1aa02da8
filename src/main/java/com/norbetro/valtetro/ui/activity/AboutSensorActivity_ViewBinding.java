/*
 * Looks up the four views that AboutSensorActivity marks with @BindView and stores them in its
 * fields, and nulls them again in unbind. The one-argument constructor searches from the activity
 * window's decor view. findRequiredViewAsType fails when an id is missing or its view has the
 * wrong type, and the field name passed in is used in that failure message.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AboutSensorActivity_ViewBinding implements Unbinder {
  private AboutSensorActivity target;

  public AboutSensorActivity_ViewBinding(AboutSensorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutSensorActivity_ViewBinding(AboutSensorActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_sn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tv_sn'", TextView.class);
    target.tv_device_type = Utils.findRequiredViewAsType(source, R.id.tv_device_type, "field 'tv_device_type'", TextView.class);
    target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutSensorActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_sn = null;
    target.tv_device_type = null;
    target.tv_mac = null;
  }
}
