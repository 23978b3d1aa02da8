/*
 * Pairs a sync time with the fingerprint list that the sync produced; the list is stored and
 * returned as the same reference, never copied, and starts as null.
 */
package com.norbetro.ydblesdk.bean;

import java.util.ArrayList;

public class SyncFingerprintsResult {
    private long syncTime;
    private ArrayList<FingerPrint> fingerprints;

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long time) {
        this.syncTime = time;
    }

    public ArrayList<FingerPrint> getFingerPrints(){
        return this.fingerprints;
    }

    public void setFingerPrints(ArrayList<FingerPrint> fingerPrints){
        this.fingerprints = fingerPrints;
    }
}
