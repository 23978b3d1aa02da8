/*
 * Binds ReSetPwdActivity's title bar, password field, right text view and clear icon to views
 * found by id under a root view. It attaches a debounced click listener to the clear icon that
 * calls onDelPwdClicked. unbind nulls those fields and detaches the listener.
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

public class ReSetPwdActivity_ViewBinding implements Unbinder {
  private ReSetPwdActivity target;

  private View viewDelPwd;

  public ReSetPwdActivity_ViewBinding(ReSetPwdActivity target) {
    // Takes the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ReSetPwdActivity_ViewBinding(final ReSetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.mCtResetactivityTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_resetactivity_titilebar, "field 'mCtResetactivityTitilebar'", CustomTitlebar.class);
    target.mEtMysettingPassword = Utils.findRequiredViewAsType(source, R.id.et_mysetting_password, "field 'mEtMysettingPassword'", EditText.class);
    // The right text view is bound directly so that the activity can switch its clickability and
    // colour.
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    viewDelPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReSetPwdActivity target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCtResetactivityTitilebar = null;
    target.mEtMysettingPassword = null;
    target.tv_right = null;
    target.iv_del_pwd = null;

    // Detaching the listener releases the clear icon's reference to the activity.
    viewDelPwd.setOnClickListener(null);
    viewDelPwd = null;
  }
}
