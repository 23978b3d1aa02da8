/*
 * Gates error logging: e writes under the OkHttp tag only while the static debug flag, false by
 * default, is true.
 */
package com.valtetro.ydservice.okhttp.utils;

import android.util.Log;

public class L {
    private static boolean debug;

    public static void e(String msg) {
        if (debug) Log.e("OkHttp", msg);
    }

}
