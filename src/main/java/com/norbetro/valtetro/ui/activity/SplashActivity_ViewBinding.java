/*
 * Connects SplashActivity's four annotated view fields to the views in a layout and routes their
 * clicks: the ad image calls enterAd, and both countdown views call skip. Construction looks up
 * each view by id and casts it. unbind undoes this by clearing the fields and the three click
 * listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.view.CirclePercentView;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View ivStartAdIconView;

  private View circleAdCountDownProcessView;

  private View tvAdCountDownProcessView;

  /**
   * Uses the window's decor view as the root, so the content view must already be set, as
   * SplashActivity does before binding.
   */
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_start_ad_icon, "field 'iv_start_ad_icon' and method 'enterAd'");
    target.iv_start_ad_icon = Utils.castView(view, R.id.iv_start_ad_icon, "field 'iv_start_ad_icon'", ImageView.class);
    ivStartAdIconView = view;
    // Debouncing listeners ignore a click that arrives before the previous one has been handled,
    // so a quick double tap does not run enterAd twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAd();
      }
    });
    // This container has no click method, so it is looked up and cast in one step.
    target.rl_start_ad_count_down = Utils.findRequiredViewAsType(source, R.id.rl_start_ad_count_down, "field 'rl_start_ad_count_down'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.circle_ad_count_down_process, "field 'circle_ad_count_down_process' and method 'skip'");
    target.circle_ad_count_down_process = Utils.castView(view, R.id.circle_ad_count_down_process, "field 'circle_ad_count_down_process'", CirclePercentView.class);
    circleAdCountDownProcessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ad_count_down_process, "field 'tv_ad_count_down_process' and method 'skip'");
    target.tv_ad_count_down_process = Utils.castView(view, R.id.tv_ad_count_down_process, "field 'tv_ad_count_down_process'", TextView.class);
    tvAdCountDownProcessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_start_ad_icon = null;
    target.rl_start_ad_count_down = null;
    target.circle_ad_count_down_process = null;
    target.tv_ad_count_down_process = null;

    // Listeners are removed through the saved views rather than the target's fields, which were
    // nulled just above.
    ivStartAdIconView.setOnClickListener(null);
    ivStartAdIconView = null;
    circleAdCountDownProcessView.setOnClickListener(null);
    circleAdCountDownProcessView = null;
    tvAdCountDownProcessView.setOnClickListener(null);
    tvAdCountDownProcessView = null;
  }
}
