/*
 * Looks up the title bar and the GIF view of CatCameraDemoVideoActivity by id and stores them in
 * its fields, failing at once if either is missing or of another type. unbind clears both fields,
 * and no click listeners are set.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.GifImageView;

public class CatCameraDemoVideoActivity_ViewBinding implements Unbinder {
  private CatCameraDemoVideoActivity target;

  public CatCameraDemoVideoActivity_ViewBinding(CatCameraDemoVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraDemoVideoActivity_ViewBinding(CatCameraDemoVideoActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.demo_video_gif_view = Utils.findRequiredViewAsType(source, R.id.demo_video_gif_view, "field 'demo_video_gif_view'", GifImageView.class);
  }

  @Override
  public void unbind() {
    CatCameraDemoVideoActivity target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind throw instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.demo_video_gif_view = null;
  }
}
