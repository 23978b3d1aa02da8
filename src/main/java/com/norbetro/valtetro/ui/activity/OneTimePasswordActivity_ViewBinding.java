/*
 * Binds OneTimePasswordActivity's views by resource id into its fields and attaches debounced
 * click listeners that forward to the activity's handler methods. The constructor looks up each
 * view in the given root. A missing id or a view of the wrong class fails right there through
 * Butter Knife's Utils. Every clickable view is also kept in a private field so that unbind can
 * detach its listener. unbind clears the activity's view fields and those listeners, and it may
 * run only once per binding.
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

public class OneTimePasswordActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  private OneTimePasswordActivity target;

  /**
   * The views held from here on exist only so unbind can remove their click listeners. Three of
   * them have no matching field in the activity.
   */
  private View rlValidStartView;

  private View rlValidEndView;

  private View ivDelPhoneView;

  private View ivDelPwdView;

  private View ivDelNameView;

  private View tvGenerateRandomPwdView;

  private View tvAddressBooksView;

  private View rlPwdValidView;

  /**
   * Searches the whole window through its decor view, so the activity's content view must already
   * be set when this runs.
   */
  public OneTimePasswordActivity_ViewBinding(OneTimePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OneTimePasswordActivity_ViewBinding(final OneTimePasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not the given class. The
    // quoted text names the field in that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_pwd_name = Utils.findRequiredViewAsType(source, R.id.et_pwd_name, "field 'et_pwd_name'", EditText.class);
    target.et_pwd_text = Utils.findRequiredViewAsType(source, R.id.et_pwd_text, "field 'et_pwd_text'", EditText.class);
    target.et_phone_num = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    target.tv_pwd_valid_text = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_text, "field 'tv_pwd_valid_text'", TextView.class);
    // Looked up once as a plain View so the same instance serves the cast field, the stored
    // reference and the listener. The description names both the field and the method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.rl_valid_start, "field 'rl_valid_start' and method 'onValidStartClicked'");
    target.rl_valid_start = Utils.castView(view, R.id.rl_valid_start, "field 'rl_valid_start'", RelativeLayout.class);
    rlValidStartView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick, so a double tap
    // reaches onValidStartClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_valid_end, "field 'rl_valid_end' and method 'onValidEnd'");
    target.rl_valid_end = Utils.castView(view, R.id.rl_valid_end, "field 'rl_valid_end'", RelativeLayout.class);
    rlValidEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidEnd();
      }
    });
    target.tv_pwd_valid_start = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_start, "field 'tv_pwd_valid_start'", TextView.class);
    target.tv_pwd_valid_end = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_end, "field 'tv_pwd_valid_end'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_del_phone, "field 'iv_del_phone' and method 'onDelPhoneClicked'");
    target.iv_del_phone = Utils.castView(view, R.id.iv_del_phone, "field 'iv_del_phone'", ImageView.class);
    ivDelPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    ivDelPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_name, "field 'iv_del_name' and method 'onDelPwdName'");
    target.iv_del_name = Utils.castView(view, R.id.iv_del_name, "field 'iv_del_name'", ImageView.class);
    ivDelNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdName();
      }
    });
    // These three views bind only a click method, so no activity field is assigned, just the
    // stored reference and the listener.
    view = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'onGenerateRandomPwdClicked'");
    tvGenerateRandomPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateRandomPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_address_books, "method 'onAddressBooksClicked'");
    tvAddressBooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressBooksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pwd_valid, "method 'onPwdValidClicked'");
    rlPwdValidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPwdValidClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local and nulls the field before clearing anything, so a repeated call
    // throws IllegalStateException instead of clearing twice.
    OneTimePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields drops its references to the view hierarchy.
    target.titlebar = null;
    target.et_pwd_name = null;
    target.et_pwd_text = null;
    target.et_phone_num = null;
    target.tv_pwd_valid_text = null;
    target.rl_valid_start = null;
    target.rl_valid_end = null;
    target.tv_pwd_valid_start = null;
    target.tv_pwd_valid_end = null;
    target.iv_del_phone = null;
    target.iv_del_pwd = null;
    target.iv_del_name = null;

    // Each anonymous listener captured the activity through the final target parameter. Clearing
    // the listeners breaks that link from the views back to the activity, and then each stored
    // view reference is dropped.
    rlValidStartView.setOnClickListener(null);
    rlValidStartView = null;
    rlValidEndView.setOnClickListener(null);
    rlValidEndView = null;
    ivDelPhoneView.setOnClickListener(null);
    ivDelPhoneView = null;
    ivDelPwdView.setOnClickListener(null);
    ivDelPwdView = null;
    ivDelNameView.setOnClickListener(null);
    ivDelNameView = null;
    tvGenerateRandomPwdView.setOnClickListener(null);
    tvGenerateRandomPwdView = null;
    tvAddressBooksView.setOnClickListener(null);
    tvAddressBooksView = null;
    rlPwdValidView.setOnClickListener(null);
    rlPwdValidView = null;
  }
}
