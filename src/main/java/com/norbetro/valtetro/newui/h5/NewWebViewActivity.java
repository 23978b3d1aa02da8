/*
 * Hosts a WebView page whose native behaviour comes from a handler chosen by the intent's "type"
 * extra. initData reads the url and title, builds the handler, lets it read the intent, enables
 * JavaScript and registers the handler under its own name before loading the page. Activity
 * messages and resume are forwarded to the handler. The back key walks the web history before
 * finishing.
 */
package com.norbetro.valtetro.newui.h5;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.newui.BaseActivity;

public class NewWebViewActivity extends BaseActivity {

    /**
     * Values of the intent's "type" extra; TYPE_CLOUD_SERVICE is also the default.
     */
    public static final int TYPE_CLOUD_SERVICE = 1001; // 云服务
    public static final int TYPE_POLICY = 1002;

    private String mUrl;
    private int mWebViewHandlerType = 0;
    protected AbstractWebViewHandler mWebViewHandler = null;

    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.wb_mysetting_webview)
    WebView mWebView;
    @BindView(R.id.pb_mysetting_progressbar)
    ProgressBar mPbMysettingProgressbar;
    @BindView(R.id.ll_not_network)
    LinearLayout ll_not_network;
    @BindView(R.id.iv_not_network)
    ImageView iv_not_network;
    @BindView(R.id.tv_not_network)
    TextView tv_not_network;

    @Override
    public int getContentId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
    }

    /**
     * Any other type, such as 0, falls back to the cloud service handler. The bound views are
     * passed in, so the views must already be bound when this runs.
     */
    public AbstractWebViewHandler getWebViewHandler(int webviewHandlerType) {
        switch (webviewHandlerType) {
            case TYPE_POLICY:
                return new PolicyWebViewHandler(this, mTitlebar, mWebView);
            case TYPE_CLOUD_SERVICE:
                return new CloudServiceWebViewHandler(this, mTitlebar, mWebView);
        }

        return new CloudServiceWebViewHandler(this, mTitlebar, mWebView);
    }

    @Override
    public void initData() {
        mUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            mTitlebar.setTilte(title);
        }
        mTitlebar.setLineIsVisible(false);
        mTitlebar.setTitleBarBackground(Color.parseColor("#F5F6FA"));

        mWebViewHandlerType = getIntent().getIntExtra("type", TYPE_CLOUD_SERVICE);
        mWebViewHandler = getWebViewHandler(mWebViewHandlerType);
        // The handler reads its extras before the page can call into it.
        mWebViewHandler.onCreate(getIntent());

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page being loaded can see the interface object.
        mWebView.addJavascriptInterface(mWebViewHandler, mWebViewHandler.getJavascriptInterfaceName());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class sees each message first, and the handler then acts on its own what codes.
        super.handleMessage(msg);
        mWebViewHandler.handleMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebViewHandler.onResume();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
