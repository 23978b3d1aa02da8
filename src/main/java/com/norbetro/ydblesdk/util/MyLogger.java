package com.norbetro.ydblesdk.util;

import android.util.Log;

import com.norbetro.ydblesdk.log.YDLoggerSave;

/**
 * Tagged logger of the SDK: MyLogger.ddLog(tag).e(...). Lines go to logcat and, once
 * YDLoggerSave is enabled, to its log file. enableLog(false) silences both.
 */
public class MyLogger {

    private static boolean sLogEnabled = true;

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger ddLog(String tag) {
        return new MyLogger(tag);
    }

    public static void enableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public void v(Object msg) {
        print(Log.VERBOSE, msg);
    }

    public void d(Object msg) {
        print(Log.DEBUG, msg);
    }

    public void i(Object msg) {
        print(Log.INFO, msg);
    }

    public void w(Object msg) {
        print(Log.WARN, msg);
    }

    public void e(Object msg) {
        print(Log.ERROR, msg);
    }

    private void print(int level, Object msg) {
        if (!sLogEnabled) {
            return;
        }
        String text = String.valueOf(msg);
        Log.println(level, mTag, text);
        YDLoggerSave.ddLog().save(level, mTag, text);
    }
}
