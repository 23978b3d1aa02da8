/*
 * Mutable Serializable bean of twenty-three fields: seventeen Strings, four ints, one long and one
 * BleKeyInfo reference. Each field has one getter and one setter that store and return the value
 * unchanged, with no validation or derived values. Values such as accepted and online are Strings
 * rather than booleans, so callers compare text. Reference fields start at null and numeric fields
 * at 0.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class LockerInfo implements Serializable {
    /**
     * Compare this text with equals, not ==, since == tests whether two Strings are the same
     * object and can be false for equal text.
     */
    private String accepted;
    private String app_version;
    /**
     * Holds the BleKeyInfo object itself; getBleKey returns that same object, so changes made
     * through it alter this record.
     */
    private BleKeyInfo bleKey;
    private String ble_version;
    /**
     * A long, so values above Integer.MAX_VALUE, 2147483647, fit without overflow.
     */
    private long createTime;
    private int factory_state;
    private String fp_version;
    private String hardware_version;
    /**
     * An int, not a boolean; setHas_super accepts any int value.
     */
    private int has_super;
    /**
     * Separate from sn; the two are independent Strings and neither is derived from the other.
     */
    private String lockbody_sn;
    private String lockbody_version;
    private String mac;
    private String modelName;
    private String name;
    /**
     * Same name and type as GatewayInfo.online, but the two classes share no code, so each must be
     * filled separately.
     */
    private String online;
    private String parent;
    /**
     * No bounds are enforced; the setter stores negative or very large values unchanged.
     */
    private int power;
    /**
     * Spelled protocol_version here, while LockStatusInfo uses protocol_versiohn, so code moving
     * values between them must map the names by hand.
     */
    private String protocol_version;
    private String role;
    private String sn;
    private int thimble_status;
    /**
     * Plain String with no format check; java.util.UUID is not used to parse it.
     */
    private String uuid;
    private String zigbee_version;

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public BleKeyInfo getBleKey() {
        return bleKey;
    }

    public void setBleKey(BleKeyInfo bleKey) {
        this.bleKey = bleKey;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFactory_state() {
        return factory_state;
    }

    public void setFactory_state(int factory_state) {
        this.factory_state = factory_state;
    }

    public String getFp_version() {
        return fp_version;
    }

    public void setFp_version(String fp_version) {
        this.fp_version = fp_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public int getHas_super() {
        return has_super;
    }

    public void setHas_super(int has_super) {
        this.has_super = has_super;
    }

    public String getLockbody_sn() {
        return lockbody_sn;
    }

    public void setLockbody_sn(String lockbody_sn) {
        this.lockbody_sn = lockbody_sn;
    }

    public String getLockbody_version() {
        return lockbody_version;
    }

    public void setLockbody_version(String lockbody_version) {
        this.lockbody_version = lockbody_version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getThimble_status() {
        return thimble_status;
    }

    public void setThimble_status(int thimble_status) {
        this.thimble_status = thimble_status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getZigbee_version() {
        return zigbee_version;
    }

    public void setZigbee_version(String zigbee_version) {
        this.zigbee_version = zigbee_version;
    }

}
