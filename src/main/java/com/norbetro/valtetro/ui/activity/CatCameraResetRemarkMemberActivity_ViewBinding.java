/*
 * Binds a CatCameraResetRemarkMemberActivity to its layout. It finds the title bar, the list
 * header, the placeholder layout and the pull-to-refresh list, and assigns each one to the
 * matching activity field. unbind sets each of those fields back to null and drops the target.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraResetRemarkMemberActivity_ViewBinding implements Unbinder {
  private CatCameraResetRemarkMemberActivity target;

  public CatCameraResetRemarkMemberActivity_ViewBinding(
      CatCameraResetRemarkMemberActivity target) {
    // Takes the decor view as the lookup root, so the content view must be set first, as onCreate
    // does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraResetRemarkMemberActivity_ViewBinding(CatCameraResetRemarkMemberActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view found there has a
    // different type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_list_title = Utils.findRequiredViewAsType(source, R.id.ll_list_title, "field 'll_list_title'", LinearLayout.class);
    target.ll_default_image = Utils.findRequiredViewAsType(source, R.id.ll_default_image, "field 'll_default_image'", LinearLayout.class);
    target.pullToRefresh_listview = Utils.findRequiredViewAsType(source, R.id.pullToRefresh_listview, "field 'pullToRefresh_listview'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    CatCameraResetRemarkMemberActivity target = this.target;
    // Unbinding a second time throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released along with the activity.
    target.titlebar = null;
    target.ll_list_title = null;
    target.ll_default_image = null;
    target.pullToRefresh_listview = null;
  }
}
