/*
 * Holds a single is_on int, which is 0 until setIs_on runs.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class NotifyInfo implements Serializable {
    private int is_on;

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

}
