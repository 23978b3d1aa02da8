/*
 * Holds the version strings a lock reports for each of its components, one String field per
 * component, each null until set. The getters and setters pass the text through unchanged, with no
 * parsing or comparison, so whatever format the caller stores is kept as it is. The class is
 * Serializable without a declared serialVersionUID, so Java derives the id from the shape of the
 * class.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * * @ Description: 锁版本信息管理类
 * 锁端类
 */

public class LockVersionInfo implements Serializable{
    /**
     * The app, fp, ble, media, hardware, kernel and ble_boot fields share their component names
     * with the min/max version pairs in OTA_meta_info.
     */
    private String app_version;         //Android App版本
    private String hardware_version;    //硬件版本
    private String zigbee_version;      //Zigbee版本
    private String ble_version;         //蓝牙固件版本
    private String fp_version;          //指纹固件版本
    private String media_version;       //媒体资源版本，比如图片、音频
    private String protocol_version;    //蓝牙协议版本
    private String ble_boot_version;    //蓝牙boot启动版本
    /**
     * Stored on its own; nothing here builds it from the component versions.
     */
    private String firmware_version;    //固件总版本
    private String kernel_version;      //kernel内核版本

    public String getBle_boot_version() {
        return ble_boot_version;
    }

    public void setBle_boot_version(String ble_boot_version) {
        this.ble_boot_version = ble_boot_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public String getZigbee_version() {
        return zigbee_version;
    }

    public void setZigbee_version(String zigbee_version) {
        this.zigbee_version = zigbee_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getFp_version() {
        return fp_version;
    }

    public void setFp_version(String fp_version) {
        this.fp_version = fp_version;
    }

    public String getMedia_version() {
        return media_version;
    }

    public void setMedia_version(String media_version) {
        this.media_version = media_version;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getKernel_version() {
        return kernel_version;
    }

    public void setKernel_version(String kernel_version) {
        this.kernel_version = kernel_version;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    /**
     * Prints nine of the ten fields; kernel_version is not included, so it does not show in log
     * lines.
     */
    @Override
    public String toString() {
        return "LockVersionInfo{" +
                "app_version='" + app_version + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", zigbee_version='" + zigbee_version + '\'' +
                ", ble_version='" + ble_version + '\'' +
                ", fp_version='" + fp_version + '\'' +
                ", media_version='" + media_version + '\'' +
                ", protocol_version='" + protocol_version + '\'' +
                ", ble_boot_version='" + ble_boot_version + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                '}';
    }
}
