/*
 * Serializable bean holding one ArrayList of NfcCardInfo; the getter returns the stored list
 * itself, and it is null, not empty, until set.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncNfcCardResult implements Serializable {
    private ArrayList<NfcCardInfo> nfcCardList;

    public ArrayList<NfcCardInfo> getNfcCardList() {
        return nfcCardList;
    }

    public void setNfcCardList(ArrayList<NfcCardInfo> nfcCardList) {
        this.nfcCardList = nfcCardList;
    }

}
