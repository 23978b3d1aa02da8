package com.norbetro.valtetro.ui.activity;

import android.content.Intent;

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

/** The one-time fingerprint notice the guide opens before the first enrolment on a lock. */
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
        assertFalse(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        notice.findViewById(R.id.btn_agree).performClick();

        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(AddFpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DSL-C09", next.getStringExtra("lock_model"));
        assertEquals("lock-uuid-0001", next.getStringExtra("device_id"));
        assertTrue(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void decliningReturnsWithoutEnrolment() {
        CollectionFpActivity notice = open();
        notice.findViewById(R.id.btn_refuse).performClick();
        assertEquals(null, shadowOf(notice).getNextStartedActivity());
        assertFalse(PrivacyManager.getInstance().getMark(notice, "11", "SN0001", "11"));
        assertTrue(notice.isFinishing());
    }
}
