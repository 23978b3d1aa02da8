/*
 * Looks up the views that VoiceMessageActivity's fields need inside a given root view, stores them
 * on the activity, and connects the add-message button to the activity's enterAddNewVoiceMessage
 * method. Every lookup is required, so a missing id or a view of another type throws while
 * binding. The content view must already be set before the constructor runs. unbind reverses all
 * of this and may be called only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class VoiceMessageActivity_ViewBinding implements Unbinder {
  private VoiceMessageActivity target;

  private View view7f0a00bb;

  @UiThread
  public VoiceMessageActivity_ViewBinding(VoiceMessageActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceMessageActivity_ViewBinding(final VoiceMessageActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.no_message_ll = Utils.findRequiredViewAsType(source, R.id.no_message_ll, "field 'no_message_ll'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add_new_message, "field 'btn_add_new_message' and method 'enterAddNewVoiceMessage'");
    target.btn_add_new_message = Utils.castView(view, R.id.btn_add_new_message, "field 'btn_add_new_message'", Button.class);
    // The button is kept in view7f0a00bb so that unbind can detach its click listener after the
    // target's fields are cleared.
    view7f0a00bb = view;
    // DebouncingOnClickListener ignores further clicks that arrive in quick succession, so a
    // double tap calls enterAddNewVoiceMessage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAddNewVoiceMessage();
      }
    });
    target.lv_voice_message = Utils.findRequiredViewAsType(source, R.id.lv_voice_message, "field 'lv_voice_message'", ListView.class);
    target.ll_not_network = Utils.findRequiredViewAsType(source, R.id.ll_not_network, "field 'll_not_network'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VoiceMessageActivity target = this.target;
    // target is set to null right after this check, so a second unbind fails here instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.iv_right = null;
    target.no_message_ll = null;
    target.btn_add_new_message = null;
    target.lv_voice_message = null;
    target.ll_not_network = null;

    view7f0a00bb.setOnClickListener(null);
    view7f0a00bb = null;
  }
}
