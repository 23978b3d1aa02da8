/*
 * Holds a mac string and an ssid string for one network entry, each null until set.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class Inet implements Serializable {
    private String mac;
    private String ssid;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
