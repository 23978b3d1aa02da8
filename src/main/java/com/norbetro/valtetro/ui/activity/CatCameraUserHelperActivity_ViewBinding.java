/*
 * Binds the help activity's title bar, WebView and no-network layout by required lookups under the
 * given root, or under the window's decor view for the single-argument form; any missing or
 * mistyped id throws. unbind clears those three fields once, and a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraUserHelperActivity_ViewBinding implements Unbinder {
  private CatCameraUserHelperActivity target;

  public CatCameraUserHelperActivity_ViewBinding(
      CatCameraUserHelperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraUserHelperActivity_ViewBinding(
      CatCameraUserHelperActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar,
        "field 'titlebar'", CustomTitlebar.class);
    target.wb_user_helper = Utils.findRequiredViewAsType(source,
        R.id.wb_user_helper, "field 'wb_user_helper'", WebView.class);
    target.ll_not_network = Utils.findRequiredViewAsType(source,
        R.id.ll_not_network, "field 'll_not_network'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CatCameraUserHelperActivity target = this.target;
    if (target == null) throw new IllegalStateException(
        "Bindings already cleared.");
    // Cleared before the fields so a repeated unbind fails at the check above.
    this.target = null;

    target.titlebar = null;
    target.wb_user_helper = null;
    target.ll_not_network = null;
  }
}
