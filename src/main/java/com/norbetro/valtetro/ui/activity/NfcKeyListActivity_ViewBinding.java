/*
 * Connects NfcKeyListActivity's @BindView fields to views in its layout when ButterKnife.bind
 * runs, and clears them again on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class NfcKeyListActivity_ViewBinding implements Unbinder {
  private NfcKeyListActivity target;

  public NfcKeyListActivity_ViewBinding(NfcKeyListActivity target) {
    // Looks views up in the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NfcKeyListActivity_ViewBinding(NfcKeyListActivity target, View source) {
    this.target = target;

    // Throws if a required view is missing or has the wrong type.
    target.nfc_key_list = Utils.findRequiredViewAsType(source, R.id.nfc_key_list, "field 'nfc_key_list'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
  }

  @Override
  public void unbind() {
    NfcKeyListActivity target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nfc_key_list = null;
    target.titlebar = null;
  }
}
