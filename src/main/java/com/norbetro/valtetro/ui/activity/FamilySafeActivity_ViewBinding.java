/*
 * Fills FamilySafeActivity's four annotated view fields from a layout root and clears them again
 * on unbind; no click listeners are bound here.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class FamilySafeActivity_ViewBinding implements Unbinder {
  private FamilySafeActivity target;

  @UiThread
  public FamilySafeActivity_ViewBinding(FamilySafeActivity target) {
    // The one-argument form takes the activity's decor view as its root, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilySafeActivity_ViewBinding(FamilySafeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when an id is missing or has the
    // wrong view type.
    target.ct_familysafeactivity_titilebar = Utils.findRequiredViewAsType(source, R.id.ct_familysafeactivity_titilebar, "field 'ct_familysafeactivity_titilebar'", CustomTitlebar.class);
    target.mWbMysettingWebview = Utils.findRequiredViewAsType(source, R.id.wb_mysetting_webview, "field 'mWbMysettingWebview'", WebView.class);
    target.mPbMysettingProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_mysetting_progressbar, "field 'mPbMysettingProgressbar'", ProgressBar.class);
    target.mActivityFamilySafe = Utils.findRequiredViewAsType(source, R.id.activity_family_safe, "field 'mActivityFamilySafe'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilySafeActivity target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ct_familysafeactivity_titilebar = null;
    target.mWbMysettingWebview = null;
    target.mPbMysettingProgressbar = null;
    target.mActivityFamilySafe = null;
  }
}
