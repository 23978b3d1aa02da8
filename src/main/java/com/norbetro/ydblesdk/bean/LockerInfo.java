package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A lock of the user, as the server lists it and the lock reports it.
 */
public class LockerInfo implements Serializable {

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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public BleKeyInfo getBleKey() {
        return bleKey;
    }

    public void setBleKey(BleKeyInfo bleKey) {
        this.bleKey = bleKey;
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

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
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

    public String getZigbee_version() {
        return zigbee_version;
    }

    public void setZigbee_version(String zigbee_version) {
        this.zigbee_version = zigbee_version;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getFp_version() {
        return fp_version;
    }

    public void setFp_version(String fp_version) {
        this.fp_version = fp_version;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public int getFactory_state() {
        return factory_state;
    }

    public void setFactory_state(int factory_state) {
        this.factory_state = factory_state;
    }

    public int getHas_super() {
        return has_super;
    }

    public void setHas_super(int has_super) {
        this.has_super = has_super;
    }

    public int getThimble_status() {
        return thimble_status;
    }

    public void setThimble_status(int thimble_status) {
        this.thimble_status = thimble_status;
    }

    @Override
    public String toString() {
        return "LockerInfo{uuid=" + uuid + ", name=" + name + ", parent=" + parent + ", role=" + role + ", power=" + power + ", online=" + online + ", accepted=" + accepted + ", createTime=" + createTime + ", bleKey=" + bleKey + ", mac=" + mac + ", sn=" + sn + ", modelName=" + modelName + ", app_version=" + app_version + ", hardware_version=" + hardware_version + ", zigbee_version=" + zigbee_version + ", protocol_version=" + protocol_version + ", ble_version=" + ble_version + ", fp_version=" + fp_version + ", firmware_version=" + firmware_version + ", factory_state=" + factory_state + ", has_super=" + has_super + ", thimble_status=" + thimble_status + "}";
    }
}
