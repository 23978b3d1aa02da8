/*
 * Plain request bean, not Serializable, holding did, mac, model and sn. Each setter stores its
 * string as given, with no format check, and each getter returns it, or null if it was never set.
 */
package com.norbetro.ydblesdk.bean.v2;

/**
 * The fields of a device_regist request: device id, mac, model and serial number.
 */
public class DeviceRegistReq {

    private String did;
    private String mac;
    private String model;
    private String sn;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
