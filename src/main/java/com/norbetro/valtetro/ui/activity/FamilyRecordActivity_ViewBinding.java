/*
 * Connects FamilyRecordActivity's fields and click handlers to the views of an inflated layout.
 * The constructor looks up each required view by id, assigns it to the activity's field and hooks
 * debounced click listeners that call onSafeTypeClicked and onBackClicked. The clicked views are
 * also kept here, so unbind can detach their listeners and drop every reference.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norbetro.valtetro.R;

public class FamilyRecordActivity_ViewBinding implements Unbinder {
  private FamilyRecordActivity target;

  private View viewTvSafetySel;

  private View viewRlBack;

  @UiThread
  public FamilyRecordActivity_ViewBinding(FamilyRecordActivity target) {
    // Binding to the activity itself uses the window's decor view as the root, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyRecordActivity_ViewBinding(final FamilyRecordActivity target, View source) {
    this.target = target;

    target.iv_safety_degree = Utils.findRequiredViewAsType(source, R.id.iv_safety_degree, "field 'iv_safety_degree'", ImageView.class);
    // tv_safety_sel is both a field and a click target. It is found once as a plain View, cast for
    // the field, and kept for listener removal.
    View view = Utils.findRequiredView(source, R.id.tv_safety_sel, "field 'tv_safety_sel' and method 'onSafeTypeClicked'");
    target.tv_safety_sel = Utils.castView(view, R.id.tv_safety_sel, "field 'tv_safety_sel'", TextView.class);
    viewTvSafetySel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSafeTypeClicked();
      }
    });
    target.pullToRefresh_listview = Utils.findRequiredViewAsType(source, R.id.pullToRefresh_listview, "field 'pullToRefresh_listview'", PullToRefreshListView.class);
    // rl_back only carries a click handler; no field receives it.
    view = Utils.findRequiredView(source, R.id.rl_back, "method 'onBackClicked'");
    viewRlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyRecordActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_safety_degree = null;
    target.tv_safety_sel = null;
    target.pullToRefresh_listview = null;

    // Removing the listeners stops the views from keeping the activity alive through the anonymous
    // classes that capture target.
    viewTvSafetySel.setOnClickListener(null);
    viewTvSafetySel = null;
    viewRlBack.setOnClickListener(null);
    viewRlBack = null;
  }
}
