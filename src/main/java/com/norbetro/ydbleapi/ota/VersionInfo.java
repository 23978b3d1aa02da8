package com.norbetro.ydbleapi.ota;

/**
 * One entry of assets/version_map.txt: the package version that goes with an app/ble/hw version.
 */
public class VersionInfo {
    private String version;
    private String app_version;
    private String ble_version;
    private String hw_version;

    public String getVersion() {
        return version;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public String getHw_version() {
        return hw_version;
    }
}
