package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.CloudSupport;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.norbetro.valtetro.ui.activity.LockRedCardDetailActivity;
import com.norbetro.valtetro.ui.activity.LockRedCardMoreActivity;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.fail;

/**
 * The lock page of a lock bound in the cloud stand-in: it connects through the SDK to the stand-in
 * lock, and a tap opens it (the SDK first hands the lock the BLE key the cloud issued). A lock on a
 * free trial asks its user for the trial questionnaire. The K1 lock's page leads to its settings, which
 * show its name and its about page (BLE version) and unbind it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPageTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void theK1PageLeadsToItsSettingsWhichNameAndUnbindIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loggedIn("13800138014").bindDevice("13800138014", "lock", "K10014", "TFPL911", "K1", null);
        LockInfo kept = firstLock(app);
        com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(app).addLockerInfo(kept); // the device list as the home keeps it
        LockInfo tile = new LockInfo(); // the lock as the home's tile hands it on
        tile.setUuid(kept.getUuid());
        tile.setModel("TFPL911");
        tile.setSn("K10014");
        DeviceBaseInfo device = new DeviceBaseInfo();
        device.setDeviceType("102");
        device.setDeviceObj(tile);
        LockRedCardDetailActivity page = Robolectric.buildActivity(LockRedCardDetailActivity.class,
                new Intent(app, LockRedCardDetailActivity.class).putExtra("deviceobj", device)).setup().get();

        assertTrue(page.findViewById(R.id.iv_right).isShown());
        page.findViewById(R.id.iv_right).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1, null); // a gesture set (LockGestureActivity)
        LockRedCardMoreActivity settings = Robolectric.buildActivity(LockRedCardMoreActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("K1", ((TextView) settings.findViewById(R.id.tv_lock_name)).getText().toString());
        com.norbetro.valtetro.ui.activity.Clicks.tap(settings.findViewById(R.id.rl_device_detail));
        android.app.Activity about = Robolectric.buildActivity(com.norbetro.valtetro.ui.activity.LockRedCardAboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView ble = about.findViewById(R.id.tv_zigbee); // 蓝牙版本号
        pumpUntil(() -> ble.length() > 0, "versions");
        assertEquals("1.0.0", ble.getText().toString());
        assertTrue(!about.findViewById(R.id.tv_hardware_title).isShown() && !about.findViewById(R.id.tv_fingerprint).isShown());
        com.norbetro.valtetro.ui.activity.Clicks.tap(settings.findViewById(R.id.tv_unbind));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick(); // 确认解绑
        pumpUntil(settings::isFinishing, "unbound");
    }

    @Test
    public void theK1AboutPageTakesAQrTapWithoutItsVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loggedIn("13800138015");
        LockInfo tile = new LockInfo(); // a lock the cloud no longer gives this account: no versions, no sn come
        tile.setUuid("K10015GONE");
        androidx.fragment.app.FragmentActivity about = Robolectric.buildActivity(com.norbetro.valtetro.ui.activity.LockRedCardAboutActivity.class,
                new Intent(app, com.norbetro.valtetro.ui.activity.LockRedCardAboutActivity.class).putExtra("lockinfo", tile)).setup().get();
        pumpUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, "refused");
        com.norbetro.valtetro.ui.activity.Clicks.tap(about.findViewById(R.id.tv_generate_bitmap));
        assertTrue(about.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof com.norbetro.valtetro.ui.fragment.SnQRCodeFragment));
    }

    @Test
    public void aK1NotYetKeptByTheHomeStillUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loggedIn("13800138016").bindDevice("13800138016", "lock", "K10016", "TFPL911", "K1", null);
        String uuid = firstLock(app).getUuid();
        LockInfo tile = new LockInfo(); // the lock as the home's tile hands it on, no hardware info
        tile.setUuid(uuid);
        DeviceBaseInfo device = new DeviceBaseInfo();
        device.setDeviceType("102");
        device.setDeviceObj(tile);
        LockRedCardMoreActivity settings = Robolectric.buildActivity(LockRedCardMoreActivity.class,
                new Intent(app, LockRedCardMoreActivity.class).putExtra("deviceobj", device).putExtra("uuid", uuid)).setup().get();
        com.norbetro.valtetro.ui.activity.Clicks.tap(settings.findViewById(R.id.tv_unbind));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick(); // 确认解绑
        pumpUntil(settings::isFinishing, "unbound");
    }

    /** The logged-in user's first lock's page, opened as the home screen opens it (phone: the SDK's account). */
    static org.robolectric.android.controller.ActivityController<LockDetailActivity> openPage(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockJobsTest.freshSdk().setPhoneNum(app, phone);
        DeviceBaseInfo device = new DeviceBaseInfo();
        device.setDeviceType("102");
        device.setDeviceObj(firstLock(app));
        Intent intent = new Intent(app, LockDetailActivity.class).putExtra("deviceobj", device);
        return Robolectric.buildActivity(LockDetailActivity.class, intent).setup();
    }

    @Test
    public void aLockOnTrialAsksForTheTrialQuestionnaire() throws Exception {
        // a lock of its own: the cloud stand-in is shared by the tests of this class
        CloudServer server = loggedIn("13800138013");
        String[] bound = server.bindLock("13800138013", "SN0013", "D3120A517FC4", "DSL-C05", "2.3.0.0");
        LockRadio.install(StandInLock.install(bound[0], "C4:7F:51:0A:12:D3", "SN0013", bound[1]));
        server.lockOnTrial("SN0013");
        org.robolectric.android.controller.ActivityController<LockDetailActivity> page = openPage("13800138013");
        pumpUntil(() -> page.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.norbetro.valtetro.ui.fragment.QuestionnaireFragment), "asked");
        page.pause().stop().destroy(); // its status poll and Bluetooth link end with it
    }

    @Test
    public void tapOpensTheBoundLock() throws Exception {
        loggedIn("13800138011");
        StandInLock lock = StartSupport.bindLock("13800138011");
        // the connection waits for the lock's advertising (real time) to be seen in the SDK's scans, whose
        // windows and time-out run on the clock: the page's connect animation asks for frames, which come
        // only as the clock moves on, so the clock can't race past them
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        LockDetailActivity page = openPage("13800138011").get();

        TextView state = page.findViewById(R.id.tv_unlock_text);
        // the layout shows 点击开锁 before the connection starts: connected is the lock linked and the page told so
        pumpUntil(() -> lock.isConnected() && state.isShown() && "点击开锁".contentEquals(state.getText()), "connected");
        CloudSupport.clicksEnabled();
        page.findViewById(R.id.rl_open_lock_view).performClick();
        pumpUntil(() -> "已开锁".contentEquals(state.getText()), "opened");
        assertEquals(1, lock.openings().size());
    }

    /** A registered account in the cloud stand-in, logged in as the app keeps it after login. */
    static CloudServer loggedIn(String phone) {
        CloudServer server = StartSupport.prepare();
        server.register(phone, "pw1234");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login(phone), UserInfoBean.class);
        return server;
    }

    /** As loggedIn, with the BLE SDK (fresh) given the login's token and phone, as the login page gives it. */
    static CloudServer loggedInWithSdk(String phone) throws Exception {
        CloudServer server = loggedIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        YDBleManager sdk = LockJobsTest.freshSdk();
        sdk.setAccessToken4C(app, GlobalParam.mUserInfo.getAccessToken());
        sdk.setPhoneNum(app, phone);
        return server;
    }

    /** The first lock of the logged-in user's device list, read as the home screen reads it. */
    @SuppressWarnings("unchecked")
    static LockInfo firstLock(Application app) throws InterruptedException {
        Object[][] devices = new Object[1][];
        RequestParams params = HttpManager.getGeneralParam(app, HttpUrl.METHOD_GET_DEVICES);
        HttpMethods.getUserDeviceList(app, params, new HttpInterface.GeneralCallback() {
            public void onSuccess(Object... objects) {
                devices[0] = objects;
            }

            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onWrong(int status, String msg) {
                fail(msg);
            }
        });
        pumpUntil(() -> devices[0] != null, "device list");
        return ((List<LockInfo>) devices[0][0]).get(0);
    }

    /** Runs the main looper as time passes (the SDK, the lock and the HTTP client use real threads). */
    static void pumpUntil(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
