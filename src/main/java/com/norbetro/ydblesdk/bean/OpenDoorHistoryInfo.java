/*
 * Serializable bean for one open-door record: its time in seconds, event id, source and source id,
 * each filled through a plain setter.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * One open-door record read from the lock.
 */
public class OpenDoorHistoryInfo implements Serializable {

    private long time;  // seconds
    private int eventid;
    private int source;
    private int sourceid;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    @Override
    public String toString() {
        // toString prints all four fields, including source and sourceid. Those two have no
        // getters here, so this string is the only way this class shows them.
        return "OpenDoorHistoryInfo{time=" + time + ", eventid=" + eventid + ", source=" + source + ", sourceid=" + sourceid + "}";
    }
}
