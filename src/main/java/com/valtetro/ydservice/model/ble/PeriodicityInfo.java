/*
 * Serializable bean of two Strings, two ints and an int array, each with a plain getter and
 * setter.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class PeriodicityInfo implements Serializable {
    private String begin;
    private String end;
    private int interval;
    private int type;
    /**
     * The array is stored by reference: setValid_days keeps the caller's array and getValid_days
     * returns it, so writes to it from either side change this object; null until set.
     */
    private int[] valid_days;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getValid_days() {
        return valid_days;
    }

    public void setValid_days(int[] valid_days) {
        this.valid_days = valid_days;
    }

}
