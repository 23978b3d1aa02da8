/*
 * Opens LockDetailActivity with the gesture cleared, taps the title bar's right icon, and follows
 * the two activity starts that result. The first start is LockGestureActivity for a result.
 * Feeding result code 1 back through the shadow makes the page start LockSettingActivity, with the
 * lock's LockInfo under "lockinfo". The lock is the role-1 LockInfo built by
 * LockSettingActivityTest.lock, wrapped in a DeviceBaseInfo of type "102".
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock page's settings icon: without a gesture the user sets one first, and the set gesture
 * (result 1) opens the settings hub with the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockDetailToSettingTest {

    @Test
    public void settingsAfterANewGesture() {
        CloudServer server = StartSupport.prepare();
        server.register("13800000002", "secret2");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000002"), UserInfoBean.class);
        // With no stored pattern, the icon goes to the gesture screen first. The pattern lives in
        // the application's LockPatternUtils, which other tests also use, so it is cleared here.
        ValtetroApplication.getInstance().getLockPatternUtils().clearLock();
        DeviceBaseInfo device = new DeviceBaseInfo();
        device.setDeviceType("102");
        // The role-1 lock carries uuid 0123456789abcdef, which the last assertion reads back from
        // the settings intent.
        device.setDeviceObj(LockSettingActivityTest.lock(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockDetailActivity.class);
        intent.putExtra("deviceobj", device);
        LockDetailActivity activity = Robolectric.buildActivity(LockDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.titlebar).findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult gesture = shadowOf((Activity) activity).getNextStartedActivityForResult();
        assertEquals(LockGestureActivity.class.getName(), gesture.intent.getComponent().getClassName());

        // Result code 1 is what LockGestureActivity sets after saving a pattern, as
        // LockGestureActivityTest checks. Only that code is tried here.
        shadowOf((Activity) activity).receiveResult(gesture.intent, 1, null);
        Intent setting = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(LockSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("0123456789abcdef",
                ((com.valtetro.ydservice.model.LockInfo) setting.getSerializableExtra("lockinfo")).getUuid());
    }
}
