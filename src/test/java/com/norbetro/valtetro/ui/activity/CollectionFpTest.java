/*
 * Covers two screens of fingerprint enrolment on a lock. CollectionFpActivity is opened with the
 * guide's extras. Agreeing starts AddFpActivity with the lock's model and device id, sets a
 * PrivacyManager mark keyed by the lock's serial, and finishes. Refusing finishes without starting
 * anything or setting the mark. NameStressFpActivity is filled in and saved through namedStressFp,
 * and the intent it starts for AddFpActivity is checked for the joined alarm numbers and the
 * danger flag.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-time fingerprint notice the guide opens before the first enrolment on a lock, and the
 * stress fingerprint's naming screen that hands the name and alarm numbers back to the enrolment.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionFpTest {

    @Before
    public void loggedIn() {
        LoggedIn.user();
    }

    private CollectionFpActivity open() {
        // The extras the fingerprint guide sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionFpActivity.class);
        intent.putExtra("device_id", "lock-uuid-0001");
        intent.putExtra("sn", "SN0001");
        intent.putExtra("lock_model", "DSL-C09");
        intent.putExtra("is_start_add", true);
        return Robolectric.buildActivity(CollectionFpActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingMarksTheLockAndOpensEnrolment() {
        CollectionFpActivity notice = open();
        // The mark is read with the same arguments before and after the click, so false here and
        // true below show that the agree click set it.
        assertFalse(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        notice.findViewById(R.id.btn_agree).performClick();

        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(AddFpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DSL-C09", next.getStringExtra("lock_model"));
        assertEquals("lock-uuid-0001", next.getStringExtra("device_id"));
        assertTrue(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        assertTrue(notice.isFinishing());
    }

    /** The stress fingerprint named and given two alarm numbers: what its naming screen hands back. */
    private static Intent namedStressFp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameStressFpActivity.class).putExtra("uuid", "lock-uuid-0001");
        NameStressFpActivity naming = Robolectric.buildActivity(NameStressFpActivity.class, intent).setup().get();
        ((TextView) naming.findViewById(R.id.edit_fp_name)).setText("我的指纹");
        ((TextView) naming.findViewById(R.id.edit_alarm_phone1)).setText("13900000001");
        ((TextView) naming.findViewById(R.id.edit_alarm_phone2)).setText("13900000002");
        // Saving is done through the title bar's right text, not through a button in the form.
        naming.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(naming).getNextStartedActivity();
        assertEquals(AddFpActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void bothAlarmNumbersGoOnWithTheStressFingerprintsName() {
        // The two numbers travel as one string, joined by a comma in field order with no spaces.
        assertEquals("13900000001,13900000002", namedStressFp().getStringExtra("alarm_call"));
    }

    @Test
    public void theStressFingerprintGoesOnMarkedAsOne() {
        assertEquals(1, namedStressFp().getIntExtra("is_danger", 0));
    }

    @Test
    public void decliningReturnsWithoutEnrolment() {
        CollectionFpActivity notice = open();
        notice.findViewById(R.id.btn_refuse).performClick();
        // getNextStartedActivity gives null when nothing was started, so declining opens no screen
        // at all.
        assertEquals(null, shadowOf(notice).getNextStartedActivity());
        assertFalse(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        assertTrue(notice.isFinishing());
    }
}
