/*
 * Describes one reminder period as begin and end hours and minutes, a hint_way code and a
 * warn_at_home flag, in a serializable bean. Besides the accessors, two formatters turn the begin
 * pair or the end pair into an H:MM string for display.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class Remind_time implements Serializable {
    /**
     * begin_h 开始时间 时
     * begin_m 开始时间 分
     * end_h 结束时间 时
     * end_m 结束时间 分
     * hint_way 提醒方式
     */
    private int begin_h;
    private int begin_m;
    private int end_h;
    private int end_m;
    private int hint_way;
    /**
     * warn_at_home is not part of either formatted string. It is read only through its own getter.
     */
    private int warn_at_home;

    public int getBegin_h() {
        return begin_h;
    }

    public void setBegin_h(int begin_h) {
        this.begin_h = begin_h;
    }

    public int getBegin_m() {
        return begin_m;
    }

    public void setBegin_m(int begin_m) {
        this.begin_m = begin_m;
    }

    public int getEnd_h() {
        return end_h;
    }

    public void setEnd_h(int end_h) {
        this.end_h = end_h;
    }

    public int getEnd_m() {
        return end_m;
    }

    public void setEnd_m(int end_m) {
        this.end_m = end_m;
    }

    public int getHint_way() {
        return hint_way;
    }

    public void setHint_way(int hint_way) {
        this.hint_way = hint_way;
    }

    public int getWarn_at_home() {
        return warn_at_home;
    }

    public void setWarn_at_home(int warn_at_home) {
        this.warn_at_home = warn_at_home;
    }

    public String beginTimeToString() {
        // Only the minute is zero-padded. For example, begin_h 7 and begin_m 5 give 7:05, and 7
        // and 30 give 7:30. The hour is printed as stored, so an hour of 0 prints as 0, not 00.
        return this.begin_h + ":" + (this.begin_m < 10 ? "0" + this.begin_m : this.begin_m);
    }

    /**
     * Uses the same padding rule as beginTimeToString. For example, end_h 23 and end_m 0 give
     * 23:00.
     */
    public String endTimeToString() {
        return this.end_h + ":" + (this.end_m < 10 ? "0" + this.end_m : this.end_m);
    }
}
