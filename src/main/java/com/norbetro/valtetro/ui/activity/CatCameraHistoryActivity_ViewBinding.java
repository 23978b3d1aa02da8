/*
 * Binds the cat camera history screen's views to the activity and wires two of them to its click
 * handler. The constructor finds each required view under the root and assigns it to the activity.
 * For the calendar switch and the calendar background it also installs a debounced listener that
 * calls onViewClicked. References to those two views are kept so unbind can detach the listeners
 * after nulling the fields. unbind may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomPtrFrameLayout;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraHistoryActivity_ViewBinding implements Unbinder {
  private CatCameraHistoryActivity target;

  /**
   * Kept apart from the activity field so unbind can still reach the view to remove its listener
   * after the field is nulled.
   */
  private View calendarSwitchView;

  private View calendarBgView;

  public CatCameraHistoryActivity_ViewBinding(CatCameraHistoryActivity target) {
    // Searches from the window's decor view, so it works only once the activity's layout has been
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraHistoryActivity_ViewBinding(final CatCameraHistoryActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_left = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.recyclerCatCameraHistory = Utils.findRequiredViewAsType(source, R.id.recycler_cat_camera_history, "field 'recyclerCatCameraHistory'", RecyclerView.class);
    View view;
    // findRequiredView and castView are used separately so the untyped view can be kept for
    // listener removal while the field gets the typed LinearLayout. The description string names
    // both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.ll_calendar_switch, "field 'll_calendar_switch' and method 'onViewClicked'");
    target.ll_calendar_switch = Utils.castView(view, R.id.ll_calendar_switch, "field 'll_calendar_switch'", LinearLayout.class);
    calendarSwitchView = view;
    // The debounced listener drops repeat clicks that arrive before clicks are re-enabled. The
    // clicked view is not passed on, so onViewClicked cannot tell this view from the calendar
    // background.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvHistoryDate = Utils.findRequiredViewAsType(source, R.id.tv_history_date, "field 'tvHistoryDate'", TextView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'pullToRefresh'", CustomPtrFrameLayout.class);
    target.customRecycler_calendar = Utils.findRequiredViewAsType(source, R.id.customRecycler_calendar, "field 'customRecycler_calendar'", RecyclerView.class);
    target.ll_calendar = Utils.findRequiredViewAsType(source, R.id.ll_calendar, "field 'll_calendar'", LinearLayout.class);
    target.ll_calendar_container = Utils.findRequiredViewAsType(source, R.id.ll_calendar_container, "field 'll_calendar_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_calendar_bg, "field 'll_calendar_bg' and method 'onViewClicked'");
    target.ll_calendar_bg = Utils.castView(view, R.id.ll_calendar_bg, "field 'll_calendar_bg'", LinearLayout.class);
    calendarBgView = view;
    // Same handler as the calendar switch, so tapping the background and tapping the switch reach
    // identical code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tv_calendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'tv_calendar'", TextView.class);
    target.rl_history_container = Utils.findRequiredViewAsType(source, R.id.rl_history_container, "field 'rl_history_container'", LinearLayout.class);
    target.pull_to_refresh_image = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_image, "field 'pull_to_refresh_image'", ImageView.class);
  }

  @Override
  public void unbind() {
    CatCameraHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.iv_left = null;
    target.tv_left = null;
    target.iv_right = null;
    target.tv_right = null;
    target.recyclerCatCameraHistory = null;
    target.ll_calendar_switch = null;
    target.tvHistoryDate = null;
    target.pullToRefresh = null;
    target.customRecycler_calendar = null;
    target.ll_calendar = null;
    target.ll_calendar_container = null;
    target.ll_calendar_bg = null;
    target.tv_calendar = null;
    target.rl_history_container = null;
    target.pull_to_refresh_image = null;

    // Listeners are removed through the saved views after the fields are nulled; without this the
    // views would keep calling into the activity.
    calendarSwitchView.setOnClickListener(null);
    calendarSwitchView = null;
    calendarBgView.setOnClickListener(null);
    calendarBgView = null;
  }
}
