/*
 * Finds the title bar and three text views of an AboutCatCameraActivity by resource id, casts them
 * to their widget types and assigns them into the activity, then nulls them on unbind. Every
 * lookup is required, so a missing or wrongly typed view throws during construction; a second
 * unbind throws IllegalStateException because the stored target is already cleared.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AboutCatCameraActivity_ViewBinding implements Unbinder {
  private AboutCatCameraActivity target;

  public AboutCatCameraActivity_ViewBinding(AboutCatCameraActivity target) {
    // Searches the whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AboutCatCameraActivity_ViewBinding(AboutCatCameraActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_sn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tv_sn'", TextView.class);
    target.tv_cc3200_version = Utils.findRequiredViewAsType(source, R.id.tv_cc3200_version, "field 'tv_cc3200_version'", TextView.class);
    target.tv_kernel_3518e_version = Utils.findRequiredViewAsType(source, R.id.tv_kernel_3518e_version, "field 'tv_kernel_3518e_version'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutCatCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_sn = null;
    target.tv_cc3200_version = null;
    target.tv_kernel_3518e_version = null;
  }
}
