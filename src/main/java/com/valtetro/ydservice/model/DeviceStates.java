/*
 * Records a status snapshot for one unit: lock status, onoff_line, power, parent and uuid, each a
 * plain field with a getter and setter.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class DeviceStates implements Serializable {
    /**
     * Reuses the nested LockInfo.LockStatus type under the name locker_status, while LockInfo
     * names its field lockStatus; a single instance set on both is shared, so a change made
     * through either is seen in the other.
     */
    private LockInfo.LockStatus locker_status;
    private int onoff_line;
    private String parent;
    private int power;
    private String uuid;

    public LockInfo.LockStatus getLocker_status() {
        return locker_status;
    }

    public void setLocker_status(LockInfo.LockStatus locker_status) {
        this.locker_status = locker_status;
    }

    public int getOnoff_line() {
        return onoff_line;
    }

    public void setOnoff_line(int onoff_line) {
        this.onoff_line = onoff_line;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
