/*
 * Holds one characteristic read request: the service UUID, the characteristic UUID and the
 * callback that receives the result.
 */
package com.valtetro.ydblecore.bean;

import com.valtetro.ydblecore.itf.BaseBleCallback;

public class ReadServiceCharInfo {

    private String serviceUUID;
    private String charUUID;

    private BaseBleCallback.CharReadCallback charReadCallback;

    public ReadServiceCharInfo(String service_uuid, String char_uuid, BaseBleCallback.CharReadCallback callback){
        serviceUUID = service_uuid;
        charUUID = char_uuid;
        charReadCallback = callback;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharUUID() {
        return charUUID;
    }

    /**
     * This changes only the characteristic UUID; the service UUID and the callback keep their
     * constructor values.
     */
    public void setCharUUID(String char_uuid) {
        this.charUUID = char_uuid;
    }

    public BaseBleCallback.CharReadCallback getCharReadCallback() {
        return charReadCallback;
    }
}
