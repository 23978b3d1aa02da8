/*
 * Binds LockRedCardMoreActivity's view fields to the views with matching ids under a root view,
 * and routes taps on four views to the activity's handlers. Two of the tapped views,
 * rl_device_detail and tv_unbind, also fill fields. The quality-guarantee and legal-information
 * views only get listeners. Each listening view is kept in a field so unbind can remove its
 * listener, and unbind throws if called a second time.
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

public class LockRedCardMoreActivity_ViewBinding implements Unbinder {
  private LockRedCardMoreActivity target;

  /**
   * Each of these four fields holds a view with a listener, so unbind can detach it.
   */
  private View rlDeviceDetailView;

  private View tvUnbindView;

  private View rlQualityGuaranteeView;

  private View rlLegalInformationView;

  public LockRedCardMoreActivity_ViewBinding(LockRedCardMoreActivity target) {
    // Searches from the window's decor view, covering the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public LockRedCardMoreActivity_ViewBinding(final LockRedCardMoreActivity target, View source) {
    this.target = target;

    View view;
    target.rl_device_name = Utils.findRequiredViewAsType(source, R.id.rl_device_name, "field 'rl_device_name'", RelativeLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_lock_name = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tv_lock_name'", TextView.class);
    // Looked up once as a plain View, then serves as both the typed field and the tap target for
    // DeviceInfo.
    view = Utils.findRequiredView(source, R.id.rl_device_detail, "field 'rl_device_detail' and method 'DeviceInfo'");
    target.rl_device_detail = Utils.castView(view, R.id.rl_device_detail, "field 'rl_device_detail'", RelativeLayout.class);
    rlDeviceDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.DeviceInfo();
      }
    });
    // The tap goes to unBind, which opens the confirmation popup.
    view = Utils.findRequiredView(source, R.id.tv_unbind, "field 'tv_unbind' and method 'unBind'");
    target.tv_unbind = Utils.castView(view, R.id.tv_unbind, "field 'tv_unbind'", TextView.class);
    tvUnbindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unBind();
      }
    });
    // This view only has a listener and is not stored in any activity field.
    view = Utils.findRequiredView(source, R.id.rl_quality_guarantee, "method 'onQualityGuaranteeClicked'");
    rlQualityGuaranteeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQualityGuaranteeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_legal_information, "method 'enterLegalInformationClicked'");
    rlLegalInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterLegalInformationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LockRedCardMoreActivity target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five annotated fields are cleared here; the two listener-only views are handled
    // below.
    target.rl_device_name = null;
    target.titlebar = null;
    target.tv_lock_name = null;
    target.rl_device_detail = null;
    target.tv_unbind = null;

    // Each listener captures target, so detaching it stops the views from holding on to the
    // activity.
    rlDeviceDetailView.setOnClickListener(null);
    rlDeviceDetailView = null;
    tvUnbindView.setOnClickListener(null);
    tvUnbindView = null;
    rlQualityGuaranteeView.setOnClickListener(null);
    rlQualityGuaranteeView = null;
    rlLegalInformationView.setOnClickListener(null);
    rlLegalInformationView = null;
  }
}
