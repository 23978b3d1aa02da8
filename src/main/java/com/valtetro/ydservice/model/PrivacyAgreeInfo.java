/*
 * Carries a device type, a serial number and an action string in public fields set by the
 * constructor.
 */
package com.valtetro.ydservice.model;

/**
 * type：设备类型
 */
public class PrivacyAgreeInfo {
    public  String type;
    public  String sn;
    public  String action;

    public PrivacyAgreeInfo(String type, String sn, String action) {
        this.type = type;
        this.sn = sn;
        this.action = action;
    }
}
