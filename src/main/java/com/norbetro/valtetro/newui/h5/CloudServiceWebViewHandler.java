/*
 * Bridges a web page to native actions. The host activity builds this object, calls onCreate with
 * its intent, and then exposes the object to JavaScript. The page can then fetch the intent's
 * credentials, start a WeChat or Alipay payment, download a PDF or ask to go back. Calls that must
 * touch the UI or wait for a result are turned into activity messages or WebView posts.
 * handleMessage and onResume report results back by loading javascript: URLs. payType is shared
 * state that links a payment request to the later callback that reports it, and it is reset to
 * none once that result is reported.
 */
package com.norbetro.valtetro.newui.h5;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.model.TicketInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norbetro.valtetro.alipayapi.PayResult;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.newui.BaseActivity;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.WXShareUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudServiceWebViewHandler extends AbstractWebViewHandler {

    public static final String TAG = "CloudServiceWebViewHandler";

    /**
     * Message.what codes that this handler sends through the activity and later receives in
     * handleMessage; the switch ignores other codes.
     */
    private static final int HANDLER_MSG_GO_BACK = 100;
    private static final int HANDLER_MSG_SDK_PAY_FLAG = 2;

    /**
     * Values for payType, recording which payment flow, if any, is still waiting for its result.
     */
    private static final int PAY_TYPE_NO_PAY = -1;
    private static final int PAY_TYPE_WX_PAY = 1;
    private static final int PAY_TYPE_ALI_PAY = 2;

    /**
     * Credentials copied from the intent in onCreate and handed to the page by getData, so they
     * are null until onCreate has run.
     */
    private String mAccessToken;
    private String mUuid;
    private String mAccessKey;
    private String mAccessId;

    protected CustomTitlebar mTitleBar;
    protected WebView mWebView;
    public BaseActivity mActivity;

    public CloudServiceWebViewHandler(
            BaseActivity activity,
            CustomTitlebar titleBar,
            WebView webView
    ) {
        mActivity = activity;
        mWebView = webView;
        mTitleBar = titleBar;

        // The field initializers below, including gson = null and api = null, run before this
        // constructor body, so these assignments are the values that remain.
        gson = new Gson();

        api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp("YOUR_WX_APP_ID");
    }

    private Gson gson = null;
    /********** 微信支付 **********/
    private IWXAPI api = null;
    private int payType = PAY_TYPE_NO_PAY;

    @Override
    public void onCreate(Intent intent) {
        // A missing extra leaves its field null, and string concatenation logs it as "null".
        mAccessToken = intent.getStringExtra("access_token");
        mUuid = intent.getStringExtra("uuid");
        mAccessKey = intent.getStringExtra("access_key");
        mAccessId = intent.getStringExtra("access_id");

        Logger.getInstance().i(
                TAG, "onCreate getIntent",
                "\nuuid:" + mUuid,
                "\naccessid" + mAccessId
        );

        mTitleBar.setVisibility(View.GONE);
        mActivity.setSysStatusBarTransparent();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Alipay result posted by the worker thread started in Alipay; msg.obj is the map
            // returned by payV2.
            case HANDLER_MSG_SDK_PAY_FLAG:
                /********** 支付宝支付 **********/
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                String webViewResultStatus = "-1";
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    webViewResultStatus = "0";
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 取消支付操作
                    webViewResultStatus = "-2";
                } else {
                    // 支付失败
                    webViewResultStatus = "-1";
                }
                mWebView.loadUrl("javascript:alipayStatus('" + webViewResultStatus + "')");
                payType = PAY_TYPE_NO_PAY;
                break;
            case HANDLER_MSG_GO_BACK:
                Logger.getInstance().i(TAG, "JavascriptInterface", "h5 goback", mWebView.canGoBack());
                // Walks the page history first, and the activity closes only when there is none,
                // the same rule its back key follows.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mActivity.finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Nothing in WXPay waits for the outcome. Instead, the first resume after a WeChat request
        // reads the stored "wxpay_status" (-1 when absent), passes it to the page's wxpayStatus
        // and clears the flag so later resumes don't repeat it.
        if (payType == PAY_TYPE_WX_PAY) {
            int wxpay_status = (int) SPUtil.getInstance(mActivity).get("wxpay_status", -1);
            mWebView.loadUrl("javascript:wxpayStatus('" + wxpay_status + "')");
            payType = PAY_TYPE_NO_PAY;
        }
    }

    @Override
    public String getJavascriptInterfaceName() {
        // Name under which the page reaches these methods, for example window.Android.getData().
        return "Android";
    }

    @JavascriptInterface
    public void goback(String result) {
        // Bridge calls arrive off the UI thread, so going back is handed to the activity as a
        // message and carried out in handleMessage.
        Message message = Message.obtain();
        message.what = HANDLER_MSG_GO_BACK;
        mActivity.sendMessage(message);
    }

    @JavascriptInterface
    public void getData() {
        Logger.getInstance().i(TAG, "JavascriptInterface", "传递对象给webview");
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("access_key", mAccessKey);
        map.put("access_id", mAccessId);
        map.put("uuid", mUuid);

        // The JSON text is spliced in as an object literal, so getDataResult receives an object
        // rather than a string.
        final String result = new JSONObject(map).toString();
        Logger.getInstance().i(TAG, "传递对象给webview");
        // WebView methods must run on its UI thread, while this bridge call arrives on another
        // thread, hence the post.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                //Android调用JS的方法
                String callJs = "javascript:getDataResult(" + result + ")";
                //调用js中的方法
                mWebView.evaluateJavascript(callJs, null);
            }
        });
    }

    // 微信支付
    @JavascriptInterface
    public void WXPay(String ticket_info) {
        Logger.getInstance().i(TAG, "JavascriptInterface", "WXPay", ticket_info);
        // Without the WeChat app the user only gets a toast, and payType keeps its previous value.
        if (!WXShareUtil.existWXApk(mActivity)) {
            Toast.makeText(mActivity,
                    "请安装微信后再尝试付款", Toast.LENGTH_LONG).show();
            return;
        }
        // Set before sending, so the next onResume reports the stored status.
        payType = PAY_TYPE_WX_PAY;
        MyLogger.ddLog(TAG).e("WXPay()-------------ticket_info==" + ticket_info);
        // ticket_info is JSON whose fields map onto TicketInfo, and each PayReq field is copied
        // from it.
        TicketInfo ticketBean = gson.fromJson(ticket_info, TicketInfo.class);
        PayReq request = new PayReq();
        request.appId = ticketBean.getAppid();
        request.partnerId = ticketBean.getPartnerid();
        request.prepayId = ticketBean.getPrepayId();
        request.nonceStr = ticketBean.getNonceStr();
        request.timeStamp = ticketBean.getTimestamp();
        request.packageValue = ticketBean.getPackageValue();
        request.sign = ticketBean.getSign();
        api.sendReq(request);
        MyLogger.ddLog(TAG).e("sendReq()-------------");
    }

    @JavascriptInterface
    public void downloadFile(String pdfUrl) {
        Logger.getInstance().i(TAG, "JavascriptInterface", "downloadFile", pdfUrl);
        // Every download is saved under this one fixed name, so a new download replaces the
        // previous file.
        downloadPDFFile(pdfUrl, "文件名称由app决定.pdf");
    }

    /**
     * 下载pdf文件
     *
     * @param pdfUrl
     * @param filename
     */
    public void downloadPDFFile(String pdfUrl, String filename) {
        // Target is the Download folder at the external storage root; for example, with root
        // /storage/emulated/0 the path is /storage/emulated/0/Download/文件名称由app决定.pdf.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                Environment.DIRECTORY_DOWNLOADS + File.separator + filename;
        Logger.getInstance().i(TAG, "downloadPDFFile", pdfUrl, filename, path);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urlAndName) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(urlAndName[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();


                    // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    connection.getContentLength();

                    // download the  file
                    File pdfFile = new File(urlAndName[1]);
                    // Creates only the missing folders; an existing file is truncated and
                    // overwritten by FileOutputStream.
                    if (!pdfFile.exists() && !pdfFile.getParentFile().exists()) {
                        pdfFile.getParentFile().mkdirs();
                    }

                    input = connection.getInputStream();
                    output = new FileOutputStream(pdfFile);
                    byte data[] = new byte[4096];
                    int count;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            // When the task is cancelled, AsyncTask calls onCancelled instead of
                            // onPostExecute, so no toast is shown.
                            input.close();
                            return null;
                        }
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    return e.toString();
                } finally {
                    // Runs on every exit, including the early returns above, so the streams and
                    // connection are released; errors from closing are swallowed.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                // Reached only after a full copy, and it equals path because execute passes path
                // as the second argument.
                return urlAndName[1];
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the UI thread, where showing a Toast is allowed.
                if (path.equals(result)) {
                    Toast.makeText(mActivity, "下载完成" + path, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "下载失败" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(pdfUrl, path);
    }

    /********** 支付宝支付 **********/
    @JavascriptInterface
    public void Alipay(final String ticket_info) {
        Logger.getInstance().i(TAG, "JavascriptInterface", "Alipay", ticket_info);
        // A null or empty ticket does nothing and leaves payType unchanged.
        if (TextUtils.isEmpty(ticket_info)) {
            return;
        }

        payType = PAY_TYPE_ALI_PAY;

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map goes
        // to the activity as a message and comes back through handleMessage.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(ticket_info, true);

                Message msg = new Message();
                msg.what = HANDLER_MSG_SDK_PAY_FLAG;
                msg.obj = result;

                mActivity.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
