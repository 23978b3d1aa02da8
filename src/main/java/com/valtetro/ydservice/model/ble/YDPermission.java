/*
 * Serializable bean of two long bounds, begin and end, and an int status, with plain accessors.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class YDPermission implements Serializable {
    /**
     * begin and end are set independently; nothing here keeps begin at or below end.
     */
    private long begin;
    private long end;
    private int status;

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
