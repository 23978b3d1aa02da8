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

    public String getTrans_secret() {
        return trans_secret;
    }
}
