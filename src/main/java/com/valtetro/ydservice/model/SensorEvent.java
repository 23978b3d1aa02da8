/*
 * Records an event as an int eventid and a long time, stored and returned unchanged; unset values
 * read back as 0.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class SensorEvent implements Serializable {
    private int eventid;
    private long time;

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
