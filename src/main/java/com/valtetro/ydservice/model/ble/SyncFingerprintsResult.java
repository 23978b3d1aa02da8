/*
 * Serializable bean pairing an ArrayList of FingerPrint with a long syncTime.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncFingerprintsResult implements Serializable {
    /**
     * The list is kept by reference, so adding to the list returned by getFingerPrints changes
     * this result.
     */
    private ArrayList<FingerPrint> fingerPrints;
    private long syncTime;

    public ArrayList<FingerPrint> getFingerPrints() {
        return fingerPrints;
    }

    public void setFingerPrints(ArrayList<FingerPrint> fingerPrints) {
        this.fingerPrints = fingerPrints;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

}
