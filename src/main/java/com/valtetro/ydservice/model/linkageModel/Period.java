/*
 * Serializable time window: begin and end as strings, an int type and a list of integers in
 * valid_days. Only plain accessors are given, so the format of begin and end and the range of the
 * day numbers are left to whoever fills them.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class Period implements Serializable {
    private String begin;
    private String end;
    private int type;
    private List<Integer> valid_days;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getValid_days() {
        return valid_days;
    }

    public void setValid_days(List<Integer> valid_days) {
        this.valid_days = valid_days;
    }

}
