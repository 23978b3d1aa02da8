/*
 * Wraps one String, totalData, stored and returned unchanged; it is null until set.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class BleKeyBufInfo implements Serializable {
    private String totalData;

    public String getTotalData() {
        return totalData;
    }

    public void setTotalData(String totalData) {
        this.totalData = totalData;
    }

}
