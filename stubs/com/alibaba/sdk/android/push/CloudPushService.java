// Stand-in for Aliyun push's CloudPushService (not served by any registry): registration and the
// device id, with only the members this app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void turnOffPushChannel(CommonCallback callback);
}
