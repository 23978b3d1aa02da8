/*
 * Binds the linkage screen's title bar, add button and the two include views for hand-run and
 * automatic scenes into the activity's fields, finding each by id in the given root. unbind clears
 * them again. No click listeners are attached here; the activity sets its own in initView.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.LinkageIncludeView;

/**
 * 联动(ViewBinding) <br/>
 */
public class LinkageActivity_ViewBinding implements Unbinder {
    private LinkageActivity target;

    public LinkageActivity_ViewBinding(LinkageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LinkageActivity_ViewBinding(LinkageActivity target, View source) {
        this.target = target;

        target.mLinkageTitlebar = Utils.findRequiredViewAsType(source, R.id.linkage_titlebar, "field 'mLinkageTitlebar'", CustomTitlebar.class);
        target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
        target.linkageHandsDo = Utils.findRequiredViewAsType(source, R.id.liv_hands_do, "field 'linkageHandsDo'", LinkageIncludeView.class);
        target.linkageAutoDo = Utils.findRequiredViewAsType(source, R.id.liv_auto_do, "field 'linkageAutoDo'", LinkageIncludeView.class);
    }

    @Override
    public void unbind() {
        LinkageActivity target = this.target;
        // A second unbind fails here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinkageTitlebar = null;
        target.fabAdd = null;
        target.linkageHandsDo = null;
        target.linkageAutoDo = null;
    }
}
