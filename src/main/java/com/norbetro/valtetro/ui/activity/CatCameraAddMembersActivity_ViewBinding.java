/*
 * Looks up the title bar and member list view of CatCameraAddMembersActivity under a source view,
 * assigns them to its fields, and clears them once on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraAddMembersActivity_ViewBinding implements Unbinder {
  private CatCameraAddMembersActivity target;

  public CatCameraAddMembersActivity_ViewBinding(CatCameraAddMembersActivity target) {
    // The default source is the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraAddMembersActivity_ViewBinding(CatCameraAddMembersActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lvOtherMembers = Utils.findRequiredViewAsType(source, R.id.lv_other_members, "field 'lvOtherMembers'", ListView.class);
  }

  @Override
  public void unbind() {
    CatCameraAddMembersActivity target = this.target;
    // A second unbind throws rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lvOtherMembers = null;
  }
}
