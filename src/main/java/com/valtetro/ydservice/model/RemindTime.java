/*
 * Keeps a time window as begin and end hours and minutes, plus the mask, hint and disturb ints,
 * and renders all of them as one line in toString.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class RemindTime implements Serializable {
    public int beginHour = 0;
    public int beginMin = 0;
    public int endHour = 0;
    public int endMin = 0;
    /**
     * The only constructor overwrites mask with mask_f, so the 0x01 initializer never survives
     * construction. hint and disturb keep 0 unless they are assigned later.
     */
    public int mask = 0x01;

    private final static long serialVersionUID = 1;
    public int hint = 0;
    public int disturb = 0; //门宁静开关

    public RemindTime(int start_h, int start_m, int end_h, int end_m, int mask_f) {
        this.beginHour = start_h;
        this.beginMin = start_m;
        this.endHour = end_h;
        this.endMin = end_m;
        this.mask = mask_f;
    }

    @Override
    public String toString() {
        // Minutes are not zero-padded. For example, 8:05 to 22:30 with mask 1 prints as
        // 8:5-22:30-mask=1 hint=0 disturb=0.
        return this.beginHour + ":" + this.beginMin + "-" + this.endHour + ":" + this.endMin +  "-mask=" + this.mask  + " hint=" + this.hint + " disturb=" + this.disturb;
    }
}
