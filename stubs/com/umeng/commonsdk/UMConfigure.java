// Stand-in for Umeng's UMConfigure (not served by any registry; the analytics host is not
// rebuilt): the setup is written to the log only.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        Log.d(TAG, "preInit " + appkey + " " + channel);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init " + appkey + " " + channel + " deviceType=" + deviceType);
    }
}
