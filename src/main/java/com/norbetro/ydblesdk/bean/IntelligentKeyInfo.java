/*
 * Serializable bean for a smart key's identity, versions, battery level and challenge code. Each
 * field is copied in and out by its accessor, with no validation.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A smart key: identity, versions, battery and its challenge code.
 */
public class IntelligentKeyInfo implements Serializable {

    /**
     * uuid has a getter but no setter, so outside code can read it but never assign it.
     */
    private String uuid;
    private String mac;
    private String sn;
    private String model;
    private String app_version;
    private String hardware_version;
    /**
     * ble_version has a setter but no getter here, so it can be written but not read back.
     */
    private String ble_version;
    /**
     * setBattery keeps any int as given, negative or above 100 included, because it does no range
     * check.
     */
    private int battery;
    private String challenge_code;

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getChallenge_code() {
        return challenge_code;
    }

    public void setChallenge_code(String challenge_code) {
        this.challenge_code = challenge_code;
    }
}
