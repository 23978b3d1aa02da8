/*
 * Shows a fixed web page inside the screen, with a progress bar while it loads. onCreate sets the
 * status bar color, inflates the layout and binds the annotated fields through ButterKnife before
 * initView uses them. initView makes the title bar's left icon close the screen, starts loading
 * url, and installs a WebViewClient that shows the progress bar when a page starts and hides it
 * when the page finishes.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class FamilySafeActivity extends BaseActivity {


    /**
     * Start address given to the web view in initView.
     */
    private String url = "https://www.baidu.com/";

    /**
     * Bound fields stay package-private because the generated binding class in this package
     * assigns them directly.
     */
    @BindView(R.id.wb_mysetting_webview)
    WebView mWbMysettingWebview;
    @BindView(R.id.activity_family_safe)
    LinearLayout mActivityFamilySafe;
    @BindView(R.id.pb_mysetting_progressbar)
    ProgressBar mPbMysettingProgressbar;

    @BindView(R.id.ct_familysafeactivity_titilebar)
    CustomTitlebar ct_familysafeactivity_titilebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_family_safe);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        ct_familysafeactivity_titilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {

                // Only the left icon reacts; clicks on other parts of the title bar are ignored.
                switch (view.getId()) {

                    case R.id.iv_left:

                        finish();
                        break;

                }
            }
        });
        mWbMysettingWebview.loadUrl(url);

        mWbMysettingWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown for every page start, including link taps and redirects, and
                // onPageFinished hides it again.
                mPbMysettingProgressbar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPbMysettingProgressbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

}
