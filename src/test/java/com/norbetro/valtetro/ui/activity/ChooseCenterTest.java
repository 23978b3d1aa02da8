/*
 * Seeds DeviceInfoManager with one named gateway for a logged-in user and opens
 * ChooseCenterActivity with a lock type and a jump_from value. Clicking the only row starts the
 * next pairing step, and jump_from chooses which step. In the lock case it starts
 * AddLockStep2Activity with the gateway's uuid, the lock type and
 * DingConstants.JUMP_FROM_CENTER_ADD, and also sets RESULT_OK with the gateway's nickname. In the
 * sensor case it starts AddNewSensorStep1Activity with the uuid.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.SettingsOld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Picking a gateway for a new lock or door sensor. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCenterTest {

    @Before
    public void oneGateway() {
        LoggedIn.user();
        CenterInfo center = new CenterInfo();
        center.setUuid("center-uuid-1");
        SettingsOld settings = new SettingsOld();
        settings.setNickname("家里的网关1");
        center.setSettings(settings);
        ArrayList<CenterInfo> centers = new ArrayList<>();
        centers.add(center);
        // The list holds exactly this one gateway, so row 0 in the chooser is that gateway.
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).replaceCenterList(centers);
    }

    private ChooseCenterActivity open(int jumpFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCenterActivity.class);
        // Both tests pass the lock type, but only the lock case checks that it is passed on.
        intent.putExtra("bind_locker_type", "F2C");
        intent.putExtra("jump_from", jumpFrom);
        return Robolectric.buildActivity(ChooseCenterActivity.class, intent).setup().get();
    }

    @Test
    public void pickingAGatewayPairsTheLockThroughIt() {
        ChooseCenterActivity choose = open(ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
        ListView list = choose.findViewById(R.id.lv_center);
        // performItemClick on row 0 calls the list's item-click listener directly, as a tap on the
        // first row would, without any touch events.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddLockStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("center-uuid-1", next.getStringExtra("center_id"));
        assertEquals("F2C", next.getStringExtra("bind_locker_type"));
        // jump_from is rewritten: it arrives as JUMP_FROM_ADD_LOCK and leaves as
        // DingConstants.JUMP_FROM_CENTER_ADD.
        assertEquals(DingConstants.JUMP_FROM_CENTER_ADD, next.getIntExtra("jump_from", 0));
        ShadowActivity shadow = shadowOf(choose);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the gateway's nickname, not its uuid, under "centername".
        assertEquals("家里的网关1", shadow.getResultIntent().getStringExtra("centername"));
    }

    @Test
    public void forADoorSensorTheSensorStepFollows() {
        ChooseCenterActivity choose = open(ChooseCenterActivity.JUMP_FROM_ADD_SENSOR);
        ListView list = choose.findViewById(R.id.lv_center);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddNewSensorStep1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("center-uuid-1", next.getStringExtra("center_id"));
    }
}
