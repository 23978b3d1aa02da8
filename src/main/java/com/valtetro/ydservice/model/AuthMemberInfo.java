/*
 * Mutable Serializable bean for one member record: string fields for names, avatar and portrait
 * URL, user id and open-lock type, plus two int codes and a nested Settings object. Each field has
 * one getter and setter that store or return the value as given, with no checks. Until set, the
 * ints read 0 and the references read null.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class AuthMemberInfo implements Serializable {
    private int accepted;
    private String avatar;
    private String openlocktype;
    private String portraitUrl;
    private int role;
    /**
     * The setter keeps the caller's Settings reference, so later changes made through that object
     * show up here too.
     */
    private Settings settings;
    private String userName;
    private String userid;

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOpenlocktype() {
        return openlocktype;
    }

    public void setOpenlocktype(String openlocktype) {
        this.openlocktype = openlocktype;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
