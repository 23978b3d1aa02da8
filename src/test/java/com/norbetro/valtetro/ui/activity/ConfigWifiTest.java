/*
 * Runs the door camera's Wi-Fi setup from start to finish against a CloudServer and a
 * StandInCamera. PhoneWifi puts the home network and the camera's hotspot on air and joins the
 * home network first. The user then enters the password and confirms the dialog. The activity is
 * paused and stopped while the phone joins the hotspot, then restarted and resumed. The test polls
 * the started intents until CatCameraDetailActivity opens with is_bind_enter set, and checks that
 * the camera joined the home network. The camera is closed in finally whatever the outcome.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;

import standin.camera.PhoneWifi;
import standin.camera.StandInCamera;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door camera's Wi-Fi setup: over the camera's hotspot it gets the home Wi-Fi, registers, and the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiTest {

    @Test
    public void cameraGetsTheHomeWifiAndIsBound() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000031", "pw1234");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000031"), UserInfoBean.class);
        StandInCamera camera = StandInCamera.installNew(server, "CAM0031", "9C:A5:25:3F:31:00", "DDM-01", "HomeNet", "home1234");
        try {
            PhoneWifi.onAir("HomeNet", InetAddress.getLoopbackAddress());
            PhoneWifi.onAir(camera.ssid, camera.address());
            PhoneWifi.join("HomeNet");
            ActivityController<ConfigWifiActivity> setup = Robolectric.buildActivity(ConfigWifiActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ConfigWifiActivity.class)).setup();
            // Lets the screen's startup work run for two seconds before the password is entered.
            pass(2);
            ((TextView) setup.get().findViewById(R.id.edit_wifi_pwd)).setText("home1234");
            setup.get().findViewById(R.id.btn_next_step).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick(); // to the system's Wi-Fi settings
            // Leaving the activity and restarting it with the phone now on the camera's hotspot is
            // what the user does by switching networks in the system settings and coming back.
            setup.pause().stop();
            PhoneWifi.join(camera.ssid);
            setup.restart().resume();

            Intent page = null;
            // Up to 30 one-second passes; each pass drains every started intent, so other screens
            // in the queue cannot hide the camera page, and the loop stops once that page has been
            // seen.
            for (int s = 0; s < 30 && page == null; s++) {
                pass(1);
                for (Intent next; (next = shadowOf(setup.get()).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(CatCameraDetailActivity.class.getName())) {
                        page = next;
                    }
                }
            }
            assertEquals("HomeNet", camera.joined());
            assertTrue("the new camera's page opens", page != null && page.getBooleanExtra("is_bind_enter", false));
        } finally {
            camera.close();
        }
    }

    /**
     * Each step advances the main looper's clock by 200 ms and also sleeps 200 ms, so both delayed
     * posts and worker threads make progress; pass(2) is ten such steps.
     */
    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
    }
}
