/*
 * Connects the activity's title bar and WebView fields to views found by id, and clears those
 * fields again on unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * RegistProtocolActivity_ViewBinding
 * 注册协议页面
 */
public class RegistProtocolActivity_ViewBinding implements Unbinder {
    private RegistProtocolActivity target;
    public RegistProtocolActivity_ViewBinding(RegistProtocolActivity target) {
        // Searches from the window's decor view, so the content view must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }
    public RegistProtocolActivity_ViewBinding(RegistProtocolActivity target, View source) {
        this.target = target;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.webview_protocol = Utils.findRequiredViewAsType(source, R.id.webview_protocol, "field 'webview_protocol'", WebView.class);
    }
    @Override
    public void unbind() {
        RegistProtocolActivity target = this.target;
        // A second unbind throws, because target is set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.titlebar = null;
        target.webview_protocol = null;
    }
}
