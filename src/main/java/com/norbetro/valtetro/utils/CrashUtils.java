/*
 * Singleton that, once init has run, sits in front of the previously installed default uncaught
 * exception handler. It writes a report with the time, thread name, device model, SDK level and
 * stack trace, logs the same text, and then passes the exception on. init must run before any
 * crash, because saveCrash uses the context that init stores.
 */
package com.norbetro.valtetro.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a crash file (<external files>/valtetro/crash/, else the app's
 * files folder), then hands it on to the handler that was installed before.
 */
public class CrashUtils implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashUtils";
    private static final CrashUtils INSTANCE = new CrashUtils();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashUtils() {
    }

    public static CrashUtils instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Holding the application context keeps the static singleton from retaining an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this when already installed stops a second init from recording this object as
        // its own previous handler, which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing the report is caught here, so the exception still reaches the
        // previous handler.
        try {
            saveCrash(thread, ex);
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("crash log not written: " + e);
        }
        // With no previous handler, nothing else receives the exception after the report is
        // written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) throws Exception {
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        File dir = new File(base, "valtetro/crash");
        // If the folder can't be created, no report is written and uncaughtException continues
        // normally.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The stamp has one-second resolution. Two crashes in the same second get the same file
        // name, and FileWriter replaces the earlier file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + time);
        pw.println("thread: " + thread.getName());
        pw.println("model: " + Build.MODEL + " sdk: " + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.flush();
        FileWriter writer = new FileWriter(new File(dir, "crash_" + time + ".log"));
        try {
            writer.write(sw.toString());
        } finally {
            writer.close();
        }
        // The full report also goes to the log, after the file has been closed.
        MyLogger.ddLog(TAG).e(sw.toString());
    }
}
