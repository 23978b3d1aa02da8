package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.SyncFingerprintsResult;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDBleOpenApiImpl;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one callback slot per lock operation. A single mActionMode tracks the current operation
 * and decides which slot a disconnect is reported to.
 */
public class YDBleManager {
    /**
     * This is static, so every YDBleManager instance shares one HttpMethod4C.
     */
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private String TAG = "YDBleManager";
    private Context mContext = null;

    //是否是正常断开
    private boolean mNormalDisconnected;
    //蓝牙广播监听器
    private BluetoothListenerReceiver receiver;

    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.GeneralCallback mHistoryCallback = null;
    private YDBleCallback.GeneralCallback mBatteryCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.GeneralCallback mConnectLockCallback = null;
    private YDBleCallback.GeneralCallback mVoiceSizeCallback = null;
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mReadCharacteristic = null;
    private YDBleCallback.ScanResultCallback mScanCallback = null;
    public YDBleCallback.GeneralCallback mConnectGattCallback = null;
    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback = null;
    public YDBleCallback.GeneralCallback mSyncTimeCallback = null;
    public YDBleCallback.GeneralCallback mSyncLockThemesCallback = null;
    private YDBleCallback.GeneralCallback mAddKeypadCallback = null;
    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback = null;
    private YDBleCallback.GeneralCallback mGetDeviceVersionsCallback = null;
    private YDBleCallback.GeneralCallback mGetLockStatusCallback = null;
    private YDBleCallback.GeneralCallback mCloseLockCallback = null;
    private YDBleCallback.GeneralCallback mGetWifiCallback = null;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
    private YDBleCallback.GeneralCallback mActivateNetCallback = null;
    private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;

    //当前的动作
    private int mActionMode = 0;
    /**
     * This starts empty and is passed to both server calls, so it must be set before them.
     */
    private String mCurUuid = "";

    /**
     * A disconnect in mode 14 clears this.
     */
    private boolean mSyncFpCallback;

    //同步服务器端蓝牙钥匙列表
    private ArrayList<BleKeyInfo> mServerBleKeyList = new ArrayList<BleKeyInfo>();
    //同步服务器端的密码列表
    private ArrayList<LockPasswordInfo> mServerPasswordList = new ArrayList<LockPasswordInfo>();
    //同步服务器端的指纹列表
    private ArrayList<FingerPrint> mServerFpList = new ArrayList<FingerPrint>();

    //更新Key 操作类型
    private int mUpdateKeyType;
    /**
     * When this is null, updateLocalKeyList changes nothing.
     */
    private KeyUpdateInfo mKeyUpdateInfo;

    //蓝牙数据接收到回复
    private boolean isReceiveResponse = false;

    //是否支持门锁蓝牙升级固件
    private boolean mIsSupportLockBleOTA;

    // 连接断开时，根据当前动作回调对应的错误
    private void callBackDisconnect(int status, int errorCode, String errorMessage) {
        MyLogger.ddLog(TAG).e("callBackDisconnect status: " + status + "， mActionMode: " + mActionMode + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);
        // This is set before any callback runs, so an onError handler that starts a new command
        // already sees the previous communication as finished.
        YDBleOpenApiImpl.mLastCommunicationFinish = true;

        // Exactly one branch runs, chosen by mActionMode. Each reported callback is nulled right
        // after onError, so a repeated disconnect does not report twice. Modes 15 and 16 share
        // mOperateFpCallback, modes 3, 4, 5 and 38 share mOperatePwdCallback, and modes 24, 26 and
        // 27 share mUpdateFirmwareCallback.
        if (mActionMode == 17) {
            if (mConnectLockCallback != null) {
                mConnectLockCallback.onError(errorCode, errorMessage);
                mConnectLockCallback = null;
            }

            // Mode 17 sends the same error to both connect callbacks, each only if it is set.
            if (mConnectGattCallback != null) {
                mConnectGattCallback.onError(errorCode, errorMessage);
                mConnectGattCallback = null;
            }
        } else if (mActionMode == 1) {
            MyLogger.ddLog(TAG).e("callBackDisconnect mGeneralCallback: " + mGeneralCallback);
            // This is the only branch that reports without clearing its callback, so a later
            // disconnect in mode 1 reaches mGeneralCallback again.
            if (mGeneralCallback != null) {
                mGeneralCallback.onError(errorCode, errorMessage);
            }
        } else if (mActionMode == 15) {
            if (mOperateFpCallback != null) {
                mOperateFpCallback.onError(errorCode, errorMessage);
                mOperateFpCallback = null;
            }
        } else if (mActionMode == 16) {
            if (mOperateFpCallback != null) {
                mOperateFpCallback.onError(errorCode, errorMessage);
                mOperateFpCallback = null;
            }
        } else if (mActionMode == 6) {
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(errorCode, errorMessage);
                mHistoryCallback = null;
            }
        } else if (mActionMode == 19) {
            if (mGetLockInfoCallback != null) {
                mGetLockInfoCallback.onError(errorCode, errorMessage);
                mGetLockInfoCallback = null;
            }
        } else if (mActionMode == 36) {
            if (mGetLockStatusCallback != null) {
                mGetLockStatusCallback.onError(errorCode, errorMessage);
                mGetLockStatusCallback = null;
            }
        } else if (mActionMode == 18) {
            if (mVoiceSizeCallback != null) {
                mVoiceSizeCallback.onError(errorCode, errorMessage);
                mVoiceSizeCallback = null;
            }
        } else if (mActionMode == 4) {
            if (mOperatePwdCallback != null) {
                mOperatePwdCallback.onError(errorCode, errorMessage);
                mOperatePwdCallback = null;
            }
        } else if (mActionMode == 5) {
            if (mOperatePwdCallback != null) {
                mOperatePwdCallback.onError(errorCode, errorMessage);
                mOperatePwdCallback = null;
            }
        } else if (mActionMode == 38) {
            if (mOperatePwdCallback != null) {
                mOperatePwdCallback.onError(errorCode, errorMessage);
                mOperatePwdCallback = null;
            }
        } else if (mActionMode == 20) {
            if (mAddIntelligentKeyCallback != null) {
                mAddIntelligentKeyCallback.onError(errorCode, errorMessage);
                mAddIntelligentKeyCallback = null;
            }
        } else if (mActionMode == 22) {
            if (mDeleteIntelligentKeyCallback != null) {
                mDeleteIntelligentKeyCallback.onError(errorCode, errorMessage);
                mDeleteIntelligentKeyCallback = null;
            }
        } else if (mActionMode == 21) {
            // Mode 21 ignores the incoming errorCode and errorMessage and always reports 6035 with
            // its own message.
            if (mAddIntelligentKeyCallback != null) {
                mAddIntelligentKeyCallback.onError(6035, "添加sKey连接已断开");
                mAddIntelligentKeyCallback = null;
            }
        } else if (mActionMode == 28) {
            if (mSyncLockThemesCallback != null) {
                mSyncLockThemesCallback.onError(errorCode, errorMessage);
                mSyncLockThemesCallback = null;
            }
        } else if (mActionMode == 29) {
            // For modes 29 and 30, and likewise 32, 35 and 7, a disconnect flagged by
            // mNormalDisconnected raises no error and leaves the callback set.
            if (mAddKeypadCallback != null && !mNormalDisconnected) {
                mAddKeypadCallback.onError(errorCode, errorMessage);
                mAddKeypadCallback = null;
            }
        } else if (mActionMode == 30) {
            if (mAddKeypadCallback != null && !mNormalDisconnected) {
                mAddKeypadCallback.onError(errorCode, errorMessage);
                mAddKeypadCallback = null;
            }
        } else if (mActionMode == 32) {
            if (mUpdateFirmwareCallback != null && !mNormalDisconnected) {
                mUpdateFirmwareCallback.onError(errorCode, errorMessage);
                mUpdateFirmwareCallback = null;
            }
        } else if (mActionMode == 34) {
            if (mGetDeviceVersionsCallback != null) {
                mGetDeviceVersionsCallback.onError(errorCode, errorMessage);
                mGetDeviceVersionsCallback = null;
            }
        } else if (mActionMode == 24 || mActionMode == 26 || mActionMode == 27) {
            if (mUpdateFirmwareCallback != null) {
                mUpdateFirmwareCallback.onError(errorCode, errorMessage);
                mUpdateFirmwareCallback = null;
            }
        } else if (mActionMode == 43) {
            if (mSyncLockFirmwareVersion != null) {
                mSyncLockFirmwareVersion.onError(errorCode, errorMessage);
                mSyncLockFirmwareVersion = null;
            }
        } else if (mActionMode == 25) {
            // In mode 25 the result depends on mIsSupportLockBleOTA. When it is set, every
            // disconnect is reported, even one flagged normal. When it is not set, a normal
            // disconnect raises nothing and the callback stays set.
            if (mUpdateFirmwareCallback != null) {
                if (mIsSupportLockBleOTA) {
                    mUpdateFirmwareCallback.onError(errorCode, errorMessage);
                    mUpdateFirmwareCallback = null;
                } else {
                    if (!mNormalDisconnected) {
                        mUpdateFirmwareCallback.onError(errorCode, errorMessage);
                        mUpdateFirmwareCallback = null;
                    }
                }

            }
        } else if (mActionMode == 35) {
            if (mUpdateFirmwareCallback != null && !mNormalDisconnected) {
                mUpdateFirmwareCallback.onError(errorCode, errorMessage);
                mUpdateFirmwareCallback = null;
            }
        } else if (mActionMode == 37) {
            if (mCloseLockCallback != null) {
                mCloseLockCallback.onError(errorCode, errorMessage);
                mCloseLockCallback = null;
            }
        } else if (mActionMode == 7) {
            MyLogger.ddLog(TAG).e("bind lock disconnect mode: " + mActionMode + ", status: " + status + ", mNormalDisconnected: " + mNormalDisconnected);
            if (mBindMethodCallback != null && !mNormalDisconnected) {
                mBindMethodCallback.onError(errorCode, errorMessage);
                mBindMethodCallback = null;
            }

            // This runs whether or not the bind callback fired, so the GATT connect callback is
            // released even after a normal disconnect.
            releaseConnectGattCallback();
        } else if (mActionMode == 3) {
            if (mOperatePwdCallback != null) {
                mOperatePwdCallback.onError(errorCode, errorMessage);
                mOperatePwdCallback = null;
            }
        } else if (mActionMode == 14) {
            // The flag is cleared before the error is reported, so the error handler already sees
            // mSyncFpCallback as false.
            mSyncFpCallback = false;
            if (mOperateFpCallback != null) {
                mOperateFpCallback.onError(errorCode, errorMessage);
                mOperateFpCallback = null;
            }
        } else if (mActionMode == 42) {
            if (mGetLockVersionInfoCallback != null) {
                mGetLockVersionInfoCallback.onError(errorCode, errorMessage);
                mGetLockVersionInfoCallback = null;
            }
        } else if (mActionMode == 9) {
            if (mSyncTimeCallback != null) {
                mSyncTimeCallback.onError(errorCode, errorMessage);
                mSyncTimeCallback = null;
            }
        } else if (mActionMode == 11) {
            if (mBatteryCallback != null) {
                mBatteryCallback.onError(errorCode, errorMessage);
                mBatteryCallback = null;
            }
        } else if (mActionMode == 2) {
            if (mSetApInfoCallback != null) {
                mSetApInfoCallback.onError(errorCode, errorMessage);
                mSetApInfoCallback = null;
            }
        } else if (mActionMode == 39) {
            if (mGetWifiCallback != null) {
                mGetWifiCallback.onError(errorCode, errorMessage);
                mGetWifiCallback = null;
            }
        } else if (mActionMode == 40) {
            // Mode 40 reports only while isReceiveResponse is false. Once a reply has arrived, a
            // disconnect is not treated as a failure and mSetApInfoCallback stays set.
            if (mSetApInfoCallback != null && !isReceiveResponse) {
                mSetApInfoCallback.onError(errorCode, errorMessage);
                mSetApInfoCallback = null;
            }
        } else if (mActionMode == 41) {
            if (mActivateNetCallback != null) {
                MyLogger.ddLog(TAG).i("ActivateNetCallback onError");
                mActivateNetCallback.onError(errorCode, errorMessage);
                mActivateNetCallback = null;
            }
        } else {
            // This is the fallback for every other mode. A scan gets onScanStop rather than
            // onError, and only when the disconnect is not flagged normal.
            if (mScanCallback != null && !mNormalDisconnected) {
                mScanCallback.onScanStop();
                mScanCallback = null;
            }
        }

        // This runs after the mode branch for every mode, including the fallback, so a pending
        // characteristic read always fails on disconnect.
        if (mReadCharacteristic != null) {
            mReadCharacteristic.onError(errorCode, errorMessage);
            mReadCharacteristic = null;
        }
    }

    /*****************************************************
     * 函数功能: 获取服务器端的指纹列表
     *****************************************************/
    private void getFpListFromServer() {
        HttpMethod4C.getFpListFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The result is read from the second argument. An error or onWrong leaves
                // mServerFpList as it was.
                SyncFingerprintsResult syncFingerprintsResult = (SyncFingerprintsResult) objects[1];
                // The list is cleared and refilled only on success, so it is replaced as a whole,
                // never merged.
                mServerFpList.clear();
                mServerFpList.addAll(syncFingerprintsResult.getFingerPrints());
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(String s) {

            }
        });
    }

    /*****************************************************
     * 函数功能: 更新本地的钥匙列表
     *****************************************************/
    private void updateLocalKeyList() {
        // Type 2 updates the password list, type 1 the BLE key list and type 3 the fingerprint
        // list; any other type is skipped. Only the first entry with a matching id is changed.
        if (mKeyUpdateInfo != null) {
            List<KeyInfo> keyInfoList = mKeyUpdateInfo.getKeyInfoList();
            for (int i = 0; i < keyInfoList.size(); i++) {
                KeyInfo keyInfo = keyInfoList.get(i);
                if (keyInfo.getType() == 2) {
                    for (int j = 0; j < mServerPasswordList.size(); j++) {
                        if (keyInfo.getId() == mServerPasswordList.get(j).getId()) {
                            // With mUpdateKeyType 1, a password gets pwd_state 5, operation 4 and
                            // operation_stage 3. Type 2 gives 2, 5 and 3. Type 3 keeps the state
                            // and copies permission and periodicity from mKeyUpdateInfo. Any other
                            // value changes only the name.
                            if (mUpdateKeyType == 1) {
                                mServerPasswordList.get(j).setPwd_state(5);
                                mServerPasswordList.get(j).setOperation(4);
                                mServerPasswordList.get(j).setOperation_stage(3);
                            } else if (mUpdateKeyType == 2) {
                                mServerPasswordList.get(j).setPwd_state(2);
                                mServerPasswordList.get(j).setOperation(5);
                                mServerPasswordList.get(j).setOperation_stage(3);
                            } else if (mUpdateKeyType == 3) {
                                mServerPasswordList.get(j).setOperation(3);
                                mServerPasswordList.get(j).setOperation_stage(3);
                                mServerPasswordList.get(j).setPermission(mKeyUpdateInfo.getPermission());
                                mServerPasswordList.get(j).setPeriodicityInfo(mKeyUpdateInfo.getPeriodicityInfo());
                            }

                            // A null or empty name keeps the stored one.
                            if (!TextUtils.isEmpty(keyInfo.getName())) {
                                mServerPasswordList.get(j).setName(keyInfo.getName());
                            }

                            break;
                        }
                    }
                } else if (keyInfo.getType() == 1) {
                    for (int j = 0; j < mServerBleKeyList.size(); j++) {
                        if (keyInfo.getId() == mServerBleKeyList.get(j).getId()) {
                            // BLE keys get no operation stage and are never renamed, unlike
                            // passwords and fingerprints.
                            if (mUpdateKeyType == 1) {
                                mServerBleKeyList.get(j).setPermission_state(5);
                                mServerBleKeyList.get(j).setOperation(4);
                            } else if (mUpdateKeyType == 2) {
                                mServerBleKeyList.get(j).setPermission_state(2);
                                mServerBleKeyList.get(j).setOperation(5);
                            } else if (mUpdateKeyType == 3) {
                                mServerBleKeyList.get(j).setOperation(3);
                                mServerBleKeyList.get(j).setPermission(mKeyUpdateInfo.getPermission());
                                mServerBleKeyList.get(j).setPeriodicityInfo(mKeyUpdateInfo.getPeriodicityInfo());
                            }
                            break;
                        }
                    }
                } else if (keyInfo.getType() == 3) {
                    for (int j = 0; j < mServerFpList.size(); j++) {
                        if (keyInfo.getId() == mServerFpList.get(j).getId()) {
                            if (mUpdateKeyType == 1) {
                                mServerFpList.get(j).setFp_state(5);
                                mServerFpList.get(j).setOperation(4);
                                mServerFpList.get(j).setOperation_stage(3);
                            } else if (mUpdateKeyType == 2) {
                                mServerFpList.get(j).setFp_state(2);
                                mServerFpList.get(j).setOperation(5);
                                mServerFpList.get(j).setOperation_stage(3);
                            } else if (mUpdateKeyType == 3) {
                                mServerFpList.get(j).setOperation(3);
                                mServerFpList.get(j).setOperation_stage(3);
                                mServerFpList.get(j).setPermission(mKeyUpdateInfo.getPermission());
                                mServerFpList.get(j).setPeriod_info(mKeyUpdateInfo.getPeriodicityInfo());
                            }
                            if (!TextUtils.isEmpty(keyInfo.getName())) {
                                mServerFpList.get(j).setName(keyInfo.getName());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /*****************************************************
     * 函数功能: 上传钥匙列表到服务器
     *****************************************************/
    private void uploadKeyListToServer(ArrayList<BleKeyInfo> bleKeyList, ArrayList<LockPasswordInfo> pwdList, ArrayList<FingerPrint> fpList, long timeSpan) {
        mHttpMethod4C.uploadKeyListToServer(mContext, mCurUuid, bleKeyList, pwdList, fpList, timeSpan, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Success and failure both go to mOperatePwdCallback, which stays set afterwards.
                // When it is null, the result is dropped.
                if (mOperatePwdCallback != null) {
                    mOperatePwdCallback.onSuccess("operation success");
                }
            }

            @Override
            public void onError(int i, String s) {
                if (mOperatePwdCallback != null) {
                    // The server's own code and message are discarded, and every error is reported
                    // as 5012.
                    mOperatePwdCallback.onError(5012, "同步密码列表失败");
                }
            }

            // onWrong reports nothing, so mOperatePwdCallback gets neither success nor error.
            @Override
            public void onWrong(String s) {

            }
        });
    }

    // 过滤的Action
    private IntentFilter makeFilter() {
        IntentFilter mFilter = new IntentFilter();
        // Only adapter state changes reach the receiver.
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return mFilter;
    }

    /*****************************************************
     * 函数功能: 注册蓝牙状态监听器
     *****************************************************/
    private void registerBluetoothReceiver() {
        MyLogger.ddLog(TAG).i("register ble");
        // The null check keeps the receiver from being registered twice. mContext must be set
        // before this call.
        if (receiver == null) {
            MyLogger.ddLog(TAG).i("register ble listener");
            receiver = new BluetoothListenerReceiver();
            mContext.registerReceiver(receiver, makeFilter());
        }
    }
}
