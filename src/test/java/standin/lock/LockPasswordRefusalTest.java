package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddTempPwdActivity;
import com.norbetro.valtetro.ui.activity.CloudSupport;
import com.norbetro.valtetro.ui.activity.SendTempPwdSuccessActivity;
import com.norbetro.valtetro.ui.activity.UpdateManagerPwdActivity;
import com.norbetro.valtetro.view.CodeInput;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * The admin's password screens when the cloud or the lock says no, in a run of their own (each lock-job class has its own
 * process, so no SDK or link of the other password-page cases is left over here): AddTempPwdActivity sent through the
 * cloud opens its success page once the cloud took the password, and tells a refusal; UpdateManagerPwdActivity tells a
 * new password the lock refuses and takes its wait down.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordRefusalTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void aTemporaryPasswordSentThroughTheCloudOpensItsSuccessPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138016");
        StandInLock lock = StartSupport.bindLock("13800138016");
        AddTempPwdActivity page = sendTempPwdThroughTheCloud(app, lock.uuid);
        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "sent");
        Intent success = shadowOf(page).getNextStartedActivity();
        assertEquals(SendTempPwdSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("135790", success.getStringExtra("pwd"));
    }

    @Test
    public void aTemporaryPasswordTheCloudRefusesIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedIn("13800138018");
        StandInLock lock = StartSupport.bindLock("13800138018");
        LockPageTest.loggedInWithSdk("13800138019"); // a phone the lock is not shared with
        toastsDue();
        AddTempPwdActivity page = sendTempPwdThroughTheCloud(app, lock.uuid);
        pumpUntil(() -> told("没有权限"), "told");
        assertEquals(null, shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void aManagerPasswordTheLockRefusesIsToldAndTheWaitEnds() throws Exception {
        CloudServer server = LockPageTest.loggedInWithSdk("13800138017");
        StandInLock lock = StartSupport.bindLock("13800138017");
        server.addLockEntry(lock.uuid, "pwd", 999, "13800138017", "ADMIN");
        lock.takePassword(5, "135790", 2);
        toastsDue();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateManagerPwdActivity.class)
                .putExtra("uuid", lock.uuid).putExtra("pwdid", 999).putExtra("parent", "GOD");
        UpdateManagerPwdActivity page = Robolectric.buildActivity(UpdateManagerPwdActivity.class, intent).setup().get();
        pumpUntil(() -> YDBleManager.getInstance().getmBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTED, "connected");
        page.findViewById(R.id.btn_start_add).performClick();
        ((CodeInput) page.findViewById(R.id.input_pwd)).setText("135790");
        page.findViewById(R.id.tv_right).performClick();
        page.findViewById(R.id.btn_ok).performClick();
        pumpUntil(() -> told("已有相似密码"), "told");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types a password into AddTempPwdActivity for a lock with a gateway (the cloud path) and sends it. */
    private static AddTempPwdActivity sendTempPwdThroughTheCloud(Application app, String uuid) throws Exception {
        Intent intent = new Intent(app, AddTempPwdActivity.class).putExtra("device_id", uuid).putExtra("is_nocenter", false);
        AddTempPwdActivity page = Robolectric.buildActivity(AddTempPwdActivity.class, intent).setup().get();
        ((TextView) page.findViewById(R.id.edit_pwd)).setText("135790");
        CloudSupport.clicksEnabled();
        page.findViewById(R.id.btn_send).performClick();
        return page;
    }

    /** ToastCommon shows one toast a second: the next may come at once. */
    private static void toastsDue() {
        ReflectionHelpers.setField(ToastCommon.createToastConfig(), "lastestToastTimestamp", -1L);
    }

    /** The latest toast is the app's own toast with that text. */
    private static boolean told(String text) {
        return ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText());
    }
}
