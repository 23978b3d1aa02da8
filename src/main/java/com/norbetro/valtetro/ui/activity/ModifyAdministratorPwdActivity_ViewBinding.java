/*
 * ButterKnife view binding for ModifyAdministratorPwdActivity. The constructor finds each required
 * view by id in the given root and assigns it to the activity's field. It also attaches debounced
 * click listeners that call onDelPwdClicked and onGenerageClicked. unbind clears those fields and
 * listeners, and it can run only once.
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

public class ModifyAdministratorPwdActivity_ViewBinding implements Unbinder {
  private ModifyAdministratorPwdActivity target;

  private View viewIvDelPwd;

  private View viewTvGenerateRandomPwd;

  public ModifyAdministratorPwdActivity_ViewBinding(ModifyAdministratorPwdActivity target) {
    // With no root given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyAdministratorPwdActivity_ViewBinding(
      final ModifyAdministratorPwdActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_pwd_text = Utils.findRequiredViewAsType(source, R.id.et_pwd_text, "field 'et_pwd_text'", EditText.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.et_pwd_name = Utils.findRequiredViewAsType(source, R.id.et_pwd_name, "field 'et_pwd_name'", TextView.class);
    // One view serves as both the iv_del_pwd field and the delete click target; the description
    // text only appears in the error when the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    viewIvDelPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
    // The generate text has no field, so only the view is kept, to remove its listener later.
    view = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'onGenerageClicked'");
    viewTvGenerateRandomPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyAdministratorPwdActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.et_pwd_text = null;
    target.tv_user_name = null;
    target.et_pwd_name = null;
    target.iv_del_pwd = null;

    // Removing the listeners also drops their references to the activity.
    viewIvDelPwd.setOnClickListener(null);
    viewIvDelPwd = null;
    viewTvGenerateRandomPwd.setOnClickListener(null);
    viewTvGenerateRandomPwd = null;
  }
}
