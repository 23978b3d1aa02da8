package com.norbetro.valtetro.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp/sp to pixels; dpToPx is the one of com.valtetro.rnsdk.utils.PxUtils.
 */
public class PxUtils extends com.valtetro.rnsdk.utils.PxUtils {

    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
