/*
 * Wraps one list of IntelligentKeyInfo entries; getList returns that list itself, or null if none
 * was set.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class IntelligentKey implements Serializable {
    private List<IntelligentKeyInfo> list;

    public List<IntelligentKeyInfo> getList() {
        return list;
    }

    public void setList(List<IntelligentKeyInfo> list) {
        this.list = list;
    }

}
