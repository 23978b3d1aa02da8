/*
 * Registers a new phone number end to end against CloudServer. Tapping the code view makes the
 * server record an SMS code, which the test reads back from the server. It types that code and a
 * password, then taps register. Success is seen as RegisterFinishActivity being started.
 */
package com.norbetro.valtetro.ui.activity;

import android.widget.EditText;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registration against the cloud stand-in: SMS code, password, then the profile step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerWithSmsCodeOpensProfileStep() throws Exception {
        CloudSupport.clicksEnabled();
        final CloudServer server = CloudSupport.cloud();
        final String phone = "13700000001";
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone_num)).setText(phone);
        activity.findViewById(R.id.tv_verify_code).performClick();
        // The code request returns asynchronously, so the test polls until the server holds a code
        // for this number.
        CloudSupport.waitFor(() -> server.lastSmsCode(phone) != null);
        CloudSupport.settle();

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode(phone));
        ((EditText) activity.findViewById(R.id.et_password)).setText("Abcd1234");
        activity.findViewById(R.id.btn_register).performClick();
        // peek leaves the started intent in place, so getNextStartedActivity below can still read
        // and consume it.
        CloudSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(RegisterFinishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
