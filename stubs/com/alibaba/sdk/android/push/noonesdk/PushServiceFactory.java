// Stand-in for Aliyun push's PushServiceFactory (not served by any registry): a local
// CloudPushService. register() gives this install a device id of its own (32 hex
// digits, made once and kept in the app's preferences), connects with it to the push server's
// stand-in (standin.push.PushServer) and reports success on the main thread. Each notification sent
// to that device id is handed, on the main thread, to the app's MessageReceiver as the SDK does: a
// broadcast com.alibaba.sdk.android.push.RECEIVE to the app's package with title, summary, and the
// extras as string extras named by "extraKeys" (MessageReceiver.onReceive reads them back).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Map;
import java.util.UUID;

import standin.push.PushServer;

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
                if (sService != null) { // the app started again: its earlier run receives nothing more
                    PushServer.disconnect(sService.deviceId);
                }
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
            final Handler main = new Handler(Looper.getMainLooper());
            PushServer.connect(id, new PushServer.Device() {
                @Override
                public void receive(final String title, final String summary, final Map<String, String> extras) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(context.getPackageName());
                            intent.putExtra("title", title).putExtra("summary", summary);
                            intent.putExtra("extraKeys", extras.keySet().toArray(new String[0]));
                            for (Map.Entry<String, String> e : extras.entrySet()) {
                                intent.putExtra(e.getKey(), e.getValue());
                            }
                            context.sendBroadcast(intent);
                        }
                    });
                }
            });
            main.post(new Runnable() {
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

        /** Disconnects from the push server: nothing more reaches this install; always succeeds. */
        @Override
        public void turnOffPushChannel(final CommonCallback callback) {
            PushServer.disconnect(deviceId);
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
