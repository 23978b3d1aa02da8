/*
 * Connects ValtetroShareBleKeyActivity's annotated fields to views found under a given root and
 * routes clicks on the share button to shareBleKey. Each lookup throws if a required view is
 * missing or has the wrong type. unbind reverses every assignment and keeps the button view only
 * so it can remove that view's listener.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Binds the views and click handler of ValtetroShareBleKeyActivity, and releases them in unbind().
 */
public class ValtetroShareBleKeyActivity_ViewBinding implements Unbinder {
    private ValtetroShareBleKeyActivity target;

    private View btnValtetroShareBleKeyView;

    public ValtetroShareBleKeyActivity_ViewBinding(ValtetroShareBleKeyActivity target) {
        // With only the activity given, the window's decor view becomes the search root, so the
        // content view must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ValtetroShareBleKeyActivity_ViewBinding(final ValtetroShareBleKeyActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.et_valtetro_share_ble_key = Utils.findRequiredViewAsType(source, R.id.et_valtetro_share_ble_key, "field 'et_valtetro_share_ble_key'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_valtetro_share_ble_key, "field 'btn_valtetro_share_ble_key' and method 'shareBleKey'");
        target.btn_valtetro_share_ble_key = Utils.castView(view, R.id.btn_valtetro_share_ble_key, "field 'btn_valtetro_share_ble_key'", Button.class);
        // The button is also held here, because unbind clears target's field but still needs the
        // view to detach its listener.
        btnValtetroShareBleKeyView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a
        // rapid double tap calls shareBleKey once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareBleKey();
            }
        });
    }

    @Override
    public void unbind() {
        ValtetroShareBleKeyActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding is released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.et_valtetro_share_ble_key = null;
        target.btn_valtetro_share_ble_key = null;

        btnValtetroShareBleKeyView.setOnClickListener(null);
        btnValtetroShareBleKeyView = null;
    }
}
