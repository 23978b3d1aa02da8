/*
 * Serializable bean for a password's repeat rule. Each accessor stores or returns its value as
 * given, with no check that begin precedes end or that the days are in range.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * The repeat rule of a periodic password: type, daily begin/end "HH:mm", interval and the valid week days.
 */
public class PeriodicityInfo implements Serializable {

    private int type;
    private String begin;
    private String end;
    private int interval;
    private int[] valid_days;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * getValid_days and setValid_days pass the array itself, not a copy. Changing the array
     * afterwards changes this object's rule.
     */
    public int[] getValid_days() {
        return valid_days;
    }

    public void setValid_days(int[] valid_days) {
        this.valid_days = valid_days;
    }
}
