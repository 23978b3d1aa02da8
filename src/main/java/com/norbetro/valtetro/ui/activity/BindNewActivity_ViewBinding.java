/*
 * Binds BindNewActivity's six view fields from its layout and sends clicks on the bind button to
 * the activity's onClick through a debouncing listener. The button is also held here so that
 * unbind can detach its listener after nulling the activity fields. Unbind may run only once,
 * because the target it clears makes a second call throw.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class BindNewActivity_ViewBinding implements Unbinder {
  private BindNewActivity target;

  private View view2131361937;

  public BindNewActivity_ViewBinding(BindNewActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BindNewActivity_ViewBinding(final BindNewActivity target, View source) {
    this.target = target;

    View view;
    target.mCtBindnewphoneTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_bindnewphone_titilebar, "field 'mCtBindnewphoneTitilebar'", CustomTitlebar.class);
    target.mTvBindnewphonePhone = Utils.findRequiredViewAsType(source, R.id.tv_bindnewphone_phone, "field 'mTvBindnewphonePhone'", EditText.class);
    target.mEtMysettingRephone = Utils.findRequiredViewAsType(source, R.id.et_mysetting_rephone, "field 'mEtMysettingRephone'", EditText.class);
    target.mTvMysettingIdentifycode = Utils.findRequiredViewAsType(source, R.id.tv_mysetting_identifycode, "field 'mTvMysettingIdentifycode'", TextView.class);
    // The button is needed both as a field and as a click source, so it is found once as a View
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.bt_mysetting_bindnewphone, "field 'mBtMysettingBindnewphone' and method 'onClick'");
    target.mBtMysettingBindnewphone = Utils.castView(view, R.id.bt_mysetting_bindnewphone, "field 'mBtMysettingBindnewphone'", Button.class);
    view2131361937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // Any of these required lookups throws if its id is absent from the layout, so binding never
    // leaves a field null.
    target.mActivityBindPhone = Utils.findRequiredViewAsType(source, R.id.activity_bind_phone, "field 'mActivityBindPhone'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BindNewActivity target = this.target;
    // Throws on a second call because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCtBindnewphoneTitilebar = null;
    target.mTvBindnewphonePhone = null;
    target.mEtMysettingRephone = null;
    target.mTvMysettingIdentifycode = null;
    target.mBtMysettingBindnewphone = null;
    target.mActivityBindPhone = null;

    // Detaching the listener removes the link from the button back to the activity held by the
    // anonymous listener.
    view2131361937.setOnClickListener(null);
    view2131361937 = null;
  }
}
