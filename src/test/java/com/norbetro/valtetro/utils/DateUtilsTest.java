/*
 * Checks DateUtils. compareDate must order minute-precision timestamps as times. The today and
 * yesterday checks must accept both the year-first and month-first list formats. The duration
 * helpers must format counts of seconds.
 */
package com.norbetro.valtetro.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date rules the password pickers and the record lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    /**
     * One day is 86,400,000 ms; the L suffix makes the arithmetic long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void pickerTimesCompareByTimeNotText() {
        // The results are -1 for earlier, 1 for later and 0 for equal; the first pair crosses
        // midnight, 23:59 against 00:00 the next day.
        assertEquals(-1, DateUtils.compareDate("2024-01-09 23:59", "2024-01-10 00:00"));
        assertEquals(1, DateUtils.compareDate("2024-01-10 08:05", "2024-01-10 08:04"));
        assertEquals(0, DateUtils.compareDate("2024-01-10 08:05", "2024-01-10 08:05"));
    }

    @Test
    public void todayAndYesterdayReadBothListFormats() throws Exception {
        long now = System.currentTimeMillis();
        String yearFirst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(now));
        // The current time minus one day, written month-first, is yesterday's date.
        String monthFirst = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault()).format(new Date(now - DAY));
        assertTrue(DateUtils.isToday(yearFirst));
        assertFalse(DateUtils.IsYesterday(yearFirst));
        assertTrue(DateUtils.IsYesterday(monthFirst));
        // Each format is also checked against the other day, so neither method passes just because
        // the string parses.
        assertFalse(DateUtils.IsToday(monthFirst));
    }

    @Test
    public void durationsInSeconds() {
        // 65 s is 1 min 5 s. convertHHMMSS always writes hours, while getTimeFromNum leaves them
        // out under an hour; 3601 s becomes 01:00:01.
        assertEquals("00:01:05", DateUtils.convertHHMMSS(65));
        assertEquals("01:05", DateUtils.getTimeFromNum(65));
        assertEquals("01:00:01", DateUtils.getTimeFromNum(3601));
    }
}
