/*
 * Serializable bean for one BLE key of a lock. Every accessor copies its value straight in or out,
 * with no check, decryption or conversion.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A BLE key (token) of a lock; token and secret arrive AES encrypted from the server.
 */
public class BleKeyInfo implements Serializable {

    /**
     * id and uuid have getters but no setters, so outside this class they can only be read.
     */
    private int id;
    private String token;
    private String uuid;
    /**
     * The field is named secret, while its accessors are getAesSecret and setAesSecret. Code that
     * matches fields by name must use secret.
     */
    private String secret;
    private String address;
    private String transKey;
    private int used;
    /**
     * operation, permission_state, periodicityInfo and permission have setters and no getters
     * here, so they can be written but not read back through this class.
     */
    private int operation;
    private int permission_state;
    private PeriodicityInfo periodicityInfo;
    private YDPermission permission;

    public int getId() {
        return id;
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

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPermission_state(int permission_state) {
        this.permission_state = permission_state;
    }

    public void setPeriodicityInfo(PeriodicityInfo periodicityInfo) {
        this.periodicityInfo = periodicityInfo;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }
}
