/*
 * Connects RegisterFinishActivity's three bound fields to views found by id, either under the
 * window's decor view or under a given root. Each lookup fails if the view is missing or has the
 * wrong type. unbind clears the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class RegisterFinishActivity_ViewBinding implements Unbinder {
  private RegisterFinishActivity target;

  public RegisterFinishActivity_ViewBinding(RegisterFinishActivity target) {
    // The one-argument form searches the activity's whole window, so setContentView must run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterFinishActivity_ViewBinding(RegisterFinishActivity target, View source) {
    this.target = target;

    target.mIvMysettingImage = Utils.findRequiredViewAsType(source, R.id.iv_register_image, "field 'mIvMysettingImage'", CircleImageView.class);
    target.et_register_name = Utils.findRequiredViewAsType(source, R.id.et_register_name, "field 'et_register_name'", EditText.class);
    target.btn_set_name = Utils.findRequiredViewAsType(source, R.id.btn_set_name, "field 'btn_set_name'", Button.class);
  }

  @Override
  public void unbind() {
    RegisterFinishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMysettingImage = null;
    target.et_register_name = null;
    target.btn_set_name = null;
  }
}
