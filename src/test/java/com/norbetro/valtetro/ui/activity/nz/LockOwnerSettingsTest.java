package com.norbetro.valtetro.ui.activity.nz;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.AddPwdActivity;
import com.norbetro.valtetro.ui.activity.AlarmPhoneSettingActivity;
import com.norbetro.valtetro.ui.activity.MechanicalKeyAlarmActivity;
import com.norbetro.valtetro.ui.activity.PeriodicityPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner's lock settings kept in the cloud stand-in: the mechanical-key alarm phone set shows
 * on the alarm's page, and the periodic password opens while the lock holds its initial password.
 */
@RunWith(RobolectricTestRunner.class)
public class LockOwnerSettingsTest {

    @Test
    public void theMechanicalKeyAlarmPhoneSetShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NzSupport.loggedIn("13800138051");
        String uuid = NzSupport.cloud().bindLock("13800138051", "SN0051", "51120A517FC4", "DSL-C05", "2.3.0.0")[0];
        NzSupport.clicksEnabled();
        // as the alarm page's first row opens it while no phone is set
        Intent intent = new Intent(app, AlarmPhoneSettingActivity.class).putExtra("uuid", uuid)
                .putExtra("lock_add_alarm_phone_type", 0).putExtra("lock_alarm_phone_order", 1);
        AlarmPhoneSettingActivity setting = Robolectric.buildActivity(AlarmPhoneSettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.checkbox_alarm_phone_setting).performClick();
        ((EditText) setting.findViewById(R.id.et_phone_num_alarm_phone_setting)).setText("13900000009");
        setting.findViewById(R.id.tv_right).performClick();
        NzSupport.waitFor(setting::isFinishing);

        MechanicalKeyAlarmActivity alarm = Robolectric.buildActivity(MechanicalKeyAlarmActivity.class,
                new Intent(app, MechanicalKeyAlarmActivity.class).putExtra("uuid", uuid)).setup().get();
        TextView first = alarm.findViewById(R.id.tv_alarm_phone_first_des);
        NzSupport.waitFor(() -> "13900000009".contentEquals(first.getText()));
        assertEquals("13900000009", first.getText().toString());
    }

    @Test
    public void thePeriodicPasswordOpensBesideTheInitialPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NzSupport.loggedIn("13800138052");
        String uuid = NzSupport.cloud().bindLock("13800138052", "SN0052", "52120A517FC4", "DSL-C05", "2.8.0.0")[0];
        NzSupport.cloud().addLockEntry(uuid, "pwd", 999, "13800138052", "ADMIN");
        NzSupport.clicksEnabled();
        Intent intent = new Intent(app, AddPwdActivity.class).putExtra("uuid", uuid).putExtra("parent", "GOD")
                .putExtra("model", "DSL-C05").putExtra("appVersion", "2.8.0.0").putExtra("from", 2); // a lock that offers it
        AddPwdActivity menu = Robolectric.buildActivity(AddPwdActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_periodicity).getVisibility());
        menu.findViewById(R.id.rl_periodicity).performClick();
        NzSupport.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(PeriodicityPwdActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
