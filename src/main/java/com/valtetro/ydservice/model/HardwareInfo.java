/*
 * Collects identifying strings for one piece of hardware (lock_body_sn, mac, model, sn and uid)
 * plus a VersionInfo object, all stored and returned unchanged.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class HardwareInfo implements Serializable {
    private String lock_body_sn;
    private String mac;
    private String model;
    private String sn;
    private String uid;
    /**
     * The only field that is not a string; it stays null until setVersions runs, and serializing a
     * HardwareInfo requires this VersionInfo to be serializable.
     */
    private VersionInfo versions;

    public String getLock_body_sn() {
        return lock_body_sn;
    }

    public void setLock_body_sn(String lock_body_sn) {
        this.lock_body_sn = lock_body_sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public VersionInfo getVersions() {
        return versions;
    }

    public void setVersions(VersionInfo versions) {
        this.versions = versions;
    }

}
