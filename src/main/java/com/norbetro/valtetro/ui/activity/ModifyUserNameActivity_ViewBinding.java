/*
 * Connects ModifyUserNameActivity's four view fields to views found by id under a root view, and
 * routes clicks on the clear icon to onDelPwdClicked. The icon view is also kept here so unbind
 * can detach its listener after the activity's fields are nulled. Calling unbind a second time
 * throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class ModifyUserNameActivity_ViewBinding implements Unbinder {
  private ModifyUserNameActivity target;

  private View iv_del_pwd_view;

  public ModifyUserNameActivity_ViewBinding(ModifyUserNameActivity target) {
    // With no root given, the window's decor view is searched, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyUserNameActivity_ViewBinding(final ModifyUserNameActivity target, View source) {
    this.target = target;

    View view;
    // A view that is missing or has the wrong type fails at once, with the quoted field
    // description in the error.
    target.ct_modify_username_titilebar = Utils.findRequiredViewAsType(source, R.id.ct_modify_username_titilebar, "field 'ct_modify_username_titilebar'", CustomTitlebar.class);
    target.ed_modify_username = Utils.findRequiredViewAsType(source, R.id.ed_modify_username, "field 'ed_modify_username'", EditText.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    // The view is found first and cast afterwards so that the untyped view can also receive the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    iv_del_pwd_view = view;
    // The debouncing listener drops rapid repeat clicks before they reach onDelPwdClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyUserNameActivity target = this.target;
    // The target is cleared first, so a second unbind call hits this check and fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ct_modify_username_titilebar = null;
    target.ed_modify_username = null;
    target.tv_right = null;
    target.iv_del_pwd = null;

    // The listener is removed through the saved view, because the activity's iv_del_pwd field has
    // already been set to null above.
    iv_del_pwd_view.setOnClickListener(null);
    iv_del_pwd_view = null;
  }
}
