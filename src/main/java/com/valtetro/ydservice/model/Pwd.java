/*
 * Holds the password permission as an on/off int and a list of PwdKeyInfo entries, both as
 * serializable bean properties.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class Pwd implements Serializable {
    /**
     * is_on 是否开关开启
     * list 列表
     */
    private int is_on;
    private List<PwdKeyInfo> list;

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

    /**
     * Returns the stored list itself, not a copy. It is null until setList is called.
     */
    public List<PwdKeyInfo> getList() {
        return list;
    }

    public void setList(List<PwdKeyInfo> list) {
        this.list = list;
    }
}
