/*
 * ButterKnife binding for LoginActivity: the constructor finds each required view by ID under
 * source, stores the input fields, button and checkbox into the activity's fields, and attaches
 * click listeners that forward to the activity's handler methods. Every view given a listener is
 * also kept in a field here so unbind can detach it later. unbind may run only once; it clears the
 * activity's bound fields and all listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

import net.qiujuer.genius.ui.widget.EditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These references exist only so unbind can remove the listeners; checkbox_login gets no
   * listener and so has no field here.
   */
  private View viewEtPhoneNum;

  private View viewEtPassword;

  private View viewTvShowPwd;

  private View viewBtnLogin;

  private View viewIvLeft;

  private View viewTvVerificationCodeLogin;

  private View viewTvUserAgreement;

  private View viewTvPrivacyPolicy;

  private View viewTvRegister;

  private View viewTvLoginFpwd;


  private View viewTvLoginDesc;

  /**
   * Binds under the window's decor view, so the activity's content must already be set, or the
   * required lookups below fail.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the ID is missing under source, naming this field and method in
    // the message; castView likewise throws when the view is not of the stated type.
    view = Utils.findRequiredView(source, R.id.et_phone_num, "field 'et_phone_num' and method 'onPhoneFocus'");
    target.et_phone_num = Utils.castView(view, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    viewEtPhoneNum = view;
    // DebouncingOnClickListener ignores further clicks until the main thread's next pass, and that
    // gate is shared by every debounced listener, so two bound views tapped at once run only one
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'onPasswordFocus'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    viewEtPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_pwd, "field 'tv_show_pwd' and method 'onShowPwdClicked'");
    target.tv_show_pwd = Utils.castView(view, R.id.tv_show_pwd, "field 'tv_show_pwd'", ImageView.class);
    viewTvShowPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'onLoginClicked'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", Button.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    // The checkbox gets no click handler, so it is bound straight to its type and no view
    // reference is kept.
    target.checkbox_login = Utils.findRequiredViewAsType(source, R.id.checkbox_login, "field 'checkbox_login'", CheckBox.class);
    // From here on the views have handlers but no activity field; only the listener is bound.
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'onCloseClicked'");
    viewIvLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification_code_login, "method 'onVerificationCodeLoginClicked'");
    viewTvVerificationCodeLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerificationCodeLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onUserAgreementClicked'");
    viewTvUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAgreementClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onPrivacyPolicyClicked'");
    viewTvPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onRegisterClicked'");
    viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_fpwd, "method 'onFpwdClicked'");
    viewTvLoginFpwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFpwdClicked();
      }
    });
    // A plain listener: the server switch opens on three quick taps, which debouncing could drop.
    view = Utils.findRequiredView(source, R.id.tv_login_desc, "method 'onLoginDescClicked'");
    viewTvLoginDesc = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.onLoginDescClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases the views so the activity no longer reaches them
    // after unbind.
    target.et_phone_num = null;
    target.et_password = null;
    target.tv_show_pwd = null;
    target.btn_login = null;
    target.checkbox_login = null;

    // Removing each listener drops the anonymous listeners, which capture target, so the views no
    // longer reference the activity.
    viewEtPhoneNum.setOnClickListener(null);
    viewEtPhoneNum = null;
    viewEtPassword.setOnClickListener(null);
    viewEtPassword = null;
    viewTvShowPwd.setOnClickListener(null);
    viewTvShowPwd = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewIvLeft.setOnClickListener(null);
    viewIvLeft = null;
    viewTvVerificationCodeLogin.setOnClickListener(null);
    viewTvVerificationCodeLogin = null;
    viewTvUserAgreement.setOnClickListener(null);
    viewTvUserAgreement = null;
    viewTvPrivacyPolicy.setOnClickListener(null);
    viewTvPrivacyPolicy = null;
    viewTvRegister.setOnClickListener(null);
    viewTvRegister = null;
    viewTvLoginFpwd.setOnClickListener(null);
    viewTvLoginFpwd = null;
    viewTvLoginDesc.setOnClickListener(null);
    viewTvLoginDesc = null;
  }
}
