/*
 * Binds MembersActivity's title bar and member list from a source view, which defaults to the
 * window's decor view. unbind nulls both fields and throws if it is called a second time. No click
 * listeners are attached here, because the activity installs its own in initView.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/** @noinspection ALL*/
public class MembersActivity_ViewBinding implements Unbinder {
  private MembersActivity target;

  public MembersActivity_ViewBinding(MembersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException when its id is missing or the view has another class.
   */
  public MembersActivity_ViewBinding(MembersActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lv_member_list = Utils.findRequiredViewAsType(source, R.id.lv_member_list, "field 'lv_member_list'", ListView.class);
  }

  @Override
  public void unbind() {
    MembersActivity target = this.target;
    // target being null marks an already-unbound binder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lv_member_list = null;
  }
}
