/*
 * Connects a RepeatWeekActivity to its layout: it finds the titlebar and the seven checkmark
 * ImageViews under a root view and assigns them to the activity's fields. It then attaches a click
 * listener to each of the seven day rows that calls the matching toggle handler. The row views are
 * kept in fields so unbind can detach those listeners; unbind also nulls the activity's view
 * fields and may be called only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class RepeatWeekActivity_ViewBinding implements Unbinder {
  private RepeatWeekActivity target;

  /**
   * Row views are held only so unbind can remove their click listeners; they are never assigned
   * into the activity.
   */
  private View rlSundayView;
  private View rlMondayView;
  private View rlTuesdayView;
  private View rlWednesdayView;
  private View rlThursdayView;
  private View rlFridayView;
  private View rlSaturdayView;

  /**
   * Uses the window's decor view as the search root, so setContentView must have run first, as it
   * does in the activity's onCreate.
   */
  public RepeatWeekActivity_ViewBinding(RepeatWeekActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RepeatWeekActivity_ViewBinding(final RepeatWeekActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted text names the field in that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ivSundaySel = Utils.findRequiredViewAsType(source, R.id.iv_sunday_sel, "field 'ivSundaySel'", ImageView.class);
    target.ivMondaySel = Utils.findRequiredViewAsType(source, R.id.iv_monday_sel, "field 'ivMondaySel'", ImageView.class);
    target.ivTuesdaySel = Utils.findRequiredViewAsType(source, R.id.iv_tuesday_sel, "field 'ivTuesdaySel'", ImageView.class);
    target.ivWednesdaySel = Utils.findRequiredViewAsType(source, R.id.iv_wednesday_sel, "field 'ivWednesdaySel'", ImageView.class);
    target.ivThursdaySel = Utils.findRequiredViewAsType(source, R.id.iv_thursday_sel, "field 'ivThursdaySel'", ImageView.class);
    target.ivFridaySel = Utils.findRequiredViewAsType(source, R.id.iv_friday_sel, "field 'ivFridaySel'", ImageView.class);
    target.ivSaturdaySel = Utils.findRequiredViewAsType(source, R.id.iv_saturday_sel, "field 'ivSaturdaySel'", ImageView.class);
    // The local view variable is reused for each row: it is looked up, saved in its field, and
    // then given a listener.
    view = Utils.findRequiredView(source, R.id.rl_sunday, "method 'onRlSundayClicked'");
    rlSundayView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has finished
    // being handled, so a fast double tap is less likely to toggle a day twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlSundayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_monday, "method 'onRlMondayClicked'");
    rlMondayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlMondayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tuesday, "method 'onRlTuesdayClicked'");
    rlTuesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlTuesdayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wednesday, "method 'onRlWednesdayClicked'");
    rlWednesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlWednesdayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_thursday, "method 'onRlThursdayClicked'");
    rlThursdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlThursdayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_friday, "method 'onRlFridayClicked'");
    rlFridayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlFridayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_saturday, "method 'onRlSaturdayClicked'");
    rlSaturdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlSaturdayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RepeatWeekActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.ivSundaySel = null;
    target.ivMondaySel = null;
    target.ivTuesdaySel = null;
    target.ivWednesdaySel = null;
    target.ivThursdaySel = null;
    target.ivFridaySel = null;
    target.ivSaturdaySel = null;

    // Listeners are removed before the fields are nulled, which is why the row views were stored;
    // after this the rows no longer call into the finished activity.
    rlSundayView.setOnClickListener(null);
    rlSundayView = null;
    rlMondayView.setOnClickListener(null);
    rlMondayView = null;
    rlTuesdayView.setOnClickListener(null);
    rlTuesdayView = null;
    rlWednesdayView.setOnClickListener(null);
    rlWednesdayView = null;
    rlThursdayView.setOnClickListener(null);
    rlThursdayView = null;
    rlFridayView.setOnClickListener(null);
    rlFridayView = null;
    rlSaturdayView.setOnClickListener(null);
    rlSaturdayView = null;
  }
}
