/*
 * Converts a dp value to pixels using the context's display density, truncating the fractional
 * part.
 */
package com.valtetro.rnsdk.utils;

import android.content.Context;
import android.util.TypedValue;

public class PxUtils {
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
