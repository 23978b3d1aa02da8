/*
 * Serializable pair that bundles a LockDeviceInfo with a LockUserdeviceinfo, each reached through
 * its own getter and setter and null until set.
 */
package com.valtetro.ydservice.model.lockModel;

import java.io.Serializable;

public class LockInfoOld implements Serializable {

    private LockDeviceInfo deviceinfo;
    private LockUserdeviceinfo userdeviceinfo;


    public LockUserdeviceinfo getUserdeviceinfo() {
        return userdeviceinfo;
    }

    public void setUserdeviceinfo(LockUserdeviceinfo userdeviceinfo) {
        this.userdeviceinfo = userdeviceinfo;
    }

    public LockDeviceInfo getDeviceinfo() {
        return deviceinfo;
    }

    public void setDeviceinfo(LockDeviceInfo deviceinfo) {
        this.deviceinfo = deviceinfo;
    }
}
