/*
 * Serializable holder of a single phone string, set and read through plain accessors.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;

public class UserId implements Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
