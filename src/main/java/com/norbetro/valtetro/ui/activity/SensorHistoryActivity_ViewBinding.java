/*
 * Connects SensorHistoryActivity's three view fields to views found by id under a root view, and
 * clears them again on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SensorHistoryActivity_ViewBinding implements Unbinder {
  private SensorHistoryActivity target;

  public SensorHistoryActivity_ViewBinding(SensorHistoryActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set with
    // setContentView or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public SensorHistoryActivity_ViewBinding(SensorHistoryActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", LinearLayout.class);
    target.pullToRefresh_listview = Utils.findRequiredViewAsType(source, R.id.pullToRefresh_listview, "field 'pullToRefresh_listview'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    SensorHistoryActivity target = this.target;
    // A second unbind throws; nulling the target first marks the binding as used before the fields
    // are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.ll_no_record = null;
    target.pullToRefresh_listview = null;
  }
}
