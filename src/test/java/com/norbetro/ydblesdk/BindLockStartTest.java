/*
 * Drives BindLockActivity in Robolectric from its launch intent, through SDK initialization and
 * the delayed BLE scan, to a scan result from a fake lock. It then checks the screen's status text
 * and that a GATT connection was opened to that device. Bluetooth is prepared first: the BLE
 * feature, the scan, connect and location permissions, an enabled adapter, and a user in
 * GlobalParam. The scan starts from a timer on the main looper, so the test advances the looper
 * and polls the shadow scanner for a callback before delivering the result.
 */
package com.norbetro.ydblesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.test.BindLockActivity;
import com.norbetro.ydblesdk.openapi.YDBleOpenApi;
import com.valtetro.ydservice.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The lock bind screen: it initializes the SDK, scans, and connects to the advertised lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindLockStartTest {

    @Test
    public void bindScreenInitializesScansAndConnectsToTheAdvertisedLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The adapter comes from the BluetoothManager service so that its shadow scanner is the
        // one the screen uses.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();

        GlobalParam.mUserInfo.setUsername("13800000000");
        GlobalParam.mUserInfo.setAccessToken("token-1");
        // The SDK is a singleton. It must not be initialized yet, so the next check shows that
        // launching the screen did it.
        assertFalse(YDBleOpenApi.getInstance().isInitialize());

        // as DeviceWifiConfigActivity starts it
        Intent intent = new Intent(app, BindLockActivity.class)
                .putExtra("bind_device_name", "门锁").putExtra("bind_device_pid", "0006")
                .putExtra("wifi_ssid", "home").putExtra("wifi_password", "12345678");
        // setup takes the activity through create, start and resume. By the time it returns, the
        // SDK reports itself initialized.
        BindLockActivity activity = Robolectric.buildActivity(BindLockActivity.class, intent).setup().get();
        // initialized without a secret, the SDK still counts as initialized
        assertTrue(YDBleOpenApi.getInstance().isInitialize());

        // the bind starts 2 s later; the scan starts from the scan timer, on the main looper
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Set<ScanCallback> callbacks = null;
        // Polls up to 40 times, sleeping 50 ms and then advancing the looper 300 ms each round,
        // until the shadow scanner holds a callback. The sleep gives work on other threads time to
        // post to the looper.
        for (int i = 0; i < 40 && (callbacks == null || callbacks.isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        }
        assertFalse(callbacks.isEmpty());

        // a lock named "Lockin" advertising product 0x0006 in its manufacturer data (bytes 8-9)
        BluetoothDevice lock = adapter.getRemoteDevice("A4:C1:38:00:00:01");
        shadowOf(lock).setName("Lockin");
        // Two AD structures. The first has length 7 and type 0x09 (complete local name), holding
        // the six name letters. The second has length 12 and type 0xFF (manufacturer data),
        // holding 11 data bytes: byte 8 is 0x00 and byte 9 is 0x06, matching the pid "0006" in the
        // intent.
        byte[] record = {7, 0x09, 'L', 'o', 'c', 'k', 'i', 'n',
                12, (byte) 0xFF, 0x01, 0x02, 0, 0, 0, 0, 0, 0, 0x00, 0x06, 0};
        // Delivers the result straight to the registered callback, with RSSI -40 and timestamp 0.
        callbacks.iterator().next().onScanResult(ScanSettingsCallbackType.ALL,
                new ScanResult(lock, ScanRecord.parseFromBytes(record), -40, 0));
        // Runs the main-looper work posted while handling the scan result.
        ShadowLooper.idleMainLooper();
        // found: the screen turns to the bind progress and the phone connects to the lock
        TextView message = activity.findViewById(R.id.tv_found_device_message);
        assertEquals(activity.getString(R.string.phone_connecting_lock), message.getText().toString());
        // A non-empty GATT list on the shadow device shows that a connection was opened to it.
        assertFalse(shadowOf(lock).getBluetoothGatts().isEmpty());
    }

    /**
     * Gives the callback-type constant a short local name for the onScanResult call.
     */
    private static class ScanSettingsCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
