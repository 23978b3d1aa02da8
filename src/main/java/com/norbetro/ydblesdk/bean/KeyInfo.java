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

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
