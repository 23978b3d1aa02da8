/*
 * Mutable holder for one device record. It has two long values (ctime and time), text fields
 * (device_type, nickname, parent and uuid), two int values (onoff_line and power) and a nested
 * LockHarwareInfo. Each field has a plain getter and setter that stores or returns it unchanged,
 * with no validation or conversion.
 */
package com.valtetro.ydservice.model.lockModel;

public class LockDeviceInfo {
    private long ctime;
    private String device_type;
    private String nickname;
    private int onoff_line;
    private String parent;
    private int power;
    private long time;
    private String uuid;
    /**
     * Reference field that stays null until setHardware_info is called, so callers of
     * getHardware_info must allow for null; the numeric fields default to zero instead.
     */
    private LockHarwareInfo hardware_info;

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOnoff_line() {
        return onoff_line;
    }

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

    public LockHarwareInfo getHardware_info() {
        return hardware_info;
    }

    public void setHardware_info(LockHarwareInfo hardware_info) {
        this.hardware_info = hardware_info;
    }
}
