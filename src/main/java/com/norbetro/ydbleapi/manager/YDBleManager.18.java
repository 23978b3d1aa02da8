package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.ScanDeviceInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.ACache;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 类说明：负责lock_ydsdk中锁的所有蓝牙操作
 */

public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private String TAG = YDBleManager.class.getSimpleName();
    private Context mContext = null;
    private static DeviceInfoManager mDeviceInfoManger;
    private String mSignVerifyStr;
    public YDBleCallback.GeneralCallback mConnectGattCallback = null;

    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private ACache mLockACache;
    private List<ScanDeviceInfo> mScanDeviceList = new ArrayList<>();
    private String mCurUuid = "";
    private YDBleCallback.ScanResultCallback mScanCallback = null;
    private byte[] mData;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private String mPhoneNum;
    private int mOffset;
    private LockPasswordInfo mNeedAddPwd;

    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    public YDBleCallback.GeneralCallback mSyncTimeCallback = null;
    private YDBleCallback.GeneralCallback mReadCharacteristic = null;

    private static int TASK_SCAN_BLE_PEROID = 3 * 1000;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private String mCurTranskey = "";
    private int mActionMode = 0;
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    private boolean mIsConnect = false;
    private String mCurrentLockMac, mCurrentLockSn;
    private BleKeyInfo mBleKey;
    private int mUseProtocolType = 0;
    private boolean mIsAddFPNewProcess;
    private boolean mIsSupportLockBleOTA;
    private BluetoothDevice mBluetoothDevice = null;

    public void addPeriodicityPwd2Lock(String uuid, LockPasswordInfo password, YDBleCallback.OperatePwdCallback actionListener) {
        // The shared static BleStack buffer is reset before every new command, as each entry point
        // here does.
        BleStack.mBuffer = null;
        mCurUuid = uuid;
        mNeedAddPwd = password;
        mOperatePwdCallback = actionListener;
        mLockPasswords.clear();
        setActionMode(23);
        // The open link is reused only when the state is 1, a device is held, and its address
        // equals the lock MAC cached for this flow. Otherwise the lock info is resolved first, and
        // that flow continues through message 108.
        if (getmBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // The protocol is read from the key "ble_used" plus the uuid from index 10 on, so
                // a uuid shorter than 10 characters throws. A missing entry defaults to 2, which
                // takes the token path. Only 1 sends the command at once.
                int protocol = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), Integer.valueOf(2));
                if (protocol == 1) {
                    sendAddPeriodicityPwdCommand(mCurGatt, mCurUuid, password);
                } else {
                    sendBleTokenNewProtocol(true);
                }
            } else {
                resetConnectBluetoothDevice();
            }
        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    /**
     * mData depends on mUseProtocolType: 1 builds it with the uuid, 2 with the lock SN. For other
     * values mData keeps its previous content. mData is built before the gatt check, so it changes
     * even when nothing is sent.
     */
    public void sendAddPeriodicityPwdCommand(BluetoothGatt bluetoothGatt, String uuid, LockPasswordInfo password) {
        if (mUseProtocolType == 1) {
            mData = BleStack.constructAddPeriodicityPwdCmd(password, uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructAddPeriodicityPwdCmdIDSquare(password, mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        if (mCurGatt == null) {
            return;
        }

        // A missing UART service or characteristic returns without sending and without calling any
        // callback.
        mUartService = mCurGatt.getService(UUID
                .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID
                        .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        // mData must be set before mOffset is reset, because sendData starts from the new offset.
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        sendData(bluetoothGatt);
    }

    /**
     * mCurGatt is nulled after close, so isConnect() reports false from then on.
     */
    public void disBleConnect() {
        if (mCurGatt != null) {
            mCurGatt.disconnect();
            if (mCurGatt != null) {
                mCurGatt.close();
            }
            mCurGatt = null;
        }
    }

    /**
     * This needs both a gatt object and the mIsConnect flag.
     */
    public boolean isConnect() {
        return mCurGatt != null && mIsConnect ? true
                : false;
    }

    public boolean isConnect(String uuid) {
        return mCurUuid.equals(uuid) && mCurGatt != null && mIsConnect ? true
                : false;
    }

    public String getMac(String uuid) {
        String mac = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        return mac;
    }

    /**
     * This needs mCurGatt to be non-null. If the service is missing, every discovered service UUID
     * is logged and nothing is read.
     */
    public void readCharacteristic(String serviceUuid,
                                   String characteristicUuid, YDBleCallback.GeneralCallback actionListener) {
        mReadCharacteristic = actionListener;
        BluetoothGatt gatt = mCurGatt;
        BluetoothGattService bluetoothGattService = gatt
                .getService(UUID.fromString(serviceUuid));
        if (bluetoothGattService == null) {
            for (int i = 0; i < gatt.getServices().size(); i++) {
                MyLogger.ddLog(TAG).d("service:"
                        + gatt.getServices().get(i).getUuid());
            }

            MyLogger.ddLog(TAG).e("not get dingding service");

            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        gatt.readCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * No link may be open before scanning. A gatt that is not connected gets its cache refreshed
     * and is closed. A connected one is only disconnected.
     */
    public void startLeScan(int timeOutSecond,
                            YDBleCallback.ScanResultCallback scanListener) {
        MyLogger.ddLog(TAG).e("startLeScan");
        mScanCallback = scanListener;
        // 扫描前设备需要是断开的状态
        if (mCurGatt != null && !mIsConnect) {
            refreshDeviceCache();

            mCurGatt.close();
            mCurGatt = null;
        }
        if (mCurGatt != null && mIsConnect) {
            mCurGatt.disconnect();
        }
        mScanDeviceList.clear();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The old task is cancelled before it is replaced, so two tasks never restart scanning at
        // once. The Timer itself is reused.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so the scan restart is posted to mHandler.
                if (null == mHandler) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startScan2(3000);
                    }
                });
            }
        };
        // 立即开始搜索，之后周期性重新启动
        mTimer.scheduleAtFixedRate(mTimerTask, 0,
                TASK_SCAN_BLE_PEROID + 3 * 1000);
        // Pending 105 and 101 from an earlier scan are removed so its timeout cannot end this one.
        // timeOutSecond * 1000 overflows int above 2147483 seconds.
        mHandler.removeMessages(105);
        mHandler.removeMessages(101);
        mHandler.sendEmptyMessageDelayed(
                105, timeOutSecond * 1000);

        mScanCallback.onStartScan();
    }

    /**
     * onScanCancel fires once, then the callback is cleared, so a second cancel calls nothing.
     */
    public void cancelLeScan() {
        mHandler.removeMessages(105);
        stopScan();
        stopScanTask();
        MyLogger.ddLog(TAG).i(" cancelLeScan");
        if (mScanCallback != null) {
            mScanCallback.onScanCancel();
            mScanCallback = null;
        }
    }

    /**
     * BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed MAC. Mode
     * 17 is set before connecting.
     */
    public void connectGattByMac(Context context, String mac,
                                 YDBleCallback.GeneralCallback actionListener) {
        mConnectGattCallback = actionListener;
        mActionMode = 17;
        mCurGatt = connectGatt(mBleAdapter.getRemoteDevice(mac));
    }

    /**
     * The MAC is looked up by uuid together with mPhoneNum.
     */
    public void connectGattByUuid(Context context, String uuid,
                                  YDBleCallback.GeneralCallback actionListener) {
        String mac = getMac(uuid);
        mConnectGattCallback = actionListener;
        mActionMode = 17;
        mCurGatt = connectGatt(mBleAdapter.getRemoteDevice(mac));
    }

    public void setSignVerifyStr(String str) {
        mSignVerifyStr = str;
    }

    public String getSignVerifyStr() {
        return mSignVerifyStr;
    }

    public void disconnect() {
        if (mCurGatt != null) {
            mCurGatt.disconnect();
        }
    }

    /**
     * This uses the gatt, uuid and transkey left by the last lock-info flow.
     */
    public void sendUtcTimeCommandForOpenApi(long time,
                                             YDBleCallback.GeneralCallback callback) {
        BleStack.mBuffer = null;
        mSyncTimeCallback = callback;
        mActionMode = -1;
        sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, time);
    }

    public void sendUtcTimeCommandNewProtocolForOpenApi(long phoneTime, long randomCode,
                                                        YDBleCallback.GeneralCallback callback) {
        BleStack.mBuffer = null;
        mActionMode = -1;
        mSyncTimeCallback = callback;
        sendUtcTimeCommandNewProtocolSpecial(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                phoneTime, randomCode, mDeviceInfoManger.getBleKey(mCurUuid).getId());
    }

    private void sendUtcTimeCommandNewProtocolSpecial(BluetoothGatt gatt, String uuid, String bleToken, long phoneTime, long randomCode, int bleKeyId) {
        mData = BleStack.constructGetUtcTimeNewProtocolSpecial(uuid, bleToken, phoneTime, randomCode, bleKeyId);

        // A null gatt keeps the previous mUartService.
        if (gatt != null) {
            mUartService = gatt.getService(UUID
                    .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID
                        .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        // The first packet goes out 500 ms later on mHandler, to mCurGatt as it is at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);
    }

    /**
     * 从服务器获取 cryptSecrect，本地已有且不要求更新时不再获取。
     */
    private void fetchCryptSecretFromServer(boolean forceUpdate) {
        // The secret is fetched only when the local one is empty or forceUpdate is set. On error
        // it is only logged, and the stored secret stays unchanged.
        if (TextUtils.isEmpty(getCryptSecret()) || forceUpdate) {
            mHttpMethod4C.fetchCryptSecret(mContext, new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onSuccess(Object... params) {
                    String stream = (String) params[1];

                    setCryptSecret(stream);
                    MyLogger.ddLog(TAG).e("fetchCryptSecretFromServer:");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    MyLogger.ddLog(TAG).e(errMsg);
                }

                @Override
                public void onWrong(String errCode) {
                    MyLogger.ddLog(TAG).e(errCode);
                }
            });
        } else {
            MyLogger.ddLog(TAG).e("local has crypt_secrect fetchCryptSecretFromServer");
        }
    }

    /**
     * On success the transkey is kept in memory and in the cache, then message 108 continues the
     * flow. On failure it is only logged, and no 108 is sent.
     */
    private void fetchTransKey(final String uuid) {
        mHttpMethod4C.fetchTransKey(mContext, uuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                String stream = (String) params[1];

                mCurTranskey = stream;
                setLocalTranskey(uuid, stream);
                MyLogger.ddLog(TAG).w("从服务器获取transKey成功后发送扫描");
                // 网络请求返回后开始扫描
                mHandler.sendEmptyMessage(108);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                MyLogger.ddLog(TAG).e("获取transkey失败");
            }

            @Override
            public void onWrong(String errCode) {
                MyLogger.ddLog(TAG).e("获取transkey失败");
            }
        });
    }

    /**
     * 获取当前连接锁的mac、sn和加密协议类型，本地没有缓存时从服务器获取，之后获取transkey或bleKey。
     *
     * @param uuid
     */
    private void getCurrentConnectLockInfo(final String uuid) {
        // A pending 108 from an earlier lookup is dropped so it cannot fire for this one.
        mHandler.removeMessages(108);
        mCurrentLockMac = getLocalLockMac(uuid);
        mCurrentLockSn = getLocalLockSn(uuid);
        String isNewEcrytProType = getLocalLockEncryptProtocol(uuid);
        MyLogger.ddLog(TAG).e("获取本地缓存的mac地址和加密协议  is_new_encrypt_protocol:" + isNewEcrytProType + ", mCurrentLockMac:" + mCurrentLockMac + ", mCurrentLockSn: " + mCurrentLockSn);
        // 从本地获取参数
        if (!TextUtils.isEmpty(mCurrentLockMac) && !TextUtils.isEmpty(isNewEcrytProType) && !TextUtils.isEmpty(mCurrentLockSn)) {
            mUseProtocolType = Integer.parseInt(isNewEcrytProType);
            getTranskeyOrBleKey(uuid);
        } else {
            // params[0] and params[1] feed the protocol and IsUseAddFpNewProcess checks, params[2]
            // the MAC, and params[3] the SN. The error paths do nothing, so no 108 follows and no
            // operation callback fires.
            mHttpMethod4C.getCurrentConnectLockInfo(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onSuccess(Object... params) {
                    mUseProtocolType = DingUtils.getIsUseNewProtocol((String) params[0], (String) params[1]);
                    mCurrentLockMac = DingUtils.getConnectLockMac((String) params[2]);
                    mIsAddFPNewProcess = DingUtils.IsUseAddFpNewProcess((String) params[0], (String) params[1]);
                    mCurrentLockSn = (String) params[3];
                    MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo  mUseProtocolType:" + mUseProtocolType + ", mCurrentLockMac:" + mCurrentLockMac);
                    setLocalLockMac(uuid, mCurrentLockMac);
                    setLocalLockSn(uuid, mCurrentLockSn);
                    setLocalLockEncryptProtocol(uuid, mUseProtocolType);
                    getTranskeyOrBleKey(uuid);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onWrong(String errCode) {

                }
            });
        }
    }

    // 分别获取bleKey和transkey
    private void getTranskeyOrBleKey(String uuid) {
        // Protocols 1 and 2 reuse the stored bleKey only when the "update_used" flag for this uuid
        // is true. Otherwise a new token is fetched.
        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
            mBleKey = mDeviceInfoManger.getBleKey(uuid);
            if (mBleKey != null && (Boolean) SPUtil.getInstance(mContext).get("update_used" + uuid.substring(10), false)) {
                MyLogger.ddLog(TAG).w("从本地获取bleKey成功后发送扫描");

                mHandler.sendEmptyMessage(108);
            } else {
                getBleToken(uuid);
            }
        } else {
            mCurTranskey = getLocalTranskey(uuid);
            if (TextUtils.isEmpty(mCurTranskey)) {
                fetchTransKey(uuid);
            } else {
                MyLogger.ddLog(TAG).w("从本地获取transKey成功后发送扫描");
                mHandler.sendEmptyMessage(108);
            }
        }
    }

    /**
     * 从服务器获取当前连接锁的信息，成功后回调锁的mac。
     *
     * @param uuid
     * @param callback
     */
    public void getCurrentConnectLockInfo(final String uuid, final HttpInterface.GeneralCallbackInBle callback) {
        // Unlike the private variant, this writes nothing to the cache and also sets
        // mIsSupportLockBleOTA. The caller receives only the MAC.
        mHttpMethod4C.getCurrentConnectLockInfo(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                mUseProtocolType = DingUtils.getIsUseNewProtocol((String) params[0], (String) params[1]);
                mCurrentLockMac = DingUtils.getConnectLockMac((String) params[2]);
                mIsAddFPNewProcess = DingUtils.IsUseAddFpNewProcess((String) params[0], (String) params[1]);
                mIsSupportLockBleOTA = DingUtils.isShowLockBleOta((String) params[0], (String) params[1]);
                mCurrentLockSn = (String) params[3];
                callback.onSuccess(mCurrentLockMac);
                MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo  mUseProtocolType:" + mUseProtocolType + ", mCurrentLockMac:" + mCurrentLockMac + ", mIsAddFPNewProcess:" + mIsAddFPNewProcess);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onWrong(String errCode) {
                callback.onWrong(errCode);
            }
        });
    }

    /**
     * The key is loaded for mCurUuid on first use and cached. It may still be null.
     */
    private BleKeyInfo getCurrentBleKeyInfo() {
        if (mBleKey != null) {
            return mBleKey;
        } else {
            mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
            return mBleKey;
        }
    }

    /**********
     * 以下8个方法为本地缓存读写
     *************************/
    // 设置当前连接锁的mac值
    private void setLocalLockMac(String uuid, String mac) {
        // Cache keys are the uuid plus a fixed suffix.
        mLockACache.put(uuid + "mac", mac);
    }

    // 获取当前连接锁的mac值
    private String getLocalLockMac(String uuid) {
        return mLockACache.getAsString(uuid + "mac");
    }

    private void setLocalLockSn(String uuid, String sn) {
        mLockACache.put(uuid + "sn", sn);
    }

    // 获取当前连接锁的sn值
    private String getLocalLockSn(String uuid) {
        return mLockACache.getAsString(uuid + "sn");
    }

    // 设置当前连接锁的蓝牙加密协议类型，
    private void setLocalLockEncryptProtocol(String uuid, int protocolType) {
        MyLogger.ddLog(TAG).e("ble_protocol----------" + protocolType);
        mLockACache.put(uuid + "protocol_type", String.valueOf(protocolType));
    }

    // 获取当前连接锁的蓝牙加密协议类型
    private String getLocalLockEncryptProtocol(String uuid) {
        return mLockACache.getAsString(uuid + "protocol_type");
    }

    // 设置本地缓存的transkey
    private void setLocalTranskey(String uuid, String transkey) {
        // The transkey key also includes mPhoneNum, so each phone number keeps its own entry.
        mLockACache.put(uuid + "transkey" + mPhoneNum, transkey);
    }

    // 获取本地缓存的transkey
    private String getLocalTranskey(String uuid) {
        return mLockACache.getAsString(uuid + "transkey" + mPhoneNum);
    }
}
