/*
 * Serializable bean that holds a single HardwareInfo reference, stored and returned as given.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Null until setHardwareInfo runs.
     */
    private HardwareInfo hardwareInfo;

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

}
