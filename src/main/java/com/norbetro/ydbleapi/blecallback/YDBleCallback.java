/*
 * Only groups listener interfaces as nested types; nothing here has behavior. Success results
 * arrive as untyped varargs, so an implementation must know each operation's argument order and
 * types. The interfaces also differ in which outcomes they can report at all.
 */
package com.norbetro.ydbleapi.blecallback;

import android.bluetooth.BluetoothDevice;

/**
 * Listener interfaces of the lock SDK. Each YDBleManager operation reports through one of them:
 * onProgress/onStage for intermediate steps, onSuccess with operation-specific results, and
 * onError (or onFail) with an error code and message.
 */
public class YDBleCallback {

    // 扫描结果回调
    public interface ScanResultCallback {
        //开始扫描
        void onStartScan();

        //扫描到设备
        void onDeviceFounded(BluetoothDevice device);

        //扫描停止
        void onScanStop();

        //扫描取消
        void onScanCancel();
    }

    /**
     * Has the same members as YDYinghuaBleCallBack.GeneralCallback but is a separate type, so an
     * implementation of one cannot be passed where the other is expected.
     */
    public interface GeneralCallback {
        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    public interface BindLockCallback {
        /**
         * The bind, fingerprint, NFC and password callbacks share these four members; onStage
         * carries arbitrary arguments, while onProgress carries text.
         */
        void onStage(int stage, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    public interface OperateFpCallback {
        void onStage(int stage, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    public interface OperateNfcCallback {
        void onStage(int stage, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    public interface OperatePwdCallback {
        void onStage(int stage, Object... args);

        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    // 同步开门记录
    public interface HistoryCallback {
        /**
         * There is no error method, so this interface and VoiceSizeCallback can report only stages
         * and success.
         */
        void onStage(int stage, String message);

        void onSuccess(Object... args);
    }

    // 设置门锁音量
    public interface VoiceSizeCallback {
        void onStage(int stage, String message);

        void onSuccess(Object... args);
    }

    // 设置本地报警时间
    public interface LookWarnTimeCallback {
        /**
         * Failure comes through onFail rather than onError, so this interface is not
         * interchangeable with the others.
         */
        void onFail(int errorCode, String message);

        void onStage(int stage, String message);

        void onSuccess(Object... args);
    }

    // 设置指纹试错报警次数
    public interface LookWarnNumCallback {
        /**
         * Reports the outcome only, through onFail or onSuccess, with no intermediate stages.
         */
        void onFail(int errorCode, String message);

        void onSuccess(Object... args);
    }

    // 配对门锁
    public interface matchLockCallback {
        void onStage(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }

    // 连接结果：0 连接成功，2 连接断开
    public interface ConnectResponseCallback {
        void connectResponse(int code);
    }
}
