/*
 * Exercises three owner settings against the cloud reached through CloudSupport. Each test uses
 * its own phone number, serial and freshly bound lock. Each test logs in, binds a lock and calls
 * CloudSupport.clicksEnabled. It then writes a setting, either by driving a screen or by uploading
 * directly. Finally it opens a second screen to read the setting back. Replies arrive
 * asynchronously, so each read waits through CloudSupport.waitFor before asserting.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.StressFpInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner's lock settings kept in the cloud stand-in: the mechanical-key alarm phone set shows
 * on the alarm's page, the periodic password opens while the lock holds its initial password, and a
 * new duress fingerprint is listed beside the one the cloud holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LockOwnerSettingsTest {

    @Test
    public void theMechanicalKeyAlarmPhoneSetShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138051");
        String uuid = CloudSupport.cloud().bindLock("13800138051", "SN0051", "51120A517FC4", "DSL-C05", "2.3.0.0")[0];
        CloudSupport.clicksEnabled();
        // as the alarm page's first row opens it while no phone is set
        Intent intent = new Intent(app, AlarmPhoneSettingActivity.class).putExtra("uuid", uuid)
                .putExtra("lock_add_alarm_phone_type", 0).putExtra("lock_alarm_phone_order", 1);
        AlarmPhoneSettingActivity setting = Robolectric.buildActivity(AlarmPhoneSettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.checkbox_alarm_phone_setting).performClick();
        ((EditText) setting.findViewById(R.id.et_phone_num_alarm_phone_setting)).setText("13900000009");
        // The right title text submits the number typed after the checkbox is clicked. The
        // activity finishes only after the save, which waitFor polls for.
        setting.findViewById(R.id.tv_right).performClick();
        CloudSupport.waitFor(setting::isFinishing);

        MechanicalKeyAlarmActivity alarm = Robolectric.buildActivity(MechanicalKeyAlarmActivity.class,
                new Intent(app, MechanicalKeyAlarmActivity.class).putExtra("uuid", uuid)).setup().get();
        TextView first = alarm.findViewById(R.id.tv_alarm_phone_first_des);
        // A fresh MechanicalKeyAlarmActivity loads the phone from the cloud, so seeing it proves
        // the number was stored. contentEquals is used because getText returns a CharSequence.
        CloudSupport.waitFor(() -> "13900000009".contentEquals(first.getText()));
        assertEquals("13900000009", first.getText().toString());
    }

    @Test
    public void thePeriodicPasswordOpensBesideTheInitialPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138052");
        String uuid = CloudSupport.cloud().bindLock("13800138052", "SN0052", "52120A517FC4", "DSL-C05", "2.8.0.0")[0];
        // A pwd entry under the owner's own phone is in the cloud before the menu opens.
        CloudSupport.cloud().addLockEntry(uuid, "pwd", 999, "13800138052", "ADMIN");
        CloudSupport.clicksEnabled();
        Intent intent = new Intent(app, AddPwdActivity.class).putExtra("uuid", uuid).putExtra("parent", "GOD")
                .putExtra("model", "DSL-C05").putExtra("appVersion", "2.8.0.0").putExtra("from", 2); // a lock that offers it
        AddPwdActivity menu = Robolectric.buildActivity(AddPwdActivity.class, intent).setup().get();

        // The periodic row must already be visible straight after setup, before any reply is
        // awaited.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_periodicity).getVisibility());
        menu.findViewById(R.id.rl_periodicity).performClick();
        // The start may come after an asynchronous step, so it is awaited. peekNextStartedActivity
        // leaves the intent in place for the getNextStartedActivity that follows.
        CloudSupport.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(PeriodicityPwdActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewDuressFingerprintIsListedBesideTheOneHeld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138053");
        String uuid = CloudSupport.cloud().bindLock("13800138053", "SN0053", "53120A517FC4", "DSL-C05", "2.3.0.0")[0];
        // The cloud already holds duress fingerprint 3 for the owner before the upload.
        CloudSupport.cloud().addDuressFp(uuid, 3, "13800138053", "FP3");
        // the list AddFpActivity uploads once the new one is named: both as the phone keeps them
        java.util.ArrayList<FingerPrint> fps = new java.util.ArrayList<>();
        // Builds ids 3 and 4, both with is_danger 1. Id 3 keeps its cloud name FP3, and id 4 is
        // the new one named duress.
        for (int id = 3; id <= 4; id++) {
            FingerPrint fp = new FingerPrint();
            fp.setId(id);
            fp.setName(id == 3 ? "FP3" : "duress");
            fp.setUserid("13800138053");
            fp.setIs_danger(1);
            fps.add(fp);
        }
        boolean[] synced = {false};
        // Uploads the list through GlobalParam.gHttpMethod with the current time. The callback
        // only sets the flag that the next wait polls.
        GlobalParam.gHttpMethod.syncFingerPrintList(app, fps, uuid, System.currentTimeMillis(), new HttpInterface.GeneralCallbackInBle() {
            public void onSuccess(Object... objects) {
                synced[0] = true;
            }

            public void onError(int code, String msg) {
            }

            public void onWrong(String msg) {
            }
        });
        CloudSupport.waitFor(() -> synced[0]);

        StressFpAlarmActivity alarm = Robolectric.buildActivity(StressFpAlarmActivity.class,
                new Intent(app, StressFpAlarmActivity.class).putExtra("uuid", uuid).putExtra("parent", "GOD")).setup().get();
        android.widget.Adapter rows = ((android.widget.ListView) alarm.findViewById(R.id.stress_fp_alarm_list)).getAdapter();
        // The wait is on row 1 carrying the new name. The rows are then expected in the order FP3,
        // duress.
        CloudSupport.waitFor(() -> "duress".equals(((StressFpInfo) rows.getItem(1)).getName()));
        assertEquals("FP3", ((StressFpInfo) rows.getItem(0)).getName());
        assertEquals("duress", ((StressFpInfo) rows.getItem(1)).getName());
    }
}
