/*
 * Exercises the one-time password form opened for one lock id. Generating a random code must fill
 * the field with six digits. Picking the custom option in the validity popup must change the
 * validity label and reveal the end-time row.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The time-window password form: a random code, then a custom validity window. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordTest {

    @Test
    public void randomCodeAndCustomWindow() throws Exception {
        CloudSupport.clicksEnabled();
        // The intent carries the lock's device_id and a parent value, both passed to the screen
        // when it is created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneTimePasswordActivity.class)
                .putExtra("device_id", "LOCK000000000001").putExtra("parent", "GOD");
        OneTimePasswordActivity activity = Robolectric.buildActivity(OneTimePasswordActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_generate_random_pwd).performClick();
        // matches needs the whole text to fit, so \d{6} means exactly six digits and nothing else.
        assertTrue(((EditText) activity.findViewById(R.id.et_pwd_text)).getText().toString().matches("\\d{6}"));

        // Queued main-thread work runs before the validity row is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.rl_pwd_valid).performClick();
        // The popup is not part of the activity's views, so it is taken from the application's
        // shadow and its custom option is clicked there.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_define).performClick();
        assertEquals("自定义", ((TextView) activity.findViewById(R.id.tv_pwd_valid_text)).getText().toString());
        // After the custom choice the end-time row must be VISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_valid_end).getVisibility());
    }
}
