// Stand-in for Aliyun push's OPPO channel OppoRegister (not served by any registry): the vendor's
// push service is not on this device, so registration only logs that the channel is unavailable.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.d("OppoRegister", "OPPO push channel not available; not registered");
    }
}
