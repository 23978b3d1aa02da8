/*
 * Connects TelephoneAlarmActivity's ButterKnife fields and click methods to its layout. The
 * constructor finds the title bar and two rows in a source view and assigns the fields. It also
 * gives both rows debounced click listeners that call the activity's enter methods. unbind clears
 * the fields and listeners and may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class TelephoneAlarmActivity_ViewBinding implements Unbinder {
  private TelephoneAlarmActivity target;

  /**
   * Kept so unbind can remove the mechanical-key row's click listener; the next field does the
   * same for the stress-fingerprint row.
   */
  private View view7f0a06dd;

  private View view7f0a06de;

  public TelephoneAlarmActivity_ViewBinding(TelephoneAlarmActivity target) {
    // With no source view given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public TelephoneAlarmActivity_ViewBinding(final TelephoneAlarmActivity target, View source) {
    this.target = target;

    View view;
    target.telephone_alarm_titlebar = Utils.findRequiredViewAsType(source, R.id.telephone_alarm_titlebar, "field 'telephone_alarm_titlebar'", CustomTitlebar.class);
    // One lookup serves both the field and the click method; the description string names them in
    // the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.rl_telephone_alarm_mechanical_key, "field 'rl_telephone_alarm_mechanical_key' and method 'enterMechanicalKeyAlarmActivity'");
    target.rl_telephone_alarm_mechanical_key = Utils.castView(view, R.id.rl_telephone_alarm_mechanical_key, "field 'rl_telephone_alarm_mechanical_key'", RelativeLayout.class);
    view7f0a06dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterMechanicalKeyAlarmActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_telephone_alarm_stress_fp, "method 'enterStreeFpAlarmActivity'");
    view7f0a06de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterStreeFpAlarmActivity();
      }
    });
  }

  @Override
  public void unbind() {
    TelephoneAlarmActivity target = this.target;
    // Nulling target first makes a second unbind call throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telephone_alarm_titlebar = null;
    target.rl_telephone_alarm_mechanical_key = null;

    view7f0a06dd.setOnClickListener(null);
    view7f0a06dd = null;
    view7f0a06de.setOnClickListener(null);
    view7f0a06de = null;
  }
}
