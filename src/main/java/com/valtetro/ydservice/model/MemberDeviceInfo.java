/*
 * Holds a nickname and uuid pair; MemberInfo keeps a list of these as its devices, each stored and
 * returned unchanged.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class MemberDeviceInfo implements Serializable {
    private String nickname;
    private String uuid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
