/*
 * Connects the OTA screen's fields to views found under a root view and sends the update button's
 * clicks to otaCheck. unbind clears those fields and the click listener, and it works only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Unbinder
 */
public class CatCameraOtaActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind throws IllegalStateException.
     */
    private CatCameraOtaActivity target;

    /**
     * Keeps the update button so unbind can remove its click listener.
     */
    private View view7f0a00e4;

    /**
     * Constructor
     *
     * @param target Target
     */
    public CatCameraOtaActivity_ViewBinding(CatCameraOtaActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Constructor
     *
     * @param target Target
     * @param source Source view
     */
    public CatCameraOtaActivity_ViewBinding(final CatCameraOtaActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        // A missing view throws an exception with this description instead of returning null.
        view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'otaCheck'");
        target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
        view7f0a00e4 = view;
        // DebouncingOnClickListener ignores clicks that follow another click too closely, so a
        // double tap calls otaCheck only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.otaCheck();
            }
        });
        target.tv_cur_version = Utils.findRequiredViewAsType(source, R.id.tv_cur_version, "field 'tv_cur_version'", TextView.class);
        target.tv_new_version = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tv_new_version'", TextView.class);
    }

    /**
     * Unbinder the View
     *
     * @see Unbinder#unbind()
     */
    @Override
    public void unbind() {
        CatCameraOtaActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.btn_update = null;
        target.tv_cur_version = null;
        target.tv_new_version = null;

        view7f0a00e4.setOnClickListener(null);
        view7f0a00e4 = null;
    }
}
