package com.norbetro.ydblesdk.util;

import android.content.Context;

/**
 * The SDK's preferences, kept in the app's one store (com.valtetro.common_util.SPUtil), so keys
 * such as access_token and phone_number are shared with the rest of the app.
 */
public class SPUtil {

    private final com.valtetro.common_util.SPUtil mStore;

    private SPUtil(Context context) {
        mStore = com.valtetro.common_util.SPUtil.getInstance(context);
    }

    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public void put(String key, Object value) {
        mStore.put(key, value);
    }

    public Object get(String key, Object defaultValue) {
        return mStore.get(key, defaultValue);
    }

    public void remove(String key) {
        mStore.remove(key);
    }
}
