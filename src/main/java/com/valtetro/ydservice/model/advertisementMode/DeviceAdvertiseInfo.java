/*
 * Groups a list of AdvertisementInfo under one device, identified by sn and deviceType. getAds
 * returns the stored list itself, so edits to it change this bean, and it is null until set.
 */
package com.valtetro.ydservice.model.advertisementMode;

import java.io.Serializable;
import java.util.List;

public class DeviceAdvertiseInfo implements Serializable {
    private List<AdvertisementInfo> ads;
    private String deviceType;
    private String sn;

    public List<AdvertisementInfo> getAds() {
        return ads;
    }

    public void setAds(List<AdvertisementInfo> ads) {
        this.ads = ads;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

}
