/*
 * Publishes an app build on the cloud server, opens the About screen and accepts the upgrade
 * dialog. It then runs started services until an install activity is launched. The download is
 * checked three ways: a view intent, a FileProvider uri for the expected file, and file bytes
 * equal to the published ones.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The About page's upgrade: the build put up in the cloud stand-in is downloaded and handed to Android's installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void upgradeDownloadsTheOfferedBuildAndAsksToInstallIt() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000021");
        byte[] apk = {'P', 'K', 3, 4, 21, 0, 0, 0};
        CloudSupport.cloud().addApp("9.0.0", "修复已知问题", apk);
        Application app = RuntimeEnvironment.getApplication();
        // The download path below is under external storage, so the storage is set as mounted and
        // read and write access are granted before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AboutValtetroActivity about = Robolectric.buildActivity(AboutValtetroActivity.class,
                new Intent(app, AboutValtetroActivity.class)).setup().get();

        about.findViewById(R.id.check_update).performClick();
        CloudSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the intent out.
        Intent[] install = new Intent[1];
        CloudSupport.waitFor(() -> {
            StartSupport.services(); // Android runs the service the page started
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null;
        });

        // The file name carries the version string given to addApp.
        File file = new File(Environment.getExternalStorageDirectory(), "lockin/valtetro_9.0.0.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The authority must match a FileProvider the app declares, or getUriForFile throws.
        assertEquals(FileProvider.getUriForFile(app, "com.lockin.valtetro.fileprovider", file), install[0].getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
