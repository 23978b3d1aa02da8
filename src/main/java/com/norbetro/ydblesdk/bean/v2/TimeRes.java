/*
 * Reply bean that adds a nested TimeData, holding one long time, to BaseEntity. getData returns
 * null, and toString prints data=null, when no data was filled in.
 */
package com.norbetro.ydblesdk.bean.v2;

import com.valtetro.ydservice.entity.BaseEntity;

import java.io.Serializable;

/**
 * Reply to get_time: the server time in milliseconds.
 */
public class TimeRes extends BaseEntity implements Serializable {

    private TimeData data;

    public TimeData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TimeRes{data=" + data + "}";
    }

    public static class TimeData implements Serializable {
        /**
         * time is a long and stays 0 when the reply leaves it out.
         */
        private long time;

        public long getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "TimeData{time=" + time + "}";
        }
    }
}
