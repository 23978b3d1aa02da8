package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * A lock theme and its state on the lock.
 */
public class LockThemeInfo implements Serializable {

    private int id;
    private int state;

    public void setId(int id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }
}
