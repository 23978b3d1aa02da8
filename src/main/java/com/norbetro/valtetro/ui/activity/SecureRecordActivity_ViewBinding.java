/*
 * Binds SecureRecordActivity's title bar, pull-to-refresh list, bottom bar, two action buttons,
 * right icon and empty-state view from the activity's window. It also attaches debouncing click
 * listeners: the select-all button calls onSelAllClicked and the delete button calls
 * onDelBtnClicked. Both button views are kept in their own fields so unbind can remove the
 * listeners after nulling every activity field. unbind may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SecureRecordActivity_ViewBinding implements Unbinder {
  private SecureRecordActivity target;

  private View tvSelAllBtnView;

  private View tvDeleteBtnView;

  /**
   * Looks views up from the decor view, so it must run after the activity has set its content
   * view.
   */
  public SecureRecordActivity_ViewBinding(SecureRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SecureRecordActivity_ViewBinding(final SecureRecordActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.mLvDangerFragment = Utils.findRequiredViewAsType(source, R.id.lv_danger_fragment, "field 'mLvDangerFragment'", PullToRefreshExpandableListView.class);
    target.ll_bottom_bar = Utils.findRequiredViewAsType(source, R.id.ll_bottom_bar, "field 'll_bottom_bar'", LinearLayout.class);
    View view;
    // A single lookup provides both the field and the click target; the message names both so a
    // missing id is easy to trace.
    view = Utils.findRequiredView(source, R.id.tv_sel_all_btn, "field 'tv_sel_all_btn' and method 'onSelAllClicked'");
    target.tv_sel_all_btn = Utils.castView(view, R.id.tv_sel_all_btn, "field 'tv_sel_all_btn'", TextView.class);
    tvSelAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelAllClicked();
      }
    });
    // Same pattern as the select-all button: the view is kept for unbind, and clicks are debounced
    // before reaching onDelBtnClicked.
    view = Utils.findRequiredView(source, R.id.tv_delete_btn, "field 'tv_delete_btn' and method 'onDelBtnClicked'");
    target.tv_delete_btn = Utils.castView(view, R.id.tv_delete_btn, "field 'tv_delete_btn'", TextView.class);
    tvDeleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelBtnClicked();
      }
    });
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    // ll_no_record is looked up as an ImageView, so the layout view with this id must be an
    // ImageView or a subclass, or binding throws.
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", ImageView.class);
  }

  @Override
  public void unbind() {
    SecureRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.mLvDangerFragment = null;
    target.ll_bottom_bar = null;
    target.tv_sel_all_btn = null;
    target.tv_delete_btn = null;
    target.iv_right = null;
    target.ll_no_record = null;

    // Both button listeners are cleared so the views no longer hold the captured activity
    // reference.
    tvSelAllBtnView.setOnClickListener(null);
    tvSelAllBtnView = null;
    tvDeleteBtnView.setOnClickListener(null);
    tvDeleteBtnView = null;
  }
}
