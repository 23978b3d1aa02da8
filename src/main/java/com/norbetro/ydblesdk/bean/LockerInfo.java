/*
 * Serializable view of one lock: its identity, role and state flags, firmware versions and BLE
 * key. Only name can be changed through this class. Every other field is read by a getter and
 * takes its value when the object is built or deserialized.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A lock of the user, as the server lists it and the lock reports it.
 */
public class LockerInfo implements Serializable {

    /**
     * Fields that the source leaves out keep Java defaults: null for the strings and bleKey, and 0
     * for the ints and createTime.
     */
    private String uuid;
    private String name;
    private String parent;  // "GOD" for a lock without gateway
    private int role;
    private int power;
    private int online;
    private int accepted;
    private long createTime;
    private BleKeyInfo bleKey;
    private String mac;
    private String sn;
    private String modelName;
    private String app_version;
    private String hardware_version;
    private String zigbee_version;
    private String protocol_version;
    private String ble_version;
    private String fp_version;
    private String firmware_version;
    private int factory_state;
    private int has_super;
    private int thimble_status;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compare parent with "GOD" using equals, not ==. A deserialized string is a different object
     * from the literal, so == would be false even when the text matches.
     */
    public String getParent() {
        return parent;
    }

    public int getRole() {
        return role;
    }

    public int getPower() {
        return power;
    }

    public int getOnline() {
        return online;
    }

    public int getAccepted() {
        return accepted;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * getBleKey returns the held BleKeyInfo itself, not a copy. A caller's setToken or setUsed on
     * it therefore changes this lock's key.
     */
    public BleKeyInfo getBleKey() {
        return bleKey;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public String getModelName() {
        return modelName;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public String getZigbee_version() {
        return zigbee_version;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public String getFp_version() {
        return fp_version;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public int getFactory_state() {
        return factory_state;
    }

    public int getHas_super() {
        return has_super;
    }

    public int getThimble_status() {
        return thimble_status;
    }
}
