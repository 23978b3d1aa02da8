/*
 * Binds four views of HistoryNfcListActivity to its fields by resource id, and clears them again.
 * The one-argument constructor looks them up under the window's decor view. Each lookup goes
 * through findRequiredViewAsType, with the field's name as the label. unbind nulls the target
 * first, so calling it a second time throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class HistoryNfcListActivity_ViewBinding implements Unbinder {
  private HistoryNfcListActivity target;

  public HistoryNfcListActivity_ViewBinding(HistoryNfcListActivity target) {
    // Uses the whole window as the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public HistoryNfcListActivity_ViewBinding(HistoryNfcListActivity target, View source) {
    this.target = target;

    target.lv_nfc_list = Utils.findRequiredViewAsType(source, R.id.rv_pwd_list, "field 'lv_nfc_list'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", ImageView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
  }

  @Override
  public void unbind() {
    HistoryNfcListActivity target = this.target;
    // Nulling the target before clearing the fields makes any later unbind call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_nfc_list = null;
    target.titlebar = null;
    target.ll_no_record = null;
    target.iv_right = null;
  }
}
