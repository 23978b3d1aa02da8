/*
 * Binds the activity's views from a root view: the constructor copies the title bar and member
 * list into the target's fields and wires a debounced click on the add button to
 * target.addIntelligentKeyToNewMember(); unbind() reverses this exactly once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class IntelligentKeySelectMembersListActivity_ViewBinding implements Unbinder {
  private IntelligentKeySelectMembersListActivity target;

  private View btnAddNewIntelligentKey;

  public IntelligentKeySelectMembersListActivity_ViewBinding(IntelligentKeySelectMembersListActivity target) {
    // Uses the window's decor view as the root for the id lookups, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public IntelligentKeySelectMembersListActivity_ViewBinding(final IntelligentKeySelectMembersListActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change fails here rather than later.
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", CustomTitlebar.class);
    target.lock_members_container = Utils.findRequiredViewAsType(source, R.id.lock_members_container, "field 'lock_members_container'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add_new_intelligent_key, "method 'addIntelligentKeyToNewMember'");
    btnAddNewIntelligentKey = view;
    // DebouncingOnClickListener drops taps that arrive before it re-enables, so rapid repeated
    // taps run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addIntelligentKeyToNewMember();
      }
    });
  }

  @Override
  public void unbind() {
    IntelligentKeySelectMembersListActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.lock_members_container = null;

    // Removing the listener stops the button holding a reference to the activity.
    btnAddNewIntelligentKey.setOnClickListener(null);
    btnAddNewIntelligentKey = null;
  }
}
