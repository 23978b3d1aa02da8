/*
 * Connects the activity's annotated view fields and its delete handler to the views of a layout,
 * and clears them again. The constructor looks up each required view by id, casts it to the
 * field's type and stores it on the target, then wires btn_delete to showDeleteDialog through a
 * listener that ignores rapid repeat taps. unbind reverses this by nulling every field and
 * removing the listener, and it can run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class TempPwdDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected
   * and rejected.
   */
  private TempPwdDetailActivity target;

  /**
   * Kept so unbind can detach its click listener and drop the reference.
   */
  private View btnDeleteView;

  public TempPwdDetailActivity_ViewBinding(TempPwdDetailActivity target) {
    // Without an explicit source view the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public TempPwdDetailActivity_ViewBinding(final TempPwdDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_delete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'll_delete'", RelativeLayout.class);
    target.tv_pwd_name = Utils.findRequiredViewAsType(source, R.id.tv_pwd_name, "field 'tv_pwd_name'", TextView.class);
    target.tv_validity_start_to_end = Utils.findRequiredViewAsType(source, R.id.tv_validity_start_to_end, "field 'tv_validity_start_to_end'", TextView.class);
    target.tv_use_time = Utils.findRequiredViewAsType(source, R.id.tv_use_time, "field 'tv_use_time'", TextView.class);
    target.ll_pwd = Utils.findRequiredViewAsType(source, R.id.ll_pwd, "field 'll_pwd'", RelativeLayout.class);
    target.tv_periodicity_info = Utils.findRequiredViewAsType(source, R.id.tv_periodicity_info, "field 'tv_periodicity_info'", TextView.class);
    target.tv_begin_end_time = Utils.findRequiredViewAsType(source, R.id.tv_begin_end_time, "field 'tv_begin_end_time'", TextView.class);
    target.tv_permanent_pwd_time = Utils.findRequiredViewAsType(source, R.id.tv_permanent_pwd_time, "field 'tv_permanent_pwd_time'", TextView.class);
    btnDeleteView = Utils.findRequiredView(source, R.id.btn_delete, "method 'showDeleteDialog'");
    btnDeleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDeleteDialog();
      }
    });
  }

  @Override
  public void unbind() {
    TempPwdDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_container = null;
    target.titlebar = null;
    target.ll_delete = null;
    target.tv_pwd_name = null;
    target.tv_validity_start_to_end = null;
    target.tv_use_time = null;
    target.ll_pwd = null;
    target.tv_periodicity_info = null;
    target.tv_begin_end_time = null;
    target.tv_permanent_pwd_time = null;

    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
