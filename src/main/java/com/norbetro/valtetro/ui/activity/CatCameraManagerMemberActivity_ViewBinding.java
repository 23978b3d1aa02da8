/*
 * Looks up the title bar and the member RecyclerView by id, either from the given root or from the
 * activity's decor view, and stores them in the activity's fields. A missing id or a wrong view
 * type makes construction fail with the field name in the message. unbind nulls both fields and
 * throws IllegalStateException if called a second time.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraManagerMemberActivity_ViewBinding implements Unbinder {
  private CatCameraManagerMemberActivity target;

  public CatCameraManagerMemberActivity_ViewBinding(CatCameraManagerMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraManagerMemberActivity_ViewBinding(CatCameraManagerMemberActivity target,
      View source) {
    this.target = target;

    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.llCatCameraMembers = Utils.findRequiredViewAsType(source, R.id.ll_cat_camera_members, "field 'llCatCameraMembers'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CatCameraManagerMemberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.llCatCameraMembers = null;
  }
}
