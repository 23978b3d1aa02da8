/*
 * Looks up eight required child views of an AboutActivity's view tree by resource id, casts each
 * to its expected widget type and stores it in the activity's fields, then clears those same
 * fields on unbind. The one-argument constructor searches the window's decor view, so it must run
 * after the activity's content view has been set. Every lookup is required, so a missing id or a
 * view of the wrong class throws during construction with a message naming the field.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as already released.
   */
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.mWbMysettingWebview = Utils.findRequiredViewAsType(source, R.id.wb_mysetting_webview, "field 'mWbMysettingWebview'", WebView.class);
    target.mPbMysettingProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_mysetting_progressbar, "field 'mPbMysettingProgressbar'", ProgressBar.class);
    target.ll_not_network = Utils.findRequiredViewAsType(source, R.id.ll_not_network, "field 'll_not_network'", LinearLayout.class);
    target.iv_not_network = Utils.findRequiredViewAsType(source, R.id.iv_not_network, "field 'iv_not_network'", ImageView.class);
    target.tv_not_network = Utils.findRequiredViewAsType(source, R.id.tv_not_network, "field 'tv_not_network'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind call ends here with an exception instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.tv_right = null;
    target.iv_left = null;
    target.mWbMysettingWebview = null;
    target.mPbMysettingProgressbar = null;
    target.ll_not_network = null;
    target.iv_not_network = null;
    target.tv_not_network = null;
  }
}
