package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A BLE key (token) of a lock; token and secret arrive AES encrypted from the server.
 */
public class BleKeyInfo implements Serializable {

    private int id;
    private String token;
    private String uuid;
    private String secret;
    private String address;
    private String transKey;
    private int used;
    private int operation;
    private int permission_state;
    private PeriodicityInfo periodicityInfo;
    private YDPermission permission;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAesSecret() {
        return secret;
    }

    public void setAesSecret(String aesSecret) {
        this.secret = aesSecret;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTransKey() {
        return transKey;
    }

    public void setTransKey(String transKey) {
        this.transKey = transKey;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getPermission_state() {
        return permission_state;
    }

    public void setPermission_state(int permission_state) {
        this.permission_state = permission_state;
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

    @Override
    public String toString() {
        return "BleKeyInfo{id=" + id + ", token=" + token + ", uuid=" + uuid + ", secret=" + secret + ", address=" + address + ", transKey=" + transKey + ", used=" + used + ", operation=" + operation + ", permission_state=" + permission_state + ", periodicityInfo=" + periodicityInfo + ", permission=" + permission + "}";
    }
}
