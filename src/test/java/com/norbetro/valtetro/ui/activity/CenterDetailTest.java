/*
 * Adds a gateway to DeviceInfoManager for a logged-in user and opens CenterDetailActivity for its
 * uuid. The first test checks that the title-bar icon starts CenterSettingActivity with the
 * gateway as a serializable extra. The second test pauses the page, deletes the gateway from
 * DeviceInfoManager as the settings page would, and resumes the page. It then checks that the page
 * finishes because the gateway is gone.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.SettingsOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway page, opened as the home grid opens it: its title-bar icon leads to the gateway settings. */
@RunWith(RobolectricTestRunner.class)
public class CenterDetailTest {

    @Test
    public void settingsIconOpensGatewaySettings() {
        LoggedIn.user();
        CenterInfo center = new CenterInfo();
        center.setUuid("c0ffee");
        center.setModel("DC-MC01");
        center.setSettings(new SettingsOld());
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addCenterInfo(center);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterDetailActivity.class).putExtra("uuid", "c0ffee");
        CenterDetailActivity detail = Robolectric.buildActivity(CenterDetailActivity.class, intent).setup().get();
        View gear = detail.findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, gear.getVisibility());
        gear.performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CenterSettingActivity.class.getName(), next.getComponent().getClassName());
        // The extra is the gateway object, cast back to CenterInfo; only its uuid is compared.
        assertEquals("c0ffee", ((CenterInfo) next.getSerializableExtra("centerinfo")).getUuid());
    }

    @Test
    public void pageClosesOnReturnOnceTheGatewayWasDeleted() {
        LoggedIn.user();
        CenterInfo center = new CenterInfo();
        center.setUuid("deadbeef");
        center.setSettings(new SettingsOld());
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addCenterInfo(center);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterDetailActivity.class).putExtra("uuid", "deadbeef");
        // setup() followed by pause() leaves the page paused, as it is while the settings page
        // covers it.
        ActivityController<CenterDetailActivity> detail = Robolectric.buildActivity(CenterDetailActivity.class, intent).setup().pause();
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).deleteCenterInfo("deadbeef"); // on the settings page
        detail.resume();
        ShadowLooper.idleMainLooper(); // the refresh onResume posted
        // isFinishing turns true once finish() has been called; the controller is not taken on to
        // destroy, so the activity still exists here.
        assertTrue(detail.get().isFinishing());
    }
}
