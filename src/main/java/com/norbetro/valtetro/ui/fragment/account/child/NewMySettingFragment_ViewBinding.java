/*
 * Connects the settings fragment's views to its fields and click handler in the form ButterKnife
 * uses for a class passed to ButterKnife.bind. The constructor looks up each required view in the
 * inflated layout, casts it and assigns it to the fragment field where one exists, then installs a
 * debouncing listener that forwards to the fragment's onClick. Views that exist only for clicks
 * are held in this object's own fields so that unbind can detach their listeners. unbind reverses
 * all of this and may run only once per instance.
 */
package com.norbetro.valtetro.ui.fragment.account.child;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.SettingView;

public class NewMySettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is also how a second unbind is
   * detected.
   */
  private NewMySettingFragment target;

  /**
   * References kept only so that unbind can remove each click listener; the fragment cannot see
   * them.
   */
  private View tvMysettingUserView;
  private View tvMysettingUserPhoneView;
  private View ivMysettingUserimageView;
  private View ivMysettingImageView;
  private View svMysettingEventView;
  private View svMysettingAboutView;
  private View svMysettingSuggestionView;
  private View rlMysettingUserDetailView;
  private View svMysettingLinkageView;
  private View svMysettingAutoUpdateView;
  private View svMysettingLegalInformationView;
  private View svMysettingPluginView;
  private View svMysettingPlugin2View;
  private View svMysettingPlugin3View;
  private View svMysettingPlugin0View;
  private View svMysettingPlugin1View;
  private View svMysettingPlugin5View;

  /**
   * findRequiredView throws if an id is missing from the layout, so the layout must contain every
   * id used here. castView likewise fails if a view is not of the expected class. The description
   * string is used only in those exception messages.
   */
  public NewMySettingFragment_ViewBinding(final NewMySettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_mysetting_user, "field 'mTvMysettingUser' and method 'onClick'");
    target.mTvMysettingUser = Utils.castView(view, R.id.tv_mysetting_user, "field 'mTvMysettingUser'", TextView.class);
    tvMysettingUserView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap does not run onClick twice and does not open two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; the fragment's onClick switches on its id, so every listener can
        // forward the same way.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mysetting_user_phone, "field 'mTvMysettingUserPhone' and method 'onClick'");
    target.mTvMysettingUserPhone = Utils.castView(view, R.id.tv_mysetting_user_phone, "field 'mTvMysettingUserPhone'", TextView.class);
    tvMysettingUserPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mysetting_userimage, "field 'mIvMysettingUserimage' and method 'onClick'");
    target.mIvMysettingUserimage = Utils.castView(view, R.id.iv_mysetting_userimage, "field 'mIvMysettingUserimage'", CircleImageView.class);
    ivMysettingUserimageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mysetting_image, "field 'mIvMysettingimage' and method 'onClick'");
    target.mIvMysettingimage = Utils.castView(view, R.id.iv_mysetting_image, "field 'mIvMysettingimage'", ImageView.class);
    ivMysettingImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_event, "field 'mSvMysettingEvent' and method 'onClick'");
    target.mSvMysettingEvent = Utils.castView(view, R.id.sv_mysetting_event, "field 'mSvMysettingEvent'", SettingView.class);
    svMysettingEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_about, "field 'mSvMysettingAbout' and method 'onClick'");
    target.mSvMysettingAbout = Utils.castView(view, R.id.sv_mysetting_about, "field 'mSvMysettingAbout'", SettingView.class);
    svMysettingAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_suggestion, "field 'mSvMysettingSuggestion' and method 'onClick'");
    target.mSvMysettingSuggestion = Utils.castView(view, R.id.sv_mysetting_suggestion, "field 'mSvMysettingSuggestion'", SettingView.class);
    svMysettingSuggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mysetting_user_detail, "field 'mRlMysettingUserDetail' and method 'onClick'");
    target.mRlMysettingUserDetail = Utils.castView(view, R.id.rl_mysetting_user_detail, "field 'mRlMysettingUserDetail'", RelativeLayout.class);
    rlMysettingUserDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound without a click listener, so this view has no reference field here, and unbind only
    // nulls the fragment field.
    target.tvMysettingUserDetail = Utils.findRequiredViewAsType(source, R.id.tv_mysetting_user_detail, "field 'tvMysettingUserDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sv_mysetting_linkage, "field 'mSvMysettingLinkage' and method 'onClick'");
    target.mSvMysettingLinkage = Utils.castView(view, R.id.sv_mysetting_linkage, "field 'mSvMysettingLinkage'", SettingView.class);
    svMysettingLinkageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_auto_update, "field 'mSvMysettingAutoUpdate' and method 'onClick'");
    target.mSvMysettingAutoUpdate = Utils.castView(view, R.id.sv_mysetting_auto_update, "field 'mSvMysettingAutoUpdate'", SettingView.class);
    svMysettingAutoUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title bar also gets no listener here; the fragment sets its action in initView.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mToolbar'", CustomTitlebar.class);
    // From here on the views are click-only: the fragment declares no field for them, so only the
    // local references are kept.
    view = Utils.findRequiredView(source, R.id.sv_mysetting_legal_information, "method 'onClick'");
    svMysettingLegalInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin, "method 'onClick'");
    svMysettingPluginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin_2, "method 'onClick'");
    svMysettingPlugin2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin_3, "method 'onClick'");
    svMysettingPlugin3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin_0, "method 'onClick'");
    svMysettingPlugin0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin_1, "method 'onClick'");
    svMysettingPlugin1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_mysetting_plugin_5, "method 'onClick'");
    svMysettingPlugin5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. It nulls the fragment fields first, then
   * removes each listener and drops its reference, so the views can be released along with the
   * fragment's view hierarchy.
   */
  @Override
  public void unbind() {
    NewMySettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMysettingUser = null;
    target.mTvMysettingUserPhone = null;
    target.mIvMysettingUserimage = null;
    target.mIvMysettingimage = null;
    target.mSvMysettingEvent = null;
    target.mSvMysettingAbout = null;
    target.mSvMysettingSuggestion = null;
    target.mRlMysettingUserDetail = null;
    target.tvMysettingUserDetail = null;
    target.mSvMysettingLinkage = null;
    target.mSvMysettingAutoUpdate = null;
    target.mToolbar = null;

    // Each anonymous listener captures target, so removing the listeners keeps the views from
    // holding the fragment after unbinding.
    tvMysettingUserView.setOnClickListener(null);
    tvMysettingUserView = null;
    tvMysettingUserPhoneView.setOnClickListener(null);
    tvMysettingUserPhoneView = null;
    ivMysettingUserimageView.setOnClickListener(null);
    ivMysettingUserimageView = null;
    ivMysettingImageView.setOnClickListener(null);
    ivMysettingImageView = null;
    svMysettingEventView.setOnClickListener(null);
    svMysettingEventView = null;
    svMysettingAboutView.setOnClickListener(null);
    svMysettingAboutView = null;
    svMysettingSuggestionView.setOnClickListener(null);
    svMysettingSuggestionView = null;
    rlMysettingUserDetailView.setOnClickListener(null);
    rlMysettingUserDetailView = null;
    svMysettingLinkageView.setOnClickListener(null);
    svMysettingLinkageView = null;
    svMysettingAutoUpdateView.setOnClickListener(null);
    svMysettingAutoUpdateView = null;
    svMysettingLegalInformationView.setOnClickListener(null);
    svMysettingLegalInformationView = null;
    svMysettingPluginView.setOnClickListener(null);
    svMysettingPluginView = null;
    svMysettingPlugin2View.setOnClickListener(null);
    svMysettingPlugin2View = null;
    svMysettingPlugin3View.setOnClickListener(null);
    svMysettingPlugin3View = null;
    svMysettingPlugin0View.setOnClickListener(null);
    svMysettingPlugin0View = null;
    svMysettingPlugin1View.setOnClickListener(null);
    svMysettingPlugin1View = null;
    svMysettingPlugin5View.setOnClickListener(null);
    svMysettingPlugin5View = null;
  }
}
