/*
 * Looks up five views of the voice message settings screen in a view tree and stores them in the
 * activity's fields; unbind sets the same fields back to null. Every lookup is required, so the
 * constructor throws IllegalStateException when an id is absent from the layout or the view has
 * another class. The binding must therefore be created after setContentView.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.VoiceMessageDatePicker;

/**
 * Butter Knife binding for VoiceMessageSettingActivity: the member list, the title bar with its
 * right text, the date picker and the date text. unbind() clears them and throws if called twice.
 */
public class VoiceMessageSettingActivity_ViewBinding implements Unbinder {
  private VoiceMessageSettingActivity target;

  public VoiceMessageSettingActivity_ViewBinding(VoiceMessageSettingActivity target) {
    // Searching from the decor view finds views anywhere in the window's content.
    this(target, target.getWindow().getDecorView());
  }

  public VoiceMessageSettingActivity_ViewBinding(VoiceMessageSettingActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception message when the lookup fails.
    target.lv_voice_message = Utils.findRequiredViewAsType(source, R.id.lv_voice_message, "field 'lv_voice_message'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.date_picker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'date_picker'", VoiceMessageDatePicker.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    VoiceMessageSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field before clearing the views is what makes a repeated unbind reach the
    // exception above.
    this.target = null;

    target.lv_voice_message = null;
    target.titlebar = null;
    target.tv_right = null;
    target.date_picker = null;
    target.tv_date = null;
  }
}
