package standin.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.PromiseImpl;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.valtetro.rnsdk.rnbridge.BleModule;
import com.valtetro.rnsdk.rnbridge.DeviceModule;
import com.valtetro.ydblecore.utils.ByteUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockFrames.be16;
import static standin.lock.LockFrames.be32;
import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.field;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * The lock page as the app opens it after a login with a lock bound in the cloud stand-in: the
 * launcher's screen opens the RN shell on that lock. The page's JS (which can't run here) drives
 * the lock through the bridge: BridgeDevice names it, BridgeBluetooth connects, turns on the
 * notifications and writes the lock's frames, in 20-byte writes; the lock's answers come back to
 * JS as CHARACTERISTIC_CHANGE events. The page hands the lock its BLE key (a remote service signed
 * with the lock's trans key), opens it, then adds and deletes a password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockShellTest.ToJs.class)
public class LockShellTest {

    static final String TOKEN = "5e2d8c1b7a9f3e6d4c0b8a2f1e7d3c95";
    static final String SECRET = "3a7f9c2e5b1d8a4c";
    static final List<String> TO_JS = new CopyOnWriteArrayList<>();

    final List<String> answers = new CopyOnWriteArrayList<>();
    int seq;

    /** What native code sends to JS (events, callbacks). */
    @Implements(className = "com.facebook.react.bridge.CatalystInstanceImpl", isInAndroidSdk = false)
    public static class ToJs {
        @Implementation
        protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
            TO_JS.add(String.valueOf(arguments));
        }
    }

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void shellPageOpensTheLockAndAddsAndDeletesAPassword() throws Exception {
        System.setProperty("start.phone", "13800138014");
        System.setProperty("start.password", "pw1234");
        System.setProperty("start.login", "true");
        StartSupport.prepare();
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        pumpUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, "shell started");
        Intent shell = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityFrameLayoutRn.class.getName(), shell.getComponent().getClassName());
        Robolectric.buildActivity(MainActivityFrameLayoutRn.class, shell).setup();
        ReactInstanceManager rn = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        pumpUntil(() -> rn.getCurrentReactContext() != null, "React context");
        CatalystInstance js = rn.getCurrentReactContext().getCatalystInstance();

        String mac = (String) ((DeviceModule) js.getNativeModule("BridgeDevice")).getConstants().get("deviceMac");
        StandInLock lock = StandInLock.find(mac);
        BleModule ble = (BleModule) js.getNativeModule("BridgeBluetooth");
        ble.connect(mac, promise("connect"));
        pumpUntil(() -> answers.contains("connect 0"), "connected: " + answers);
        ble.setNotify(mac, StandInLock.UART_SERVICE.toString(), StandInLock.UART_NOTIFY.toString(), promise("notify"));
        pumpUntil(() -> answers.contains("notify null"), "notifying: " + answers);

        write(ble, mac, remote(lock, field(93, cat(be16(7), TOKEN.getBytes(), SECRET.getBytes()))));
        long t = System.currentTimeMillis() / 1000;
        write(ble, mac, cat(new byte[]{4, 0}, field(3, be32(t)), field(4, LockFrames.xor(TOKEN.getBytes(),
                LockFrames.keyStream(SECRET, lock.uuid.substring(10) + t))), field(5, be16(7))));
        pumpUntil(() -> TO_JS.stream().anyMatch(e -> e.contains("CHARACTERISTIC_CHANGE") && e.contains("0400010001")), "opened");
        assertEquals(7, lock.openings().get(0).keyId);

        write(ble, mac, remote(lock, field(85, cat(be16(0), "246813".getBytes(), new byte[]{1, 2}, new byte[12]))));
        pumpUntil(() -> lock.passwords().size() == 1, "password added");
        assertEquals("246813", lock.passwords().get(0).value);
        write(ble, mac, remote(lock, field(86, be16(lock.passwords().get(0).id))));
        pumpUntil(() -> lock.passwords().isEmpty(), "password deleted");
    }

    PromiseImpl promise(String name) {
        return new PromiseImpl(a -> answers.add(name + " " + a[0]), a -> answers.add(name + " error " + a[0]));
    }

    /** A remote service request: time, then the fields signed and encrypted with the lock's trans key. */
    static byte[] remote(StandInLock lock, byte[] fields) {
        long t = System.currentTimeMillis() / 1000;
        return cat(new byte[]{(byte) 150, 0}, field(3, be32(t)), field(8, LockFrames.xor(LockFrames.signed(fields, lock.transKey),
                LockFrames.keyStream(lock.transKey, lock.uuid.substring(10) + t))));
    }

    /** Writes an L2 payload in its frame, 20 bytes at a time, and waits for each write's answer. */
    void write(BleModule ble, String mac, byte[] payload) throws InterruptedException {
        byte[] frame = LockFrames.frame(seq++, payload);
        for (int i = 0; i < frame.length; i += 20) {
            String chunk = ByteUtil.bytesToHex(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            int n = answers.size();
            ble.writeChar(mac, StandInLock.UART_SERVICE.toString(), StandInLock.UART_WRITE.toString(), chunk, promise("write"));
            pumpUntil(() -> answers.size() > n, "written");
            assertEquals("write null", answers.get(n));
        }
    }
}
