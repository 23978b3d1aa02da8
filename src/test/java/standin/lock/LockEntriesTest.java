package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddFpActivity;
import com.norbetro.valtetro.ui.activity.HistoryFpDetailActivity;
import com.norbetro.valtetro.ui.activity.LockBacklightAdjustActivity;
import com.norbetro.valtetro.ui.activity.LockLocalWarnActivity;
import com.norbetro.valtetro.ui.activity.LockSettingActivity;
import com.norbetro.valtetro.ui.activity.LockVoiceSetF3Activity;
import com.norbetro.valtetro.ui.activity.MemberDetailActivity;
import com.norbetro.valtetro.ui.activity.ModifyAdministratorPwdActivity;
import com.norbetro.valtetro.ui.activity.NameFpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * The owner's entries and alarms on a lock bound in the cloud stand-in, through the stand-in lock:
 * the initial password changed over Bluetooth, a fingerprint enrolled on the lock's reader and
 * named, and the wrong-try alarm count and local alarm of a new-protocol lock set; a fingerprint of no
 * member deleted over Bluetooth, and the lock's local-alarm switch still set when its page opens again;
 * a PFPL905's unlatched-door alarm time set in seconds;
 * a DSL-C05's volume page at the lock's level, and the brightest backlight level set in the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockEntriesTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void changingTheInitialPasswordReachesTheLock() throws Exception {
        CloudServer server = LockPageTest.loggedInWithSdk("13800138041");
        StandInLock lock = StartSupport.bindLock("13800138041");
        // The cloud gets an admin password entry with id 999 for the owner, and the page below is
        // opened on that id.
        server.addLockEntry(lock.uuid, "pwd", 999, "13800138041", "ADMIN"); // as the start's entries give it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyAdministratorPwdActivity.class)
                .putExtra("uuid", lock.uuid).putExtra("pwdid", 999).putExtra("parent", "GOD");
        ModifyAdministratorPwdActivity page = Robolectric.buildActivity(ModifyAdministratorPwdActivity.class, intent).setup().get();

        ((EditText) page.findViewById(R.id.et_pwd_text)).setText("112233");
        page.findViewById(R.id.tv_right).performClick();
        // The page finishes once the change is done, after which the lock's first password is
        // checked.
        pumpUntil(page::isFinishing, "changed");
        assertEquals("112233", lock.passwords().get(0).value);
    }

    @Test
    public void aFingerprintEnrolledOnTheLockIsNamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138042");
        StandInLock lock = StartSupport.bindLock("13800138042");
        // the device list as the home screen keeps it
        com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(app).addLockerInfo(LockPageTest.firstLock(app));
        Intent intent = new Intent(app, AddFpActivity.class).putExtra("device_id", lock.uuid).putExtra("user_id", "13800138042")
                .putExtra("parent", "GOD").putExtra("lock_model", "DSL-C05");
        ActivityController<AddFpActivity> screen = Robolectric.buildActivity(AddFpActivity.class, intent).setup();
        // The guide being started shows that the screen has connected to the lock.
        pumpUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null, "connected"); // its guide opens

        // Clears the guide's start so the next peek sees only what the enrolment starts.
        shadowOf(screen.get()).clearNextStartedActivities();
        // newIntent stands in for the guide coming back with the start flag.
        screen.newIntent(new Intent(app, AddFpActivity.class).putExtra("is_start_add", true)); // the guide's 开始添加
        pumpUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null, "enrolled");
        assertEquals(NameFpActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The naming screen's result arrives the same way, carrying the name to upload.
        screen.newIntent(new Intent(app, AddFpActivity.class).putExtra("fp_name", "thumb")); // the naming screen's 保存
        pumpUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null, "named");
        assertEquals(MemberDetailActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(1), lock.fingerprints());
        // the list it uploaded (the upload's success opened the member's page): the new fingerprint under its name
        assertEquals("thumb", com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(app)
                .syncFingerPrintListFromFile(lock.uuid).get(0).getName());
    }

    @Test
    public void wrongTryAlarmAndLocalAlarmReachANewProtocolLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138043");
        // The version argument binds this lock with the app version the new protocol uses.
        StandInLock lock = StartSupport.bindLock("13800138043", "2.4.0.0");
        // the settings open from the lock page, connected to the lock
        TextView state = LockPageTest.openPage("13800138043").get().findViewById(R.id.tv_unlock_text);
        // Waits until the lock page shows the connected text, so the settings page below has a
        // lock connection to use.
        pumpUntil(() -> state.isShown() && "点击开锁".contentEquals(state.getText()), "connected");
        Intent intent = new Intent(app, LockSettingActivity.class).putExtra("lockinfo", LockPageTest.firstLock(app));
        LockSettingActivity page = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        TextView count = page.findViewById(R.id.tv_error_num);

        page.findViewById(R.id.rl_set_lock_error_warn).performClick();
        // Item 0 of the count dialog is the 3-tries choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 3次
        // The count label changes only after the lock accepted the setting.
        pumpUntil(() -> "3次".contentEquals(count.getText()), "count set");
        page.findViewById(R.id.toggle_local_warn).performClick();
        pumpUntil(() -> lock.alarmTime(1) == 60, "local alarm set");
        assertEquals(3, lock.wrongTriesAlarm());
    }

    @Test
    public void aFingerprintDeletedOverBluetoothLeavesTheLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = LockPageTest.loggedInWithSdk("13800138044");
        // addFingerprints(2) puts fingerprints on the lock, and the cloud entry and fp_id both use
        // id 2.
        StandInLock lock = StartSupport.bindLock("13800138044").addFingerprints(2);
        // The empty owner makes it a fingerprint of no member.
        server.addLockEntry(lock.uuid, "fp", 2, "", "FP2"); // no member's, as the start's entries give it
        // The detail page looks the lock up in the device list the home screen keeps, so it is
        // filled first.
        com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(app).addLockerInfo(LockPageTest.firstLock(app));
        Intent intent = new Intent(app, HistoryFpDetailActivity.class).putExtra("device_id", lock.uuid).putExtra("fp_id", 2);
        HistoryFpDetailActivity page = Robolectric.buildActivity(HistoryFpDetailActivity.class, intent).setup().get();

        com.norbetro.valtetro.ui.activity.Clicks.tap(page.findViewById(R.id.ll_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick(); // 通过蓝牙删除
        pumpUntil(page::isFinishing, "deleted");
        assertEquals(java.util.Collections.emptyList(), lock.fingerprints());
    }

    @Test
    public void theLocalAlarmSwitchIsStillOnWhenItsPageOpensAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138046");
        StandInLock lock = StartSupport.bindLock("13800138046");
        Intent intent = new Intent(app, LockLocalWarnActivity.class).putExtra("uuid", lock.uuid)
                .putExtra("lockinfo", LockPageTest.firstLock(app));
        ActivityController<LockLocalWarnActivity> page = Robolectric.buildActivity(LockLocalWarnActivity.class, intent).setup();
        // The toggle exists only once the page has connected to the lock.
        pumpUntil(() -> page.get().findViewById(R.id.toggle_lock_local_warn_check) != null, "connected");
        page.get().findViewById(R.id.toggle_lock_local_warn_check).performClick();
        // The toast shows only after the lock answered the switch.
        pumpUntil(() -> ShadowToast.getLatestToast() != null, "set"); // 设置成功
        // The first page is destroyed before reopening, so the second can't reuse its state and
        // must read the switch from the lock.
        page.pause().stop().destroy();

        LockLocalWarnActivity again = Robolectric.buildActivity(LockLocalWarnActivity.class, intent).setup().get();
        pumpUntil(() -> again.findViewById(R.id.toggle_lock_local_warn_check) != null, "connected again");
        // Still on after reopening.
        assertEquals(true, ((com.norbetro.valtetro.customview.ToggleButton) again.findViewById(R.id.toggle_lock_local_warn_check)).isToggleOn());
    }

    @Test
    public void theUnlatchAlarmTimeIsSetInSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138049");
        StandInLock lock = StartSupport.bindLock("13800138049", "PFPL905", "2.4.0.0");
        Intent intent = new Intent(app, LockLocalWarnActivity.class).putExtra("uuid", lock.uuid)
                .putExtra("lockinfo", LockPageTest.firstLock(app));
        LockLocalWarnActivity page = Robolectric.buildActivity(LockLocalWarnActivity.class, intent).setup().get();
        pumpUntil(() -> page.findViewById(R.id.rl_lock_local_warn_unlatched) != null, "connected");
        page.findViewById(R.id.rl_lock_local_warn_unlatched).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set_time_10).performClick(); // 10秒
        // Waits for any non-zero value, then asserts exactly 10, so a wrong value fails the test
        // rather than leaving it waiting.
        pumpUntil(() -> lock.alarmTime(2) != 0, "set");
        assertEquals(10, lock.alarmTime(2));
        pumpUntil(() -> ShadowToast.getLatestToast() != null, "shown"); // 设置成功
        // The label shows the chosen time in seconds once the toast has shown.
        assertEquals("10秒", ((TextView) page.findViewById(R.id.tv_warn_unlatched_time)).getText().toString());
    }

    @Test
    public void theF3VolumePageStartsAtTheLocksLevel() throws Exception {
        LockPageTest.loggedInWithSdk("13800138047");
        StandInLock lock = StartSupport.bindLock("13800138047");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockVoiceSetF3Activity.class)
                .putExtra("uuid", lock.uuid).putExtra("lock_model", "DSL-C05");
        LockVoiceSetF3Activity page = Robolectric.buildActivity(LockVoiceSetF3Activity.class, intent).setup().get();
        // The seek bar is found only after the page has read the lock's volume.
        pumpUntil(() -> page.findViewById(R.id.id_seekBar) != null, "connected");
        assertEquals(50, ((android.widget.SeekBar) page.findViewById(R.id.id_seekBar)).getProgress()); // 7, the middle level
        // The automatic-volume toggle stays hidden for this model.
        assertFalse(page.findViewById(R.id.toggle_app_set_voice_auto).isShown()); // DSL-C09 only
        page.findViewById(R.id.toggle_app_set_voice).performClick(); // voice off
        // Turning voice off hides the slider as well.
        assertFalse(page.findViewById(R.id.id_seekBar).isShown());
    }

    @Test
    public void theBrightestBacklightLevelReachesTheLock() throws Exception {
        LockPageTest.loggedInWithSdk("13800138048");
        StandInLock lock = StartSupport.bindLock("13800138048");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockBacklightAdjustActivity.class).putExtra("uuid", lock.uuid);
        ActivityController<LockBacklightAdjustActivity> page = Robolectric.buildActivity(LockBacklightAdjustActivity.class, intent).setup();
        pumpUntil(() -> page.get().findViewById(R.id.id_seekBar) != null, "connected");
        page.get().findViewById(R.id.toggle_app_back_light_adjust).performClick(); // the slider in use
        // Waits for exactly one toast, the one from switching the slider on; none has shown before
        // it in this test.
        pumpUntil(() -> ShadowToast.shownToastCount() == 1, "switched");
        android.view.View slider = page.get().findViewById(R.id.id_seekBar);
        // Sends a down, move and up gesture through the slider's own touch handling, as a finger
        // drag would.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the
            // down lands at x = 1 and the move and up at the full width, the right end.
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, action == 0 ? 1 : slider.getWidth(), 1, 0)); // to the right end
        }
        // The latest dialog is the progress dialog shown while the level is written; it closing
        // means the write finished.
        pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), "set"); // its progress dialog closed
        // Destroyed before reopening, so the progress read below comes back from the lock.
        page.pause().stop().destroy();

        LockBacklightAdjustActivity again = Robolectric.buildActivity(LockBacklightAdjustActivity.class, intent).setup().get();
        pumpUntil(() -> again.findViewById(R.id.id_seekBar) != null, "connected again");
        // 120 is the progress the slider shows at the right end, read back from the lock.
        assertEquals(120, ((android.widget.SeekBar) again.findViewById(R.id.id_seekBar)).getProgress());
    }
}
