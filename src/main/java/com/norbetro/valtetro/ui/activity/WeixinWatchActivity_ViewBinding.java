/*
 * Wires a WeixinWatchActivity to its views. It fills the title bar field and makes clicks on the
 * save view call saveWeixinIcon. unbind clears both, so the activity's views are no longer
 * referenced.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class WeixinWatchActivity_ViewBinding implements Unbinder {
  private WeixinWatchActivity target;

  public WeixinWatchActivity_ViewBinding(WeixinWatchActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WeixinWatchActivity_ViewBinding(final WeixinWatchActivity target, View source) {
    this.target = target;

    target.ct_modify_username_titilebar = Utils.findRequiredViewAsType(source, R.id.ct_modify_username_titilebar, "field 'ct_modify_username_titilebar'", CustomTitlebar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_save_weixin, "method 'saveWeixinIcon'");
    viewSaveWeixin = view;
    // Butter Knife's debouncing listener ignores repeat clicks that arrive before it re-enables
    // itself, so a quick double tap saves once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveWeixinIcon();
      }
    });
  }

  @Override
  public void unbind() {
    WeixinWatchActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ct_modify_username_titilebar = null;

    viewSaveWeixin.setOnClickListener(null);
    viewSaveWeixin = null;
  }

  private View viewSaveWeixin;
}
