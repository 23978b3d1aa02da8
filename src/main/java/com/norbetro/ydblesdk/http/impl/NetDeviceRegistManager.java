/*
 * Implements the registration and BLE key calls as HTTP POSTs to the server base URL, with one
 * method per endpoint. Each method builds a parameter map, notes the start time and hands HttpApi
 * an anonymous callback typed to its reply class. That callback logs the reply and elapsed
 * milliseconds, then reports to the caller's listener: (true, reply object) when the reply exists
 * and reports success, otherwise (false, message string). The second argument's type therefore
 * changes with the flag. The manager keeps no per-call state and does not enforce any call order.
 */
package com.norbetro.ydblesdk.http.impl;

import com.valtetro.ydservice.entity.BaseEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;
import com.norbetro.ydblesdk.bean.v2.BleDataProcessRes;
import com.norbetro.ydblesdk.bean.v2.BleKeyRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistReq;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistRes;
import com.norbetro.ydblesdk.bean.v2.TimeRes;
import com.norbetro.ydblesdk.http.INetDeviceRegistManager;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NetDeviceRegistManager implements INetDeviceRegistManager {

    /**
     * Log tag from the class's simple name, "NetDeviceRegistManager".
     */
    private static final String TAG = NetDeviceRegistManager.class.getSimpleName();
    /**
     * Built eagerly when the class loads; the private constructor stops other instances from being
     * made.
     */
    private static final NetDeviceRegistManager instance = new NetDeviceRegistManager();

    private NetDeviceRegistManager() {
    }

    /**
     * Returns the single eagerly built instance, so repeated calls give the same object.
     */
    public static NetDeviceRegistManager getInstance() {

        return instance;
    }

    /**
     * Step one of registration: sends did, model, mac and sn from the request. deviceRegistReq
     * must not be null, because its getters are called at once. On success the listener gets a
     * DeviceRegistRes.
     */
    @Override
    public void deviceRegist(DeviceRegistReq deviceRegistReq, final OnUiCallBackListener uiCallBackListener) {

        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/userdevice/device_regist";
        Map<String, Object> paramMaps = new HashMap<>();
        paramMaps.put("did", deviceRegistReq.getDid());
        paramMaps.put("model", deviceRegistReq.getModel());
        paramMaps.put("mac", deviceRegistReq.getMac());

        // HashMap accepts null values, so a null sn still leaves the "sn" key present in the map.
        paramMaps.put("sn", deviceRegistReq.getSn());

        // Captured by the anonymous callback, so Java requires it to be final. The spent logs
        // subtract it: a request started at 1000 ms and answered at 1350 ms logs spent 350.
        final long time = System.currentTimeMillis();
        // The full URL is base plus path, and the same path string is passed again as a separate
        // argument to postMethod.
        HttpApi.getInstance().postMethod(new JsonEntityCallback<DeviceRegistRes>() {

            // Request failure: the listener gets false with the exception's message, which can be
            // null for exceptions created without one.
            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("device regist onError " + e);
                // A null listener is allowed; the result is then only logged.
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(DeviceRegistRes response, int id) {
                MyLogger.ddLog(TAG).i("device regist response====" + response);
                MyLogger.ddLog(TAG).i("device regist spent " + (System.currentTimeMillis() - time));

                // A null reply yields the literal "response is null". A non-null reply whose
                // isSuccess is false goes to the else branch with its own error text.
                if (response != null && response.isSuccess()) {
                    // Measured from the same start time as the log above, but taken after the
                    // success check.
                    MyLogger.ddLog(TAG).i("device regist parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        // getErrMsg from the base entity is forwarded unchanged as the failure
                        // message.
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/userdevice/device_regist", paramMaps);


    }


    /**
     * Step two: posts the raw BLE data string under the key "raw". On success the listener gets a
     * BleDataProcessRes.
     */
    @Override
    public void bleDataProcess(String raw, final OnUiCallBackListener uiCallBackListener) {


        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/device/ble/ble_data_process";
        Map<String, Object> paramMaps = new HashMap<>();
        // raw goes into the map without checks; null or empty text is not rejected here.
        paramMaps.put("raw", raw);

        final long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BleDataProcessRes>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("ble data process onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(BleDataProcessRes response, int id) {
                MyLogger.ddLog(TAG).i("ble data process response====" + response);
                MyLogger.ddLog(TAG).i("ble data process spent " + (System.currentTimeMillis() - time));

                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("ble data process parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/device/ble/ble_data_process", paramMaps);

    }

    /**
     * Step three: binds the device identified by uuid. The listener's second argument on success
     * is the reply object itself.
     */
    @Override
    public void userBind(String uuid, final OnUiCallBackListener uiCallBackListener) {


        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/userdevice/user_bind";
        Map<String, Object> paramMaps = new HashMap<>();
        paramMaps.put("uuid", uuid);

        final long time = System.currentTimeMillis();
        // Typed only as BaseEntity, so a successful bind delivers just the base fields and no
        // payload.
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("user bind onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                MyLogger.ddLog(TAG).i("user bind response====" + response);
                MyLogger.ddLog(TAG).i("user bind spent " + (System.currentTimeMillis() - time));

                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("user bind parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/userdevice/user_bind", paramMaps);

    }


    /**
     * Requests the BLE key for the device with this uuid. Success delivers a BleKeyRes, whose key
     * text is masked only when printed.
     */
    @Override
    public void getBleKey(String uuid, final OnUiCallBackListener uiCallBackListener) {


        // The base URL is read from HttpCommonUrl on every call, so a changed server address takes
        // effect on the next request.
        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/device/ble/get_ble_key";
        Map<String, Object> paramMaps = new HashMap<>();
        paramMaps.put("uuid", uuid);

        final long time = System.currentTimeMillis();
        // The type argument fixes the class passed to onResponse, here BleKeyRes.
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BleKeyRes>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("get ble key onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(BleKeyRes response, int id) {
                // Printing the whole reply goes through BleKeyRes's toString, which masks bleKey
                // but shows every other field.
                MyLogger.ddLog(TAG).i("get ble key response====" + response);
                MyLogger.ddLog(TAG).i("get ble key spent " + (System.currentTimeMillis() - time));

                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("get ble key parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/device/ble/get_ble_key", paramMaps);

    }

    /**
     * Same request shape and reply type as getBleKey, but posted to the reset endpoint. The
     * listener cannot tell the two results apart by type.
     */
    @Override
    public void resetBleKey(String uuid, final OnUiCallBackListener uiCallBackListener) {


        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/device/ble/reset_ble_key";
        Map<String, Object> paramMaps = new HashMap<>();
        paramMaps.put("uuid", uuid);

        final long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BleKeyRes>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("reset ble key onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(BleKeyRes response, int id) {
                MyLogger.ddLog(TAG).i("reset ble key response====" + response);
                MyLogger.ddLog(TAG).i("reset ble key spent " + (System.currentTimeMillis() - time));

                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("reset ble key parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/device/ble/reset_ble_key", paramMaps);

    }

    /**
     * Takes no device id; on success it delivers a TimeRes.
     */
    @Override
    public void getTime( final OnUiCallBackListener uiCallBackListener) {


        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/device/get_time";
        // Left empty, yet postMethod still receives a non-null map.
        HashMap<String, Object> paramMaps = new HashMap<>();

        final long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<TimeRes>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("get time onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(TimeRes response, int id) {
                MyLogger.ddLog(TAG).i("get time response====" + response);
                MyLogger.ddLog(TAG).i("get time spent " + (System.currentTimeMillis() - time));

                // No TimeRes field is read here; the caller takes the time from the object it
                // receives.
                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("get time parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/device/get_time", paramMaps);

    }

    /**
     * Marks binding as finished for uuid and delivers a DeviceRegistFinishRes on success. Nothing
     * here checks that the earlier registration steps ran first.
     */
    @Override
    public void deviceBindFinish(String uuid, final OnUiCallBackListener uiCallBackListener) {


        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/userdevice/device_bind_finish";
        Map<String, Object> paramMaps = new HashMap<>();
        // uuid is put in the map as given, without validation, just as in userBind and the key
        // calls.
        paramMaps.put("uuid", uuid);

        final long time = System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<DeviceRegistFinishRes>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogger.ddLog(TAG).i("device bind finish onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(DeviceRegistFinishRes response, int id) {
                MyLogger.ddLog(TAG).i("device bind finish response====" + response);
                MyLogger.ddLog(TAG).i("device bind finish spent " + (System.currentTimeMillis() - time));

                // Only this branch passes the typed reply object; every failure path passes a
                // String.
                if (response != null && response.isSuccess()) {
                    MyLogger.ddLog(TAG).i("device bind finish parseObject spent " + (System.currentTimeMillis() - time));

                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }

            }
        }, url, "/v2/userdevice/device_bind_finish", paramMaps);

    }
}
