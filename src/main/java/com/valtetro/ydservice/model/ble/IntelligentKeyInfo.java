/*
 * Serializable bean of six String fields with one plain getter and setter each. Values are stored
 * and returned unchanged, and every field is null until its setter is called. No field is parsed
 * or validated here, so the format of each string is whatever the caller supplies.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class IntelligentKeyInfo implements Serializable {
    private String app_version;
    private String ble_version;
    private String hardware_version;
    /**
     * Held as a String, so no format is enforced on it.
     */
    private String mac;
    private String model;
    private String sn;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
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
