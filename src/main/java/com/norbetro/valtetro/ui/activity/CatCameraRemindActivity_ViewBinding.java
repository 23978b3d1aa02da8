/*
 * Binds the six @BindView fields of CatCameraRemindActivity to views found by id in a source view,
 * and sets them back to null in unbind. The one-argument constructor uses the window's decor view
 * as the source. Each lookup requires the view to exist and to have the declared type.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class CatCameraRemindActivity_ViewBinding implements Unbinder {
    private CatCameraRemindActivity target;

    public CatCameraRemindActivity_ViewBinding(CatCameraRemindActivity target) {
        // The whole window tree is searched, so this must run after setContentView has installed
        // the layout.
        this(target, target.getWindow().getDecorView());
    }

    public CatCameraRemindActivity_ViewBinding(CatCameraRemindActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the
        // view has another type.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.civ_user_portrait = Utils.findRequiredViewAsType(source, R.id.civ_user_portrait, "field 'civ_user_portrait'", CircleImageView.class);
        target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", net.qiujuer.genius.ui.widget.TextView.class);
        target.tv_user_account = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tv_user_account'", net.qiujuer.genius.ui.widget.TextView.class);
        target.elv_detail = Utils.findRequiredViewAsType(source, R.id.elv_detail, "field 'elv_detail'", ExpandableListView.class);
        target.manager_icon = Utils.findRequiredViewAsType(source, R.id.manager_icon, "field 'manager_icon'", TextView.class);
    }

    @Override
    public void unbind() {
        CatCameraRemindActivity target = this.target;
        // A second unbind throws, because target is set to null before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.civ_user_portrait = null;
        target.tv_user_name = null;
        target.tv_user_account = null;
        target.elv_detail = null;
        target.manager_icon = null;
    }
}
