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

public class YDBleOpenApiImpl extends YDBleOpenApi {

    private static final String TAG = "YDBleOpenApiImpl";

    private Context mContext;
    private YDBleManager mYDBleManager = null;
    private boolean mIsCallOpenLockResult = true;
    private boolean mIsCallReadResult = true;
    /**
     * Process-wide busy flag shared by every instance. Each operation refuses with 1011 while it
     * is false and sets it to false before starting. Every terminal callback must set it back to
     * true, or all later calls keep failing with 1011.
     */
    public static boolean mLastCommunicationFinish = true;
    private static String mPlatformSecret = "YOUR_PLATFORM_SECRET";
    private String mLogPath;
    private boolean isBleInterrupt;
    private static final int HANDLE_MSG_CHECK_CENTER = 1001;
    private BluetoothDevice bluetoothDevice = null;
    private int loopRequestCount = 10;
    private boolean requestResponse = true;
    private boolean loopRequestInterruptForCenterInNet = false;
    private int wrongTimes = 0;

    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
        }
    };


    protected YDBleOpenApiImpl() {
    }

    private AsyncTask<ApInfo, Void, Void> mAsyncTask = null;

    @Override
    public void initialize(Context context, String saas_url, String client_id,
                           String access_token, String key, String secret, YDCallback.CommonCallback<Void> callback) {
        // Keeps the application context, so a passed Activity is not held for the lifetime of this
        // object.
        mContext = context.getApplicationContext();
        mYDBleManager = YDBleManager.getInstance();
        YDAsyncHttpClient.setKey(key);
        YDAsyncHttpClient.setSecret(secret);
        // A new initialize clears a busy flag left false by an earlier session.
        mLastCommunicationFinish = true;
        YDLoggerSave.ddLog().writeToFileEnable(mContext);
        mPlatformSecret = secret;
        MyLogger.ddLog(TAG).i("init permission coarse: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") +
                ", find: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") + ", isLocationEnable: " + DingUtils.isLocationEnable(mContext));
        if (!TextUtils.isEmpty(secret)) {
            // The crypt secret is the first 16 characters of secret, so a non-empty secret shorter
            // than 16 characters throws StringIndexOutOfBoundsException here.
            YDBleManager.getInstance().setCryptSecret(secret.substring(0, 16));
        }
        if (!TextUtils.isEmpty(client_id)) {
            YDBleManager.getInstance().setPhoneNum(context, client_id);
        }
        if (!TextUtils.isEmpty(access_token)) {
            YDBleManager.getInstance().setAccessToken4C(context, access_token);
        }
        YDBleManager.getInstance().initialize(context, callback);
    }

    @Override
    public boolean isInitialize() {
        // Reports false until initialize has set the context and manager and the platform secret
        // is non-empty.
        if (mContext == null || mYDBleManager == null || TextUtils.isEmpty(mPlatformSecret)) {
            MyLogger.ddLog(TAG).i("not initialize");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void updateAccessToken(Context context, String access_token) {
        if (!TextUtils.isEmpty(access_token)) {
            YDBleManager.getInstance().setAccessToken4C(context, access_token);
        }
    }

    @Override
    public void switchLock(String lockUuid, String mac) {
        MyLogger.ddLog(TAG).i("call api switchLock ,lockUuid：: " + lockUuid + ", mac: " + mac);
        setLogSavePath(mLogPath);
        // Without initialize this returns silently, unlike the other calls, which report -1 to
        // their callback.
        if (null == mYDBleManager) {
            return;
        }
        mYDBleManager.setActionMode(-1);
        mYDBleManager.setLockInfo(lockUuid, DingUtils.getConnectLockMac(mac));
    }

    @Override
    public void bindLock(String devicePid, YDCallback.BleCallback<DeviceRegistFinishRes, YDStage<Integer>> callback) {
        MyLogger.ddLog(TAG).i("-------------call api bindlock-------------");
        setLogSavePath(mLogPath);
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        // Pending HTTP requests and the earlier GATT callback are cleared before a new bind scan
        // starts.
        YDAsyncHttpClient.cancelAllRequests();
        isBleInterrupt = false;
        YDBleManager.getInstance().releaseConnectGattCallback();
        final String bindDeviceName = DingUtils.getBindDeviceName(mPlatformSecret);
        byte[] pidBytes = BytesUtilsBE.hexStringToBytes(devicePid);
        // Only the first two decoded bytes form bindDeviceId, so devicePid must decode to at least
        // two bytes. Any further bytes are ignored.
        final int bindDeviceId = BytesUtilsBE.getShort(pidBytes[0], pidBytes[1]);
        mYDBleManager.startLeScan(30, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                callback.onStage(new YDStage<Integer>(-1000));
            }

            @Override
            public void onDeviceFounded(BluetoothDevice device, String model, int rssi, byte[] scanBytes) {
                // 名称的绑定规则 + 指定deviceId 来查找
                if (TextUtils.equals(device.getName(), bindDeviceName)
                        && DingUtils.isSupportBind(model, bindDeviceId)) {
                    bluetoothDevice = device; //赋值才能判断成功
                    // Cancelling the scan on a match leads to onScanCancel, which starts the
                    // connection. The field must be set first, because onScanCancel only connects
                    // when it is non-null.
                    mYDBleManager.cancelLeScan();
                }
            }

            @Override
            public void onScanStop() {
                // Reached when the scan ends by itself instead of being cancelled by a match, so
                // no device with the bind name and a supported model was found.
                mLastCommunicationFinish = true;
                callback.onFailure(1003, YDCode.toString(1003));
            }

            @Override
            public void onScanCancel() {
                // 有找到设备才进行连接
                if (bluetoothDevice != null && !isBleInterrupt) {
                    callback.onStage(new YDStage<Integer>(-1001));
                    // Reset for each bind. The GATT connect onError sets it, so a 6001 error from
                    // the bind listener does not report a second 1999 failure.
                    mIsConnectCallbackFail = false;
                    mYDBleManager.setBindListener(new YDBleCallback.BindLockCallback() {

                        @Override
                        public void onProgress(int stage, String msg) {
                            MyLogger.ddLog(TAG).e("stage: " + stage + ",msg: " + msg);
                            switch (stage) {
                                case 6006:
                                    callback.onStage(new YDStage<Integer>(-2002));
                                    break;
                                case 7000:
                                    callback.onStage(new YDStage<Integer>(-2003));
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onError(int code, String error) {
                            mLastCommunicationFinish = true;
                            MyLogger.ddLog(TAG).e("code: " + code + ",error: " + error);
                            switch (code) {
                                case 4007:
                                    callback.onFailure(2006, YDCode.toString(2006));
                                    break;
                                case 4018:
                                    callback.onFailure(2007, YDCode.toString(2007));
                                    break;
                                case 6001:
                                    // Skipped when the GATT connect callback has already reported
                                    // this failure.
                                    if (!mIsConnectCallbackFail) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    }
                                    break;
                                case 6005:
                                    callback.onFailure(2001, "\u7ed1\u5b9a\u5931\u8d25");
                                    break;
                                case 6009:
                                    // 6009, 5025 and the default case pass the lock's own error
                                    // text through instead of the YDCode text.
                                    callback.onFailure(2001, error);
                                    break;
                                case 5025:
                                    callback.onFailure(2004, error);
                                    break;
                                case 5026:
                                    callback.onFailure(2005, YDCode.toString(2005));
                                    break;
                                case 50:
                                    callback.onFailure(1014, YDCode.toString(1014));
                                    break;
                                case 51:
                                    callback.onFailure(1008, YDCode.toString(1008));
                                    break;
                                case 52:
                                    callback.onFailure(1015, YDCode.toString(1015));
                                    break;
                                default:
                                    callback.onFailure(2003, error);
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(Object... data) {
                            mLastCommunicationFinish = true;
                            // The registration result is the third element; data[0] and data[1]
                            // are not used here.
                            DeviceRegistFinishRes res = (DeviceRegistFinishRes) data[2];
                            callback.onSuccess(res);
                        }

                        @Override
                        public void onStage(int stage, Object... data) {
                        }
                    });
                    mYDBleManager.connectGattByMac(bluetoothDevice.getAddress(), new YDBleCallback.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            mYDBleManager.setActionMode(7);

                            callback.onStage(new YDStage<Integer>(-1002));

                            // The config request goes out only after the action mode is set and
                            // stage -1002 is reported. Bind progress 6006 and 7000 then map to
                            // stages -2002 and -2003.
                            mYDBleManager.sendRequestConfigCommand();
                        }

                        @Override
                        public void onError(int code, String error) {
                            mLastCommunicationFinish = true;
                            mIsConnectCallbackFail = true;
                            // isBleInterrupt separates an interrupted connection (1010) from a
                            // plain connect failure (1999).
                            if (isBleInterrupt) {
                                callback.onFailure(1010,
                                        YDCode.toString(1010));
                            } else {
                                callback.onFailure(1999,
                                        YDCode.toString(1999));
                            }
                        }
                        @Override
                        public void onProgress(int stage, String msg) {
                        }
                    });

                } else {
                    mLastCommunicationFinish = true;
                    callback.onFailure(1009,
                            YDCode.toString(1009));
                }
            }
        });
    }

    @Override
    public void connectLock(String lockUuid, YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api connectLock-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006,
                    YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(1999,
                        YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
                // Same stage numbers as bindLock: -1000 when scanning starts, -1001 when
                // connecting starts. Other stages are not forwarded.
                if (stage == 5999) {
                    callback.onStage(new YDStage<Integer>(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<Integer>(-1001));
                }
            }
        });
    }

    @Override
    public void bleLogin(String uuid, YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api bleLogin-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        // Login is two steps: connect, then send the auth info. The busy flag stays false across
        // both and is released by whichever step ends the call.
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onStage(new YDStage<Integer>(-1002));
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
                        callback.onFailure(1999, YDCode.toString(1999));
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
            }
        });
    }

    @Override
    public void setWifiConfig(String ssid, String password, YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setWifiConfig-------------");
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onStage(new YDStage<Integer>(-1002));
                // The Wi-Fi settings are sent only after the connection succeeds. The busy flag is
                // released by whichever step ends the call.
                mYDBleManager.sendWifiConfigToLock(ssid, password, new YDBleCallback.GeneralCallback() {

                    @Override
                    public void onProgress(int stage, String msg) {
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        mLastCommunicationFinish = true;
                        // Success always carries 0.
                        callback.onSuccess(0);
                    }

                    @Override
                    public void onError(int code, String error) {
                        mLastCommunicationFinish = true;
                        callback.onFailure(1999, YDCode.toString(1999));
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
            }
        });
    }


    @Override
    public void openLock(final String lockUuid, final int openType, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api openlock-------------");
        MyLogger.ddLog(TAG).i("permission coarse: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") +
                ", find: " + ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") + ", isLocationEnable: " + DingUtils.isLocationEnable(mContext));
        if (null == mYDBleManager) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        // Re-armed for every call. It is cleared once a result has been delivered, so later
        // onError and onProgress events for the same call are dropped and the caller sees one
        // result.
        mIsCallOpenLockResult = true;
        mYDBleManager.openLock(mContext, 0, lockUuid, openType, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                openLockSyncTime(lockUuid);
                // data[0] is the lock's result and data[1] the value passed to the caller. data[1]
                // is read only when the result is 0.
                Integer result = (Integer) data[0];
                if (result == 0) {
                    int OT = (Integer) data[1];
                    // Cleared before reporting, so an onError arriving after this success is
                    // ignored.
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
                if (!mIsCallOpenLockResult) {
                    return;
                }
                mIsCallOpenLockResult = false;
                // Lock error codes are translated to public codes, and any unlisted code becomes
                // 2003.
                if (code == 5020) {
                    callback.onFailure(3001, YDCode.toString(3001));
                } else if (code == 2) {
                    callback.onFailure(3003, YDCode.toString(3003));
                } else if (code == Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR) {
                    callback.onFailure(1004, YDCode.toString(1004));
                } else if (code == 1) {
                    callback.onFailure(1001, YDCode.toString(1001));
                } else if (code == 3) {
                    callback.onFailure(1007, YDCode.toString(1007));
                } else if (code == 6) {
                    callback.onFailure(1005, YDCode.toString(1005));
                } else if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5028) {
                    callback.onFailure(3026, YDCode.toString(3026));
                } else if (code == 5029) {
                    callback.onFailure(3027, YDCode.toString(3027));
                } else if (code == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (code == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                }
                else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (!mIsCallOpenLockResult) {
                    return;
                }
                // 5999, 6000 and 6002 become the -1000, -1001 and -1002 stages also used by
                // bindLock. Other stages are not forwarded.
                if (stage == 5999) {
                    callback.onStage(new YDStage<Integer>(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<Integer>(-1001));
                } else if (stage == 6002) {
                    callback.onStage(new YDStage<Integer>(-1002));
                }
            }
        });
    }

    private boolean mIsConnectCallbackFail;

}
