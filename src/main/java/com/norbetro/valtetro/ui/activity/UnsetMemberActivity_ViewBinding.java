/*
 * Looks up the activity's title bar and two text views in a view tree, stores them in the
 * activity's fields, and sets those fields back to null on unbind. Each lookup is required, so the
 * constructor throws IllegalStateException when an id is missing or its view has another class.
 * The binding must therefore be created after the layout is set.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

/**
 * Butter Knife binding for UnsetMemberActivity: the title bar and the member's name and phone.
 * unbind() clears them and throws if called twice.
 */
public class UnsetMemberActivity_ViewBinding implements Unbinder {
  private UnsetMemberActivity target;

  public UnsetMemberActivity_ViewBinding(UnsetMemberActivity target) {
    // With no source given, the search root is the window's decor view, which contains the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  public UnsetMemberActivity_ViewBinding(UnsetMemberActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_phone_num = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tv_phone_num'", TextView.class);
  }

  @Override
  public void unbind() {
    UnsetMemberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this field before the views is what sends a repeated unbind to the exception above.
    this.target = null;

    target.titlebar = null;
    target.tv_user_name = null;
    target.tv_phone_num = null;
  }
}
