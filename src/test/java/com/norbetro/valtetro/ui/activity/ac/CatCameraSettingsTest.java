package com.norbetro.valtetro.ui.activity.ac;

import android.content.Intent;
import android.view.View;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CatCameraRemindActivity;
import com.norbetro.valtetro.ui.activity.CatCameraSettingsActivity;

import com.valtetro.ydservice.model.CatCameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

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
    public void livePageGearOpensTheSettingsHub() {
        CatCameraInfo camera = new CatCameraInfo();
        camera.setUuid("0123456789abcdef");
        camera.setRole(1);
        camera.setPower(80);
        camera.setTime(System.currentTimeMillis());
        ArrayList<CatCameraInfo> cameras = new ArrayList<>();
        cameras.add(camera);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).replaceCatCameraList(cameras);

        // As the device list opens the camera.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraDetailActivity.class);
        intent.putExtra("uuid", "0123456789abcdef");
        CatCameraDetailActivity live = Robolectric.buildActivity(CatCameraDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_right).getVisibility());
        live.findViewById(R.id.iv_right).performClick();

        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(CatCameraSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0123456789abcdef", next.getStringExtra("uuid"));
        assertEquals(1, next.getIntExtra("role", 0));
    }
}
