/*
 * Binds the periodic password screen of PeriodicityPwdActivity. It fills thirteen of the
 * activity's fields and sets debouncing click listeners on nine views. Four clickable views
 * (rl_repeat_detail, iv_del_pwd, iv_del_phone, iv_del_name) are also fields. The other five are
 * kept only here so unbind can detach them. unbind clears every bound field and listener, and
 * throws if called again.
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

public class PeriodicityPwdActivity_ViewBinding implements Unbinder {
  private PeriodicityPwdActivity target;

  /**
   * Each of these nine references exists only so unbind can remove the listener set on that view.
   */
  private View repeatDetailView;

  private View delPwdView;

  private View delPhoneView;

  private View delNameView;

  private View generateRandomPwdView;

  private View addressBooksView;

  private View validStartView;

  private View validEndView;

  private View repeatView;

  /**
   * Uses the decor view as the root, so all ids below must exist in the activity's current layout.
   */
  public PeriodicityPwdActivity_ViewBinding(PeriodicityPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PeriodicityPwdActivity_ViewBinding(final PeriodicityPwdActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent under source or the view is not a
    // CustomTitlebar. The quoted text names the field in that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_pwd_name = Utils.findRequiredViewAsType(source, R.id.et_pwd_name, "field 'et_pwd_name'", EditText.class);
    target.et_pwd_text = Utils.findRequiredViewAsType(source, R.id.et_pwd_text, "field 'et_pwd_text'", EditText.class);
    target.et_phone_num = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    target.tv_pwd_valid_start = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_start, "field 'tv_pwd_valid_start'", TextView.class);
    target.tv_pwd_valid_end = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_end, "field 'tv_pwd_valid_end'", TextView.class);
    target.tv_period = Utils.findRequiredViewAsType(source, R.id.tv_period, "field 'tv_period'", TextView.class);
    // Looked up once as a plain View, then cast for the field, so the stored field and the click
    // target are the same view.
    view = Utils.findRequiredView(source, R.id.rl_repeat_detail, "field 'rl_repeat_detail' and method 'onRepeatDetailClicked'");
    target.rl_repeat_detail = Utils.castView(view, R.id.rl_repeat_detail, "field 'rl_repeat_detail'", RelativeLayout.class);
    repeatDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatDetailClicked();
      }
    });
    target.tv_repeat_type = Utils.findRequiredViewAsType(source, R.id.tv_repeat_type, "field 'tv_repeat_type'", TextView.class);
    target.tv_period_detail = Utils.findRequiredViewAsType(source, R.id.tv_period_detail, "field 'tv_period_detail'", TextView.class);
    // The three delete icons follow the same pattern: each is kept as an ImageView field and also
    // calls its own handler on click.
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    delPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_phone, "field 'iv_del_phone' and method 'onDelPhoneClicked'");
    target.iv_del_phone = Utils.castView(view, R.id.iv_del_phone, "field 'iv_del_phone'", ImageView.class);
    delPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_name, "field 'iv_del_name' and method 'onDelNameClicked'");
    target.iv_del_name = Utils.castView(view, R.id.iv_del_name, "field 'iv_del_name'", ImageView.class);
    delNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelNameClicked();
      }
    });
    // The random-password and address-book views are click targets only; the activity gets no
    // field for them.
    view = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'onGenerateRandomPwdClicked'");
    generateRandomPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateRandomPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_address_books, "method 'onAddressBooksClicked'");
    addressBooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressBooksClicked();
      }
    });
    // Clicks go to the rl_valid_start and rl_valid_end rows, while the dates they control are
    // shown in the separate tv_pwd_valid_start and tv_pwd_valid_end fields.
    view = Utils.findRequiredView(source, R.id.rl_valid_start, "method 'onStartClicked'");
    validStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_valid_end, "method 'onEndClicked'");
    validEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndClicked();
      }
    });
    // rl_repeat and rl_repeat_detail are different views with separate handlers, onRepeatClicked
    // and onRepeatDetailClicked.
    view = Utils.findRequiredView(source, R.id.rl_repeat, "method 'onRepeatClicked'");
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the fields be nulled after this.target has been cleared.
    PeriodicityPwdActivity target = this.target;
    // Reaching here with a null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all thirteen fields set in the constructor, so the activity no longer holds these
    // views.
    target.titlebar = null;
    target.et_pwd_name = null;
    target.et_pwd_text = null;
    target.et_phone_num = null;
    target.tv_pwd_valid_start = null;
    target.tv_pwd_valid_end = null;
    target.tv_period = null;
    target.rl_repeat_detail = null;
    target.tv_repeat_type = null;
    target.tv_period_detail = null;
    target.iv_del_pwd = null;
    target.iv_del_phone = null;
    target.iv_del_name = null;

    // Detaches all nine listeners, so later clicks cannot call methods on the unbound activity.
    repeatDetailView.setOnClickListener(null);
    repeatDetailView = null;
    delPwdView.setOnClickListener(null);
    delPwdView = null;
    delPhoneView.setOnClickListener(null);
    delPhoneView = null;
    delNameView.setOnClickListener(null);
    delNameView = null;
    generateRandomPwdView.setOnClickListener(null);
    generateRandomPwdView = null;
    addressBooksView.setOnClickListener(null);
    addressBooksView = null;
    validStartView.setOnClickListener(null);
    validStartView = null;
    validEndView.setOnClickListener(null);
    validEndView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
  }
}
