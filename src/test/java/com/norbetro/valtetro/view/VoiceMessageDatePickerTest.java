/*
 * Checks that giving a VoiceMessageDatePicker its listener leaves the view with a single child, so
 * setting the listener does not add a second set of date wheels.
 */
package com.norbetro.valtetro.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The voice message's date wheels, as VoiceMessageSettingActivity sets them up. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageDatePickerTest {

    @Test
    public void settingTheListenerKeepsOneSetOfWheels() {
        VoiceMessageDatePicker picker = new VoiceMessageDatePicker(RuntimeEnvironment.getApplication());
        // Both callbacks are empty because only the effect of setListener on the view tree is
        // under test.
        picker.setListener(new VoiceMessageDatePicker.IVoiceMessageDatePickerListener() {
            @Override
            public void setCurDate(String date) {
            }

            @Override
            public void pickerScrolling(String date) {
            }
        });
        // One child means the wheel layout was not added a second time.
        assertEquals(1, picker.getChildCount());
    }
}
