package com.valtetro.common_util;

import android.util.Log;

/** Tagged logger: MyLogger.ddLog(tag).e(...). */
public class MyLogger {

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger ddLog(String tag) {
        return new MyLogger(tag);
    }

    public void v(Object msg) {
        Log.v(mTag, String.valueOf(msg));
    }

    public void d(Object msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void i(Object msg) {
        Log.i(mTag, String.valueOf(msg));
    }

    public void w(Object msg) {
        Log.w(mTag, String.valueOf(msg));
    }

    public void e(Object msg) {
        Log.e(mTag, String.valueOf(msg));
    }
}
