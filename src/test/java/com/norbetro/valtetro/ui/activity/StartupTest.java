/*
 * Checks the login/register chooser: on setup it requests WRITE_EXTERNAL_STORAGE, and its two
 * buttons start RegisterActivity and LoginActivity in turn.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login/register chooser: asks for storage once, then opens register or login. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void chooserAsksStorageAndOpensRegisterAndLogin() throws Exception {
        CloudSupport.clicksEnabled();
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Reading this started entry removes it, so the next getNextStartedActivity call returns
        // the register screen rather than the prompt.
        shadowOf(activity).getNextStartedActivity(); // the system permission prompt

        activity.findViewById(R.id.btn_to_register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Runs the main-thread work already queued before the second click, so whatever the first
        // click posted has been handled before the login button is tapped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_to_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
