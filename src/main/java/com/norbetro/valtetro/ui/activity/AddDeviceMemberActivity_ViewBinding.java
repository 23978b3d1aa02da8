/*
 * Connects an AddDeviceMemberActivity to its layout: the constructor fills the title bar and
 * existing-member list fields and sends add-button clicks to onAddClicked, and unbind clears all
 * of it.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AddDeviceMemberActivity_ViewBinding implements Unbinder {
  private AddDeviceMemberActivity target;

  private View view2131558616;

  public AddDeviceMemberActivity_ViewBinding(AddDeviceMemberActivity target) {
    // Searching from the window's decor view means the layout must already be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceMemberActivity_ViewBinding(final AddDeviceMemberActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.lv_exist_member = Utils.findRequiredViewAsType(source, R.id.lv_exist_member, "field 'lv_exist_member'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onAddClicked'");
    view2131558616 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceMemberActivity target = this.target;
    // Clearing target first makes a second unbind throw here rather than act on fields already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.lv_exist_member = null;

    view2131558616.setOnClickListener(null);
    view2131558616 = null;
  }
}
