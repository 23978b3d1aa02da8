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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "GatewayInfo{uuid=" + uuid + ", nickname=" + nickname + ", online=" + online + "}";
    }
}
