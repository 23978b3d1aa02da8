/*
 * Fills AddNickNameActivity's two annotated view fields by id and clears them again on unbind. The
 * one-argument constructor looks the views up in the window's decor view.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.EditText;

public class AddNickNameActivity_ViewBinding implements Unbinder {
  private AddNickNameActivity target;

  public AddNickNameActivity_ViewBinding(AddNickNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddNickNameActivity_ViewBinding(AddNickNameActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_niciname = Utils.findRequiredViewAsType(source, R.id.et_niciname, "field 'et_niciname'", EditText.class);
  }

  @Override
  public void unbind() {
    AddNickNameActivity target = this.target;
    // unbind may run only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.et_niciname = null;
  }
}
