/*
 * Binds SensorMemberDetailActivity's twelve view fields to views found by id under a root view,
 * and releases them on unbind. Each lookup is required, so a layout that lacks any of these ids,
 * or holds a view of another type, fails at bind time with a message naming the field.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SensorMemberDetailActivity_ViewBinding implements Unbinder {
  private SensorMemberDetailActivity target;

  public SensorMemberDetailActivity_ViewBinding(SensorMemberDetailActivity target) {
    // With no root given, the window's decor view is searched, which only holds these views once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public SensorMemberDetailActivity_ViewBinding(SensorMemberDetailActivity target, View source) {
    this.target = target;

    target.ll_container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'll_container'", LinearLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.civ_user_portrait = Utils.findRequiredViewAsType(source, R.id.civ_user_portrait, "field 'civ_user_portrait'", CircleImageView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_user_account = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tv_user_account'", TextView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.ll_delete_user = Utils.findRequiredViewAsType(source, R.id.ll_delete_user, "field 'll_delete_user'", LinearLayout.class);
    target.ll_update_user_nickname = Utils.findRequiredViewAsType(source, R.id.ll_update_user_nickname, "field 'll_update_user_nickname'", LinearLayout.class);
    target.more_arrow = Utils.findRequiredViewAsType(source, R.id.more_arrow, "field 'more_arrow'", ImageView.class);
    // This field is declared with the Genius library's TextView type, unlike the plain Android
    // TextViews above, so the lookup casts to that class.
    target.manager_icon = Utils.findRequiredViewAsType(source, R.id.manager_icon, "field 'manager_icon'", net.qiujuer.genius.ui.widget.TextView.class);
    target.rl_update_user_nickname = Utils.findRequiredViewAsType(source, R.id.rl_update_user_nickname, "field 'rl_update_user_nickname'", RelativeLayout.class);
    // The divider field is a plain View, so it is looked up without a type cast.
    target.view_line_update_user_nickname = Utils.findRequiredView(source, R.id.view_line_update_user_nickname, "field 'view_line_update_user_nickname'");
  }

  @Override
  public void unbind() {
    SensorMemberDetailActivity target = this.target;
    // Unbinding twice throws; clearing the target first makes any repeat call fail before any
    // field is touched. After this the activity no longer references its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_container = null;
    target.titlebar = null;
    target.civ_user_portrait = null;
    target.tv_user_name = null;
    target.tv_user_account = null;
    target.tv_nickname = null;
    target.ll_delete_user = null;
    target.ll_update_user_nickname = null;
    target.more_arrow = null;
    target.manager_icon = null;
    target.rl_update_user_nickname = null;
    target.view_line_update_user_nickname = null;
  }
}
