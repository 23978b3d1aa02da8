/*
 * Connects AddPwdActivity's views to its fields and click methods. The constructor looks up each
 * required view in the source view, assigns the activity's fields, and attaches debouncing
 * listeners that call onPeriodicityClicked, onAddOneTimePasswordClicked, onPermanentClicked or
 * onDefineClicked. The view2131363500-style fields keep each clickable view so unbind can detach
 * its listener later. unbind clears those fields and listeners, and a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AddPwdActivity_ViewBinding implements Unbinder {
  private AddPwdActivity target;

  private View view2131363500;

  private View view2131363495;

  private View view2131363501;

  private View view2131363399;

  public AddPwdActivity_ViewBinding(AddPwdActivity target) {
    // Binds against the window's decor view, so the content view must already be set, as
    // AddPwdActivity does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public AddPwdActivity_ViewBinding(final AddPwdActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // rl_periodicity is both a field and a click target, so a single lookup serves the cast and
    // the listener.
    view = Utils.findRequiredView(source, R.id.rl_periodicity, "field 'rl_periodicity' and method 'onPeriodicityClicked'");
    target.rl_periodicity = Utils.castView(view, R.id.rl_periodicity, "field 'rl_periodicity'", RelativeLayout.class);
    view2131363500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPeriodicityClicked();
      }
    });
    // The divider is bound as a plain View with no listener and no stored reference.
    target.define_divider_line = Utils.findRequiredView(source, R.id.define_divider_line, "field 'define_divider_line'");
    view = Utils.findRequiredView(source, R.id.rl_one_time_password, "field 'rl_one_time_password' and method 'onAddOneTimePasswordClicked'");
    target.rl_one_time_password = Utils.castView(view, R.id.rl_one_time_password, "field 'rl_one_time_password'", RelativeLayout.class);
    view2131363495 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddOneTimePasswordClicked();
      }
    });
    // rl_permanent and rl_define have no matching fields in the activity, so only their view
    // references are kept here for unbinding.
    view = Utils.findRequiredView(source, R.id.rl_permanent, "method 'onPermanentClicked'");
    view2131363501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermanentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_define, "method 'onDefineClicked'");
    view2131363399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDefineClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddPwdActivity target = this.target;
    // target is cleared before anything else, so a repeated call fails here rather than touching
    // views that are already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.rl_periodicity = null;
    target.define_divider_line = null;
    target.rl_one_time_password = null;

    view2131363500.setOnClickListener(null);
    view2131363500 = null;
    view2131363495.setOnClickListener(null);
    view2131363495 = null;
    view2131363501.setOnClickListener(null);
    view2131363501 = null;
    view2131363399.setOnClickListener(null);
    view2131363399 = null;
  }
}
