/*
 * Connects FpDetailActivity's annotated fields and click methods to the real views. The
 * constructor finds each required view under the given root, stores it on the activity, and
 * attaches debounced click listeners that call showDialog, onRecordClicked and
 * modifyFpNameClicked. unbind reverses all of this once and clears the stored views and listeners.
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

public class FpDetailActivity_ViewBinding implements Unbinder {
  private FpDetailActivity target;

  private View llDeleteView;
  private View llRecordView;
  private View llFpView;

  public FpDetailActivity_ViewBinding(FpDetailActivity target) {
    // Uses the window's decor view as the search root, so every bound id must be in the activity's
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  public FpDetailActivity_ViewBinding(final FpDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.ll_delete, "field 'll_delete' and method 'showDialog'");
    target.ll_delete = Utils.castView(view, R.id.ll_delete, "field 'll_delete'", RelativeLayout.class);
    llDeleteView = view;
    // The debouncing listener drops repeated taps that come in a very short burst, so one quick
    // double tap does not open two delete sheets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
    target.tv_fp_name = Utils.findRequiredViewAsType(source, R.id.tv_fp_name, "field 'tv_fp_name'", TextView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    view = Utils.findRequiredView(source, R.id.ll_record, "method 'onRecordClicked'");
    llRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fp, "method 'modifyFpNameClicked'");
    llFpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyFpNameClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FpDetailActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_delete = null;
    target.tv_fp_name = null;
    target.titlebar = null;

    // Listeners are detached before the view references are dropped, so the views no longer hold
    // callbacks into the activity.
    llDeleteView.setOnClickListener(null);
    llDeleteView = null;
    llRecordView.setOnClickListener(null);
    llRecordView = null;
    llFpView.setOnClickListener(null);
    llFpView = null;
  }
}
