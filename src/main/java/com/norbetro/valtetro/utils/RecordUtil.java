package com.norbetro.valtetro.utils;

import android.content.Context;

/**
 * Voice recording helper of the lock voice-message screen; holds the screen's context.
 */
public class RecordUtil {

    private final Context mContext;

    public RecordUtil(Context context) {
        mContext = context;
    }
}
