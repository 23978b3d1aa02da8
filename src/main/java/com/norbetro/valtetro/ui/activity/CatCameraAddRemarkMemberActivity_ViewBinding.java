/*
 * Connects the activity's annotated fields and click handlers to views in the given layout tree,
 * and undoes this on unbind. The constructor resolves each required view by id and casts it to the
 * field's type. It wraps the two click targets in debounced listeners. unbind nulls the fields and
 * detaches those listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

import net.qiujuer.genius.ui.widget.EditText;

public class CatCameraAddRemarkMemberActivity_ViewBinding implements Unbinder {
  private CatCameraAddRemarkMemberActivity target;

  private View rlRelativeView;

  private View btnRegisterView;

  /**
   * Uses the window's decor view as the root, so every id must exist in the activity's content.
   */
  public CatCameraAddRemarkMemberActivity_ViewBinding(CatCameraAddRemarkMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraAddRemarkMemberActivity_ViewBinding(final CatCameraAddRemarkMemberActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_person_name = Utils.findRequiredViewAsType(source, R.id.et_person_name, "field 'et_person_name'", EditText.class);
    // rl_relative is both a field and a click target, so its view is also kept for later listener
    // removal.
    view = Utils.findRequiredView(source, R.id.rl_relative, "field 'rl_relative' and method 'onSelRelativeClicked'");
    target.rl_relative = Utils.castView(view, R.id.rl_relative, "field 'rl_relative'", RelativeLayout.class);
    rlRelativeView = view;
    // The debouncing wrapper ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelRelativeClicked();
      }
    });
    target.tv_relative_name = Utils.findRequiredViewAsType(source, R.id.tv_relative_name, "field 'tv_relative_name'", TextView.class);
    target.toggle_notify = Utils.findRequiredViewAsType(source, R.id.toggle_notify, "field 'toggle_notify'", ToggleButton.class);
    target.civ_member_portrait = Utils.findRequiredViewAsType(source, R.id.civ_member_portrait, "field 'civ_member_portrait'", CircleImageView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    target.tv_relation_name = Utils.findRequiredViewAsType(source, R.id.tv_relation_name, "field 'tv_relation_name'", TextView.class);
    // btn_register has no field, only a click handler, so the view reference is needed solely for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegisterClicked'");
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CatCameraAddRemarkMemberActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.et_person_name = null;
    target.rl_relative = null;
    target.tv_relative_name = null;
    target.toggle_notify = null;
    target.civ_member_portrait = null;
    target.tv_video_title = null;
    target.tv_relation_name = null;

    // Removing the listeners stops the views from keeping a reference to the activity through the
    // anonymous classes.
    rlRelativeView.setOnClickListener(null);
    rlRelativeView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
  }
}
