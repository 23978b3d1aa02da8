package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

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
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
