/*
 * Groups one device's type string and nickname with its HardwareInfo, its HardwareConfigInfo
 * flags, a SettingsOld object and an inet text, each stored and returned exactly as given.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

/**
 * Getter and setter names keep the fields' underscore spelling (getHardware_config, not
 * getHardwareConfig), so any code that maps properties by name has to use that same spelling.
 */
public class DDMDevice implements Serializable {
    private String device_type;
    private HardwareConfigInfo hardware_config;
    private HardwareInfo hardware_info;
    private String nickname;
    private SettingsOld settings;
    /** The Wi-Fi network it is on, a JSON text: ssid, and its address there (ip). */
    private String inet;

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public HardwareConfigInfo getHardware_config() {
        return hardware_config;
    }

    public void setHardware_config(HardwareConfigInfo hardware_config) {
        this.hardware_config = hardware_config;
    }

    public HardwareInfo getHardware_info() {
        return hardware_info;
    }

    public void setHardware_info(HardwareInfo hardware_info) {
        this.hardware_info = hardware_info;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public SettingsOld getSettings() {
        return settings;
    }

    public void setSettings(SettingsOld settings) {
        this.settings = settings;
    }

    public String getInet() {
        return inet;
    }

    public void setInet(String inet) {
        this.inet = inet;
    }

}
