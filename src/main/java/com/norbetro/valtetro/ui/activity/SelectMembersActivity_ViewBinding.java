/*
 * Binds SelectMembersActivity's title bar, member list, add button and title text from the
 * activity's window. A debouncing listener sends add-button clicks to onAddClicked. The button
 * view is kept in its own field so unbind can detach that listener after nulling the four activity
 * fields. A second unbind throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class SelectMembersActivity_ViewBinding implements Unbinder {
  private SelectMembersActivity target;

  private View btnAddNewView;

  /**
   * The decor view is the lookup root, so this form works only after the content view is set.
   */
  public SelectMembersActivity_ViewBinding(SelectMembersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectMembersActivity_ViewBinding(final SelectMembersActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lv_exist_member = Utils.findRequiredViewAsType(source, R.id.lv_exist_member, "field 'lv_exist_member'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add_new, "field 'btn_add_new' and method 'onAddClicked'");
    // The cast target is the net.qiujuer Button, so the layout view with this id must be that
    // class or a subclass.
    target.btn_add_new = Utils.castView(view, R.id.btn_add_new, "field 'btn_add_new'", Button.class);
    btnAddNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    // Every lookup uses the same source view, so the title is bound after the listener without
    // depending on that order.
    target.tv_title_1 = Utils.findRequiredViewAsType(source, R.id.tv_title_1, "field 'tv_title_1'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectMembersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lv_exist_member = null;
    target.btn_add_new = null;
    target.tv_title_1 = null;

    // Detaching the listener drops its reference to the captured activity.
    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
  }
}
