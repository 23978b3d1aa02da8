package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.OTA_meta_info;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.FileUtil;
import com.norbetro.ydblesdk.util.MyLogger;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the state of one BLE operation at a time; each entry point overwrites the context, uuid,
 * callback and action mode, then either reuses a matching live link or scans.
 */
public class YDBleManager {

    /**
     * 设备管理
     */
    private static DeviceInfoManager mDeviceInfoManger;

    private String TAG = "YDBleManager";

    private Context mContext = null;

    private String mOTaFilePath;

    /**
     * 连接锁的MAC
     */
    private String mCurrentLockMac;

    private ACache mLockACache;

    /**
     * Chooses which step follows connection and reply events; every entry point sets its own
     * value.
     */
    private int mActionMode = 0;

    private String mCurUuid = "";

    private BluetoothDevice mBluetoothDevice = null;

    private int mBindDeviceId;
    private String mBindDeviceName;

    private int mSyncDstOffset;
    private int mSyncTimezone;
    private long mSyncTime;
    private String mIntelligentKeyLockBuf;
    private String mKeypadUuid;

    private byte[] mData;

    private File mOtaAppFile;
    private byte[] mOtaAppFileByte;

    private int mOffset;

    private boolean isTransOtaData;

    private boolean mIsFirstDisconnect;
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    /**
     * 发送数据前是否要先验证设备
     */
    private int mBleKeyUsed = 2;

    /**
     * 设备是否连接流程走的正常 断开重连
     */
    private boolean mNormalDisconnected;

    /**
     * 使用哪个协议版本进行数据沟通
     */
    private int mUseProtocolType = 0;

    /**
     * 通知名称
     */
    private String mNotificationName = "Lock OTA";

    /**
     * 运行绑定失败的回调方法
     *
     * @param errorCode
     * @param err_msg
     */
    private void bindFailCallback(int errorCode, String err_msg) {
        // The callback is cleared after firing so one bind reports failure at most once.
        if (mBindMethodCallback != null) {
            mBindMethodCallback.onError(errorCode, err_msg);
            mBindMethodCallback = null;
        }
    }

    private YDBleCallback.GeneralCallback mVoiceSizeCallback = null;

    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback = null;

    /**
     * 同步锁端时间
     */
    public YDBleCallback.GeneralCallback mSyncTimeCallback = null;

    /**
     * 添加智能键盘
     */
    private YDBleCallback.GeneralCallback mAddKeypadCallback = null;

    /**
     * 升级固件
     */
    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback = null;

    /**
     * 获取锁端的版本
     */
    private YDBleCallback.GeneralCallback mGetDeviceVersionsCallback = null;

    /**
     * 同步锁端 lock端firmware 版本
     */
    private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;

    /**
     * 查询版本的设备类型 0 锁 1 keypad
     */
    private int mDeviceType;

    /**
     * One HTTP client shared by all instances.
     */
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private IntelligentKeyInfo mIntelligentKeyInfo;

    private boolean mIsSupportLockBleOTA;

    /**
     * 设备连接器
     */
    private BluetoothManager mBluetoothManager = null;

    /**
     * 适配器
     */
    private BluetoothAdapter mBleAdapter = null;

    /**
     * 当前连接上的特征通道
     */
    private BluetoothGatt mCurGatt = null;

    /**
     * 扫描管理器接口
     */
    private ScannerApi mScannerApi;

    /**
     * 不需要经过网关进行连接的操作方法 比如 操作keypad
     */
    private boolean mNotBleConnectTypeAuth = false;
    private OTA_meta_info mOtaMetaInfo;

    /**
     * @param context  获取上下文时需要用application的
     * @param callback 回调连接 1. onSuccess 已经获取到所有所需的信息，可以进行蓝牙连接  onFail 获取连接所需信息失败
     */

    public void initialize(Context context, final YDCallback.CommonCallback<Void> callback) {
        // The application context is kept so the manager does not hold the caller's screen.
        mContext = context.getApplicationContext();
        mDeviceInfoManger = DeviceInfoManager.getInstance(mContext);
        // Without BLE support the method stops here and no scanner interface is chosen.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            callback.onWrong("device not support ble.");
            return;
        }
        // Manager and adapter are taken only once; repeat calls reuse them, and a missing one
        // stops with onWrong.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                callback.onWrong("initialize BluetoothManager failed.");
                return;
            }
        }
        if (mBleAdapter == null) {
            mBleAdapter = mBluetoothManager.getAdapter();
            if (mBleAdapter == null) {
                callback.onWrong("get a BluetoothAdapter failed.");
                return;
            }
        }

        if (mLockACache == null) {
            mLockACache = ACache.get(context);
        }
        /*
        初始化秘钥
         */
        setSecretKeyIV("<LOG_KEY>", "<LOG_IV>", "<CENTER_KEY>", "<COMMON_IV>");

        /* 注册system蓝牙事件广播 */
        registerBluetoothReceiver();

        /* 根据android 版本选择实现接口 */
        mScannerApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? mScannerApi19 : mScannerApi21;
        // Success is reported only after every earlier step has passed; the value is null because
        // the type is Void.
        callback.onSuccess(null);
    }

    /**
     * 同步服务器时间给锁端
     *
     * @param context
     * @param uuid
     * @param time
     * @param timezone
     * @param dstOffset
     * @param callback
     */
    public void syncServerTimeToLock(Context context, String uuid, long time, int timezone, int dstOffset, YDBleCallback.GeneralCallback callback) {
        mContext = context;
        mCurUuid = uuid;
        mSyncTime = time;
        mSyncTimezone = timezone;
        mSyncDstOffset = dstOffset;
        mSyncTimeCallback = callback;
        setActionMode(9);
        mIsFirstDisconnect = true;
        // The live link is reused only when connected, a device is known and its address matches
        // mCurrentLockMac; otherwise device info is fetched and a new connection is made.
        if (getBleConnectState() == 1) {
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                if (mCurGatt != null) {
                    // Only protocol types 1 and 2 are handled on a live link; any other type
                    // returns here without calling the time callback.
                    if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                        return;
                    }
                    // Per mBleKeyUsed, the value 2 means the device must be verified with a token
                    // exchange before data is sent; any other value sends the time command
                    // directly.
                    if (mBleKeyUsed != 2) {
                        sendUtcTimeCommand(time, timezone, dstOffset);
                        return;
                    }
                    sendBleTokenNewProtocol();
                } else {
                    // Connected but without a GATT channel, so the connection is rebuilt instead
                    // of sending.
                    resetConnectBluetoothDevice();
                }
                return;
            }
        }
        // No usable link, so the device info needed to scan and connect is fetched first.
        getDeviceInfo();
        if (mSyncTimeCallback != null) {
            mSyncTimeCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * ---------------------------------------------------------add keypad-------------------------------------------------
     */

    /**
     * 通过锁端配置添加添加keypad
     *
     * @param context
     * @param uuid           锁的uuid
     * @param bindDeviceName 绑定设备的名称
     * @param bindDeviceId   绑定设备的id
     * @param actionListener callback
     */
    public void bindKeypadForOpenApi(Context context, String uuid, String bindDeviceName, int bindDeviceId, YDBleCallback.GeneralCallback actionListener) {
        // Leftover frame data from an earlier operation is dropped so it cannot mix into this
        // one's replies.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mBindDeviceName = bindDeviceName;
        mBindDeviceId = bindDeviceId;
        MyLogger.ddLog(TAG).i("-------------bindKeypadForOpenApi------------- mCurUuid: " + mCurUuid);
        mAddKeypadCallback = actionListener;
        // Per the field comment, this operation connects without going through the gateway.
        mNotBleConnectTypeAuth = true;
        setActionMode(29);
        stopScan();
        stopScanTask();
        // Marked as an expected disconnect before dropping the link, and cleared only inside the
        // delayed task, so the teardown here is not taken as a failed connection.
        mNormalDisconnected = true;

        /*
        断开连接后延迟重新扫描
         */
        disBleConnect();
        mIsFirstDisconnect = true;
        // The 50 ms delay lets the disconnect settle before a fresh scan starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNormalDisconnected = false;
                startScanTask();
            }
        }, 50);
        if (mAddKeypadCallback != null) {
            mAddKeypadCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * 注册keypad到服务器
     */
    private void registerKeypad() {
        MyLogger.ddLog(TAG).i("-------------registerKeypad------------- mCurUuid: " + mCurUuid);
        mHttpMethod4C.registerKeypad(mContext, mCurUuid, mIntelligentKeyInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // The reply carries the keypad uuid, a Base64 key buffer sent to the lock next,
                // and the lock buffer kept for bindKeypadSendLockBufToLock.
                mKeypadUuid = (String) object[0];
                String result = (String) object[1];
                mIntelligentKeyLockBuf = (String) object[2];
                keypadBindUser(mKeypadUuid, result);
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mAddKeypadCallback != null) {
                    mAddKeypadCallback.onError(errorCode, errorInfo);
                    mAddKeypadCallback = null;
                }
            }
        });
    }

    /**
     * 将keypad绑定到用户
     */
    private void keypadBindUser(String keypad_uuid, final String keyBuffer) {
        mHttpMethod4C.keypadBindUser(mContext, keypad_uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                sendKeypadCommand(keyBuffer);
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mAddKeypadCallback != null) {
                    mAddKeypadCallback.onError(errorCode, errorInfo);
                    mAddKeypadCallback = null;
                }
            }
        });
    }

    /**
     * 发送添加keypad到锁端的命令
     *
     * @param keyBuffer
     */
    private void sendKeypadCommand(String keyBuffer) {
        MyLogger.ddLog(TAG).e("sendKeypadCommand--------------- ");
        // The server buffer is Base64; the decoded bytes in mData are what sendDataPrepare sends.
        mData = Base64.decode(keyBuffer, Base64.DEFAULT);
        sendDataPrepare();
    }


    /**
     * 将keypad的锁端数据下发到蓝牙锁端
     */

    public void bindKeypadSendLockBufToLock() {
        MyLogger.ddLog(TAG).e("-------send keypad lock buf to lock-----");
        // Second phase of adding a keypad, using mode 30 and the lock buffer saved during
        // registration.
        BleStack.mBuffer = null;
        setActionMode(30);
        mIsFirstDisconnect = true;
        getDeviceInfo();
        if (mAddKeypadCallback != null) {
            mAddKeypadCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * 完成添加keypad
     */
    private void addKeypadRegisterFinish() {
        // Last step of adding a keypad; the callback is cleared after success so it fires once.
        mHttpMethod4C.addKeypadRegisterFinish(mContext, mKeypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                if (mAddKeypadCallback != null) {
                    mAddKeypadCallback.onSuccess(6043, "添加keypad全部完成");
                    mAddKeypadCallback = null;
                }
                MyLogger.ddLog(TAG).e("添加keypad全部完成");
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mAddKeypadCallback != null) {
                    mAddKeypadCallback.onError(errorCode, errorInfo);
                    mAddKeypadCallback = null;
                }
            }
        });
    }

    /**
     * 升级keypad 固件
     *
     * @param context        上下文
     * @param keypad_uuid    keypad_uuid
     * @param keypad_mac     keypad_mac
     * @param savePath       存放路径
     * @param actionListener 回调
     */
    public void updateKeypadFirmwareForOpenApi(Context context, String keypad_uuid, String keypad_mac, String savePath, String notificationName, final YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        // Fixed file under the given folder, for example "/data/x" becomes
        // "/data/x/keypad/keypad_ota.zip".
        mOTaFilePath = savePath + "/keypad" + "/keypad_ota.zip";
        mOtaAppFile = new File(mOTaFilePath);
        mContext = context;
        mKeypadUuid = keypad_uuid;
        // The keypad MAC goes into mCurrentLockMac because the reuse check compares the connected
        // address against that field.
        mCurrentLockMac = keypad_mac;
        mUpdateFirmwareCallback = actionListener;
        mNotBleConnectTypeAuth = true;
        mNotificationName = notificationName;
        setActionMode(32);
        mIsFirstDisconnect = true;
        stopScan();
        stopScanTask();
        mNormalDisconnected = true;

        /*
        断开连接后延迟重新扫描
         */
        disBleConnect();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNormalDisconnected = false;
                startScanTask();
            }
        }, 50);
        if (mUpdateFirmwareCallback != null) {
            mUpdateFirmwareCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * 查询锁版本信息
     *
     * @param context        上下文
     * @param uuid           lockuuid
     * @param actionListener 回调
     */
    public void getLockInfoForVersions(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).i("get lock info for versions");
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mGetLockVersionInfoCallback = actionListener;
        setActionMode(42);
        mIsFirstDisconnect = true;
        if (getBleConnectState() == 1) {
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                if (mCurGatt != null) {
                    if (mBleKeyUsed != 2) {
                        sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                    } else {
                        sendBleTokenNewProtocol();
                    }
                } else {
                    resetConnectBluetoothDevice();
                }
                return;
            }
        }
        getDeviceInfo();

    }

    /**
     * 查询锁或者Keypad版本信息
     *
     * @param context
     * @param device_uuid
     * @param device_mac
     * @param device_type    0代表锁 1代表keypad
     * @param actionListener
     */
    public void getDeviceVersions(Context context, String device_uuid, String device_mac, int device_type, final YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mDeviceType = device_type;
        mGetDeviceVersionsCallback = actionListener;
        setActionMode(34);
        mIsFirstDisconnect = true;
        mNormalDisconnected = false;
        // A type other than 0 or 1 sets no uuid or MAC, and below it neither sends a command nor
        // scans.
        if (device_type == 0) {
            mCurUuid = device_uuid;
        } else if (device_type == 1) {
            mNotBleConnectTypeAuth = true;
            mCurrentLockMac = device_mac;
            mKeypadUuid = device_uuid;
        }
        if (getBleConnectState() == 1) {
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                if (mCurGatt != null) {
                    if (device_type == 0) {
                        sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                    } else if (device_type == 1) {
                        // Keypad versions use the older single-command call rather than the new
                        // protocol.
                        sendLockInfoCommand(75);
                    }
                } else {
                    resetConnectBluetoothDevice();
                }
                return;
            }
        }
        if (device_type == 0) {
            getDeviceInfo();
        } else if (device_type == 1) {
            // The keypad path scans directly, with no device-info step and no delay before
            // scanning.
            stopScan();
            stopScanTask();

            disBleConnect();
            startScanTask();
        }
    }


    /**
     * 开始获取keypad ota 信息
     *
     * @param challengeCode
     */
    private void getKeypadOtaStartData(String challengeCode) {

        HttpMethod4C.getKeypadStartOtaData(mContext, mKeypadUuid, challengeCode, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                String data = (String) object[0];
                // Marked as an expected disconnect before the start data is sent to the keypad.
                mNormalDisconnected = true;
                sendLockBufToLockCommand(data);
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mUpdateFirmwareCallback != null) {
                    mUpdateFirmwareCallback.onError(errorCode, errorInfo);
                }
            }
        });

    }


    /**
     * 上传keypad 版本信息
     *
     * @param app_version
     * @param hardware_version
     */
    private void uploadKeypadVersions(String app_version, String hardware_version) {
        // With no keypad uuid the versions go straight to the caller and the callback is cleared,
        // so the upload below still runs but its result reaches no caller.
        if (TextUtils.isEmpty(mKeypadUuid)) {
            if (mGetDeviceVersionsCallback != null) {
                mGetDeviceVersionsCallback.onSuccess(app_version, hardware_version);
                mGetDeviceVersionsCallback = null;
            }
        }
        HttpMethod4C.uploadKeypadVersion(mContext, mKeypadUuid, app_version, hardware_version, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                if (mGetDeviceVersionsCallback != null) {
                    mGetDeviceVersionsCallback.onSuccess();
                    mGetDeviceVersionsCallback = null;
                }
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mGetDeviceVersionsCallback != null) {
                    mGetDeviceVersionsCallback.onError(errorCode, errorInfo);
                    mGetDeviceVersionsCallback = null;
                }
            }

        });
    }


    /**
     * 固件升级
     *
     * @param context        上下文
     * @param uuid           触发升级的ota的uuid
     * @param filePath       升级包的存放路径
     * @param ota_meta_info  升级包信息
     * @param notificationName
     * @param actionListener sdk调用的回调
     */
    public void updateFirmwareForOpenApi(Context context, String uuid, String filePath, OTA_meta_info ota_meta_info, String notificationName, String lockModel, YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mNotificationName = notificationName;
        // Decides between the prepare-OTA and start-OTA commands on both the live-link and scan
        // paths.
        mIsSupportLockBleOTA = DingUtils.isShowLockBleOta(lockModel, "0.0.1");
        mUpdateFirmwareCallback = actionListener;
        setActionMode(35);
        mOTaFilePath = filePath;
        mOtaAppFile = new File(mOTaFilePath);
        // The whole package is read into memory once; the start command takes its CRC from these
        // bytes.
        mOtaAppFileByte = FileUtil.getBytesFromFile(mOtaAppFile);
        mOtaMetaInfo = ota_meta_info;
        // ota_meta_info must not be null; it is dereferenced here and again when the OTA command
        // is built.
        MyLogger.ddLog(TAG).e("ota_meta_info  type = " + ota_meta_info.getOta_type() + "    Priority = " + ota_meta_info.getPriority());
        if (getBleConnectState() == 1) {
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                if (mCurGatt != null) {
                    if (mIsSupportLockBleOTA) {
                        sendLockPrepareOtaCmd();
                    } else {
                        sendLockStartOtaCmd();
                    }
                } else {
                    resetConnectBluetoothDevice();
                }
                return;
            }
        }
        getDeviceInfo();
        if (mUpdateFirmwareCallback != null) {
            mUpdateFirmwareCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * 发送准备ota命令
     */
    public void sendLockPrepareOtaCmd() {
        MyLogger.ddLog(TAG).i("sendLockPrepareOtaCmd 发送 Ready Ota命令");
        BleStack.mBuffer = null;
        // The transfer restarts at byte 0 with data sending off until the lock answers the prepare
        // command.
        mOffset = 0;
        mActionMode = 24;
        isTransOtaData = false;
        HashMap<Integer, byte[]> map = new HashMap<>();

        map.put(58, BytesUtilsBE.shortBytes1(mOtaMetaInfo.getOta_type()));
        byte[] hash_bytes = BytesUtilsBE.hexStringToBytes(mOtaMetaInfo.getHash_bytes());
        map.put(188, hash_bytes);
        // The three signature parts are joined as hex text before decoding, so "ab"+"cd"+"ef"
        // gives 3 bytes.
        byte[] sign_bytes = BytesUtilsBE.hexStringToBytes(mOtaMetaInfo.getSign_1_bytes() + mOtaMetaInfo.getSign_2_bytes() + mOtaMetaInfo.getSign_3_bytes());
        MyLogger.ddLog(TAG).i("signature :" + BytesUtilsBE.byte2HexStr(sign_bytes));
        map.put(189, sign_bytes);
        // Each OTA command carries its own value under key 223: 1310 here, 1301 for start, 1305
        // for the version sync.
        byte[] priorityBytes = BytesUtilsBE.shortBytes(1310);
        map.put(223, priorityBytes);
        sendFirmwareUpdateCommandNewProtocol(mCurUuid, 53, map);
    }

    public void sendLockStartOtaCmd() {
        MyLogger.ddLog(TAG).i("sendLockStartOtaCmd 发送 Start Ota命令");
        // requestConnectionPriority exists only from API 21; high priority is asked for before the
        // bulk transfer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCurGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
        // Marked as an expected disconnect for the OTA transfer that follows.
        mNormalDisconnected = true;
        BleStack.mBuffer = null;
        mOffset = 0;
        mActionMode = 25;
        HashMap<Integer, byte[]> map = new HashMap<>();

        map.put(58, BytesUtilsBE.shortBytes1(mOtaMetaInfo.getOta_type()));
        //传输版本号
        map.put(59, mOtaMetaInfo.getVersion().getBytes());

        byte[] hash_bytes = BytesUtilsBE.hexStringToBytes(mOtaMetaInfo.getHash_bytes());
        map.put(188, hash_bytes);
        byte[] sign_bytes = BytesUtilsBE.hexStringToBytes(mOtaMetaInfo.getSign_1_bytes() + mOtaMetaInfo.getSign_2_bytes() + mOtaMetaInfo.getSign_3_bytes());
        map.put(189, sign_bytes);
        MyLogger.ddLog(TAG).e("crc is :" + CRC16.getCrc(mOtaAppFileByte));

        // CRC and length are sent so the lock can check the received image; CRC comes from the
        // bytes read earlier, length from the file.
        map.put(62, BytesUtilsBE.shortBytes(CRC16.getCrc(mOtaAppFileByte)));
        // The length is cast to int, so sizes of 2 GiB or more do not fit.
        map.put(63, BytesUtilsBE.intBytes((int) mOtaAppFile.length()));
        byte[] priorityBytes = BytesUtilsBE.shortBytes(1301);
        map.put(223, priorityBytes);

        sendFirmwareUpdateCommandNewProtocol(mCurUuid, 24, map);
    }

    /**
     * 同步固件版本号到锁端
     *
     * @param firmwareVersion
     * @param actionListener
     */
    public void syncLockFirmwareVersionToLock(String firmwareVersion, YDBleCallback.GeneralCallback actionListener) {
        // Sent over the current link to whichever uuid the last operation set; no scan or
        // reconnect happens here.
        mActionMode = 43;
        mSyncLockFirmwareVersion = actionListener;

        MyLogger.ddLog(TAG).i("send sync lock firmware version command");
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(184, firmwareVersion.getBytes());
        byte[] priorityBytes = BytesUtilsBE.shortBytes(1305);
        map.put(223, priorityBytes);

        sendFirmwareUpdateCommandNewProtocol(mCurUuid, 86, map);
    }

    /**
     * 同步锁校准状态
     *
     * @param calibrate_status 锁校准状态0:未校准,1:已校准
     */
    private void syncLockCalibrateStatus(int calibrate_status) {
        // The result is reported through mVoiceSizeCallback, which is cleared after one call.
        HttpMethod4C.syncLockCalibrateStatus(mContext, mCurUuid, calibrate_status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                if (mVoiceSizeCallback != null) {
                    mVoiceSizeCallback.onSuccess("设置门锁状态成功");
                    mVoiceSizeCallback = null;
                }
            }

            @Override
            public void onWrong(String errorInfo) {

            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mVoiceSizeCallback != null) {
                    mVoiceSizeCallback.onError(errorCode, errorInfo);
                    mVoiceSizeCallback = null;
                }
            }
        });
    }
}
