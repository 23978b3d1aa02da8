/*
 * Pairs an is_on int with a list of FpKeyInfo entries; getList returns the stored list itself, so
 * edits made through it change this object's list.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class Fp implements Serializable {
    private int is_on;
    private List<FpKeyInfo> list;

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

    public List<FpKeyInfo> getList() {
        return list;
    }

    public void setList(List<FpKeyInfo> list) {
        this.list = list;
    }

}
