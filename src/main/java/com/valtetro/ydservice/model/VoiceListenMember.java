/*
 * Describes one listener entry by user identity strings plus several numeric values, including a
 * long time, all stored without checks.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class VoiceListenMember implements Serializable {
    private String avatar;
    /**
     * count is an int that defaults to 0, and no method here increments it, so the full value is
     * set each time.
     */
    private int count;
    /**
     * is_played is an int rather than a boolean, so any value may be stored; nothing here limits
     * it to 0 and 1.
     */
    private int is_played;
    private long time;
    private int type;
    private String userid;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIs_played() {
        return is_played;
    }

    public void setIs_played(int is_played) {
        this.is_played = is_played;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
