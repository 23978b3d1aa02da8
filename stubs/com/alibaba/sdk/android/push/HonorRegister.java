// Stand-in for Aliyun push's Honor channel HonorRegister (not served by any registry): the vendor's
// push service is not on this device, so registration only logs that the channel is unavailable.
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.util.Log;

public class HonorRegister {

    private HonorRegister() {
    }

    public static void register(Application application) {
        Log.d("HonorRegister", "Honor push channel not available; not registered");
    }
}
