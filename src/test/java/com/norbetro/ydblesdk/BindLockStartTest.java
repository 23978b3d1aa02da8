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

import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.openapi.YDBleOpenApi;
import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.openapi.YDStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The bind flow of the open API, as BindLockActivity starts it: initialize, then scan for the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindLockStartTest {

    @Test
    public void initializeWithoutSecretThenBindScansAndFindsTheAdvertisedLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();

        YDBleOpenApi api = YDBleOpenApi.getInstance();
        assertFalse(api.isInitialize());
        // as BindLockActivity: no key and no secret
        api.initialize(app, "http://cloud.invalid", "13800000000", "token-1", "", "", new YDCallback.CommonCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onStage(int stage, String msg) { }
            public void onError(int errCode, String msg) { }
            public void onWrong(String msg) { }
        });
        assertTrue(api.isInitialize());

        final List<Integer> stages = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        api.bindLock("0006", new YDCallback.BleCallback<DeviceRegistFinishRes, YDStage<Integer>>() {
            public void onSuccess(DeviceRegistFinishRes result) { }
            public void onStage(YDStage<Integer> stage) { stages.add(stage.code); }
            public void onFailure(int errCode, String msg) { failures.add(errCode); }
        });
        assertEquals(Integer.valueOf(YDStage.BLE_STAGE_SCANNING), stages.get(0));

        // the scan starts from the scan timer, on the main looper
        Set<ScanCallback> callbacks = null;
        for (int i = 0; i < 40 && (callbacks == null || callbacks.isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        }
        assertFalse(callbacks.isEmpty());

        // a lock named "Lockin" advertising product 0x0006 in its manufacturer data (bytes 8-9)
        BluetoothDevice lock = adapter.getRemoteDevice("A4:C1:38:00:00:01");
        shadowOf(lock).setName("Lockin");
        byte[] record = {7, 0x09, 'L', 'o', 'c', 'k', 'i', 'n',
                12, (byte) 0xFF, 0x01, 0x02, 0, 0, 0, 0, 0, 0, 0x00, 0x06, 0};
        callbacks.iterator().next().onScanResult(ScanSettingsCallbackType.ALL,
                new ScanResult(lock, ScanRecord.parseFromBytes(record), -40, 0));
        assertTrue(failures.toString(), failures.isEmpty());
        assertEquals(Integer.valueOf(YDStage.BLE_STAGE_FOUND), stages.get(stages.size() - 1));
    }

    private static class ScanSettingsCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
