package com.norbetro.valtetro.utils;

/**
 * Tagged logging of the app: the same logger as com.valtetro.ydblecore.utils.MyLogger (logcat and
 * xLog file).
 */
public class MyLogger {

    private MyLogger() {
    }

    public static com.valtetro.ydblecore.utils.MyLogger ddLog(String tag) {
        return com.valtetro.ydblecore.utils.MyLogger.ddLog(tag);
    }
}
