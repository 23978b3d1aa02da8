/*
 * Serializable bean holding one VersionInfo reference, null until setVersionInfo runs;
 * getVersionInfo returns it as stored.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class HardwareInfo implements Serializable {
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

}
