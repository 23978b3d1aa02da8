/*
 * Wraps a single String sn, null until set and stored without checks.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class WorkOrderInfo implements Serializable {
    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

}
