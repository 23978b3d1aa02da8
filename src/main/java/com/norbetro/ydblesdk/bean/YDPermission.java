package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * The validity of a key or password: status, begin and end (ms).
 */
public class YDPermission implements Serializable {

    private int status;
    private long begin;
    private long end;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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
}
