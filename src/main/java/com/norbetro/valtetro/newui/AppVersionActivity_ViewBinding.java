/*
 * Assigns AppVersionActivity's view fields from views found by id, and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, while the two-argument
 * one searches any given root. findRequiredViewAsType looks up each id and casts it to the
 * expected class; the field-name text describes the view if it is missing or of the wrong type.
 */
package com.norbetro.valtetro.newui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AppVersionActivity_ViewBinding implements Unbinder {
  private AppVersionActivity target;

  public AppVersionActivity_ViewBinding(AppVersionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppVersionActivity_ViewBinding(AppVersionActivity target, View source) {
    this.target = target;

    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tv_title'", TextView.class);
    target.tv_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_secondary, "field 'tv_subtitle'", TextView.class);
    target.linear_upgrade_info = Utils.findRequiredViewAsType(source, R.id.linear_upgrade_info, "field 'linear_upgrade_info'", LinearLayout.class);
    target.linear_tips = Utils.findRequiredViewAsType(source, R.id.linear_tips, "field 'linear_tips'", LinearLayout.class);
    target.check_update = Utils.findRequiredViewAsType(source, R.id.check_update, "field 'check_update'", Button.class);
  }

  @Override
  public void unbind() {
    AppVersionActivity target = this.target;
    // Unbinding works once only: target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.tv_title = null;
    target.tv_subtitle = null;
    target.linear_upgrade_info = null;
    target.linear_tips = null;
    target.check_update = null;
  }
}
