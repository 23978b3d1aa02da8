/*
 * Fills an activity's status bar with an opaque colour scaled toward black, and leaves it
 * untouched below Lollipop.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity.
 */
public class UltimateBar {

    private final Activity mActivity;

    public UltimateBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Paints the status bar with color darkened by alpha (0 = color as it is, 255 = black).
     */
    public void setColorBar(int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        // Without clearing the translucent flag and setting the system-bar-backgrounds flag, the
        // colour passed to setStatusBarColor is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    private static int darken(int color, int alpha) {
        // alpha is clamped to 0..255 and becomes a keep factor: alpha 51 gives 0.8, so red 200
        // becomes 160.
        float a = 1 - Math.max(0, Math.min(255, alpha)) / 255f;
        int r = (int) (Color.red(color) * a + 0.5);
        int g = (int) (Color.green(color) * a + 0.5);
        int b = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, r, g, b);
    }
}
