/*
 * Serializable bean of four numeric fields; time has two setters, one of which narrows a long.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class OpenDoorHistoryInfo implements Serializable {
    private int eventid;
    private int source;
    /**
     * A short, so only values from -32768 to 32767 fit.
     */
    private short sourceid;
    private int time;

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public short getSourceid() {
        return sourceid;
    }

    public void setSourceid(short sourceid) {
        this.sourceid = sourceid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The cast keeps the low 32 bits: 2147483648L is stored as -2147483648, and 4294967297L as 1.
     */
    public void setTime(long time) {
        this.time = (int) time;
    }

}
