/*
 * Gathers version strings for twelve separate components in one Serializable bean, each with its
 * own getter and setter and none derived from another. Every value is kept as text, so nothing
 * here parses or orders versions. Comparing two of them needs real parsing, since plain String
 * comparison ranks "1.10" below "1.9".
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private String app_version;
    private String ble_version;
    /**
     * Java serialization matches fields by name, so renaming any field here, including those with
     * digits in their names, breaks reading copies written before.
     */
    private String cc3200_version;
    private String fp_version;
    private String hardware_version;
    private String kernel_3518e_version;
    private String kernel_version;
    private String lock_body_version;
    private String mcu_version;
    private String media_version;
    private String show_version;
    /**
     * An unset component reads as null rather than an empty string, so code displaying these
     * values must handle null for each of the twelve.
     */
    private String zigbee_version;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getCc3200_version() {
        return cc3200_version;
    }

    public void setCc3200_version(String cc3200_version) {
        this.cc3200_version = cc3200_version;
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

    public String getKernel_3518e_version() {
        return kernel_3518e_version;
    }

    public void setKernel_3518e_version(String kernel_3518e_version) {
        this.kernel_3518e_version = kernel_3518e_version;
    }

    public String getKernel_version() {
        return kernel_version;
    }

    public void setKernel_version(String kernel_version) {
        this.kernel_version = kernel_version;
    }

    public String getLock_body_version() {
        return lock_body_version;
    }

    public void setLock_body_version(String lock_body_version) {
        this.lock_body_version = lock_body_version;
    }

    public String getMcu_version() {
        return mcu_version;
    }

    public void setMcu_version(String mcu_version) {
        this.mcu_version = mcu_version;
    }

    public String getMedia_version() {
        return media_version;
    }

    public void setMedia_version(String media_version) {
        this.media_version = media_version;
    }

    public String getShow_version() {
        return show_version;
    }

    public void setShow_version(String show_version) {
        this.show_version = show_version;
    }

    public String getZigbee_version() {
        return zigbee_version;
    }

    public void setZigbee_version(String zigbee_version) {
        this.zigbee_version = zigbee_version;
    }

}
