/*
 * Binds NameStressFpActivity's view fields by id from a root view and routes clicks on the three
 * clear icons and the settings layout to the activity's methods. Views that carry a click handler
 * are also kept here so unbind can detach their listeners. unbind clears the activity's fields and
 * those listeners, and it may be called only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;

import net.qiujuer.genius.ui.widget.EditText;

public class NameStressFpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as already cleared.
   */
  private NameStressFpActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View clearView;

  private View clear2View;

  private View clear3View;

  private View stressFpLayoutView;

  /**
   * Uses the window's decor view as the root, so any view in the activity's layout can be found.
   */
  public NameStressFpActivity_ViewBinding(NameStressFpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired lookup throws if the id is missing from source or the view has the wrong
   * type, so a layout without one of these ids fails at bind time.
   */
  public NameStressFpActivity_ViewBinding(final NameStressFpActivity target, View source) {
    this.target = target;

    View view;
    target.edit_fp_name = Utils.findRequiredViewAsType(source, R.id.edit_fp_name, "field 'edit_fp_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'clear'");
    target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
    clearView = view;
    // The debouncing listener drops repeated clicks that arrive before the next frame, so a quick
    // double tap runs clear once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    target.ft_fp = Utils.findRequiredViewAsType(source, R.id.ft_fp, "field 'ft_fp'", FlowTagLayout.class);
    target.edit_alarm_phone1 = Utils.findRequiredViewAsType(source, R.id.edit_alarm_phone1, "field 'edit_alarm_phone1'", EditText.class);
    target.edit_alarm_phone2 = Utils.findRequiredViewAsType(source, R.id.edit_alarm_phone2, "field 'edit_alarm_phone2'", EditText.class);
    target.lv_phone = Utils.findRequiredViewAsType(source, R.id.lv_phone, "field 'lv_phone'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    view = Utils.findRequiredView(source, R.id.iv_clear2, "field 'iv_clear2' and method 'clear2'");
    target.iv_clear2 = Utils.castView(view, R.id.iv_clear2, "field 'iv_clear2'", ImageView.class);
    clear2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear3, "field 'iv_clear3' and method 'clear3'");
    target.iv_clear3 = Utils.castView(view, R.id.iv_clear3, "field 'iv_clear3'", ImageView.class);
    clear3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear3();
      }
    });
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", Button.class);
    // This layout is bound only for its click handler, and the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.ll_stress_fp_setting, "method 'clickOnStressFpLayout'");
    stressFpLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnStressFpLayout();
      }
    });
  }

  @Override
  public void unbind() {
    NameStressFpActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_fp_name = null;
    target.iv_clear = null;
    target.ft_fp = null;
    target.edit_alarm_phone1 = null;
    target.edit_alarm_phone2 = null;
    target.lv_phone = null;
    target.titlebar = null;
    target.iv_clear2 = null;
    target.iv_clear3 = null;
    target.tv_right = null;
    target.btn_delete = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // click classes.
    clearView.setOnClickListener(null);
    clearView = null;
    clear2View.setOnClickListener(null);
    clear2View = null;
    clear3View.setOnClickListener(null);
    clear3View = null;
    stressFpLayoutView.setOnClickListener(null);
    stressFpLayoutView = null;
  }
}
