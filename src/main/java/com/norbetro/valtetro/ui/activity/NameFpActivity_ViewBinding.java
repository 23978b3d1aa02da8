/*
 * Connects NameFpActivity's thirteen view fields to views found by id under a root view. It also
 * wires four of them to click handlers: clear, openAddStressFp, setFirstAlarmPhone and
 * setSecondAlarmPhone. Each of those four views is also stored in its own field so unbind can
 * detach its listener after the activity's fields are nulled. Required views that are missing or
 * of the wrong type fail during construction, and unbind works only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;

import net.qiujuer.genius.ui.widget.EditText;

public class NameFpActivity_ViewBinding implements Unbinder {
  private NameFpActivity target;

  private View iv_clear_view;

  private View toggle_add_stress_fp_view;

  private View rl_stress_fp_alarm_phone_first_view;

  private View rl_stress_fp_alarm_phone_second_view;

  public NameFpActivity_ViewBinding(NameFpActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public NameFpActivity_ViewBinding(final NameFpActivity target, View source) {
    this.target = target;

    View view;
    // The name field is the Genius EditText imported above, not android.widget.EditText, so the
    // activity field must be declared with that type.
    target.edit_fp_name = Utils.findRequiredViewAsType(source, R.id.edit_fp_name, "field 'edit_fp_name'", EditText.class);
    // For a view that is both a field and a click target, the lookup and the cast are separate
    // steps, so the untyped view can be saved and given the listener.
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'clear'");
    target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
    iv_clear_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    target.ft_fp = Utils.findRequiredViewAsType(source, R.id.ft_fp, "field 'ft_fp'", FlowTagLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    // The toggle is bound as the project's own ToggleButton and gets a click listener, not a
    // checked-change listener, so openAddStressFp runs on every tap.
    view = Utils.findRequiredView(source, R.id.toggle_add_stress_fp, "field 'toggle_add_stress_fp' and method 'openAddStressFp'");
    target.toggle_add_stress_fp = Utils.castView(view, R.id.toggle_add_stress_fp, "field 'toggle_add_stress_fp'", ToggleButton.class);
    toggle_add_stress_fp_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAddStressFp();
      }
    });
    // This row is only bound as a field and gets no click handler, unlike the two alarm-phone rows
    // that follow.
    target.rl_add_stress_fp = Utils.findRequiredViewAsType(source, R.id.rl_add_stress_fp, "field 'rl_add_stress_fp'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_stress_fp_alarm_phone_first, "field 'rl_stress_fp_alarm_phone_first' and method 'setFirstAlarmPhone'");
    target.rl_stress_fp_alarm_phone_first = Utils.castView(view, R.id.rl_stress_fp_alarm_phone_first, "field 'rl_stress_fp_alarm_phone_first'", RelativeLayout.class);
    rl_stress_fp_alarm_phone_first_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFirstAlarmPhone();
      }
    });
    // This row follows the same pattern as the first alarm-phone row, but clicks here go to
    // setSecondAlarmPhone.
    view = Utils.findRequiredView(source, R.id.rl_stress_fp_alarm_phone_second, "field 'rl_stress_fp_alarm_phone_second' and method 'setSecondAlarmPhone'");
    target.rl_stress_fp_alarm_phone_second = Utils.castView(view, R.id.rl_stress_fp_alarm_phone_second, "field 'rl_stress_fp_alarm_phone_second'", RelativeLayout.class);
    rl_stress_fp_alarm_phone_second_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSecondAlarmPhone();
      }
    });
    target.tv_add_stress_fp_des = Utils.findRequiredViewAsType(source, R.id.tv_add_stress_fp_des, "field 'tv_add_stress_fp_des'", TextView.class);
    target.tv_add_stress_fp_notice = Utils.findRequiredViewAsType(source, R.id.tv_add_stress_fp_notice, "field 'tv_add_stress_fp_notice'", TextView.class);
    // These two descriptions are fully qualified Genius TextViews, because the imported TextView
    // name already refers to android.widget.TextView, which tv_right and the two stress
    // descriptions use.
    target.tv_stress_fp_alarm_phone_first_des = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_alarm_phone_first_des, "field 'tv_stress_fp_alarm_phone_first_des'", net.qiujuer.genius.ui.widget.TextView.class);
    target.tv_stress_fp_alarm_phone_second_des = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_alarm_phone_second_des, "field 'tv_stress_fp_alarm_phone_second_des'", net.qiujuer.genius.ui.widget.TextView.class);
  }

  @Override
  public void unbind() {
    NameFpActivity target = this.target;
    // The target is cleared first, so a second unbind call fails here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the activity holds no view references after
    // unbinding.
    target.edit_fp_name = null;
    target.iv_clear = null;
    target.ft_fp = null;
    target.titlebar = null;
    target.tv_right = null;
    target.toggle_add_stress_fp = null;
    target.rl_add_stress_fp = null;
    target.rl_stress_fp_alarm_phone_first = null;
    target.rl_stress_fp_alarm_phone_second = null;
    target.tv_add_stress_fp_des = null;
    target.tv_add_stress_fp_notice = null;
    target.tv_stress_fp_alarm_phone_first_des = null;
    target.tv_stress_fp_alarm_phone_second_des = null;

    // Each of the four listeners is removed through its saved view, because the matching activity
    // fields are already null at this point.
    iv_clear_view.setOnClickListener(null);
    iv_clear_view = null;
    toggle_add_stress_fp_view.setOnClickListener(null);
    toggle_add_stress_fp_view = null;
    rl_stress_fp_alarm_phone_first_view.setOnClickListener(null);
    rl_stress_fp_alarm_phone_first_view = null;
    rl_stress_fp_alarm_phone_second_view.setOnClickListener(null);
    rl_stress_fp_alarm_phone_second_view = null;
  }
}
