/*
 * Pairs a sync time with the LockPasswordInfo list that the sync produced; the list reference is
 * kept and returned uncopied, and syncTime reads 0 until set.
 */
package com.norbetro.ydblesdk.bean;

import java.util.ArrayList;

public class SyncPwdsResult {
    private long syncTime;
    private ArrayList<LockPasswordInfo> passwords;

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long time) {
        this.syncTime = time;
    }

    public ArrayList<LockPasswordInfo> getPasswords() {
        return passwords;
    }

    public void setPasswords(ArrayList<LockPasswordInfo> passwords) {
        this.passwords = passwords;
    }
}
