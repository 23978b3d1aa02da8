/*
 * Groups the callback interfaces used to report BLE scans and multi-step operations back to the
 * caller, and has no state of its own. Each operation interface ends with onSuccess or onError,
 * with onStage and/or onProgress reports before that.
 */
package com.norbetro.ydblesdk.blecallback;

import android.bluetooth.BluetoothDevice;

public class YDBleCallback {


    // 扫描结果回调
    public interface ScanResultCallback {

        //开始扫描
        void onStartScan();

        //扫描到设备
        void onDeviceFounded(BluetoothDevice device, String did, int rssi, byte[] scanRecord);
        //扫描停止
        void onScanStop();
        //扫描取消
        void onScanCancel();


    }


    /**
     * Success results arrive as untyped varargs, so the caller must know each operation's argument
     * order and cast the values itself.
     */
    public interface GeneralCallback {
        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorNum, String message);
    }


    public interface BindLockCallback {
        void onStage(int errorNum, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorNum, String message);
    }

    public interface OperateFpCallback {
        void onStage(int errorNum, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorNum, String message);
    }

    /**
     * Unlike the other operation callbacks, this one has no onProgress, only stage reports.
     */
    public interface OperatePwdCallback {
        void onStage(int errorNum, Object... args);

        void onSuccess(Object... args);

        void onError(int errorNum, String message);
    }

}
