/*
 * Connects an AddSensorMember1Activity to its views. It finds the title bar, member list and add
 * button under a root view, stores them in the activity's fields and sends button clicks to
 * onAddClicked. unbind clears those fields and the listener, and may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddSensorMember1Activity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private AddSensorMember1Activity target;

  /**
   * Held so unbind can detach the click listener.
   */
  private View btnAddNewView;

  public AddSensorMember1Activity_ViewBinding(AddSensorMember1Activity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AddSensorMember1Activity_ViewBinding(final AddSensorMember1Activity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lv_exist_member = Utils.findRequiredViewAsType(source, R.id.lv_exist_member, "field 'lv_exist_member'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add_new, "field 'btn_add_new' and method 'onAddClicked'");
    target.btn_add_new = Utils.castView(view, R.id.btn_add_new, "field 'btn_add_new'", Button.class);
    btnAddNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddSensorMember1Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lv_exist_member = null;
    target.btn_add_new = null;

    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
  }
}
