package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.DingWifiManager;
import com.norbetro.valtetro.R;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.SensorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import standin.camera.PhoneWifi;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The door sensor's at-home flag: the phone leaving and joining the sensor's home Wi-Fi tells the cloud away, then home. */
@RunWith(RobolectricTestRunner.class)
public class SensorAtHomeTest {

    @Test
    public void leavingAndJoiningTheHomeWifiUploadsAwayThenHome() throws Exception {
        // The app keeps one DingWifiManager for its process; each test has an application of its
        // own, so one an earlier test made would still read that test's Wi-Fi.
        ReflectionHelpers.setStaticField(DingWifiManager.class, "sInstance", null);
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000022");
        CloudServer server = CloudSupport.cloud();
        String sensor = server.bindDevice("13700000022", "sensor", "DS0022", "DDS-02", "DS22",
                server.bindDevice("13700000022", "gateway", "GW0022", "DC-MC01", "GW22", null));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PhoneWifi.onAir("HomeNet", InetAddress.getLoopbackAddress());
        PhoneWifi.join("HomeNet");
        SelectSensorWifiActivity homeWifi = Robolectric.buildActivity(SelectSensorWifiActivity.class,
                new Intent(app, SelectSensorWifiActivity.class).putExtra("extra_uuid", sensor)).setup().get();
        homeWifi.findViewById(R.id.btn_next_step).performClick(); // the network the phone is on
        CloudSupport.waitFor(homeWifi::isFinishing);
        DeviceInfoManager.getInstance(app).addSensorInfo(cloudSensor(sensor)); // as the home screen's device list keeps it

        PhoneWifi.leave("HomeNet");
        CloudSupport.waitFor(() -> cloudSensor(sensor).getAt_home() == 2);
        assertEquals(2, cloudSensor(sensor).getAt_home());
        PhoneWifi.join("HomeNet");
        CloudSupport.waitFor(() -> cloudSensor(sensor).getAt_home() == 1);
        assertEquals(1, cloudSensor(sensor).getAt_home());
    }

    /** The sensor as the cloud stand-in tells it (api/dds/v1/info, through the app's client). */
    private static SensorInfo cloudSensor(String uuid) throws Exception {
        SensorInfo[] got = new SensorInfo[1];
        RequestParams params = HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), HttpUrl.METHOD_DOORSENSOR_API_INFO);
        params.put("uuid", uuid);
        GlobalParam.gHttpMethod.getSensorInfo(RuntimeEnvironment.getApplication(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                got[0] = (SensorInfo) objects[0];
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
            }
        });
        CloudSupport.waitFor(() -> got[0] != null);
        return got[0];
    }
}
