/*
 * Binds the views of AddTempPwdActivity to its fields and routes clicks on three of them to its
 * methods, then undoes all of it in unbind. The two-argument constructor searches a given root
 * view. The one-argument form uses the window's decor view, so it must run after the activity has
 * set its content. Each clickable view is also kept in a field here so unbind can detach its
 * listener. unbind works once; a second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.ToggleButton;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class AddTempPwdActivity_ViewBinding implements Unbinder {
  private AddTempPwdActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the two view fields below serve the
   * same purpose.
   */
  private View tvChangeView;

  private View rlPeriodOfValidityView;

  private View btnSendView;

  public AddTempPwdActivity_ViewBinding(AddTempPwdActivity target) {
    // Searches from the decor view, so every bound id must already exist in the layout set on the
    // window, or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public AddTempPwdActivity_ViewBinding(final AddTempPwdActivity target, View source) {
    this.target = target;

    // A findRequired lookup throws if the id is missing or the view is not of the given class; the
    // quoted text only appears in that exception's message.
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    target.edit_pwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'edit_pwd'", EditText.class);
    target.edit_phone_num = Utils.findRequiredViewAsType(source, R.id.edit_phone_num, "field 'edit_phone_num'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_change, "field 'tv_change' and method 'generateRandomPwd'");
    target.tv_change = Utils.castView(view, R.id.tv_change, "field 'tv_change'", TextView.class);
    tvChangeView = view;
    // The debouncing listener ignores rapid repeat clicks, so one burst of taps does not call
    // generateRandomPwd several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateRandomPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_period_of_validity, "field 'rl_period_of_validity' and method 'onSelValidPeroidClicked'");
    target.rl_period_of_validity = Utils.castView(view, R.id.rl_period_of_validity, "field 'rl_period_of_validity'", RelativeLayout.class);
    rlPeriodOfValidityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelValidPeroidClicked();
      }
    });
    target.tv_validity_time = Utils.findRequiredViewAsType(source, R.id.tv_validity_time, "field 'tv_validity_time'", TextView.class);
    target.toggle_notify = Utils.findRequiredViewAsType(source, R.id.toggle_notify, "field 'toggle_notify'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btn_send' and method 'onSendPwd'");
    target.btn_send = Utils.castView(view, R.id.btn_send, "field 'btn_send'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPwd();
      }
    });
  }

  @Override
  public void unbind() {
    AddTempPwdActivity target = this.target;
    // target is nulled right after this check, so any later unbind call fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_container = null;
    target.edit_pwd = null;
    target.edit_phone_num = null;
    target.tv_change = null;
    target.rl_period_of_validity = null;
    target.tv_validity_time = null;
    target.toggle_notify = null;
    target.btn_send = null;

    // The anonymous listeners capture the activity, so removing them stops the views from holding
    // a reference to it after unbind.
    tvChangeView.setOnClickListener(null);
    tvChangeView = null;
    rlPeriodOfValidityView.setOnClickListener(null);
    rlPeriodOfValidityView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
