/*
 * Serializable wrapper around one list of NfcCardInfo. The setter keeps the caller's list
 * reference rather than a copy.
 */
package com.valtetro.ydservice.model;

import com.valtetro.ydservice.model.ble.NfcCardInfo;
import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {
    private List<NfcCardInfo> list;

    public List<NfcCardInfo> getList() {
        return list;
    }

    public void setList(List<NfcCardInfo> list) {
        this.list = list;
    }

}
