package com.norbetro.valtetro.utils;

import android.content.Context;

import java.util.Map;

/**
 * The app's preferences. Keys go to the one store of com.valtetro.common_util.SPUtil, so a key
 * written here reads the same through the other SPUtil classes. Calls with a file name use that
 * file instead.
 */
public class SPUtil {

    private static SPUtil sInstance;

    private final Context mContext;

    private SPUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SPUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SPUtil(context);
        }
        return sInstance;
    }

    public void put(String key, Object value) {
        com.valtetro.common_util.SPUtil.put(mContext, key, value);
    }

    public void put(String key, Object value, String fileName) {
        com.valtetro.common_util.SPUtil.put(mContext, fileName, key, value);
    }

    /** Reads key with the type of defaultValue; defaultValue when the key is absent. */
    public Object get(String key, Object defaultValue) {
        return com.valtetro.common_util.SPUtil.get(mContext, key, defaultValue);
    }

    public void remove(String key) {
        com.valtetro.common_util.SPUtil.remove(mContext, key);
    }

    public Map<String, ?> getAll() {
        return com.valtetro.common_util.SPUtil.getAll(mContext);
    }

    public Map<String, ?> getAll(String fileName) {
        return com.valtetro.common_util.SPUtil.getAll(mContext, fileName);
    }
}
