/*
 * Fills MallActivity's two view fields from a layout and clears them again on unbind. A binding
 * can be unbound only once; a second call throws IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class MallActivity_ViewBinding implements Unbinder {
  private MallActivity target;

  public MallActivity_ViewBinding(MallActivity target) {
    // The window's decor view is the source, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public MallActivity_ViewBinding(MallActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.webview_mall = Utils.findRequiredViewAsType(source, R.id.webview_mall, "field 'webview_mall'", WebView.class);
  }

  @Override
  public void unbind() {
    MallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.webview_mall = null;
  }
}
