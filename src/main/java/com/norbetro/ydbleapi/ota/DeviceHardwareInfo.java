/*
 * Holds five version strings behind getters only. No constructor or setter assigns them, so a
 * plain new instance returns null from every getter.
 */
package com.norbetro.ydbleapi.ota;

/**
 * Firmware versions a lock reports.
 */
public class DeviceHardwareInfo {
    private String app_version;
    private String ble_version;
    private String fp_version;
    private String hardware_version;
    private String media_version;

    public String getApp_version() {
        return app_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public String getFp_version() {
        return fp_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public String getMedia_version() {
        return media_version;
    }
}
