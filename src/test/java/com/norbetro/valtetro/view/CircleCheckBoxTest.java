/*
 * A new box, after clickCheck and one second of main looper time for its animation, must report
 * isCheck true.
 */
package com.norbetro.valtetro.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** The round check box: a click toggles it, with its animation. */
@RunWith(RobolectricTestRunner.class)
public class CircleCheckBoxTest {

    @Test
    public void clickChecksTheBox() {
        CircleCheckBox box = new CircleCheckBox(RuntimeEnvironment.getApplication());
        box.clickCheck();
        // One second of looper time lets the posted animation steps run before the state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(box.isCheck());
    }
}
