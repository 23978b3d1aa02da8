/*
 * Plain mutable carrier for four strings, set together by the full constructor, or left null by
 * the empty one and then assigned field by field.
 */
package com.norbetro.ydblesdk.bean;

public class ApInfo {
    public String ssid;
    public String pwd;
    public String serviceId;
    public String masterServer;

    public ApInfo(String ssid, String pwd, String serviceId, String masterServer) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.serviceId = serviceId;
        this.masterServer = masterServer;
    }

    public ApInfo() {
    }


}
