/*
 * Checks LockPatternUtils against the application's storage. At first no pattern is saved. A saved
 * Z-shaped pattern then matches through a fresh instance, while its reverse does not. After
 * clearLock nothing matches.
 */
package com.norbetro.valtetro.utils;

import android.app.Application;

import com.norbetro.valtetro.utils.gestureUtils.LockPatternUtils;
import com.norbetro.valtetro.utils.gestureUtils.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gesture password kept by the application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternUtilsTest {

    /**
     * Five cells: the top row left to right, then the centre, then bottom-left, tracing a Z.
     */
    private final List<Cell> mZ = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 1), Cell.of(2, 0));

    @Test
    public void savedPatternIsCheckedAndCleared() {
        LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication());
        assertFalse(utils.savedPatternExists());
        assertFalse(utils.checkPattern(mZ));

        utils.saveLockPattern(mZ);
        // A new instance is used for the check, so the match must come from stored data, not the
        // first instance's fields.
        assertTrue(new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(mZ));
        // The same cells in reverse order fail, so the order of cells counts.
        assertFalse(utils.checkPattern(Arrays.asList(Cell.of(2, 0), Cell.of(1, 1), Cell.of(0, 2), Cell.of(0, 1), Cell.of(0, 0))));

        utils.clearLock();
        assertFalse(utils.savedPatternExists());
        assertFalse(utils.checkPattern(mZ));
    }
}
