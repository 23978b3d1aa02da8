/*
 * This code is the public layer of a Bluetooth lock SDK. Each API call checks its preconditions,
 * hands the Bluetooth work to the YDBleManager singleton and the server work to HttpMethod4C, then
 * turns the numeric codes they report into YDCode failures and YDStage progress events on the
 * caller's callback. A static busy flag, mLastCommunicationFinish, serializes Bluetooth
 * operations: entry points refuse to start while it is false, clear it before starting and set it
 * again when a terminal callback arrives. Many lock settings go through one manager call,
 * setLockVoiceSize, told apart by a numeric type, and are then mirrored to the server by a private
 * sync helper whose answer becomes the caller's result. initialize must run first; before it, most
 * calls fail with code -1. Gateway discovery builds BleCenter objects whose network setup is
 * finished by polling the server from an AsyncTask.
 */
package com.norbetro.ydblesdk.openapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import com.norbetro.ydblesdk.bean.ApInfo;
import com.norbetro.ydblesdk.bean.Constants;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.YDAsyncHttpClient;
import com.norbetro.ydblesdk.log.YDLoggerSave;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.httpclient.HttpUrl;
import java.util.List;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydbleapi.ota.FileOtaInfo;
import java.util.ArrayList;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.VersionInfo;
import com.norbetro.ydblesdk.manager.OpenApiOtaManager;
import com.norbetro.ydblesdk.util.FileUtils;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.bean.BleCenter;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.util.BleScanConfig;
import com.norbetro.ydblesdk.util.ScanRecordUtil;
import java.util.HashMap;

/**
 * Holds the per-instance state behind the open API. The constructor is protected and empty, so all
 * setup happens in initialize. Two fields are static and therefore shared by every instance and by
 * every BleCenter created in scanBleCenter: the busy flag and the platform secret.
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {

    private static final String TAG = "YDBleOpenApiImpl";

    /**
     * Application context stored by initialize; getApplicationContext is used there so no Activity
     * is kept alive. It stays null until initialize runs, and isInitialize treats null as not
     * initialized. Methods that pass mContext on (openLock's permission log, the HTTP helpers)
     * therefore need initialize to have run first.
     */
    private Context mContext;
    /**
     * Set by initialize to the YDBleManager singleton. Nearly every entry point tests it for null
     * as its "not initialized" check and then fails with code -1 and a plain message.
     * setLockStatus instead throws, and scanBleCenter only logs and returns.
     */
    private YDBleManager mYDBleManager = null;
    /**
     * Guards openLock's caller against a second terminal event. It is true while a result may
     * still be delivered; it is cleared once onSuccess with result 0 or the first onError has
     * reported. After that, later onError and onProgress calls from the same operation are
     * dropped.
     */
    private boolean mIsCallOpenLockResult = true;
    /**
     * Shared by the characteristic reads in getKeypadBattery, getLockStatus, getDoorStatus and
     * getLockBattery. It is set true just before a read and false once the read's onSuccess runs,
     * so a disconnect error that arrives after a successful read does not produce a second,
     * failing callback. Because the four reads share one field, a read started later re-arms it
     * for all of them.
     */
    private boolean mIsCallReadResult = true;
    /**
     * Busy flag for Bluetooth work: false while an operation is running. Entry points reject new
     * calls with BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH while it is false, claim it by setting
     * false, and set it back to true in their terminal callbacks. initialize and
     * interruptBleOperation force it to true. It is public and static, so any code in the process
     * can read or reset it.
     */
    public static boolean mLastCommunicationFinish = true;
    /**
     * Platform secret, static and shared. initialize replaces it only with a non-empty secret. It
     * feeds DingUtils to derive the bind device name and bind device id used when scanning, and it
     * selects which OTA file prefix updateFirmware and updateKeypadFirmware use.
     */
    private static String mPlatformSecret = "YOUR_PLATFORM_SECRET";
    /**
     * Last non-empty path passed to setLogSavePath. switchLock, bindLock, bindKeypad and
     * scanBleCenter pass it back to setLogSavePath so the log destination is applied again at the
     * start of those operations. A null value is ignored there because TextUtils.isEmpty(null) is
     * true.
     */
    private String mLogPath;
    /**
     * Set by interruptBleOperation and cleared at the start of bindLock. bindLock reads it to skip
     * connecting after a scan cancelled by an interrupt, and to report
     * BLE_ERROR_INITIATIVE_BLE_DISCONNECT instead of a plain disconnect when the connection fails
     * after an interrupt.
     */
    private boolean isBleInterrupt;
    private static final int HANDLE_MSG_CHECK_CENTER = 1001;
    /**
     * Device picked during bindLock's scan, the first whose name and model match. onScanCancel
     * connects to it only when it is non-null. Its address is the MAC handed to connectGattByMac.
     */
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Remaining polls for the gateway network check in setAp. setAp resets it to 180 before each
     * loop, and each answered request lowers it by one. The loop stops when it reaches zero, and
     * 180 minus it is the elapsed count reported in CENTER_IN_NET_STAGE_WAIT stages.
     */
    private int loopRequestCount = 10;
    /**
     * True when no network check request is outstanding. The polling loop sends a new request only
     * while it is true and clears it on sending; every HTTP answer sets it back. At most one
     * request is in flight, while the loop keeps sleeping one second per pass.
     */
    private boolean requestResponse = true;
    /**
     * Stops setAp's polling loop when true. It is set on success, on a non-retryable error, after
     * too many onWrong answers and on setAp's Bluetooth error. BleCenter.activateNet also sets it
     * to stop a running poll. setAp clears it just before starting a new loop.
     */
    private boolean loopRequestInterruptForCenterInNet = false;
    /**
     * Count of onWrong answers in the current polling loop, reset to 0 by setAp. The fourth
     * onWrong (count above 3) ends the loop with NET_ERROR_SERVER_RETURN even when polls remain.
     */
    private int wrongTimes = 0;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs this object; creating the object on a thread without a looper makes that
     * constructor throw. The code here uses it only through post and postDelayed, to run callbacks
     * such as calibration failures, gateway activation results and the keypad version read on that
     * thread.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
        }
    };


    protected YDBleOpenApiImpl() {
    }

    /**
     * Background polling task created by setAp. A task that has not been cancelled is cancelled
     * with interruption before a new one is created, so only the latest gateway setup keeps
     * polling the server.
     */
    private AsyncTask<ApInfo, Void, Void> mAsyncTask = null;

    /**
     * Stores the application context and manager, configures the static HTTP client, server URL,
     * crypt secret, phone number and access token, then calls YDBleManager.initialize, which
     * reports through the caller's callback. Empty string arguments leave the values stored
     * earlier in place. It can be called again to change any of them.
     */
    @Override
    public void initialize(Context context, String saas_url, String client_id,
                           String access_token, String key, String secret, YDCallback.CommonCallback<Void> callback) {
        mContext = context.getApplicationContext();
        mYDBleManager = YDBleManager.getInstance();
        // The HTTP client's key and secret are set even when empty, unlike the URL, secret, client
        // id and token below, which are skipped when empty.
        YDAsyncHttpClient.setKey(key);
        YDAsyncHttpClient.setSecret(secret);
        // Cleared here so a session started with initialize is never stuck in the busy state left
        // by an earlier, unfinished operation.
        mLastCommunicationFinish = true;
        // Enables file logging for the application context. setLogSavePath chooses the destination
        // later.
        YDLoggerSave.ddLog().writeToFileEnable(mContext);
        // HttpUrl.SERVER_URL is static, so a non-empty saas_url changes the server for every later
        // HTTP call in the process. An empty one keeps the current URL.
        if (!TextUtils.isEmpty(saas_url)) {
            HttpUrl.SERVER_URL = saas_url;
        }
        // An empty secret keeps the built-in platform secret, as the other empty arguments below
        // keep their stored values.
        if (!TextUtils.isEmpty(secret)) {
            mPlatformSecret = secret;
        }
        // Logs the coarse and fine location permission results and whether location is enabled.
        // Android BLE scanning generally depends on location permission and location services, so
        // this log line helps diagnose scans that find nothing.
        MyLogger.ddLog(TAG).i("init permission coarse: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") +
                ", find: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") + ", isLocationEnable: " + DingUtils.isLocationEnable(mContext));
        if (!TextUtils.isEmpty(secret)) {
            // The crypt secret is the first 16 characters of secret. A non-empty secret shorter
            // than 16 characters makes substring throw StringIndexOutOfBoundsException, so callers
            // must pass at least 16 characters.
            YDBleManager.getInstance().setCryptSecret(secret.substring(0, 16));
        }
        if (!TextUtils.isEmpty(client_id)) {
            // client_id is stored on the manager as the phone number. An empty value keeps the
            // stored one.
            YDBleManager.getInstance().setPhoneNum(context, client_id);
        }
        if (!TextUtils.isEmpty(access_token)) {
            YDBleManager.getInstance().setAccessToken4C(context, access_token);
        }
        // Runs last so the manager already has the crypt secret, phone number and token set above
        // when it initializes. Its success or failure reaches the caller through callback.
        YDBleManager.getInstance().initialize(context, callback);
    }

    /**
     * Returns true only when initialize has stored a context and a manager and the platform secret
     * is non-empty. The secret starts non-empty and initialize never empties it, so in this code
     * the context and manager decide the result.
     */
    @Override
    public boolean isInitialize() {
        if (mContext == null || mYDBleManager == null || TextUtils.isEmpty(mPlatformSecret)) {
            MyLogger.ddLog(TAG).i("not initialize");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores a new access token on the manager. Callers receive NET_ERROR_ACCESS_TOKEN_INVALID
     * when the server answers 4007; this is the way to replace the token. An empty token is
     * ignored and the old one is kept.
     */
    @Override
    public void updateAccessToken(Context context, String access_token) {
        if (!TextUtils.isEmpty(access_token)) {
            YDBleManager.getInstance().setAccessToken4C(context, access_token);
        }
    }

    /**
     * Chooses the lock that later connection calls target: the manager's action mode is reset to
     * -1 and the uuid and normalized MAC are stored. connectLock, bleLogin, setWifiConfig and
     * syncLockBattery rely only on this stored choice, because they do not pass a uuid to the
     * manager. Before initialize this returns silently.
     */
    @Override
    public void switchLock(String lockUuid, String mac) {
        MyLogger.ddLog(TAG).i("call api switchLock ,lockUuid：: " + lockUuid + ", mac: " + mac);
        // Reapplies the last log path so logs of the new lock go to the same place.
        setLogSavePath(mLogPath);
        if (null == mYDBleManager) {
            return;
        }
        // Mode -1 replaces any mode a previous operation left, such as the 7 that bindLock sets
        // after connecting.
        mYDBleManager.setActionMode(-1);
        mYDBleManager.setLockInfo(lockUuid, DingUtils.getConnectLockMac(mac));
    }

    /**
     * Finds an unbound lock by scanning for a device whose name equals the platform bind name and
     * whose model supports the device id taken from devicePid. It connects to the first match,
     * sends a config request and returns the server's registration result. Progress: scanning,
     * found, connected, then binding (6006) and data sync (7000).
     */
    @Override
    public void bindLock(String devicePid, YDCallback.BleCallback<DeviceRegistFinishRes, YDStage<Integer>> callback) {
        MyLogger.ddLog(TAG).i("-------------call api bindlock-------------");
        setLogSavePath(mLogPath);
        if (null == mYDBleManager) {
            // Fails with -1 before initialize; the busy flag is not touched on this or the next
            // two early returns.
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        // A running operation blocks binding; the caller gets
        // BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH and may retry after it ends or after
        // interruptBleOperation.
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        // Claimed here. Each way the bind can end sets it back: scan stop, scan cancel without a
        // device, any bind error or success, and a connect error.
        mLastCommunicationFinish = false;
        // Drops in-flight HTTP requests and releases any previous GATT connect callback, so
        // results of earlier operations cannot reach this binding.
        YDAsyncHttpClient.cancelAllRequests();
        // Cleared so an earlier interruptBleOperation does not make this new bind look
        // interrupted.
        isBleInterrupt = false;
        YDBleManager.getInstance().releaseConnectGattCallback();
        // The expected advertised name comes from the platform secret, so locks of another
        // platform are ignored by the name test in onDeviceFounded.
        final String bindDeviceName = DingUtils.getBindDeviceName(mPlatformSecret);
        // Only the first two bytes of the hex devicePid are used; BytesUtilsBE.getShort combines
        // them into the device id that isSupportBind compares with each device's model. devicePid
        // must therefore decode to at least two bytes, four hex digits, or the indexing throws.
        byte[] pidBytes = BytesUtilsBE.hexStringToBytes(devicePid);
        final int bindDeviceId = BytesUtilsBE.getShort(pidBytes[0], pidBytes[1]);
        // 30 is the timeout passed to startLeScan. A match cancels the scan, so onScanCancel is
        // the "found" path and starts the connection, while onScanStop is taken as "no matching
        // device".
        mYDBleManager.startLeScan(30, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                // Scanning is the first stage the caller sees for a bind.
                callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_SCANNING));
            }

            // Both tests must pass: the advertised name equals the platform bind name exactly, and
            // the model supports the pid's device id. The first such device is kept and the scan
            // is cancelled, so later advertisements are not examined.
            @Override
            public void onDeviceFounded(BluetoothDevice device, String model, int rssi, byte[] scanBytes) {
                // 名称的绑定规则 + 指定deviceId 来查找
                if (TextUtils.equals(device.getName(), bindDeviceName)
                        && DingUtils.isSupportBind(model, bindDeviceId)) {
                    bluetoothDevice = device; //赋值才能判断成功
                    mYDBleManager.cancelLeScan();
                }
            }

            // The scan ended without a cancel, meaning no device matched within the timeout; the
            // busy flag is freed and BLE_ERROR_DEVICE_NOT_FIND is reported.
            @Override
            public void onScanStop() {
                mLastCommunicationFinish = true;
                callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
            }

            @Override
            public void onScanCancel() {
                // 有找到设备才进行连接
                if (bluetoothDevice != null && !isBleInterrupt) {
                    // A cancel caused by interruptBleOperation, or one with no matched device,
                    // goes to the else branch and ends with BLE_ERROR_SCAN_CANCEL instead of
                    // connecting.
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_FOUND));
                    // Reset before connecting. The GATT onError below sets it, so a 6001
                    // disconnect then arriving through the bind listener does not produce a second
                    // failure callback for the same broken connection.
                    mIsConnectCallbackFail = false;
                    // This listener receives the lock's replies for the whole exchange started by
                    // the config request. Only stages 6006 and 7000 are forwarded; every other
                    // stage is only logged.
                    mYDBleManager.setBindListener(new YDBleCallback.BindLockCallback() {

                        @Override
                        public void onProgress(int stage, String msg) {
                            MyLogger.ddLog(TAG).e("stage: " + stage + ",msg: " + msg);
                            // 6006 becomes BIND_STAGE_BINDING and 7000
                            // BIND_STAGE_SYNCHRONIZING_DATA; any other stage code is ignored.
                            switch (stage) {
                                case 6006:
                                    callback.onStage(new YDStage<Integer>(YDStage.BIND_STAGE_BINDING));
                                    break;
                                case 7000:
                                    callback.onStage(new YDStage<Integer>(YDStage.BIND_STAGE_SYNCHRONIZING_DATA));
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onError(int code, String error) {
                            // Every bind error frees the busy flag before the code is mapped, so
                            // the caller may start another operation from inside onFailure.
                            mLastCommunicationFinish = true;
                            MyLogger.ddLog(TAG).e("code: " + code + ",error: " + error);
                            // Maps bind errors to YDCode: 4007/4018 token and login, 6001
                            // disconnect (suppressed if the connect callback already failed), 6005
                            // and 6009 request failures, 5025 already bound, 5026 bind timeout,
                            // 50/51/52 signature, device timestamp and access-right errors. Any
                            // other code passes the received text as NET_ERROR_SERVER_RETURN.
                            switch (code) {
                                case 4007:
                                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                                    break;
                                case 4018:
                                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                                    break;
                                case 6001:
                                    if (!mIsConnectCallbackFail) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    }
                                    break;
                                case 6005:
                                    // Uses a fixed message string instead of the received error
                                    // text.
                                    callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, "\u7ed1\u5b9a\u5931\u8d25");
                                    break;
                                case 6009:
                                    // Unlike 6005, the received error text is passed on unchanged.
                                    callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, error);
                                    break;
                                case 5025:
                                    callback.onFailure(YDCode.NET_ERROR_DEVICE_HAS_BIND, error);
                                    break;
                                case 5026:
                                    callback.onFailure(YDCode.NET_ERROR_BIND_TIMEOUT, YDCode.toString(YDCode.NET_ERROR_BIND_TIMEOUT));
                                    break;
                                case 50:
                                    callback.onFailure(YDCode.BLE_ERROR_SIGNATURE, YDCode.toString(YDCode.BLE_ERROR_SIGNATURE));
                                    break;
                                case 51:
                                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_TIMESTAMP_WRONG, YDCode.toString(YDCode.BLE_ERROR_DEVICE_TIMESTAMP_WRONG));
                                    break;
                                case 52:
                                    callback.onFailure(YDCode.BLE_ERROR_ACCESS_RIGHT, YDCode.toString(YDCode.BLE_ERROR_ACCESS_RIGHT));
                                    break;
                                default:
                                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, error);
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(Object... data) {
                            mLastCommunicationFinish = true;
                            // The registration result is the third element of the success data;
                            // the first two are not read here. data must have at least three
                            // elements, the third a DeviceRegistFinishRes, or the cast or index
                            // fails.
                            DeviceRegistFinishRes res = (DeviceRegistFinishRes) data[2];
                            callback.onSuccess(res);
                        }

                        @Override
                        public void onStage(int stage, Object... data) {
                        }
                    });
                    // Connects to the matched device by its MAC. Progress and result of the bind
                    // itself arrive through the listener set above, not through this connect
                    // callback.
                    mYDBleManager.connectGattByMac(bluetoothDevice.getAddress(), new YDBleCallback.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            // Action mode 7 is set after the connection and before the config
                            // request; switchLock resets it to -1.
                            mYDBleManager.setActionMode(7);

                            callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_CONNECTED));

                            // Starts the exchange with the lock; everything after this reaches the
                            // caller through the bind listener's onProgress, onError and
                            // onSuccess.
                            mYDBleManager.sendRequestConfigCommand();
                        }

                        @Override
                        public void onError(int code, String error) {
                            mLastCommunicationFinish = true;
                            // Set so that the listener's 6001 case stays silent and the caller
                            // gets exactly one failure for this lost connection.
                            mIsConnectCallbackFail = true;
                            // isBleInterrupt tells a user-initiated interruptBleOperation apart
                            // from a connection that dropped or failed.
                            if (isBleInterrupt) {
                                callback.onFailure(YDCode.BLE_ERROR_INITIATIVE_BLE_DISCONNECT,
                                        YDCode.toString(YDCode.BLE_ERROR_INITIATIVE_BLE_DISCONNECT));
                            } else {
                                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED,
                                        YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                            }
                        }
                        @Override
                        public void onProgress(int stage, String msg) {
                        }
                    });

                } else {
                    // Reached when the scan was cancelled without a match, for example by
                    // interruptBleOperation, or when an interrupt happened after a match; no
                    // connection is attempted.
                    mLastCommunicationFinish = true;
                    callback.onFailure(YDCode.BLE_ERROR_SCAN_CANCEL,
                            YDCode.toString(YDCode.BLE_ERROR_SCAN_CANCEL));
                }
            }
        });
    }

    /**
     * Connects to the lock chosen by switchLock; lockUuid is not passed on. Only scanning (5999)
     * and found (6000) stages are forwarded. Success or any error frees the busy flag, and every
     * error, whatever its code, is reported as BLE_ERROR_DISCONNECTED.
     */
    @Override
    public void connectLock(String lockUuid, YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api connectLock-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE,
                    YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // No uuid or MAC goes to the manager here; without a prior switchLock the manager has no
        // lock stored to connect to.
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED,
                        YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 5999) {
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Connects, reports connected, then sends the auth info to the lock. The busy flag stays
     * claimed across both steps and is freed by whichever callback ends the chain. uuid is not
     * used; the target comes from switchLock. Errors from either step become
     * BLE_ERROR_DISCONNECTED.
     */
    @Override
    public void bleLogin(String uuid, YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api bleLogin-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // Connected is reported before authentication starts; a later failure of
                // sendAuthInfoToLock still arrives as BLE_ERROR_DISCONNECTED.
                callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_CONNECTED));
                mYDBleManager.sendAuthInfoToLock(new YDBleCallback.GeneralCallback() {

                    @Override
                    public void onProgress(int stage, String msg) {
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        mLastCommunicationFinish = true;
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(int code, String error) {
                        mLastCommunicationFinish = true;
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
            }
        });
    }

    /**
     * Same connect-then-command chain as bleLogin, sending ssid and password to the lock chosen by
     * switchLock. The busy flag is held until the Wi-Fi command answers. Every failure, from the
     * connect or from the command, is reported as BLE_ERROR_DISCONNECTED.
     */
    @Override
    public void setWifiConfig(String ssid, String password, YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setWifiConfig-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_CONNECTED));
                // ssid and password are passed to the manager unchanged; no length or null check
                // happens here.
                mYDBleManager.sendWifiConfigToLock(ssid, password, new YDBleCallback.GeneralCallback() {

                    @Override
                    public void onProgress(int stage, String msg) {
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        mLastCommunicationFinish = true;
                        // The result value is always 0; only the choice between success and
                        // failure carries information.
                        callback.onSuccess(0);
                    }

                    @Override
                    public void onError(int code, String error) {
                        mLastCommunicationFinish = true;
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
            }
        });
    }


    /**
     * Unlocks the lock through the manager. The caller gets onSuccess with the open type only when
     * the lock's result code data[0] is 0; a non-zero result frees the busy flag without calling
     * the callback. Every result, success or error, then starts openLockSyncTime, which updates
     * the lock's clock at most once a day.
     */
    @Override
    public void openLock(final String lockUuid, final int openType, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api openlock-------------");
        // Logs the location permissions and whether location is on each time; this reads mContext
        // before the manager null check below, so initialize must have set it.
        MyLogger.ddLog(TAG).i("permission coarse: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") +
                ", find: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") + ", isLocationEnable: " + DingUtils.isLocationEnable(mContext));
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // Re-armed for this call, so the first terminal event of this unlock is delivered even if
        // the previous unlock set it false.
        mIsCallOpenLockResult = true;
        mYDBleManager.openLock(mContext, 0, lockUuid, openType, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // Freed before openLockSyncTime so the time sync it may start can claim the flag
                // for its own Bluetooth step.
                mLastCommunicationFinish = true;
                openLockSyncTime(lockUuid);
                // data[0] is the lock's result code as an Integer; data[1], the open type, is read
                // only when the result is 0.
                Integer result = (Integer) data[0];
                if (result == 0) {
                    int OT = (Integer) data[1];
                    // Cleared before onSuccess, so any later onError or progress event from the
                    // same unlock is ignored.
                    mIsCallOpenLockResult = false;
                    callback.onSuccess(OT);
                }
            }

            @Override
            public void onError(int code, String error) {
                MyLogger.ddLog(TAG).i("openLock onError code: " + code + ", error: " + error +
                        ", mIsCallOpenLockResult: " + mIsCallOpenLockResult);
                mLastCommunicationFinish = true;
                openLockSyncTime(lockUuid);
                // A result was already delivered, by an earlier onSuccess or onError, so this
                // error is dropped after the flag and time sync have been handled.
                if (!mIsCallOpenLockResult) {
                    return;
                }
                mIsCallOpenLockResult = false;
                // Maps codes to YDCode: 5020 no bind info, 2 wrong timestamp,
                // Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR decrypt failure, 1 request failed, 3
                // token invalid, 6 device reset, 6001 disconnect, 5028/5029 key expired or frozen,
                // 4007/4018 token and login. Every other code becomes NET_ERROR_SERVER_RETURN with
                // the YDCode text, not the received message.
                if (code == 5020) {
                    callback.onFailure(YDCode.OTHER_ERROR_NO_BIND_INFO, YDCode.toString(YDCode.OTHER_ERROR_NO_BIND_INFO));
                } else if (code == 2) {
                    callback.onFailure(YDCode.OTHER_ERROR_TIMESTAMP_WRONG, YDCode.toString(YDCode.OTHER_ERROR_TIMESTAMP_WRONG));
                } else if (code == Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR) {
                    callback.onFailure(YDCode.BLE_ERROR_DECRYPT_DATA_ERROR, YDCode.toString(YDCode.BLE_ERROR_DECRYPT_DATA_ERROR));
                } else if (code == 1) {
                    callback.onFailure(YDCode.BLE_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.BLE_ERROR_REQUEST_FAILED));
                } else if (code == 3) {
                    callback.onFailure(YDCode.BLE_ERROR_TOKEN_INVALID, YDCode.toString(YDCode.BLE_ERROR_TOKEN_INVALID));
                } else if (code == 6) {
                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_BE_RESET, YDCode.toString(YDCode.BLE_ERROR_DEVICE_BE_RESET));
                } else if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5028) {
                    callback.onFailure(YDCode.OTHER_ERROR_BLEKEY_EXPIRE, YDCode.toString(YDCode.OTHER_ERROR_BLEKEY_EXPIRE));
                } else if (code == 5029) {
                    callback.onFailure(YDCode.OTHER_ERROR_BLEKEY_FREEZED, YDCode.toString(YDCode.OTHER_ERROR_BLEKEY_FREEZED));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                }
                else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                // Progress that arrives after a delivered result is ignored, so the caller never
                // sees a stage after success or failure.
                if (!mIsCallOpenLockResult) {
                    return;
                }
                if (stage == 5999) {
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_FOUND));
                } else if (stage == 6002) {
                    callback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_CONNECTED));
                }
            }
        });
    }

    /**
     * Set by bindLock's GATT onError and cleared before connecting. While true, the bind
     * listener's 6001 disconnect is not reported, so one broken connection yields one failure.
     */
    private boolean mIsConnectCallbackFail;

    /**
     * Sends server time to the lock at most once per day after an unlock, using
     * DingUtils.isTheSameDay with a fixed key to decide whether it already ran. When the phone
     * location reads "0,0" the phone timezone is uploaded and the returned time is sent with DST
     * offset 0; otherwise the server supplies time, timezone and DST offset. The Bluetooth step
     * runs only if the busy flag is free when the HTTP answer arrives, and every failure is only
     * logged, never reported to a caller.
     */
    private void openLockSyncTime(final String lockUuid) {
        final boolean sameDay = DingUtils.isTheSameDay(mContext, "XNLL901");
        MyLogger.ddLog(TAG).i("-------------openLockSyncTime-------------" + "sameDay: " + sameDay);
        // Already synced today: nothing happens, not even the initialize or Bluetooth checks
        // below.
        if (sameDay) return;
        if (mYDBleManager == null) {
            MyLogger.ddLog(TAG).i("openLockSyncTime not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            MyLogger.ddLog(TAG).i("openLockSyncTime not open ble");
            return;
        }
        // Same location rule as syncTime: with "0,0" the phone's own timezone is uploaded and
        // used; with any other value the server is asked for timezone and DST.
        if (TextUtils.equals(DingUtils.getPhoneCurrentLocation(mContext), "0,0")) {
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.uploadTimezoneToServer(this.mContext, lockUuid, DingUtils.getPhoneCurrentTimezone(true), new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    long time = (long) objects[0];
                    // The flag is checked when the server answers, not when the request is sent,
                    // because another operation may have claimed it meanwhile; in that case the
                    // sync is skipped and only logged.
                    if (mLastCommunicationFinish) {
                        mLastCommunicationFinish = false;
                        // The phone timezone and a DST offset of 0 go with the server time in this
                        // branch.
                        mYDBleManager.syncServerTimeToLock(mContext, lockUuid,
                                time, DingUtils.getPhoneCurrentTimezone(true), 0, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        // Either outcome frees the flag; the result is only logged
                                        // and never reaches the openLock caller.
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onSuccess");
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onError");
                                        mLastCommunicationFinish = true;
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }
                                });
                    }else {
                        MyLogger.ddLog(TAG).i("openLockSyncTime last communication finish");
                    }
                }

                @Override
                public void onError(int code, String error) {
                    // Network errors and wrong answers are only logged; the unlock result was
                    // already delivered.
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onError");
                }

                @Override
                public void onWrong(String error) {
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onWrong");
                }
            });
        } else {
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.getTimezoneDst(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // Server answer: time as a long, timezone and DST offset as ints in
                    // objects[0..2]; they go to the lock unchanged.
                    long time = (long) objects[0];
                    int timeZone = (int) objects[1];
                    int dstOffset = (int) objects[2];
                    // As in the other branch, the Bluetooth step runs only if no other operation
                    // holds the busy flag at this moment.
                    if (mLastCommunicationFinish) {
                        mLastCommunicationFinish = false;
                        mYDBleManager.syncServerTimeToLock(mContext, lockUuid,
                                time, timeZone, dstOffset, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onSuccess");
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onError");
                                        mLastCommunicationFinish = true;
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }
                                });
                    }else {
                        MyLogger.ddLog(TAG).i("openLockSyncTime last communication finish2");
                    }
                }

                @Override
                public void onError(int code, String error) {
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onError");
                }

                @Override
                public void onWrong(String error) {
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onWrong");
                }
            });
        }
    }

    /**
     * 添加指纹
     *
     * @param lockUuid 锁ID
     */
    @Override
    public void addFingerPrint(String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        // Drives fingerprint enrollment. The manager scans and connects; this code sends the add
        // command at stage 6002, forwards the first-press prompt (6049) and each press with its
        // current count (6017), and at 6018 records the new id and starts the save and sync.
        // Success returns the id recorded at 6018, or -1 if success arrives without that stage.
        MyLogger.ddLog(TAG).i("-------------call api addFingerPrint-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // The new fingerprint's id, known once the lock has saved it (stage 6018).
        final int[] addedFpId = {-1};
        // The add command is sent from this callback at 6002, so enrollment starts only once the
        // connection is up.
        mYDBleManager.addFp(mContext, lockUuid, new YDBleCallback.OperateFpCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                MyLogger.ddLog(TAG).i("add fingerprint stage: " + state);
                // 5999, 6000 and 6002 become scanning, found and connected; 6049, 6017 and 6018
                // become the fingerprint input stages. Other stage codes are only logged.
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        // Connected: the add command goes to the lock, which then reports each
                        // finger press.
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                        // The stored add info is cleared right before the add command is sent.
                        mYDBleManager.setAddFpInfo(null);
                        mYDBleManager.addFp2Lock();
                        break;
                    case 6049:
                        callback.onStage(new YDStage<>(YDStage.ADD_FP_STAGE_INPUT_0));
                        break;
                    case 6017:
                        // objects: total count, current count.
                        callback.onStage(new YDStage<>(YDStage.ADD_FP_STAGE_INPUT_CURRENT_STEP, objects[1]));
                        break;
                    case 6018:
                        // objects: true, the lock time (s), the new id. The fingerprint joins the
                        // server list and the lock's list is synced; success follows that sync.
                        callback.onStage(new YDStage<>(YDStage.ADD_FP_STAGE_INPUT_FINISH));
                        // Kept in the one-element array because a local captured by this anonymous
                        // class cannot be reassigned; onSuccess reads it later.
                        addedFpId[0] = (int) objects[2];
                        FingerPrint fingerPrint = new FingerPrint();
                        fingerPrint.setId(addedFpId[0]);
                        // objects[1], the lock time in seconds, must be a boxed Long for this
                        // cast; it is passed along with the new fingerprint to
                        // saveFpAndSync2Server.
                        mYDBleManager.saveFpAndSync2Server(fingerPrint, (long) objects[1]);
                        break;
                }
            }

            @Override
            public void onProgress(int stage, String message) {
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // Success follows the list sync started at 6018; the id recorded there is
                // returned.
                callback.onSuccess(addedFpId[0]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                MyLogger.ddLog(TAG).e("add fingerprint error code: " + code + ", msg: " + error);
                // 6001, 4007 and 4018 map as in the other methods; 6048 means the fingerprint list
                // could not be synced to the server. Any other code becomes
                // OTHER_ERROR_ADD_FP_FAIL.
                switch (code) {
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 4007:
                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        break;
                    case 4018:
                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        break;
                    case 6048:
                        callback.onFailure(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL));
                        break;
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_ADD_FP_FAIL, YDCode.toString(YDCode.OTHER_ERROR_ADD_FP_FAIL));
                        break;
                }
            }
        });
    }

    /**
     * 删除指纹
     *
     * @param lockUuid      锁ID
     * @param fingerPrintId 指纹ID
     */
    @Override
    public void deleteFingerPrint(final String lockUuid, final int fingerPrintId, final YDCallback.BleCallback<Void, Void> callback) {
        // Deletes one fingerprint by id through the manager, which handles scanning, connecting,
        // the delete and the list sync. Unlike addFingerPrint, no stage reaches the caller, whose
        // stage type is Void; stages are only logged.
        MyLogger.ddLog(TAG).i("-------------call api deleteFingerPrint-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // The lock deletes the fingerprint (6026), the server list is updated and the lock's list
        // is synced again; success follows that sync.
        mYDBleManager.deleteFp(mContext, lockUuid, fingerPrintId, new YDBleCallback.OperateFpCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                MyLogger.ddLog(TAG).i("delete fingerprint stage: " + state);
            }

            @Override
            public void onProgress(int stage, String message) {
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                MyLogger.ddLog(TAG).e("delete fingerprint error code: " + code + ", msg: " + error);
                // Same mapping as addFingerPrint, except that unlisted codes become
                // OTHER_ERROR_DELETE_FP_FAIL.
                switch (code) {
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 4007:
                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        break;
                    case 4018:
                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        break;
                    case 6048:
                        callback.onFailure(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL));
                        break;
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_DELETE_FP_FAIL, YDCode.toString(YDCode.OTHER_ERROR_DELETE_FP_FAIL));
                        break;
                }
            }
        });
    }


    /**
     * 添加密码
     *
     * @param lockUuid         锁ID
     * @param lockPasswordInfo 密码信息
     */
    @Override
    public void addPassword(final String lockUuid, final LockPasswordInfo lockPasswordInfo, final YDCallback.BleCallback<Integer, YDStage> callback) {
        // Adds a password through the manager, which scans and connects. At 6002 the caller's
        // LockPasswordInfo is changed in place to operation 1, operation stage 3 and password
        // state 2, then sent, so the caller's object keeps these values afterwards. Success
        // returns the second success value as an int.
        MyLogger.ddLog(TAG).i("-------------call api addPassword-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // Unlike deleteKey, the command is sent from this callback at 6002, so the password goes
        // out only after the connection is up.
        mYDBleManager.addPwd(mContext, lockUuid,  new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                MyLogger.ddLog(TAG).i("add password stage: " + state);
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                        lockPasswordInfo.setOperation(1);
                        lockPasswordInfo.setOperation_stage(3);
                        lockPasswordInfo.setPwd_state(2);
                        mYDBleManager.addPwd2Lock(lockPasswordInfo);
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // objects[1] must be an Integer; objects[0] is not used.
                callback.onSuccess((int) objects[1]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                MyLogger.ddLog(TAG).e("add password error code: " + code + ", msg: " + error);
                // Lock codes 1002 to 1006 become same password, password exists, time error, list
                // full and device reset; 5012 becomes password list sync failure; 6001 disconnect.
                // Unlisted codes keep the received message under OTHER_ERROR_ADD_PASSWORD_FAIL.
                switch (code) {
                    case 1002:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_SAME, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_SAME));
                        break;
                    case 1003:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_EXIST, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_EXIST));
                        break;
                    case 1004:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_TIME, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_TIME));
                        break;
                    case 1005:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_FULL, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_FULL));
                        break;
                    case 1006:
                        callback.onFailure(YDCode.BLE_ERROR_DEVICE_BE_RESET, YDCode.toString(YDCode.BLE_ERROR_DEVICE_BE_RESET));
                        break;
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 5012:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC));
                        break;
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_ADD_PASSWORD_FAIL, error);
                        break;
                }
            }
        });
    }

    /**
     * 删除密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void deleteKey(final String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Deletes the listed keys through deletePwd, which receives the list up front and sends it
        // itself; this code only forwards stages and maps the outcome. keyInfoList must not be
        // null, since it is logged with toString before the call.
        MyLogger.ddLog(TAG).i("-------------call api deletePassword-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        MyLogger.ddLog(TAG).e("delete pwd id: " + keyInfoList.toString());
        mYDBleManager.deletePwd(mContext, lockUuid, keyInfoList, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                // Nothing is sent from here at 6002; keyInfoList already went to deletePwd, so the
                // stage is only reported.
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));

                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                // Putting default first changes nothing: a switch matches case labels by value, so
                // 6001 and 5012 still reach their own cases. The fallback keeps the received
                // message.
                switch (code) {
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_DELETE_KEY_FAIL, error);
                        break;
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 5012:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC, error);
                        break;
                }
            }
        });
    }


    /**
     * 冻结密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void freezeKey(final String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Freezes the listed keys. freezeKey, unfreezeKey and updateKey share the manager's
        // updateKey path and differ only in the number passed (1, 2 and 3) and their fallback
        // error code. Stages and the 6001/5012 mapping are the same for all three.
        MyLogger.ddLog(TAG).i("-------------call api freezeKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // The list is wrapped in a new KeyUpdateInfo because the shared manager call takes one; no
        // other field is set.
        KeyUpdateInfo keyUpdateInfo = new KeyUpdateInfo();
        keyUpdateInfo.setKeyInfoList(keyInfoList);
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 1, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                // default placed first still only catches codes other than 6001 and 5012; the
                // fallback keeps the received message under OTHER_ERROR_FREEZE_KEY_FAIL.
                switch (code) {
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_FREEZE_KEY_FAIL, error);
                        break;
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 5012:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC));
                        break;
                }
            }
        });
    }


    /**
     * 解冻密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void unfreezeKey(String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Unfreezes the listed keys with number 2 on the shared updateKey path; unlisted errors
        // become OTHER_ERROR_UNFREEZE_KEY_FAIL with the received message.
        MyLogger.ddLog(TAG).i("-------------call api unfreezeKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        KeyUpdateInfo keyUpdateInfo = new KeyUpdateInfo();
        keyUpdateInfo.setKeyInfoList(keyInfoList);
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 2, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                switch (code) {
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_UNFREEZE_KEY_FAIL, error);
                        break;
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 5012:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC));
                        break;
                }
            }
        });
    }


    /**
     * 更新密码
     *
     * @param lockUuid       锁ID
     * @param keyUpdateInfo  密码信息
     * @param callback
     */
    @Override
    public void updateKey(String lockUuid, KeyUpdateInfo keyUpdateInfo, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Updates keys with the caller's KeyUpdateInfo passed unchanged and number 3; unlisted
        // errors become OTHER_ERROR_UPDATE_KEY_FAIL with the received message.
        MyLogger.ddLog(TAG).i("-------------call api updateKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 3, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                switch (code) {
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_UPDATE_KEY_FAIL, error);
                        break;
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 5012:
                        callback.onFailure(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC, YDCode.toString(YDCode.OTHER_ERROR_PASSWORD_LIST_SYNC));
                        break;
                }
            }
        });
    }

    /**
     * 设置电子锁舌状态
     *
     * @param lockUuid    锁ID
     * @param lock_status 电子锁舌状态
     * @param callback
     */
    @Override
    public void setElectronicLock(String lockUuid, int lock_status, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Sends setting type 0 with lock_status through setLockVoiceSize. There is no Bluetooth or
        // busy-flag check, and the manager's callbacks are empty, so the caller's callback is used
        // only for the not-initialized failure.
        MyLogger.ddLog(TAG).i("-------------call api setElectronicLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        // setLockVoiceSize carries many settings chosen by the type argument: 0 here, 1 volume, 2
        // unlock alarm, 6 calibration status, 8 motor rotation, 9 tongue stretch, 10 keypad
        // removal, 11 reset, 12 keypad freeze, 13 and 14 calibration start and cancel, 15 auto
        // unlock, 16 auto lock, 17 auto lock time, 18 door ajar alarm, 19 trash mode and 20 door
        // sensor.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 0, lock_status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 设置锁音量
     *
     * @param lockUuid   锁ID
     * @param lockVolume 锁音量，范围[1,4]
     * @param callback
     */
    @Override
    public void setLockVolume(final String lockUuid, final int lockVolume, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Translates the public level to the lock value and, after the lock accepts, reports a
        // server volume through syncLockVolume, whose answer is the caller's result. Lock values:
        // 1 gives 100, 2 and 4 give 14, 3 gives 0. Server values: 2 gives 50, 3 gives 100, 1 and 4
        // give 0. Any other level fails with OTHER_ERROR_ILLEGAL_ARGUMENT.
        MyLogger.ddLog(TAG).i("-------------call api setLockVolume-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        // Assigned once in each case that falls through to the call, so it is definitely set after
        // the switch; the default case returns instead.
        final int tempVolume;
        MyLogger.ddLog(TAG).i("setLockVolume lockVolume: " + lockVolume);
        switch (lockVolume) {
            case 1:
                tempVolume = 100;
                break;
            case 2:
            case 4:
                tempVolume = 14;
                break;
            case 3:
                tempVolume = 0;
                break;
            default:
                // The invalid level is rejected before the busy flag is checked or claimed.
                callback.onFailure(YDCode.OTHER_ERROR_ILLEGAL_ARGUMENT, "\u97f3\u91cf\u8bbe\u7f6e\u8303\u56f4[1,4] \u5c0f\u5230\u5927");
                return;
        }
        // The busy check comes after argument validation, so a bad level fails the same way
        // whether or not another operation is running.
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // Setting type 1 carries the translated lock value.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 1, tempVolume, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // Example: level 3 sends 0 to the lock and 100 to the server; level 1 sends 100
                // and reports 0; level 2 sends 14 and reports 50.
                int finalLockVolume = 0;
                switch (lockVolume) {
                    case 2:
                        finalLockVolume = 50;
                        break;
                    case 3:
                        finalLockVolume = 100;
                        break;
                }
                // The flag is already free, so the server upload does not block other Bluetooth
                // calls; its outcome becomes the caller's outcome.
                syncLockVolume(lockUuid, finalLockVolume, callback);
            }

            @Override
            public void onProgress(int i, String s) {
                if (i == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));

                } else if (i == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));

                } else if (i == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));

                }
            }

            @Override
            public void onError(int i, String s) {
                mLastCommunicationFinish = true;
                // 6001 disconnect, 5021 setting rejected, 4007/4018 token and login; anything else
                // becomes NET_ERROR_SERVER_RETURN.
                if (i == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }else if(i == 5021){
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                }else if(i == 4007){
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                }else if(i == 4018){
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                }else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }


    /**
     * 同步密码列表
     *
     * @param lockUuid 锁ID
     * @param callback
     */
    @Override
    public void syncPasswordList(final String lockUuid, final YDCallback.BleCallback<List<LockPasswordInfo>, YDStage> callback) {
        // Reads the lock's password list and uploads it to the server through
        // updatePasswords2Server; the list in the success data is returned.
        MyLogger.ddLog(TAG).i("-------------call api syncPasswordList-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.updatePasswords2Server(mContext, lockUuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                if (state == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));

                } else if (state == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));

                } else if (state == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));

                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // Unchecked cast: objects[0] must hold a List of LockPasswordInfo, and a wrong
                // element type shows up only when the caller reads the elements.
                callback.onSuccess((List<LockPasswordInfo>) objects[0]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }else if(code == 4007){
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                }else if(code == 4018){
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                }else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Reads firmware and hardware version info from the lock and returns it without contacting the
     * server; syncLockVersion does the same read and then uploads the result.
     */
    @Override
    public void getLockVersion(final String lockUuid, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockVersion-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        //判断蓝牙通信是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        // Claimed before the read and freed by either terminal callback.
        mLastCommunicationFinish = false;

        //获取当前锁版本
        mYDBleManager.getLockInfoForVersions(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                mLastCommunicationFinish = true;
                LockVersionInfo lockVersionInfo = (LockVersionInfo) obj[0];
                callback.onSuccess(lockVersionInfo);
            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                // 5022 becomes device not found, 6001 disconnect; any other code becomes
                // OTHER_ERROR_SYNC_VERSION_FROM_LOCK.
                if (errcode == 5022) {
                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                } else if (errcode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK, YDCode.toString(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {

            }
        });

    }

    /**
     * Reads the versions from the lock and uploads them with uploadLockVersionToServer. The caller
     * hears success only after the upload succeeds, and receives the same LockVersionInfo read
     * from the lock.
     */
    @Override
    public void syncLockVersion(final String lockUuid, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncLockVersion-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        //判断蓝牙通信是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        mYDBleManager.getLockInfoForVersions(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // Freed when the Bluetooth read ends, before the upload, so another Bluetooth call
                // may start while the upload is still running.
                mLastCommunicationFinish = true;
                LockVersionInfo lockVersionInfo = (LockVersionInfo) obj[0];
                //存储版本号到服务器
                uploadLockVersionToServer(lockUuid, lockVersionInfo, callback);
            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                if (errcode == 5022) {
                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                } else if (errcode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK, YDCode.toString(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {

            }
        });

    }

    /**
     * Connects to the lock chosen by switchLock and reads its battery; lockUuid is not passed on.
     * The busy flag is held across both steps. The level is returned as read, with no range check
     * and no server upload, unlike getLockBattery.
     */
    @Override
    public void syncLockBattery(final String lockUuid,
                                final YDCallback.BleCallback<Integer, YDStage> callback) {
        // The log line includes the manager reference, which shows null when initialize has not
        // run.
        MyLogger.ddLog(TAG).i("-------------call api syncLockBattery------------- mYDBleManager: " + mYDBleManager);
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        MyLogger.ddLog(TAG).i("-------------syncLockBattery-------------mLastCommunicationFinish: " + mLastCommunicationFinish);
        //判断上一次通信操作是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        //连接门锁
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // Runs only after connectLock succeeds, over the same connection.
                mYDBleManager.getBatteryFromLock(new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        mLastCommunicationFinish = true;
                        int battery = (int) obj[0];
                        callback.onSuccess(battery);
                    }

                    @Override
                    public void onError(int errcode, String result) {
                        mLastCommunicationFinish = true;
                        if (errcode == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else if (errcode == 4007) {
                            callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        } else if (errcode == 4018) {
                            callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        } else {
                            callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                        }
                    }

                    @Override
                    public void onProgress(int percent, String msg) {

                    }
                });

            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                // Connect errors become device not found for 5022 and BLE_ERROR_DISCONNECTED for
                // everything else, including 6001.
                if (errcode == 5022) {
                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                } else if (errcode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {
                // The parameter named percent carries a stage code here: 5999 scanning, 6000
                // found, 6002 connected.
                if (percent == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if (percent == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                } else if (percent == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                }
            }
        });
    }

    @Override
    public void syncLockHistory(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage<Integer>> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncLockHistory-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        //判断上一次通信操作是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        //同步门锁历史记录到服务器
        mYDBleManager.syncLockHistoryToServer(mContext,
                lockUuid,
                new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        mLastCommunicationFinish = true;
                        // obj[0] must be an ArrayList; only its size reaches the caller.
                        List<?> lockHistoryInfos = (ArrayList<?>) obj[0];
                        callback.onSuccess(lockHistoryInfos.size());
                    }

                    @Override
                    public void onError(int errcode, String result) {
                        mLastCommunicationFinish = true;
                        switch (errcode) {
                            case 4007: {
                                callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                                break;
                            }
                            case 4018: {
                                callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                                break;
                            }
                            case 6001: {
                                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                break;
                            }
                            case 6029: {
                                callback.onFailure(YDCode.OTHER_ERROR_SYNC_LOCK_HISTORY_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_LOCK_HISTORY_TO_SERVER));
                                break;
                            }
                            default: {
                                callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onProgress(int percent, String msg) {
                        // The initial object is replaced in every case; an unlisted code is not
                        // forwarded, so that default is never sent.
                        YDStage<Integer> ydBleStage = new YDStage<>(YDStage.BLE_STAGE_SCANNING);
                        switch (percent) {
                            case 5999: {
                                ydBleStage = new YDStage<>(YDStage.BLE_STAGE_SCANNING);
                                // For the connection stages the object carries the stage constant
                                // itself.
                                ydBleStage.object = YDStage.BLE_STAGE_SCANNING;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case 6000: {
                                ydBleStage = new YDStage<>(YDStage.BLE_STAGE_FOUND);
                                ydBleStage.object = YDStage.BLE_STAGE_FOUND;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case 6002: {
                                ydBleStage = new YDStage<>(YDStage.BLE_STAGE_CONNECTED);
                                ydBleStage.object = YDStage.BLE_STAGE_CONNECTED;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case -4000: {
                                //msg 为历史记录同步进度
                                ydBleStage = new YDStage<>(YDStage.HISTORY_STAGE_CUR_COUNT);
                                // msg holds the synced count as decimal text; for example "12"
                                // becomes the object 12. Non-numeric text makes parseInt throw
                                // NumberFormatException.
                                ydBleStage.object = Integer.parseInt(msg);
                                callback.onStage(ydBleStage);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Sets the lock's clock on demand and reports every failure, unlike openLockSyncTime. The
     * timezone comes from the phone when location reads "0,0" and from the server otherwise. The
     * busy flag is checked only after the server answers, because the first step uses the network
     * alone, so a busy lock fails the call after the request already went out.
     */
    @Override
    public void syncTime(final String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncTime-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        //手机当前位置为"0,0"时上传手机时区,否则从服务器获取时区
        if (TextUtils.equals(DingUtils.getPhoneCurrentLocation(mContext), "0,0")) {
            //上传手机当前时区到服务器
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            // Uploads the phone timezone for this lock; the answer carries the server time.
            httpMethod4C.uploadTimezoneToServer(mContext, lockUuid, DingUtils.getPhoneCurrentTimezone(true), new HttpInterface.GeneralCallback() {
                @Override
                public void onError(int i, String s) {
                    // 4007 and 4018 map to token and login errors; other HTTP errors pass the
                    // received text as NET_ERROR_REQUEST_FAILED.
                    if (i == 4007) {
                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                    } else if (i == 4018) {
                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                    } else {
                        callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, s);
                    }
                }

                @Override
                public void onSuccess(Object... obj) {
                    long serverTime = (long) obj[0];
                    // Checked here rather than at entry, so another Bluetooth operation started
                    // during the HTTP request makes this call fail.
                    if (!mLastCommunicationFinish) {
                        callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
                        return;
                    }

                    // Claimed only now; if the HTTP step fails, the flag was never taken.
                    mLastCommunicationFinish = false;
                    //下发服务器时间到门锁
                    mYDBleManager.syncServerTimeToLock(mContext,
                            lockUuid,
                            serverTime,
                            DingUtils.getPhoneCurrentTimezone(true),
                            0,
                            new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    //同步时间成功
                                    mLastCommunicationFinish = true;
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(int errcode, String result) {
                                    mLastCommunicationFinish = true;
                                    // Errors of the lock step: 5022 not found, 6001 disconnect,
                                    // 4007/4018 token and login, anything else
                                    // NET_ERROR_SERVER_RETURN.
                                    if (errcode == 5022) {
                                        callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                                    } else if (errcode == 6001) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    } else if (errcode == 4007) {
                                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                                    } else if (errcode == 4018) {
                                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                                    } else {
                                        callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                    }
                                }

                                @Override
                                public void onProgress(int percent, String msg) {
                                    if (percent == 5999) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                                    } else if (percent == 6000) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                                    } else if (percent == 6002) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                                    }
                                }
                            });
                }

                @Override
                public void onWrong(String s) {
                    callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                }
            });
        } else {
            //服务器获取时间戳/时区id/是否有夏令时
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            // Asks the server for time, timezone and DST flag for this lock.
            httpMethod4C.getTimezoneDst(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                @Override
                public void onError(int i, String s) {
                    if (i == 4007) {
                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                    } else if (i == 4018) {
                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                    } else {
                        callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, s);
                    }
                }

                @Override
                public void onSuccess(Object... obj) {
                    // Three values: server time as a long, timezone and DST flag as ints; they are
                    // sent to the lock unchanged.
                    long serverTime = (long) obj[0];
                    int timezone = (int) obj[1];
                    int isHaveDst = (int) obj[2];

                    // Same late busy check as the other branch.
                    if (!mLastCommunicationFinish) {
                        callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
                        return;
                    }

                    mLastCommunicationFinish = false;
                    //下发服务器时间到门锁
                    mYDBleManager.syncServerTimeToLock(mContext,
                            lockUuid,
                            serverTime,
                            timezone,
                            isHaveDst,
                            new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    //同步时间成功
                                    mLastCommunicationFinish = true;
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(int errcode, String result) {
                                    mLastCommunicationFinish = true;
                                    if (errcode == 5022) {
                                        callback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                                    } else if (errcode == 6001) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    } else if (errcode == 4007) {
                                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                                    } else if (errcode == 4018) {
                                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                                    } else {
                                        callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                    }
                                }

                                @Override
                                public void onProgress(int percent, String msg) {
                                    if (percent == 5999) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                                    } else if (percent == 6000) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                                    } else if (percent == 6002) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                                    }
                                }
                            });
                }

                @Override
                public void onWrong(String s) {
                    callback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                }
            });
        }
    }

    /**
     * Stops whatever Bluetooth step is under way and returns the manager to idle. It disconnects
     * when connected, reports a disconnect when a connection is still being set up, and otherwise
     * cancels the scan and reports a disconnect. The busy flag is freed first, even before the
     * initialize check. isBleInterrupt then makes bindLock treat what follows as a user interrupt.
     */
    @Override
    public void interruptBleOperation() {
        MyLogger.ddLog(TAG).i("-------------call api interruptBleOperation-------------");

        //将消息通信标志设置为true
        mLastCommunicationFinish = true;

        //判断对象是否存在
        if (mYDBleManager == null) {
            MyLogger.ddLog(TAG).e("not init YDBleOpenApi");
            return;
        }

        // Set before the disconnect or cancel below, so the callbacks they trigger in bindLock
        // already see it.
        isBleInterrupt = true;

        // Three cases in order: a live connection is closed; a connection being set up is
        // abandoned through interruptCallbackBleDisconnect; otherwise the scan is cancelled and
        // the same disconnect callback is raised.
        if (YDBleManager.getInstance().isConnect()) {
            //说明当前有蓝牙连接,进行断开
            MyLogger.ddLog(TAG).i("stop ble operation disable ble......");
            YDBleManager.getInstance().disBleConnect();
        } else {

            //连接状态3: 正在连接
            if (YDBleManager.getInstance().getBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
                //当前正在连接,中断连接
                MyLogger.ddLog(TAG).i("stop ble operation ble connecting......");
                YDBleManager.getInstance().interruptCallbackBleDisconnect();
            } else {
                // No connection exists, so cancelling the scan is what stops the operation; the
                // disconnect callback then tells the waiting operation it ended.
                MyLogger.ddLog(TAG).i("stop ble operation ble cancel scan......");

                //当前没有蓝牙连接,进行扫描停止
                YDBleManager.getInstance().cancelLeScan();

                //回调蓝牙断开
                YDBleManager.getInstance().interruptCallbackBleDisconnect();
            }
        }

        //设置蓝牙连接标志
        mYDBleManager.setBleConnectState(YDBleManager.BLE_CONNECT_STATE_IDLE);

        //释放连接回调
        mYDBleManager.releaseConnectGattCallback();

    }

    @Override
    public void setLockStatus(String lockUuid, int type, int value, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockStatus-------------");
        //判断对象
        if (mYDBleManager == null) {
            // Throws instead of calling back, unlike the other entry points.
            throw new RuntimeException("no init YDBleOpenApi");
        }

        //设置门锁状态
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, type, value, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
            }

            @Override
            public void onError(int errcode, String result) {
            }

            @Override
            public void onProgress(int percent, String msg) {
            }
        });
    }

    /**
     * Asks the server whether newer lock firmware exists. objects[0] equal to 1 returns the
     * FileOtaInfo; any other value reports OTHER_ERROR_LOCK_LATEST_VERSION through onError. No
     * Bluetooth or busy flag is involved, but mContext comes from initialize.
     */
    @Override
    public void lockUpgradeCheck(String lockUuid, final YDCallback.CommonCallback<FileOtaInfo> callback) {
        MyLogger.ddLog(TAG).i("-------------call api lockUpgradeCheck-------------");
        HttpMethod4C.getLockOtaInfo(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                if (i == 4007) {
                    callback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (i == 4018) {
                    callback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onError(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                // objects[0] is an int flag, 1 for a newer version; objects[1] the OTA info, read
                // in both cases.
                boolean isNewVersion = (((int) objects[0]) == 1);
                FileOtaInfo fileOtaInfo = (FileOtaInfo) objects[1];
                if (isNewVersion) {
                    //有新版本
                    callback.onSuccess(fileOtaInfo);
                } else {
                    //已经是最新版本
                    callback.onError(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION, YDCode.toString(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION));
                }
            }

            @Override
            public void onWrong(String s) {
                callback.onError(YDCode.NET_ERROR_SERVER_RETURN, s);
            }
        });
    }

    /**
     * Repeats the upgrade check and, when newer firmware exists, downloads its URL as lock_ota.zip
     * into savePath. The download callback's onSuccess serves for progress too: two values mean
     * progress, anything else completion. Being already current reports
     * OTHER_ERROR_LOCK_LATEST_VERSION.
     */
    @Override
    public void getFirmwareFile(String lockUuid, final String savePath, final YDCallback.CommonCallback<Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getFirmwareFile-------------");
        HttpMethod4C.getLockOtaInfo(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                if (i == 4007) {
                    callback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (i == 4018) {
                    callback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onError(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                boolean isNewVersion = (((int) objects[0]) == 1);
                FileOtaInfo fileOtaInfo = (FileOtaInfo) objects[1];
                if (isNewVersion) {
                    //有新版本
                    //获取更新文件
                    MyLogger.ddLog(TAG).i("getFirmwareFile savePath: " + savePath);
                    // The file name is fixed, so each download replaces the previous lock_ota.zip
                    // in savePath.
                    HttpMethod4C.downloadFile(mContext, fileOtaInfo.getUrl(), "lock_ota.zip", savePath, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onError(int i, String s) {
                            MyLogger.ddLog(TAG).i("code " + i + " error:" + s);
                            if (i == 4007) {
                                callback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                            } else if (i == 4018) {
                                callback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                            } else {
                                callback.onError(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                            }
                        }

                        @Override
                        public void onSuccess(Object... objects) {
                            //两个参数时为下载进度
                            if (objects.length == 2) {
                                int progress = (int) objects[0];
                                int totalSize = (int) objects[1];
                                // Percent from bytes received and total. Example: 512 of 2048
                                // gives 512 * 100.0 / 2048 = 25.0, sent as the text "25.0". A
                                // total of 0 would give Infinity, or NaN when progress is also 0.
                                float p = progress * 100.0F / totalSize;
                                callback.onStage(YDStage.OTA_STAGE_FILE_DOWNLOAD_PERCENT, p + "");
                            } else {
                                // Any value count other than two is taken as completion.
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onWrong(String s) {
                            callback.onError(YDCode.NET_ERROR_SERVER_RETURN, s);
                        }
                    });
                } else {
                    //已经是最新版本
                    callback.onError(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION, YDCode.toString(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION));
                }
            }

            @Override
            public void onWrong(String s) {
                callback.onError(YDCode.NET_ERROR_SERVER_RETURN, s);
            }
        });
    }

    /**
     * Downloads firmware from a caller-given URL, with no version check and no server lookup,
     * using the same fixed file name and the same two-values-means-progress convention as
     * getFirmwareFile.
     */
    @Override
    public void getFirmwareFileFromOther(String m_url, final String savePath, final YDCallback.CommonCallback<Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getFirmwareFileFromOther-------------");
        //获取更新文件
        MyLogger.ddLog(TAG).i("getFirmwareFileFromOther savePath: " + savePath);
        HttpMethod4C.downloadFile(mContext, m_url, "lock_ota.zip", savePath, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                MyLogger.ddLog(TAG).i("code " + i + " error:" + s);
                if (i == 4007) {
                    callback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (i == 4018) {
                    callback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onError(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                //两个参数时为下载进度
                if (objects.length == 2) {
                    int progress = (int) objects[0];
                    int totalSize = (int) objects[1];
                    // Same percent formula as getFirmwareFile, e.g. 300 of 1200 gives 25.0.
                    float p = progress * 100.0F / totalSize;
                    callback.onStage(YDStage.OTA_STAGE_FILE_DOWNLOAD_PERCENT, p + "");
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onWrong(String s) {
                callback.onError(YDCode.NET_ERROR_SERVER_RETURN, s);
            }
        });
    }

    /**
     * Reports the verify stage, then hands the lock OTA to OpenApiOtaManager, which reports on
     * bleCallback from then on. It does not check or claim the busy flag.
     */
    @Override
    public void updateFirmware(String lockUuid, String fileSavePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api updateFirmware-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        bleCallback.onStage(new YDStage<>(YDStage.OTA_STAGE_FILE_DOWNLOAD_VERIFY));
        MyLogger.ddLog(TAG).i("updateFirmware savePath: " + fileSavePath);
        // One of two fixed OTA file name prefixes, chosen by whether DingUtils.isOpenApi accepts
        // the platform secret.
        String otaFileFront = DingUtils.isOpenApi(mPlatformSecret) ? "Wyze Lock OTA" : "Lockin Lock OTA";
        OpenApiOtaManager openApiOtaManager = new OpenApiOtaManager(mContext, fileSavePath, otaFileFront, "XNLL901", "");
        // The manager takes over bleCallback; this method returns at once and every later stage or
        // result comes from OpenApiOtaManager.
        openApiOtaManager.getLockVersion(lockUuid, fileSavePath, bleCallback);
    }

    /**
     * Binds a keypad to the lock. The device type comes from the platform secret and the id from
     * keypadModel. The manager scans for the keypad, connects, and exchanges keys with the keypad
     * (6039) and the lock (6040). The busy flag is held throughout.
     */
    @Override
    public void bindKeypad(String lockUuid, String keypadModel, final YDCallback.BleCallback<Void, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api bindKeypad-------------" + "lockUuid: " + lockUuid);
        setLogSavePath(mLogPath);
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // The bind name and id are derived from the platform secret the same way scanBleCenter
        // derives them, so only keypads of this platform match.
        String sdBindDeviceType = DingUtils.getBindDeviceName(mPlatformSecret);
        int sdBindDeviceId = DingUtils.getBindDeviceId(mPlatformSecret, keypadModel);
        mYDBleManager.bindKeypadForOpenApi(mContext, lockUuid, sdBindDeviceType, sdBindDeviceId, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                bleCallback.onSuccess(null);
            }

            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                // 6042 and 5022 both mean the device was not found; 15102 already bound; 5030
                // failure sending the key buffer; 6001 disconnect; 4007/4018 token and login.
                if (stage == 6042) {
                    bleCallback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                } else if (stage == 5022) {
                    bleCallback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                } else if (stage == 6001) {
                    bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (stage == 15102) {
                    bleCallback.onFailure(YDCode.NET_ERROR_DEVICE_HAS_BIND, YDCode.toString(YDCode.NET_ERROR_DEVICE_HAS_BIND));
                } else if (stage == 5030) {
                    bleCallback.onFailure(YDCode.BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF, YDCode.toString(YDCode.BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF));
                } else if (stage == 4007) {
                    bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (stage == 4018) {
                    bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                // 6045 means the keypad connected and 6002 the lock; 6039 and 6040 mark the two
                // key deliveries.
                if (stage == 6045) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_KEYPAD_CONNECTED));
                } else if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 6039) {
                    bleCallback.onStage(new YDStage<>(YDStage.BIND_STAGE_SEND_KEY_TO_KEYPAD_SUCCESS));
                } else if (stage == 6040) {
                    bleCallback.onStage(new YDStage<>(YDStage.BIND_STAGE_SEND_KEY_TO_LOCK_SUCCESS));
                } else if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Removes a keypad in two steps: setting type 10 removes it from the lock, then the server
     * unbinds keypadUuid. The busy flag is freed after the lock step, so the server step runs
     * outside it. A server failure after UNBIND_STAGE_DELETE_KEYPAD_FROM_LOCK_SUCCESS still ends
     * in onFailure, though the lock side already changed.
     */
    @Override
    public void unbindKeypad(String lockUuid, final String keypadUuid, int keypadId, final YDCallback.BleCallback<Void, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api unbindKeypad-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // Type 10 with value 0 is the lock-side removal.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 10, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // Tells the caller the lock part is done before the server step starts.
                bleCallback.onStage(new YDStage<>(YDStage.UNBIND_STAGE_DELETE_KEYPAD_FROM_LOCK_SUCCESS));
                HttpMethod4C.unBindKeypad(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        bleCallback.onSuccess(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (errorCode == 4007) {
                            bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        } else if (errorCode == 4018) {
                            bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        } else {
                            bleCallback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, YDCode.toString(YDCode.NET_ERROR_REQUEST_FAILED));
                        }
                    }

                    @Override
                    public void onWrong(String errorMsg) {
                        bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                // Lock-step errors: 6001 disconnect, 5021 setting rejected, 4007/4018 token and
                // login; anything else is logged and becomes NET_ERROR_SERVER_RETURN.
                if (stage == 6001) {
                    bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (stage == 5021) {
                    bleCallback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                }
                //--------- http 4007 4018
                else if (stage == 4007) {
                    bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (stage == 4018) {
                    bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    MyLogger.ddLog(TAG).i("unbindKeypad--------stage: " + stage + "， msg: " + msg);
                    bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                } else if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                }
            }
        });
    }

    /**
     * Server-only check for keypad firmware, like lockUpgradeCheck: ota_result 1 returns the OTA
     * info; otherwise OTHER_ERROR_KEYPAD_LATEST_VERSION is reported.
     */
    @Override
    public void keypadUpgradeCheck(String keypadUuid, final YDCallback.CommonCallback<FileOtaInfo> commonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api keypadUpgradeCheck-------------");
        HttpMethod4C.getKeypadOtaInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // data[0] is the result flag as an int; data[1] is read only when it is 1.
                int ota_result = (int)data[0];
                if (ota_result == 1) {
                    FileOtaInfo fileOtaInfo = (FileOtaInfo)data[1];
                    String file_url = fileOtaInfo.getUrl();
                    MyLogger.ddLog(TAG).e("file_url: " + file_url);
                    commonCallback.onSuccess(fileOtaInfo);
                } else {
                    commonCallback.onError(YDCode.OTHER_ERROR_KEYPAD_LATEST_VERSION, YDCode.toString(YDCode.OTHER_ERROR_KEYPAD_LATEST_VERSION));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    commonCallback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    commonCallback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    commonCallback.onError(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                commonCallback.onError(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
            }
        });
    }

    @Override
    public void getKeypadFirmwareFile(String keypadUuid, final String fileSavePath, final YDCallback.CommonCallback<Void> commonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadFirmwareFile-------------");
        HttpMethod4C.getKeypadOtaInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                int ota_result = (int)data[0];
                if (ota_result == 1) {
                    FileOtaInfo fileOtaInfo = (FileOtaInfo)data[1];
                    String file_url = fileOtaInfo.getUrl();
                    MyLogger.ddLog(TAG).e("file_url: " + file_url);
                    HttpMethod4C.getKeypadOTAFile(mContext, file_url, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            // Progress pair: received and total. Example: 300 of 1200 gives 25.0.
                            // A total of 0 gives Infinity or NaN.
                            if (data.length > 1) {
                                int L = (int)data[0];
                                int total = (int)data[1];
                                float progress = 100.0f * L / total;
                                commonCallback.onStage(YDStage.OTA_STAGE_FILE_DOWNLOAD_PERCENT, progress + "");
                            } else {
                                // Single value: the whole file content. Success is reported right
                                // after the write call returns.
                                byte[] content = (byte[])data[0];
                                MyLogger.ddLog(TAG).i("getKeypadFirmwareFile savePath: " + fileSavePath);
                                FileUtils.writeKeypadOtaInFileByRdA(content, fileSavePath, mContext);
                                commonCallback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (errorCode == 4007) {
                                commonCallback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                            } else if (errorCode == 4018) {
                                commonCallback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                            } else {
                                commonCallback.onError(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
                            }
                        }

                        @Override
                        public void onWrong(String errorMsg) {
                            commonCallback.onError(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
                        }
                    });
                } else {
                    commonCallback.onError(YDCode.OTHER_ERROR_KEYPAD_LATEST_VERSION, YDCode.toString(YDCode.OTHER_ERROR_KEYPAD_LATEST_VERSION));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    commonCallback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    commonCallback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    commonCallback.onError(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                commonCallback.onError(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
            }
        });
    }

    /**
     * Looks up the keypad on the server, runs its OTA through the manager, then after one second
     * reads the keypad's versions; the caller's success waits for that read. There is no busy-flag
     * check, so it can overlap another Bluetooth call.
     */
    @Override
    public void updateKeypadFirmware(String keypadUuid, final String savePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api updateKeypadFirmware-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        // Reported before the server lookup starts.
        bleCallback.onStage(new YDStage<>(YDStage.OTA_STAGE_FILE_DOWNLOAD_VERIFY));
        HttpMethod4C.getKeypadInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                IntelligentKeyInfo intelligentKeyInfo = (IntelligentKeyInfo)data[0];
                // keypad_mac is the normalized keypad MAC; lock_mac is taken from getUuid() and
                // handed to the manager as the lock argument.
                final String keypad_mac = DingUtils.getConnectLockMac(intelligentKeyInfo.getMac());
                final String lock_mac = intelligentKeyInfo.getUuid();
                MyLogger.ddLog(TAG).i("updateKeypadFirmware savePath: " + savePath);
                // One of two fixed keypad OTA prefixes, chosen by whether DingUtils.isOpenApi
                // accepts the platform secret.
                String otaFileFront = DingUtils.isOpenApi(mPlatformSecret) ? "Wyze Lock Keypad OTA" : "Lockin Lock Keypad OTA";
                mYDBleManager.updateKeypadFirmwareForOpenApi(mContext, lock_mac, keypad_mac, savePath, otaFileFront, new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        // The version read is posted one second later on mUIHandler; the OTA's own
                        // success is not reported to the caller.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads versions from the keypad (type argument 1); only its
                                // success or failure decides the caller's result.
                                mYDBleManager.getDeviceVersions(mContext, keypadUuid, keypad_mac, 1, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... data) {
                                        bleCallback.onSuccess(null);
                                    }

                                    @Override
                                    public void onError(int stage, String msg) {
                                        if (stage == 6001) {
                                            bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                        }
                                        //--------- http 4007 4018
                                        else if (stage == 4007) {
                                            bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                                        } else if (stage == 4018) {
                                            bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                                        } else {
                                            bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, msg);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int stage, String msg) {
                                        // 6002 here means the keypad connected; 6047 becomes
                                        // OTA_STAGE_GET_LOCK_VERSION.
                                        if (stage == 6002) {
                                            bleCallback.onStage(new YDStage<Integer>(YDStage.BLE_STAGE_KEYPAD_CONNECTED));
                                        } else if (stage == 6047) {
                                            bleCallback.onStage(new YDStage<Integer>(YDStage.OTA_STAGE_GET_LOCK_VERSION));
                                        }
                                    }
                                });
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int stage, String msg) {
                        if (stage == 6001) {
                            bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else if (stage == 6204 || stage == 6203) {
                            bleCallback.onFailure(YDCode.OTHER_ERROR_KEYPAD_OTA_FAIL, YDCode.toString(YDCode.OTHER_ERROR_KEYPAD_OTA_FAIL));
                        }
                        //--------- http 4007 4018
                        else if (stage == 4007) {
                            bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        } else if (stage == 4018) {
                            bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        } else {
                            bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, msg);
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        // Each known stage becomes a raw YDStage whose object is the stage
                        // constant, or for 6201 the percent parsed from msg, or for 6202 a fixed
                        // 100. Unknown stages are logged and not sent.
                        YDStage ydStage = null;
                        if (stage == 6045) {
                            ydStage = new YDStage(YDStage.BLE_STAGE_KEYPAD_CONNECTED);
                            ydStage.object = YDStage.BLE_STAGE_KEYPAD_CONNECTED;
                        } else if (stage == 6046) {
                            ydStage = new YDStage(YDStage.OTA_KEYPAD_STAGE_START_OTA_MODE);
                            ydStage.object = YDStage.OTA_KEYPAD_STAGE_START_OTA_MODE;
                        } else if (stage == 6200) {
                            ydStage = new YDStage(YDStage.OTA_KEYPAD_STAGE_ENTER_OTA_MODE);
                            ydStage.object = YDStage.OTA_KEYPAD_STAGE_ENTER_OTA_MODE;
                        } else if (stage == 5999) {
                            ydStage = new YDStage(YDStage.BLE_STAGE_SCANNING);
                            ydStage.object = YDStage.BLE_STAGE_SCANNING;
                        } else if (stage == 6000) {
                            ydStage = new YDStage(YDStage.BLE_STAGE_FOUND);
                            ydStage.object = YDStage.BLE_STAGE_FOUND;
                        } else if (stage == 6201) {
                            ydStage = new YDStage(YDStage.OTA_KEYPAD_STAGE_DATA_UPDATE_PERCENT);
                            // msg carries the percent as decimal text, e.g. "40" becomes 40;
                            // non-numeric text throws NumberFormatException.
                            ydStage.object = Integer.parseInt(msg);
                        } else if (stage == 6202) {
                            ydStage = new YDStage(YDStage.OTA_KEYPAD_STAGE_DATA_UPDATE_FINISH);
                            ydStage.object = 100;
                        }

                        if (ydStage != null) {
                            bleCallback.onStage(ydStage);
                        } else {
                            MyLogger.ddLog(TAG).e("keypad ota progress stage: " + stage + ", msg: " + msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    bleCallback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
            }
        });
    }

    /**
     * Server-only unbind of the lock; the lock itself is not contacted and the busy flag is not
     * used.
     */
    @Override
    public void unbindLock(String lockUuid, final YDCallback.CommonCallback<Void> CommonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api unbindLock-------------");
        HttpMethod4C.unbindDevice(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                CommonCallback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    CommonCallback.onError(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    CommonCallback.onError(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    CommonCallback.onError(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                CommonCallback.onError(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
            }
        });
    }

    /**
     * Looks up the keypad MAC on the server, then reads the keypad's versions over Bluetooth with
     * an empty uuid. data[0] becomes the app version and data[1] the hardware version. Server
     * errors are passed on with their text, without the 4007/4018 mapping used elsewhere.
     */
    @Override
    public void getKeypadVersion(final String keypadUuid, final YDCallback.BleCallback<VersionInfo, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadVersion-------------");
        HttpMethod4C.getKeypadInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                IntelligentKeyInfo intelligentKeyInfo = (IntelligentKeyInfo)data[0];
                String keypad_mac = DingUtils.getConnectLockMac(intelligentKeyInfo.getMac());
                // The empty uuid and type 1 ask the manager to read versions from the keypad
                // addressed by MAC alone.
                mYDBleManager.getDeviceVersions(mContext, "", keypad_mac, 1, new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        VersionInfo versionInfo = new VersionInfo();
                        versionInfo.setApp_version((String)data[0]);
                        versionInfo.setHardware_version((String)data[1]);
                        bleCallback.onSuccess(versionInfo);
                    }

                    @Override
                    public void onError(int stage, String msg) {
                        if (stage == 6001) {
                            bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else {
                            bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, msg);
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        if (stage == 6002) {
                            bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_KEYPAD_CONNECTED));
                        } else if (stage == 6047) {
                            bleCallback.onStage(new YDStage<>(YDStage.OTA_STAGE_GET_LOCK_VERSION));
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                bleCallback.onFailure(YDCode.NET_ERROR_REQUEST_FAILED, errorMsg);
            }

            @Override
            public void onWrong(String errorMsg) {
                bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, errorMsg);
            }
        });
    }

    @Override
    public void getLockOnOffStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockOnOffStatus-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.getLockStatus(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                LockStatusInfo lockStatusInfo = (LockStatusInfo)data[0];
                bleCallback.onSuccess(lockStatusInfo.getHardlock());
                // Runs after the caller's onSuccess; its outcome is ignored.
                syncLockDoorStatus(lockUuid, lockStatusInfo.getHardlock(), lockStatusInfo.getDoor(), System.currentTimeMillis());
            }

            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                // Any error, whatever its code, is reported as a disconnect.
                bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }


    /**
     * Sends setting type 6 with status. Failures are posted to mUIHandler, so onFailure runs on
     * that handler's thread, while success is called directly. Lock codes 14 and 18 to 24 map to
     * calibration, battery, door remap and sensor errors, and 51 to a phone and lock time
     * difference.
     */
    @Override
    public void setLockCalibrationStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockCalibrationStatus-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 6, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(final int code, final String msg) {
                mLastCommunicationFinish = true;
                // Only the failure path is moved onto the handler's thread; the busy flag is freed
                // before posting.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else if (code == 5021) {
                            callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                        } else if (code == 5023) {
                            callback.onFailure(YDCode.OTHER_ERROR_LOCK_PROCESSING_UNCOMPLETED, YDCode.toString(YDCode.OTHER_ERROR_LOCK_PROCESSING_UNCOMPLETED));
                        } else if (code == 14) {
                            callback.onFailure(YDCode.BLE_ERROR_CALIBRATION_TIMEOUT, YDCode.toString(YDCode.BLE_ERROR_CALIBRATION_TIMEOUT));
                        } else if (code == 18) {
                            callback.onFailure(YDCode.BLE_ERROR_CALIBRATION_ASSEMBLE_PARTS_OR_ROTARY_KNOB, YDCode.toString(YDCode.BLE_ERROR_CALIBRATION_ASSEMBLE_PARTS_OR_ROTARY_KNOB));
                        } else if (code == 19) {
                            callback.onFailure(YDCode.BLE_ERROR_CALIBRATION_NOT_FASTENING, YDCode.toString(YDCode.BLE_ERROR_CALIBRATION_NOT_FASTENING));
                        } else if (code == 20) {
                            callback.onFailure(YDCode.BLE_ERROR_CALIBRATION_FAIL, YDCode.toString(YDCode.BLE_ERROR_CALIBRATION_FAIL));
                        } else if (code == 21) {
                            callback.onFailure(YDCode.OTHER_ERROR_LOCK_LOW_BATTERY, YDCode.toString(YDCode.OTHER_ERROR_LOCK_LOW_BATTERY));
                        } else if (code == 22) {
                            callback.onFailure(YDCode.BLE_ERROR_DOOR_REMAP_FAIL, YDCode.toString(YDCode.BLE_ERROR_DOOR_REMAP_FAIL));
                        } else if (code == 23) {
                            callback.onFailure(YDCode.BLE_ERROR_SENSOR_LOAD_FAIL, YDCode.toString(YDCode.BLE_ERROR_SENSOR_LOAD_FAIL));
                        } else if (code == 24) {
                            callback.onFailure(YDCode.BLE_ERROR_CALIBRATION_LAST_DOOR_NULOCK_FAIL, YDCode.toString(YDCode.BLE_ERROR_CALIBRATION_LAST_DOOR_NULOCK_FAIL));
                        } else if (code == 4007) {
                            callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        } else if (code == 4018) {
                            callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        } else if (code == 51) {
                            callback.onFailure(YDCode.BLE_ERROR_PHONE_AND_LOCK_TIME_DIFF, YDCode.toString(YDCode.BLE_ERROR_PHONE_AND_LOCK_TIME_DIFF));
                        } else {
                            callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                        }
                    }
                });
            }

        });
    }

    /**
     * Starts calibration with setting type 13 and value 0. The busy flag is held until the lock
     * answers. 6001, 5021 and other codes map as shown; 4007 and 4018 are not told apart here.
     */
    @Override
    public void startLockCalibration(String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api startLockCalibration-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 13, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Cancels calibration with setting type 14 and value 0. It maps the same errors as
     * startLockCalibration plus 4007 and 4018.
     */
    @Override
    public void cancelLockCalibration(String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api cancelLockCalibration-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 14, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Setting type 8 with status. There is no Bluetooth or busy check, and the flag is not
     * claimed, so this can run beside another operation. Only the connected stage is forwarded.
     */
    @Override
    public void setLockMotorRotation(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockMotorRotation-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 8, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Setting type 9 with status, with the same missing Bluetooth and busy checks as
     * setLockMotorRotation; scanning, found and connected stages are forwarded.
     */
    @Override
    public void setLockTongueStretch(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockTongueStretch-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 9, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Locks through manager.closeLock. Like openLock, the caller hears success only when
     * objects[0] is 0, with objects[1] as the type. A non-zero result frees the flag without
     * calling back. Errors map as in openLock for 2, 3, 6, 5028, 5029, 6001, 4007 and 4018.
     */
    @Override
    public void closeLock(String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api closeLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.closeLock(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                final int codeSuccess = (int) objects[0];
                // A non-zero code ends here with the busy flag freed and no callback.
                if (codeSuccess == 0) {
                    final int type = (int) objects[1];
                    callback.onSuccess(type);
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5028) {
                    callback.onFailure(YDCode.OTHER_ERROR_BLEKEY_EXPIRE, YDCode.toString(YDCode.OTHER_ERROR_BLEKEY_EXPIRE));
                } else if (code == 5029) {
                    callback.onFailure(YDCode.OTHER_ERROR_BLEKEY_FREEZED, YDCode.toString(YDCode.OTHER_ERROR_BLEKEY_FREEZED));
                } else if (code == 2) {
                    callback.onFailure(YDCode.OTHER_ERROR_TIMESTAMP_WRONG, YDCode.toString(YDCode.OTHER_ERROR_TIMESTAMP_WRONG));
                } else if (code == 3) {
                    callback.onFailure(YDCode.BLE_ERROR_TOKEN_INVALID, YDCode.toString(YDCode.BLE_ERROR_TOKEN_INVALID));
                } else if (code == 6) {
                    callback.onFailure(YDCode.BLE_ERROR_DEVICE_BE_RESET, YDCode.toString(YDCode.BLE_ERROR_DEVICE_BE_RESET));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Resets the lock with setting type 11, then tells the server through updateLockResetState.
     * The busy flag is freed after the lock step. A server failure reports
     * OTHER_ERROR_RESET_LOCK_TO_SERVER with the server's text, though the lock has already been
     * reset.
     */
    @Override
    public void resetLock(final String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api resetLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 11, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                HttpMethod4C.updateLockResetState(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(YDCode.OTHER_ERROR_RESET_LOCK_TO_SERVER, msg);
                    }

                    @Override
                    public void onWrong(String msg) {
                        callback.onFailure(YDCode.OTHER_ERROR_RESET_LOCK_TO_SERVER, msg);
                    }
                });
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Freezes the keypad with setting type 12 and value 2, then syncs status 2 to the server; the
     * caller receives 2 on success. unfreezeKeypad is the same with value 1.
     */
    @Override
    public void freezeKeypad(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api freezeKeypad-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 12, 2, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // The flag is already free; the server sync's answer decides the caller's result.
                syncKeypadStatus(lockUuid, 2, callback);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Unfreezes the keypad with setting type 12 and value 1, then syncs status 1; the caller
     * receives 1.
     */
    @Override
    public void unfreezeKeypad(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api unfreezeKeypad-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 12, 1, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                syncKeypadStatus(lockUuid, 1, callback);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Reads the keypad battery from a characteristic of the lock connection. While a connection is
     * being set up it answers 0xFF at once instead of waiting. The busy flag is not used. A level
     * from 1 to 100 is also uploaded for keypadUuid without waiting.
     */
    @Override
    public void getKeypadBattery(final String lockUuid, final String keypadUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadBattery-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        // State 3 means connecting; answering 0xFF avoids starting a second connection attempt.
        if (mYDBleManager.getBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
            MyLogger.ddLog(TAG).i("read keypad battery ble connecting");
            callback.onSuccess(0xff);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                // Re-armed so a disconnect during this read is reported, while one after a
                // successful read is not.
                mIsCallReadResult = true;

                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c", "00002212-0000-6b63-6f6c-2e6b636f6f6c", new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        mIsCallReadResult = false;
                        try {
                            int batVal = 0xff;
                            // objects[1] names the characteristic that was read; for another UUID
                            // the value stays 0xFF and is still returned as success.
                            if (TextUtils.equals((String) objects[1], "00002212-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] dataVal = (byte[]) objects[0];
                                // The key is lockUuid from index 16 onward; a uuid shorter than 16
                                // characters throws in substring, and the catch turns that into
                                // BLE_ERROR_READ_CHARACTERISTIC.
                                String lockUuidReal = lockUuid.substring(16);
                                byte[] decryptData = AESUtil.decryptEbc(lockUuidReal, dataVal);
                                MyLogger.ddLog(TAG).e("decryptData: " + BytesUtilsBE.bytes2HexString(decryptData));
                                // Only data that passes StackL2.statusSignCheck is used; otherwise
                                // 0xFF is returned.
                                if (StackL2.statusSignCheck(decryptData)) {
                                    // The mask turns the signed byte into 0 to 255; for example
                                    // byte -100 becomes 156, which is outside 1 to 100, so it is
                                    // returned but not uploaded.
                                    batVal = decryptData[0] & 0xFF;
                                    if (batVal > 0 && batVal <= 100) {
                                        // Fire-and-forget upload: its result never reaches
                                        // callback, which gets the level below regardless.
                                        syncKeypadBatteryToServer(keypadUuid, batVal, callback);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("battery: " + batVal);
                            callback.onSuccess(batVal);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The read already succeeded, so this later error is dropped.
                        if (!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else {
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }
                });
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Connect failures of any code become BLE_ERROR_DISCONNECTED.
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

        });

    }
    
    /**
     * Registers, or with a null callback clears, the manager's lock status listener; each
     * notification's first value reaches callback.onSuccess. With Bluetooth off, the failure is
     * reported but the method goes on and still registers the listener.
     */
    @Override
    public void setLockStatusListener(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockStatusListener-------------callback: " + callback);
        if (mYDBleManager == null) {
            if(callback != null) {
                callback.onFailure(-1, "not init YDBleOpenApi");
            }
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            if(callback != null) {
                callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            }
        }

        // A null callback is the way to unregister.
        if (callback == null) {
            mYDBleManager.setLockStatusListener(null);
            return;
        }

        mYDBleManager.setLockStatusListener(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("lockStatusListener callback onSuccess");
                // resultData[0] must be an Integer status.
                int lockStatus = (int) resultData[0];
                callback.onSuccess(lockStatus);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }
        });
    }

    /**
     * Reads the lock's hard-lock state from a characteristic, decrypted with lockUuid from index
     * 16. While a connection is being set up it answers 0 at once. A value other than 0xFF is also
     * uploaded with the time parsed from the data and door 0.
     */
    @Override
    public void getLockStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockStatus-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        // 3: connection in progress
        if(mYDBleManager.getBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
            MyLogger.ddLog(TAG).i("read lock status ble connecting");
            // Returns 0 immediately instead of connecting a second time.
            callback.onSuccess(0);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("read lock status connect success");
                callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                        "00002220-0000-6b63-6f6c-2e6b636f6f6c",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        MyLogger.ddLog(TAG).i("read lock status read success");
                        mIsCallReadResult = false;
                        int hardLock = 0;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            // Another characteristic in the answer leaves hardLock at 0, still
                            // reported as success.
                            if (TextUtils.equals(characteristicUuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    // The mask gives 0 to 255; 0xFF is the value that is not
                                    // uploaded.
                                    hardLock = decryptData[0] & 0xff; //硬反锁状态
                                    if (hardLock != 0xFF) {
                                        // The status time comes from the decrypted data itself,
                                        // not the phone clock as in getLockOnOffStatus.
                                        long statusTime = StackL2.parseStatusTime(decryptData);
                                        syncLockDoorStatus(lockUuid, hardLock, 0, statusTime);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("hardLock: " + hardLock);
                            callback.onSuccess(hardLock);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("read lock status data e: " + e);
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        MyLogger.ddLog(TAG).i("read lock status read fail code: " + code + ", error: " + error);
                        // The read already succeeded, so a later error is dropped.
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else {
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        MyLogger.ddLog(TAG).i("read lock status read stage: " + stage + ", msg: " + msg);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                MyLogger.ddLog(TAG).i("read lock status connect fail code: " + code + ", error: " + error);
                // Any connect failure becomes BLE_ERROR_DISCONNECTED.
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
                MyLogger.ddLog(TAG).i("read lock status connect stage: " + stage + ", msg: " + msg);
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Same register-or-clear pattern as setLockStatusListener for door status. Bluetooth off is
     * reported but does not stop registration.
     */
    @Override
    public void setDoorStatusListener(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setDoorStatusListener-------------callback: " + callback);
        if (mYDBleManager == null) {
            if(callback != null) {
                callback.onFailure(-1, "not init YDBleOpenApi");
            }
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            if(callback != null) {
                callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            }
        }

        if (callback == null) {
            mYDBleManager.setDoorStatusListener(null);
            return;
        }

        mYDBleManager.setDoorStatusListener(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("doorStatusListener callback onSuccess");
                int lockStatus = (int) resultData[0];
                callback.onSuccess(lockStatus);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }
        });
    }

    /**
     * Reads the door state from a characteristic, decrypted with lockUuid from index 16, as
     * getLockStatus does. While connecting it answers 0 at once. A value other than 0xFF is
     * uploaded with hardlock 0 and the time parsed from the data.
     */
    @Override
    public void getDoorStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getDoorStatus-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if(mYDBleManager.getBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
            MyLogger.ddLog(TAG).i("read door status ble connecting");
            callback.onSuccess(0);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                        "00002222-0000-6b63-6f6c-2e6b636f6f6c",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        mIsCallReadResult = false;
                        int door = 0;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            // For another characteristic door stays 0 and is returned as success.
                            if (TextUtils.equals(characteristicUuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    // The mask yields 0 to 255; 0xFF means no usable state and is
                                    // not uploaded.
                                    door = decryptData[0] & 0xff;
                                    if (door != 0xFF) {
                                        long statusTime = StackL2.parseStatusTime(decryptData);
                                        syncLockDoorStatus(lockUuid, 0, door, statusTime);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("door: " + door);
                            callback.onSuccess(door);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else {
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Reads the lock battery over the standard Battery Service and Battery Level characteristic
     * UUIDs, but the value is still decrypted with lockUuid from index 16 and sign-checked like
     * the other reads. While connecting it answers 0xFF at once. A level from 1 to 100 is also
     * uploaded without waiting.
     */
    @Override
    public void getLockBattery(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api getLockBattery-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if(mYDBleManager.getBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
            MyLogger.ddLog(TAG).i("read lock battery ble connecting");
            callback.onSuccess(0xFF);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        mIsCallReadResult = false;
                        int battery = 0xFF;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            if (TextUtils.equals(characteristicUuid, "00002a19-0000-1000-8000-00805f9b34fb")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                // The key is lockUuid from index 16; a shorter uuid throws and
                                // ends as BLE_ERROR_READ_CHARACTERISTIC.
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    battery = decryptData[0] & 0xff;
                                    // 0 and values above 100, including the 0xFF fallback, are
                                    // returned but not uploaded.
                                    if(battery > 0 && battery <= 100) {
                                        syncLockBatteryToServer(lockUuid, battery, callback);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("lock battery: " + battery);
                            callback.onSuccess(battery);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        } else {
                            callback.onFailure(YDCode.BLE_ERROR_READ_CHARACTERISTIC, YDCode.toString(YDCode.BLE_ERROR_READ_CHARACTERISTIC));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Sends setting type 16 with status, then maps the lock's answer to a server level and uploads
     * it with the trash mode. status 1 gives level 0. status 2 maps the lock's seconds: 0 to 1, 60
     * to 2, 300 to 3, 600 to 4, 1800 to 5, 3600 to 6, others to 1. Any other status leaves level
     * 0.
     */
    @Override
    public void setAutoLock(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 16, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                } else if(stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int auto_lock_time = 0;
                // resultData[0] is the lock's current auto-lock time in seconds; it is read
                // whatever the status.
                int autoLockTimeSet = (int) resultData[0]; //60/300/600/1800/3600表示不同的自动落锁时间
                // Example: status 2 with the lock reporting 600 gives level 4; status 2 with 45
                // gives 1; status 1 gives 0.
                if (status == 1) {
                    auto_lock_time = 0;
                } else if (status == 2) {
                    if (autoLockTimeSet == 0) {
                        auto_lock_time = 1;
                    } else if (autoLockTimeSet == 60) {
                        auto_lock_time = 2;
                    } else if (autoLockTimeSet == 300) {
                        auto_lock_time = 3;
                    } else if (autoLockTimeSet == 600) {
                        auto_lock_time = 4;
                    } else if (autoLockTimeSet == 1800) {
                        auto_lock_time = 5;
                    } else if (autoLockTimeSet == 3600) {
                        auto_lock_time = 6;
                    } else {
                        auto_lock_time = 1;
                    }
                }

                // resultData[1] is the trash mode reported by the lock, forwarded to the server
                // unchanged.
                int trash_mode = (int) resultData[1]; //垃圾模式
                MyLogger.ddLog(TAG).i("auto_lock_time: " + auto_lock_time + ", trash_mode: " + trash_mode);
                // The caller's result is the server sync's result; the busy flag is already free.
                syncAutoLockStatus(lockUuid, auto_lock_time, trash_mode, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Sends setting type 17 where status is the time in seconds, then uploads its server level
     * with trash mode 0. Levels: 0 to 1, 60 to 2, 300 to 3, 600 to 4, 1800 to 5, 3600 to 6; any
     * other value keeps the default 1. Example: 1800 gives 5 and 45 gives 1.
     */
    @Override
    public void setAutoLockTime(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoLockTime-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 17, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                } else if(stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int auto_lock_time = 1; //默认是1
                if (status == 0) {
                    auto_lock_time = 1;
                } else if (status == 60) {
                    auto_lock_time = 2;
                } else if (status == 300) {
                    auto_lock_time = 3;
                } else if (status == 600) {
                    auto_lock_time = 4;
                } else if (status == 1800) {
                    auto_lock_time = 5;
                } else if (status == 3600) {
                    auto_lock_time = 6;
                }

                // Trash mode is sent as 0 here, whatever the lock's setting.
                syncAutoLockStatus(lockUuid, auto_lock_time, 0, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Sends setting type 15 with status, then uploads server status 2 when status is 3 and 1 for
     * any other value.
     */
    @Override
    public void setAutoUnlock(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoUnlock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 15, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_FOUND));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_SCANNING));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int autoUnlockStatus = 1;
                if (status == 3) {
                    autoUnlockStatus = 2;
                }
                syncAutoUnlockStatus(lockUuid, autoUnlockStatus, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (code == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (code == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (code == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Stores the alarm time on the manager, then sends setting type 2 with status. The server
     * level is 0 unless status is 1; then the time maps 0 to 1, 60 to 2, 300 to 3, 600 to 4, 1800
     * to 5, 3600 to 6, others to 1. Example: status 1 and 1800 give 5, status 1 and 90 give 1,
     * status 0 gives 0.
     */
    @Override
    public void setUnlockAlarm(final String lockUuid, final int status, final int time, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setUnlockAlarm-------------");

        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        // Set on the manager before the setting is sent, so the time is already stored when type 2
        // goes to the lock, and it stays stored if that step fails.
        mYDBleManager.setUnlockAlarmTime(time);

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 2, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                int value = 0;  // 默认为关闭
                // 报警时间（秒）转换为服务器使用的档位
                if (status == 1) {
                    if (time == 0) {
                        value = 1;
                    } else if (time == 60) {
                        value = 2;
                    } else if (time == 300) {
                        value = 3;
                    } else if (time == 600) {
                        value = 4;
                    } else if (time == 1800) {
                        value = 5;
                    } else if (time == 3600) {
                        value = 6;
                    } else {
                        value = 1;
                    }
                }

                // The caller's result is the server upload's result.
                syncUnlockAlarmStatus(lockUuid, value, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (errorCode == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }
        });
    }

    /**
     * Sends setting type 18 with status, then uploads the same status unchanged to the server;
     * that upload decides the caller's result.
     */
    @Override
    public void setDoorAjarAlarm(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setDoorAjarAlarm-------------");

        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 18, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                syncAjarAlarmStatus(lockUuid, status, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (errorCode == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Sends setting type 19 with status, then uploads the same status; the server's answer is the
     * caller's result.
     */
    @Override
    public void setTrashMode(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setTrashMode-------------");

        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 19, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                syncTrashModeStatus(lockUuid, status, callback);

            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (errorCode == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Sends setting type 20 with status. The lock answers with its lock status, auto-lock time in
     * seconds and trash mode, and these go to the server with status. Example: lock status 2 and
     * time 300 give level 3; lock status 2 and time 45 stay 1; lock status 1 gives 0; any other
     * lock status leaves -1.
     */
    @Override
    public void setDoorSensor(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setDoorSensor-------------");

        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 20, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // data must hold three Integers: lock status, time in seconds and trash mode.
                int lockStatus = (int) data[0];
                int unlockTime = (int) data[1];
                int trash_mode = (int) data[2];

                int auto_lock_time = -1;

                // 自动上锁时间（秒）转换为服务器使用的档位
                if (lockStatus == 1) {
                    auto_lock_time = 0;
                } else if (lockStatus == 2) {
                    // Level 1 is preset for lock status 2, so a time not in the table keeps 1.
                    auto_lock_time = 1;
                    if (unlockTime == 0) {
                        auto_lock_time = 1;
                    } else if (unlockTime == 60) {
                        auto_lock_time = 2;
                    } else if (unlockTime == 300) {
                        auto_lock_time = 3;
                    } else if (unlockTime == 600) {
                        auto_lock_time = 4;
                    } else if (unlockTime == 1800) {
                        auto_lock_time = 5;
                    } else if (unlockTime == 3600) {
                        auto_lock_time = 6;
                    }
                }

                MyLogger.ddLog(TAG).i("auto_lock_time: " + auto_lock_time + "trash_mode: " + trash_mode);

                // status, the derived level and the trash mode are uploaded together.
                syncDoorSensorStatus(lockUuid, status, auto_lock_time, trash_mode, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (errorCode == 5021) {
                    callback.onFailure(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SET_LOCK_STATUS_FAIL));
                } else if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Reads all settings from the lock into a LockStatusInfo, then uploads it with the private
     * overload of the same name; the caller receives that same object once the upload succeeds.
     */
    @Override
    public void syncLockSettingStatus(final String lockUuid, final YDCallback.BleCallback<LockStatusInfo, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api syncLockSettingStatus-------------");

        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }

        mLastCommunicationFinish = false;

        // The busy flag is freed when the read ends, before the upload.
        mYDBleManager.getLockInfo(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_CONNECTED));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_SCANNING));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(YDStage.BLE_STAGE_FOUND));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                LockStatusInfo lockStatusInfo = (LockStatusInfo) data[0];
                // The qualified call picks the private three-argument overload that uploads the
                // info, not this public method.
                YDBleOpenApiImpl.this.syncLockSettingStatus(lockUuid, lockStatusInfo, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                } else if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });
    }

    /**
     * Passes the switch to MyLogger; with logging off, the log lines in this class produce
     * nothing.
     */
    @Override
    public void enableLog(boolean enable) {
        MyLogger.enableLog(enable);
    }

    @Override
    public void setLogSavePath(String path) {
        MyLogger.ddLog(TAG).i("-------------call api setLogSavePath------------- path: " + path);
        if (!TextUtils.isEmpty(path)) {
            mLogPath = path;
            YDLoggerSave.ddLog().setLogSavePath(path);
        }
    }

    /**
     * Returns the manager's connection state only when the current connection belongs to lockUuid;
     * otherwise, and before initialize, it returns 0.
     */
    @Override
    public int getBleConnectStatus(String lockUuid) {
        if (mYDBleManager == null) {
            return 0;
        }

        if (mYDBleManager.isBleConnectCurrentLock(lockUuid)) {
            return mYDBleManager.getBleConnectState();
        } else {
            return 0;
        }
    }

    /**
     * 同步门锁信息给服务器
     *
     * @param uuid 锁的唯一标识
     * @param lockVersionInfo 门锁信息实体类
     */
    private void syncLockVersionToServer(String uuid, LockVersionInfo lockVersionInfo, final YDCallback.BleCallback<Void, YDStage<Integer>> callback) {
        // Uploads version info and reports success with no value. Unlike uploadLockVersionToServer
        // it does not single out 4007 or 4018; every failure is OTHER_ERROR_SYNC_VERSION_TO_SERVER
        // with the server's text.
        HttpMethod4C.syncToServerLockVersionInfo(mContext, uuid, lockVersionInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER, message);
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER, message);
            }
        });
    }

    /**
     * 上传门锁信息给服务器
     *
     * @param uuid 锁的唯一标识
     * @param lockVersionInfo 门锁信息实体类
     */
    private void uploadLockVersionToServer(String uuid, final LockVersionInfo lockVersionInfo, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        // Uploads version info and on success returns the same object that was uploaded. 4007 and
        // 4018 map to token and login errors; other failures carry the server's text.
        HttpMethod4C.syncToServerLockVersionInfo(mContext, uuid, lockVersionInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(lockVersionInfo);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER, message);
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER, message);
            }
        });
    }

    /**
     * 上传门锁状态
     *
     * @param uuid     锁的唯一标识
     */
    private void syncLockDoorStatus(String uuid, int hardlock, int door_status, long last_unlock_time) {
        // Fire-and-forget upload of hard-lock state, door state and time; every outcome is
        // ignored. Callers pass 0 for whichever value they did not read.
        HttpMethod4C.syncLockDoorStatus(mContext, uuid, hardlock, door_status, last_unlock_time, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * 自动锁定状态
     *
     * @param lockUuid 门锁唯一ID
     * @param trash_mode 垃圾模式状态
     */
    private void syncAutoLockStatus(String lockUuid, int status, int trash_mode, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Uploads the server auto-lock level and trash mode. 4007 and 4018 map to token and login
        // errors; other failures and wrong answers become OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER.
        HttpMethod4C.syncAutoLockStatus(mContext, lockUuid, status, trash_mode, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * Uploads the unlock alarm level computed in setUnlockAlarm, with the same error mapping as
     * the other setting syncs.
     */
    private void syncUnlockAlarmStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncUnlockAlarmStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * 上传门锁音量状态
     *
     * @param lockUuid 门锁唯一ID
     */
    private void syncLockVolume(String lockUuid, int volume, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Uploads the server volume (0, 50 or 100 from setLockVolume); same error mapping as the
        // other setting syncs.
        HttpMethod4C.syncLockVolume(mContext, lockUuid, volume, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * 上传自动开锁状态
     *
     * @param lockUuid 门锁唯一ID
     */
    private void syncAutoUnlockStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Uploads the auto-unlock status (1 or 2 from setAutoUnlock); same error mapping.
        HttpMethod4C.syncAutoUnlockStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * Uploads the door ajar alarm status as given by the caller; same error mapping.
     */
    private void syncAjarAlarmStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncAjarAlarmStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * Uploads the trash mode status as given; same error mapping.
     */
    private void syncTrashModeStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncTrashModeStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    /**
     * Uploads the door sensor status with the auto-lock level and trash mode derived in
     * setDoorSensor; same error mapping.
     */
    private void syncDoorSensorStatus(String lockUuid, int status, int auto_lock, int trash_mode, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncDoorSensorStatus(mContext, lockUuid, status, auto_lock, trash_mode, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });

    }

    /**
     * 上传门锁设置状态
     *
     * @param uuid     锁的唯一标识
     * @param lockStatusInfo 门锁状态实体类
     */
    private void syncLockSettingStatus(String uuid, final LockStatusInfo lockStatusInfo, final YDCallback.BleCallback<LockStatusInfo, YDStage> callback) {

        // Uploads the full settings read from the lock; on success the caller receives the same
        // LockStatusInfo.
        HttpMethod4C.syncLockSettingStatus(mContext, uuid, lockStatusInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(lockStatusInfo);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    // 同步键盘状态
    private void syncKeypadStatus(String uuid, final int status, final YDCallback.BleCallback<Integer, YDStage> callback) {
        // Uploads the keypad status and, on success, returns that status (1 or 2) as the caller's
        // result.
        HttpMethod4C.syncKeypadStatus(mContext, uuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(status);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                } else if (errorCode == 4018) {
                    callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                } else {
                    callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER, YDCode.toString(YDCode.OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER));
            }
        });
    }

    // 同步门锁电池信息给服务器
    private void syncLockBatteryToServer(String uuid, final int battery, final YDCallback.BleCallback<Integer, YDStage> callback) {
        // Fire-and-forget battery upload; null is passed as the second argument, and callback is
        // not used, so the caller never learns the upload's outcome.
        HttpMethod4C.uploadBattery(mContext, null, uuid, battery, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * Fire-and-forget keypad battery upload; getKeypadBattery passes the keypad uuid as lockUuid,
     * and callback is not used.
     */
    private void syncKeypadBatteryToServer(String lockUuid,
                                           final int battery,
                                           final YDCallback.BleCallback<Integer, YDStage> callback) {
        HttpMethod4C.syncKeypadBattery(mContext, lockUuid, battery,
                new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... values) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }

                    @Override
                    public void onWrong(String errMsg) {

                    }
                });
    }

    /**
     * Scans for gateways for overtime, reporting each new device once as a BleCenter whose methods
     * read its Wi-Fi list, put it online or configure its access point. Scan filtering is disabled
     * for the scan and restored on stop or cancel. Nothing is called back when the manager is
     * missing or Bluetooth is off; only a log line is written.
     */
    @Override
    public void scanBleCenter(int overtime, String needscan_deviceModel, final YDCallback.BleCenterFoundCallback callback) {
        MyLogger.ddLog(TAG).i("-------------call api scanBleCenter-------------");
        setLogSavePath(mLogPath);
        if (null == mYDBleManager) {
            MyLogger.ddLog(TAG).i("scanBleCenter not init YDBleOpenApi");
            return;
        }
        //检测蓝牙状态，不打开蓝牙功能，将不扫描结果回调
        if (!mYDBleManager.isBluetoothEnabled()) {
            MyLogger.ddLog(TAG).i("scanBleCenter not open ble");
            return;
        }
        // One HTTP helper is shared by every BleCenter found in this scan.
        final HttpMethod4C method4c = new HttpMethod4C();

        // Keyed by MAC, so each gateway is reported once per scan even though advertisements
        // repeat.
        final HashMap<String, BleCenter> centerHashMap = new HashMap<>();
        //防止连接其它设备时出错
        mYDBleManager.clearCurrentLockMac();
        //指定名称扫描的时候，过滤条件修改，避免过滤导致无法扫描
        BleScanConfig.setNotSetScanFilter(true);
        // Name and id are derived from the platform secret, as in bindLock, for the second
        // matching rule below.
        final String BindDeviceName = DingUtils.getBindDeviceName(mPlatformSecret);
        final int BindDeviceId = DingUtils.getBindDeviceId(mPlatformSecret, needscan_deviceModel);
        mYDBleManager.startLeScan(overtime, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                callback.onScanStart();
            }

            @Override
            public void onDeviceFounded(BluetoothDevice bluetoothDevice, String model, int rssi, byte[] scanRecord) {
                // The raw advertisement is parsed here, so the name and manufacturer data come
                // from the scan record itself.
                ScanRecordUtil.ScanRecordBean scanRecordBean = ScanRecordUtil.parseFromBytes(scanRecord);

                boolean needdo_common = false;
                final BluetoothDevice device = bluetoothDevice;
                String WZ_515_Model = "Wyze Lock";
                MyLogger.ddLog(TAG).i("model:" + model);

                // Advertisements without manufacturer data are dropped before any name check.
                if (scanRecordBean.manufacturerData == null) return;
                if (scanRecordBean.localName != null && scanRecordBean.localName.contains("DD")) {
                    MyLogger.ddLog(TAG).i("找到了");
                }

                byte[] manufactoryData = scanRecordBean.manufacturerData;
                // First rule: exactly 10 bytes of manufacturer data, a local name containing "DD-"
                // and a fixed byte pattern in the data. Second rule: the local name equals the
                // platform bind name and the model supports the bind id.
                if (manufactoryData.length == 10 && scanRecordBean.localName != null
                        && scanRecordBean.localName.contains("DD-")
                        && BytesUtilsBE.byte2HexStr(manufactoryData).contains("D9 D9 0A")) {
                    //自己公司的特征
                    needdo_common = true;
                } else if (TextUtils.equals(scanRecordBean.localName, BindDeviceName)
                        && DingUtils.isSupportBind(model, BindDeviceId)) {
                    //指定厂家的扫描，按照指定厂家名称和model进行
                    needdo_common = true;
                }
                if (!needdo_common) return;


                // Already reported in this scan, so no second BleCenter is created.
                if (centerHashMap.containsKey(device.getAddress())) {
                    return;
                }
                String ydwz515_ddDeviceInfo = null;
                //获得设备序列号
                String sn_base64;
                // The serial for a WZ_515_Model name and for bind-name matches comes from the
                // manufacturer data; a "DD-" name gives a serial built from the name.
                if (TextUtils.equals(scanRecordBean.localName, WZ_515_Model)) {
                    sn_base64 = DingUtils.getBindDeviceSn(scanRecordBean.manufacturerData);
                } else if (scanRecordBean.localName.startsWith("DD-")) {
                    // Example: local name DD-AB12 gives the serial cnjlAB12; setAp strips "cnjl"
                    // again before sending it to the gateway.
                    ydwz515_ddDeviceInfo = scanRecordBean.localName.replace("DD-", "cnjl");
                    sn_base64 = ydwz515_ddDeviceInfo;
                } else {
                    sn_base64 = DingUtils.getBindDeviceSn(scanRecordBean.manufacturerData);
                }
                MyLogger.ddLog(TAG).d("设备序列号：" + sn_base64);

                // The BleCenter keeps MAC, name, serial and signal strength; its overridden
                // methods use this class's manager, busy flag and polling state.
                BleCenter bleCenter = new BleCenter(device.getAddress(), device.getName(),
                        sn_base64, rssi) {
                    @Override
                    public void getWifiList(final Context context, final YDCallback.BleCallback<List<String>, YDStage<Void>> callback) {
                        MyLogger.ddLog(TAG).i("-------------call api getWifiList-------------");
                        if (!mLastCommunicationFinish) {
                            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
                            return;
                        }
                        mLastCommunicationFinish = false;
                        // The manager holds a single connection, so connecting here replaces a
                        // connection to another device.
                        if (!mYDBleManager.isConnectByMac(getMac())) {
                            //进行连接操作
                            mYDBleManager.connectGattByMac(getMac(), new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                                    mYDBleManager.getWifiFromBleCenter(new YDBleCallback.GeneralCallback() {
                                        @Override
                                        public void onSuccess(Object... values) {
                                            mLastCommunicationFinish = true;
                                            MyLogger.ddLog(TAG).i("getWifiFromBleCenter onSuccess 1 ");
                                            //蓝牙连接正常，结果通过callback中返回
                                            List<String> wifiList = (List<String>) values[0];
                                            if (callback != null) {
                                                callback.onSuccess(wifiList);
                                            }
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            mLastCommunicationFinish = true;
                                            MyLogger.ddLog(TAG).e("getWifiList error," + errCode);
                                            if (callback != null) {
                                                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                            }
                                        }

                                        @Override
                                        public void onProgress(int stage, String description) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    MyLogger.ddLog(TAG).e(" connect before getWifiList error," + errCode);
                                    if (callback != null) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {
                                    // Connect stage codes are passed through unmapped.
                                    callback.onStage(new YDStage<Void>(stage));
                                }
                            });
                        } else {
                            //当前蓝牙是连接状态执行获取列表的操作
                            callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                            mYDBleManager.getWifiFromBleCenter(new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    MyLogger.ddLog(TAG).i("getWifiFromBleCenter onSuccess 2 ");
                                    //蓝牙连接正常，结果通过callback中返回
                                    mLastCommunicationFinish = true;
                                    List<String> wifiList = (List<String>) values[0];
                                    if (callback != null) {
                                        callback.onSuccess(wifiList);
                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    MyLogger.ddLog(TAG).e("getWifiList error," + errCode);
                                    if (callback != null) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {

                                }
                            });

                        }
                    }

                    //网关激活操作，只管网关上网，不对服务器做请求操作
                    @Override
                    public void activateNet(Context context, final YDCallback.BleCallback<Void, YDStage<Void>> callback) {
                        // Puts the gateway online, connecting first when needed. It first stops
                        // any running setAp poll. It is rejected only when the busy flag is set
                        // and this gateway is connected; otherwise it proceeds without claiming
                        // the flag and sets it true when done. Success is posted to mUIHandler,
                        // and failures are called directly.
                        MyLogger.ddLog(TAG).i("-------------call api activateNet-------------");
                        loopRequestInterruptForCenterInNet = true;//通知智能等待停下来

                        // A busy flag held by an operation on another device does not block
                        // activation.
                        if (!mLastCommunicationFinish && mYDBleManager.isConnectByMac(getMac())) {
                            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
                            return;
                        }
                        if (!mYDBleManager.isConnectByMac(getMac())) {
                            //没有连接的时候连接后操作，同时只能有一个连接
                            mYDBleManager.connectGattByMac(getMac(), new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    if (callback != null) {
                                        callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                                    }
                                    mYDBleManager.activateNet(new YDBleCallback.GeneralCallback() {
                                        @Override
                                        public void onSuccess(Object... values) {
                                            MyLogger.ddLog(TAG).i("activateNet success");
                                            mLastCommunicationFinish = true;
                                            if (callback != null) {
                                                // Posted so onSuccess runs on mUIHandler's thread.
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onSuccess(null);
                                                    }
                                                });

                                            }
                                        }

                                        @Override
                                        public void onError(final int errCode, final String errMsg) {
                                            MyLogger.ddLog(TAG).i("activateNet onError " + errCode + errMsg);
                                            mLastCommunicationFinish = true;
                                            if (callback != null) {
                                                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                            }
                                        }

                                        @Override
                                        public void onProgress(int stage, String description) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    MyLogger.ddLog(TAG).i("connect fail before activateNet");
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {
                                    if (callback != null) {
                                        callback.onStage(new YDStage<>(stage));
                                    }
                                }
                            });
                        } else {
                            //当前蓝牙是连接状态执行激活的操作
                            if (callback != null) {
                                callback.onStage(new YDStage<>(YDStage.BLE_STAGE_CONNECTED));
                            }
                            mYDBleManager.activateNet(new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(null);
                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {

                                }
                            });
                        }
                    }

                    @Override
                    public void setApInfo(final Context context, String name, String password, final YDCallback.BleCallback<String, YDStage<Integer>> callback) {
                        MyLogger.ddLog(TAG).i("-------------call api setApInfo-------------");
                        final ApInfo apInfo = new ApInfo();
                        apInfo.ssid = name;
                        apInfo.pwd = password;
                        if (!mLastCommunicationFinish) {
                            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
                            return;
                        }
                        mLastCommunicationFinish = false;

                        MyLogger.ddLog(TAG).i("调用setApInfo " + apInfo.ssid);
                        // Captures the BleCenter because inside the nested callbacks 'this' refers
                        // to the callback objects.
                        final BleCenter that = this;
                        method4c.bleCenterNetAccess(context, this.getSn(), apInfo.ssid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... values) {
                                int errorno = (Integer) values[0];
                                // values[1] and values[2] are read only for errorno 0 and stored
                                // on apInfo for setAp.
                                if (errorno == 0) {
                                    apInfo.serviceId = (String) values[1];
                                    apInfo.masterServer = (String) values[2];
                                    MyLogger.ddLog("YDBleApi").i("设置的apInfo" + apInfo.ssid + " "
                                            + apInfo.serviceId + " " + apInfo.masterServer);
                                    if (!mYDBleManager.isConnectByMac(that.getMac())) {
                                        //蓝牙未连接的时候建立连接
                                        mYDBleManager.connectGattByMac(that.getMac(), new YDBleCallback.GeneralCallback() {
                                            @Override
                                            public void onSuccess(Object... values) {
                                                setAp(context, apInfo, that, callback);
                                            }

                                            @Override
                                            public void onError(int errCode, String errMsg) {

                                                mLastCommunicationFinish = true;
                                                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                                            }

                                            @Override
                                            public void onProgress(int stage, String description) {

                                            }
                                        });
                                    } else {
                                        setAp(context, apInfo, that, callback);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                mLastCommunicationFinish = true;
                                callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                            }

                            @Override
                            public void onWrong(String errMsg) {
                                mLastCommunicationFinish = true;
                                callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                            }
                        });
                    }
                };
                // Tagged with MAC and manufacturer data, stored by MAC and handed to the caller.
                MyLogger.ddLog(TAG).i("找到网关了");
                bleCenter.setMsg(bleCenter.getMac() + " - " + BytesUtilsBE.byte2HexStr(scanRecordBean.manufacturerData));
                centerHashMap.put(bluetoothDevice.getAddress(), bleCenter);
                callback.onCenterFounded(bleCenter);
            }

            @Override
            public void onScanStop() {
                //恢复扫描过滤条件
                BleScanConfig.setNotSetScanFilter(false);
                // Filtering is restored before the caller hears the scan stopped.
                callback.onScanStop();
            }

            @Override
            public void onScanCancel() {
                //恢复扫描过滤条件
                BleScanConfig.setNotSetScanFilter(false);
            }
        });
    }

    /**
     * Sends the access-point info to the gateway with the serial minus its "cnjl" prefix. A
     * success with values ends here and frees the flag without calling back. An empty success
     * starts a background loop that polls the server about once a second, up to 180 answered
     * checks, until the gateway is online.
     */
    private void setAp(final Context context, final ApInfo apInfo, final BleCenter that, final YDCallback.BleCallback<String, YDStage<Integer>> callback) {

        final HttpMethod4C method4c = new HttpMethod4C();
        mYDBleManager.setApInfo(apInfo, that.getSn().replace("cnjl",""), new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // Success values mean the gateway answered without the network step; the busy flag
                // is freed and no callback follows.
                if (values.length != 0) {
                    mLastCommunicationFinish = true;
                    return;
                }
                // Polling state is reset for this loop: no request outstanding, not interrupted,
                // 180 polls left and no wrong answers yet.
                requestResponse = true;
                loopRequestInterruptForCenterInNet = false;
                loopRequestCount = 180;
                wrongTimes = 0;
                // The first wait stage carries 0 elapsed polls.
                callback.onStage(new YDStage<>(YDStage.CENTER_IN_NET_STAGE_WAIT, 0));

                // A previous task is cancelled with interruption; its sleep ends early and its
                // next isCancelled check returns.
                if (mAsyncTask != null) {
                    if (mAsyncTask.isCancelled() == false) {
                        mAsyncTask.cancel(true);
                        mAsyncTask = null;
                    }
                }

                // AsyncTask.execute runs on the shared serial background executor, so this loop
                // can start only after earlier AsyncTasks in the process finish.
                mAsyncTask = new AsyncTask<ApInfo, Void, Void>() {
                    @Override
                    protected Void doInBackground(ApInfo... params) {
                        final ApInfo info = params[0];
                        MyLogger.ddLog(TAG).i("doInBackground " + info.ssid + " " + info.serviceId);
                        // The loop ends when interrupted, when polls run out or when cancelled;
                        // the one-second sleep means it passes many times while a request is
                        // pending.
                        while (!loopRequestInterruptForCenterInNet && loopRequestCount > 0) {
                            if (isCancelled()) {
                                return null;
                            }
                            // A request goes out only after the previous one was answered, so at
                            // most one is outstanding.
                            if (requestResponse) {
                                requestResponse = false;
                                method4c.bleCenterNetStateCheck(context, that.getSn(), info.serviceId, new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... values) {
                                        // Success counts as a poll, stops the loop, frees the flag
                                        // and returns the gateway serial to the caller.
                                        loopRequestCount--;
                                        requestResponse = true;
                                        loopRequestInterruptForCenterInNet = true;
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("bleCenterNetStateCheck  onSuccess");
                                        callback.onSuccess(that.getSn());
                                    }

                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        // 5006 means the gateway is not online yet: the poll is
                                        // counted and another follows. Example: after five 5006
                                        // answers 175 polls remain, and the stage reports 180 -
                                        // 175 = 5.
                                        if (errCode == 5006) {
                                            //继续请求
                                            loopRequestCount--;
                                            requestResponse = true;
                                            if (loopRequestCount <= 0) {
                                                mLastCommunicationFinish = true;
                                                callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                            } else {
                                                callback.onStage(new YDStage<>(YDStage.CENTER_IN_NET_STAGE_WAIT, 180 - loopRequestCount));
                                            }
                                        } else {
                                            //结束请求
                                            MyLogger.ddLog(TAG).i("state check loop timeout ");
                                            // Any other error code ends the loop at once with
                                            // NET_ERROR_SERVER_RETURN.
                                            mLastCommunicationFinish = true;
                                            loopRequestInterruptForCenterInNet = true;
                                            callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                        }
                                    }

                                    @Override
                                    public void onWrong(String errMsg) {
                                        loopRequestCount--;
                                        requestResponse = true;
                                        // Wrong answers count toward the poll limit and separately
                                        // toward wrongTimes.
                                        wrongTimes++;

                                        // Ends on no polls left or on the fourth wrong answer;
                                        // otherwise the elapsed count is reported.
                                        if (loopRequestCount <= 0 || wrongTimes > 3) {
                                            mLastCommunicationFinish = true;
                                            loopRequestInterruptForCenterInNet = true;
                                            callback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                                        } else {
                                            callback.onStage(new YDStage<>(YDStage.CENTER_IN_NET_STAGE_WAIT, 180 - loopRequestCount));
                                        }
                                    }
                                });
                            }
                            // An InterruptedException from cancel(true) is swallowed here; the
                            // loop then sees isCancelled and returns.
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {

                            }
                        }
                        return null;
                    }
                };
                MyLogger.ddLog(TAG).i("开始轮询 " + apInfo.ssid + " " + apInfo.serviceId);
                mAsyncTask.execute(apInfo);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The gateway rejected the access-point info or the connection failed: the flag is
                // freed, any poll is stopped and a disconnect is reported.
                mLastCommunicationFinish = true;
                loopRequestInterruptForCenterInNet = true;
                MyLogger.ddLog(TAG).i("设置ApInfo 失败:"+errCode+errMsg);
                callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
            }

            @Override
            public void onProgress(int stage, String description) {

            }
        });

    }

    /**
     * Registers, or with a null callback clears, the manager's lock event listener. With Bluetooth
     * off the failure is reported, but registration still goes ahead.
     */
    @Override
    public void setLockEventListener(final String lockMac, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockEventListener-------------callback: " + callback);
        if (mYDBleManager == null) {
            if (callback != null) {
                callback.onFailure(-1, "not init YDBleOpenApi");
            }
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            if (callback != null) {
                callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            }
        }

        // A null callback is the way to unregister.
        if (callback == null) {
            mYDBleManager.setLockEventListener(null);
            return;
        }

        // Each lock event notification reaches the caller as its event id.
        mYDBleManager.setLockEventListener(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                int eventId = (int) resultData[0];
                callback.onSuccess(eventId);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }
        });
    }

    /**
     * Uploads the lock's fingerprint list to the server under the busy flag. Stages are only
     * logged. 6001, 4007 and 4018 map as elsewhere; any other code becomes
     * OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL.
     */
    @Override
    public void uploadFingerPrintList(final String lockMac, final YDCallback.BleCallback<List<FingerPrint>, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api uploadFingerPrintList-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(YDCode.BLE_ERROR_BLE_DISABLE, YDCode.toString(YDCode.BLE_ERROR_BLE_DISABLE));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH, YDCode.toString(YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH));
            return;
        }
        mLastCommunicationFinish = false;
        // Reads the lock's fingerprint list and uploads it to the server; the uploaded list is the
        // result.
        mYDBleManager.updateFpListToServer(mContext, lockMac, new YDBleCallback.OperateFpCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                MyLogger.ddLog(TAG).i("upload fingerprint list stage: " + state);
            }

            @Override
            public void onProgress(int stage, String message) {
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // Unchecked cast: objects[0] must hold a List of FingerPrint.
                callback.onSuccess((List<FingerPrint>) objects[0]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                MyLogger.ddLog(TAG).e("upload fingerprint list error code: " + code + ", msg: " + error);
                switch (code) {
                    case 6001:
                        callback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                        break;
                    case 4007:
                        callback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                        break;
                    case 4018:
                        callback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                        break;
                    default:
                        callback.onFailure(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL, YDCode.toString(YDCode.OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL));
                        break;
                }
            }
        });
    }

}
