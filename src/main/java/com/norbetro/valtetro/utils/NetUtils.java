package com.norbetro.valtetro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /** No network. */
    public static final int NETWORK_NONE = -1;
    /** Mobile data. */
    public static final int NETWORK_MOBILE = 0;
    /** Wi-Fi. */
    public static final int NETWORK_WIFI = 1;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** NETWORK_WIFI, NETWORK_MOBILE (any other connected type) or NETWORK_NONE. */
    public static int getNetWorkState(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
