/*
 * Receives WeChat SDK results for this app and turns a successful login authorization into a
 * server-side account bind. onCreate and onNewIntent both hand the launching intent to the API
 * object, which dispatches the result to onResp. onResp either starts the bind request with the
 * returned code or shows a failure toast, and then closes the activity. The toast helper is
 * null-checked wherever it is used, because handleIntent in onCreate may call onResp before the
 * toast field is assigned.
 */
package com.norbetro.valtetro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    /**
     * Compared with resp.getType(); only the login value has a branch, so a successful share
     * response does nothing before finishing.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;//登录
    private static final int RETURN_MSG_TYPE_SHARE = 2;//分享

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);

        mToastCommon = ToastCommon.createToastConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLogger.ddLog(TAG).e("onResp()---type==" + resp.getType()
                + ", code==" + resp.errCode);
        // Error codes other than the three listed fall through with no message but still reach
        // finish.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // Bind the account with the authorization code returned by WeChat
                        String code = ((SendAuth.Resp) resp).code;
                        valtetroBindWeixin(code);
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (mToastCommon == null)
                    mToastCommon = ToastCommon.createToastConfig();
                mToastCommon.ToastShow(WXEntryActivity.this, R.drawable.toast_style, -1, "微信绑定失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (mToastCommon == null)
                    mToastCommon = ToastCommon.createToastConfig();
                mToastCommon.ToastShow(WXEntryActivity.this, R.drawable.toast_style, -1, "微信绑定失败");
                break;
        }
        // Runs for every response, so the activity stays open only while a result is being
        // dispatched.
        finish();
    }

    private ToastCommon mToastCommon;

    /**
     * 绑定微信
     */
    private void valtetroBindWeixin(String code) {
        // Starts from the shared request parameters for the bind endpoint, then adds the code and
        // app id the server needs to exchange it.
        RequestParams params = HttpManager.getGeneralParam(WXEntryActivity.this, "/api/v1/wx_bind");
        params.put("code", code);
        params.put("appid", "YOUR_WECHAT_APP_ID");
        GlobalParam.gHttpMethod.valtetroBindWeixin(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objs) {
                if (mToastCommon == null)
                    mToastCommon = ToastCommon.createToastConfig();
                mToastCommon.ToastShow(WXEntryActivity.this, R.drawable.toast_style, -1, "微信绑定成功");
            }

            // Server-reported errors and failed requests share one toast helper, which is given
            // the error number and message.
            @Override
            public void onError(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(WXEntryActivity.this, errorNo, strMsg);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(WXEntryActivity.this, errorNo, strMsg);
            }

        });
    }

}
