// Stand-in for Umeng analytics' MobclickAgent (not served by any registry; the analytics host is
// not rebuilt): page and event statistics are written to the log only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onPageStart(String viewName) {
        Log.d(TAG, "onPageStart " + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.d(TAG, "onPageEnd " + viewName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.d(TAG, "onEventValue " + eventId + " " + map + " " + du);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
