/*
 * Holds one process-wide set of device properties as a lazily created singleton with plain setters
 * and getters. The properties are MAC, UUID, DID, model, bind time, name and an integer
 * identifier. Each value stays null or zero until a setter stores it, and no conversion or check
 * is applied.
 */
package com.valtetro.rnsdk.utils;

public class DeviceInfo {
    private static DeviceInfo mInstance;

    private DeviceInfo() {}

    public static DeviceInfo getInstance()
    {
        // The first null check avoids locking once the instance exists, and the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (mInstance == null)
        {
            synchronized (DeviceInfo.class)
            {
                if (mInstance == null)
                {
                    mInstance = new DeviceInfo();
                }
            }
        }
        return mInstance;
    }

    private String mDeviceMac;
    private String mDeviceUUID;
    private String mDeviceDid;
    private String mDeviceModel;
    /**
     * Stored exactly as the caller passes it, with no unit applied.
     */
    private long mDeviceBindTime;
    private String mDeviceName;
    private int identifier;

    public void setDeviceMac(String deviceMac) {
        this.mDeviceMac = deviceMac;
    }
    public String getDeviceMac() {
        return mDeviceMac;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.mDeviceUUID = deviceUUID;
    }
    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    public void setDeviceDid(String deviceDid) {
        this.mDeviceDid = deviceDid;
    }
    public String getDeviceDid() {
        return mDeviceDid;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }
    public String getDeviceModel() {
        return mDeviceModel;
    }

    public long getDeviceBindTime() {
        return mDeviceBindTime;
    }
    public void setDeviceBindTime(long deviceBindTime) {
        this.mDeviceBindTime = deviceBindTime;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public int getIdentifier() {
        return identifier;
    }
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
