package com.norbetro.valtetro.ui.activity;

import android.widget.CheckBox;
import android.widget.EditText;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.ydbleapi.util.SPUtil;
import com.valtetro.ydservice.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password login page: logging in against the cloud stand-in (then the RN page's logout page), its links and the hidden server switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void forgotPasswordAndCloseAreWired() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Clicks.tap(activity.findViewById(R.id.tv_login_fpwd));
        assertEquals(ForgetPwdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Clicks.tap(activity.findViewById(R.id.iv_left));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensTheShell() throws Exception {
        StartSupport.prepare().register("13800000001", "secret1");
        standin.cloud.CloudServer.shared().bindLock("13800000001", "SN0031", "31000A517FC4", "DSL-C05", "2.3.0.0");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone_num)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) activity.findViewById(R.id.checkbox_login)).setChecked(true);
        Clicks.tap(activity.findViewById(R.id.btn_login));
        // The replies come on the HTTP client's threads and are handed to the main looper.
        String stored = "";
        for (int i = 0; i < 200 && stored.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            stored = (String) SPUtil.getInstance(activity).get("loginInfo", "");
        }
        assertTrue(stored.contains("13800000001"));
        assertEquals("13800000001", GlobalParam.mUserInfo.getPhone());
        // The device list comes next; the main shell opens once the RN context is made.
        android.content.Intent shell = null;
        for (int i = 0; i < 200 && shell == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shell = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivityFrameLayoutRn.class.getName(), shell.getComponent().getClassName());
        // the RN page's logout page is about the lock the shell was opened for
        new com.valtetro.rnsdk.rnbridge.HostModule(activity, new com.facebook.react.bridge.ReactApplicationContext(activity)).openLogoutPage();
        assertEquals("SN0031", shadowOf(activity).getNextStartedActivity().getStringExtra("privacy_policy_sn"));
    }

    @Test
    public void threeQuickTapsOpenTheServerSwitch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The taps count within 500 ms of uptime, so the clock is moved well past its start.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.findViewById(R.id.tv_login_desc).performClick();
        activity.findViewById(R.id.tv_login_desc).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.tv_login_desc).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
