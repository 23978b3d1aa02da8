/*
 * Binds a CatCameraResetHintActivity to its layout. The constructor looks up the title bar and the
 * OK button, stores both in the activity's fields and routes button clicks to startAdd. unbind
 * reverses each of these steps and drops the target.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class CatCameraResetHintActivity_ViewBinding implements Unbinder {
  private CatCameraResetHintActivity target;

  private View view2131230848;

  public CatCameraResetHintActivity_ViewBinding(CatCameraResetHintActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraResetHintActivity_ViewBinding(final CatCameraResetHintActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'startAdd'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    // Keeps the button view so that unbind can detach its click listener later.
    view2131230848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAdd();
      }
    });
  }

  @Override
  public void unbind() {
    CatCameraResetHintActivity target = this.target;
    // A second unbind call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.btn_ok = null;

    // Detaching the listener stops a late click from calling startAdd on an activity whose fields
    // are already cleared.
    view2131230848.setOnClickListener(null);
    view2131230848 = null;
  }
}
