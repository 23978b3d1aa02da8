/*
 * Serializable bean for a gateway: uuid, nickname and an int online value, with getters only and
 * no setters.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A gateway (center) of the user.
 */
public class GatewayInfo implements Serializable {

    private String uuid;
    private String nickname;
    private int online;

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline() {
        return online;
    }
}
