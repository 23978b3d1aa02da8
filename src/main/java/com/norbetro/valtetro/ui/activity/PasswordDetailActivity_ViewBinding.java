/*
 * Binds four views of PasswordDetailActivity into its fields and routes clicks on the delete row
 * to showDialog. The constructor finds each view under the given root and fails if one is missing
 * or has the wrong type. unbind clears those fields and the delete row's listener, and may run
 * only once.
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

public class PasswordDetailActivity_ViewBinding implements Unbinder {
  private PasswordDetailActivity target;

  private View llDeleteView;

  public PasswordDetailActivity_ViewBinding(PasswordDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PasswordDetailActivity_ViewBinding(final PasswordDetailActivity target, View source) {
    this.target = target;

    View view;
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // ll_delete is both a field and a click target, so it is found once as a View and then cast.
    // The field and the listener therefore share one instance.
    view = Utils.findRequiredView(source, R.id.ll_delete, "field 'll_delete' and method 'showDialog'");
    target.ll_delete = Utils.castView(view, R.id.ll_delete, "field 'll_delete'", RelativeLayout.class);
    llDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so the activity's fields can still be cleared after this.target is set to
    // null.
    PasswordDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_container = null;
    target.titlebar = null;
    target.ll_delete = null;
    target.tv_delete = null;

    // Removing the listener stops further clicks from reaching an activity whose bindings were
    // cleared.
    llDeleteView.setOnClickListener(null);
    llDeleteView = null;
  }
}
