/*
 * Serializable bean of two Strings, each null until set and returned as stored.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * A String, so leading zeros and symbols such as + are kept.
     */
    private String phone;
    private String username;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
