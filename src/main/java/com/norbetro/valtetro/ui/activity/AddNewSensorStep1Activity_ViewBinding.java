/*
 * Connects AddNewSensorStep1Activity's annotated fields to views in its layout and sends clicks on
 * the next-step button to startAdd. The constructor looks up and casts each required view, and
 * unbind detaches the click listener and clears the fields, after which the binding cannot be used
 * again.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddNewSensorStep1Activity_ViewBinding implements Unbinder {
  private AddNewSensorStep1Activity target;

  private View view7f0a00d1;

  public AddNewSensorStep1Activity_ViewBinding(AddNewSensorStep1Activity target) {
    // Uses the window's decor view as the root, so the layout must already be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public AddNewSensorStep1Activity_ViewBinding(final AddNewSensorStep1Activity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.iv_new_sensor = Utils.findRequiredViewAsType(source, R.id.iv_new_sensor, "field 'iv_new_sensor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btn_next_step' and method 'startAdd'");
    target.btn_next_step = Utils.castView(view, R.id.btn_next_step, "field 'btn_next_step'", Button.class);
    // The button view is kept so unbind can remove its listener.
    view7f0a00d1 = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap does
    // not run startAdd twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAdd();
      }
    });
  }

  @Override
  public void unbind() {
    AddNewSensorStep1Activity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.iv_new_sensor = null;
    target.btn_next_step = null;

    view7f0a00d1.setOnClickListener(null);
    view7f0a00d1 = null;
  }
}
