/*
 * Bundles a device's nickname, its Permission tree and its list of Remind_time periods into one
 * serializable settings bean with plain accessors.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设备配置
 */
public class SensorSetting implements Serializable {
    /**
     * nickname:设备昵称
     * permission:设备权限 {@link Permission}
     * remind_time：设备触发时段 {@link Remind_time}
     */
    private String nickname;
    private Permission permission;
    /**
     * Every field is null until set. getRemind_time returns the stored list itself, so changes
     * made through the returned list also change this object's list.
     */
    private List<Remind_time> remind_time;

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

    public List<Remind_time> getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(List<Remind_time> remind_time) {
        this.remind_time = remind_time;
    }
}
