package com.valtetro.ydblecore.bean;

import com.valtetro.ydblecore.itf.BaseBleCallback;

/**
 * One notification subscription: the service and characteristic UUIDs plus the callback for the
 * result and the values that follow.
 */
public class NotifyServiceCharInfo {

    private String serviceUUID;
    private String charUUID;

    private BaseBleCallback.SetNotifyCallback notifyCallback;

    public NotifyServiceCharInfo(String service_uuid, String char_uuid, BaseBleCallback.SetNotifyCallback callback) {
        serviceUUID = service_uuid;
        charUUID = char_uuid;
        notifyCallback = callback;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharUUID() {
        return charUUID;
    }

    public BaseBleCallback.SetNotifyCallback getNotifyCallback() {
        return notifyCallback;
    }
}
