/*
 * Drives two password screens through Robolectric. One test opens AddPwdActivity for a lock whose
 * model and app version arrive as intent extras, then checks which password-type rows are visible.
 * The other walks PeriodicityPwdActivity step by step. A dialog's two number pickers set the
 * cycle, and the repeat-detail row starts RepeatWeekActivity for a result. The weekdays picked
 * there come back as text. Each activity is built separately, so the week screen's result is
 * handed back to the form by hand.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The periodic password: offered only for locks that take it; every 2 weeks, then Monday and Wednesday from
 * the weekday picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicPasswordTest {

    @Test
    public void aLockWithoutThemOffersNoPeriodicOrOneTimePassword() {
        // the start's lock: a DSL-C05 at app 2.3, older than both
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPwdActivity.class)
                .putExtra("uuid", "LOCK000000000001").putExtra("parent", "GOD").putExtra("model", "DSL-C05").putExtra("appVersion", "2.3.0.0");
        // isShown is false when the view or any of its ancestors is not visible, so these checks
        // hold whichever level hides the row.
        AddPwdActivity types = Robolectric.buildActivity(AddPwdActivity.class, intent).setup().get();
        assertFalse(types.findViewById(R.id.rl_periodicity).isShown());
        assertFalse(types.findViewById(R.id.rl_one_time_password).isShown());
        assertTrue(types.findViewById(R.id.rl_permanent).isShown());
    }

    @Test
    public void weeklyCycleWithPickedDays() throws Exception {
        CloudSupport.clicksEnabled();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriodicityPwdActivity.class)
                .putExtra("device_id", "LOCK000000000001").putExtra("parent", "GOD");
        PeriodicityPwdActivity form = Robolectric.buildActivity(PeriodicityPwdActivity.class, intent).setup().get();

        form.findViewById(R.id.rl_repeat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = CloudSupport.find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // Index 1 on both wheels is the choice the assertion below expects to read back as "每2周".
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(1);
        for (Button b : CloudSupport.find(dialog.getWindow().getDecorView(), Button.class)) {
            // Buttons are picked by label, so every button in the dialog whose text is "确定" gets
            // clicked.
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        assertEquals("每2周", ((TextView) form.findViewById(R.id.tv_period)).getText().toString());

        // Runs whatever the dialog's confirm left queued on the main looper before the detail row
        // is clicked.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.rl_repeat_detail).performClick();
        // The started intent is consumed here and reused twice: to build the week screen and to
        // route its result back to the form.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(RepeatWeekActivity.class.getName(), pick.getComponent().getClassName());

        Activity week = Robolectric.buildActivity(RepeatWeekActivity.class, pick).setup().get();
        week.findViewById(R.id.rl_monday).performClick();
        // Lets the Monday click's queued work run before Wednesday is clicked.
        ShadowLooper.idleMainLooper();
        week.findViewById(R.id.rl_wednesday).performClick();
        week.findViewById(R.id.tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());

        // receiveResult delivers the week screen's result intent to the form's onActivityResult
        // under the original request. The expected text shows Monday and Wednesday as 1 and 3
        // after the cycle.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(week).getResultIntent());
        assertEquals("每2周1，3", ((TextView) form.findViewById(R.id.tv_period_detail)).getText().toString());
    }
}
