/*
 * Checks, inside a Robolectric activity, that a TimePickerPopup built with hour 9 and minute 30
 * reports that time as text and as separate hour and minute values.
 */
package com.norbetro.valtetro.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The time picker popup opens at the time it is given. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerPopupTest {

    @Test
    public void givenTimeIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerPopup popup = new TimePickerPopup(activity, 9, 30);
        // The text form has no leading zero on a single-digit hour.
        assertEquals("9:30", popup.getTime());
        assertEquals(9, popup.getHour());
        assertEquals(30, popup.getMinute());
    }
}
