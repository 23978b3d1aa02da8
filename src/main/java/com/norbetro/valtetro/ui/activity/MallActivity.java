/*
 * Shows a store page in an embedded WebView under a title bar whose left icon closes the screen.
 * After the layout is set and views are bound, the page is requested and JavaScript and DOM
 * storage are switched on for it.
 */
package com.norbetro.valtetro.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class MallActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.webview_mall)
    WebView webview_mall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_mall);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        webview_mall.loadUrl("https://store.example/?spm=687.8433302.40002.1.qCatCz");

        webview_mall.getSettings().setJavaScriptEnabled(true);
        webview_mall.getSettings().setDomStorageEnabled(true);
        // Once a client is set, links the page opens stay inside this WebView. Any TLS certificate
        // error cancels that load rather than letting it proceed.
        webview_mall.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

    }
}
