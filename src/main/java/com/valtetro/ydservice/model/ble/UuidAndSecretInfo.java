/*
 * Serializable bean of a long timestamp and three Strings, each with a plain getter and setter
 * that store and return values unchanged.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class UuidAndSecretInfo implements Serializable {
    /**
     * A long; nothing here compares it with the current time or checks its range.
     */
    private long timestamp;
    /**
     * Kept as text; nothing here decodes it or checks its length.
     */
    private String trans_secret;
    private String trans_secret_key;
    private String uuid;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTrans_secret() {
        return trans_secret;
    }

    public void setTrans_secret(String trans_secret) {
        this.trans_secret = trans_secret;
    }

    public String getTrans_secret_key() {
        return trans_secret_key;
    }

    public void setTrans_secret_key(String trans_secret_key) {
        this.trans_secret_key = trans_secret_key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
