/*
 * Holds one characteristic write request: the service and characteristic UUIDs, the bytes to send,
 * whether to write without a response, and the callback for the outcome. Every field except the
 * characteristic UUID is fixed at construction.
 */
package com.valtetro.ydblecore.bean;

import com.valtetro.ydblecore.itf.BaseBleCallback;

public class WriteServiceCharInfo {

    private String serviceUUID;
    private String charUUID;

    private BaseBleCallback.CharWriteCallback writeCallback;

    private byte[] writeData;

    /**
     * The constructor always overwrites this false initializer.
     */
    private boolean isNoRsp = false;

    public WriteServiceCharInfo(String service_uuid, String char_uuid, byte[] data,boolean is_no_rsp, BaseBleCallback.CharWriteCallback callback){
        serviceUUID = service_uuid;
        charUUID = char_uuid;
        writeCallback = callback;
        isNoRsp = is_no_rsp;
        writeData = data;
    }

    public boolean isNoRsp() {
        return isNoRsp;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharUUID() {
        return charUUID;
    }

    public void setCharUUID(String char_uuid) {
        this.charUUID = char_uuid;
    }

    public BaseBleCallback.CharWriteCallback getWriteCallback() {
        return writeCallback;
    }

    /**
     * This returns the stored array reference, so a caller who changes its array after
     * construction also changes what is read here.
     */
    public byte[] getWriteData() {
        return writeData;
    }

}
