/*
 * Binds BindPhoneActivity's title bar, phone label, bind button and root layout from its layout.
 * It forwards button clicks, together with the clicked view, to the activity's onClick through a
 * debouncing listener. Unbind nulls those fields, detaches the listener and throws if it is called
 * again.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View view2131361938;

  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // Looks up views under the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mCtMysettingTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_bindphoneactivity_titilebar, "field 'mCtMysettingTitilebar'", CustomTitlebar.class);
    target.mTvMysettingCurphone = Utils.findRequiredViewAsType(source, R.id.tv_mysetting_curphone, "field 'mTvMysettingCurphone'", TextView.class);
    // Found once as a View because it is both a field and the click source, and the same view is
    // kept for unbinding.
    view = Utils.findRequiredView(source, R.id.bt_mysetting_bindphone, "field 'mBtMysettingBindphone' and method 'onClick'");
    target.mBtMysettingBindphone = Utils.castView(view, R.id.bt_mysetting_bindphone, "field 'mBtMysettingBindphone'", Button.class);
    view2131361938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes along the clicked view, which is what lets the activity's id check match.
        target.onClick(p0);
      }
    });
    target.mActivityBindPhone = Utils.findRequiredViewAsType(source, R.id.activity_bind_phone, "field 'mActivityBindPhone'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // Clearing target on the first call turns any repeat call into this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCtMysettingTitilebar = null;
    target.mTvMysettingCurphone = null;
    target.mBtMysettingBindphone = null;
    target.mActivityBindPhone = null;

    view2131361938.setOnClickListener(null);
    view2131361938 = null;
  }
}
