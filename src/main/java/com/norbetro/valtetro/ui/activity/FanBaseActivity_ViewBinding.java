/*
 * Binds FanBaseActivity's title bar and two text views from a layout root, and sends clicks on the
 * iv_weichat image through a debounced listener to saveWeixinIcon; unbind reverses both.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class FanBaseActivity_ViewBinding implements Unbinder {
  private FanBaseActivity target;

  private View viewIvWeichat;

  @UiThread
  public FanBaseActivity_ViewBinding(FanBaseActivity target) {
    // Uses the decor view, so setContentView must run first; FanBaseActivity calls
    // ButterKnife.bind right after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FanBaseActivity_ViewBinding(final FanBaseActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_valtetro_official_accounts = Utils.findRequiredViewAsType(source, R.id.tv_valtetro_official_accounts, "field 'tv_valtetro_official_accounts'", TextView.class);
    target.tv_phone_call = Utils.findRequiredViewAsType(source, R.id.tv_phone_call, "field 'tv_phone_call'", TextView.class);
    // The image has no field, only a click method, so its view is kept solely to remove the
    // listener later.
    View view = Utils.findRequiredView(source, R.id.iv_weichat, "method 'saveWeixinIcon'");
    viewIvWeichat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveWeixinIcon();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FanBaseActivity target = this.target;
    // Clearing target before the fields makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_valtetro_official_accounts = null;
    target.tv_phone_call = null;

    viewIvWeichat.setOnClickListener(null);
    viewIvWeichat = null;
  }
}
