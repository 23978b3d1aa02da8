/*
 * Hosts SUOTAFragment in a container built in code and loads the stored image into the fragment's
 * BluetoothManager. It then runs a BLE scan for the single address taken from the intent, with a
 * timeout. The scan callback hands a match to the main thread, where connect stops the scan and
 * starts DeviceConnectTask. Each early failure goes to mFragment.onFailed, which sets the result
 * and finishes the activity. mScanning is the shared flag that lets only the first match connect
 * and turns the timeout into a no-op once connecting has begun.
 */
package com.dialog.suota.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dialog.suota.async.DeviceConnectTask;
import com.dialog.suota.bluetooth.BluetoothGattSingleton;
import com.dialog.suota.fragments.SUOTAFragment;
import com.norbetro.ydbleapi.util.FileUtil;
import com.norbetro.ydbleapi.util.FileUtils;

import java.io.File;

/**
 * Smart key firmware update screen. Extras: "smart_key_mac" (colon form) and "smart_key_uuid".
 * It loads the image downloaded by FileUtils.writeSmartKeyOtaInFileByRdA, scans for the key,
 * connects (DeviceConnectTask) and lets SUOTAFragment run the update; the result is RESULT_OK
 * when the key took the new image.
 */
public class ScanActivity extends FragmentActivity {

    /**
     * Milliseconds the scan may run without finding the key before the update is reported as
     * failed.
     */
    private static final long SCAN_TIMEOUT = 15000;

    private String mKeyMac;
    private String mKeyUuid;
    private BluetoothAdapter mAdapter;
    private SUOTAFragment mFragment;
    private boolean mScanning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The adapter calls this for every advertisement it sees; equalsIgnoreCase matches the
     * "smart_key_mac" extra in any letter case, and posting moves connect and mScanning onto the
     * main thread, where the timeout also runs.
     */
    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && device.getAddress().equalsIgnoreCase(mKeyMac)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connect(device);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKeyMac = getIntent().getStringExtra("smart_key_mac");
        mKeyUuid = getIntent().getStringExtra("smart_key_uuid");

        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        mFragment = new SUOTAFragment();
        // commitNow attaches the fragment at once, so the onFailed calls below already have an
        // activity to finish.
        getSupportFragmentManager().beginTransaction().add(container.getId(), mFragment).commitNow();

        byte[] image = FileUtil.getBytesFromFile(new File(FileUtils.getSmartKeyOtaFilePath(this)));
        // An empty array is treated as a missing image, so the update stops before Bluetooth is
        // touched.
        if (image.length == 0) {
            mFragment.onFailed(0xFFFD);
            return;
        }
        // setImage also resets the manager's step and block counters.
        mFragment.bluetoothManager.setImage(image);

        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        // A null MAC is rejected here because the scan callback could never match it.
        if (mAdapter == null || !mAdapter.isEnabled() || mKeyMac == null) {
            mFragment.onFailed(0xFFFC);
            return;
        }
        // startLeScan reports whether the scan began, and that result becomes the flag.
        mScanning = mAdapter.startLeScan(mScanCallback);
        if (!mScanning) {
            mFragment.onFailed(0xFFFC);
            return;
        }
        // Once connect has cleared mScanning, this runnable does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScanning) {
                    stopScan();
                    mFragment.onFailed(0xFFFC);
                }
            }
        }, SCAN_TIMEOUT);
    }

    private void connect(BluetoothDevice device) {
        // Several advertisements of the key can be queued before the scan stops; only the first
        // gets past this check.
        if (!mScanning) {
            return;
        }
        stopScan();
        mFragment.setStatus("正在连接智能钥匙");
        // From here on, progress and failure reach the fragment through Callback's broadcasts.
        new DeviceConnectTask(this, device, mKeyUuid).execute();
    }

    /**
     * Stops the adapter scan only while one runs and clears the flag either way, so repeated calls
     * do nothing more.
     */
    private void stopScan() {
        if (mScanning && mAdapter != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
        mScanning = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it cannot fire after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopScan();
        // With the shared connection cleared, BluetoothManager finds no GATT and its writes return
        // early.
        BluetoothGattSingleton.setGatt(null);
        super.onDestroy();
    }
}
