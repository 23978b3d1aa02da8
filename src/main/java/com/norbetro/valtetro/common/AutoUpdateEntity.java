package com.norbetro.valtetro.common;

/**
 * A row of the device auto-update list: the device name and whether it updates by itself.
 */
public class AutoUpdateEntity {

    private String deviceName;
    private boolean autoUpdate;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
}
