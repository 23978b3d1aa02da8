// Stand-in for the 7moor customer-service SDK's DensityUtil (not served by any registry): dp to
// pixels at the screen's density.
package com.m7.imkfsdk.utils;

import android.content.res.Resources;

public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
