/*
 * Mutable Serializable bean for one device record. It holds string fields such as serial number,
 * uuid, model, nickname, geo and network info, plus int codes for accepted, at-home, power and
 * role, two long values and a nested SettingsOld object. Getters and setters store or return each
 * value as given, with no checks. Until set, the numbers read 0 and the references read null.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class CatCameraInfo implements Serializable {
    private int accepted;
    private int at_home;
    private String geo;
    private String hardware_info;
    private String inet;
    private String master;
    private String model;
    private String nickname;
    /**
     * Stored as long, so the int overload of its setter widens into it without loss.
     */
    private long onoff_line;
    private String parent;
    private int power;
    private int role;
    /**
     * The setter keeps the caller's SettingsOld reference, so changes made through that object
     * later show up here.
     */
    private SettingsOld settings;
    private String sn;
    /**
     * A long, unlike the int fields, so values beyond the int range fit.
     */
    private long time;
    private String uuid;

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public int getAt_home() {
        return at_home;
    }

    public void setAt_home(int at_home) {
        this.at_home = at_home;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public String getHardware_info() {
        return hardware_info;
    }

    public void setHardware_info(String hardware_info) {
        this.hardware_info = hardware_info;
    }

    public String getInet() {
        return inet;
    }

    public void setInet(String inet) {
        this.inet = inet;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getOnoff_line() {
        return onoff_line;
    }

    public void setOnoff_line(long onoff_line) {
        this.onoff_line = onoff_line;
    }

    /**
     * Overload for int arguments. Java picks it when the argument is an int and the long version
     * when it is a long. Both end in the same long field, for example 42 is stored as 42L.
     */
    public void setOnoff_line(int onoff_line) {
        this.onoff_line = onoff_line;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public SettingsOld getSettings() {
        return settings;
    }

    public void setSettings(SettingsOld settings) {
        this.settings = settings;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
