/*
 * Holds a set of seven String values, ranging from app and partner identifiers to a nonce, a
 * timestamp and a sign, each stored exactly as passed with no checks or defaults.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    private String appid;
    private String nonceStr;
    private String packageValue;
    private String partnerid;
    private String prepayId;
    /**
     * sign is stored as given; no method here computes it from the other fields or checks it
     * against them.
     */
    private String sign;
    /**
     * timestamp is a String rather than a number, so nothing here parses, validates or orders it,
     * and an unset value reads null.
     */
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
