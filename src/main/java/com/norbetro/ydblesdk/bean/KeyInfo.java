package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A key the lock reports in its key list (KeyUpdateInfo).
 */
public class KeyInfo implements Serializable {

    private int id;
    private String name;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "KeyInfo{id=" + id + ", name=" + name + ", type=" + type + "}";
    }
}
