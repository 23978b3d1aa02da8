/*
 * Describes one member as an avatar string, nickname, userid and a Settings object, each stored
 * and returned unchanged by its getter and setter.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class DeviceMemberInfo implements Serializable {
    private String avatar;
    private String nickname;
    /**
     * Null until setSettings runs, and getSettings returns the very object that was set, so
     * changes made through it show up here.
     */
    private Settings settings;
    private String userid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
