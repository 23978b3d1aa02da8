/*
 * Feeds patterns straight into LockGestureActivity's private mPatternListener, read by reflection,
 * instead of drawing them on a LockPatternView. The sequence L, Z, L checks both cases. The
 * mismatch keeps the activity open with nothing saved, and the third pattern, matching the first,
 * is saved and finishes the activity with result 1. The saved pattern lives in the application's
 * LockPatternUtils, so it is cleared before the activity starts.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;

import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.utils.gestureUtils.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting a gesture: the same pattern twice is saved and answers result 1; a mismatch is not. */
@RunWith(RobolectricTestRunner.class)
public class LockGestureActivityTest {

    /**
     * Reads the field by name. Renaming mPatternListener makes getDeclaredField throw
     * NoSuchFieldException, which fails the test.
     */
    private static LockPatternView.OnPatternListener listener(LockGestureActivity activity) throws Exception {
        java.lang.reflect.Field f = LockGestureActivity.class.getDeclaredField("mPatternListener");
        f.setAccessible(true);
        return (LockPatternView.OnPatternListener) f.get(activity);
    }

    /**
     * L and Z have four cells each and share only the first cell, (0,0), so the second entry is a
     * real mismatch.
     */
    private static final List<LockPatternView.Cell> L = Arrays.asList(LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));
    private static final List<LockPatternView.Cell> Z = Arrays.asList(LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2));

    @Test
    public void samePatternTwiceIsSaved() throws Exception {
        ValtetroApplication.getInstance().getLockPatternUtils().clearLock();
        LockGestureActivity activity = Robolectric.buildActivity(LockGestureActivity.class).setup().get();
        listener(activity).onPatternDetected(L);
        listener(activity).onPatternDetected(Z);
        assertFalse(activity.isFinishing());
        // After the mismatch nothing may be stored, not even the first pattern on its own.
        assertFalse(ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists());

        listener(activity).onPatternDetected(L);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf((Activity) activity).getResultCode());
        // checkPattern with L proves that the saved pattern is L itself.
        assertTrue(ValtetroApplication.getInstance().getLockPatternUtils().checkPattern(L));
    }
}
