// Stand-in for the Alipay SDK's PayTask (not served by any registry; no payment service is
// rebuilt): every payment answers unpaid, resultStatus "4000" (payment failed) with no result.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Pays the signed order; blocking, called off the main thread. Always answers unpaid here. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.d("PayTask", "payV2: payment service not available, order left unpaid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付服务不可用");
        return result;
    }
}
