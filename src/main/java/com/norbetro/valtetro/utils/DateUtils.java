package com.norbetro.valtetro.utils;

import com.valtetro.ydservice.model.CalendarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the screens show them. Times are milliseconds since the epoch unless a
 * method says seconds; texts use the phone's time zone.
 */
public class DateUtils {

    /** Pattern of the date pickers' texts compared by compareDate. */
    public static final String PATTERN_PICKER = "yyyy-MM-dd HH:mm";

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "yyyy-MM-dd" of time. */
    public static String getDateFromNum(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** time in the given pattern. */
    public static String getDateFromNum(long time, String pattern) {
        return format(time, pattern);
    }

    /** A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String getTimeFromNum(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String convertHHMMSS(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The day of time: year "yyyy", month "MM", day "dd". */
    public static CalendarDate getCalendarDate(long time) {
        return new CalendarDate(format(time, "yyyy"), format(time, "MM"), format(time, "dd"));
    }

    /** Month "MM" of time, as CalendarDate.getMonth gives it. */
    public static String getMonth(long time) {
        return format(time, "MM");
    }

    /**
     * Compares two "yyyy-MM-dd HH:mm" texts: -1 when the first is earlier, 1 when later, 0 when
     * equal or when either can't be read.
     */
    public static int compareDate(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat(PATTERN_PICKER, Locale.getDefault());
        try {
            Date d1 = df.parse(date1);
            Date d2 = df.parse(date2);
            if (d1.getTime() < d2.getTime()) {
                return -1;
            } else if (d1.getTime() > d2.getTime()) {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The time of text read with pattern, 0 when it can't be read. */
    public static long getTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the list texts "yyyy/MM/dd HH:mm" and "MM/dd/yyyy HH:mm".
     */
    private static Date parseListDate(String text) throws ParseException {
        SimpleDateFormat yearFirst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        yearFirst.setLenient(false);
        try {
            return yearFirst.parse(text);
        } catch (ParseException e) {
            SimpleDateFormat monthFirst = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
            monthFirst.setLenient(false);
            return monthFirst.parse(text);
        }
    }

    private static int dayOffsetFromToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(today);
        clearTime(day);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) ONE_DAY);
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** True when the list text ("yyyy/MM/dd HH:mm" or "MM/dd/yyyy HH:mm") is a time of today. */
    public static boolean IsToday(String date) throws ParseException {
        return dayOffsetFromToday(parseListDate(date)) == 0;
    }

    /** Same as IsToday. */
    public static boolean isToday(String date) throws ParseException {
        return IsToday(date);
    }

    /** True when the list text is a time of yesterday. */
    public static boolean IsYesterday(String date) throws ParseException {
        return dayOffsetFromToday(parseListDate(date)) == 1;
    }

    /** Day of month of time, without a leading zero. */
    public static String getDateFromNumm(long time) {
        return format(time, "d");
    }

    /** Year of time, "yyyy". */
    public static String getYearFromNumm(long time) {
        return format(time, "yyyy");
    }

    /** Month of time, without a leading zero ("5" for May). */
    public static String getMonthFromNumm(long time) {
        return format(time, "M");
    }

    /** "HH:mm" of time. */
    public static String getDateFromHourMin(long time) {
        return format(time, "HH:mm");
    }

    /**
     * time in one of the styles: 0 "yyyy-MM-dd HH:mm:ss", 1 "yyyy-MM-dd", 2 "MM-dd HH:mm",
     * 3 "HH:mm", 4 "HH:mm:ss", other "yyyy-MM-dd HH:mm".
     */
    public static String getDateString(long time, int style) {
        String pattern;
        switch (style) {
            case 0:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 1:
                pattern = "yyyy-MM-dd";
                break;
            case 2:
                pattern = "MM-dd HH:mm";
                break;
            case 3:
                pattern = "HH:mm";
                break;
            case 4:
                pattern = "HH:mm:ss";
                break;
            default:
                pattern = PATTERN_PICKER;
                break;
        }
        return format(time, pattern);
    }

    /**
     * How long ago the time in ms (as text) was: "刚刚" under a minute, "N分钟前", "N小时前", "N天前"
     * under a week, else "yyyy-MM-dd". An unreadable text gives "刚刚".
     */
    public static String getCurrentBeforeTime(String ms) {
        long time;
        try {
            time = Long.parseLong(ms.trim());
        } catch (Exception e) {
            return "刚刚";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < ONE_MINUTE) {
            return "刚刚";
        } else if (diff < ONE_HOUR) {
            return diff / ONE_MINUTE + "分钟前";
        } else if (diff < ONE_DAY) {
            return diff / ONE_HOUR + "小时前";
        } else if (diff < 7 * ONE_DAY) {
            return diff / ONE_DAY + "天前";
        }
        return getDateFromNum(time);
    }
}
