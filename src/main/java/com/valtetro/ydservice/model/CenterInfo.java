/*
 * Holds one unit's counts, flags, identifiers, a HardwareInfo and a SettingsOld object through
 * plain getter/setter pairs, with no checks and no derived values. In a new object every int field
 * is 0, time is 0L and every reference is null until a setter runs. Each setter simply overwrites
 * the previous value, so the last call wins.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

/**
 * Implements Serializable, so Java serialization writes every field, and it succeeds only if the
 * HardwareInfo and SettingsOld objects it holds are serializable too.
 */
public class CenterInfo implements Serializable {
    private int accepted;
    private HardwareInfo hardwareInfo;
    private String model;
    private int onoff_line;
    private int related_device_count;
    private int role;
    private SettingsOld settings;
    private String sn;
    /**
     * Stored as a long, unlike the int counters here, so values above 2147483647 fit; the class
     * does not say which unit it counts in.
     */
    private long time;
    private String uuid;

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOnoff_line() {
        return onoff_line;
    }

    public void setOnoff_line(int onoff_line) {
        this.onoff_line = onoff_line;
    }

    public int getRelated_device_count() {
        return related_device_count;
    }

    public void setRelated_device_count(int related_device_count) {
        this.related_device_count = related_device_count;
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
