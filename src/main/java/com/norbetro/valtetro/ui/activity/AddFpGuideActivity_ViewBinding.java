/*
 * Connects an AddFpGuideActivity to its layout. The constructor fills the title bar, both images
 * and the start button fields, and routes clicks on that button to startAdd through a debouncing
 * listener that ignores a click arriving while another is still being handled. unbind releases
 * every binding and may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddFpGuideActivity_ViewBinding implements Unbinder {
  private AddFpGuideActivity target;

  private View view2131558476;

  public AddFpGuideActivity_ViewBinding(AddFpGuideActivity target) {
    // Searching from the window's decor view means setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public AddFpGuideActivity_ViewBinding(final AddFpGuideActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.iv_hand = Utils.findRequiredViewAsType(source, R.id.iv_hand, "field 'iv_hand'", ImageView.class);
    target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
    // One lookup serves both the field and the click binding; castView then checks the view is the
    // genius Button type.
    view = Utils.findRequiredView(source, R.id.btn_start_add, "field 'btn_start_add' and method 'startAdd'");
    target.btn_start_add = Utils.castView(view, R.id.btn_start_add, "field 'btn_start_add'", Button.class);
    view2131558476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAdd();
      }
    });
  }

  @Override
  public void unbind() {
    AddFpGuideActivity target = this.target;
    // A second unbind throws here because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.iv_hand = null;
    target.iv_lock = null;
    target.btn_start_add = null;

    // The kept view is the only handle left to detach the listener once the target's fields are
    // cleared.
    view2131558476.setOnClickListener(null);
    view2131558476 = null;
  }
}
