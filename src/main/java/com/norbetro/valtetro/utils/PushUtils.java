package com.norbetro.valtetro.utils;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * Starts and stops the app's push channel (Aliyun push). The device id the channel reports is kept
 * under "ali_device_id", as the application's own registration does.
 */
public class PushUtils {

    private static final String TAG = "PushUtils";

    public static void startPush(final Context context) {
        PushServiceFactory.init(context);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                MyLogger.ddLog(TAG).d("push started, device id: " + pushService.getDeviceId());
                SPUtil.getInstance(context).put("ali_device_id", pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).e("push start failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    public static void stopPush(Context context) {
        PushServiceFactory.init(context);
        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                MyLogger.ddLog(TAG).d("push stopped");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).e("push stop failed: " + errorCode + " " + errorMessage);
            }
        });
    }
}
