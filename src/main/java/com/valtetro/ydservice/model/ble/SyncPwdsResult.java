/*
 * Serializable bean pairing an ArrayList of LockPasswordInfo with a long syncTime, laid out like
 * SyncFingerprintsResult.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncPwdsResult implements Serializable {
    /**
     * Null until setPasswords runs; callers iterating it must check for null first.
     */
    private ArrayList<LockPasswordInfo> passwords;
    private long syncTime;

    public ArrayList<LockPasswordInfo> getPasswords() {
        return passwords;
    }

    public void setPasswords(ArrayList<LockPasswordInfo> passwords) {
        this.passwords = passwords;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

}
