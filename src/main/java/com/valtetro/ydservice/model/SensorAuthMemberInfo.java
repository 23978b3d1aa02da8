/*
 * Pairs a userid String with an int role; nothing is checked, so an unset role reads 0 and an
 * unset userid reads null.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class SensorAuthMemberInfo implements Serializable {
    private int role;
    private String userid;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
