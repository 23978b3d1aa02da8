/*
 * Binds MechanicalKeyAlarmActivity's views with ButterKnife. The constructor finds each required
 * view under the source view and stores it in the matching activity field. It also hooks both
 * alarm-phone rows to the activity's enterAlarmPhoneSettingActivity. The two row views are kept in
 * this object so unbind can detach their listeners after it nulls every activity field, and a
 * binding can be unbound only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

import net.qiujuer.genius.ui.widget.TextView;

/** @noinspection ALL*/
public class MechanicalKeyAlarmActivity_ViewBinding implements Unbinder {
  private MechanicalKeyAlarmActivity target;

  private View rlAlarmPhoneFirstView;

  private View rlAlarmPhoneSecondView;

  /**
   * Uses the window's decor view as the source, so the activity's content view must already be set
   * or every required lookup below throws.
   */
  public MechanicalKeyAlarmActivity_ViewBinding(MechanicalKeyAlarmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MechanicalKeyAlarmActivity_ViewBinding(final MechanicalKeyAlarmActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has another class, so a layout mismatch fails here rather than later.
    target.mechanical_key_alarm_titlebar = Utils.findRequiredViewAsType(source, R.id.mechanical_key_alarm_titlebar, "field 'mechanical_key_alarm_titlebar'", CustomTitlebar.class);
    target.toggle_telephone_alarm_mechanical_key = Utils.findRequiredViewAsType(source, R.id.toggle_telephone_alarm_mechanical_key, "field 'toggle_telephone_alarm_mechanical_key'", ToggleButton.class);
    // Both rows call the same activity method with the clicked view as p0, which is how that
    // method can tell the first row from the second.
    view = Utils.findRequiredView(source, R.id.rl_alarm_phone_first, "field 'rl_alarm_phone_first' and method 'enterAlarmPhoneSettingActivity'");
    target.rl_alarm_phone_first = Utils.castView(view, R.id.rl_alarm_phone_first, "field 'rl_alarm_phone_first'", RelativeLayout.class);
    // Kept so unbind can still reach this view after the activity field has been set to null.
    rlAlarmPhoneFirstView = view;
    // After accepting a click, DebouncingOnClickListener ignores further clicks until a runnable
    // it posts to the main thread has run, so a quick double tap opens the settings screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAlarmPhoneSettingActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_alarm_phone_second, "field 'rl_alarm_phone_second' and method 'enterAlarmPhoneSettingActivity'");
    target.rl_alarm_phone_second = Utils.castView(view, R.id.rl_alarm_phone_second, "field 'rl_alarm_phone_second'", RelativeLayout.class);
    rlAlarmPhoneSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAlarmPhoneSettingActivity(p0);
      }
    });
    target.tv_alarm_phone_first_des = Utils.findRequiredViewAsType(source, R.id.tv_alarm_phone_first_des, "field 'tv_alarm_phone_first_des'", TextView.class);
    target.tv_alarm_phone_second_des = Utils.findRequiredViewAsType(source, R.id.tv_alarm_phone_second_des, "field 'tv_alarm_phone_second_des'", TextView.class);
  }

  @Override
  public void unbind() {
    MechanicalKeyAlarmActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mechanical_key_alarm_titlebar = null;
    target.toggle_telephone_alarm_mechanical_key = null;
    target.rl_alarm_phone_first = null;
    target.rl_alarm_phone_second = null;
    target.tv_alarm_phone_first_des = null;
    target.tv_alarm_phone_second_des = null;

    // Clearing the listeners drops the anonymous classes that capture target, so the views no
    // longer hold the activity after unbinding.
    rlAlarmPhoneFirstView.setOnClickListener(null);
    rlAlarmPhoneFirstView = null;
    rlAlarmPhoneSecondView.setOnClickListener(null);
    rlAlarmPhoneSecondView = null;
  }
}
