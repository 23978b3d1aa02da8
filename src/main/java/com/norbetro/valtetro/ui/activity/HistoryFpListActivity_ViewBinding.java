/*
 * Connects HistoryFpListActivity's rv_fp_list, titlebar and ll_no_record fields to required views
 * of the stated types found under a root view. When only the activity is given, the root is its
 * window's decor view. unbind nulls the three fields and can run only once; a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class HistoryFpListActivity_ViewBinding implements Unbinder {
    private HistoryFpListActivity target;

    public HistoryFpListActivity_ViewBinding(HistoryFpListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HistoryFpListActivity_ViewBinding(HistoryFpListActivity target, View source) {
        this.target = target;
        
        // Each lookup throws, naming the field, if the view is missing or has another type.
        target.rv_fp_list = Utils.findRequiredViewAsType(source, R.id.rv_fp_list, "field 'rv_fp_list'", ListView.class);
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", ImageView.class);
    }

    @Override
    public void unbind() {
        HistoryFpListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.rv_fp_list = null;
        target.titlebar = null;
        target.ll_no_record = null;
    }
}
