package com.norbetro.valtetro.ui.activity.dm;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.ForgetPwdActivity;
import com.norbetro.valtetro.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password login page: its links and the hidden server switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void forgotPasswordAndCloseAreWired() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_login_fpwd).performClick();
        assertEquals(ForgetPwdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeQuickTapsOpenTheServerSwitch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The taps count within 500 ms of uptime, so the clock is moved well past its start.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.findViewById(R.id.tv_login_desc).performClick();
        activity.findViewById(R.id.tv_login_desc).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.tv_login_desc).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
