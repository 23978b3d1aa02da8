/*
 * Wires the views of CatCameraAddMemberActivity into its fields and routes the phone row and add
 * button clicks to onPhoneClicked and onAddClicked. The constructor looks up every view under a
 * source view, and unbind later clears those fields and removes both click listeners. The binding
 * can be unbound only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraAddMemberActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CatCameraAddMemberActivity target;

  /**
   * Kept so unbind can remove the click listener; the same holds for btnAddClickView below.
   */
  private View rlPhoneClickView;
  private View btnAddClickView;

  public CatCameraAddMemberActivity_ViewBinding(CatCameraAddMemberActivity target) {
    // With no explicit source, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraAddMemberActivity_ViewBinding(final CatCameraAddMemberActivity target, View source) {
    this.target = target;

    // A missing view or one of the wrong type fails here, and the quoted string names the field in
    // the error message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tvPhoneOpenLockDetail = Utils.findRequiredViewAsType(source, R.id.tv_phone_open_lock_detail, "field 'tvPhoneOpenLockDetail'", LinearLayout.class);
    target.tvMemberNikename = Utils.findRequiredViewAsType(source, R.id.tv_member_nikename, "field 'tvMemberNikename'", net.qiujuer.genius.ui.widget.TextView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", EditText.class);
    target.rlUserNickname = Utils.findRequiredViewAsType(source, R.id.rl_user_nickname, "field 'rlUserNickname'", RelativeLayout.class);
    target.ivRightArrow3 = Utils.findRequiredViewAsType(source, R.id.iv_right_arrow3, "field 'ivRightArrow3'", ImageView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", net.qiujuer.genius.ui.widget.TextView.class);
    View view;
    // The raw view is fetched first because it is needed both for the cast into the field and for
    // attaching the click listener.
    view = Utils.findRequiredView(source, R.id.rl_phone, "field 'rlPhone' and method 'onPhoneClicked'");
    target.rlPhone = Utils.castView(view, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
    rlPhoneClickView = view;
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so a double tap opens the phone screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClicked();
      }
    });
    target.tvNoPhoneDetail = Utils.findRequiredViewAsType(source, R.id.tv_no_phone_detail, "field 'tvNoPhoneDetail'", android.widget.TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onAddClicked'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", net.qiujuer.genius.ui.widget.Button.class);
    btnAddClickView = view;
    // Same debouncing for the add button, which keeps a double tap from starting the request chain
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CatCameraAddMemberActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tvPhoneOpenLockDetail = null;
    target.tvMemberNikename = null;
    target.tv_nickname = null;
    target.rlUserNickname = null;
    target.ivRightArrow3 = null;
    target.tv_phone = null;
    target.rlPhone = null;
    target.tvNoPhoneDetail = null;
    target.btnAdd = null;

    // Removing the listeners stops the views from calling back into an activity whose fields have
    // been cleared.
    rlPhoneClickView.setOnClickListener(null);
    rlPhoneClickView = null;
    btnAddClickView.setOnClickListener(null);
    btnAddClickView = null;
  }
}
