/*
 * Pairs an is_on int with a plain list of strings; getList returns that list itself, so edits made
 * through it change this object's list.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class MachineKey implements Serializable {
    private int is_on;
    private List<String> list;

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
