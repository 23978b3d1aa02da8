package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-operation state (current uuid, gatt, transkey, callbacks, action mode) lives in instance
 * fields, so only one lock operation can be in flight; starting another overwrites the previous
 * one's state.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private static DeviceInfoManager mDeviceInfoManger;
    private static HttpMethod mHttpMethod = new HttpMethod();
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private String TAG = "YDBleManager";
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    //当前连接blekey
    private BleKeyInfo mBleKey;

    private String mCurrentLockMac;//当前想要连接的锁的MAC
    private boolean mIsFirstDisconnect;//是否是连接后立马断开连接
    private int mVoiceSize;//门锁音量
    private int mWarnNum;//门锁报警触发时间
    private int mLockStatusSetType = -1;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.VoiceSizeCallback mVoiceSizeCallback = null;
    private YDBleCallback.LookWarnNumCallback mLookWarnNumCallback = null;
    private LockPasswordInfo mNeedAddPwd;
    private int mActionMode = 0;
    private String mCurUuid = "";
    private String mCurTranskey = "";
    /**
     * Defaults to 2, matching the ble_used default read from SPUtil.
     */
    private int mBleKeyUsed = 2;
    private long mHistoryLatestTime = 0L;
    private int mUseProtocolType = 0;
    private int mIsHasSuper = 1;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * A value of 7 selects the IDSquare register-finish command.
     */
    private int mL2HeaderVersion = 4;

    public void getBleToken(final String uuid){
        mHttpMethod4C.getBleToken(mContext, uuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {
                MyLogger.ddLog(TAG).w("从服务器获取blekey失败--" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                MyLogger.ddLog(TAG).w("从服务器获取blekey成功后发送扫描---coed==" + code);
            }

            @Override
            public void onSuccess(Object... object) {
                // object[0] is the result code; object[1] holds the BleKeyInfo and is read only
                // when the code is 0.
                int codeid = (int) object[0];
                if (codeid == 0) {
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) object[1];
                    mBleKey = bleKeyInfo;
                    MyLogger.ddLog(TAG).e("初始化时获取蓝牙钥匙，并更新本地蓝牙钥匙缓存 id:"+bleKeyInfo.getId()+", used:"+bleKeyInfo.getUsed());
                    //update_used 为真时记录服务器返回的使用状态，否则按未使用处理
                    boolean updateUsed = (boolean) SPUtil.getInstance(mContext).get("update_used"+uuid.substring(10), true);
                    if (updateUsed) {
                        SPUtil.getInstance(mContext).put("ble_used"+uuid.substring(10), bleKeyInfo.getUsed());
                    } else {
                        mBleKey.setUsed(2);
                    }
                    // The key is cached and mBleKeyUsed updated before message 108 is posted, so
                    // the handler sees the new key.
                    mDeviceInfoManger.addBleKey(mBleKey);
                    mBleKeyUsed = mBleKey.getUsed();
                    //更新后重新发送
                    MyLogger.ddLog(TAG).w("从服务器获取blekey成功后发送扫描");
                    mHandler.sendEmptyMessage(108);
                }
            }
        });
    }

    /**
     * 从服务器获取transkey，并更新本地缓存和蓝牙钥匙
     *
     * @param bleKey
     * @param uuid
     */
    private void fetchTransKey(final BleKeyInfo bleKey, final String uuid) {
        mHttpMethod4C.fetchTransKey(mContext, uuid, getCryptSecret(),  new HttpInterface.GeneralCallbackInBle() {

            @Override
            public void onSuccess(Object... object) {
                int code = (int) object[0];
                if (code == 0) {
                    String transKey = (String) object[1];
                    mCurTranskey = transKey;
                    setLocalTranskey(uuid, mCurTranskey);
                    if (bleKey != null) {
                        bleKey.setTransKey(mCurTranskey);
                        mDeviceInfoManger.addBleKey(bleKey);
                    }
                    MyLogger.ddLog(TAG).e("transKey updated");
                }
            }

            @Override
            public void onError(int code, String msg) {
                MyLogger.ddLog(TAG).e("获取transkey失败");
            }

            @Override
            public void onWrong(String msg) {
                MyLogger.ddLog(TAG).e("获取transkey失败");
            }
        });
        // Blocks the calling thread for 300 ms. The response comes through the callback, so
        // mCurTranskey may not yet be updated when this returns.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void getFpListFromServer4C(final String uuid){
        // syncFpListServerAndLocal and the upload read mCurUuid, not the parameter, so it must be
        // set before the request.
        mCurUuid = uuid;
        mHttpMethod4C.getFpListFromServer(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object... object) {
                SyncFingerprintsResult syncFingerPrintListResult = (SyncFingerprintsResult)object[1];
                // Must be stored before the sync call, which reads this key back as the server
                // time.
                SPUtil.getInstance(mContext).put("fp_server_last_time"+uuid.substring(10), syncFingerPrintListResult.getSyncTime());
                syncFpListServerAndLocal(syncFingerPrintListResult.getFingerPrints());
            }
        });
    }

    private void syncFpListServerAndLocal(ArrayList<FingerPrint> serverFpList) {
        long server_first_synctime = (Long) SPUtil.getInstance(mContext).get("fp_server_last_time"+mCurUuid.substring(10), 0L);
        // The local sync time is stored in seconds and scaled by 1000 to match the server value;
        // e.g. a stored 1700000000 becomes 1700000000000 before comparing.
        long local_latest_synctime = 1000 * (long)SPUtil.getInstance(mContext).get("pfp_local_last_time"+mCurUuid.substring(10), 0L);
        // 如果本地时间超过了服务器时间，则上传本地，否则，用服务器列表更新本地
        if (server_first_synctime < local_latest_synctime && server_first_synctime != 0) {
            MyLogger.ddLog(TAG).d("local fplist is new");
            ArrayList<FingerPrint> localFpList = mDeviceInfoManger.syncFingerPrintListFromFile(mCurUuid);
            uploadFpList2Server4C(localFpList, local_latest_synctime);
        } else {
            MyLogger.ddLog(TAG).d("server fplist is new");
            mDeviceInfoManger.syncFingerPrintListToFile(serverFpList, mCurUuid);
        }
    }

    private void uploadFpList2Server4C(ArrayList<FingerPrint> localFpList, long local_latest_synctime) {
        // 0 only when nothing was stored locally; the current time in milliseconds is then sent
        // instead.
        if (local_latest_synctime == 0) {
            local_latest_synctime = System.currentTimeMillis();
        }
        mHttpMethod4C.syncFingerPrintList(mContext, localFpList, mCurUuid, local_latest_synctime, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {
            }

            @Override
            public void onSuccess(Object... object) {
                // A successful upload ends the current action before the fingerprint callback is
                // notified.
                if (mUseProtocolType == 1 || mUseProtocolType ==2) {
                    if (mActionMode != 15 || mActionMode != 16) {
                        setActionMode(0);
                    }
                } else {
                    setActionMode(0);
                }
                if (mOperateFpCallback != null) {
                    mOperateFpCallback.onSuccess(object[0]);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (mOperateFpCallback != null) {
                    mOperateFpCallback.onError(code, msg);
                }
            }
        });
    }

    private void uploadFpList2Server4COnly(ArrayList<FingerPrint> localFpList, long local_latest_synctime) {
        if (local_latest_synctime == 0) {
            local_latest_synctime = System.currentTimeMillis();
        }
        mHttpMethod4C.syncFingerPrintList(mContext, localFpList, mCurUuid, local_latest_synctime, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object... object) {
            }
        });
    }

    public void getPwdListFromServer4C(Context context, final String uuid){
        mHttpMethod4C.getPwdListFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object... object) {
                SyncPwdsResult syncPasswordListResult = (SyncPwdsResult)object[1];
                SPUtil.getInstance(mContext).put("pwd_server_last_time"+uuid.substring(10), syncPasswordListResult.getSyncTime());
                syncPwdListServerAndLocal(syncPasswordListResult.getPasswords(), uuid);
            }
        });
    }

    private void syncPwdListServerAndLocal(ArrayList<LockPasswordInfo> serverPwdList, String uuid) {
        long server_first_synctime = (Long) SPUtil.getInstance(mContext).get("pwd_server_last_time" + uuid.substring(10), 0L);
        long local_latest_synctime = 1000 * (long)SPUtil.getInstance(mContext)
                .get("pwd_local_last_time" + uuid.substring(10), 0L);
        // Mirror of the fingerprint rule, but on equal times the local password list is uploaded
        // rather than overwritten.
        if (server_first_synctime > local_latest_synctime || server_first_synctime == 0) {
            MyLogger.ddLog(TAG).d("server pwdlist is new");
            mDeviceInfoManger.syncPwdToFile(serverPwdList, uuid);
        } else {
            MyLogger.ddLog(TAG).d("local pwdlist is new");
            ArrayList<LockPasswordInfo> localPwdList = mDeviceInfoManger.syncPwdFromFile(uuid);
            uploadPwdListToServer4C(localPwdList, local_latest_synctime);
        }
    }

    //更新本地time 上传到服务器，并发送通知门锁
    private void uploadPwdListToServer4C(ArrayList<LockPasswordInfo> localPwdList, long local_latest_synctime) {
        // Each entry's password value is blanked before upload, so values are never sent to the
        // server. A null list is passed through unchanged.
        if (localPwdList != null) {
            for (int i = 0; i < localPwdList.size(); i++) {
                localPwdList.get(i).setPwdValue("");
            }
        }
        if (local_latest_synctime == 0) {
            local_latest_synctime = System.currentTimeMillis();
        }
        // Keys on mCurUuid, so callers must have set it to the lock being synced;
        // getPwdListFromServer4C does not set it.
        mHttpMethod4C.uploadPwdList2Server(mContext, mCurUuid, localPwdList, local_latest_synctime, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) { }

            @Override
            public void onError(int code, String msg) {
                if (mActionMode == 4 && mActionMode == 4) {
                    // Rolls back the locally added password after a failed sync; mNeedAddPwd must
                    // be non-null in this mode.
                    mDeviceInfoManger.deletePwd(mCurUuid, mNeedAddPwd.getId());
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onStage(5012, "同步密码列表失败");
                    }
                }
            }

            @Override
            public void onSuccess(Object... object) {
                // Only mode 7 continues the flow. With a super user the token is reset; otherwise
                // the register-finish command is sent.
                if (mActionMode == 7) {
                    if (mUseProtocolType == 1 || mUseProtocolType ==2|| mL2HeaderVersion == 7) {
                        if (mIsHasSuper == 1) {
                            resetBleToken();
                        } else {
                            MyLogger.ddLog(TAG).e("uploadPwdListToServer4C 绑定过程中，新加密协议通知锁注册成功");
                            // Runs 500 ms later on mHandler and reads the ble key at that moment,
                            // so getBleKey(mCurUuid) must be non-null then.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Header version 7 selects the IDSquare command; other
                                    // versions use the new-protocol command on mCurGatt.
                                    if (mL2HeaderVersion == 7) {
                                        sendRegisterFinishCommandIDSquare(mDeviceInfoManger
                                                .getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    } else {
                                        sendRegisterFinishCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger
                                                .getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    }
                                }
                            },500);

                        }
                    } else {
                        resetBleToken();
                    }
                }
            }
        });
    }

    /**
     * The action mode is cleared before reporting 6005 so a later operation does not resume the
     * failed bind.
     */
    public void bindFailCallback(YDBleCallback.BindLockCallback mBindMethodCallback, String eui) {
        setActionMode(0);
        if (mBindMethodCallback != null) {
            mBindMethodCallback.onProgress(6005, eui);
        }
    }

    public void startAutoConnect() {
        List<BleKeyInfo> bleKeyList = mDeviceInfoManger.getmBleKeyList();
        MyLogger.ddLog(TAG).e("连接所有随时自动连接的锁" + bleKeyList.size());
        for (BleKeyInfo bleKeyInfo:bleKeyList) {
            // Only keys with getAutoUnlock() == 0 are connected, and only if a device is found for
            // the stored MAC.
            if (bleKeyInfo.getAutoUnlock() == 0) {
                String mac = DeviceInfoManager.getInstance(mContext)
                        .fingAddrByUuid(bleKeyInfo.getUuid());
                BluetoothDevice device = getBluetoothDevice(mac);
                if (device != null) {
                    connectGatt(device);
                }
            }
        }
    }

    //发送更新时间戳指令
    private void sendUpdateHistoryCmd() {
        // With no history time, the fixed fallback from DingUtils.date2TimeStamp is used.
        // Otherwise milliseconds are cut to seconds, e.g. 1700000000000 becomes 1700000000.
        final long local_last_synctime = mHistoryLatestTime == 0
                ? DingUtils.date2TimeStamp("20010101", "yyyymmdd")
                : mHistoryLatestTime / 1000;
        MyLogger.ddLog(TAG).e("服务器最新历史记录时间 mHistoryLatestTime is: " + mHistoryLatestTime);
        if (mCurTranskey != null) {
            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, local_last_synctime);
        } else {
            mHttpMethod.fetchTransKey(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onWrong(String arg0) {

                }

                @Override
                public void onError(int arg0, String msg) {

                }

                @Override
                public void onSuccess(Object... object) {
                    int code = (int) object[0];
                    if (code == 0) {
                        String transKey = (String) object[1];
                        try {
                            // The transkey is stored in both the field and local storage before
                            // sending, so later commands reuse it without another fetch.
                            mCurTranskey = transKey;
                            setLocalTranskey(mCurUuid, transKey);
                            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, local_last_synctime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyLogger.ddLog(TAG).e("transKey updated");
                    }
                }

            });
        }
    }

    public void deleteFpGateway(final int fpId, String uuid, String userId, final YDBleCallback.GeneralCallback mGeneralCallback) {
        mHttpMethod4C.deletFp(mContext, uuid, fpId, userId, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onWrong(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                // mGeneralCallback must be non-null; onWrong reports nothing to it.
                mGeneralCallback.onError(code, msg);
            }

            @Override
            public void onSuccess(Object... object) {
                int response = (int) object[0];
                mGeneralCallback.onSuccess(response);
            }
        });
    }

    /** 音量设置--------------------------------------*/
    public void setLockVoiceSize(Context context, String uuid, final int type, final int voiceSize, final YDBleCallback.VoiceSizeCallback actionListener) {
        // The shared BleStack buffer is reset before the new operation's fields are set.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mLockStatusSetType = type;
        mVoiceSize = voiceSize;
        mVoiceSizeCallback = actionListener;
        // Mode 18 is recorded before any connect attempt, because two of the three branches below
        // finish asynchronously.
        setActionMode(18);
        mIsFirstDisconnect = true;
        // Commands are sent directly only when connected (state 1) to the same MAC as the
        // requested lock; otherwise the lock info is looked up first.
        if ((getmBleConnectState() == 1) &&
                mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType ==2) {
                    //如果使用过蓝牙钥匙，直接发送指令
                    if ((int) SPUtil.getInstance(mContext).get("ble_used"+mCurUuid.substring(10), 2) == 1) {
                        // The lock command timestamp is in seconds.
                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis()/1000, type, voiceSize);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis()/1000, type, voiceSize);
                }
            } else {
                resetConnectBluetoothDevice();
            }
        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void setLockWarnNum(Context context, String uuid, final int warnNum, final YDBleCallback.LookWarnNumCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mWarnNum = warnNum;
        mLookWarnNumCallback = actionListener;
        // Mode 29 is recorded before any connect attempt, because two of the three branches below
        // finish asynchronously.
        setActionMode(29);
        mIsFirstDisconnect = true;
        // Commands are sent directly only when connected (state 1) to the same MAC as the
        // requested lock; otherwise the lock info is looked up first.
        if ((getmBleConnectState() == 1) &&
                mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                if (mUseProtocolType == 2 || mUseProtocolType ==1) {
                    //如果使用过蓝牙钥匙，直接发送指令
                    if ((int) SPUtil.getInstance(mContext).get("ble_used"+mCurUuid.substring(10), 2) == 1) {
                        sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis()/1000, warnNum);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis()/1000, warnNum);
                }
            } else {
                resetConnectBluetoothDevice();
            }
        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

}
