// Stand-in for the 7moor customer-service SDK's FaceConversionUtil (not served by any registry;
// the customer-service chat and its emoji table are not rebuilt): loading the table only logs.
package com.m7.imkfsdk.utils.faceutils;

import android.content.Context;
import android.util.Log;

public class FaceConversionUtil {

    private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

    private FaceConversionUtil() {
    }

    public static FaceConversionUtil getInstace() {
        return INSTANCE;
    }

    public void getFileText(Context context) {
        Log.d("FaceConversionUtil", "7moor emoji table not available");
    }
}
