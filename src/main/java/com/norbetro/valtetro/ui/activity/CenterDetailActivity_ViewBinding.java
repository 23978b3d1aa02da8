/*
 * Connects CenterDetailActivity's five view fields to views in its layout by id, and clears them
 * again on unbind. The one-argument constructor searches the window's decor view. Each lookup
 * throws if its id is missing or the view has a different type, so the layout must contain all
 * five. unbind may run only once, because it nulls target first and a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CenterDetailActivity_ViewBinding implements Unbinder {
  private CenterDetailActivity target;

  public CenterDetailActivity_ViewBinding(CenterDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CenterDetailActivity_ViewBinding(CenterDetailActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_member_container = Utils.findRequiredViewAsType(source, R.id.ll_member_container, "field 'll_member_container'", RecyclerView.class);
    target.tv_no_member = Utils.findRequiredViewAsType(source, R.id.tv_no_member, "field 'tv_no_member'", TextView.class);
    target.iv_open_animation_ring = Utils.findRequiredViewAsType(source, R.id.iv_open_animation_ring, "field 'iv_open_animation_ring'", ImageView.class);
    target.rl_layoutmember = Utils.findRequiredViewAsType(source, R.id.rl_layoutmember, "field 'rl_layoutmember'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CenterDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call is refused.
    this.target = null;

    target.titlebar = null;
    target.ll_member_container = null;
    target.tv_no_member = null;
    target.iv_open_animation_ring = null;
    target.rl_layoutmember = null;
  }
}
