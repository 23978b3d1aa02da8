/*
 * Holds one name string, null until setName runs, and nothing else.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class KeyInfo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
