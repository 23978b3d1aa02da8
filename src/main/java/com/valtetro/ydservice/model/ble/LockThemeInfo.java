/*
 * Serializable bean of two Strings and two ints, each with a plain getter and setter; nothing is
 * validated.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class LockThemeInfo implements Serializable {
    /**
     * Only a String is kept; no file is opened or checked for existence here.
     */
    private String filePath;
    private int id;
    private String name;
    private int state;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
