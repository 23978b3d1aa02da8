/*
 * Connects CenterSettingActivity's three view fields and four click handlers to its layout by id,
 * and detaches them again on unbind. Each clickable view is kept in its own field so unbind can
 * remove its listener. The unbind row is both a field and a click target, so a single lookup
 * serves both. Clicks go through DebouncingOnClickListener, which drops repeat clicks that arrive
 * in quick succession.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CenterSettingActivity_ViewBinding implements Unbinder {
  private CenterSettingActivity target;

  private View view7f0a06e4;

  private View view7f0a064b;

  private View view7f0a062a;

  private View view7f0a067a;

  public CenterSettingActivity_ViewBinding(CenterSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CenterSettingActivity_ViewBinding(final CenterSettingActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_center_name = Utils.findRequiredViewAsType(source, R.id.tv_center_name, "field 'tv_center_name'", TextView.class);
    View view;
    // One lookup for both the field and the onUnbind handler; castView then checks that it is a
    // RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rl_unbind' and method 'onUnbind'");
    target.rl_unbind = Utils.castView(view, R.id.rl_unbind, "field 'rl_unbind'", RelativeLayout.class);
    view7f0a06e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnbind();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_device_name, "method 'onNameClicked'");
    view7f0a064b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "method 'onAboutClicked'");
    view7f0a062a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_legal_information, "method 'enterLegalInformationClicked'");
    view7f0a067a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterLegalInformationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CenterSettingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_center_name = null;
    target.rl_unbind = null;

    // Removing the listeners stops a late click from reaching the activity after the bindings are
    // cleared.
    view7f0a06e4.setOnClickListener(null);
    view7f0a06e4 = null;
    view7f0a064b.setOnClickListener(null);
    view7f0a064b = null;
    view7f0a062a.setOnClickListener(null);
    view7f0a062a = null;
    view7f0a067a.setOnClickListener(null);
    view7f0a067a = null;
  }
}
