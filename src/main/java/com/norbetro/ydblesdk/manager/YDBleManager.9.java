package com.norbetro.ydblesdk.manager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.bean.SyncFingerprintsResult;
import com.norbetro.ydblesdk.bean.SyncPwdsResult;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.util.MyLogger;
import com.norbetro.ydblesdk.util.SPUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one lock operation at a time. Every public entry point overwrites the
 * context, uuid, callback and action mode, so starting a second operation sends the first one's
 * later results to the new callback.
 */
public class YDBleManager {

    private String TAG = "YDBleManager";

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    //- 核心成员变量 -----
    private BluetoothGatt mCurGatt = null;                            // 连接成功蓝牙gatt对象
    private Context mContext = null;                               // 关联上下文
    /**
     * Static, so it is shared by all instances. It is reset to -1 each time a history sync starts.
     */
    private static int mHistoryNum = -1;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;            // 操作密码callback
    private YDBleCallback.GeneralCallback mHistoryCallback = null;                // 同步历史记录callback
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;              // 操作指纹回调

    private int mOpenLockType = 1;                                 // 开锁方式
    /**
     * -255 is the value sent when no RSSI has been taken for an unlock.
     */
    private int mOpenLockRssi = -255;                              // 开锁使用的rssi
    private String mCurrentLockMac;                                // 设备广播mac地址
    private String mCurrentLockSn;                                // lock sn字段
    private String mCurUuid = "";                                  // 相关设备uuid

    /**
     * Starts at 2. With that value the flows below send the BLE token first, in place of the
     * operation command.
     */
    private int mBleKeyUsed = 2;

    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    private ArrayList<FingerPrint> mLockFingerPrints = new ArrayList<FingerPrint>();
    private ArrayList<LockPasswordInfo> mServerPasswordList = new ArrayList<>();
    private ArrayList<FingerPrint> mServerFpList = new ArrayList<FingerPrint>();

    private byte[] mData;

    private long mHistoryLatestTime = 0;

    private BleKeyInfo mBleKey;
    private List<KeyInfo> mKeyInfoList;
    private KeyUpdateInfo mKeyUpdateInfo;
    private int mUpdateKeyType;
    private String mAccessToken;

    /**
     * Only types 1 and 2 are handled by the unlock, close-lock and history branches here.
     */
    private int mUseProtocolType = 0;
    private boolean isHandleHistoryCommand;
    private boolean mIsFirstDisconnect;
    private int mDeleteFpId;
    private boolean mSyncFpCallback;
    private BluetoothDevice mBluetoothDevice = null;

    /**
     * Fetches the server fingerprint list first. The lock is contacted only after that request
     * succeeds, so a server error ends the operation with no BLE traffic.
     */
    public void addFp(final Context context, final String uuid, final YDBleCallback.OperateFpCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        setActionMode(15);
        mIsFirstDisconnect = true;
        mSyncFpCallback = false;
        mLockFingerPrints.clear();
        HttpMethod4C.getFpListFromServer(mContext, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // The result object is at index 1 of the success parameters.
                SyncFingerprintsResult data = (SyncFingerprintsResult) params[1];
                mServerFpList.clear();
                mServerFpList.addAll(data.getFingerPrints());

                // The existing link is reused only if the state is connected and the connected
                // device is the same lock as the last one. Any other case starts a scan.
                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    // Unlike delete and sync, adding only reports that the device is connected. No
                    // command is sent here.
                    if (mCurGatt != null) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(6002, "连接设备成功");
                        }
                    } else {
                        // A connected state with no GATT object cannot carry commands, so the link
                        // is rebuilt.
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperateFpCallback)
                        mOperateFpCallback.onStage(5999, "开始扫描");
                }
            }

            @Override
            public void onError(int status, String reason) {
                // Fingerprint callbacks are kept after an error, unlike the password flows, which
                // drop theirs.
                if (null != mOperateFpCallback)
                    mOperateFpCallback.onError(status, reason);
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

    /**
     * Replaces the fingerprint callback, so the cancel result goes to this listener and not to the
     * one given to addFp.
     */
    public void cancelAddFp(YDBleCallback.OperateFpCallback actionListener) {
        mOperateFpCallback = actionListener;
        // Drops any partly received response before the cancel command is sent.
        BleStack.mBuffer = null;
        if (this.getBleConnectState() == 1) {
            sendCancelAddFingerPrintCommand();
        } else {
            // 6001 is reported at once when not connected. No reconnect is tried.
            if (null != mOperateFpCallback) {
                mOperateFpCallback.onError(6001, "ble connect fail");
            }
        }
    }

    public void deleteFp(final Context context, final String uuid, final int fpId, final YDBleCallback.OperateFpCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        mDeleteFpId = fpId;
        setActionMode(16);
        mIsFirstDisconnect = true;
        mSyncFpCallback = false;

        HttpMethod4C.getFpListFromServer(mContext, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncFingerprintsResult data = (SyncFingerprintsResult) params[1];
                mServerFpList.clear();
                mServerFpList.addAll(data.getFingerPrints());

                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        // When mBleKeyUsed is 2, the token exchange runs first and the delete
                        // command is not sent at this point.
                        if (mBleKeyUsed != 2) {
                            sendDeleteFingerPrintCommand();
                        } else {
                            sendBleTokenNewProtocol();
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperateFpCallback)
                        mOperateFpCallback.onStage(5999, "开始扫描");
                }
            }

            @Override
            public void onError(int status, String reason) {
                if (null != mOperateFpCallback)
                    mOperateFpCallback.onError(status, reason);
            }

            @Override
            public void onWrong(String des) {

            }
        });

    }


    /**
     * Unlike add and delete, this leaves mSyncFpCallback unchanged.
     */
    public void updateFpListToServer(Context context, final String uuid, final YDBleCallback.OperateFpCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        setActionMode(14);
        mIsFirstDisconnect = true;
        mLockFingerPrints.clear();
        HttpMethod4C.getFpListFromServer(mContext, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncFingerprintsResult data = (SyncFingerprintsResult) params[1];
                mServerFpList.clear();
                mServerFpList.addAll(data.getFingerPrints());

                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (mBleKeyUsed != 2) {
                            sendSyncFingerPrintList();
                        } else {
                            sendBleTokenNewProtocol();
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperateFpCallback)
                        mOperateFpCallback.onStage(5999, "开始扫描");
                }
            }

            @Override
            public void onError(int status, String reason) {
                if (null != mOperateFpCallback)
                    mOperateFpCallback.onError(status, reason);
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

    /**
     * Appends to the list fetched by the last fingerprint server request and uploads the whole
     * list.
     */
    public void saveFpAndSync2Server(FingerPrint fingerPrint, long lastTime) {
        mServerFpList.add(fingerPrint);
        // lastTime is scaled by 1000 before upload, e.g. 1500 becomes 1500000.
        uploadFpList2Server4C(mServerFpList, lastTime * 1000, false);
        // The lock's list is re-read 1000 ms after the upload is started. The upload result is not
        // awaited.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendSyncFingerPrintList();
            }
        }, 1000);
    }


    public void addPwd(final Context context, final String uuid, final YDBleCallback.OperatePwdCallback actionListener) {
        MyLogger.ddLog(TAG).i("--------------添加密码连接开始---------------");
        // Clears the passwords read from the lock by any earlier operation before this one starts.
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        setActionMode(4);
        mIsFirstDisconnect = true;
        HttpMethod4C.getPwdListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncPwdsResult data = (SyncPwdsResult) params[1];
                mServerPasswordList.clear();
                mServerPasswordList.addAll(data.getPasswords());
                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (null != mOperatePwdCallback) {
                            mOperatePwdCallback.onStage(6002, "设备已连接");
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperatePwdCallback)
                        mOperatePwdCallback.onStage(5999, "开始扫描");
                }

            }

            @Override
            public void onError(int status, String reason) {
                // Clearing the callback after the error stops any later stage of this operation
                // from reporting.
                if (null != mOperatePwdCallback) {
                    mOperatePwdCallback.onError(status, reason);
                    mOperatePwdCallback = null;
                }
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

    /**
     * keyInfoList is stored by reference, so changes the caller makes before the command is built
     * are seen.
     */
    public void deletePwd(final Context context, final String uuid, List<KeyInfo> keyInfoList, final YDBleCallback.OperatePwdCallback actionListener) {

        mLockPasswords.clear();

        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;

        mKeyInfoList = keyInfoList;
        // Delete always uses update type 4, overwriting any type left by updateKey.
        mUpdateKeyType = 4;
        setActionMode(5);

        // The fingerprint list is refreshed as well, alongside the password list request below.
        getFpListFromServer();
        mIsFirstDisconnect = true;

        HttpMethod4C.getPwdListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncPwdsResult data = (SyncPwdsResult) params[1];
                mServerPasswordList.clear();
                mServerPasswordList.addAll(data.getPasswords());
                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (mBleKeyUsed != 2) {
                            sendDeletePwdCommand();
                        } else {
                            sendBleTokenNewProtocol();
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperatePwdCallback)
                        mOperatePwdCallback.onStage(5999, "开始扫描");
                }
            }

            @Override
            public void onError(int status, String reason) {
                if (null != mOperatePwdCallback) {
                    mOperatePwdCallback.onError(status, reason);
                    mOperatePwdCallback = null;
                }
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

    /**
     * type is stored in mUpdateKeyType, the same field deletePwd sets to 4.
     */
    public void updateKey(final Context context, final String uuid, KeyUpdateInfo updateInfo, int type, final YDBleCallback.OperatePwdCallback actionListener) {
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mKeyUpdateInfo = updateInfo;
        mUpdateKeyType = type;
        mOperatePwdCallback = actionListener;
        setActionMode(38);

        getFpListFromServer();
        mIsFirstDisconnect = true;

        HttpMethod4C.getPwdListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncPwdsResult data = (SyncPwdsResult) params[1];
                mServerPasswordList.clear();
                mServerPasswordList.addAll(data.getPasswords());
                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (mBleKeyUsed != 2) {
                            sendUpdateKeyCommand();
                        } else {
                            sendBleTokenNewProtocol();
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperatePwdCallback)
                        mOperatePwdCallback.onStage(5999, "开始扫描");
                }
            }

            @Override
            public void onError(int status, String reason) {
                if (null != mOperatePwdCallback) {
                    mOperatePwdCallback.onError(status, reason);
                    mOperatePwdCallback = null;
                }
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }


    private void sendUnlockCommand() {
        MyLogger.ddLog(TAG).e("sendUnlockCommand------");
        mData = BleStack.constructUnlock(mBleKey, mOpenLockRssi, mOpenLockType);
        sendDataPrepare();
    }

    private void sendUnlockCommandNewProtocol(byte[] challenge_random) {
        // Clears the shared static buffer before a new command exchange.
        BleStack.mBuffer = null;
        MyLogger.ddLog(TAG).e("sendUnlockCommandNewProtocol mCurrentLockSn：" + mCurrentLockSn);
        // Type 1 builds the new-protocol frame. Type 2 builds the IDSquare frame, which also
        // carries the lock SN.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructUnlockNewProtocol(mBleKey, mOpenLockRssi, mOpenLockType, challenge_random);
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructUnlockIDSquare(mBleKey, mOpenLockRssi, mOpenLockType, challenge_random, mCurrentLockSn, false);
        }

        sendDataPrepare();
    }

    private void sendCloseLockCommand(BleKeyInfo bleKey, int rssi, int type, byte[] challenge_random) {
        BleStack.mBuffer = null;
        MyLogger.ddLog(TAG).e("sendCloseLockCommand mCurrentLockSn：" + mCurrentLockSn);

        if (mUseProtocolType == 1) {
            mData = BleStack.constructCloseLockNewProtocol(bleKey, rssi, type, challenge_random);
        } else if (mUseProtocolType == 2) {
            // Shares the IDSquare builder with unlock. It differs only by the last argument, which
            // is true here and false for unlock.
            mData = BleStack.constructUnlockIDSquare(bleKey, rssi, type, challenge_random, mCurrentLockSn, true);
        }
        sendDataPrepare();
    }

    /**
     * The token is kept in memory and persisted under "access_token". delAccessToken clears both.
     */
    public void setAccessToken4C(Context context, final String access_token) {
        mAccessToken = access_token;
        mContext = context;
        SPUtil.getInstance(context).put("access_token", access_token);
    }

    /**
     * Leaves mContext unchanged.
     */
    public void delAccessToken(Context context) {
        mAccessToken = null;
        SPUtil.getInstance(context).remove("access_token");
    }

    public void updatePasswords2Server(Context context, final String uuid, YDBleCallback.OperatePwdCallback updateCallback) {
        this.mContext = context;
        this.mCurUuid = uuid;
        this.mOperatePwdCallback = updateCallback;
        this.mLockPasswords.clear();
        setActionMode(3);
        mIsFirstDisconnect = true;

        HttpMethod4C.getPwdListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                SyncPwdsResult data = (SyncPwdsResult) params[1];
                mServerPasswordList.clear();
                mServerPasswordList.addAll(data.getPasswords());
                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (mBleKeyUsed != 2) {
                            sendGetPwdListCommand();
                        } else {
                            sendBleTokenNewProtocol();
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperatePwdCallback)
                        mOperatePwdCallback.onStage(5999, "开始扫描");
                }

            }

            @Override
            public void onError(int status, String reason) {
                if (null != mOperatePwdCallback) {
                    mOperatePwdCallback.onError(status, reason);
                    mOperatePwdCallback = null;
                }
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

    /**
     * Clears local history and resets mHistoryNum and isHandleHistoryCommand before the server
     * timestamp is requested.
     */
    public void syncLockHistoryToServer(Context context, final String uuid, final YDBleCallback.GeneralCallback callback) {
        mContext = context;
        mCurUuid = uuid;
        mHistoryNum = -1;
        mOpenDoorHistory.clear();
        mHistoryCallback = callback;
        setActionMode(6);
        mIsFirstDisconnect = true;
        isHandleHistoryCommand = false;

        //- 获取服务器记录最新时间戳
        mHttpMethod4C.getLatestHistoryTimeStampFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {

                long time_last = (long) params[1];
                // The latest history timestamp known to the server, kept for the rest of this
                // sync.
                mHistoryLatestTime = time_last;
                MyLogger.ddLog(TAG).e("get timestamp from server：" + time_last);

                if (getBleConnectState() == 1
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        // 仅协议类型1和2读取历史记录
                        if (mUseProtocolType == 1
                                || mUseProtocolType == 2) {
                            if (mBleKeyUsed != 2) {
                                setLockHistoryCharacteristicNotification();
                            } else {
                                sendBleTokenNewProtocol();
                            }
                        }

                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    // Progress is reported before the scan starts here, whereas the other flows
                    // report 5999 after getDeviceInfo.
                    if (mHistoryCallback != null) {
                        mHistoryCallback.onProgress(5999, "开始扫描...");
                    }
                    getDeviceInfo();
                }
            }

            @Override
            public void onError(int status, String reason) {
                callback.onError(status, reason);
            }

            @Override
            public void onWrong(String des) {

            }
        });
    }

}
