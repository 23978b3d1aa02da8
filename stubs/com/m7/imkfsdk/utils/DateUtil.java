// Stand-in for the 7moor customer-service SDK's DateUtil (not served by any registry): local
// midnight of a calendar day.
package com.m7.imkfsdk.utils;

import java.util.Calendar;

public class DateUtil {

    private DateUtil() {
    }

    /** Milliseconds of 00:00:00.000 local time on year-month-day (month 1-12). */
    public static long getDateZeroPointMills(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return c.getTimeInMillis();
    }
}
