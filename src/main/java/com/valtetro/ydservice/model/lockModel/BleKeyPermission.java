package com.valtetro.ydservice.model.lockModel;

import java.io.Serializable;

/** Permission block of a BLE key as the server sends it. */
public class BleKeyPermission implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
