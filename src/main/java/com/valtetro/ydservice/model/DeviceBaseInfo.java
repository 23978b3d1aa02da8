/*
 * Pairs a device value of any class with a type string, and nothing here ties the two together.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class DeviceBaseInfo implements Serializable {
    /**
     * Declared as Object, so a reader has to check deviceType and cast; a wrong cast fails only at
     * the call site, with ClassCastException.
     */
    private Object deviceObj;
    private String deviceType;

    public Object getDeviceObj() {
        return deviceObj;
    }

    public void setDeviceObj(Object deviceObj) {
        this.deviceObj = deviceObj;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

}
