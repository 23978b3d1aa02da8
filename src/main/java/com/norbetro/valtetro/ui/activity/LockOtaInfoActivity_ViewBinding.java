/*
 * ButterKnife binding for LockOtaInfoActivity. The constructor looks up the required views,
 * assigns the title bar, text and progress-bar fields, and attaches debouncing click listeners
 * that call the activity's four click methods. It keeps each clicked view, so unbind can detach
 * the listeners and null the activity's fields, and a second unbind throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.MyProgressBarView;

public class LockOtaInfoActivity_ViewBinding implements Unbinder {
  private LockOtaInfoActivity target;

  private View viewCustomPgb;

  private View viewCurVersion;

  private View viewNewVersion;

  private View viewNewContent;

  public LockOtaInfoActivity_ViewBinding(LockOtaInfoActivity target) {
    // Binds against the window's decor view, so the lookup covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public LockOtaInfoActivity_ViewBinding(final LockOtaInfoActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception text raised when a required view is
    // missing.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_new_content = Utils.findRequiredViewAsType(source, R.id.tv_new_content, "field 'tv_new_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.custom_pgb, "field 'custom_pgb' and method 'clickOnCustomPgb'");
    target.custom_pgb = Utils.castView(view, R.id.custom_pgb, "field 'custom_pgb'", MyProgressBarView.class);
    // The progress bar is both a field and a click target; the view is kept so unbind can remove
    // its listener.
    viewCustomPgb = view;
    // The debouncing listener drops repeated clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOnCustomPgb();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_cur_version, "method 'clickOnCurVersionIntroduction'");
    viewCurVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOnCurVersionIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_new_version, "method 'clickOnNewVersionIntroduction'");
    viewNewVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOnNewVersionIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_new_content, "method 'c'");
    viewNewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOnNewContent();
      }
    });
  }

  @Override
  public void unbind() {
    LockOtaInfoActivity target = this.target;
    // Prevents a double unbind; the target is cleared first so any later call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_new_content = null;
    target.custom_pgb = null;

    // Listeners are detached before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    viewCustomPgb.setOnClickListener(null);
    viewCustomPgb = null;
    viewCurVersion.setOnClickListener(null);
    viewCurVersion = null;
    viewNewVersion.setOnClickListener(null);
    viewNewVersion = null;
    viewNewContent.setOnClickListener(null);
    viewNewContent = null;
  }
}
