/*
 * Mutable Serializable bean of sixteen fields that groups scalar values with two nested beans, a
 * PeriodicityInfo and a YDPermission. Setters store values and references as given, and getters
 * return the same references, so changing a nested bean obtained from getPeriodicityInfo or
 * getPermission changes this object too. Numeric fields start at 0 and reference fields at null.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class LockPasswordInfo implements Serializable {
    /**
     * A long, unlike the int id and status, so it can hold values past Integer.MAX_VALUE such as
     * 3000000000L.
     */
    private long createTime;
    private String description;
    private int id;
    private int is_default;
    private String name;
    private int notify;
    private int operation;
    private int operation_stage;
    /**
     * Null until setPeriodicityInfo runs; code reading its begin, end or valid_days must handle
     * that case.
     */
    private PeriodicityInfo periodicityInfo;
    /**
     * Shared reference: one YDPermission can be set on several objects, and a change made through
     * any of them is seen by all.
     */
    private YDPermission permission;
    /**
     * An int kept apart from permission.status; setting one never updates the other.
     */
    private int permission_state;
    /**
     * Stored as a String, so leading zeros as in 0123 are kept, which an int field would drop.
     */
    private String pwdValue;
    private int pwd_state;
    private int status;
    /**
     * Independent of createTime; both are longs and nothing here ties one to the other.
     */
    private long time;
    private String userid;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation_stage() {
        return operation_stage;
    }

    public void setOperation_stage(int operation_stage) {
        this.operation_stage = operation_stage;
    }

    public PeriodicityInfo getPeriodicityInfo() {
        return periodicityInfo;
    }

    public void setPeriodicityInfo(PeriodicityInfo periodicityInfo) {
        this.periodicityInfo = periodicityInfo;
    }

    public YDPermission getPermission() {
        return permission;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }

    public int getPermission_state() {
        return permission_state;
    }

    public void setPermission_state(int permission_state) {
        this.permission_state = permission_state;
    }

    public String getPwdValue() {
        return pwdValue;
    }

    public void setPwdValue(String pwdValue) {
        this.pwdValue = pwdValue;
    }

    public int getPwd_state() {
        return pwd_state;
    }

    public void setPwd_state(int pwd_state) {
        this.pwd_state = pwd_state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
