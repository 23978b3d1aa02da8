/*
 * Serializable bean pairing an int switch value with a list of NfcCardInfo entries. Both are
 * stored and returned as given, and the list reference is kept rather than copied.
 */
package com.valtetro.ydservice.model;

import com.valtetro.ydservice.model.ble.NfcCardInfo;
import java.io.Serializable;
import java.util.List;

public class Ble implements Serializable {
    /**
     * Stays 0 until set.
     */
    private int is_on;
    private List<NfcCardInfo> list;

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

    public List<NfcCardInfo> getList() {
        return list;
    }

    public void setList(List<NfcCardInfo> list) {
        this.list = list;
    }

}
