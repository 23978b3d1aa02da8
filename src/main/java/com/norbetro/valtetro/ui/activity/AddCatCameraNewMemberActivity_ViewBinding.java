/*
 * Connects the activity's views and click handlers by resource id and detaches them again in
 * unbind. The constructor looks up each required view, failing if one is missing or has the wrong
 * type, and stores the four view fields on the target. It attaches debouncing click listeners that
 * forward to the activity's handler methods, and keeps its own references to the clicked views so
 * unbind can remove those listeners.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraNewMemberActivity_ViewBinding implements Unbinder {
  private AddCatCameraNewMemberActivity target;

  private View btnAddView;

  private View nicknameView;

  private View phoneView;

  private View selPhoneView;

  public AddCatCameraNewMemberActivity_ViewBinding(AddCatCameraNewMemberActivity target) {
    // Searches the window's decor view, so it only finds views once the activity has called
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AddCatCameraNewMemberActivity_ViewBinding(final AddCatCameraNewMemberActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", EditText.class);
    target.et_phone_num = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    // A single lookup serves both the btn_add field and its onAddClicked listener.
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btn_add' and method 'onAddClicked'");
    target.btn_add = Utils.castView(view, R.id.btn_add, "field 'btn_add'", Button.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_nickname, "method 'onNicknameClicked'");
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNicknameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onPhoneClicked'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sel_phone, "method 'onSelPhoneClicked'");
    selPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelPhoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddCatCameraNewMemberActivity target = this.target;
    // Clearing target first makes a second unbind throw; afterwards the view fields are nulled and
    // every listener is detached, so the views no longer refer to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_nickname = null;
    target.et_phone_num = null;
    target.btn_add = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    selPhoneView.setOnClickListener(null);
    selPhoneView = null;
  }
}
