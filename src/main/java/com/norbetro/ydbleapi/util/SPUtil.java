package com.norbetro.ydbleapi.util;

import android.content.Context;

/**
 * SharedPreferences access of the SDK. It keeps no store of its own: every call goes to
 * com.valtetro.common_util.SPUtil, so a key written here is read by the app's other SPUtil classes.
 */
public class SPUtil {

    private static SPUtil sInstance;

    private final com.valtetro.common_util.SPUtil mStore;

    private SPUtil(Context context) {
        mStore = com.valtetro.common_util.SPUtil.getInstance(context);
    }

    public static synchronized SPUtil getInstance(Context context) {
        com.valtetro.common_util.SPUtil store = com.valtetro.common_util.SPUtil.getInstance(context);
        if (sInstance == null || sInstance.mStore != store) {
            sInstance = new SPUtil(context);
        }
        return sInstance;
    }

    /**
     * Stores String, Integer, Boolean, Float or Long values under key.
     */
    public void put(String key, Object value) {
        mStore.put(key, value);
    }

    /**
     * Returns the stored value with the type of defaultValue, or defaultValue when key is absent.
     */
    public Object get(String key, Object defaultValue) {
        return mStore.get(key, defaultValue);
    }

    public void remove(String key) {
        mStore.remove(key);
    }
}
