package com.norbetro.valtetro.utils;

import android.content.Context;

import com.valtetro.ydservice.GlobalParam;

/**
 * Per-account settings in the app's preferences.
 */
public class LoginUtils {

    public static void putBooleanSetting(Context context, String key, boolean value) {
        SPUtil.getInstance(context).put(key, value);
    }

    /** The logged-in account name (its phone), "" when nobody is logged in. */
    public static String getUserName(Context context) {
        if (GlobalParam.mUserInfo == null || GlobalParam.mUserInfo.getPhone() == null) {
            return "";
        }
        return GlobalParam.mUserInfo.getPhone();
    }
}
