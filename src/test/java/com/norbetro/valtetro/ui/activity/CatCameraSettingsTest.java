/*
 * Drives CatCameraSettingsActivity through Robolectric and checks which activity each row starts
 * and with which extras. The hub is either opened directly with uuid and role extras or reached
 * through CatCameraDetailActivity's title-bar icon. The first three tests use a fixed uuid and a
 * logged-in user. The last two bind a camera on the shared CloudServer through BoundCamera and
 * wait until the name row shows the server's name before clicking, because the rows are filled
 * only after that reply has been applied. Role 1 is the owner case; role 2 hides the owner-only
 * sections.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;

import com.valtetro.ydservice.model.CatCameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera settings hub, opened as the live page opens it. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraSettingsTest {

    @Before
    public void loggedIn() {
        LoggedIn.user();
    }

    /**
     * setup() runs create, start and resume, so the views exist and their click listeners are
     * bound before a test clicks them.
     */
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
        // Role 2: the security block and the member row are GONE, not just INVISIBLE, so they take
        // no space in the layout.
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
        // The camera is placed in DeviceInfoManager's list before the live page is built, with
        // role 1, which the last assertion expects the gear to pass on as the role extra.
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

    @Test
    public void connectionRowShowsTheNetworkTheCameraJoined() throws Exception {
        String uuid = BoundCamera.uuid("CAM3503");
        // The camera's network name and IP are recorded on the server before the hub opens, so the
        // hub's later info reply can carry them into the connection row's extras.
        CloudServer.shared().cameraJoined("CAM3503", "HomeNet", "127.0.42.16");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraSettingsActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("role", 1);
        CatCameraSettingsActivity settings = Robolectric.buildActivity(CatCameraSettingsActivity.class, intent).setup().get();
        TextView name = settings.findViewById(R.id.tv_cat_camera_name);
        // CAM1 is the camera's name on the server; once the name row shows it, the reply has been
        // applied and the connection row can be clicked.
        CloudSupport.waitFor(() -> name.getText().toString().equals("CAM1")); // the camera's info arrived

        settings.findViewById(R.id.rl_connect_type).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CatCameraChangeWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("get_service_wifi_name"));
        assertEquals("127.0.42.16", next.getStringExtra("get_service_ip_name"));
        // Only the MAC's length is checked: twelve characters, which fits six bytes written in hex
        // with no separators.
        assertEquals(12, next.getStringExtra("get_service_mac_name").length());
    }

    @Test
    public void aRenamedCameraKeepsTheNameItWasGiven() throws Exception {
        String uuid = BoundCamera.uuid("CAM3504");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraSettingsActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("role", 1);
        CatCameraSettingsActivity settings = Robolectric.buildActivity(CatCameraSettingsActivity.class, intent).setup().get();
        TextView name = settings.findViewById(R.id.tv_cat_camera_name);
        CloudSupport.waitFor(() -> name.getText().toString().equals("CAM1"));
        settings.findViewById(R.id.rl_device_name).performClick();
        // The intent the name row started is used to build the rename activity, as the system
        // would.
        ModifyCatCameraNameActivity rename = Robolectric.buildActivity(ModifyCatCameraNameActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((TextView) rename.findViewById(R.id.et_name)).setText("Front Door");
        rename.findViewById(R.id.btn_save).performClick();
        CloudSupport.waitFor(rename::isFinishing);
        // The text typed was "Front Door", but the result holds "FrontDoor", so the space is
        // dropped before the name is handed back.
        assertEquals("FrontDoor", shadowOf(rename).getResultIntent().getStringExtra("cat_camera_name"));

        // Reopens the hub with the same intent, so the name shown comes from a new request and not
        // from the first hub's view.
        CatCameraSettingsActivity again = Robolectric.buildActivity(CatCameraSettingsActivity.class, intent).setup().get();
        TextView shown = again.findViewById(R.id.tv_cat_camera_name);
        // The wait skips both the empty initial text and the old name, so the assertion below sees
        // the name the server now holds.
        CloudSupport.waitFor(() -> !shown.getText().toString().isEmpty() && !shown.getText().toString().equals("CAM1"));
        assertEquals("FrontDoor", shown.getText().toString());
    }
}
