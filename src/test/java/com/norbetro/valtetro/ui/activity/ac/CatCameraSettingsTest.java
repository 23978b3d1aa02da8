package com.norbetro.valtetro.ui.activity.ac;

import android.content.Intent;
import android.view.View;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CatCameraRemindActivity;
import com.norbetro.valtetro.ui.activity.CatCameraSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera settings hub, opened as the live page opens it. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraSettingsTest {

    @Before
    public void loggedIn() {
        LoggedIn.user();
    }

    private CatCameraSettingsActivity open(int role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraSettingsActivity.class);
        intent.putExtra("uuid", "0123456789abcdef");
        intent.putExtra("role", role);
        intent.putExtra("videoPath", "p2p://camera");
        return Robolectric.buildActivity(CatCameraSettingsActivity.class, intent).setup().get();
    }

    @Test
    public void remindRowOpensRemindSettingsOfTheCamera() {
        CatCameraSettingsActivity settings = open(1);
        settings.findViewById(R.id.rl_remind).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CatCameraRemindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0123456789abcdef", next.getStringExtra("uuid"));
    }

    @Test
    public void onlyTheOwnerSeesSecuritySettingsAndMembers() {
        assertEquals(View.VISIBLE, open(1).findViewById(R.id.ll_security_settings).getVisibility());
        CatCameraSettingsActivity shared = open(2);
        assertEquals(View.GONE, shared.findViewById(R.id.ll_security_settings).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.rl_cat_camera_member).getVisibility());
    }

    @Test
    public void livePageIsTheDetailScreenCallersOpen() {
        // Every caller names CatCameraDetailActivity; the screen behind it is the live page.
        assertEquals("CatCameraDetailActivityOld", CatCameraDetailActivity.class.getSuperclass().getSimpleName());
    }
}
