package com.norbetro.valtetro.ui.activity.nz;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.ChooseCenterActivity;
import com.norbetro.valtetro.ui.activity.ReplaceSensorGatewayActivity;
import com.norbetro.valtetro.ui.activity.SensorDetailActivity;
import com.norbetro.valtetro.ui.activity.SensorSettingActivity;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.SettingsOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door sensor's detail, settings and gateway screens as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

    @Test
    public void detailClosesWhenSettingsUnbindTheSensor() throws Exception {
        NzSupport.clicksEnabled();
        NzSupport.loggedIn("13700000002");
        SensorInfo sensor = new SensorInfo();
        sensor.setUuid("DDS0000000000001");
        sensor.setRole(1);
        sensor.setModel("DSL-C05");
        sensor.setNickname("前门");
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addSensorInfo(sensor);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SensorDetailActivity.class)
                .putExtra("uuid", "DDS0000000000001");
        SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class, open).setup().get();

        detail.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SensorSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        shadowOf(detail).receiveResult(settings.intent, SensorDetailActivity.ACTIVITY_RESULT_UNBIND, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void replaceGatewayShowsThePickedGateway() throws Exception {
        NzSupport.clicksEnabled();
        CenterInfo center = new CenterInfo();
        center.setUuid("GW00000000000001");
        SettingsOld settings = new SettingsOld();
        settings.setNickname("客厅网关");
        center.setSettings(settings);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addCenterInfo(center);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReplaceSensorGatewayActivity.class)
                .putExtra("center_name", "GW00000000000001");
        ReplaceSensorGatewayActivity screen = Robolectric.buildActivity(ReplaceSensorGatewayActivity.class, open).setup().get();
        TextView name = screen.findViewById(R.id.tv_center_desc);
        assertEquals("客厅网关", name.getText().toString());

        screen.findViewById(R.id.btn_add_gateway).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseCenterActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("centername", "卧室网关"));
        assertEquals("卧室网关", name.getText().toString());
    }
}
