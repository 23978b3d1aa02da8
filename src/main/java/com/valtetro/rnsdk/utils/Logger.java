package com.valtetro.rnsdk.utils;

import android.util.Log;

import com.elvishew.xlog.XLog;

/**
 * The app's log: each call joins its parts with spaces and writes the line to logcat and, through
 * XLog, to the log file that MainApplication sets up.
 */
public class Logger {

    private static final Logger sInstance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return sInstance;
    }

    public void v(String tag, Object... msgs) {
        print(Log.VERBOSE, tag, msgs);
    }

    public void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public void i(String tag, Object... msgs) {
        print(Log.INFO, tag, msgs);
    }

    public void w(String tag, Object... msgs) {
        print(Log.WARN, tag, msgs);
    }

    public void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    private void print(int level, String tag, Object... msgs) {
        StringBuilder line = new StringBuilder();
        for (Object msg : msgs) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(msg);
        }
        Log.println(level, tag, line.toString());
        // XLog's levels have the same values as android.util.Log's.
        XLog.tag(tag).build().log(level, line.toString());
    }
}
