package com.norbetro.valtetro.ui.activity;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * A tap on a ButterKnife-bound view. ButterKnife's debouncing keeps a static "enabled" flag that a
 * posted runnable sets back; a test that ends before the looper runs it leaves later taps (in any
 * test of the same sandbox) swallowed, so the flag is set before the tap and the looper run after.
 */
public final class Clicks {
    private Clicks() {
    }

    public static void tap(View view) {
        try {
            CloudSupport.clicksEnabled();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
