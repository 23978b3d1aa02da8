/*
 * Connects the startup layout's login and register buttons to the activity's click methods,
 * finding them in the window's decor view. unbind removes both listeners and drops the references,
 * and a second call throws because target is already null.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class StartupActivity_ViewBinding implements Unbinder {
  private StartupActivity target;

  private View viewBtnToLogin;
  private View viewBtnToRegister;

  @UiThread
  public StartupActivity_ViewBinding(StartupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartupActivity_ViewBinding(final StartupActivity target, View source) {
    this.target = target;


    // findRequiredView throws if the id is missing from the layout; the description string names
    // the bound method in that error message.
    viewBtnToLogin = Utils.findRequiredView(source, R.id.btn_to_login, "method 'onToLoginClicked'");
    // The debouncing listener forwards only one click to the activity when clicks arrive in quick
    // succession.
    viewBtnToLogin.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToLoginClicked();
      }
    });

    viewBtnToRegister = Utils.findRequiredView(source, R.id.btn_to_register, "method 'onToRegisterClicked'");
    viewBtnToRegister.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToRegisterClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    viewBtnToLogin.setOnClickListener(null);
    viewBtnToLogin = null;
    viewBtnToRegister.setOnClickListener(null);
    viewBtnToRegister = null;
  }
}
