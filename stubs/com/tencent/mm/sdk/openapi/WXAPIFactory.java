// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry; WeChat is not on this
// device): the api records the app id and every request it is given, and answers as WeChat being
// absent: sendReq delivers nothing and returns false. handleIntent reads an answer that a caller
// put into the intent as extras ("wx_resp_type" 1 = login with "wx_resp_code", "wx_resp_errcode")
// and hands it to the handler; an intent without them is not WeChat's and returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWXApi(appId);
    }

    private static final class AbsentWXApi implements IWXAPI {
        private static final String TAG = "WXAPI";
        private String appId;
        private final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

        AbsentWXApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sent.add(req);
            Log.d(TAG, "sendReq type " + (req == null ? -1 : req.getType()) + " for " + appId + ": WeChat not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("wx_resp_type")) {
                return false;
            }
            int type = intent.getIntExtra("wx_resp_type", 0);
            if (type != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra("wx_resp_code");
            handler.onResp(resp);
            return true;
        }
    }
}
