/*
 * Butter Knife binding that fills IntelligentKeyInstructionsActivity's title bar and two GIF views
 * from a root view. unbind clears them once and throws if it is called again.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.GifImageView;

public class IntelligentKeyInstructionsActivity_ViewBinding implements Unbinder {
  private IntelligentKeyInstructionsActivity target;

  public IntelligentKeyInstructionsActivity_ViewBinding(
      IntelligentKeyInstructionsActivity target) {
    // The root is the window's decor view, so the ids must be in the activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  public IntelligentKeyInstructionsActivity_ViewBinding(
      IntelligentKeyInstructionsActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes this lookup throw, naming the field.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.intelligent_key_instructions_open_lock = Utils.findRequiredViewAsType(source, R.id.intelligent_key_instructions_open_lock, "field 'intelligent_key_instructions_open_lock'", GifImageView.class);
    target.intelligent_key_instructions_battery_low = Utils.findRequiredViewAsType(source, R.id.intelligent_key_instructions_battery_low, "field 'intelligent_key_instructions_battery_low'", GifImageView.class);
  }

  @Override
  public void unbind() {
    IntelligentKeyInstructionsActivity target = this.target;
    // A cleared target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.intelligent_key_instructions_open_lock = null;
    target.intelligent_key_instructions_battery_low = null;
  }
}
