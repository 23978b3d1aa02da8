/*
 * Binds the activity's four view fields by resource id from a root view, the window decor view by
 * default, and clears them on unbind. findRequiredViewAsType fails when a view is missing or has
 * the wrong type, naming the field in its message. unbind may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomPtrFrameLayout;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraRemarkMemberActivity_ViewBinding implements Unbinder {
  private CatCameraRemarkMemberActivity target;

  public CatCameraRemarkMemberActivity_ViewBinding(CatCameraRemarkMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraRemarkMemberActivity_ViewBinding(CatCameraRemarkMemberActivity target,
      View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'pullToRefresh'", CustomPtrFrameLayout.class);
    target.recycler_members = Utils.findRequiredViewAsType(source, R.id.recycler_members, "field 'recycler_members'", RecyclerView.class);
    target.ll_default_image = Utils.findRequiredViewAsType(source, R.id.ll_default_image, "field 'll_default_image'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CatCameraRemarkMemberActivity target = this.target;
    // Nulling target before clearing the fields makes any second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.pullToRefresh = null;
    target.recycler_members = null;
    target.ll_default_image = null;
  }
}
