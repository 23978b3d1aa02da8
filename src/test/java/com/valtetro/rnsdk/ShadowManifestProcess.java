package com.valtetro.rnsdk;

import android.app.Application;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric names the process after the package; on the phone it is the manifest's
 * android:process (com.lockin.valtetro), which ValtetroApplication checks for its main-process
 * setup. This shadow answers Application.getProcessName() the phone's way.
 */
@Implements(Application.class)
public class ShadowManifestProcess extends ShadowApplication {

    @Implementation(minSdk = Build.VERSION_CODES.P)
    protected static String getProcessName() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().processName;
    }
}
