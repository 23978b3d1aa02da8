package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.ui.activity.AddLockStep2Activity;
import com.norbetro.valtetro.ui.activity.AddLockStep3ctivity;
import com.norbetro.valtetro.ui.activity.MemberDetailActivity;
import com.norbetro.valtetro.ui.activity.SendMemberPwdActivity;
import com.norbetro.valtetro.ui.activity.SetOwnerPwdActivity;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a lock without a gateway or through one: the pairing screen binds a new lock on the air (one
 * with an owner password once it is typed on its keypad) and goes on to name it; the owner password set
 * after a bind without a gateway is listed as the owner's, one set after a bind through a gateway ends the
 * bind once the cloud confirms it; a lock under a gateway takes the passwords the gateway hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBindTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void pairingBindsTheNewLockAndOpensItsNaming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138021");
        // LockRadio.install puts the new, unbound lock on the air where the pairing screen's scan
        // can find it.
        StandInLock lock = LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A1", "SN0021"));

        // as the gateway step's "仍旧跳过" opens it
        Intent intent = new Intent(app, AddLockStep2Activity.class).putExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
        AddLockStep2Activity step2 = Robolectric.buildActivity(AddLockStep2Activity.class, intent).setup().get();
        step2.findViewById(R.id.btn_start_bind).performClick();
        // Peeks first so the wait does not consume the start that the assertion below takes.
        LockPageTest.pumpUntil(() -> shadowOf(step2).peekNextStartedActivity() != null, "bound");
        assertEquals(AddLockStep3ctivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(lock.uuid); // the lock took the uuid and trans key the cloud issued
    }

    @Test
    public void theOwnerPasswordSetAfterTheBindIsListedAsTheOwners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138025");
        StandInLock lock = LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A5", "SN0025"));
        Intent intent = new Intent(app, AddLockStep2Activity.class).putExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
        // The controller is kept, not just the activity, so the owner password can be delivered
        // later with newIntent.
        ActivityController<AddLockStep2Activity> step2 = Robolectric.buildActivity(AddLockStep2Activity.class, intent).setup();
        step2.get().findViewById(R.id.btn_start_bind).performClick();
        LockPageTest.pumpUntil(() -> shadowOf(step2.get()).peekNextStartedActivity() != null, "bound");

        // AddLockStep3's set_manager_pwd → SetOwnerPwdActivity, which hands the password back to the pairing screen
        SetOwnerPwdActivity set = Robolectric.buildActivity(SetOwnerPwdActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.edit_pwd)).setText("123456");
        // Submitting starts an intent back to the pairing screen carrying the password; it is
        // taken from the shadow and delivered to the existing step-2 instance.
        set.findViewById(R.id.tv_right).performClick();
        step2.newIntent(shadowOf(set).getNextStartedActivity());
        // Waits until the password has been written to the lock before checking the cloud.
        LockPageTest.pumpUntil(() -> !lock.passwords().isEmpty(), "given the owner password");
        // The uuid comes from the account's first lock, which is the one just bound.
        String uuid = LockPageTest.firstLock(app).getUuid();
        // Polls for up to 30 seconds; each ownersPasswords call pumps the looper itself, so the
        // upload can progress between checks.
        long end = System.currentTimeMillis() + 30000;
        // 999 is the password id this test expects the owner to have in the cloud.
        while (!ownersPasswords(app, uuid, "13800138025").contains(999)) { // the SDK uploads it once the lock took it
            // The assertion fails only once the deadline has passed without the id appearing.
            assertTrue("listed in the cloud", System.currentTimeMillis() < end);
        }
    }

    /** The ids of the passwords the cloud lists for the lock's owner, read as MemberDetailActivity reads them. */
    @SuppressWarnings("unchecked")
    private static List<Integer> ownersPasswords(Application app, String uuid, String owner) throws InterruptedException {
        // The result list and the done flag are effectively final holders that the anonymous
        // callback can write to.
        List<Integer> ids = new ArrayList<>();
        boolean[] done = {false};
        RequestParams params = HttpManager.getGeneralParam(app, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", uuid);
        // The request goes through the app's own HTTP layer with the general params for the
        // device-member method plus the lock's uuid.
        GlobalParam.gHttpMethod.getDeviceMembers(app, params, new HttpInterface.GeneralCallback() {
            public void onSuccess(Object... args) {
                for (AuthMemberInfo m : (List<AuthMemberInfo>) args[0]) {
                    // Only the given owner's entries count, and an owner without a password
                    // permission is skipped.
                    if (owner.equals(m.getUserid()) && m.getSettings().getPermission().getPwd() != null) {
                        m.getSettings().getPermission().getPwd().getList().forEach(p -> ids.add(p.getId()));
                    }
                }
                done[0] = true;
            }

            // Errors and wrong statuses also end the wait, leaving the list empty, so the caller's
            // loop simply asks again.
            public void onError(int code, String msg) {
                done[0] = true;
            }

            public void onWrong(int status, String msg) {
                done[0] = true;
            }
        });
        // Pumps until one of the three callbacks has run.
        LockPageTest.pumpUntil(() -> done[0], "members");
        return ids;
    }

    /**
     * Account 138001380nn logged in, its gateway GW00nn and a new lock SN00nn on the air: the bind started on
     * AddLockStep2Activity, opened as ChooseCenterActivity opens it with the gateway picked, until it opens its next page.
     */
    private static ActivityController<AddLockStep2Activity> bindThroughAGateway(String nn) throws Exception {
        // nn is a two-digit suffix; the account, gateway serial and lock serial are all built from
        // it.
        CloudServer server = LockPageTest.loggedInWithSdk("138001380" + nn);
        String gateway = server.bindDevice("138001380" + nn, "gateway", "GW00" + nn, "DC-MC01", "GW", null);
        // Only nn's second digit goes into the address; for "22" the lock's address ends in "A2"
        // and its serial is "SN0022".
        LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A" + nn.charAt(1), "SN00" + nn));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLockStep2Activity.class).putExtra("jump_from", DingConstants.JUMP_FROM_CENTER_ADD)
                .putExtra("center_id", gateway).putExtra("bind_locker_type", YDBleManager.LOCKTYPE2);
        ActivityController<AddLockStep2Activity> step2 = Robolectric.buildActivity(AddLockStep2Activity.class, intent).setup();
        step2.get().findViewById(R.id.btn_start_bind).performClick();
        // Returns with the next page started but not consumed, so callers can still assert which
        // page it was.
        LockPageTest.pumpUntil(() -> shadowOf(step2.get()).peekNextStartedActivity() != null, "bound");
        return step2;
    }

    @Test
    public void pairingThroughAGatewayJoinsTheLockToIt() throws Exception {
        // The controller's activity is enough here, since nothing is delivered to it afterwards.
        AddLockStep2Activity step2 = bindThroughAGateway("22").get();
        assertEquals(AddLockStep3ctivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        // the account's new lock sits under the gateway
        assertEquals(step2.getIntent().getStringExtra("center_id"), LockPageTest.firstLock(step2.getApplication()).getParent());
    }

    @Test
    public void theOwnerPasswordConfirmedAfterABindThroughAGatewayEndsItWithoutATimeout() throws Exception {
        // The bind through the gateway is already under way at this point, so the callback below
        // replaces the one that bind set.
        ActivityController<AddLockStep2Activity> step2 = bindThroughAGateway("26");

        // what the bind reports from here on; the step after the cloud's confirmation holds the main thread past the
        // next poll, as slow replies to it would
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Reflection swaps the SDK singleton's bind callback for one that records what the bind
        // reports after this point.
        java.lang.reflect.Field bindCallback = YDBleManager.class.getDeclaredField("mBindMethodCallback");
        bindCallback.setAccessible(true);
        // Set before the owner password is delivered, so every later report goes to this callback.
        bindCallback.set(YDBleManager.getInstance(), new com.norbetro.ydbleapi.blecallback.YDBleCallback.BindLockCallback() {
            public void onStage(int stage, Object... args) {
            }

            public void onProgress(int stage, String message) {
                // On just this progress stage and message it sleeps 7 seconds on the reporting
                // thread, then records "registered".
                if (stage == 6015 && "4".equals(message)) {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    heard.add("registered");
                }
            }

            public void onSuccess(Object... args) {
            }

            public void onError(int errorCode, String message) {
                // Each error is recorded as code and message, so a failing assertion shows it.
                heard.add(errorCode + " " + message);
            }
        });
        SetOwnerPwdActivity set = Robolectric.buildActivity(SetOwnerPwdActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.edit_pwd)).setText("123456");
        set.findViewById(R.id.tv_right).performClick();
        step2.newIntent(shadowOf(set).getNextStartedActivity());
        LockPageTest.pumpUntil(() -> heard.contains("registered"), "registered");
        // Exactly one entry: any error reported, for example during the sleep, would add a second.
        assertEquals(java.util.Collections.singletonList("registered"), heard);
    }

    @Test
    public void aPasswordHandedToTheGatewayReachesTheLockUnderIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = LockPageTest.loggedIn("13800138024");
        // The lock is bound in the cloud under the gateway's id, so the app sees it as a lock
        // behind that gateway.
        String gateway = server.bindDevice("13800138024", "gateway", "GW0024", "DC-MC01", "GW", null);
        String uuid = server.bindDevice("13800138024", "lock", "SN0024", "DSL-C05", "DOOR", gateway);
        StandInLock lock = LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A4", "SN0024")); // joined the gateway

        // as PermanentPwdActivity opens it for the member's new password
        Intent intent = new Intent(app, SendMemberPwdActivity.class).putExtra("device_id", uuid).putExtra("parent", gateway)
                .putExtra("user_id", "13800138024").putExtra("pwd_name", "door").putExtra("pwd_text", "654321");
        SendMemberPwdActivity send = Robolectric.buildActivity(SendMemberPwdActivity.class, intent).setup().get();
        // The screen starts sending as soon as it is set up; the member's page opening marks the
        // password as set.
        LockPageTest.pumpUntil(() -> shadowOf(send).peekNextStartedActivity() != null, "told the password is set");
        assertEquals(MemberDetailActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals("654321", lock.passwords().get(0).value);
    }

    @Test
    public void aLockWithAnOwnerPasswordIsBoundOnceItIsTypedOnTheKeypad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138023");
        // The third argument gives the lock an owner password, so the bind stalls until it is
        // typed on the keypad.
        StandInLock lock = LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A3", "SN0023", "123456"));

        Intent intent = new Intent(app, AddLockStep2Activity.class).putExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
        AddLockStep2Activity step2 = Robolectric.buildActivity(AddLockStep2Activity.class, intent).setup().get();
        step2.findViewById(R.id.btn_start_bind).performClick();
        LockPageTest.pumpUntil(lock::asksOwnerPassword, "asked for the owner password");
        // A wrong code returns false and does not end the bind; the right one returns true and
        // lets it go on.
        assertFalse(lock.typeOnKeypad("111111"));
        assertTrue(lock.typeOnKeypad("123456"));
        LockPageTest.pumpUntil(() -> shadowOf(step2).peekNextStartedActivity() != null, "bound");
        // The default here is true, so the assertion passes only if the pairing screen put false
        // in the extra.
        assertFalse(shadowOf(step2).getNextStartedActivity().getBooleanExtra("need_set_owner_pwd", true));
        // After the bind, the owner's BLE key still has to be written to the lock.
        LockPageTest.pumpUntil(() -> !lock.bleKeys().isEmpty(), "given the owner's BLE key");
        // The SDK's store maps the lock's address and account to a uuid once it knows the lock.
        LockPageTest.pumpUntil(() -> !com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(app).getUuidByAddress(lock.mac, "13800138023")
                .isEmpty(), "known to the phone by its address");
    }
}
