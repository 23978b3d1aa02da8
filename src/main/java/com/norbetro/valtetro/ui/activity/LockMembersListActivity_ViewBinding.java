/*
 * Binds the title bar and the pull-to-refresh list of LockMembersListActivity by view id, and
 * clears them again on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class LockMembersListActivity_ViewBinding implements Unbinder {
  private LockMembersListActivity target;

  public LockMembersListActivity_ViewBinding(LockMembersListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockMembersListActivity_ViewBinding(LockMembersListActivity target, View source) {
    this.target = target;

    // A required lookup fails if the layout has no view with this id or the view has the wrong
    // type.
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.pullToRefresh_listview = Utils.findRequiredViewAsType(source, R.id.pullToRefresh_listview, "field 'pullToRefresh_listview'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    LockMembersListActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.pullToRefresh_listview = null;
  }
}
