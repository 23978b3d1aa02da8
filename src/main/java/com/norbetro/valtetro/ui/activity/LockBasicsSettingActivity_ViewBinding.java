/*
 * Wires LockBasicsSettingActivity's annotated fields and click handlers to views under a given
 * root, and undoes that wiring in unbind. The constructor looks up each view by id, casts it to
 * the field's type and attaches a DebouncingOnClickListener that calls the matching activity
 * method. Views that have a click handler are also kept in fields so that unbind can detach their
 * listeners. unbind may run once: it clears the target, nulls every bound field and removes all
 * six listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

public class LockBasicsSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value marks the bindings as already released.
   */
  private LockBasicsSettingActivity target;

  /**
   * Each of these six fields holds one clickable view so that unbind can remove its listener
   * later.
   */
  private View view2131363462;

  private View view2131363830;

  private View view2131364075;

  private View view2131364074;

  private View view2131363536;

  private View view2131363535;

  public LockBasicsSettingActivity_ViewBinding(LockBasicsSettingActivity target) {
    // Uses the activity's decor view as the root, so every id is looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public LockBasicsSettingActivity_ViewBinding(final LockBasicsSettingActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is missing from the layout or the view has the wrong type; the
    // description string is used only in that error message.
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    view = Utils.findRequiredView(source, R.id.rl_lock_back_light, "field 'rl_lock_back_light' and method 'enterLockBackLight'");
    target.rl_lock_back_light = Utils.castView(view, R.id.rl_lock_back_light, "field 'rl_lock_back_light'", RelativeLayout.class);
    view2131363462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterLockBackLight();
      }
    });
    target.rl_lock_chaotic_password = Utils.findRequiredViewAsType(source, R.id.rl_lock_chaotic_password, "field 'rl_lock_chaotic_password'", RelativeLayout.class);
    target.progress_lock_chaotic_password = Utils.findRequiredViewAsType(source, R.id.progress_lock_chaotic_password, "field 'progress_lock_chaotic_password'", ProgressBar.class);
    // This view and tv_lock_chaotic_password_fail_to_right both call getBackStatus, so tapping
    // either retry text starts a new status read.
    view = Utils.findRequiredView(source, R.id.tv_lock_chaotic_password_fail, "field 'tv_lock_chaotic_password_fail' and method 'getBackStatus'");
    target.tv_lock_chaotic_password_fail = Utils.castView(view, R.id.tv_lock_chaotic_password_fail, "field 'tv_lock_chaotic_password_fail'", TextView.class);
    view2131364074 = view;
    // The debouncing listener filters out rapid repeated clicks before doClick runs, which keeps a
    // double tap from starting two reads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getBackStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_lock_chaotic_password, "field 'toggle_lock_chaotic_password' and method 'setLockChaoticPassword'");
    target.toggle_lock_chaotic_password = Utils.castView(view, R.id.toggle_lock_chaotic_password, "field 'toggle_lock_chaotic_password'", ToggleButton.class);
    view2131363830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLockChaoticPassword();
      }
    });
    target.fl_toggle_lock_chaotic_password = Utils.findRequiredViewAsType(source, R.id.fl_toggle_lock_chaotic_password, "field 'fl_toggle_lock_chaotic_password'", FrameLayout.class);
    target.progress_lock_chaotic_password_toggle_right = Utils.findRequiredViewAsType(source, R.id.progress_lock_chaotic_password_toggle_right, "field 'progress_lock_chaotic_password_toggle_right'", ProgressBar.class);
    target.progress_lock_chaotic_password_toggle_left = Utils.findRequiredViewAsType(source, R.id.progress_lock_chaotic_password_toggle_left, "field 'progress_lock_chaotic_password_toggle_left'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_lock_chaotic_password_fail_to_right, "field 'tv_lock_chaotic_password_fail_to_right' and method 'getBackStatus'");
    target.tv_lock_chaotic_password_fail_to_right = Utils.castView(view, R.id.tv_lock_chaotic_password_fail_to_right, "field 'tv_lock_chaotic_password_fail_to_right'", LinearLayout.class);
    view2131364075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getBackStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_set_wakeup_model, "field 'rl_set_wakeup_model' and method 'enterLockWakeUpModel'");
    target.rl_set_wakeup_model = Utils.castView(view, R.id.rl_set_wakeup_model, "field 'rl_set_wakeup_model'", RelativeLayout.class);
    view2131363536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterLockWakeUpModel();
      }
    });
    // The voice row has no field in the activity; it is looked up only so its click handler can be
    // attached.
    view = Utils.findRequiredView(source, R.id.rl_set_lock_voice, "method 'setLockVoiceSize'");
    view2131363535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLockVoiceSize();
      }
    });
  }

  @Override
  public void unbind() {
    LockBasicsSettingActivity target = this.target;
    // A second call throws instead of working on bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.rl_lock_back_light = null;
    target.rl_lock_chaotic_password = null;
    target.progress_lock_chaotic_password = null;
    target.tv_lock_chaotic_password_fail = null;
    target.toggle_lock_chaotic_password = null;
    target.fl_toggle_lock_chaotic_password = null;
    target.progress_lock_chaotic_password_toggle_right = null;
    target.progress_lock_chaotic_password_toggle_left = null;
    target.tv_lock_chaotic_password_fail_to_right = null;
    target.rl_set_wakeup_model = null;

    // Listeners are removed so that the views no longer hold references back to the activity.
    view2131363462.setOnClickListener(null);
    view2131363462 = null;
    view2131364074.setOnClickListener(null);
    view2131364074 = null;
    view2131363830.setOnClickListener(null);
    view2131363830 = null;
    view2131364075.setOnClickListener(null);
    view2131364075 = null;
    view2131363536.setOnClickListener(null);
    view2131363536 = null;
    view2131363535.setOnClickListener(null);
    view2131363535 = null;
  }
}
