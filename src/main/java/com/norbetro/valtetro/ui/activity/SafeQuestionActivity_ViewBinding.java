/*
 * Binds SafeQuestionActivity's title bar and safety text view from its window. It routes clicks on
 * that text view to the activity's onClick through a debouncing listener. The clicked view is kept
 * in its own field so unbind can detach the listener after nulling the activity's fields.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class SafeQuestionActivity_ViewBinding implements Unbinder {
  private SafeQuestionActivity target;

  private View tvDangerSafeView;

  /**
   * Uses the decor view as the lookup root, so it works only after setContentView has inflated the
   * layout.
   */
  public SafeQuestionActivity_ViewBinding(SafeQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SafeQuestionActivity_ViewBinding(final SafeQuestionActivity target, View source) {
    this.target = target;

    target.mCtHomeTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_home_titilebar, "field 'mCtHomeTitilebar'", CustomTitlebar.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the error message names
    // both.
    view = Utils.findRequiredView(source, R.id.tv_danger_safe, "field 'mTvDangerSafe' and method 'onClick'");
    target.mTvDangerSafe = Utils.castView(view, R.id.tv_danger_safe, "field 'mTvDangerSafe'", TextView.class);
    tvDangerSafeView = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive in quick succession, so a
    // double tap starts FamilySafeActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SafeQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCtHomeTitilebar = null;
    target.mTvDangerSafe = null;

    // Removing the listener drops its reference to the activity held by the captured target.
    tvDangerSafeView.setOnClickListener(null);
    tvDangerSafeView = null;
  }
}
