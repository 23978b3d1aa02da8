/*
 * Binds the laboratory screen's title bar and face recognition toggle to the activity, and routes
 * clicks on the toggle and the members row to their handlers. The constructor keeps the clickable
 * views so unbind can remove their listeners after nulling the activity's fields. unbind may run
 * only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

public class CatCameraLaboratoryActivity_ViewBinding implements Unbinder {
  private CatCameraLaboratoryActivity target;

  /**
   * Held only so that unbind can detach this view's listener.
   */
  private View toggleView;

  private View membersView;

  public CatCameraLaboratoryActivity_ViewBinding(CatCameraLaboratoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraLaboratoryActivity_ViewBinding(final CatCameraLaboratoryActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cat_camera_laboratory_toggle, "field 'cat_camera_laboratory_toggle' and method 'setFaceRecognition'");
    target.cat_camera_laboratory_toggle = Utils.castView(view, R.id.cat_camera_laboratory_toggle, "field 'cat_camera_laboratory_toggle'", ToggleButton.class);
    toggleView = view;
    // Debounced, so a repeat tap arriving before clicks are re-enabled does not call
    // setFaceRecognition again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFaceRecognition();
      }
    });
    // The members row is never stored on the activity; it is looked up only to attach the click
    // handler, and lookup fails if the id is missing.
    view = Utils.findRequiredView(source, R.id.rl_members, "method 'onMembersClicked'");
    membersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMembersClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CatCameraLaboratoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.cat_camera_laboratory_toggle = null;

    toggleView.setOnClickListener(null);
    toggleView = null;
    membersView.setOnClickListener(null);
    membersView = null;
  }
}
