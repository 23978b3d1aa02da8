/*
 * Exercises the admin's password screens end to end, with a StandInLock bound through
 * StartSupport, a CloudServer account from LockPageTest, and the real SDK in between. Each test
 * builds a screen with the extras its caller would send. It presses send or delete after
 * CloudSupport.clicksEnabled, then waits with LockPageTest.pumpUntil for a started activity, a
 * finishing page or a toast. Finally it checks the passwords stored on the lock. Two
 * temporary-password tests go through lockWhosePageWasSeen first, so the SDK already holds the
 * lock's link and trans key when AddTempPwdActivity runs.
 */
package standin.lock;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddTempPwdActivity;
import com.norbetro.valtetro.ui.activity.CloudSupport;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.norbetro.valtetro.ui.activity.MemberDetailActivity;
import com.norbetro.valtetro.ui.activity.SendMemberPwdActivity;
import com.norbetro.valtetro.ui.activity.SendTempPwdActivity;
import com.norbetro.valtetro.ui.activity.SendTempPwdSuccessActivity;
import com.norbetro.valtetro.ui.activity.TempPwdDetailActivity;
import com.norbetro.valtetro.ui.activity.TempPwdListActivity;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.FileUtils;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * The password screens of the admin of a lock bound in the cloud stand-in: SendMemberPwdActivity
 * puts a password into the stand-in lock through the SDK and goes on to the member's page, then
 * TempPwdDetailActivity's delete over Bluetooth takes it out of the lock and the cloud and closes;
 * AddTempPwdActivity writes a temporary password to the lock, over the link left open and over a new
 * one, before its success page, and tells a password the lock refuses; SendTempPwdActivity puts one
 * into the lock and texts it to a phone only when one is given.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordPageTest {

    @After
    public void off() {
        // Runs after each test, so the locks a test installed don't carry into the next one.
        StandInLock.removeAll();
    }

    @Test
    public void addsThenDeletesAPasswordFromTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedIn("13800138012");
        StandInLock lock = StartSupport.bindLock("13800138012");
        // The SDK is given only the phone here; unlike loggedInWithSdk, no access token is passed
        // to it.
        LockJobsTest.freshSdk().setPhoneNum(app, "13800138012");

        String uuid = LockPageTest.firstLock(app).getUuid();
        // the BLE crypt secret, fetched at the app's start as MainActivity does
        String[] secret = new String[1];
        // The reply's objects[1] is taken as the secret; an error or a wrong status fails the test
        // from inside the callback.
        GlobalParam.gHttpMethod.fetchCryptSecret(HttpManager.getGeneralParam(app, "/api/v1/crypt_secret"), new HttpInterface.GeneralCallback() {
            public void onSuccess(Object... objects) {
                secret[0] = (String) objects[1];
            }

            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onWrong(int status, String msg) {
                fail(msg);
            }
        });
        pumpUntil(() -> secret[0] != null, "crypt secret");
        // The secret is set on the SDK before SendMemberPwdActivity is built, because that page's
        // add goes through the SDK.
        YDBleManager.getInstance().setCryptSecret(secret[0]);

        // The page starts adding the password during setup with these extras and needs no click;
        // the pumpUntil below waits for it to finish.
        Intent add = new Intent(app, SendMemberPwdActivity.class)
                .putExtra("device_id", uuid)
                .putExtra("parent", "GOD")
                .putExtra("user_id", "13800138012")
                .putExtra("pwd_name", "门口")
                .putExtra("pwd_text", "246813");
        SendMemberPwdActivity addPage = Robolectric.buildActivity(SendMemberPwdActivity.class, add).setup().get();
        // The add counts as done when the page starts its next activity, and that activity must be
        // MemberDetailActivity.
        pumpUntil(() -> shadowOf(addPage).peekNextStartedActivity() != null, "added");
        assertEquals(MemberDetailActivity.class.getName(),
                shadowOf(addPage).getNextStartedActivity().getComponent().getClassName());
        assertEquals("246813", lock.passwords().get(0).value);
        // The test reads YDBleManager.PWD_ID as the id the add gave the password, and passes it to
        // the delete page both as pwd_id and inside pwdInfo.
        int pwdId = YDBleManager.PWD_ID;

        LockPasswordInfo pwd = new LockPasswordInfo();
        pwd.setId(pwdId);
        pwd.setName("门口");
        pwd.setPwd_state(2);
        pwd.setTime(System.currentTimeMillis());
        YDPermission always = new YDPermission();
        always.setStatus(1);
        pwd.setPermission(always);
        Intent detail = new Intent(app, TempPwdDetailActivity.class)
                .putExtra("device_id", uuid)
                .putExtra("parent", "GOD")
                .putExtra("pwd_id", pwdId)
                .putExtra("pwd_name", "门口")
                .putExtra("pwdInfo", pwd);
        TempPwdDetailActivity detailPage = Robolectric.buildActivity(TempPwdDetailActivity.class, detail).setup().get();
        CloudSupport.clicksEnabled();
        detailPage.findViewById(R.id.btn_delete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Tapping tv_wnd_action1 on the latest dialog confirms the delete. The test then waits for
        // the page to finish and checks that the lock holds no passwords.
        sheet.findViewById(R.id.tv_wnd_action1).performClick();
        pumpUntil(detailPage::isFinishing, "deleted");
        assertTrue(lock.passwords().isEmpty());
    }

    @Test
    public void aTemporaryPasswordIsOnTheLockWhenItsSuccessPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInLock lock = lockWhosePageWasSeen(app, "13800138013");

        // The first password goes over the link the lock page left open. stopConnect then drops
        // that link, so the second password needs a new connection. Both must end up on the lock,
        // in the order they were sent.
        sendTempPwd(app, lock.uuid, "135790");
        YDBleManager.getInstance().stopConnect();
        sendTempPwd(app, lock.uuid, "246801");
        assertEquals(2, lock.passwords().size());
        assertEquals("135790", lock.passwords().get(0).value);
        assertEquals("246801", lock.passwords().get(1).value);
    }

    @Test
    public void aTemporaryPasswordTheLockRefusesIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInLock lock = lockWhosePageWasSeen(app, "13800138014");
        // Puts the same value into the lock beforehand, at password id 5, so sending 135790 again
        // is refused.
        lock.takePassword(5, "135790", 2);

        Intent intent = new Intent(app, AddTempPwdActivity.class).putExtra("device_id", lock.uuid).putExtra("is_nocenter", true);
        AddTempPwdActivity page = Robolectric.buildActivity(AddTempPwdActivity.class, intent).setup().get();
        ((TextView) page.findViewById(R.id.edit_pwd)).setText("135790");
        CloudSupport.clicksEnabled();
        page.findViewById(R.id.btn_send).performClick();
        // The refusal shows as a toast with a custom view whose tv_toast reads 已有相似密码. No next
        // page starts, and the lock still holds only its one password.
        pumpUntil(() -> ShadowToast.getLatestToast() != null
                && "已有相似密码".contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText()), "told");
        assertEquals(null, shadowOf(page).peekNextStartedActivity());
        assertEquals(1, lock.passwords().size());
    }

    @Test
    public void aTemporaryPasswordGivenToNoPhoneAsksForNoSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test uses loggedInWithSdk directly and skips the lock page the other
        // temporary-password tests see first.
        LockPageTest.loggedInWithSdk("13800138015");
        StandInLock lock = StartSupport.bindLock("13800138015");
        Intent intent = new Intent(app, SendTempPwdActivity.class).putExtra("device_id", lock.uuid).putExtra("parent", "GOD");
        SendTempPwdActivity page = Robolectric.buildActivity(SendTempPwdActivity.class, intent).setup().get();
        // Answers the activity the page started during setup with result code 1000 and the chosen
        // password in the pwd extra.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1000, new Intent().putExtra("pwd", "135790"));
        ((TextView) page.findViewById(R.id.edit_pwd_name)).setText("访客");
        ((TextView) page.findViewById(R.id.tv_validity_time)).setText("24小时");
        // The password is sent with a name and a validity period but with no phone number.
        page.findViewById(R.id.btn_send).performClick();

        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "added");
        // A successful send leads to TempPwdListActivity.
        assertEquals(TempPwdListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("135790", lock.passwords().get(0).value);
        // the SMS request starts by fetching the crypt secret
        assertTrue(ShadowLog.getLogsForTag("111").stream().noneMatch(log -> "getSecret".equals(log.msg)));
    }

    /**
     * A bound lock whose address the phone that bound it keeps, and its page seen and left (the
     * SDK keeps the lock's trans key and the link).
     */
    private static StandInLock lockWhosePageWasSeen(Application app, String phone) throws Exception {
        LockPageTest.loggedInWithSdk(phone);
        StandInLock lock = StartSupport.bindLock(phone);
        // Stores the lock's uuid-to-MAC pair in a file named after the phone, which is the address
        // the phone keeps for this lock.
        FileUtils.syncHashMapToFile(app, Collections.singletonMap(lock.uuid, lock.mac), phone + "_uuid_addr");
        ActivityController<LockDetailActivity> lockPage = LockPageTest.openPage(phone);
        TextView state = lockPage.get().findViewById(R.id.tv_unlock_text);
        // Only the page's 点击开锁 text is waited for before the page is torn down; the lock's own
        // isConnected is not checked.
        pumpUntil(() -> state.isShown() && "点击开锁".contentEquals(state.getText()), "connected");
        lockPage.pause().stop().destroy();
        return lock;
    }

    /**
     * Sends one temporary password through a new AddTempPwdActivity with is_nocenter set, and
     * requires that the page then starts SendTempPwdSuccessActivity. Checking what the lock holds
     * is left to the caller.
     */
    private static void sendTempPwd(Application app, String uuid, String value) throws Exception {
        Intent intent = new Intent(app, AddTempPwdActivity.class).putExtra("device_id", uuid).putExtra("is_nocenter", true);
        AddTempPwdActivity page = Robolectric.buildActivity(AddTempPwdActivity.class, intent).setup().get();
        ((TextView) page.findViewById(R.id.edit_pwd)).setText(value);
        CloudSupport.clicksEnabled();
        page.findViewById(R.id.btn_send).performClick();
        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "sent");
        assertEquals(SendTempPwdSuccessActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
