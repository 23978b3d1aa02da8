/*
 * Binds the custom-password screen to its layout in one pass when constructed. Each id is looked
 * up, cast where the activity has a field for it, and assigned to that field. The seven clickable
 * views also get a debouncing listener that calls the matching activity handler. The clickable
 * views are kept in this object's own fields so unbind can take their listeners off later. The
 * order of use is construction after the layout is set, then at most one unbind. The activity's
 * view fields are null after unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * Fills the custom-password screen's view fields and wires its clear icons, random-password,
 * address-book and validity rows to their handlers. unbind undoes both.
 */
public class DefinePwdActivity_ViewBinding implements Unbinder {
  /**
   * target is non-null between construction and unbind. unbind uses a null value to detect a
   * second call.
   */
  private DefinePwdActivity target;

  /**
   * Each view_* field keeps a clicked view only so unbind can detach its listener. Three of these
   * views have no field on the activity.
   */
  private View view_iv_del_name;

  private View view_iv_del_pwd;

  private View view_iv_del_phone;

  private View view_tv_generate_random_pwd;

  private View view_tv_address_books;

  private View view_rl_pwd_valid_time;

  private View view_rl_valid_start;

  private View view_rl_valid_end;

  public DefinePwdActivity_ViewBinding(DefinePwdActivity target) {
    // Binds against the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view that contains these ids. Construction stops at the first missing or
   * wrongly typed view, leaving earlier fields assigned.
   */
  public DefinePwdActivity_ViewBinding(final DefinePwdActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the message names the field.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.et_pwd_text = Utils.findRequiredViewAsType(source, R.id.et_pwd_text, "field 'et_pwd_text'", EditText.class);
    target.et_pwd_name = Utils.findRequiredViewAsType(source, R.id.et_pwd_name, "field 'et_pwd_name'", EditText.class);
    // The view is looked up untyped first so the same reference can get the listener and be stored
    // for unbind. The cast only fills the activity field, and the description string names both in
    // any error.
    view = Utils.findRequiredView(source, R.id.iv_del_name, "field 'iv_del_name' and method 'onDelPwdName'");
    target.iv_del_name = Utils.castView(view, R.id.iv_del_name, "field 'iv_del_name'", ImageView.class);
    view_iv_del_name = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into a single call of the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdName();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
    target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
    view_iv_del_pwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPwdClicked();
      }
    });
    target.et_phone_num = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_del_phone, "field 'iv_del_phone' and method 'onDelPhoneClicked'");
    target.iv_del_phone = Utils.castView(view, R.id.iv_del_phone, "field 'iv_del_phone'", ImageView.class);
    view_iv_del_phone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelPhoneClicked();
      }
    });
    target.tv_pwd_valid_end = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_end, "field 'tv_pwd_valid_end'", TextView.class);
    target.tv_pwd_valid_start = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_start, "field 'tv_pwd_valid_start'", TextView.class);
    target.tv_pwd_valid_text = Utils.findRequiredViewAsType(source, R.id.tv_pwd_valid_text, "field 'tv_pwd_valid_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_valid_start, "field 'rl_valid_start' and method 'onValidStartClicked'");
    target.rl_valid_start = Utils.castView(view, R.id.rl_valid_start, "field 'rl_valid_start'", RelativeLayout.class);
    view_rl_valid_start = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_valid_end, "field 'rl_valid_end' and method 'onValidEnd'");
    target.rl_valid_end = Utils.castView(view, R.id.rl_valid_end, "field 'rl_valid_end'", RelativeLayout.class);
    view_rl_valid_end = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidEnd();
      }
    });
    // This view, the address-book view and the validity-time view have no activity field. They are
    // bound for their click handler only.
    view = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'onGenerateRandomPwdClicked'");
    view_tv_generate_random_pwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateRandomPwdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_address_books, "method 'onAddressBooksClicked'");
    view_tv_address_books = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressBooksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pwd_valid_time, "method 'onPwdValidClicked'");
    view_rl_pwd_valid_time = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPwdValidClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy is taken so that the fields can be cleared through it after this.target is
    // nulled.
    DefinePwdActivity target = this.target;
    // Allowed once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity fields lets the views be released even if the activity object outlives
    // its layout.
    target.titlebar = null;
    target.et_pwd_text = null;
    target.et_pwd_name = null;
    target.iv_del_name = null;
    target.iv_del_pwd = null;
    target.et_phone_num = null;
    target.iv_del_phone = null;
    target.tv_pwd_valid_end = null;
    target.tv_pwd_valid_start = null;
    target.tv_pwd_valid_text = null;
    target.rl_valid_start = null;
    target.rl_valid_end = null;

    // Detaching the listeners drops the views' references to the activity.
    view_iv_del_name.setOnClickListener(null);
    view_iv_del_name = null;
    view_iv_del_pwd.setOnClickListener(null);
    view_iv_del_pwd = null;
    view_iv_del_phone.setOnClickListener(null);
    view_iv_del_phone = null;
    view_tv_generate_random_pwd.setOnClickListener(null);
    view_tv_generate_random_pwd = null;
    view_tv_address_books.setOnClickListener(null);
    view_tv_address_books = null;
    view_rl_pwd_valid_time.setOnClickListener(null);
    view_rl_pwd_valid_time = null;
    view_rl_valid_start.setOnClickListener(null);
    view_rl_valid_start = null;
    view_rl_valid_end.setOnClickListener(null);
    view_rl_valid_end = null;
  }
}
