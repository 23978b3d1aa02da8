/*
 * Binds PermanentPwdActivity's annotated fields to views found by id under a root view, and
 * attaches debounced click listeners that call the activity's three click handlers. The views that
 * carry a listener are kept in fields so that unbind can later detach them and clear every
 * reference to the activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class PermanentPwdActivity_ViewBinding implements Unbinder {
  private PermanentPwdActivity target;

  private View viewDelPwd;
  private View viewDelName;
  private View viewGenerate;

  /**
   * Uses the window's decor view as the root, so setContentView must already have been called.
   */
  public PermanentPwdActivity_ViewBinding(PermanentPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermanentPwdActivity_ViewBinding(final PermanentPwdActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.rl_user_name = Utils.findRequiredViewAsType(source, R.id.rl_user_name, "field 'rl_user_name'", RelativeLayout.class);
    target.et_pwd_text = Utils.findRequiredViewAsType(source, R.id.et_pwd_text, "field 'et_pwd_text'", EditText.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.et_pwd_name = Utils.findRequiredViewAsType(source, R.id.et_pwd_name, "field 'et_pwd_name'", EditText.class);
    target.iv_right_arrow = Utils.findRequiredViewAsType(source, R.id.iv_right_arrow, "field 'iv_right_arrow'", ImageView.class);
    // Views that have both a field and a handler are found once as a plain View, then cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    viewDelPwd = view;
    // DebouncingOnClickListener ignores further clicks that arrive within the same short burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_name, "field 'iv_del_name' and method 'onDelNameClicked'");
    target.iv_del_name = Utils.castView(view, R.id.iv_del_name, "field 'iv_del_name'", ImageView.class);
    viewDelName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelNameClicked();
      }
    });
    // The generate button has only a click handler and no field, so it is looked up but never
    // cast.
    view = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'onGenerageClicked'");
    viewGenerate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PermanentPwdActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.rl_user_name = null;
    target.et_pwd_text = null;
    target.tv_user_name = null;
    target.et_pwd_name = null;
    target.iv_right_arrow = null;
    target.iv_del_pwd = null;
    target.iv_del_name = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // classes.
    viewDelPwd.setOnClickListener(null);
    viewDelPwd = null;
    viewDelName.setOnClickListener(null);
    viewDelName = null;
    viewGenerate.setOnClickListener(null);
    viewGenerate = null;
  }
}
