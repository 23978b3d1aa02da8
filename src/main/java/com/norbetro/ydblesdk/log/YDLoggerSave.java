/*
 * Appends timestamped log lines to one file per day in a chosen folder, and does nothing until a
 * folder is set. Each save opens the file, appends one line and closes it again. save is
 * synchronized, so threads write one at a time.
 */
package com.norbetro.ydblesdk.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the SDK's log lines to a daily file (ydble_yyyyMMdd.log). writeToFileEnable turns it on
 * with the app's files folder "ydble_log"; setLogSavePath moves it to another folder.
 */
public class YDLoggerSave {

    private static final YDLoggerSave INSTANCE = new YDLoggerSave();

    private volatile String mDir;

    private YDLoggerSave() {
    }

    public static YDLoggerSave ddLog() {
        return INSTANCE;
    }

    public void writeToFileEnable(Context context) {
        // A folder that is already set, whether by setLogSavePath or an earlier call, is kept.
        // Call order therefore decides which folder wins.
        if (mDir == null) {
            mDir = new File(context.getFilesDir(), "ydble_log").getAbsolutePath();
        }
    }

    public void setLogSavePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            mDir = path;
        }
    }

    public synchronized void save(int level, String tag, String msg) {
        // mDir is read once into a local, so a concurrent setLogSavePath cannot switch folders
        // partway through a write.
        String dir = mDir;
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        // Both the file name and the line's time come from the same Date, so a line always lands
        // in the file for its own day.
        File file = new File(folder, "ydble_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
