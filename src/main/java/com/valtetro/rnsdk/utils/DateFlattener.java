package com.valtetro.rnsdk.utils;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file line format: "2024-05-01 12:30:45.123 I/tag: message".
 */
public class DateFlattener implements Flattener2 {

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        String date;
        synchronized (mDateFormat) {
            date = mDateFormat.format(new Date(timeMillis));
        }
        return date + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
