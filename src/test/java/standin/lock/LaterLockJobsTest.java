package standin.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddNfcCardPrepareActivity;
import com.norbetro.valtetro.ui.activity.LockWakeUpModelSettingActivity;
import com.norbetro.valtetro.ui.activity.MemberDetailActivity;
import com.norbetro.valtetro.ui.activity.NfcKeyDetailActivity;
import com.norbetro.valtetro.ui.activity.OneTimePasswordActivity;
import com.norbetro.valtetro.ui.activity.PeriodicityPwdActivity;
import com.norbetro.valtetro.ui.activity.TempPwdListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * Jobs of locks later than the start's: periodic and one-time passwords over Bluetooth to a DSL-C05 at
 * app 2.8 (the new protocol), an NFC card added and deleted and the screen's wake-up mode of a PFPL803 (protocol 2, ID²).
 */
@RunWith(RobolectricTestRunner.class)
public class LaterLockJobsTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void aPeriodicPasswordReachesTheLockWithItsWeekdays() throws Exception {
        // The login with the SDK happens inside newLock before the bind, so the form below finds a
        // logged-in account with this lock.
        StandInLock lock = newLock("13800138041", "DSL-C05", "2.8.0.0");
        // setup() runs create, start and resume, so the form's views exist before they are filled.
        PeriodicityPwdActivity form = Robolectric.buildActivity(PeriodicityPwdActivity.class, passwordForm(PeriodicityPwdActivity.class, lock)).setup().get();
        fill(form, "work", "135790");
        ((TextView) form.findViewById(R.id.tv_pwd_valid_start)).setText("08:30"); // as its time pickers leave them
        ((TextView) form.findViewById(R.id.tv_pwd_valid_end)).setText("17:45");
        // Opens the repeat dialog; its pickers and buttons have no ids used here, so they are
        // reached by type and position through find.
        form.findViewById(R.id.rl_repeat).performClick();
        ((android.widget.NumberPicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.NumberPicker.class, 1)).setValue(1); // 周
        // Likewise the second Button in layout order; an index past the last one makes find throw.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.Button.class, 1).performClick(); // 确定
        // Runs what the confirm click posted to the main looper, so the repeat-detail row is shown
        // and can be clicked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the row shows
        // This row starts the weekday picker for a result.
        form.findViewById(R.id.rl_repeat_detail).performClick();
        // getNextStartedActivityForResult consumes that start, and receiveResult hands back the
        // days as if they had been picked there.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("repeat_time", new ArrayList<>(Arrays.asList("1", "4")))); // Monday and Thursday

        // The title bar's right-hand action submits the form.
        form.findViewById(R.id.tv_right).performClick();
        // The password list being started is the form's signal that the lock took the password.
        pumpUntil(() -> started(form, TempPwdListActivity.class), "added");
        StandInLock.Password password = lock.passwords().get(0);
        assertEquals("135790", password.value);
        // Only the first 11 bytes of the record are compared. 8, 30 and 17, 45 are the two times
        // typed above. The last byte, 9, is 1 | 8: day "1" as bit 0 and day "4" as bit 3.
        assertArrayEquals(new byte[]{2, 8, 30, 0, 17, 45, 0, 0, 0, 0, 9}, Arrays.copyOf(password.repeat, 11)); // weekly, Mon+Thu
    }

    @Test
    public void aOneTimePasswordReachesTheLock() throws Exception {
        StandInLock lock = newLock("13800138042", "DSL-C05", "2.8.0.0");
        OneTimePasswordActivity form = Robolectric.buildActivity(OneTimePasswordActivity.class, passwordForm(OneTimePasswordActivity.class, lock)).setup().get();
        fill(form, "once", "246801");
        form.findViewById(R.id.rl_pwd_valid).performClick();
        // The validity choices show in a popup window rather than a dialog, so it is reached
        // through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_24_hour).performClick(); // 1小时

        form.findViewById(R.id.tv_right).performClick();
        pumpUntil(() -> started(form, TempPwdListActivity.class), "added");
        assertEquals("246801", lock.passwords().get(0).value);
        assertEquals(3, lock.passwords().get(0).status); // for a time
        pumpUntil(form::isFinishing, "texted"); // the form closes once the cloud texted the password
    }

    @Test
    public void aCardLaidOnTheReaderIsAddedToTheMember() throws Exception {
        StandInLock lock = newLock("13800138043", "PFPL803", "2.3.0.0");
        // The "parent" extra is "GOD" for this directly bound lock, where the gateway test in
        // LockBindTest passes the gateway's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNfcCardPrepareActivity.class).putExtra("uuid", lock.uuid)
                .putExtra("user_id", "13800138043").putExtra("parent", "GOD");
        AddNfcCardPrepareActivity screen = Robolectric.buildActivity(AddNfcCardPrepareActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_start_add).performClick();
        pumpUntil(() -> started(screen, MemberDetailActivity.class), "added");
        assertEquals(1, lock.cards().size());
    }

    @Test
    public void aCardDeletedOverBluetoothLeavesTheLock() throws Exception {
        // addCards(1) puts one card on the lock first, and NFC_KEY_ID 1 below points the detail
        // screen at it.
        StandInLock lock = newLock("13800138045", "PFPL803", "2.3.0.0").addCards(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NfcKeyDetailActivity.class)
                .putExtra(NfcKeyDetailActivity.NFC_KEY_UUID, lock.uuid).putExtra(NfcKeyDetailActivity.NFC_KEY_ID, 1);
        NfcKeyDetailActivity screen = Robolectric.buildActivity(NfcKeyDetailActivity.class, intent).setup().get();

        screen.findViewById(R.id.tv_unbind_nfc_key).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick(); // 通过蓝牙删除
        // The screen finishes only after the delete, so the card count is read once it has.
        pumpUntil(screen::isFinishing, "deleted");
        assertEquals(0, lock.cards().size());
    }

    @Test
    public void theWakeUpModeChosenIsKeptByTheLock() throws Exception {
        StandInLock lock = newLock("13800138044", "PFPL803", "2.3.0.0");
        LockWakeUpModelSettingActivity screen = Robolectric.buildActivity(LockWakeUpModelSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockWakeUpModelSettingActivity.class).putExtra("uuid", lock.uuid)).setup().get();
        // The mode views appear only after the screen has read the current mode from the lock, so
        // clicking before this would hit a null view.
        pumpUntil(() -> screen.findViewById(R.id.iv_wakeup_hand) != null, "read from the lock"); // its mode, then the choice

        screen.findViewById(R.id.iv_wakeup_hand).performClick();
        pumpUntil(() -> lock.wakeUpMode() == 2, "set to touch");
    }

    /** A lock of that model and app version bound to phone, logged in with the BLE SDK. */
    private static StandInLock newLock(String phone, String model, String appVersion) throws Exception {
        // The account has to be logged in with the SDK before bindLock binds a lock to it.
        LockPageTest.loggedInWithSdk(phone);
        return StartSupport.bindLock(phone, model, appVersion);
    }

    /** The form as AddPwdActivity opens it for the lock over Bluetooth. */
    private static Intent passwordForm(Class<? extends Activity> form, StandInLock lock) {
        // The same extras AddPwdActivity passes; model and app version let the form pick the
        // protocol for this lock.
        return new Intent(RuntimeEnvironment.getApplication(), form).putExtra("device_id", lock.uuid).putExtra("parent", "GOD")
                .putExtra("lock_model", lock.model).putExtra("lock_app_version", lock.appVersion);
    }

    /**
     * Types the same phone number for every form; only the name and the digits differ.
     */
    private static void fill(Activity form, String name, String digits) {
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("13900000004");
        ((EditText) form.findViewById(R.id.et_pwd_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_pwd_text)).setText(digits);
    }

    /**
     * Peeks without consuming, so pumpUntil can call this again and again; it looks only at the
     * next started activity.
     */
    private static boolean started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // Null until the screen has started anything.
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** The index-th view of that type under root, in layout order. */
    private static android.view.View find(android.view.View root, Class<?> type, int index) {
        // Collects matches in depth-first pre-order, so index counts views in layout order.
        java.util.List<android.view.View> found = new ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.Collections.singleton(root));
        while (!todo.isEmpty()) {
            android.view.View v = todo.pollFirst();
            if (type.isInstance(v)) {
                found.add(v);
            }
            if (v instanceof android.view.ViewGroup) {
                // Children are pushed onto the front in reverse, so the first child is polled next
                // and the walk keeps layout order.
                for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    todo.addFirst(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        // An index at or past the number of matches throws IndexOutOfBoundsException.
        return found.get(index);
    }
}
