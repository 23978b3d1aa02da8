/*
 * Static helpers for a device's video session: one reads four named status properties, and the
 * other asks the server to wake the device. Both post to the SaaS server through HttpApi, log the
 * elapsed milliseconds when a response arrives, and report through a GeneralCallback that must be
 * non-null because it is called without a check.
 */
package com.valtetro.ydservice.manager.impl;

import android.util.Log;

import com.valtetro.ydservice.entity.WakeupEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.DeviceStateInfo;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NetDeviceVideoManager {

    private final static String TAG = "NetDeviceVideoManager";

    /**
     * Asks get_device_status for xp2p_info, iot_did, iot_pid and wakeup_state. On success the
     * whole DeviceStateInfo is the single argument to onSuccess; on failure the callback's id is
     * passed as the error code.
     */
    public static void getDeviceX2PInfo(String uuid, final HttpInterface.GeneralCallback generalCallback) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/get_device_status");

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        String[] propList = {"xp2p_info", "iot_did", "iot_pid", "wakeup_state"};
        params.put("propList", propList);

        // Captured before posting; if the reply arrives 350 ms later, the log shows "spent 350".
        // No elapsed time is logged on the error path.
        long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<DeviceStateInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError: getDeviceX2PInfo" + e.getMessage());
                generalCallback.onError(id, e.getMessage());
            }

            @Override
            public void onResponse(DeviceStateInfo response, int id) {
                Log.i(TAG, "getDeviceX2PInfo response====" + response);
                Log.i(TAG, "getDeviceX2PInfo spent " + (System.currentTimeMillis() - time));
                if (!response.isSuccess()) {
                    generalCallback.onError(id, response.getErrMsg());
                } else {
                    generalCallback.onSuccess(response);
                }
            }
        }, url, "/v2/device/get_device_status", params);
    }


    /**
     * 唤醒设备
     *
     * @param uuid
     * @param generalCallback
     */
    public static void wakeupDevice(String uuid, final HttpInterface.GeneralCallback generalCallback) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/wake_up");

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);

        long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<WakeupEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "wakeupDevice onError====" + e.getMessage());
                // A LockinNetException carries its own error number, which becomes the error code;
                // any other exception falls back to the callback id.
                if (e instanceof HttpApi.LockinNetException) {
                    generalCallback.onError(((HttpApi.LockinNetException) e).getErrNo(), e.getMessage());
                } else {
                    generalCallback.onError(id, e.getMessage());
                }
            }

            @Override
            public void onResponse(WakeupEntity response, int id) {
                Log.i(TAG, "wakeupDevice response====" + response);
                Log.i(TAG, "wakeupDevice spent " + (System.currentTimeMillis() - time));
                if (!response.isSuccess()) {
                    // Here a server-side failure reports the entity's errNo as the code, whereas
                    // getDeviceX2PInfo reports the request id.
                    generalCallback.onError(response.getErrNo(), response.getErrMsg());
                } else {
                    generalCallback.onSuccess(response);
                }
            }
        }, url, "/v2/device/wake_up", params);
    }

}
