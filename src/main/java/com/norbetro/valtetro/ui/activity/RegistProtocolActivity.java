/*
 * Shows an agreement page in a WebView and lets the user save a matching PDF into the public
 * Download folder. The page address, PDF link, file name and titles come from Intent extras read
 * in onCreate. The WebViewClient keeps link taps inside the view, and it disables the title bar's
 * right-hand download button when the view leaves the initial page. The title bar back icon and
 * the hardware back key walk the history in the same way. The download button reaches
 * downloadPDFFile either directly after a storage-permission check or through
 * onRequestPermissionsResult.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * @className ：RegistProtocolActivity
 * @description ：注册协议页
 * @packageName:com.norbetro.valtetro.ui.activity
 */
public class RegistProtocolActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.webview_protocol)
    WebView webview_protocol;
    /**
     * Overwritten in onCreate by the html_url extra, or by the fallback address when that extra is
     * empty, so this initial value is never loaded.
     */
    private String mloadUrl = "http://site.example/protocal.html";
    private String mloadUrlTitle;
    private String pdfUrl;
    /**
     * Address of the page left by the latest back step; when the next back step leaves that same
     * address again, a second goBack is taken.
     */
    private String oldUrl;

    private String pdfFileName;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending download starts, with the pdfUrl and pdfFileName already read from the
        // Intent, only when the helper reports isOkExactly; otherwise the settings hint is shown.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> grantedInfo) {
                if (isOkExactly) {
                    downloadPDFFile(pdfUrl, pdfFileName);
                } else {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-门锁管家-权限中设置");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, this.getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_protocol);
        ButterKnife.bind(this);

        String title = getIntent().getStringExtra("activity_title");
        if (title != null && title.length() > 0) {
            titlebar.setTilte(title);
        }
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // 记录每次历史跳转的记录
                        WebBackForwardList backForwardList = webview_protocol.copyBackForwardList();
                        if (webview_protocol.canGoBack()) {
                            webview_protocol.goBack();
                            // Leaving the page left by the previous step, or either of two fixed
                            // external pages, takes one more step back, so a single press moves
                            // back two entries.
                            if (backForwardList.getCurrentItem().getUrl().equals(oldUrl)
                                    || backForwardList.getCurrentItem().getUrl().equals("https://kf.qq.com/touch/")
                                    || backForwardList.getCurrentItem().getUrl().equals("https://push.baidu.com/doc/guide/baidu_legal"))
                            {
                                if (webview_protocol.canGoBack()) {
                                    webview_protocol.goBack();
                                }
                            }
                            // Back at the first history entry, which is the initial page, the
                            // download button is enabled again.
                            if (!webview_protocol.canGoBack()) {
                                titlebar.setRightTvClickable(true);
                                titlebar.setTvRight("下载");
                                titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
                            }
                            // Stores the address just left for the comparison on the next press.
                            oldUrl = backForwardList.getCurrentItem().getUrl();
                        } else {
                            // With no history left, the press closes the screen.
                            finish();
                        }
                        break;
                    case R.id.tv_right:
                        // The download starts here only when the storage check passes; otherwise
                        // onRequestPermissionsResult starts it after the helper reports the grant.
                        if (!TextUtils.isEmpty(pdfUrl)) {
                            if (PermissionHelper.checkPermission(RegistProtocolActivity.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.READ_EXTERNAL_STORAGE"})){
                                downloadPDFFile(pdfUrl, pdfFileName);
                            }
                        } else {
                            ydShowToast(1, "未找到下载链接");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mloadUrl = getIntent().getStringExtra("html_url");
        pdfUrl = getIntent().getStringExtra("pdf_url");
        pdfFileName = getIntent().getStringExtra("pdf_file_name");

        titlebar.setTvRight("下载");
        titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
        // An empty or missing html_url falls back to a fixed agreement address.
        if (TextUtils.isEmpty(mloadUrl)) {
            mloadUrl = "http://dev-gate.example:4067/privacy/v1/page/agreement";
        }
        // When html_url_name is present, it replaces the activity_title set above.
        mloadUrlTitle = getIntent().getStringExtra("html_url_name");
        if (!TextUtils.isEmpty(mloadUrlTitle)) {
            titlebar.setTilte(mloadUrlTitle);
        }
        WebSettings webSettings = webview_protocol.getSettings();
        // Caching is off, so each visit fetches the current page text.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //设置JS开启
        webSettings.setJavaScriptEnabled(true);
        webview_protocol.loadUrl(mloadUrl);
        webview_protocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLogger.ddLog("RegistProtocolActivity").d("privacy policy url: "+url);
                /* 判断是否是协议页，也就是初始页面，否则不能下载 */
                if (pdfUrl != null && !TextUtils.equals(url, mloadUrl)) {
                    titlebar.setRightTvClickable(false);
                    titlebar.setTvRight("");
                } else {
                    titlebar.setRightTvClickable(true);
                    titlebar.setTvRight("下载");
                    titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
                }
                // The pdf check comes first, so any address containing those letters, http ones
                // included, goes to an external viewer instead of this WebView.
                if (url.contains("pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        ydShowToast(2, "请检查手机邮箱软件是否正常");
                        titlebar.setRightTvClickable(true);
                        titlebar.setTvRight("下载");
                        titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
                    }
                }
                // Returning true for every address means the WebView never navigates on its own;
                // an address that matches none of the branches is dropped.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external PDF viewer or mail app sets the button back to enabled,
        // whatever page the WebView is on.
        titlebar.setRightTvClickable(true);
        titlebar.setTvRight("下载");
        titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 记录每次历史跳转的记录
        WebBackForwardList backForwardList = webview_protocol.copyBackForwardList();
        // Same history walk as the title bar back icon; the back key is consumed here whether it
        // steps back or closes the screen.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            if (this.webview_protocol.canGoBack()) {
                webview_protocol.goBack();
                if (backForwardList.getCurrentItem().getUrl().equals(oldUrl)
                        || backForwardList.getCurrentItem().getUrl().equals("https://kf.qq.com/touch/")
                        || backForwardList.getCurrentItem().getUrl().equals("https://push.baidu.com/doc/guide/baidu_legal"))
                {
                    if (webview_protocol.canGoBack()) {
                        webview_protocol.goBack();
                    }
                }
                if (!webview_protocol.canGoBack()) {
                    titlebar.setRightTvClickable(true);
                    titlebar.setTvRight("下载");
                    titlebar.setTvRightTextColor(Color.parseColor("#ED8416"));
                }
                oldUrl = backForwardList.getCurrentItem().getUrl();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the target as the Download folder under external storage plus fileName, and checks
     * that the target stays inside that folder before starting the copy on a background task.
     */
    public void downloadPDFFile(String DownloadUrl, final String fileName) {
        String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Download" + File.separator;
        final String path = parentPath + fileName;
        // Rejects names that climb out of Download: for fileName "../x.pdf" the canonical path
        // lies directly under external storage, so it does not start with the Download prefix.
        if (!isInsideFolder(parentPath, path)) {
            ydShowToast(1, "文件名无效");
            return;
        }
        AsyncTask<String, Void, String> downloadTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String[] params) {
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection conn = null;
                String targetFilePath = "";
                try {
                    URL url = new URL(params[0]);

                    conn = (HttpURLConnection) url.openConnection();

                    conn.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + conn.getResponseCode()
                                + " " + conn.getResponseMessage();
                    }

                    // the reported length is read but not used
                    conn.getContentLength();

                    // download the file

                    File file = new File(params[1]);
                    // Creates missing parent folders before the FileOutputStream opens the file.
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                    }
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte data[] = new byte[4096];
                    int count;
                    // Copies in 4096-byte chunks; a 10000-byte body takes reads of 4096, 4096 and
                    // 1808 bytes.
                    while ((count = in.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            in.close();
                            return null;
                        }
                        out.write(data, 0, count);
                    }
                    // Set only after the loop reaches the end of the stream, so a partial copy
                    // never reports the path.
                    targetFilePath = params[1];

                } catch (Exception e) {
                    return e.toString();
                } finally {
                    // Runs on every exit, including the early returns above.
                    try {
                        if (out != null)
                            out.close();
                        if (in != null)
                            in.close();
                    } catch (IOException ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return targetFilePath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (path.equals(s)) {
                    ydShowToast(0, "文件已保存到" + path);
                } else {
                    ydShowToast(1, "下载失败");
                }
            }
        };
        // params[0] is the URL and params[1] the target path, matching what doInBackground reads.
        downloadTask.execute(DownloadUrl, path);
    }

    /**
     * Compares canonical forms, so ".." segments and symbolic links are resolved; the separator
     * added to base stops a sibling such as Download2 from passing, and any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String parentPath, String path) {
        try {
            String base = new File(parentPath).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
