// Stand-in for the 7moor customer-service SDK's YKFUtils (not served by any registry; the 7moor
// service is not rebuilt): initialisation only logs.
package com.moor.imkf.utils;

import android.content.Context;
import android.util.Log;

public class YKFUtils {

    private YKFUtils() {
    }

    public static void init(Context context) {
        Log.d("YKFUtils", "7moor customer service not available; nothing to initialise");
    }
}
