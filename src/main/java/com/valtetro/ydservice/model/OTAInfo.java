/*
 * Holds one show_version string, null until it is set and then returned exactly as set.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class OTAInfo implements Serializable {
    private String show_version;

    public String getShow_version() {
        return show_version;
    }

    public void setShow_version(String show_version) {
        this.show_version = show_version;
    }

}
