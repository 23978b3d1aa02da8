/*
 * Wraps a single String sign with a plain getter and setter; it stays null until it is set.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class ScenariosRsqInfo implements Serializable {
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
