/*
 * Declares the HTTP calls for registering and binding a device and for getting or resetting its
 * BLE key. Every call reports its outcome through an OnUiCallBackListener rather than a return
 * value. The inline comments give the registration order: register, process BLE data, then user
 * bind.
 */
package com.norbetro.ydblesdk.http;

import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistReq;

public interface INetDeviceRegistManager {
    void deviceRegist(DeviceRegistReq deviceRegistReq, OnUiCallBackListener uiCallBackListener);// 设备注册--一步

    void bleDataProcess(String raw, OnUiCallBackListener uiCallBackListener);// 设备注册--二步--返回需要写入设备的数据给Android端

     void userBind(String uuid, OnUiCallBackListener uiCallBackListener);// 设备注册--三步

    void getBleKey(String uuid, OnUiCallBackListener uiCallBackListener);

    void resetBleKey(String uuid, OnUiCallBackListener uiCallBackListener);

    /**
     * Takes no device argument; the implementation posts an empty parameter map.
     */
    void getTime(OnUiCallBackListener uiCallBackListener);

     void deviceBindFinish(String uuid, OnUiCallBackListener uiCallBackListener);
}
