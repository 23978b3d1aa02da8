/*
 * Connects an AddSensorMember2Activity to its views. It stores the title bar, nickname field,
 * phone text and two detail rows in the activity's fields, and sends clicks on the nickname row,
 * phone row and add button to their handler methods. unbind nulls those fields and detaches the
 * three listeners, and throws if the bindings are already cleared.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class AddSensorMember2Activity_ViewBinding implements Unbinder {
  private AddSensorMember2Activity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners; the two rows
   * have no field on the activity.
   */
  private View rlUserNicknameView;

  private View rlPhoneView;

  private View btnAddView;

  public AddSensorMember2Activity_ViewBinding(AddSensorMember2Activity target) {
    // Binds against the window's decor view, so it must be called after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public AddSensorMember2Activity_ViewBinding(final AddSensorMember2Activity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", EditText.class);
    // This phone view is the widget library's TextView, while the detail row below uses
    // android.widget.TextView, matching the activity's two field types.
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_phone_open_lock_detail = Utils.findRequiredViewAsType(source, R.id.tv_phone_open_lock_detail, "field 'tv_phone_open_lock_detail'", LinearLayout.class);
    target.tv_no_phone_detail = Utils.findRequiredViewAsType(source, R.id.tv_no_phone_detail, "field 'tv_no_phone_detail'", android.widget.TextView.class);
    View view;
    // Each lookup throws if the view id is absent from the layout, and the message names the
    // method it was meant for.
    view = Utils.findRequiredView(source, R.id.rl_user_nickname, "method 'onNicknameClicked'");
    rlUserNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNicknameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onPhoneClicked'");
    rlPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onAddClicked'");
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddSensorMember2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.titlebar = null;
    target.tv_nickname = null;
    target.tv_phone = null;
    target.tv_phone_open_lock_detail = null;
    target.tv_no_phone_detail = null;

    rlUserNicknameView.setOnClickListener(null);
    rlUserNicknameView = null;
    rlPhoneView.setOnClickListener(null);
    rlPhoneView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
