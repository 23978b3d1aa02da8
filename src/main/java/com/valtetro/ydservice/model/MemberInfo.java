/*
 * Describes one member through plain getters and setters: avatar, nickname, userid and master
 * strings, a nested Contact, and a list of MemberDeviceInfo entries.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class MemberInfo implements Serializable {
    private String avatar;
    private Contact contact;
    /**
     * Stored as given rather than copied, and null until setDevices runs, so readers need a null
     * check before iterating.
     */
    private List<MemberDeviceInfo> devices;
    private String master;
    private String nickname;
    private String userid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<MemberDeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<MemberDeviceInfo> devices) {
        this.devices = devices;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Static nested type that holds only a phone string; getContact returns null until a Contact
     * is set, so getContact().getPhone() needs that check first.
     */
    public static class Contact implements Serializable {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

    }

}
