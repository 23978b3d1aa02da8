/*
 * Mutable Serializable bean of twenty-four fields, nine Strings and fifteen ints, each with one
 * getter and one setter that store and return the value with no other logic. Nothing here checks a
 * value or relates one field to another, so an int such as back_ir_enable may hold any int, not
 * only 0 or 1. Int fields read 0 and String fields null until their setters run, so a new instance
 * cannot be told apart from one whose ints were all set to 0.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class LockStatusInfo implements Serializable {
    /**
     * Held as text, like the other eight String fields; no version parsing or comparison happens
     * here.
     */
    private String app_version;
    private int back_ir_enable;
    /**
     * An int with no range check; setBack_light stores negatives and large values unchanged.
     */
    private int back_light;
    private int backlock;
    private String ble_version;
    /**
     * An int, not a String, so this field carries a number only.
     */
    private int chaotic_password;
    private String fp_version;
    private String hardware_version;
    private int infrared_status;
    private String kernel_version;
    private int local_warn;
    /**
     * Separate from local_warn; setting one never changes the other.
     */
    private int local_warn_check;
    private String lockbody_version;
    /**
     * Accessor names repeat this spelling exactly, getLocke_error_fp_warn and
     * setLocke_error_fp_warn, so callers must use it as written.
     */
    private int locke_error_fp_warn;
    /**
     * An int rather than a boolean, so more than two states can be stored.
     */
    private int locked_status;
    private String media_version;
    private int metal_touch_enable;
    /**
     * Accessors keep this spelling, getProtocol_versiohn and setProtocol_versiohn, while
     * LockerInfo names its field protocol_version, so values must be copied across by hand.
     */
    private String protocol_versiohn;
    /**
     * unclosewarntime and unlatchwarntime carry no unit in this class; each int is stored exactly
     * as passed.
     */
    private int unclosewarntime;
    private int unlatchwarntime;
    /**
     * No bounds are enforced; setVoice_size stores 0, negatives or very large values as given.
     */
    private int voice_size;
    private int voice_status;
    /**
     * An int whose allowed values are not defined here; any int is kept.
     */
    private int wakeupmodel;
    /**
     * Last of the String fields; like them it is null until set and stored without trimming.
     */
    private String zigbee_version;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public int getBack_ir_enable() {
        return back_ir_enable;
    }

    public void setBack_ir_enable(int back_ir_enable) {
        this.back_ir_enable = back_ir_enable;
    }

    public int getBack_light() {
        return back_light;
    }

    public void setBack_light(int back_light) {
        this.back_light = back_light;
    }

    public int getBacklock() {
        return backlock;
    }

    public void setBacklock(int backlock) {
        this.backlock = backlock;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public int getChaotic_password() {
        return chaotic_password;
    }

    public void setChaotic_password(int chaotic_password) {
        this.chaotic_password = chaotic_password;
    }

    public String getFp_version() {
        return fp_version;
    }

    public void setFp_version(String fp_version) {
        this.fp_version = fp_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public int getInfrared_status() {
        return infrared_status;
    }

    public void setInfrared_status(int infrared_status) {
        this.infrared_status = infrared_status;
    }

    public String getKernel_version() {
        return kernel_version;
    }

    public void setKernel_version(String kernel_version) {
        this.kernel_version = kernel_version;
    }

    public int getLocal_warn() {
        return local_warn;
    }

    public void setLocal_warn(int local_warn) {
        this.local_warn = local_warn;
    }

    public int getLocal_warn_check() {
        return local_warn_check;
    }

    public void setLocal_warn_check(int local_warn_check) {
        this.local_warn_check = local_warn_check;
    }

    public String getLockbody_version() {
        return lockbody_version;
    }

    public void setLockbody_version(String lockbody_version) {
        this.lockbody_version = lockbody_version;
    }

    public int getLocke_error_fp_warn() {
        return locke_error_fp_warn;
    }

    public void setLocke_error_fp_warn(int locke_error_fp_warn) {
        this.locke_error_fp_warn = locke_error_fp_warn;
    }

    public int getLocked_status() {
        return locked_status;
    }

    public void setLocked_status(int locked_status) {
        this.locked_status = locked_status;
    }

    public String getMedia_version() {
        return media_version;
    }

    public void setMedia_version(String media_version) {
        this.media_version = media_version;
    }

    public int getMetal_touch_enable() {
        return metal_touch_enable;
    }

    public void setMetal_touch_enable(int metal_touch_enable) {
        this.metal_touch_enable = metal_touch_enable;
    }

    public String getProtocol_versiohn() {
        return protocol_versiohn;
    }

    public void setProtocol_versiohn(String protocol_versiohn) {
        this.protocol_versiohn = protocol_versiohn;
    }

    public int getUnclosewarntime() {
        return unclosewarntime;
    }

    public void setUnclosewarntime(int unclosewarntime) {
        this.unclosewarntime = unclosewarntime;
    }

    public int getUnlatchwarntime() {
        return unlatchwarntime;
    }

    public void setUnlatchwarntime(int unlatchwarntime) {
        this.unlatchwarntime = unlatchwarntime;
    }

    public int getVoice_size() {
        return voice_size;
    }

    public void setVoice_size(int voice_size) {
        this.voice_size = voice_size;
    }

    public int getVoice_status() {
        return voice_status;
    }

    public void setVoice_status(int voice_status) {
        this.voice_status = voice_status;
    }

    public int getWakeupmodel() {
        return wakeupmodel;
    }

    public void setWakeupmodel(int wakeupmodel) {
        this.wakeupmodel = wakeupmodel;
    }

    public String getZigbee_version() {
        return zigbee_version;
    }

    public void setZigbee_version(String zigbee_version) {
        this.zigbee_version = zigbee_version;
    }

}
