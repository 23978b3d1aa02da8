/*
 * Binds the activity's titlebar field to the R.id.titlebar view and clears it on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraBindErrorActivity_ViewBinding implements Unbinder {
  private CatCameraBindErrorActivity target;

  public CatCameraBindErrorActivity_ViewBinding(CatCameraBindErrorActivity target) {
    // With no view given, it searches the window's decor view, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraBindErrorActivity_ViewBinding(CatCameraBindErrorActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
  }

  @Override
  public void unbind() {
    CatCameraBindErrorActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
