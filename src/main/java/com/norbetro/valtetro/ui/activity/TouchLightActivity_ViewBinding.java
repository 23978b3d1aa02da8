/*
 * Looks up the title bar and lock image by id, either in a given view or in the activity window's
 * decor view, and stores them in the activity's fields. unbind clears those fields and drops the
 * reference to the activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class TouchLightActivity_ViewBinding implements Unbinder {
  private TouchLightActivity target;

  public TouchLightActivity_ViewBinding(TouchLightActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TouchLightActivity_ViewBinding(TouchLightActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
  }

  @Override
  public void unbind() {
    TouchLightActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.iv_lock = null;
  }
}
