/*
 * Looks up the three views of AboutValtetroActivity inside a source view, stores them in the
 * activity's fields, and sets those fields back to null on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Binds the title bar, the app title and the check-update button of AboutValtetroActivity.
 */
public class AboutValtetroActivity_ViewBinding implements Unbinder {
  private AboutValtetroActivity target;

  public AboutValtetroActivity_ViewBinding(AboutValtetroActivity target) {
    // With no source view given, the activity's window decor view is searched, so the layout must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AboutValtetroActivity_ViewBinding(AboutValtetroActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, naming the
    // field in its message.
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.tv_valtetro_title = Utils.findRequiredViewAsType(source, R.id.tv_valtetro_title, "field 'tv_valtetro_title'", TextView.class);
    target.check_update = Utils.findRequiredViewAsType(source, R.id.check_update, "field 'check_update'", Button.class);
  }

  @Override
  public void unbind() {
    AboutValtetroActivity target = this.target;
    // A second unbind throws instead of clearing twice; target is nulled first to mark the binding
    // as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.tv_valtetro_title = null;
    target.check_update = null;
  }
}
