/*
 * Binds LockRedCardDetailActivity's title bar to the view with id titlebar under a root view, and
 * nulls that field again on unbind. unbind throws if called a second time, because target is
 * cleared on the first call.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class LockRedCardDetailActivity_ViewBinding implements Unbinder {
  private LockRedCardDetailActivity target;

  public LockRedCardDetailActivity_ViewBinding(LockRedCardDetailActivity target) {
    // Searches from the window's decor view, covering the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public LockRedCardDetailActivity_ViewBinding(LockRedCardDetailActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
  }

  @Override
  public void unbind() {
    LockRedCardDetailActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
