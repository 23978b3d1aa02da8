package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * Fills the title bar and the expandable ability list of the linkage ability picker.
 */
public class LinkageIfAbilityActivity_ViewBinding implements Unbinder {
  private LinkageIfAbilityActivity target;

  public LinkageIfAbilityActivity_ViewBinding(LinkageIfAbilityActivity target) {
    // Binds against the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public LinkageIfAbilityActivity_ViewBinding(final LinkageIfAbilityActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the message names the field.
    target.customTitlebar = Utils.findRequiredViewAsType(source, R.id.linkage_if_lock_titlebar, "field 'customTitlebar'", CustomTitlebar.class);
    target.elv = Utils.findRequiredViewAsType(source, R.id.elv_linkage_if_lock, "field 'elv'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    LinkageIfAbilityActivity target = this.target;
    // Allowed once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitlebar = null;
    target.elv = null;
  }
}
