/*
 * Runs BLE scans on the phone's adapter, choosing the LeScanCallback API before Lollipop and
 * BluetoothLeScanner from API 21. Each result is forwarded to mScanListener. A scan starts either
 * with a caller's listener (the long overload) or with the current listener (the int overload).
 * Both overloads set isScanning and, unless the duration is -1, schedule MSG_STOP_SCAN on a
 * main-looper handler that calls stopLeScan. stopLeScan clears isScanning and restores
 * mDefaultScanListener, which passes results to clientListeners only while isScanning is true.
 * Every start cancels a stop message left by an earlier start.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBleScanner;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydblecore.utils.MyLogger;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseBleScanner implements IBaseBleScanner {


    private String TAG = BaseBleScanner.class.getSimpleName();

    BluetoothManager mBluetoothManager;

    /**
     * Built on the context's main looper, so the timed stop runs on the main thread.
     */
    Handler mUIHandler;

    /**
     * Created in the constructor on API 21 and up, and replaced on each call to the int overload.
     */
    ScanCallback mApi21ScanCallback;

    /**
     * Set only on the pre-Lollipop paths, and kept so stopLeScan can pass the same object it
     * started with.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * Only mDefaultScanListener reads this set, so clients hear results only while the default
     * listener is the active one.
     */
    Set<BaseBleListener.ScanListener> clientListeners = new LinkedHashSet<>();

    private final BaseBleListener.ScanListener mDefaultScanListener = new BaseBleListener.ScanListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results that arrive after stopLeScan are dropped here.
            if (isScanning == false) return;
            for (BaseBleListener.ScanListener l : clientListeners) {
                l.onDeviceFound(device, rssi, scanRecord);
            }
        }
    };

    BaseBleListener.ScanListener mScanListener = mDefaultScanListener;

    private boolean isScanning = false;
    final int MSG_STOP_SCAN = 1000;

    /**
     * This threshold is applied only in the pre-Lollipop callbacks, and the comparison is strict:
     * an rssi of -65 passes, while -70 and -80 are dropped.
     */
    private int RSSI_FILTER = -70;

    public BaseBleScanner(Context ctx, BluetoothManager btMgr) {
        mBluetoothManager = btMgr;

        mUIHandler = new Handler(ctx.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == MSG_STOP_SCAN) {
                    Logger.getInstance().i(TAG, "MSG STOP SCAN");
                    stopLeScan();
                }
            }
        };

        // Creating the callback here lets the long overload start and stopLeScan stop a scan
        // before the int overload has ever run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mApi21ScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    MyLogger.ddLog(TAG).i("name:" + result.getDevice().getName() + " mac:" + result.getDevice().getAddress() + " rssi:" + result.getRssi());
                    if(mScanListener!=null) {
                        mScanListener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }
            };
        }
    }

    /**
     * @Description: 扫描指定毫秒
     * @param millsTime 扫描时长
     * @param callback 扫描回调
     */
    public void startLeScan(long millsTime, BaseBleListener.ScanListener callback) {
        Logger.getInstance().i(TAG, "startLeScan");
        // When the adapter is off the method returns without changes: the caller's listener is not
        // installed and no stop is scheduled.
        if (mBluetoothManager.getAdapter().isEnabled() == false) {// 蓝牙不可用
            Logger.getInstance().i(TAG, "startLeScan ble is disable");
            return;
        }

        // 回调
        isScanning = true;
        // The caller's listener replaces the default one, so clientListeners receive nothing from
        // this scan until stopLeScan restores the default.
        mScanListener = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0之前
            Logger.getInstance().i(TAG, "startLeScan <21");
            // A new callback is made on each start and stored, so stopLeScan can stop this exact
            // one.
            mBluetoothManager.getAdapter().startLeScan(mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    MyLogger.ddLog(TAG).i("name:" + device.getName() + " mac:" + device.getAddress() + " rssi:" + rssi);
                    if(mScanListener!=null && rssi>RSSI_FILTER) {
                        mScanListener.onDeviceFound(device, rssi, scanRecord);
                    }
                }
            });
        } else {//5.0起
            Logger.getInstance().i(TAG, "startLeScan >=21");
            // SCAN_MODE_LOW_LATENCY scans continuously, which reports devices fastest at the
            // highest power cost.
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            BluetoothLeScanner scanner = mBluetoothManager.getAdapter().getBluetoothLeScanner();
            // If the scanner is null no scan starts, but isScanning stays true and the stop timer
            // is still scheduled.
            if (scanner != null) {
                scanner.startScan(null, scanSettings, mApi21ScanCallback);
            }
        }
        // 定时停止扫描
        mUIHandler.removeMessages(MSG_STOP_SCAN);
        // A duration of -1 keeps the scan running until stopLeScan is called directly.
        if (millsTime == -1)
            return;
        mUIHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, millsTime);
    }

    /**
     * @Description: 停止扫描
     */
    @Override
    public void stopLeScan() {
        // Restoring the default listener drops any results still arriving after the stop.
        isScanning = false;
        mScanListener = mDefaultScanListener;
        // The stop call must use the same API and callback object that started the scan, or the
        // scan keeps running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0之前
            mBluetoothManager.getAdapter().stopLeScan(mLeScanCallback);
        } else {//5.0起
            BluetoothLeScanner scanner = mBluetoothManager.getAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mApi21ScanCallback);
            }
        }
    }

    /**
     * @Description: 扫描指定毫秒
     * @param millsTime 扫描时长 -1表示持续扫描
     */
    @Override
    public void startLeScan(int millsTime) {
        // This overload keeps the current mScanListener and marks the scan active. The
        // default listener forwards only while isScanning is true.
        if (mBluetoothManager.getAdapter().isEnabled() == false) {// 蓝牙不可用
            return;
        }
        isScanning = true;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0之前
            mBluetoothManager.getAdapter().startLeScan(mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    MyLogger.ddLog(TAG).i("name:" + device.getName() + " mac:" + device.getAddress() + " rssi:" + rssi);
                    if(mScanListener!=null && rssi>RSSI_FILTER) {
                        mScanListener.onDeviceFound(device, rssi, scanRecord);
                    }
                }
            });
        } else {//5.0起
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // Each call stops the previous callback and replaces the field, so stopLeScan stops
            // the most recently started callback.
            mBluetoothManager.getAdapter().getBluetoothLeScanner().stopScan(mApi21ScanCallback);
            mApi21ScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    MyLogger.ddLog(TAG).i("name:" + result.getDevice().getName() + " mac:" + result.getDevice().getAddress() + " rssi:" + result.getRssi());
                    if(mScanListener!=null) {
                        mScanListener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }
            };
            // A null filter list reports every advertising device in range.
            mBluetoothManager.getAdapter().getBluetoothLeScanner().startScan(null, scanSettings, mApi21ScanCallback);
        }
        // 定时停止扫描
        mUIHandler.removeMessages(MSG_STOP_SCAN);
        if (millsTime == -1) return;
        // The int duration widens to long, and 0 stops the scan on the next pass of the main
        // looper.
        mUIHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, millsTime);
    }

    @Override
    public void addBleDeviceFoundListener(BaseBleListener.ScanListener listener) {
        // The set ignores a listener that is already registered.
        clientListeners.add(listener);
    }
}
