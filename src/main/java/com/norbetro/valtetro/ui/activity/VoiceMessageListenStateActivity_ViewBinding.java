/*
 * Looks up the title bar and the RecyclerView of VoiceMessageListenStateActivity in a root view
 * and stores them in the activity's fields. Both lookups are required, so a missing id or a wrong
 * view type throws while binding. unbind sets the fields to null.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class VoiceMessageListenStateActivity_ViewBinding implements Unbinder {
  private VoiceMessageListenStateActivity target;

  @UiThread
  public VoiceMessageListenStateActivity_ViewBinding(VoiceMessageListenStateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceMessageListenStateActivity_ViewBinding(VoiceMessageListenStateActivity target,
      View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.rv_listen = Utils.findRequiredViewAsType(source, R.id.rv_listen, "field 'rv_listen'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VoiceMessageListenStateActivity target = this.target;
    // target is set to null right after this check, so unbind can succeed only once and a second
    // call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.rv_listen = null;
  }
}
