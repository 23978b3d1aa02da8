package com.valtetro.common_util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's one SharedPreferences store. The other SPUtil classes of the app
 * (valtetro.utils, ydbleapi.util, ydblesdk.util) delegate here, so a key written
 * through one is read through any other.
 */
public class SPUtil {

    /** File name of the shared store. */
    public static final String FILE_NAME = "valtetro_sp";

    private static SPUtil sInstance;

    private final Context mContext;

    private SPUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
            sInstance = new SPUtil(context);
        }
        return sInstance;
    }

    public void put(String key, Object value) {
        put(mContext, FILE_NAME, key, value);
    }

    public Object get(String key, Object defaultValue) {
        return get(mContext, FILE_NAME, key, defaultValue);
    }

    public void remove(String key) {
        remove(mContext, FILE_NAME, key);
    }

    public Map<String, ?> getAll() {
        return getAll(mContext, FILE_NAME);
    }

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, FILE_NAME, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        remove(context, FILE_NAME, key);
    }

    public static Map<String, ?> getAll(Context context) {
        return getAll(context, FILE_NAME);
    }

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            editor.putFloat(key, ((Double) value).floatValue());
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** Reads key with the type of defaultValue (a null default reads a String). */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = sp(context, fileName);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue == null || defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Double) {
                return (double) sp.getFloat(key, ((Double) defaultValue).floatValue());
            }
        } catch (ClassCastException e) {
            Object v = sp.getAll().get(key);
            return v != null ? v : defaultValue;
        }
        return sp.getString(key, null);
    }

    public static void remove(Context context, String fileName, String key) {
        sp(context, fileName).edit().remove(key).apply();
    }

    public static Map<String, ?> getAll(Context context, String fileName) {
        return sp(context, fileName).getAll();
    }

}
