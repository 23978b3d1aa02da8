/*
 * Checks that the location screen, opened with a sensor uuid and needSetWifi set, forwards to the
 * sensor Wi-Fi choice carrying the uuid and the location. The intent carries no location. The
 * address and longitude asserted at the end therefore come from the LbsManager singleton, which
 * the test seeds before building the activity and tapping next.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;

import com.norbetro.valtetro.Manager.LbsManager;
import com.norbetro.valtetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The door sensor's home location, opened as the defend-time screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SetLocationTest {

    @Before
    public void loggedIn() {
        // Runs before every test method, so each one starts from whatever user state
        // LoggedIn.user() sets up.
        LoggedIn.user();
    }

    @Test
    public void locationThenHomeWifiGoesOnToTheWifiChoice() {
        LbsManager lbs = LbsManager.getInstance(RuntimeEnvironment.getApplication());
        lbs.setLatitude(31.2304);
        lbs.setLongitude(121.4737);
        lbs.setAddress("上海市黄浦区人民广场");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetLocationActivity.class);
        intent.putExtra("extra_uuid", "sensor-uuid-1");
        // The extra keys must be the exact strings the activity reads; with needSetWifi true the
        // expected next screen is the Wi-Fi choice.
        intent.putExtra("needSetWifi", true);
        SetLocationActivity screen = Robolectric.buildActivity(SetLocationActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_next_step).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectSensorWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sensor-uuid-1", next.getStringExtra("extra_uuid"));
        assertEquals("上海市黄浦区人民广场", next.getStringExtra("address"));
        // Doubles are compared within 1e-6; the default 0 would only come back if the longitude
        // extra were missing.
        assertEquals(121.4737, next.getDoubleExtra("longitude", 0), 1e-6);
    }
}
