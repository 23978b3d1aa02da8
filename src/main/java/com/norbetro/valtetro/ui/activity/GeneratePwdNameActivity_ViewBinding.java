/*
 * Connects GeneratePwdNameActivity's annotated fields and click methods to the real views. The
 * constructor looks up the password label, name field, clear icon and OK button under the given
 * root, stores them on the activity, and attaches debounced listeners for clearName and
 * generateName. unbind clears those fields and listeners and may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class GeneratePwdNameActivity_ViewBinding implements Unbinder {
  private GeneratePwdNameActivity target;

  private View ivClearView;
  private View btnOkView;

  public GeneratePwdNameActivity_ViewBinding(GeneratePwdNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GeneratePwdNameActivity_ViewBinding(final GeneratePwdNameActivity target, View source) {
    this.target = target;

    View view;
    // Views bound only as fields get no listener, so they need no stored reference for unbinding.
    target.tv_pwd_value = Utils.findRequiredViewAsType(source, R.id.tv_pwd_value, "field 'tv_pwd_value'", TextView.class);
    target.edit_pwd_name = Utils.findRequiredViewAsType(source, R.id.edit_pwd_name, "field 'edit_pwd_name'", EditText.class);
    // The clear icon is both a field and a click target, so the raw view is kept to detach its
    // listener later.
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'clearName'");
    target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearName();
      }
    });
    // This listener calls generateName on every tap that passes debouncing; whether the tap is
    // blocked while empty depends on the button's clickable state set in the activity.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'generateName'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateName();
      }
    });
  }

  @Override
  public void unbind() {
    GeneratePwdNameActivity target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_pwd_value = null;
    target.edit_pwd_name = null;
    target.iv_clear = null;
    target.btn_ok = null;

    // Detaching the listeners first ensures that no click reaches the activity after unbinding.
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
