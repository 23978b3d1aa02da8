/*
 * Checks that SendPwdActivity's confirm does not finish the screen before a random code is
 * generated. Once a code exists, confirming must set result code 1000 and return the code as a
 * six-digit "pwd" extra.
 */
package com.norbetro.valtetro.ui.activity;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The temporary password keypad: the rolling random code comes back as result 1000. */
@RunWith(RobolectricTestRunner.class)
public class SendPwdTest {

    @Test
    public void randomCodeIsReturned() throws Exception {
        CloudSupport.clicksEnabled();
        SendPwdActivity activity = Robolectric.buildActivity(SendPwdActivity.class).setup().get();
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.tv_generate_random_pwd).performClick();
        // Several settle rounds give the generation any posted steps it takes before the confirm
        // is clicked.
        for (int i = 0; i < 6; i++) {
            CloudSupport.settle();
        }
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(1000, shadowOf(activity).getResultCode());
        // matches tests the whole string, so the extra must be exactly six digits and nothing
        // else.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("pwd").matches("\\d{6}"));
    }
}
