/*
 * Connects an AlarmPhoneSettingActivity to its layout. The constructor looks up each required
 * view, stores it in the activity's fields, and routes clicks on three views to the activity's
 * handler methods through debouncing listeners. Those three clicked views are also kept here so
 * that unbind can detach their listeners. Construction must come first. Unbind then clears the
 * activity fields and the listeners, and it may run only once, because a second call finds no
 * target and throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AlarmPhoneSettingActivity_ViewBinding implements Unbinder {
  private AlarmPhoneSettingActivity target;

  private View view2131362559;

  private View view2131362102;

  private View view2131362560;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  public AlarmPhoneSettingActivity_ViewBinding(AlarmPhoneSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlarmPhoneSettingActivity_ViewBinding(final AlarmPhoneSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.alarm_phone_setting_titlebar = Utils.findRequiredViewAsType(source, R.id.alarm_phone_setting_titlebar, "field 'alarm_phone_setting_titlebar'", CustomTitlebar.class);
    target.et_phone_num_alarm_phone_setting = Utils.findRequiredViewAsType(source, R.id.et_phone_num_alarm_phone_setting, "field 'et_phone_num_alarm_phone_setting'", EditText.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    // The delete button is both a bound field and a click source, so it is found once as a plain
    // View, cast for the field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_alarm_phone_delete_phone, "field 'iv_alarm_phone_delete_phone' and method 'onDeletePhoneClicked'");
    target.iv_alarm_phone_delete_phone = Utils.castView(view, R.id.iv_alarm_phone_delete_phone, "field 'iv_alarm_phone_delete_phone'", ImageButton.class);
    view2131362559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeletePhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_alarm_phone_setting, "field 'checkbox_alarm_phone_setting' and method 'onCheckboxClicked'");
    target.checkbox_alarm_phone_setting = Utils.castView(view, R.id.checkbox_alarm_phone_setting, "field 'checkbox_alarm_phone_setting'", CheckBox.class);
    view2131362102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckboxClicked();
      }
    });
    // This button has a click handler but no field in the activity, so it is looked up without a
    // cast.
    view = Utils.findRequiredView(source, R.id.btn_sel_phone, "method 'onSelPhoneClicked'");
    view2131362560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelPhoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AlarmPhoneSettingActivity target = this.target;
    // Clearing target on the first call makes any later call fail here instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alarm_phone_setting_titlebar = null;
    target.et_phone_num_alarm_phone_setting = null;
    target.tv_right = null;
    target.iv_alarm_phone_delete_phone = null;
    target.checkbox_alarm_phone_setting = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the activity.
    view2131362559.setOnClickListener(null);
    view2131362559 = null;
    view2131362102.setOnClickListener(null);
    view2131362102 = null;
    view2131362560.setOnClickListener(null);
    view2131362560 = null;
  }
}
