package com.valtetro.ydservice.model;

import java.io.Serializable;

public class WifiInfo implements Serializable {
    private String pwd;
    private String ssid;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
