/*
 * Holds one type string, null until setType runs.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class LockType implements Serializable {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
