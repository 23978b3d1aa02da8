/*
 * Holds a date as three numeric strings and renders it in any SimpleDateFormat pattern through a
 * Calendar.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class CalendarDate implements Serializable {
    private String day;
    private String month;
    private String year;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public CalendarDate() {
    }

    public CalendarDate(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The date in pattern (SimpleDateFormat letters y, M, d), e.g. "yyyy-MM-dd". */
    public String getDateFormat(String pattern) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Clearing first zeroes the time-of-day fields, which would otherwise keep the current
        // time.
        cal.clear();
        // Calendar months count from zero, so month "3" becomes index 2, which is March. parseInt
        // throws NumberFormatException on a null or non-numeric field. The default lenient
        // Calendar rolls an out-of-range month such as "13" into the next year.
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        // The default locale decides month and day names for patterns such as MMM.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(cal.getTime());
    }

}
