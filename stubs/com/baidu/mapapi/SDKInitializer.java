// Stand-in for Baidu map's SDKInitializer (not served by any registry; the map engine is not
// rebuilt): initialisation only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        Log.d("SDKInitializer", "Baidu map engine not available; nothing to initialise");
    }
}
