package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.OtaErrorEvent;
import com.norbetro.ydbleapi.ota.OtaProgressEvent;
import com.norbetro.ydbleapi.otaDfu.Dfu;
import com.norbetro.ydbleapi.otaDfu.DfuProgressListener;
import com.norbetro.ydbleapi.otaDfu.DfuProgressListenerAdapter;
import com.norbetro.ydbleapi.otaDfu.DfuServiceListenerHelper;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.ACache;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private String TAG = "YDBleManager";

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private BluetoothGattService mUartService;

    private static YDBleManager instance;
    /**
     * One static instance serves all calls.
     */
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private static DeviceInfoManager mDeviceInfoManger;

    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.OperateNfcCallback mOperateNfcCallback = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
    private String mBindLockType;
    /**
     * The NFC add and delete paths treat 1 as connected.
     */
    private int mBleConnectState = 0;
    private boolean mIsDirectConnect;
    private int mUserType = 0;
    private int mActionMode = 0;
    private String mCurUuid = "";
    private String mCenterUuid = "";
    private String mCurTranskey = "";
    private String mCurrentLockMac;
    private String mPhoneNum;
    private byte[] mData;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private int mOffset;
    private boolean mIsConnect = false;
    private ACache mLockACache;
    private int mUseProtocolType = 0;
    private BleKeyInfo mBleKey;
    private String mUserId;
    private BluetoothDevice mBluetoothDevice = null;
    private boolean isSetOpenDoorDirection = false;
    private int mPercent = 0;
    private int mOtaType;
    Dfu dfu;
    public BluetoothDevice mOtaDevice = null;
    /**
     * Turns DFU callbacks into EventBus events. dfu is destroyed on completion, abort and error.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").d(" connecting");
            mPercent = 0;
        }


        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").d(" onDfuProcessStarting");
            mPercent = 0;
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").d(" onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").d(" onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").e(" Disconnecting mPercent is: " + mPercent);
            // A disconnect after progress has reached 100 is the normal end of the update. Only an
            // earlier disconnect posts an OtaErrorEvent, with code -1 and a message chosen by
            // mOtaType.
            if (mPercent != 100) {
                String msg = "";
                if (mOtaType == 6) {
                    msg = "升级固件Ble中蓝牙断开";
                }else  if (mOtaType == 13) {
                    msg = "升级固件锁体中蓝牙断开";
                } else {
                    msg = "升级固件中蓝牙断开";
                }
                EventBus.getDefault().post(new OtaErrorEvent(msg, -1));

            }
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").e(" 升级成功啦");
            if (mOtaType == 6) {
                // The third OtaProgressEvent argument has one meaning throughout this listener: 1
                // while in progress, 2 on completion and 3 on error (with percent -1). Only
                // mOtaType 6 and 13 produce events; other types are only logged.
                EventBus.getDefault().post(new OtaProgressEvent(6, 100, 2));
            }else  if (mOtaType == 13) {
                EventBus.getDefault().post(new OtaProgressEvent(13, 100, 2));
            }
            dfu.onDestroy();
            // Unregistering is deferred by 500 ms, so the listener is not removed from inside its
            // own onDfuCompleted callback.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
                }
            }, 500);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            MyLogger.ddLog(TAG + "_ota").e(" onDfuAborted");
            dfu.onDestroy();
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            MyLogger.ddLog(TAG + "_ota").e(" progress is: " + percent);
            // mPercent keeps the last reported value so the disconnect and error handlers can tell
            // a finished transfer from an interrupted one. Connecting and process start reset it
            // to 0.
            mPercent = percent;
            if (mOtaType == 6) {
                EventBus.getDefault().post(new OtaProgressEvent(6, mPercent, 1));
            } else if (mOtaType == 13) {
                EventBus.getDefault().post(new OtaProgressEvent(13, mPercent, 1));
            }
            // mOtaDevice is cleared as soon as 100 percent is reported, whether or not
            // onDfuCompleted follows.
            if (percent == 100) {
                mOtaDevice = null;
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (mPercent != 100) {
                MyLogger.ddLog(TAG + "_ota").e(" 升级失败了");
            }
            MyLogger.ddLog(TAG + "_ota").e(" error is: " + error + "  errorType is: " + errorType + " msg is: " + message);
            // This follows the disconnect rule: an error reported after progress reached 100 is
            // logged but not posted as a failure.
            if (mPercent != 100) {
                if (mOtaType == 6) {
                    EventBus.getDefault().post(new OtaProgressEvent(6, -1, 3));
                } else if (mOtaType == 13) {
                    EventBus.getDefault().post(new OtaProgressEvent(13, -1, 3));
                }
            }
            dfu.onDestroy();
        }
    };
    private boolean mIsFirstDisconnect;
    private int mKeySendWaitTime = 0;
    private boolean mHasSendUuidToLock = false;//向锁体发送是否要验证ble period 秘钥
    private boolean isF4FirstStep;

    private YDBleManager() {}

    /**
     * Creates the single shared instance on first use; every later call returns that same object.
     */
    public static YDBleManager getInstance() {
        if (instance == null) {
            synchronized (YDBleManager.class) {
                if (instance == null) {
                    instance = new YDBleManager();
                }
            }
        }
        return instance;
    }

    public int getmBleConnectState() {
        return mBleConnectState;
    }

    public void setmBleConnectState(int mBleConnectState) {
        this.mBleConnectState = mBleConnectState;
        MyLogger.ddLog(TAG).i(" mBleCOnnectState: " +mBleConnectState );
    }

    /**
     * 设置用户类型
     *
     * @param type
     */
    public void setUserType(int type) {
        mUserType = type;
    }

    /**
     * 初始化蓝牙，读取本地锁的mac，并获取加密秘钥
     */
    public int initialize4C(Context context, String uuid) {
        mContext = context;
        mIsDirectConnect = true;
        mDeviceInfoManger = DeviceInfoManager.getInstance(context);
        // 首先判断是否支持ble 如果不支持则返回
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            MyLogger.ddLog(TAG).e("device not support ble.");
            return -1;
        }

        // 获取bluetoothmanager
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {

                MyLogger.ddLog(TAG).e("initialize BluetoothManager failed.");
                return -2;
            }

        }
        // 获取bluetoothadapter
        if (mBleAdapter == null) {
            mBleAdapter = mBluetoothManager.getAdapter();
            if (mBleAdapter == null) {
                MyLogger.ddLog(TAG).e("get a BluetoothAdapter failed.");
                return -3;
            }
        }

        boolean isEnabled = mBleAdapter.isEnabled();
        // enable() only starts turning Bluetooth on and returns at once, so this method can return
        // 0 while the adapter is still off.
        if (!isEnabled) {
            // 如果不可操作 则主动打开蓝牙
            mBleAdapter.enable();
        }

        // 设置初始状态
        setUserType(1);

        if (mLockACache == null) {
            mLockACache = ACache.get(context);
        }
        mCurrentLockMac = getLocalLockMac(uuid);
        fetchCryptSecretFromServer(false);
        MyLogger.ddLog(TAG).e("initialize4C scanner successful.");

        return 0;
    }

    /**
     * Records which operation later BLE callbacks belong to: 7 bind without gateway, 8 bind with
     * gateway, 12 silent bind, 14 fingerprint list, 20 intelligent key, 30 add NFC, 31 delete NFC.
     */
    private void setActionMode(int actionMode) {
        int oldMode = mActionMode;
        mActionMode = actionMode;
    }

    /**
     * 获取BluetoothDevice
     *
     * @param ble_mac
     * @return 地址无效时返回null
     */
    public BluetoothDevice getBluetoothDevice(String ble_mac) {
        // mBleAdapter is set by initialize4C, which has to run before this method.
        BluetoothDevice bluetoothDevice = null;
        try {
            bluetoothDevice = mBleAdapter.getRemoteDevice(ble_mac);

        } catch (IllegalArgumentException exception) {
            MyLogger.ddLog(TAG).e("address is invalid ");
        }
        return bluetoothDevice;
    }

    /**
     * 不需要绑定网关
     *
     * @param context        上下文用来蓝牙搜索
     * @param actionListener 接口
     */
    public void bindLock2UserWhitoutGateWay(Context context,
                                            String bindLockType,
                                            YDBleCallback.BindLockCallback actionListener) {
        // The shared BleStack buffer is cleared so a new bind does not start with data left from
        // an earlier exchange.
        BleStack.mBuffer = null;
        isF4FirstStep =true;
        mContext = context;
        mBindMethodCallback = actionListener;
        mBindLockType = bindLockType;
        mIsDirectConnect = false;
        setActionMode(7); // 标示绑定锁
        startScanTask();
    }

    /**
     * 需要绑定网关的绑定方式
     *
     * @param context        上下文
     * @param centerUuid     网关uuid
     * @param actionListener 需要一些回调
     */
    public void bindLock2UserWithGateWay(Context context, String bindLockType,
                                         String centerUuid, YDBleCallback.BindLockCallback actionListener) {
        BleStack.mBuffer = null;
        isF4FirstStep = true;
        mContext = context;
        mBindMethodCallback = actionListener;
        mBindLockType = bindLockType;
        mCenterUuid = centerUuid;
        mIsDirectConnect = false;
        setActionMode(8); // 标示绑定锁
        startScanTask();
    }

    /**
     * 设置开关门还是关门
     *
     * @param direction
     */
    public void setOpenDoorStatus(int direction) {
        isSetOpenDoorDirection = true;
        //发送指令
        sendOpenDoorCommand(direction);
    }

    /**
     * 跳过绑定蓝牙锁验证动作
     */
    public void JumpOpenDoorStatus() {
        MyLogger.ddLog(TAG).e("-----跳过---开关门设置----" );
        // Skipping the door-direction step moves on to the next bind step. Mode 7 requests the
        // config and mode 8 requests the SN; other modes do nothing. mBindMethodCallback has to be
        // set.
        if(mActionMode == 7){
            sendRequestConfigCommand(mCurGatt);
            mBindMethodCallback.onProgress(6013, "true");
        }else if (mActionMode == 8){
            mBindMethodCallback.onProgress(6013, "true");
            sendRequestSnCommand(mCurGatt);
        }
    }

    /**
     * 发送开关门混合的指令
     */
    private void sendOpenDoorCommand(int direction) {

        // Without a GATT connection the bind callback receives 6001 and nothing is sent.
        if(mCurGatt == null){
            if (mBindMethodCallback != null) {
                mBindMethodCallback.onProgress(6001, "连接已断开");
            }
            return;
        }

        HashMap<Integer, byte[]> keyCutRecord = new HashMap<Integer, byte[]>();

        byte[] data2 = BytesUtilsBE.shortBytes1(direction);

        keyCutRecord.put(0x0115, data2);

        mData = BleStack.constructOpenDoorStatusSquareServiceStart(0x003F, keyCutRecord);
        BluetoothGattService uartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = uartService;
        // If the UART service or its write characteristic is missing, the method returns without
        // calling any callback.
        if (mUartService == null) {
            return;
        }
        BluetoothGattCharacteristic uartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = uartROCharatoristic;
        if (uartROCharatoristic == null) {
            return;
        }
        // Writes are sent without response, and mOffset is reset to 0 for the new mData before
        // sendData.
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(mCurGatt);

        MyLogger.ddLog(TAG).e("F4 ---指令发送");
    }

    /**
     * 静默绑锁
     *
     * @param context
     */
    private void silenceBindLock2User(Context context, String uuid,
                                      YDBleCallback.BindLockCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mBindMethodCallback = actionListener;
        setActionMode(12); // 标示绑定锁
        startScanTask();
    }

    /**
     * @param context            上下文
     * @param uuid               锁对应的uuid
     * @param actionListener     绑定接口
     */
    public void addIntelligentKey(Context context, String uuid,
                                  YDBleCallback.BindLockCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;

        mCurUuid = uuid;
        mAddIntelligentKeyCallback = actionListener;
        setActionMode(20);
        // Any scan or connection left from an earlier action is ended before scanning again for
        // the intelligent key.
        stopScan();
        stopScanTask();
        disBleConnect();
        mIsFirstDisconnect = true;
        startScanTask();
    }

    /**
     * 从锁端获取指纹列表
     */
    public void getFpListFromLock(Context context, String uuid,
                                  final String phoneNum, YDBleCallback.OperateFpCallback operateFpCallback) {
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mOperateFpCallback = operateFpCallback;
        setActionMode(14);
        mBleKey = mDeviceInfoManger.getBleKey(uuid);

        if (mBleKey == null || mBleKey.getTransKey() == null || mBleKey.getTransKey().isEmpty()) {
            // 获取transKey
            mHttpMethod4C.fetchTransKey(context,
                    uuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... datas) {
                            int index = 0;
                            // The result code comes first and, only when it is 0, the transKey
                            // second. Any other code leaves mCurTranskey and the cache unchanged.
                            int code = (int) datas[index++];
                            if (code == 0) {
                                String transKey = (String) datas[index++];
                                mCurTranskey = transKey;
                                // The fetched key is cached only when a BleKey entry already
                                // exists for this uuid.
                                if (mBleKey != null) {
                                    mBleKey.setTransKey(transKey);
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                }

                                MyLogger.ddLog(TAG).e("transKey is:" + mCurTranskey);
                            }
                        }

                        @Override
                        public void onWrong(String msg) {
                            MyLogger.ddLog(TAG).e("获取transkey失败");
                        }

                        @Override
                        public void onError(int mark, String msg) {
                            MyLogger.ddLog(TAG).e("获取transkey失败");
                        }
                    });

            // 休眠300ms等待获取transkey
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            mCurTranskey = mBleKey.getTransKey();
        }

        String lockMac = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        BluetoothDevice bluetoothDevice = null;
        try {
            bluetoothDevice = mBleAdapter.getRemoteDevice(lockMac);
            // An open connection is reused to send the list at once. Otherwise a new GATT
            // connection is started with autoConnect false, and it replaces mCurGatt.
            if (mCurGatt != null && mIsConnect) {
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);
            } else {
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                mCurGatt = bluetoothDevice.connectGatt(mContext, false,
                        new MyBluetoothGattCallback());
            }
        } catch (IllegalArgumentException exception) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. In that
            // case nothing is sent or connected and no callback is called.
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }


    }

    /**
     * @Description 添加指纹
     */
    public void addFp2Lock() {

        MyLogger.ddLog(TAG).i("-------------发送添加指纹命令-------------");
        BleStack.mBuffer = null;

        if (mUseProtocolType == 1
                || mUseProtocolType == 2) {

            MyLogger.ddLog(TAG).e("addFp2Lock 新加密协议");

            // 读取本地协商结果
            // 格式：ble_used蓝牙锁编号后10位
            int ret = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), Integer.valueOf(2));
            if (ret == 1) {
                sendAddFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
            } else {
                // 否则先使用新加密协议的token
                sendBleTokenNewProtocol(true);
            }
        } else {

            MyLogger.ddLog(TAG).e("发送添加指纹时 本地TransKey：" + mCurTranskey);
            sendAddFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
        }

    }

    /**
     * @param context      上下文
     * @param ccurUuid     当前的锁定的uuid--后末10位为蓝牙锁编号
     * @param useId        添加nfc的指定的userid
     * @param operateNfcCallback 操作的回调接口
     * @Description 添加nfc
     */
    public void addNfc2Lock(final Context context, final String ccurUuid,
                            String useId, final YDBleCallback.OperateNfcCallback operateNfcCallback) {
        mContext = context;
        mCurUuid = ccurUuid;
        mUserId = useId;
        mOperateNfcCallback = operateNfcCallback;
        setActionMode(30);
        mIsFirstDisconnect = true;
        MyLogger.ddLog(TAG).i("-------------发送添加nfc命令-------------");
        BleStack.mBuffer = null;

        // The existing connection is reused only when the state is 1, the device is the lock in
        // mCurrentLockMac and a GATT is still held. A matching device without a GATT reconnects;
        // any other case looks up the lock for ccurUuid first.
        if (getmBleConnectState() == 1) {
            if (mBluetoothDevice != null
                    && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                // 当前已经连接上了 且连接上的锁跟录入时是同一个锁
                if (mCurGatt != null) {
                    if (mUseProtocolType == 2) {
                        MyLogger.ddLog(TAG).e("addNfc2Lock 新加密协议");
                        // 查看本地设置
                        int ret = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), Integer.valueOf(2));
                        if (ret == 1) {
                            sendAddNfcCommand(mCurGatt, mCurUuid, mCurTranskey);
                        } else {
                            // 否则先使用新加密协议的token
                            sendBleTokenNewProtocol(true);
                        }

                    }
                } else {
                    resetConnectBluetoothDevice();
                }
            } else {
                getCurrentConnectLockInfo(ccurUuid);
            }
        } else {
            getCurrentConnectLockInfo(ccurUuid);
        }
    }

    private int mNfcId;

    /**
     * @param context        上下文
     * @param ccurUuid       当前操作的uuid
     * @param nfcId          要删除的nfc的id
     * @param actionListener 操作的回调接口
     * @Description 删除nfc
     */
    public void deleteNfc2Lock(final Context context, final String ccurUuid,
                               final int nfcId, final YDBleCallback.OperateNfcCallback actionListener) {
        MyLogger.ddLog(TAG).i("-------------发送删除nfc命令-------------nfcID==" + nfcId);
        mContext = context;
        mCurUuid = ccurUuid;
        mOperateNfcCallback = actionListener;
        setActionMode(31);
        mIsFirstDisconnect = true;
        mNfcId = nfcId;
        // This follows the reuse rule of addNfc2Lock.
        if (getmBleConnectState() == 1) {
            if (mBluetoothDevice != null
                    && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                // 当前已经连接上了 且连接上的锁跟录入时是同一个锁
                if (mCurGatt != null) {
                    // Unlike addNfc2Lock, the buffer is cleared only on the reuse path.
                    BleStack.mBuffer = null;
                    if (mUseProtocolType == 2) {
                        MyLogger.ddLog(TAG).e("addNfc2Lock 新加密协议");
                        // 查看本地设置
                        int ret = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), Integer.valueOf(2));
                        if (ret == 1) {
                            senddeleteNfcCommand(mCurGatt, mCurUuid, mCurTranskey, mNfcId);
                        } else {
                            // 否则先使用新加密协议的token
                            sendBleTokenNewProtocol(true);
                        }

                    }
                } else {
                    resetConnectBluetoothDevice();
                }
            } else {
                // 当前已经连接上了 但是不是这个锁
                getCurrentConnectLockInfo(ccurUuid);
            }
        } else {
            // 当前没有连接上锁
            getCurrentConnectLockInfo(ccurUuid);
        }
    }

}
