/*
 * Keeps the state of one key as plain fields read and written through accessors, plus a nested
 * BleKeyPermission from the lockModel package. The only derived value is the permission status,
 * which prefers the nested permission object over the local field, so both storage paths matter
 * when changing either. Because the class is Serializable, serializing a key whose permission is
 * non-null works only if BleKeyPermission is Serializable too; otherwise it throws
 * NotSerializableException.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;
import com.valtetro.ydservice.model.lockModel.BleKeyPermission;


/**
 * 数据结构
 */
public class BleKeyInfo implements Serializable {
    /**
     * Holds one BLE key's identity, AES material, permission window and operation state. No setter
     * checks its input, so every value is stored exactly as given.
     */
    private int id;
    private String token;
    private String uuid;
    private String secret;
    private String aesCounterPrefix;
    private String address;
    private int permission_status;
    /**
     * When permission is non-null its status wins. For example, with a permission status of 2 and
     * permission_status 0, getPermission_status returns 2; only a null permission falls back to
     * permission_status.
     */
    private BleKeyPermission permission;
    private int operation;// 操作
    private int operation_stage;// 操作阶段

    private int ble_state;//ble操作状态
    /**
     * permission_begin and permission_end are longs with no stated unit and no check that begin
     * precedes end; unset, both read 0.
     */
    private long permission_end;// 权限截止日期
    private long permission_begin;// 权限开始时间
    /**
     * permission_state is a separate int from permission_status and is not consulted by
     * getPermission_status.
     */
    private int permission_state;
    private long mtime;

    /**
     * is_default, used and autoUnlock are ints rather than booleans, so values other than 0 and 1
     * are stored as given.
     */
    private int is_default;

    private int used;

    /**
     * threshold defaults to 0 and is not compared with anything in this class.
     */
    private int threshold;

    private int autoUnlock;

    private String  transKey;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The accessors are named AesSecret, but the value lives in the field secret.
     */
    public String getAesSecret() {
        return secret;
    }

    /**
     * setAesSecret writes the same field that getAesSecret reads; there is no separate aesSecret
     * field, so Java serialization carries the value under the name secret.
     */
    public void setAesSecret(String aesSecret) {
        this.secret = aesSecret;
    }

    public String getAesCounterPrefix() {
        return aesCounterPrefix;
    }

    public void setAesCounterPrefix(String aesCounterPrefix) {
        this.aesCounterPrefix = aesCounterPrefix;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Reads the status from permission when it is present, otherwise from the permission_status
     * field of this class.
     */
    public int getPermission_status() {
        return permission != null ? permission.getStatus() : permission_status;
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

    public int getBle_state() {
        return ble_state;
    }

    public void setBle_state(int ble_state) {
        this.ble_state = ble_state;
    }

    public long getPermission_end() {
        return permission_end;
    }

    public void setPermission_end(long permission_end) {
        this.permission_end = permission_end;
    }

    public long getPermission_begin() {
        return permission_begin;
    }

    public void setPermission_begin(long permission_begin) {
        this.permission_begin = permission_begin;
    }

    public int getPermission_state() {
        return permission_state;
    }

    public void setPermission_state(int permission_state) {
        this.permission_state = permission_state;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getTransKey() {
        return transKey;
    }

    public void setTransKey(String transKey) {
        this.transKey = transKey;
    }

    public int getAutoUnlock() {
        return autoUnlock;
    }

    public void setAutoUnlock(int autoUnlock) {
        this.autoUnlock = autoUnlock;
    }
}
