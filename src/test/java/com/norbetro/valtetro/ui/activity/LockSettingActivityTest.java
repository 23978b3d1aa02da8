/*
 * Opens LockSettingActivity and the about page with LockInfo objects that Gson parses from JSON
 * text, passed under "lockinfo" as callers pass them. The tests check which rows show and where
 * they lead. lock(role) builds one fixed lock in which only the role varies, and open(role) starts
 * the hub with it; LockDetailToSettingTest reuses lock(). Three tests need no cloud. The
 * about-page and notify-switch tests register a user on the CloudServer from
 * StartSupport.prepare() and fill GlobalParam.mUserInfo from its login.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock settings hub, opened as the lock page opens it, leads to the lock's other screens. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    /**
     * The role goes into the JSON as a bare number. The nickname sits inside a settings object
     * here, unlike the home-list shape in aLockFromTheHomeShowsItsNickname.
     */
    static LockInfo lock(int role) {
        return new Gson().fromJson("{\"uuid\":\"0123456789abcdef\",\"model\":\"DSL-C07A\",\"parent\":\"GOD\",\"role\":" + role
                + ",\"settings\":{\"nickname\":\"前门\"},\"hardwareInfo\":{\"sn\":\"SN001\"}}", LockInfo.class);
    }

    static LockSettingActivity open(int role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockSettingActivity.class);
        intent.putExtra("lockinfo", lock(role));
        return Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOpenTheLockScreens() {
        LockSettingActivity activity = open(1);
        Clicks.tap(activity.findViewById(R.id.rl_temp_pwd));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempPwdListActivity.class.getName(), next.getComponent().getClassName());
        // The lock's uuid and model pass on as device_id and lock_model.
        assertEquals("0123456789abcdef", next.getStringExtra("device_id"));
        assertEquals("DSL-C07A", next.getStringExtra("lock_model"));

        Clicks.tap(activity.findViewById(R.id.rl_lock_basics_set));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockBasicsSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLockFromTheHomeShowsItsNickname() {
        // the home's device list gives the lock its nickname and no settings
        LockInfo home = new Gson().fromJson("{\"uuid\":\"0123456789abcdef\",\"model\":\"DSL-C05\",\"parent\":\"GOD\",\"role\":1,\"nickname\":\"LOCK1\"}", LockInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockSettingActivity.class).putExtra("lockinfo", home);
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        assertEquals("LOCK1", ((android.widget.TextView) activity.findViewById(R.id.tv_lock_name)).getText().toString());
    }

    @Test
    public void aboutPageHidesTheLockBodyRowsWithTheirValues() {
        CloudServer server = StartSupport.prepare();
        server.register("13800000024", "secret24");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000024"), UserInfoBean.class);
        // a DSL-C07A: BLE and fingerprint versions, no lock body
        LockInfo lock = new Gson().fromJson("{\"uuid\":\"0123456789abcdef\",\"model\":\"DSL-C07A\",\"hardwareInfo\":{\"sn\":\"SN001\",\"versions\":{\"ble_version\":\"1.0.0\"}}}", LockInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutLockActivity.class).putExtra("lockinfo", lock);
        AboutLockActivity about = Robolectric.buildActivity(AboutLockActivity.class, intent).setup().get();
        // isShown is false if any ancestor is hidden, so a row inside a hidden section counts as
        // hidden.
        assertTrue(about.findViewById(R.id.tv_ble).isShown() && !about.findViewById(R.id.tv_lockbody_sn).isShown());
    }

    @Test
    public void aNotifySwitchTheCloudRefusesTurnsBack() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000025", "secret25");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000025"), UserInfoBean.class);
        LockSettingActivity activity = open(1); // a lock the cloud keeps for no one: it refuses the change
        com.norbetro.valtetro.customview.ToggleButton notify = activity.findViewById(R.id.toggle_notify);
        notify.performClick();
        // Polls up to 100 times, sleeping 50 ms and idling the main looper (about 5 s), while the
        // toggle still reads on after the refused change.
        for (int i = 0; i < 100 && notify.isToggleOn(); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(!notify.isToggleOn());
    }

    @Test
    public void memberSeesNoAdminRows() {
        // Role 2 is the member case: the temp-password row must be hidden, while the about row
        // stays shown.
        LockSettingActivity activity = open(2);
        assertTrue(!activity.findViewById(R.id.rl_temp_pwd).isShown());
        assertTrue(activity.findViewById(R.id.rl_about).isShown());
    }
}
