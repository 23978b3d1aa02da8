/*
 * Stores strings as UTF-8 files in a cache subfolder, one file per key. get hands out one shared
 * instance per folder path from a static map, so put and getAsString, both synchronized, lock on
 * the same object for every caller using that folder.
 */
package com.norbetro.ydbleapi.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Small disk cache of strings: one file per key in the app's cache folder "ACache".
 */
public class ACache {

    private static final HashMap<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileFor(String key) {
        // The file name is the decimal hashCode of key, e.g. key "Aa" gives file "2112".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public synchronized void put(String key, String value) {
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        // The cache folder may have been cleared since construction, so it is recreated before
        // writing.
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MyLogger.ddLog("ACache").e("put " + key + " error: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The string stored under key, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            // A missing file means the key was never stored or was removed by put(key, null).
            return null;
        }
        // FileUtils gives an empty array on a read error, so that case returns "" rather than
        // null.
        byte[] data = FileUtils.getBytesFromFile(file);
        return new String(data, StandardCharsets.UTF_8);
    }
}
