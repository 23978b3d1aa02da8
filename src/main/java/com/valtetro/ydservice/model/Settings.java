/*
 * Holds a device's nickname, its Permission tree and its NotifyInfo notification settings in a
 * serializable bean. Every field starts null, and each accessor reads or writes its own field
 * directly.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

/**
 * 设备配置
 */
public class Settings implements Serializable {
    private String nickname;
    private Permission permission;
    private NotifyInfo notify;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public NotifyInfo getNotify() {
        return notify;
    }

    public void setNotify(NotifyInfo notify) {
        this.notify = notify;
    }
}
