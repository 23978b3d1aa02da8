/*
 * Connects RegisterActivity's views and click handlers to the inflated layout and can undo that.
 * The constructor looks up each required view by id, stores it in the activity's fields and
 * attaches a click listener that calls the matching activity method. Each clicked view is also
 * kept in a field of its own so unbind can later detach listeners and clear every reference.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Each of these fields keeps one view that received a listener, so unbind can remove it. For
   * iv_left, this is the only reference kept.
   */
  private View view2131362297;

  private View view2131362295;

  private View view2131362306;

  private View view2131364344;

  private View view2131364275;

  private View view2131362007;

  private View view2131362640;

  /**
   * Uses the window's decor view as the root for all id lookups.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout has no view with this id, so
    // a missing id stops binding here rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.et_phone_num, "field 'et_phone_num' and method 'onPhoneFocus'");
    target.et_phone_num = Utils.castView(view, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    view2131362297 = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread runs the
    // reset it posts after the first click, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'onPasswordFocus'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    view2131362295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_verify_code, "field 'et_verify_code' and method 'onCodeFocus'");
    target.et_verify_code = Utils.castView(view, R.id.et_verify_code, "field 'et_verify_code'", EditText.class);
    view2131362306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verify_code, "field 'tv_verify_code' and method 'onVerifyClicked'");
    target.tv_verify_code = Utils.castView(view, R.id.tv_verify_code, "field 'tv_verify_code'", TextView.class);
    view2131364344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_pwd, "field 'tv_show_pwd' and method 'onShowPwdClicked'");
    target.tv_show_pwd = Utils.castView(view, R.id.tv_show_pwd, "field 'tv_show_pwd'", ImageView.class);
    view2131364275 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btn_register' and method 'onRegisterClicked'");
    target.btn_register = Utils.castView(view, R.id.btn_register, "field 'btn_register'", Button.class);
    view2131362007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
    // iv_left has no activity field. Only its click handler is attached.
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'onCloseClicked'");
    view2131362640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields and the listeners below breaks the references between
    // the views and the activity once unbinding is done.
    target.et_phone_num = null;
    target.et_password = null;
    target.et_verify_code = null;
    target.tv_verify_code = null;
    target.tv_show_pwd = null;
    target.btn_register = null;

    view2131362297.setOnClickListener(null);
    view2131362297 = null;
    view2131362295.setOnClickListener(null);
    view2131362295 = null;
    view2131362306.setOnClickListener(null);
    view2131362306 = null;
    view2131364344.setOnClickListener(null);
    view2131364344 = null;
    view2131364275.setOnClickListener(null);
    view2131364275 = null;
    view2131362007.setOnClickListener(null);
    view2131362007 = null;
    view2131362640.setOnClickListener(null);
    view2131362640 = null;
  }
}
