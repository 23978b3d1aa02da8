package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A lock theme and its state on the lock.
 */
public class LockThemeInfo implements Serializable {

    private int id;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "LockThemeInfo{id=" + id + ", state=" + state + "}";
    }
}
