/*
 * Extends SettingsOld with an at-home flag and its time, a Remind_time list, and Inet and Geo
 * objects.
 */
package com.valtetro.ydservice.model;

import java.util.List;

/** 设备配置 */
public class SensorSettings extends SettingsOld{
    private int at_home;
    private long at_home_time;
    private List<Remind_time> remind_time;
    /**
     * inet and geo are private and this class has no accessors for them, so code outside
     * SensorSettings cannot read or set them through it.
     */
    private Inet inet;
    private Geo geo;


    public int getAt_home() {
        return at_home;
    }

    public void setAt_home(int at_home) {
        this.at_home = at_home;
    }

    public long getAt_home_time() {
        return at_home_time;
    }

    public void setAt_home_time(long at_home_time) {
        this.at_home_time = at_home_time;
    }

    public List<Remind_time> getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(List<Remind_time> remind_time) {
        this.remind_time = remind_time;
    }

}
