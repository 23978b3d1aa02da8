/*
 * Binds MemberDetailActivity's views into its fields: the title bar, portrait, name and account
 * texts, detail list, manager badge and setting-icon row. Any view that is missing or has the
 * wrong type makes the constructor throw. A click on the setting-icon row calls the activity's
 * getMemberIcon. That row is also held here so unbind can remove its listener after nulling the
 * activity's fields.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

/** @noinspection ALL*/
public class MemberDetailActivity_ViewBinding implements Unbinder {
  private MemberDetailActivity target;

  private View memberDetailSettingIconView;

  /**
   * The one-argument form binds against the decor view, so call it only after setContentView.
   */
  public MemberDetailActivity_ViewBinding(MemberDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MemberDetailActivity_ViewBinding(final MemberDetailActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.civ_user_portrait = Utils.findRequiredViewAsType(source, R.id.civ_user_portrait, "field 'civ_user_portrait'", CircleImageView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_user_account = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tv_user_account'", TextView.class);
    target.elv_detail = Utils.findRequiredViewAsType(source, R.id.elv_detail, "field 'elv_detail'", ExpandableListView.class);
    // manager_icon is looked up as the platform TextView, unlike the two genius TextView fields
    // above, so its layout view must be assignable to android.widget.TextView.
    target.manager_icon = Utils.findRequiredViewAsType(source, R.id.manager_icon, "field 'manager_icon'", android.widget.TextView.class);
    // The description names both the field and the click method, so a failed lookup reports both
    // in its exception message.
    view = Utils.findRequiredView(source, R.id.member_detail_setting_icon, "field 'member_detail_setting_icon' and method 'getMemberIcon'");
    target.member_detail_setting_icon = Utils.castView(view, R.id.member_detail_setting_icon, "field 'member_detail_setting_icon'", RelativeLayout.class);
    memberDetailSettingIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // getMemberIcon takes no argument, so the clicked view is not passed on.
        target.getMemberIcon();
      }
    });
  }

  @Override
  public void unbind() {
    MemberDetailActivity target = this.target;
    // Unbinding twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.civ_user_portrait = null;
    target.tv_user_name = null;
    target.tv_user_account = null;
    target.elv_detail = null;
    target.manager_icon = null;
    target.member_detail_setting_icon = null;

    // The listener captures target, so removing it keeps the row from holding the activity after
    // unbind.
    memberDetailSettingIconView.setOnClickListener(null);
    memberDetailSettingIconView = null;
  }
}
