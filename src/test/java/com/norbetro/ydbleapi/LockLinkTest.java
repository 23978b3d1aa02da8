package com.norbetro.ydbleapi;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.ACache;
import com.valtetro.ydservice.model.ble.BleKeyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.lock.LockRadio;
import standin.lock.StandInLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The BLE SDK's lock jobs on a link that is already up, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class LockLinkTest {

    static final String UUID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    static final String MAC = "C4:7F:51:0A:12:9E";
    static final String TRANS_KEY = "8f3c2a9d4b6e1f7a0c5d3e9b2a4f6c81";
    static final String PHONE = "13800138000";

    final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void aSecondOpenGoesOverTheLinkAlreadyUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockRadio.install(StandInLock.install(UUID, MAC, "SN0001", TRANS_KEY).addBleKey(7, "5e2d8c1b7a9f3e6d4c0b8a2f1e7d3c95", "3a7f9c2e5b1d8a4c"));
        for (Class<?> c : new Class<?>[]{YDBleManager.class, DeviceInfoManager.class}) { // the singletons as a new process has them
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        YDBleManager ble = YDBleManager.getInstance();
        ble.setPhoneNum(app, PHONE);
        ACache cache = ACache.get(app);
        cache.put(UUID + "mac", MAC);
        cache.put(UUID + "sn", "SN0001");
        cache.put(UUID + "protocol_type", "0");
        cache.put(UUID + "transkey" + PHONE, TRANS_KEY);
        BleKeyInfo key = new BleKeyInfo();
        key.setId(7);
        key.setUuid(UUID);
        key.setToken("5e2d8c1b7a9f3e6d4c0b8a2f1e7d3c95");
        key.setAesSecret("3a7f9c2e5b1d8a4c");
        key.setUsed(1);
        DeviceInfoManager.getInstance(app).addBleKey(key);
        ble.initialize4C(app, UUID);
        YDBleCallback.GeneralCallback opened = new YDBleCallback.GeneralCallback() {
            public void onProgress(int stage, String message) {
            }

            public void onSuccess(Object... args) {
                events.add("open " + args[0]);
            }

            public void onError(int errorCode, String message) {
                events.add("open error " + errorCode);
            }
        };

        ble.openLock4CNewProtocol(app, 0, UUID, PHONE, System.currentTimeMillis(), opened);
        pumpUntilOpened(1);
        ble.openLock4CNewProtocol(app, 0, UUID, PHONE, System.currentTimeMillis(), opened);
        pumpUntilOpened(2);

        // one connection for both: the second open neither dropped the link nor scanned and connected anew
        assertEquals(1, shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    /** Runs the main looper as time passes until count opens have succeeded (the lock and SDK use real threads). */
    void pumpUntilOpened(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (events.stream().filter("open 0"::equals).count() < count) {
            if (System.currentTimeMillis() > end) {
                fail("not " + count + " opens in " + events);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
