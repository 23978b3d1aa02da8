package com.norbetro.valtetro.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The progress ring of the record sync screen, counting up as SynchronousRecordActivity's steps set it. */
@RunWith(RobolectricTestRunner.class)
public class CirclePercentViewTest {

    @Test
    public void aNewTargetWhileCountingKeepsTheRingGoingUp() throws Exception {
        CirclePercentView ring = new CirclePercentView(RuntimeEnvironment.getApplication());
        ring.setPercentSync(25);
        Thread.sleep(200);
        ring.setPercentSync(50); // the next step comes while the ring still counts to 25
        int shown = -1;
        for (int i = 0; i < 400; i++) {
            int now = ReflectionHelpers.getField(ring, "mCurPercent");
            assertTrue("went back from " + shown + " to " + now, now >= shown);
            shown = now;
            Thread.sleep(5);
        }
        assertEquals(49, shown);
    }
}
