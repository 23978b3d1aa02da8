/*
 * Hands out one shared logger per tag from a static table and sends each message to Android's Log
 * at the level of the method called. Messages pass through String.valueOf first, so a null message
 * prints as "null".
 */
package com.norbetro.ydbleapi.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * Tagged logger of the SDK: MyLogger.ddLog(tag).d(...). One logger is kept per tag.
 */
public class MyLogger {

    public static String TAG = "YDBleApi";
    private static boolean logFlag = true;
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<>();

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger ddLog(String tag) {
        // A null tag maps to the shared TAG because Hashtable rejects null keys.
        if (tag == null) {
            tag = TAG;
        }
        MyLogger logger = sLoggerTable.get(tag);
        if (logger == null) {
            logger = new MyLogger(tag);
            sLoggerTable.put(tag, logger);
        }
        return logger;
    }

    public void d(Object str) {
        if (logFlag) {
            Log.d(mTag, String.valueOf(str));
        }
    }

    public void i(Object str) {
        if (logFlag) {
            Log.i(mTag, String.valueOf(str));
        }
    }

    public void w(Object str) {
        if (logFlag) {
            Log.w(mTag, String.valueOf(str));
        }
    }

    public void e(Object str) {
        if (logFlag) {
            // A Throwable goes to Log.e with its stack trace, under the text "error".
            if (str instanceof Throwable) {
                Log.e(mTag, "error", (Throwable) str);
            } else {
                Log.e(mTag, String.valueOf(str));
            }
        }
    }
}
