/*
 * Wraps the cloud service's device calls behind one shared instance. Most public methods build a
 * parameter map, post it through HttpApi to a path under the SaaS server URL, and turn the parsed
 * entity into one listener call: a null or unsuccessful reply goes out as false with an error
 * message, and a successful reply goes out as true with the whole entity. Only getUserDevices
 * changes shared state, rebuilding commonDeviceHashMap from each successful reply. The four
 * unbindOld methods go through HttpMethods instead, and oldCallback adapts their results to the
 * caller's listener together with the caller's request id.
 */
package com.valtetro.ydservice.manager.impl;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valtetro.ydservice.entity.BaseEntity;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.DeviceEntity;
import com.valtetro.ydservice.entity.DevicePropertyResultEntity;
import com.valtetro.ydservice.entity.ProductInfoEntity;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.loopj.android.http.RequestParams;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.listener.OnRequestCallBackListener;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.INetDeviceManager;
import com.valtetro.ydservice.model.DeviceStateInfo;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Callers reach it through getInstance; the private constructor leaves the eager static field as
 * the only instance.
 */
public class NetDeviceManager implements INetDeviceManager {
    private static final String TAG = "NetDeviceManager";

    private static final NetDeviceManager instance = new NetDeviceManager();

    public static NetDeviceManager getInstance() {
        return instance;
    }

    /**
     * Device cache keyed by uuid, filled only by getUserDevices. It stays empty until the first
     * successful reply, and a failed reply leaves the previous contents in place.
     */
    public final Map<String, CommonDevice> commonDeviceHashMap = new HashMap<>();


    private NetDeviceManager() {

    }

    @Override
    public void getUserDevices(final OnUiCallBackListener uiCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/userdevice/user_device_list");

        Map<String, Object> params = new HashMap<>();
        params.put("from", "2");
        params.put("pageNo", 1);
        params.put("pageSize", 25);

        System.currentTimeMillis();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<UserDevicesEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Unlike the other methods, this passes the Exception object itself to the
                // listener rather than its message string.
                Log.i(TAG, "get user devices onError " + id + "\n" + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e);
                }
            }

            @Override
            public void onResponse(UserDevicesEntity response, int id) {
                Log.i(TAG, "get user devices response====" + response);
                // Returning here, before the clear below, is what keeps the cached devices from
                // the last successful call when the server fails or returns nothing.
                if ((response == null) || (response.isSuccess() == false)) {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                    return;
                }


                List<CommonDevice> list = response.getData();

                // 以uuid为键缓存设备列表
                commonDeviceHashMap.clear();
                // A null or empty list still counts as success: the map ends up empty and the
                // listener is told true.
                if (list != null && list.size() > 0) {
                    for (CommonDevice commonDevice : list) {
                        // If two entries share a uuid, the later one in the list replaces the
                        // earlier; HashMap also accepts a null uuid as a key.
                        commonDeviceHashMap.put(commonDevice.getUuid(), commonDevice);
                    }
                }

                if (uiCallBackListener != null) {
                    // The listener is called only after the map is rebuilt, so it can read the new
                    // cache straight away.
                    uiCallBackListener.onUiCallback(true, response);
                }
            }
        }, url, "/v2/userdevice/user_device_list", params);

    }

    @Override
    public void getDeviceInfo(String uuid, OnUiCallBackListener uiCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/device_info");

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        HttpApi.getInstance().postMethod(new JsonEntityCallback<DeviceEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "get device info onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(DeviceEntity response, int id) {
                Log.i(TAG, "get device info  response====" + response);
                if ((response == null) || (response.isSuccess() == false)) {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                    return;
                }

                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(true, response);
                }
            }
        }, url, "/v2/device/device_info", params);

    }

    @Override
    public void getProductList(OnUiCallBackListener uiCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/product/product_list");

        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 100);
        HttpApi.getInstance().postMethod(new JsonEntityCallback<ProductInfoEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "get product list onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(ProductInfoEntity response, int id) {
                Log.i(TAG, "get product list response====" + response);
                if ((response == null) || (response.isSuccess() == false)) {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                    return;
                }

                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(true, response);
                }
            }
        }, url, "/v2/product/product_list", params);

    }

    /**
     * 云端解除设备绑定
     *
     * @param uuid       设备uuid
     * @param id         请求id
     * @param deleteData 非0时随请求一并提交
     */
    @Override
    public void unbindDevice(String uuid, int id, int deleteData, OnRequestCallBackListener onRequestCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/userdevice/device_unbind");

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // For example, deleteData 1 sends deleteData=1, while 0 leaves the key out of the request
        // entirely instead of sending 0.
        if (deleteData != 0) {
            params.put("deleteData", deleteData);
        }
        // Inside both callbacks, id names the callback's own parameter, which shadows this
        // method's argument. That callback value is what reaches the listener; the method's id
        // only reaches postMethod as its last argument.
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "get unbind device onError " + e);
                if (onRequestCallBackListener != null) {
                    onRequestCallBackListener.onRequestCallback(false, e.getMessage(), id);
                }
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                Log.i(TAG, "get unbind device response====" + response);
                if ((response == null) || (response.isSuccess() == false)) {
                    if (onRequestCallBackListener != null) {
                        onRequestCallBackListener.onRequestCallback(false, response == null ? "response is null" : response.getErrMsg(), id);
                    }
                    return;
                }
                if (onRequestCallBackListener != null) {
                    onRequestCallBackListener.onRequestCallback(true, response, id);
                }
            }
        }, url, "/v2/userdevice/device_unbind", params, id);
    }

    @Override
    public void unbindOldLockDevice(String uuid, int id, OnRequestCallBackListener onRequestCallBackListener) {
        String url = HttpUrl.SERVER_URL;

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // Uses the form-based HttpMethods.unBindLock with the uuid merged into the general
        // parameters. On success the listener gets true with null data and the id given to this
        // method, because oldCallback captures it.
        HttpMethods.unBindLock(null, oldParams(params), oldCallback(id, onRequestCallBackListener));
    }

    @Override
    public void unbindOldGatewayDevice(String uuid, int id, OnRequestCallBackListener onRequestCallBackListener) {
        String url = HttpUrl.SERVER_URL;

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // Same pattern as the lock unbind, through HttpMethods.unBindCenterDevice.
        HttpMethods.unBindCenterDevice(null, oldParams(params), oldCallback(id, onRequestCallBackListener));
    }

    @Override
    public void unbindOldCatEyeDevice(String uuid, int id, OnRequestCallBackListener onRequestCallBackListener) {
        String url = HttpUrl.SERVER_URL;

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // Unlike the other old unbinds, this sends the signed-in user's phone and the uuid as
        // separate arguments, so GlobalParam.mUserInfo must be set before the call or getPhone
        // throws.
        HttpMethods.unBindDoorMirror(null, GlobalParam.mUserInfo.getPhone(), uuid, oldCallback(id, onRequestCallBackListener));
    }

    @Override
    public void unbindOldDDSDevice(String uuid, int id, OnRequestCallBackListener onRequestCallBackListener) {
        String url = HttpUrl.SERVER_URL;

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // Same pattern as the lock unbind, through HttpMethods.unBindSensor.
        HttpMethods.unBindSensor(null, oldParams(params), oldCallback(id, onRequestCallBackListener));
    }

    @Override
    public void getDeviceAutoUpdateState(String uuid, int id, OnRequestCallBackListener onRequestCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/get_device_status");

        Map<String, Object> params = new HashMap<>();
        String[] propList = {"ota_auto_upgrade_on"};
        params.put("uuid", uuid);
        params.put("propList", propList);


        HttpApi.getInstance().postMethod(new JsonEntityCallback<DeviceStateInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "getDeviceAutoUpdateState onError " + e);
                if (onRequestCallBackListener != null) {
                    onRequestCallBackListener.onRequestCallback(false, e.getMessage(), id);
                }
            }

            @Override
            public void onResponse(DeviceStateInfo response, int id) {
                Log.i(TAG, "getDeviceAutoUpdateState response====" + response);
                if ((response == null) || (response.isSuccess() == false)) {
                    if (onRequestCallBackListener != null) {
                        onRequestCallBackListener.onRequestCallback(false, response == null ? "response is null" : response.getErrMsg(), id);
                    }
                    return;
                }
                if (onRequestCallBackListener != null) {
                    onRequestCallBackListener.onRequestCallback(true, response, id);
                }
            }
        }, url, "/v2/device/get_device_status", params, id);
    }


    @Override
    public void setDeviceAutoUpdate(String uuid, boolean autoUpdate, OnUiCallBackListener uiCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/device_set");

        Map<String, Object> params = new HashMap<>();
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("val", autoUpdate ? "1" : "0");
        params.put("uuid", uuid);
        params.put("setPropertyName", "ota_auto_upgrade_on");
        params.put("setPropertyValue", paramsJson);

        HttpApi.getInstance().postMethod(new JsonEntityCallback<DevicePropertyResultEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "setDeviceAutoUpdate onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(DevicePropertyResultEntity response, int id) {
                Log.i(TAG, "setDeviceAutoUpdate response====" + response);
                if ((response == null) || (response.isSuccess() == false)) {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                    return;
                }

                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(true, response);
                }
            }
        }, url, "/v2/device/device_set", params);

    }

    @Override
    public void setDeviceRename(String uuid, String name, OnUiCallBackListener uiCallBackListener) {
        String server = HttpCommonUrl.getSaasServerUrl();
        String url = server.concat("/v2/device/update_device_name");

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("nickName", name);
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "setDeviceRename onError " + e);
                if (uiCallBackListener != null) {
                    uiCallBackListener.onUiCallback(false, e.getMessage());
                }
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                // The success test is written first here, but the outcome matches the early-return
                // pattern elsewhere: null or unsuccessful gives false with a message. The reply is
                // not logged.
                if (response != null && response.isSuccess()) {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(true, response);
                    }
                } else {
                    if (uiCallBackListener != null) {
                        uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
                    }
                }
            }
        }, url, "/v2/device/update_device_name", params);
    }

    /** The old (signed form) API's parameters for an unbind request. */
    private static RequestParams oldParams(Map<String, Object> params) {
        // Starts from the common request parameters and falls back to an empty RequestParams when
        // none are returned, so the map's entries are always added to a usable object.
        RequestParams requestParams = HttpManager.getGeneralParam(null, "");
        if (requestParams == null) {
            requestParams = new RequestParams();
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Each value goes through String.valueOf: an Integer 1 becomes "1" and a null value
            // becomes the text "null".
            requestParams.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return requestParams;
    }

    /** Reports an old-API unbind to the listener once, with its request id. */
    private static HttpInterface.GeneralCallback oldCallback(final int id, final OnRequestCallBackListener listener) {
        return new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The old API's success objects are discarded, so callers get null data and can
                // use only the flag and the id.
                if (listener != null) listener.onRequestCallback(true, null, id);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) listener.onRequestCallback(false, errMsg, id);
            }

            @Override
            public void onWrong(int status, String msg) {
                // onWrong and onError both report false; the numeric status or error code is
                // dropped and only the message and request id are passed on.
                if (listener != null) listener.onRequestCallback(false, msg, id);
            }
        };
    }
}
