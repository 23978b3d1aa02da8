package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import net.qiujuer.genius.ui.widget.Button;

/**
 * Fills the rename screen's fields and wires the clear icon and save button. unbind undoes both.
 */
public class ModifySensorNameActivity_ViewBinding implements Unbinder {
  private ModifySensorNameActivity target;

  private View view_iv_delete;

  private View view_btn_save;

  public ModifySensorNameActivity_ViewBinding(ModifySensorNameActivity target) {
    // Binds against the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public ModifySensorNameActivity_ViewBinding(final ModifySensorNameActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the message names the field.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onSaveClicked'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", Button.class);
    view_btn_save = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onDelClicked'");
    view_iv_delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifySensorNameActivity target = this.target;
    // Allowed once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.et_name = null;
    target.btn_save = null;

    // Detaching the listeners drops the views' references to the activity.
    view_iv_delete.setOnClickListener(null);
    view_iv_delete = null;
    view_btn_save.setOnClickListener(null);
    view_btn_save = null;
  }
}
