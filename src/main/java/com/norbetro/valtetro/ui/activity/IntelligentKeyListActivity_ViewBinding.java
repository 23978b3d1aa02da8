/*
 * Connects IntelligentKeyListActivity to its layout. It fills the list, title bar and empty-state
 * fields by id, and attaches click handlers to the two add buttons that call addIntelligentKeyBuy
 * and addIntelligentKeyHas. The handlers are DebouncingOnClickListener instances, so a second tap
 * that arrives right after the first is dropped. The two button references are kept so unbind can
 * detach their listeners before clearing every field.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class IntelligentKeyListActivity_ViewBinding implements Unbinder {
  private IntelligentKeyListActivity target;

  private View view7f0a00b7;

  private View view7f0a00b8;

  public IntelligentKeyListActivity_ViewBinding(IntelligentKeyListActivity target) {
    // This form uses the window's decor view as the root, so it only finds views after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public IntelligentKeyListActivity_ViewBinding(final IntelligentKeyListActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted string names the field in that error.
    target.intelligent_key_list = Utils.findRequiredViewAsType(source, R.id.intelligent_key_list, "field 'intelligent_key_list'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_no_intelligent_key = Utils.findRequiredViewAsType(source, R.id.ll_no_intelligent_key, "field 'll_no_intelligent_key'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_intelligent_key_buy, "method 'addIntelligentKeyBuy'");
    view7f0a00b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addIntelligentKeyBuy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_intelligent_key_has, "method 'addIntelligentKeyHas'");
    view7f0a00b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addIntelligentKeyHas();
      }
    });
  }

  @Override
  public void unbind() {
    IntelligentKeyListActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.intelligent_key_list = null;
    target.titlebar = null;
    target.ll_no_intelligent_key = null;

    // Listeners are detached before the references are dropped, so the buttons no longer call into
    // the activity.
    view7f0a00b7.setOnClickListener(null);
    view7f0a00b7 = null;
    view7f0a00b8.setOnClickListener(null);
    view7f0a00b8 = null;
  }
}
