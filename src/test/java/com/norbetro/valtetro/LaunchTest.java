/*
 * Checks the first start with no stored login. It resolves the launcher activity the manifest
 * declares for this package and starts it. It then runs the main looper until that activity starts
 * another, expects the startup chooser, and builds it to confirm the login button is there.
 */
package com.norbetro.valtetro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher from the manifest, with no stored login, leads to the login/register chooser. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutLoginReachesStartup() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Going through the package manager tests the manifest's MAIN/LAUNCHER filter instead of
        // naming the splash class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull(info);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name)).setup().get();
        // Runs up to ten seconds of main-looper time, one second per step, and stops once the
        // splash has started an activity, because the splash may move on after a delay.
        for (int s = 0; s < 10 && shadowOf(splash).peekNextStartedActivity() == null; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.norbetro.valtetro.ui.activity.StartupActivity", next.getComponent().getClassName());
        // Builds the next screen from the intent the splash actually sent, so it gets the same
        // extras the app passes.
        Activity startup = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        assertNotNull(startup.findViewById(R.id.btn_to_login));
    }
}
