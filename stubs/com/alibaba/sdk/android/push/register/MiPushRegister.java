// Stand-in for Aliyun push's Xiaomi channel MiPushRegister (not served by any registry): the vendor's
// push service is not on this device, so registration only logs that the channel is unavailable.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegister", "Xiaomi push channel not available; not registered");
    }
}
