/*
 * Drives SMS-code login end to end against the local CloudServer. It registers a phone, asks the
 * login screen for a code, reads back the code the server recorded, enters it with the check box
 * ticked, and confirms. Success is judged by three effects: the activity finishes, its result is
 * RESULT_OK, and the stored loginInfo string contains the phone number.
 */
package com.norbetro.valtetro.ui.activity;

import android.widget.CheckBox;
import android.widget.EditText;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login against the cloud stand-in: the login is stored and the screen hands over to the main shell. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void smsCodeLogsIn() throws Exception {
        CloudSupport.clicksEnabled();
        final CloudServer server = CloudSupport.cloud();
        final String phone = "13700000004";
        server.register(phone, "Abcd1234");
        final VerificationCodeLoginActivity activity = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone_num)).setText(phone);
        activity.findViewById(R.id.tv_verify_code).performClick();
        // Asking for a code is asynchronous, so the test polls until the server has recorded one
        // for this phone, then calls settle before typing it in.
        CloudSupport.waitFor(() -> server.lastSmsCode(phone) != null);
        CloudSupport.settle();

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode(phone));
        ((CheckBox) activity.findViewById(R.id.checkbox_verification_code)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
        // Login also completes off the main thread; waiting on isFinishing keeps the assertions
        // from running before the screen has closed.
        CloudSupport.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // loginInfo is read with an empty default, so a missing entry fails the contains check
        // instead of throwing.
        assertTrue(((String) SPUtil.getInstance(activity).get("loginInfo", "")).contains(phone));
    }
}
