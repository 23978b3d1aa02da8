/*
 * Static cache of the connected device's version strings, starting from fixed defaults. Either
 * setVersions overload overwrites them, and other code reads the public fields directly.
 */
package com.norbetro.ydbleapi.ota;

import android.content.Context;
import android.text.TextUtils;

import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.VersionUtils;

public class UserCache {

    private static final String TAG = "UserCache";

    public static String mVersion = "2.0.0_1000";     //主要版本号
    public static String mAppVersion = "1.0.0.0";
    public static String mBleVersion = "1.0.0.0";
    public static String mHwVersion = "1.0.0.0";

    /**
     * Only non-empty values replace the current ones, so a blank field keeps the previous value or
     * the default; versions itself must be non-null.
     */
    public static void setVersions(VersionInfo versions) {
        if (!TextUtils.isEmpty(versions.getVersion())) {
            mVersion = versions.getVersion();
        }
        if (!TextUtils.isEmpty(versions.getApp_version())) {
            mAppVersion = versions.getApp_version();
        }
        if (!TextUtils.isEmpty(versions.getBle_version())) {
            mBleVersion = versions.getBle_version();
        }
        if (!TextUtils.isEmpty(versions.getHw_version())) {
            mHwVersion = versions.getHw_version();
        }
    }

    /**
     * Unlike the other overload, every field is assigned unconditionally, so null or empty values
     * from the hardware info replace what was cached. The main version comes from
     * VersionUtils.matchMainVersion rather than from a field of versions.
     */
    public static void setVersions(Context context, DeviceHardwareInfo versions) {
        mVersion = VersionUtils.matchMainVersion(context, versions);  //主要版本号
        mAppVersion = versions.getApp_version();
        mBleVersion = versions.getBle_version();
        mHwVersion = versions.getHardware_version();

        MyLogger.ddLog(TAG).i("mVersion:" + mVersion
                              + "    app:" + mAppVersion
                              + " ble:" + mBleVersion
                              + " hw:" + mHwVersion);
    }
}
