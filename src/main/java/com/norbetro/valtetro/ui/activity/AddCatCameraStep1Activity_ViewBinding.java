/*
 * Connects AddCatCameraStep1Activity's annotated fields and click methods to the views in its
 * layout, and undoes that wiring in unbind. The constructor looks up each view by id under the
 * given root and assigns it to the activity's field. It also installs click listeners that call
 * resetPeephole and nextStep. The two clickable views are kept in fields so unbind can detach
 * their listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraStep1Activity_ViewBinding implements Unbinder {
  private AddCatCameraStep1Activity target;

  private View tvLightErrorView;
  private View btnNextStepView;

  public AddCatCameraStep1Activity_ViewBinding(AddCatCameraStep1Activity target) {
    // With no root given, lookups start from the window's decor view, which contains the layout
    // set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AddCatCameraStep1Activity_ViewBinding(final AddCatCameraStep1Activity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // The view is looked up as a plain View first so the same reference can be cast for the field,
    // kept for unbind and given the click listener; a missing id makes the library's lookup throw.
    view = Utils.findRequiredView(source, R.id.tv_light_error, "field 'tv_light_error' and method 'resetPeephole'");
    target.tv_light_error = Utils.castView(view, R.id.tv_light_error, "field 'tv_light_error'", TextView.class);
    tvLightErrorView = view;
    // The library's debouncing listener drops rapid repeat taps, so a quick double tap opens only
    // one next screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPeephole();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btn_next_step' and method 'nextStep'");
    target.btn_next_step = Utils.castView(view, R.id.btn_next_step, "field 'btn_next_step'", Button.class);
    btnNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.iv_peephole = Utils.findRequiredViewAsType(source, R.id.iv_peephole, "field 'iv_peephole'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddCatCameraStep1Activity target = this.target;
    // A second unbind call fails fast here because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_light_error = null;
    target.btn_next_step = null;
    target.iv_peephole = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // the activity through the listeners.
    tvLightErrorView.setOnClickListener(null);
    tvLightErrorView = null;
    btnNextStepView.setOnClickListener(null);
    btnNextStepView = null;
  }
}
