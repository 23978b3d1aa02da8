/*
 * Serializable bean for a keypad's app and hardware versions. It has setters but no getters, so
 * the values can be set but not read back through this class.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * Firmware versions of a keypad (app and hardware).
 */
public class VersionInfo implements Serializable {

    private String app_version;
    private String hardware_version;

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }
}
