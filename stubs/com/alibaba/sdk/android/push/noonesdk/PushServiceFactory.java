// Stand-in for Aliyun push's PushServiceFactory (not served by any registry; the push host is not
// rebuilt): a local CloudPushService. register() gives this install a device id of its own (32 hex
// digits, made once and kept in the app's preferences) and reports success on the main thread;
// no push messages arrive from any server.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final String TAG = "PushServiceFactory";
    private static final String PREFS = "alicloud_push_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile LocalPushService sService;

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (PushServiceFactory.class) {
            if (sService == null || sService.context != app) {
                sService = new LocalPushService(app);
            }
        }
        Log.d(TAG, "init");
    }

    public static CloudPushService getCloudPushService() {
        if (sService == null) {
            throw new IllegalStateException("PushServiceFactory.init was not called");
        }
        return sService;
    }

    private static final class LocalPushService implements CloudPushService {
        final Context context;
        private String deviceId;

        LocalPushService(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context ctx, final CommonCallback callback) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            deviceId = id;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess("success");
                    }
                }
            });
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        /** Nothing is pushed to this stand-in, so turning the channel off always succeeds. */
        @Override
        public void turnOffPushChannel(final CommonCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess("success");
                    }
                }
            });
        }
    }
}
