// Stand-in for Aliyun push's vivo channel VivoRegister (not served by any registry): the vendor's
// push service is not on this device, so registration only logs that the channel is unavailable.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.d("VivoRegister", "vivo push channel not available; not registered");
    }
}
