package com.valtetro.ydblecore.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread: at once when already there, otherwise posted to it.
 */
public class MainTaskExecutor {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
