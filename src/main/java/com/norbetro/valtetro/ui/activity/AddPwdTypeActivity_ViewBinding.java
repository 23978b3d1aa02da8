/*
 * Connects AddPwdTypeActivity's title bar and its two option rows to the activity's fields. Each
 * row gets a debouncing click listener that calls sendTempPwd or sendMemberPwd. The view2131363527
 * and view2131363526 fields keep those rows so unbind can remove their listeners. unbind also
 * nulls the three target fields and throws IllegalStateException if it is called again.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AddPwdTypeActivity_ViewBinding implements Unbinder {
  private AddPwdTypeActivity target;

  private View view2131363527;

  private View view2131363526;

  public AddPwdTypeActivity_ViewBinding(AddPwdTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddPwdTypeActivity_ViewBinding(final AddPwdTypeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, and a missing id fails with the quoted description in its message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    view = Utils.findRequiredView(source, R.id.rl_send_temp_pwd, "field 'rl_send_temp_pwd' and method 'sendTempPwd'");
    target.rl_send_temp_pwd = Utils.castView(view, R.id.rl_send_temp_pwd, "field 'rl_send_temp_pwd'", RelativeLayout.class);
    view2131363527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTempPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_send_member_pwd, "field 'rl_send_member_pwd' and method 'sendMemberPwd'");
    target.rl_send_member_pwd = Utils.castView(view, R.id.rl_send_member_pwd, "field 'rl_send_member_pwd'", RelativeLayout.class);
    view2131363526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMemberPwd();
      }
    });
  }

  @Override
  public void unbind() {
    AddPwdTypeActivity target = this.target;
    // target is cleared before anything else, so a repeated unbind throws instead of reaching the
    // null view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.rl_send_temp_pwd = null;
    target.rl_send_member_pwd = null;

    view2131363527.setOnClickListener(null);
    view2131363527 = null;
    view2131363526.setOnClickListener(null);
    view2131363526 = null;
  }
}
