/*
 * Serializable bean of three String fields, each null until its setter runs; getters return the
 * stored value with no conversion or checks.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class GatewayInfo implements Serializable {
    private String nickname;
    /**
     * Kept as a String rather than a boolean, so any text is accepted.
     */
    private String online;
    private String uuid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
