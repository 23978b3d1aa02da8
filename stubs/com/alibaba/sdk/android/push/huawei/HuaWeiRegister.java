// Stand-in for Aliyun push's Huawei channel HuaWeiRegister (not served by any registry): the vendor's
// push service is not on this device, so registration only logs that the channel is unavailable.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        Log.d("HuaWeiRegister", "Huawei push channel not available; not registered");
    }
}
