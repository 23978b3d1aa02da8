package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * The server reply to a gateway-less lock registration: its uuid and trans secret.
 */
public class UuidAndSecretInfo implements Serializable {

    private String uuid;
    private String trans_secret;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTrans_secret() {
        return trans_secret;
    }

    public void setTrans_secret(String trans_secret) {
        this.trans_secret = trans_secret;
    }

    @Override
    public String toString() {
        return "UuidAndSecretInfo{uuid=" + uuid + ", trans_secret=" + trans_secret + "}";
    }
}
