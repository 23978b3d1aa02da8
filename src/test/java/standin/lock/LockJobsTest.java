/*
 * Drives the BLE SDK directly, as the lock screens call it, against a StandInLock made reachable
 * by LockRadio, and checks each job by what that lock recorded. The first test seeds the SDK's
 * ACache and DeviceInfoManager with the lock's details and BLE key, then opens, adds a password
 * and deletes it, all over a single GATT connection. The second test leaves the lock out of the
 * caches and expects the open and the add to fail. Both tests wait on the events list, which the
 * callbacks fill from the SDK's threads and pumpUntil polls while running the main looper.
 */
package standin.lock;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.ACache;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock page's jobs through the app's BLE SDK as the screens call it, against the stand-in
 * lock: open (LockDetailActivity), add a password (SendMemberPwdActivity) and delete it
 * (TempPwdDetailActivity). The SDK's caches hold what the cloud gave for the bound lock; jobs on a
 * lock the cloud no longer has fail.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    /**
     * The SDK calls, the cache entries and the installed StandInLock all use this UUID, MAC and
     * trans key, so they must agree for a job to reach the lock.
     */
    static final String UUID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    static final String MAC = "C4:7F:51:0A:12:9E";
    static final String TRANS_KEY = "8f3c2a9d4b6e1f7a0c5d3e9b2a4f6c81";
    static final String TOKEN = "5e2d8c1b7a9f3e6d4c0b8a2f1e7d3c95";
    static final String SECRET = "3a4ae24e8cad973f";
    static final String PHONE = "13800138000";

    /**
     * Written by SDK callbacks that may run off the main thread and read by pumpUntil's loop, so
     * it is a thread-safe list; events are matched by exact string, such as "open 0".
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void off() {
        // Runs after each test, so the locks a test installed don't carry into the next one.
        StandInLock.removeAll();
    }

    @Test
    public void opensThenAddsAndDeletesAPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lock holds BLE key 7 with the same token and secret that the SDK is given below; its
        // first opening must carry that key id.
        StandInLock lock = LockRadio.install(StandInLock.install(UUID, MAC, "SN0001", TRANS_KEY).addBleKey(7, TOKEN, SECRET));
        // The singletons are reset before anything is seeded, so the seeds go into new instances
        // rather than ones a previous test left behind.
        YDBleManager ble = freshSdk();
        ble.setPhoneNum(app, PHONE);
        // Each cache key is the uuid joined with a field name, and the trans-key entry also
        // appends the phone, so PHONE must match the phone passed to every job.
        ACache cache = ACache.get(app);
        cache.put(UUID + "mac", MAC);
        cache.put(UUID + "sn", "SN0001");
        cache.put(UUID + "protocol_type", "0");
        cache.put(UUID + "transkey" + PHONE, TRANS_KEY);
        BleKeyInfo key = new BleKeyInfo();
        key.setId(7);
        key.setUuid(UUID);
        key.setToken(TOKEN);
        key.setAesSecret(SECRET);
        key.setUsed(1);
        DeviceInfoManager.getInstance(app).addBleKey(key);
        ble.initialize4C(app, UUID);

        // onSuccess records "open " plus args[0], so this waits for a successful open whose first
        // result is 0.
        ble.openLock4CNewProtocol(app, 0, UUID, PHONE, System.currentTimeMillis(), openCallback());
        pumpUntil("open 0");
        assertEquals(7, lock.openings().get(0).keyId);

        // Id 21 is the id the delete below names.
        LockPasswordInfo pwd = new LockPasswordInfo();
        pwd.setId(21);
        pwd.setPwdValue("246813");
        pwd.setIs_default(2);
        YDPermission always = new YDPermission();
        always.setStatus(1);
        pwd.setPermission(always);
        // addPwd only starts the job; the password itself is handed over by addPwd2Lock, which
        // pwdCallback posts to the main looper when progress stage 6002 arrives.
        ble.addPwd(app, UUID, PHONE, pwdCallback(() -> ble.addPwd2Lock(pwd)));
        pumpUntil("success 添加密码成功");
        assertEquals("246813", lock.passwords().get(0).value);

        // No follow-up job is needed here: the delete takes the password id directly.
        ble.deletePwd(app, UUID, PHONE, 21, pwdCallback(null));
        pumpUntil("success 删除成功");
        assertTrue(lock.passwords().isEmpty());
        // one connection for all three: the jobs after the open went over the link already up
        assertEquals(1, shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    @Test
    public void jobsOnALockTheCloudNoLongerHasHearTheyFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk(PHONE); // the lock, not cached on the phone, was removed from the cloud
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        // This test does not call freshSdk, because loggedInWithSdk has already reset the
        // singletons and given the SDK the token and phone.
        YDBleManager ble = YDBleManager.getInstance();
        ble.initialize4C(app, UUID);

        ble.openLock4CNewProtocol(app, 0, UUID, PHONE, System.currentTimeMillis(), openCallback());
        // The open must end in error 4015. The add after it must then report stage 6001, which
        // arrives through onStage rather than onError.
        pumpUntil("open error 4015");
        ble.addPwd(app, UUID, PHONE, pwdCallback(null));
        pumpUntil("stage 6001");
    }

    /**
     * Records a success as "open " plus the first result and an error as "open error " plus its
     * code; progress messages are ignored.
     */
    YDBleCallback.GeneralCallback openCallback() {
        return new YDBleCallback.GeneralCallback() {
            public void onProgress(int stage, String message) {
            }

            public void onSuccess(Object... args) {
                events.add("open " + args[0]);
            }

            public void onError(int errorCode, String message) {
                events.add("open error " + errorCode);
            }
        };
    }

    /**
     * Records stages, successes and errors as strings for pumpUntil. A non-null whenConnected is
     * posted to the main looper at progress stage 6002, so it runs on the main thread after this
     * callback has returned.
     */
    YDBleCallback.OperatePwdCallback pwdCallback(Runnable whenConnected) {
        return new YDBleCallback.OperatePwdCallback() {
            public void onStage(int stage, Object... args) {
                events.add("stage " + stage);
            }

            public void onProgress(int stage, String message) {
                if (stage == 6002 && whenConnected != null) {
                    new Handler(Looper.getMainLooper()).post(whenConnected);
                }
            }

            public void onSuccess(Object... args) {
                events.add("success " + args[0]);
            }

            public void onError(int errorCode, String message) {
                events.add("error " + errorCode + " " + message);
            }
        };
    }

    /** Runs the main looper as time passes until the event comes (the lock and SDK use real threads). */
    void pumpUntil(String event) throws InterruptedException {
        // Gives up after 30 seconds of wall time and fails with the events seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no \"" + event + "\" in " + events);
            }
            // Each round advances the main looper's clock by 20 ms, then sleeps 20 ms of real time
            // so the SDK's and the lock's threads can make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The SDK's singletons as a new process has them (Robolectric keeps statics across tests). */
    static YDBleManager freshSdk() throws Exception {
        // In both classes, this nulls every static field whose type is the class itself; static
        // fields of any other type keep their values.
        for (Class<?> c : new Class<?>[]{YDBleManager.class, DeviceInfoManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        return YDBleManager.getInstance();
    }
}
