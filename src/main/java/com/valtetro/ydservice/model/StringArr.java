/*
 * Wraps a List of Strings in data; the getter returns that same list object, so changes made
 * through it show up in this bean.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class StringArr implements Serializable {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

}
