package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.CommandDataInfo;
import com.valtetro.ydservice.model.ble.IntelligentKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.ScanDeviceInfo;
import com.valtetro.ydservice.model.ble.UuidAndSecretInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.FileOtaInfo;
import com.norbetro.ydbleapi.otaDfu.Dfu;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.util.ACache;
import com.norbetro.ydbleapi.util.MyLogger;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.norbetro.ydbleapi.ota.OtaErrorEvent;
import com.norbetro.ydbleapi.ota.OtaProgressEvent;
import com.norbetro.ydbleapi.otaDfu.DfuProgressListener;
import com.norbetro.ydbleapi.otaDfu.DfuProgressListenerAdapter;
import com.norbetro.ydbleapi.otaDfu.DfuServiceListenerHelper;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.HashMap;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import java.lang.reflect.Method;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.stack.BleMessage;
import com.norbetro.ydbleapi.util.DingTextUtils;
import android.util.Log;
import com.valtetro.ydservice.model.ble.Constants;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.norbetro.ydbleapi.R;
import com.norbetro.ydbleapi.ota.OtaPrepareEvent;
import com.norbetro.ydbleapi.stack.BleCmdBatteryRet;
import com.norbetro.ydbleapi.stack.BleCmdEncryptRet;
import com.norbetro.ydbleapi.stack.BleCmdIntelligentKeyInfoRet;
import com.norbetro.ydbleapi.stack.BleCmdPostBindStepRet;
import com.norbetro.ydbleapi.stack.BleCmdPostDeviceRet;
import com.norbetro.ydbleapi.stack.BleCmdPostSnRet;
import com.norbetro.ydbleapi.stack.BleCmdRequestConfigRet;
import com.norbetro.ydbleapi.stack.BleCmdSendUuidRet;
import com.norbetro.ydbleapi.stack.BleCmdSignErrorRet;
import com.norbetro.ydbleapi.stack.BleCmdUnlockRet;
import com.norbetro.ydbleapi.stack.BleCmdUuidRet;
import com.norbetro.ydbleapi.stack.StackL2;
import com.norbetro.ydbleapi.util.FileUtils;
import java.util.Collections;
import android.bluetooth.BluetoothGattDescriptor;
import it.sauronsoftware.base64.Base64;
import java.io.UnsupportedEncodingException;
import com.valtetro.ydservice.model.ble.DeviceInfo;
import com.valtetro.ydservice.model.ble.UserInfo;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.norbetro.ydbleapi.util.FileUtil;
import android.bluetooth.BluetoothGattCallback;
import com.norbetro.ydbleapi.util.NetUtils;
import com.norbetro.ydbleapi.util.VersionUtils;
import android.bluetooth.BluetoothProfile;
import com.norbetro.ydbleapi.ota.BleConnectionEvent;

/**
 * Single manager for lock BLE work. It receives legacy LE scan results itself as the
 * LeScanCallback, keeps one current GATT and one action mode at a time, and reports each operation
 * through the callback field for that operation. A static instance field holds the shared manager.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    public static final int BLE_CONNECT_STATE_IDLE = 0;
    public static final int BLE_CONNECT_STATE_CONNECTED = 1;
    public static final int BLE_CONNECT_STATE_DISCONNECTED = 2;
    public static final int BLE_CONNECT_STATE_CONNECTING = 3;
    public static final int BLE_CONNECT_STATE_DISCONNECTING = 4;
    public static final int BLE_CONNECT_RESET_DISCONNED = 0x005;//恢复出厂设置后连接断开
    public static final int BLE_CONNECT_SCANING = 0x06;
    public static final int BLE_CONNECT_SCAN_TIMEOUT = 0x07;
    public static final int BLE_CMD_ERROR_SUCCESS = 0;     //蓝牙请求成功
    public static final int BLE_CMD_ERROR_UNLOCK_FAIL = 1;      //验证失败
    public static final int BLE_CMD_ERROR_EXPIRED = 2;       //已过期
    public static final int BLE_CMD_ERROR_TOKEN_INVALID = 3;       //密钥已失效
    public static final int BLE_CMD_ERROR_LOCK_RESET = 4;       //门锁已被恢复出厂设置
    public static final int BLE_CMD_ERROR_UUID_ERROR = 5;       //uuid校验错误
    public static final int BLE_CMD_ERROR_UNKNOW = 6;       //未知错误
    /**
     * RSSI is in dBm, so -95 is a very weak signal; readings closer to zero are stronger.
     */
    private static final int BLE_LOWEST_ADDDEVICE_RSSI = -95;
    private String mBindAddress = "";//当前绑定的蓝牙地址
    /**
     * 60 * 2 * 1000 = 120000, which is two minutes when counted in milliseconds. The field is
     * static and not final, so all instances share one value.
     */
    private static int TASK_SCAN_BLE_EXPIRED_WITHOUT_GATEWAY = 60 * 2 * 1000;
    public static int MAX_PACKET_ITEM_NUM = 40;

    private static final String NEW_PROTOCOL_BLE_USED = "ble_used";
    private static final String NEW_PROTOCOL_UPDATE_BLE_USED = "update_used";
    private static final int BLE_PWD_MANAGE_TYPE_ADD = 1;
    private static final int BLE_PWD_MANAGE_TYPE_DEL = 2;
    private static final int BLE_PWD_MANAGE_TYPE_UPDATE = 3;

    /**
     * These what codes, together with the MSG_ codes below, are matched in one switch in mHandler,
     * so each value must stay distinct. 104 is the ack check even though it is declared last.
     */
    private static final int MSG_SCAN_BLE_DEVICE = 100;
    private static final int MSG_STOP_SCAN_BLE_DEVICE = 101;
    private static final int MSG_SCAN_BLE_TIMEOUT = 102;
    private static final int MSG_GET_BLE_KEY_FROM_SERVER = 103;
    public static final String OTA_MODEL = "15300a";
    public static final String NORMAL_MODEL = "000000";
    public static final String CONFIG_MODEL = "d9d90a";
    private int mPercent = 0;



    private static final int MSG_CANCEL_LE_SCAN = 105;
    private static final int MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT = 106;
    private static final int MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT = 107;
    private static final int MSG_SCAN_BLE_DIRECT_CONNECT_START = 108;
    private static final int MSG_SCAN_BLE_DIRECT_CONNECT_SECOND = 109;
    private static final int MSG_ID2_SEND_UUID_TO_LOCK = 110;
    private static final int MSG_CHECK_ACK_SEND_SUCCESS = 104;

    private String mLockerSn = "";//当前绑定或添加的门锁的sn号。
    private int mOtaType = 0;       //当前ota类型//用于ota是否成功标志。


    /**
     * mNewProtocolBleUsed = 0;//表示这台手机用了旧的协议绑定门锁
     * mNewProtocolBleUsed = 1;//表示这台手机用了新的协议绑定门锁
     * mNewProtocolBleUsed = 2;//表示这台手机没有绑定过门锁，默认用旧的协议
     */
    private int mNewProtocolBleUsed = 2;
    private BluetoothDevice mBluetoothDevice = null;

    private static YDBleManager instance;

    /**
     * Static, so the id is shared by every instance and outlives any single one.
     */
    private static int mPwdId = 0;//当系统添加密码时，会用到，跟sdk添加密码的id一样就更新，不一样就不更新
    public static int PWD_ID = 10000;
    private static HttpMethod mHttpMethod = new HttpMethod();
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();


    //sequence number
    private static int mSeqIdAddPwd = -1; //省的保存
    private static int mSeqIdDeletePwd = -1;//省的保存
    private static int mSeqIdDeleteIntelligentKey = -1;
    private static int mSeqIdAddBlekey = -1;

    private boolean mIsSendLockBufkeyToLock;//是否需要将上一次发给门锁的lockbufkey继续发
    private Context mContext = null;

    public static String[] F3_MODEL_ARR = new String[]{"DSL-C05", "DSL-C07A", "DSL-C09", "TFPL801", "PFPL802", "PFPL803","PFPL905"};
    public static String[] F2_MODEL_ARR = new String[]{"DSL-C03"};
    public static String[] F2C_MODEL_ARR = new String[]{"DSL-C04", "DSCL-01"};
    public static String LOCKTYPE1 = "F2";     //1脚的
    public static String LOCKTYPE1S = "F2C";    //1脚的按钮
    public static String LOCKTYPE2 = "F3S";     //2脚的
    public static String LOCKTYPE2S = "F3";     //2脚的按钮
    public static String LOCKTYPE2P = "F3P";
    public static String LOCKTYPETESLA = "tesla";    //特斯拉虚拟锁
    public static String LOCKTYPECHEVY = "Chevy";    //雪佛兰虚拟锁
    public static String LOCKTYPEREDCARD = "redcard";    //红卡虚拟锁
    public static String LOCKTYPEF4 = "F4";    //F4车杆的非智能门锁
    public static String LOCKTYPEP3 = "P3";    //门锁p3用非司机和智能进出，不需要设置断电自垫



    private String TAG = "YDBleManager";
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.HistoryCallback mHistoryCallback = null;
    private YDBleCallback.matchLockCallback mMatchLockCallback = null;
    private YDBleCallback.GeneralCallback mBatteryCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.OperateNfcCallback mOperateNfcCallback = null;
    private YDBleCallback.GeneralCallback mConnectLockCallback = null;
    private YDBleCallback.VoiceSizeCallback mVoiceSizeCallback = null;
    private YDBleCallback.LookWarnNumCallback mLookWarnNumCallback = null;
    private YDBleCallback.LookWarnTimeCallback mLookWarnTimeCallback = null;
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mAddPeriodicityPwdCallback = null;
    private YDBleCallback.GeneralCallback mReadCharacteristic = null;
    private YDBleCallback.ScanResultCallback mScanCallback = null;
    private YDBleCallback.ConnectResponseCallback mConnectResponseCallback = null;
    public YDBleCallback.GeneralCallback mConnectGattCallback = null;
    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback = null;
    public YDBleCallback.GeneralCallback mSyncTimeCallback = null;
    public YDBleCallback.GeneralCallback mSyncLockThemesCallback = null;
    private UuidAndSecretInfo mUuidAndSecretInfo;
    private String mAccessToken;
    private String mUserId;
    private int mActionMode = 0;
    private static DeviceInfoManager mDeviceInfoManger;

    /**************************  智能锁 ******************************************/
    private LockPasswordInfo mNeedAddPwd;
    private IntelligentKeyInfo mIntelligentKeyInfo;//需要添加的智能钥匙，3.0锁，lockbuf后台返回成功后发给门锁时使用
    /**************************  智能锁 ******************************************/

    public static final int BLE_GAP_AD_TYPE_CONFIG = 0xFF;



    private int mLockStatusSetType = -1;
    private int mLockThemeSyncType = -1;
    private boolean mIsAddFPNewProcess;//3.0门锁是否是添加指静脉新流程.
    private int mAddFPId;

    //蓝牙连接状态，取值见 BLE_CONNECT_STATE_*、BLE_CONNECT_RESET_DISCONNED、BLE_CONNECT_SCANING、BLE_CONNECT_SCAN_TIMEOUT
    private int mBleConnectState = BLE_CONNECT_STATE_IDLE;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private static int TASK_SCAN_BLE_PEROID = 3000;
    private List<ScanDeviceInfo> mScanDeviceList = new ArrayList<>();
    private List<CommandDataInfo> mPwdCmdList = new ArrayList<>();//处理门锁密码操作用
    private boolean isSetOpenDoorDirection = false;//设置开门方向失败

    private boolean mIsSetVoice;//设置声音是否成功

    private boolean isHaveSuper = false;
    private int addPwdTime = 20;
    private int mWarnType;
    private int mWarnTime;
    private int mWarnNum;
    private int mNfcId;

    /**
     * 处理扫描、连接超时、ack 检查等延时消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_BLE_DEVICE:

                    startScan();
                    break;
                case MSG_STOP_SCAN_BLE_DEVICE:
                    MyLogger.ddLog(TAG).i(" MSG_STOP_SCAN_BLE_DEVICE stopScanTask");
                    stopScan();
                    stopScanTask();
                    // When a general callback is registered, it gets the failure and the break
                    // skips the action-mode-21 branch, so the intelligent-key callback is told
                    // only when no general callback is set.
                    if (mGeneralCallback != null) {
                        mGeneralCallback.onError(-1, "连接门锁失败");
                        break;
                    }
                    if (mActionMode == 21){
                        if (mAddIntelligentKeyCallback != null){
                            mAddIntelligentKeyCallback.onError(6035,"发送lockbuf到门锁连接超时");
                        }
                    }
                    break;
                case MSG_SCAN_BLE_TIMEOUT:
                    stopScan();
                    checkScanResult();
                    break;
                case MSG_GET_BLE_KEY_FROM_SERVER:

                    // mCurUuid is read when the message is handled, not when it is posted, so a
                    // change in between decides which uuid is checked.
                    checkAndResetBleKey(mContext, mCurUuid);
                    break;
                case MSG_CHECK_ACK_SEND_SUCCESS:
                    // An ack check that arrives while sendAckSuccess is false drops the command in
                    // msg.obj, and nothing here retries it.
                    if (sendAckSuccess){
                        handleCommand((BleCommand) msg.obj);
                    }
                    break;

                case MSG_CANCEL_LE_SCAN:
                    stopScan();
                    stopScanTask();
                    if (mScanCallback != null) {
                        // The callback is cleared after onScanStop, so it hears the stop once and
                        // this field no longer delivers anything to it.
                        mScanCallback.onScanStop();
                        mScanCallback = null;
                    }
                    break;
                case MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT:
                    stopScan();
                    checkDirectConnectScanResult();
                    break;
                case MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT:
                    MyLogger.ddLog(TAG).e("MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT");
                    // The state is set to BLE_CONNECT_SCAN_TIMEOUT, not SCANING, so a later
                    // MSG_SCAN_BLE_DIRECT_CONNECT_START passes its guard and can start a new
                    // attempt.
                    setmBleConnectState(BLE_CONNECT_SCAN_TIMEOUT);
                    stopScan();
                    stopScanTask();
                    // Which callback hears about the timeout depends on mActionMode. Modes 4 and 5
                    // share the password callback and modes 15 and 16 share the fingerprint
                    // callback. A mode not listed here gets no report at all.
                    if (mActionMode == 17) {
                        if (mConnectLockCallback != null) {
                            mConnectLockCallback.onError(-1, "连接门锁超时");
                        }
                    } else if (mActionMode == 15) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 19) {
                        if (mGetLockInfoCallback != null) {
                            mGetLockInfoCallback.onProgress(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 5) {
                        if (mOperatePwdCallback != null) {
                            mOperatePwdCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 16) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 22) {
                        if (mDeleteIntelligentKeyCallback != null) {
                            mDeleteIntelligentKeyCallback.onError(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 4) {
                        if (mOperatePwdCallback != null) {
                            mOperatePwdCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 20) {
                        if (mAddIntelligentKeyCallback != null) {
                            mAddIntelligentKeyCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 30) {
                        if (mOperateNfcCallback != null) {
                            mOperateNfcCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 18) {
                        if (mVoiceSizeCallback != null) {
                            mVoiceSizeCallback.onStage(6001, "连接超时，断开");
                        }
                    } else if (mActionMode == 7 || mActionMode == 8) {
                        if (mBindMethodCallback != null) {
                            mBindMethodCallback.onStage(6001, "连接超时，断开");
                            // Pending timeout messages are removed only in bind modes 7 and 8, and
                            // only when a bind callback is set.
                            mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT);
                        }
                    }
                    break;
                case MSG_SCAN_BLE_DIRECT_CONNECT_START:
                    MyLogger.ddLog(TAG).w("MSG_SCAN_BLE_DIRECT_CONNECT_START--------getmBleConnectState(): " + getmBleConnectState());
                    // Skipping when already scanning keeps a repeated start message from dropping
                    // the link and launching a second scan task.
                    if (getmBleConnectState() != BLE_CONNECT_SCANING) {
                        setmBleConnectState(BLE_CONNECT_SCANING);
                        // Reset for each fresh direct-connect attempt; the field starts as true.
                        mIsCallbackConnectFail = false;
                        disBleConnect();
                        startScanTask();
                    }
                    break;
                case MSG_SCAN_BLE_DIRECT_CONNECT_SECOND:
                    //重新连接蓝牙设备
                    resetConnectBluetoothDevice();
                    break;
                case MSG_ID2_SEND_UUID_TO_LOCK:
                    // mUuidAndSecretInfo must be set before this message is posted, otherwise this
                    // line throws on the handler thread.
                    sendUuidCommandIDSquare(mUuidAndSecretInfo.getUuid(), mUuidAndSecretInfo.getTimestamp());
                    break;

            }

        }
    };

    /**
     * Starts as true and is set to false each time a direct-connect scan begins.
     */
    private boolean mIsCallbackConnectFail = true;



    //------------------------------------ ota -------------------------------------------

    private boolean isTransOtaData;
    private int mPackageLength;
    private ACache mLockACache;
    private byte[] mOtaAppFileByte;
    private int mAppFileOffset;
    private String mOTaFilePath = "";
    private byte[] mData;
    private int mOffset;
    private int mOtaAppCount;
    private byte[] mReceivedData;
    public BluetoothDevice mOtaDevice = null;
    private String mCurTranskey = "";
    private String mCurUuid = "";
    /*****************************    智能钥匙 *****************************************/
    private boolean isF4FirstStep;
    private String mIntelligentKeyUuid;
    private String mIntelligentKeyChallengeCode;
    private String mIntelligentKeyLockBuf;
    private String mIntelligentKeyLockBufToken;
    private static int mHistoryNum = -1;

    private String mCurtransSecretKey;

    private BluetoothAdapter mBleAdapter = null;
    private BluetoothManager mBluetoothManager = null;
    private int mSetLockThemeId;
    private int mDeletePwdId;
    private int mDeleteFpId;
    private int mDeleteIntelligentKyeId;

    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private BluetoothGatt mCurGatt = null;
    private boolean isLastPackage;
    private List<Integer> mPwdIdList = new ArrayList<>();
    private List<Integer> fingerPrintIdList = new ArrayList<>();
    private List<Integer> mThemeIdList = new ArrayList<>();
    private BluetoothGattService mUartService;
    ArrayList<NfcCardInfo> nfcCardInfoList = new ArrayList<>();
    private String mCenterUuid = "";
    private boolean mIsSupportLockBleOTA;
    private FileOtaInfo mFileOtaInfo;//ota信息
    int checkPwdCode;
    private boolean mIsScanBluetoothDevice;

    private ArrayList<NfcCardInfo> nfcCardList;
    private int nfcCountNum = 0;

    private boolean mIsConnect = false;
    private File mBinFile;//ota升级文件路径
    private File mOtaAppFile;
    private boolean mIsDirectConnect;
    private int mVoiceSize;
    private boolean mIsFirstDisconnect;
    Dfu dfu;


    public static final int OPEN_TYPE_AUTO_UNLOCK_BH = 2;//根据背后距离自动开门
    public static final int OPEN_TYPE_AUTO_UNLOCK_ALWAYS = 3;//根据背后距离一直开门，减少记录表
    private int mIsHasSuper = 1;
    private String needDirectConnectAddress;
    private String mBleKeyName;
    private int hasSuper = -1;
    private Gson gson = new Gson();
    private boolean sendAckSuccess = false;
    private String mPhoneNum;
    private String mSignVerifyStr;
    private String mBindLockWithGatewayBlekeyAddress;
    private BleKeyBufInfo mBindLockWithGatewayBlekeyBufInfo;
    private String mCryptSecret = "";
    private BleKeyInfo mBleKey;
    private YDPermission mPermission = null;
    private BleKeyBufInfo mBleKeyBufInfo;
    private String mZigbeeInstallCode = "";
    private String mZigbeeAddress = "";
    private int mUserType = 0;
    private String mBindLockType;
    private LockerInfo mBindLockerInfo;
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private long mServerTime;
    private int mBleKeyUsed = 2;
    private String mBleAddress = "";
    private ArrayList<Integer> mBleKeyIdList = new ArrayList<>();
    private boolean mIsGetPasswordFromServer = false;

    private LockPasswordInfo mPwd = null;
    private static final int OPEN_TYPE_MANUAL = 1;
    private long mRspStamp = 0;
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    private boolean mForceDelPwd = false;
    private long mHistoryLatestTime = 0;
    private long mHistoryEndTime = 0;
    private int mHistoryOffset = 0;
    private int mHistoryLimit = 0;
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    public int bindWaitTime = 20;
    private int mUseProtocolType = 0;
    private int mL2HeaderVersion = 4;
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
                if (mOtaType == VersionUtils.OTA_TYPE_BLE) {
                    msg = "升级固件Ble中蓝牙断开";
                }else  if (mOtaType == VersionUtils.OTA_TYPE_LOCKBODY) {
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
            if (mOtaType == VersionUtils.OTA_TYPE_BLE) {
                // The third OtaProgressEvent argument has one meaning throughout this listener: 1
                // while in progress, 2 on completion and 3 on error (with percent -1). Only
                // mOtaType 6 and 13 produce events; other types are only logged.
                EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_BLE, 100, 2));
            }else  if (mOtaType == VersionUtils.OTA_TYPE_LOCKBODY) {
                EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_LOCKBODY, 100, 2));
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
            if (mOtaType == VersionUtils.OTA_TYPE_BLE) {
                EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_BLE, mPercent, 1));
            } else if (mOtaType == VersionUtils.OTA_TYPE_LOCKBODY) {
                EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_LOCKBODY, mPercent, 1));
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
                if (mOtaType == VersionUtils.OTA_TYPE_BLE) {
                    EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_BLE, -1, 3));
                } else if (mOtaType == VersionUtils.OTA_TYPE_LOCKBODY) {
                    EventBus.getDefault().post(new OtaProgressEvent(VersionUtils.OTA_TYPE_LOCKBODY, -1, 3));
                }
            }
            dfu.onDestroy();
        }
    };
    private int mKeySendWaitTime = 0;
    private boolean mHasSendUuidToLock = false;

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
        mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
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

                                MyLogger.ddLog(TAG).e("transKey is:***");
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
            int ret = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), Integer.valueOf(2));
            if (ret == 1) {
                sendAddFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
            } else {
                // 否则先使用新加密协议的token
                sendBleTokenNewProtocol(true);
            }
        } else {

            MyLogger.ddLog(TAG).e("发送添加指纹时 本地TransKey：***");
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

        // The existing connection is reused only when the state is BLE_CONNECT_STATE_CONNECTED, the device is the lock in
        // mCurrentLockMac and a GATT is still held. A matching device without a GATT reconnects;
        // any other case looks up the lock for ccurUuid first.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            if (mBluetoothDevice != null
                    && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                // 当前已经连接上了 且连接上的锁跟录入时是同一个锁
                if (mCurGatt != null) {
                    if (mUseProtocolType == 2) {
                        MyLogger.ddLog(TAG).e("addNfc2Lock 新加密协议");
                        // 查看本地设置
                        int ret = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), Integer.valueOf(2));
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
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            if (mBluetoothDevice != null
                    && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                // 当前已经连接上了 且连接上的锁跟录入时是同一个锁
                if (mCurGatt != null) {
                    // Unlike addNfc2Lock, the buffer is cleared only on the reuse path.
                    BleStack.mBuffer = null;
                    if (mUseProtocolType == 2) {
                        MyLogger.ddLog(TAG).e("addNfc2Lock 新加密协议");
                        // 查看本地设置
                        int ret = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), Integer.valueOf(2));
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

    /**
     * 发送添加密码命令
     *
     * @param model 待添加的密码
     */
    public void addPwd2Lock(LockPasswordInfo model) {
        MyLogger.ddLog(TAG).i("-------------\u53d1\u9001\u6dfb\u52a0\u5bc6\u7801\u547d\u4ee4-------------");
        // Clears the shared static buffer in BleStack before a new command starts.
        BleStack.mBuffer = null;
        // 发送蓝牙key添加密码
        mNeedAddPwd = model;

        // Protocol types 1 and 2 use the new flow; every other type sends the add-password command
        // directly.
        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
            // The suffix after the first 10 characters of mCurUuid is the key, so mCurUuid must
            // have at least 10 characters or substring throws. Only a stored value of 1 sends the
            // command at once. A missing entry reads as 2, which first goes through the token step
            // with true.
            if ((int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2) == 1) {
                sendAddPwdCommand(mCurGatt, model, mCurUuid, mCurTranskey);
            } else {
                sendBleTokenNewProtocol(true);
            }
        } else {
            sendAddPwdCommand(mCurGatt, model, mCurUuid, mCurTranskey);
        }
    }

    //数据交互部分
    public void sendBleKey2User(Context context, final String uuid, final String phoneNum, final String keyName
            , final YDPermission permission, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mBleKeyName = keyName;
        mPermission = permission;
        Gson gs = new Gson();
        String permisstion = gs.toJson(permission);
        mHttpMethod.authorizeBleKey2User(mContext, uuid, phoneNum, keyName, permisstion, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                actionListener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                actionListener.onError(errorCode, errorMessage);

            }

            @Override
            public void onWrong(String errorMsg) {

            }
        });
    }

    private void startScanTask() {
        MyLogger.ddLog(TAG).e("------------\u5f00\u542f\u84dd\u7259\u626b\u63cf\u5b9a\u65f6\u4efb\u52a1-----------");
        // Direct connect posts message MSG_SCAN_BLE_DEVICE once and message MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT after 30 s, with no periodic
        // timer.
        if (mIsDirectConnect) {
            refreshDeviceCache();
            mIsScanBluetoothDevice = false;
            mHandler.sendEmptyMessage(MSG_SCAN_BLE_DEVICE);
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT, 30000);
        } else {
            // Modes 7 and 8 also post message MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT, after 120 s.
            if (mActionMode == 8
                    || mActionMode == 7) {
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT, 120000);
            }
            // A GATT that is not connected has its cache refreshed and is then closed and dropped.
            // Refresh must come first, because refreshDeviceCache does nothing once mCurGatt is
            // null. A connected GATT is only disconnected and the object is kept.
            if (mCurGatt != null && !mIsConnect) {
                refreshDeviceCache();
                mCurGatt.close();
                mCurGatt = null;
            }
            if (mCurGatt != null && mIsConnect) {
                mCurGatt.disconnect();
            }
            mScanDeviceList.clear();
            if (null == mTimer) {
                mTimer = new Timer();
            }
            // Cancels any earlier task so that only one periodic task posts message MSG_SCAN_BLE_DEVICE.
            if (null != mTimerTask) {
                mTimerTask.cancel();
                mTimerTask = null;
            }


            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the handler's thread.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SCAN_BLE_DEVICE);
                    }
                }
            };
            // The first tick runs at once, then one every 3000 ms, which is about 40 ticks inside
            // the 120000 ms limit.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, TASK_SCAN_BLE_PEROID);
            // 扫描超时后终止扫描
            mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN_BLE_DEVICE, TASK_SCAN_BLE_EXPIRED_WITHOUT_GATEWAY);
        }
    }

    private void startScan() {
        MyLogger.ddLog(TAG).e("-------------\u5f00\u59cb\u626b\u63cf\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mBleAdapter != null && mBleAdapter.isEnabled()
                && BluetoothAdapter.STATE_ON == mBleAdapter.getState()) {
            mBleAdapter.startLeScan(this);
        }
        if (!mIsDirectConnect) {
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_TIMEOUT, 1000);
        }
    }

    /**
     * 开始扫描，并在特定时间内停止
     *
     * @param miniSeconds 扫描时长（毫秒）
     */
    private void startScan2(int miniSeconds) {
        MyLogger.ddLog(TAG).e("startScan");
        if (mBleAdapter != null && mBleAdapter.isEnabled()
                && BluetoothAdapter.STATE_ON == mBleAdapter.getState()) {
            mBleAdapter.startLeScan(this);
        }
        // The stop is posted even if the scan did not start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, miniSeconds);
    }

    private void stopScan() {
        MyLogger.ddLog(TAG).i("-------------\u505c\u6b62\u84dd\u7259\u626b\u63cf\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mBleAdapter != null && mBleAdapter.isEnabled()) {
            if (mBleAdapter.isDiscovering()) {
                mBleAdapter.cancelDiscovery();
            }
            mBleAdapter.stopLeScan(this);
            MyLogger.ddLog(TAG).e("BleTouchService stop ble scan");
        } else {
            MyLogger.ddLog(TAG).e("BluetoothAdapter is disable.");
        }
    }

    /**
     * 停止蓝牙扫描任务
     */
    public void stopScanTask() {
        MyLogger.ddLog(TAG).i( " -------------\u505c\u6b62\u84dd\u7259\u5b9a\u65f6\u626b\u63cf\u4efb\u52a1\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so mTimer is set to null and
            // startScanTask builds a new one.
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * 检查扫描结果，并选择最强Gatway
     */
    private void checkScanResult() {
        MyLogger.ddLog(TAG).e("\u5f00\u59cb\u68c0\u67e5\u626b\u63cf\u7ed3\u679c");

        // While a target address is set, each check returns early until that address is in the
        // scan list. The address is cleared after connecting, so later checks fall back to the
        // strongest device.
        if (null != needDirectConnectAddress && !needDirectConnectAddress.isEmpty()) {
            if (!isScanResultListContainNeedBleAdress()) {
                return;
            }
            MyLogger.ddLog(TAG).i(" MSG_STOP_SCAN_BLE_DEVICE checkScanResult");
            stopScanTask();
            BluetoothDevice device = mBleAdapter.getRemoteDevice(needDirectConnectAddress);
            // Closes the previous GATT before opening a new one, so only one is held.
            if (mCurGatt != null) {
                mCurGatt.close();
                mCurGatt = null;
            }
            mCurGatt = connectGatt(device);
            MyLogger.ddLog(TAG).i("\u8fde\u63a5\u9700bond\u8bbe\u5907");
            needDirectConnectAddress = null;
        } else {
            final BluetoothDevice device = getNearestDevice();
            if (null != device) {
                MyLogger.ddLog(TAG).e("\u626b\u63cf\u7ed3\u679c\u4e2d\u6700\u5f3a\u4fe1\u53f7\uff1a" + device.getAddress());
                MyLogger.ddLog(TAG).i(" checkScanResult stopScanTask");
                stopScanTask();
                // The connection starts 50 ms after the scan task stops, on the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurGatt = connectGatt(device);
                    }
                }, 50);
            } else {
                MyLogger.ddLog(TAG).e("not found device");
            }
        }

    }

    /**
     * 检查直接连接扫描结果
     */
    private void checkDirectConnectScanResult(){
        MyLogger.ddLog(TAG).e("checkDirectConnectScanResult \u68c0\u67e5\u626b\u63cf\u7ed3\u679c");
        if (null != mBluetoothDevice){
            MyLogger.ddLog(TAG).e("\u76f4\u8fde\u626b\u63cf\u5230\u7684\u5730\u5740\uff1a" + mBluetoothDevice.getAddress());
            stopScanTask();
            final BluetoothDevice device = mBleAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurGatt = connectGatt(device);
                }
            }, 50);
        }
    }

    /**
     * 尝试连接Gatt
     *
     * @param device BLE设备
     * @return gatt
     */
    public BluetoothGatt connectGatt(final BluetoothDevice device) {
        if (!isBluetoothEnabled()) {
            return null;
        }

        if (null == device) {
            return null;
        }

        MyLogger.ddLog(TAG).w("----------------\u8fde\u63a5\u8bbe\u5907\uff0c\u83b7\u53d6gatt------------------getmBleConnectState():"
                        + getmBleConnectState() + ", !mIsConnect:" + !mIsConnect);
        // 已处于状态3时不重复发起连接
        if (getmBleConnectState() != BLE_CONNECT_STATE_CONNECTING) {
            setmBleConnectState(BLE_CONNECT_STATE_CONNECTING);
            // autoConnect is false, so this is a direct connection attempt.
            mCurGatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback());
        }
        return mCurGatt;
    }

    /**
     * 刷新设备
     *
     * @return 是否刷新成功
     */
    public boolean refreshDeviceCache() {
        if (null != mCurGatt) {
            try {
                // refresh is not a public BluetoothGatt method, so it is reached by reflection.
                // Any failure is logged and gives false.
                final Method refresh = mCurGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(mCurGatt));
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }
        }
        return false;
    }
    /**
     * 刷新设备
     *
     * @param gatt 要刷新的gatt
     * @return 是否刷新成功
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (null != mCurGatt) {
            try {
                // Calls refresh on the gatt passed in, but only when mCurGatt is not null.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(gatt));
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Sends the command that belongs to the current action mode.
     * Returns -1 when the UART service or characteristic is not available.
     */
    public int doSendReq() {
        // A return of 0 does not mean a command went out. Several modes only start a server
        // request or report progress, and the actual send happens later in a callback or not at
        // all. Only the shared send path can return -1.
        MyLogger.ddLog(TAG).e("doSendReq mActionMode:" + mActionMode);
        BluetoothGattService uartService = null;
        // Cases that break only build mData and rely on the shared service lookup and sendData
        // below. Cases that return 0 do their own sending or hand off. A new mode must choose one
        // of these two shapes.
        switch (mActionMode) {
            case 0:
                // mCurGatt must be connected, and getBleKey must return a key for this address and
                // phone number, because mBleKey is dereferenced without a check. A used value
                // other than 1 or 2 leaves mData as it was before the shared send.
                String curBleUuid = mDeviceInfoManger.getUuidByAddress(mCurGatt.getDevice().getAddress(), mPhoneNum);
                mBleKey = mDeviceInfoManger.getBleKey(curBleUuid);
                MyLogger.ddLog(TAG).e("mBleKey.getUsed():" + mBleKey.getUsed());
                if (mBleKey.getUsed() == 1) {
                    // BleStack.mBuffer is static, so clearing it affects every instance.
                    BleStack.mBuffer = null;
                    mData = BleStack.constructUnlock(mBleKey, -255, OPEN_TYPE_MANUAL);
                    if (null == mData) {
                        MyLogger.ddLog(TAG).d("sendData data" + mData);
                    }
                } else if (mBleKey.getUsed() == 2) {
                    BleStack.mBuffer = null;
                    MyLogger.ddLog(TAG).e("send bleKey command");
                    // The key is sent directly here, yet the case still breaks, so the shared send
                    // below also runs with the current mData.
                    sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                }
                break;
            case 1:
                BleKeyInfo curBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                // Without a stored key or token, a fresh one is fetched from the server. That
                // request is asynchronous, and this branch still breaks into the shared send
                // below.
                if (null == curBleKey || null == curBleKey.getToken()) {//使用提供的接口获取BleKey
                    mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            int code = (int) objects[0];
                            if (code == 0) {
                                BleKeyInfo bleKey = (BleKeyInfo) objects[1];
                                mBleKey = bleKey;
                                mBleKeyUsed = mBleKey.getUsed();
                                mDeviceInfoManger.addBleKey(mBleKey);
                                MyLogger.ddLog(TAG).e("openLock4CNewProtocol ble token received");
                                // Protocol types 1 and 2 first exchange lock info when the key is
                                // already used, and otherwise send the buffered key. Older
                                // protocols unlock directly or send the key.
                                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if (objects.length > 2) {
                                        mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                    }
                                    if (mBleKeyUsed == 1) {
                                        sendLockInfoCommand(mCurGatt, 39);
                                    } else {
                                        sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                    }
                                } else {
                                    if (mBleKeyUsed == 1) {
                                        sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                                    } else {
                                        sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                                    }
                                }
                            } else if (code == 5020) {
                                mGeneralCallback.onError(code, "openLock4CNewProtocol 绑定信息不存在");
                                return;
                            }
                        }

                        @Override
                        public void onWrong(String s) {

                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                            mGeneralCallback.onError(code, errorMsg);
                        }
                    });
                } else {
                    mBleKey = curBleKey;
                    mBleKeyUsed = mBleKey.getUsed();
                    MyLogger.ddLog(TAG).e("发送开门命令--------mBleKeyUsed：" + mBleKeyUsed);
                    // Any used value other than 1 or 2 breaks to the shared send with whatever
                    // mData already holds.
                    if (mBleKeyUsed == 1) {
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            sendLockInfoCommand(mCurGatt, 39);
                            return 0;
                        } else {
                            mData = BleStack.constructUnlock(mBleKey, -255, OPEN_TYPE_MANUAL);
                            if (null == mData) {
                                MyLogger.ddLog(TAG).d("sendData data" + mData);
                            }
                        }

                    } else if (mBleKeyUsed == 2) {
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int code = (int) objects[0];
                                    if (code == 0) {
                                        BleKeyInfo bleKey = (BleKeyInfo) objects[1];
                                        mBleKey = bleKey;
                                        mDeviceInfoManger.addBleKey(mBleKey);
                                        // The buffered key is only sent when the server returned a
                                        // third element. Without it, nothing is sent and no
                                        // callback fires.
                                        if (objects.length > 2) {
                                            mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                            sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                        }
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (code == 5020) {
                                        mGeneralCallback.onError(code, "openLock4CNewProtocol 绑定信息不存在");
                                    }
                                }

                                @Override
                                public void onWrong(String s) {

                                }

                                @Override
                                public void onError(int code, String errorMsg) {
                                    mGeneralCallback.onError(code, errorMsg);
                                }
                            });
                        } else {
                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                        }
                        return 0;
                    }
                }
                break;
            case 2:
                mData = BleStack.constructGetUuid();
                MyLogger.ddLog(TAG).e("doSendReq YD_BLE_MODE_CONFIG mData:" + mData);
                break;
            case 3:
                MyLogger.ddLog(TAG).e("YD_BLE_MODE_MANAGER_PWD");
                sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                return 0;
            case 4:
                // User type 0 sends the password straight away. For any other user type, the
                // caller is told with progress code 6002 that the link is ready and must send the
                // command itself.
                if (mUserType == 0) {
                    sendAddPwdCommand(mCurGatt, mPwd, mCurUuid, mCurTranskey);
                } else {
                    MyLogger.ddLog(TAG).i("----- 添加密码在此回调连接成功，可发送命令------");
                    mOperatePwdCallback.onProgress(6002, "添加密码连接成功");
                }
                return 0;
            case 5:
                // 删除密码的时候，判断是否有token ，没有token走重置token的流程。
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // mCurUuid must have at least 10 characters, or substring throws. When no flag
                    // is stored, the default of 2 counts as "not used" and triggers a token
                    // request through sendBleTokenNewProtocol(true). The same pattern recurs in
                    // the modes below.
                    Object bleKeyUse = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }

                } else {
                    // Older protocols with user type 0 pull the password list first, and deletion
                    // follows from that list.
                    if (mUserType == 0) {//删除之前先拉取密码列表
                        sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                    } else {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    }
                }
                return 0;
            case 6:
                //若有上一次开门记录，则上传时间戳，无则传20010101
                long lasttime;
                // The server time is in milliseconds and the lock command takes seconds. For
                // example, 1500000000123 becomes 1500000000.
                if (mHistoryLatestTime == 0) {
                    lasttime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                } else {
                    lasttime = mHistoryLatestTime / 1000;
                }
                MyLogger.ddLog(TAG).e("服务器最新历史记录时间 mHistoryLatestTime is: " + mHistoryLatestTime);

                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    Object bleKeyUse = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    // A null transKey is fetched again using the first 16 characters of the access
                    // token as the key. The token must therefore be at least 16 characters long,
                    // or substring throws.
                    if (null != mCurTranskey) {
                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                    } else {
                        //当transKey丢失时重新获取transKey
                        mHttpMethod.fetchTransKey(mContext, mCurUuid, getAccessToken().substring(0, 16),
                                new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int code = (int) objects[0];
                                        if (code == 0) {
                                            String tranKey = (String) objects[1];
                                            try {
                                                mCurTranskey = tranKey;
                                                setLocalTranskey(mCurUuid, tranKey);
                                                // lasttime is assigned exactly once in each branch,
                                                // so the anonymous callback can capture it.
                                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            MyLogger.ddLog(TAG).e("transKey updated");
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                    }

                                    // A failed transKey fetch is dropped here, so the caller gets
                                    // no error for this mode.
                                    @Override
                                    public void onError(int code, String errorMsg) {
                                    }
                                });
                    }
                }
                return 0;
            case 7:
                // mBindLockType must be non-null. A type matching none of the listed names leaves
                // mData unchanged, and the shared send still runs.
                if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1)) {//F2
                    MyLogger.ddLog(TAG).e("构建配置请求");
                    mData = BleStack.constructRequestConfig(1);
                } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2P) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEF4) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEP3) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPETESLA)) {
                    MyLogger.ddLog(TAG).d("请求是否有管理员密码");
                    mData = BleStack.constructSetDeviceStatus(128);
                }
                break;
            case 8:

                if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1)) {//F2
                    MyLogger.ddLog(TAG).d("请求门锁SN");
                    mData = BleStack.constructRequestSn(25);
                } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2P) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEF4) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEP3)) {
                    mData = BleStack.constructSetDeviceStatus(128);
                }

                break;
            case 10:
                // The list is sent as built. An empty mBleKeyIdList still produces a command.
                mData = BleStack.constructSyncBleKeyIdListService(mBleKeyIdList, mCurUuid, mCurTranskey);
                break;
            case 11:
                sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                return 0;
            case 12:
                MyLogger.ddLog(TAG).e("开始暗绑");

                // The token check is asynchronous, so this mode builds and sends its command
                // inside the callback and returns 0 immediately.
                mHttpMethod.checkAndGetToken(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... objects) {
                        boolean needReset = (boolean) objects[0];
                        if (!needReset) {
                            String encodedToken = (String) objects[1];
                            // The AES key is the first 16 characters of the access token, so that
                            // token must be at least 16 characters long.
                            String aesKey = getAccessToken().substring(0, 16);
                            String ydToken = null;
                            try {
                                ydToken = AesUtil.cbcDecrypt(encodedToken, aesKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The server returns milliseconds, and the date fields are derived
                            // from seconds. For example, 1500000000000 becomes 1500000000.
                            long tokenTime = (long) objects[2] / 1000; // 时间戳秒数
                            HashMap<Integer, byte[]> params = new HashMap<>();
                            // Each date field is cast to byte and keeps only its low 8 bits, so
                            // the DingUtils values must fit in one byte to reach the lock
                            // unchanged.
                            byte[] timeBytes = new byte[6];
                            timeBytes[0] = (byte) DingUtils.getYear(tokenTime);
                            timeBytes[1] = (byte) DingUtils.getMonth(tokenTime);
                            timeBytes[2] = (byte) DingUtils.getDay(tokenTime);
                            timeBytes[3] = (byte) DingUtils.getHour(tokenTime);
                            timeBytes[4] = (byte) DingUtils.getMinute(tokenTime);
                            timeBytes[5] = (byte) DingUtils.getSecond(tokenTime);
                            params.put(128, timeBytes);
                            params.put(110, BytesUtilsBE.hexString2Bytes(ydToken));
                            MyLogger.ddLog(TAG).e("token decrypted");

                            mData = BleStack.constructCheckToken(33, params);
                            //将蓝牙指令发送出去
                            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                            if (null == mUartService) {
                                return;
                            }
                            mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                            if (null == mUartROCharatoristic) {
                                return;
                            }

                            mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                            // This must happen before sendData so the new command is written from
                            // its start.
                            mOffset = 0;
                            sendData(mCurGatt);
                            MyLogger.ddLog(TAG).e("暗绑命令已发送");
                        } else {
                            // A token needing reset is reported through the bind callback. Request
                            // failures go to mGeneralCallback instead.
                            mBindMethodCallback.onError(-1, "连接门锁失败，请稍候重试");
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        mGeneralCallback.onError(code, errorMsg);
                    }

                    @Override
                    public void onWrong(String s) {

                    }
                });

                return 0;
            case 14:
                // This mode breaks instead of returning, so after the fingerprint list command the
                // shared send below also runs with the current mData.
                sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);
                break;
            case 15:
                MyLogger.ddLog(TAG).e("------------添加指纹连接设备成功，发送添加指纹命令----------------");
                // A null callback means nothing is reported, but 0 is still returned.
                if (null != mOperateFpCallback) {
                    mOperateFpCallback.onProgress(6002, "添加指纹连接设备成功");
                }
                return 0;
            case 16:
                sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                return 0;
            case 17:
                if (null != mConnectLockCallback) {
                    MyLogger.ddLog(TAG).i("connectLock successfully 连接门锁连接成功");
                    mConnectLockCallback.onSuccess();
                }
                return 0;
            case 18:
                // Older protocols send only when a transKey exists. Otherwise nothing happens and
                // 0 is returned.
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    Object bleKeyUse = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mLockStatusSetType, mVoiceSize);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    if (null != mCurTranskey) {
                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mLockStatusSetType, mVoiceSize);
                    }
                }
                return 0;
            case 19:
                sendLockInfoCommand(mCurGatt, 38);
                return 0;
            case 20:
                sendLockInfoCommand(mCurGatt, 45);
                return 0;
            case 21:
                // 查看是否有服务器的token
                Object bleKeyUse = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse == 1) {
                    // Records which path was taken for this mode: true when the buffered key is
                    // sent now, false when a token must be fetched first.
                    mIsSendLockBufkeyToLock = true;
                    sendLockBufToLockCommand(mCurGatt);
                } else{
                    mIsSendLockBufkeyToLock = false;
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 22:
                // 查看是否有服务器的token
                Object bleKeyUse2 = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse2 == 1) {
                    sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 23:
                // 查看是否有服务器的token
                Object bleKeyUse3 = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 1);
                if ((int) bleKeyUse3 == 1) {
                    sendAddPeriodicityPwdCommand(mCurGatt, mCurUuid, mNeedAddPwd);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 28:
                // 查看是否有服务器的token
                Object bleKeyUse4 = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse4 == 1) {
                    sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000,
                            mLockThemeSyncType, mSetLockThemeId);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 29:
                // Modes 29 to 32 act only for protocol type 2. Any other protocol returns 0
                // without sending anything.
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse3s = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse3s == 1) {
                        sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mWarnNum);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 32:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse4s = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse4s == 1) {
                        sendLockWarnTimeCommand(mCurGatt,mCurUuid,System.currentTimeMillis()/1000,mWarnNum,mWarnType);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 30:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse5s = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse5s == 1) {
                        sendAddNfcCommand(mCurGatt,mCurUuid,mCurTranskey);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 31:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse6s = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse6s == 1) {
                        senddeleteNfcCommand(mCurGatt,mCurUuid,mCurTranskey,mNfcId);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            default:
                break;
        }
        // The service UUID and the characteristic UUID are chosen by the same condition and must
        // stay paired.
        UUID THE_SERVICE_UUID;
        if (mActionMode == 20) {
            THE_SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
        } else {
            THE_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        }
        uartService = mCurGatt.getService(THE_SERVICE_UUID);
        // mUartService is overwritten before the null check, so a failed lookup leaves it null.
        mUartService = uartService;
        if (null == uartService) {
            return -1;
        }
        UUID rw_UUID;
        if (mActionMode == 20) {
            rw_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
        } else {
            rw_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        }
        mUartROCharatoristic = uartService.getCharacteristic(rw_UUID);
        if (null == mUartROCharatoristic) {
            return -1;
        }
        // Writes go out without a response, so no write acknowledgement arrives from the lock.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
        return 0;
    }//default 4.


    /**
     * 分包（每包最多20字节）发送数据到硬件
     */
    public int sendData(BluetoothGatt gatt) {
        // Any partial reply from an earlier exchange is discarded with each chunk sent.
        mReceivedData = null;
        if (mData == null) {
            return -1;
        }
        int left = mData.length - mOffset;
        byte[] temp;
        // Chunks are at most 20 bytes and each call writes only one, so the caller must call again
        // until isLastPackage is true. With 45 bytes the chunks are 20, 20, then 5. Exactly 20
        // remaining takes the else branch, so 40 bytes go as 20 and then a final 20.
        if (left - 20 > 0) {
            temp = new byte[20];
            System.arraycopy(mData, mOffset, temp, 0, 20);
            mOffset += 20;
            isLastPackage = false;
        } else {
            temp = new byte[left];
            System.arraycopy(mData, mOffset, temp, 0, left);
            // Clearing mData marks the transfer done. A further call returns -1 until a new
            // payload is set.
            mData = null;
            mOffset = 0;
            isLastPackage = true;
        }
        MyLogger.ddLog(TAG).e("send data every is: " + BytesUtilsBE.bytes2HexString(temp));
        boolean ret = mUartROCharatoristic.setValue(temp);
        if (!ret) {
            MyLogger.ddLog(TAG).e("uart WR charactoristic setValue error");
            return -1;
        }
        MyLogger.ddLog(TAG).e("send data ret: " + ret + ", gatt:" + gatt);

        if (gatt != null) {
            ret = gatt.writeCharacteristic(mUartROCharatoristic);
        }
        MyLogger.ddLog(TAG).e("send data ----------------ret: " + ret);
        if (!ret) {
            MyLogger.ddLog(TAG).e("uart WR writeCharacteristic error");
            return -1;
        }
        return 0;
    }

    /**
     * 接收到锁数据，并将数据解析
     */
    public int receiveData(byte[] data) {
        MyLogger.ddLog(TAG).e("received ble data: " + DingTextUtils.convertToHexString(data));
        BleMessage cmd = BleStack.parse(data);
        MyLogger.ddLog(TAG).i("received ble  cmd == null ?  ||" + (cmd == null));
        if (cmd == null) {
            MyLogger.ddLog(TAG).i("receiveData()  >>  return");
            return -1;
        }
        MyLogger.ddLog(TAG).e("msg type:" + cmd.msgType + " cmd.seqId:" + cmd.seqId + " mSeqIdAddPwd:" + mSeqIdAddPwd);
        if (cmd.msgType == BleMessage.MSG_TYPE_ACK) {
            // Responses are matched to the pending operation by sequence id, checked in this
            // order, and the first match wins.
            if (cmd.seqId == mSeqIdAddPwd) {
                // 密码操作
                if (mActionMode == 3 ||
                        mActionMode == 4 ||
                        mActionMode == 23) { // 说明是新增密码

                    // A mPwdId of 999 marks a modify rather than an add, and the local password
                    // cache is not touched then.
                    if(mPwdId == 999) { //修改密码
                        mOperatePwdCallback.onSuccess("修改密码成功");
                    } else {
                        mDeviceInfoManger.addPwd(mCurUuid, mNeedAddPwd);
                        MyLogger.ddLog(TAG).e("mNeedAddPwd:" + mNeedAddPwd.getOperation() + "stage:" + mNeedAddPwd.getOperation_stage() + "mActionMode:" + mActionMode);
                        if (mActionMode == 4 ||
                                mActionMode == 23) {      // 4C协议修改密码
                            // uploadPwdListToServer4C is given milliseconds here, with mRspStamp
                            // scaled by 1000, e.g. 1600 becomes 1600000. The gateway delete flow
                            // passes mRspStamp to uploadPwdList2Server unscaled.
                            uploadPwdListToServer4C(DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid),
                                    mRspStamp * 1000);
                            sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                        } // 蓝牙加密协议的修改密码不做额外处理
                    }
                    return 0;
                } else if (mActionMode == 7) { // 管理员密码重置
                    // 未绑定网关的管理员密码重置
                    MyLogger.ddLog(TAG).e("重置后无网关绑定，上传管理员密码");
                    ArrayList<LockPasswordInfo> pwdList = new ArrayList<>();
                    mNeedAddPwd.setOperation(1);
                    mNeedAddPwd.setOperation_stage(3);
                    mNeedAddPwd.setPwd_state(2);
                    mNeedAddPwd.setNotify(1);
                    pwdList.add(mNeedAddPwd);
                    // Here the local clock in milliseconds is used instead of mRspStamp.
                    uploadPwdListToServer4C(pwdList, System.currentTimeMillis());

                    // This value is read later when a single user unbinds.
                    mIsHasSuper = 2; //标识当前锁下是有管理员密码的，个人解绑的时候要用到。
                    return 0;
                }
            } else if (cmd.seqId == mSeqIdAddBlekey) {

                // This is reset so a repeated response with the same id does not run the binding
                // or unlock step twice.
                mSeqIdAddBlekey = -1;
                if (mActionMode == 7 ||
                        mActionMode == 12) {
                    MyLogger.ddLog(TAG).e("绑定过程中，根据新旧加密协议做不同处理");
                    // Protocol types 1 and 2, or header version 7, send the server time to the
                    // lock before binding continues. Version 7 uses the IDSquare variant.
                    if (mUseProtocolType == 1 || mUseProtocolType == 2 || mL2HeaderVersion == 7) {
                        MyLogger.ddLog(TAG).e("绑定过程中，新加密协议开始获取服务器时间并下发门锁");
                        mHttpMethod4C.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                int code = (int) objects[0];
                                if (code == 0) {
                                    // The server time arrives in milliseconds, and the send
                                    // methods divide by 1000 where the packet carries seconds.
                                    long unixTime = ((Long) objects[1]);
                                    //unxtime--ms
                                    if (mL2HeaderVersion == 7) {
                                        sendUtcTimeCommandIDSquare(
                                                mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                                unixTime,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    } else {
                                        MyLogger.ddLog(TAG).e("sendUtcTimeCommandNewProtocol()");
                                        sendUtcTimeCommandNewProtocol(mCurGatt, mCurUuid,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                                unixTime,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                bindFailCallback(mBindMethodCallback, message);
                            }

                            @Override
                            public void onWrong(String message) {
                                bindFailCallback(mBindMethodCallback, message);

                            }
                        });

                    } else {
                        //通知锁注册成功
                        MyLogger.ddLog(TAG).e("绑定过程中，通知锁注册成功");
                        // The other protocols skip the time step and send register finish through
                        // mHandler after a 500 ms delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendRegisterFinishCommand(mCurGatt, mCurUuid, mCurTranskey);
                            }
                        }, 500);
                    }
                } else if (mActionMode == 1) {
                    MyLogger.ddLog(TAG).e("开锁命令之前没有蓝牙钥匙，所以添加完蓝牙钥匙之后，发送开锁命令SENDUNLOCK");
                    if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                        sendLockInfoCommand(mCurGatt, 39);  // 双向开锁，首先发送命令查询锁状态
                    } else { // 兼容非加密和蓝牙加密协议的开锁
                        sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                    }

                } else if (mActionMode == 2) { // 加密协议，上传蓝牙钥匙之后更新蓝牙绑定状态
                    MyLogger.ddLog(TAG).e("配置后更新蓝牙状态");
                    updateBleUsedState(mCurUuid);
                }
                return 0;
            } else if (cmd.seqId == mSeqIdDeletePwd) {
                if (mActionMode == 5) {   // 删除密码
                    if (mUserType == 0) { // 有网关
                        // 更新缓存列表
                        for (int i = 0; i < mLockPasswords.size(); i++) {
                            if (mLockPasswords.get(i).getId() == mPwdId) {
                                mLockPasswords.remove(i);
                                break;
                            }
                        }
                        MyLogger.ddLog(TAG).e("删除密码过程中，开始上传密码列表");
                        mHttpMethod.uploadPwdList2Server(mContext, mCurUuid, mLockPasswords, mRspStamp, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                // 判断当前是否需要强制删除密码
                                if (mForceDelPwd) {
                                    mOperatePwdCallback.onStage(0, "密码同步完成");
                                    MyLogger.ddLog(TAG).e("密码同步完成,开始强制删除");
                                    mHttpMethod.forceDeletePwdOfServer(mContext, mCurUuid, mPwdId,
                                            new HttpInterface.GeneralCallbackInBle() {
                                                @Override
                                                public void onSuccess(Object... objects) {
                                                    MyLogger.ddLog(TAG).e("强制删除密码成功");
                                                    mOperatePwdCallback.onSuccess("密码已强制删除");
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    MyLogger.ddLog(TAG).e("强制删除密码失败");
                                                    mOperatePwdCallback.onError(errorCode, "强制删除密码失败");
                                                }

                                                @Override
                                                public void onWrong(String message) {

                                                }
                                            });
                                } else {
                                    mOperatePwdCallback.onSuccess("密码已删除");
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                mOperatePwdCallback.onError(errorCode, "删除密码失败");
                            }

                            @Override
                            public void onWrong(String message) {

                            }
                        });
                    } else { // 无网关
                        MyLogger.ddLog(TAG).e("无网关密码删除成功，开始向服务器同步本地密码列表");
                        // Without a gateway the local copy is updated first. Then the file-backed
                        // list is uploaded and the list is requested again from the lock.
                        mDeviceInfoManger.deletePwd(mCurUuid, mDeletePwdId);
                        uploadPwdListToServer4C(DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid), mRspStamp * 1000);
                        sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                    }
                }
                return 0;
            } else if (cmd.seqId == mSeqIdDeleteIntelligentKey) {
                if (mActionMode == 22) {
                    if (mDeleteIntelligentKeyCallback != null)
                        mDeleteIntelligentKeyCallback.onProgress(6034, "删除sKey成功");
                }
                return 0;
            }
            // A response matching no pending id advances an OTA transfer only when the previous
            // buffer was fully sent.
            if (isTransOtaData) {
                if (isLastPackage) {
                    sendNextOtaPackage();
                }
            }

            return 0;
        }
        // Any message that is not a response (msgType other than 1) is treated as a command from
        // the lock. It is acknowledged first and then cast to BleCommand, so parse must return
        // that type for such messages.
        sendAck(cmd.seqId, true);
        final BleCommand cmdTemp = (BleCommand) cmd;
        // The command goes to mHandler (what MSG_CHECK_ACK_SEND_SUCCESS) only after the ack. This thread checks
        // sendAckSuccess three times, 300 ms apart, so it waits at most about 900 ms. It then
        // posts the message even if the flag never turned true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 3; i > 0; i--) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (sendAckSuccess) { // 说明ack发送成功
                        break;
                    }
                }
                // 发送命令
                Message msg = new Message();
                msg.what = MSG_CHECK_ACK_SEND_SUCCESS;
                msg.obj = cmdTemp;
                mHandler.sendMessage(msg);
            }
        }).start();

        return 0;
    }

    // 发送ack包
    public int sendAck(int seqId, boolean passed) {

        byte[] output = BleStack.constructAck(seqId, passed);
        MyLogger.ddLog(TAG).e("sendAck len=" + output.length);

        // This replaces any payload still being chunked, so unsent chunks of an earlier mData are
        // dropped.
        mData = output;
        mOffset = 0;
        // The flag is cleared before the ack write is issued, as its write callback may come
        // before the write returns. Other code must set it true for the waiting thread in
        // receiveData to stop early.
        sendAckSuccess = false;
        sendData(mCurGatt);
        return 0;
    }

    /**
     * 1.发送uuid
     */
    public void sendUuidCommand(BluetoothGatt gatt, String uuid, String transkey) {

        mCurUuid = uuid;    // 保存当前的uuid
        byte[] output = BleStack.constructSendUuid(uuid, transkey);
        mData = output;

        if (gatt != null) {
            // If gatt is null, the service found by an earlier call is kept.
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }

        // This is a write without response, so the lock sends no confirmation per chunk.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 1.发送uuidNewProtocol
     */
    public void sendUuidCommandNewProtocol(BluetoothGatt gatt, String uuid, long utctime) {
        MyLogger.ddLog(TAG).e("sendUuidCommandNewProtocol uuid: " + uuid);
        mCurUuid = uuid;    // 保存当前的uuid
        // The packet carries seconds, so 1234567 ms becomes 1234 and the remainder is dropped.
        byte[] output = BleStack.constructSendUuidNewProtocol(uuid, utctime / 1000);
        mData = output;

        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 1.2 IDSquare协议的发送uuid方法
     */
    private void sendUuidCommandIDSquare(String uuid, long utctime) {
        MyLogger.ddLog(TAG).e("sendUuidCommandIDSquare uuid: " + uuid);
        mCurUuid = uuid;    // 保存当前的uuid
        // mCurrentLockSn must be set before this call.
        byte[] output = BleStack.constructSendUuidIDSquare(uuid, utctime / 1000, mCurrentLockSn);

        mData = output;

        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
    }

    /**
     * 1.3 IDSquare协议的发送startservice方法
     */
    private void sendIDSquareServiceStartCommand() {
        // This needs mBindLockerInfo set by the binding flow, and a null value throws here.
        byte[] output = BleStack.constructSendIDSquareServiceStart(mBindLockerInfo.getSn(), 62);

        mData = output;

        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
    }

    /**
     * Builds the legacy UTC-time command and schedules it 500 ms later. The delayed task sends on
     * mCurGatt, not on the gatt argument.
     */
    private void sendUtcTimeCommand(BluetoothGatt gatt, String uuid, String transkey,
                                    long time) {
        mData = BleStack.constructGetUtcTime(uuid, transkey, time);
        if (gatt != null) {
            // The UART-over-BLE service. Its ...0002 characteristic below is the one the app
            // writes commands to.
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        // If the service or the characteristic is missing, the method returns without scheduling
        // anything, and mData keeps the new bytes.
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }

        // Writes go out without waiting for a per-packet acknowledgement from the lock.
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);
    }

    private void sendUtcTimeCommandNewProtocol(BluetoothGatt gatt, String mCurUuid, String token, long time, int keyId) {
        mData = BleStack.constructGetUtcTimeNewProtocol(mCurUuid, token, time,keyId);
        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }

        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);
    }

    /**
     * The ID-square variant takes no gatt or uuid argument. It reads mCurrentLockSn and mCurGatt,
     * so both must be set first.
     */
    private void sendUtcTimeCommandIDSquare(String token, long currentTimeMillis, int keyId) {
        mData = BleStack.constructGetUtcTimeIDSquare(mCurrentLockSn,token, currentTimeMillis,keyId);
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }

        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);
    }

    /**
     * Battery request: device-status code 21 with an empty config map, sent 500 ms later on the
     * given gatt.
     */
    public void sendBatteryCommand(final BluetoothGatt gatt,
                                   String uuid, String transkey) {
        byte[] data = BleStack.constructSetDeviceStatus(uuid, transkey,
                21,new HashMap<Integer,byte[]>());
        MyLogger.ddLog(TAG).e("data is: " + BytesUtilsBE.bytes2HexString(data));
        mData = data;
        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(gatt);
            }
        }, 500);
    }

    public void sendBatteryCommandNewProtocol(final BluetoothGatt gatt,
                                              String mCurUuid, String token, int keyId) {
        MyLogger.ddLog(TAG).e("sendBatteryCommandNewProtocol: 请求电量");
        byte[] data = BleStack.constructSetDeviceStatusNewProtocol(mCurUuid, token,
                21,new HashMap<Integer,byte[]>(),keyId);
        MyLogger.ddLog(TAG).e("data is: sendBatteryCommandNewProtocol" + BytesUtilsBE.bytes2HexString(data));
        mData = data;
        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(gatt);
            }
        }, 500);
    }

    /**
     * Uses the same status code 21 as the other battery variants, but builds it with the lock
     * serial number and key id.
     */
    public void sendBatteryCommandIDSquare(String token, int keyId) {
        MyLogger.ddLog(TAG).e("sendBatteryCommandIDSquare: 请求电量");
        HashMap<Integer,byte[]> config = new HashMap<>();
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn,token,
                21 ,config,keyId);
        MyLogger.ddLog(TAG).e("data is: sendBatteryCommandIDSquare" + BytesUtilsBE.bytes2HexString(mData));
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);
    }

    /**
     * Unlike the time and battery commands, this one is sent immediately with no 500 ms delay.
     */
    public void sendRequestSnCommand(final BluetoothGatt gatt) {
        MyLogger.ddLog(TAG).d("请求门锁SN");
        mData = BleStack.constructRequestSn(25);
        MyLogger.ddLog(TAG).d("mData:" + mData.toString());

        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;

        sendData(gatt);
    }

    public void sendRequestConfigCommand(final BluetoothGatt gatt) {
        MyLogger.ddLog(TAG).d("构建配置请求");
        HashMap<String, Object> config = new HashMap<String, Object>();
        mData = BleStack.constructRequestConfig(1);
        MyLogger.ddLog(TAG).d("mData:" + mData.toString());

        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }
    public void sendOwnerPwdCommand(LockPasswordInfo info) {
        // Stored before the connection check, so it is kept even when mCurGatt is null and nothing
        // is sent.
        mNeedAddPwd = info;
        MyLogger.ddLog(TAG).d("发送sendOwnerPwdCommand");



        if (mCurGatt == null) {
            return;
        }

        // Header version 7 wins over mUseProtocolType. Type 2 with any other header version falls
        // through to the legacy transkey form.
        if(mL2HeaderVersion == 7){
            // Calls getBleKey twice. It must return a key for mCurUuid, or a NullPointerException
            // follows.
            mData = BleStack.constructOwnerPwdAddServiceIDSquare(info, mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if(mUseProtocolType == 1){
            mData = BleStack.constructOwnerPwdAddServiceNewProtocol(info, mCurUuid,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else {
            mData = BleStack.constructOwnerPwdAddService(
                    info,
                    mCurUuid, mCurTranskey);
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));


        mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).d("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).d("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        // Logs the characteristic's cached value from before this send.
        MyLogger.ddLog(TAG).d("---char value:" + DingTextUtils.convertToHexString(mUartROCharatoristic.getValue()));
        sendData(mCurGatt);
    }

    public void sendBindQuitCommand(final BluetoothGatt gatt, String uuid) {
        Log.d(TAG, "退出绑定");
        HashMap<String, byte[]> config = new HashMap<String, byte[]>();

        mData = BleStack.constructSetDeviceStatus(27);
        Log.d(TAG, "mData:" + mData.toString());

        // This method does not check gatt for null, so a null gatt throws here.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }


    /**
     * 发送指纹同步请求
     *
     * @param gatt     蓝牙连接
     * @param DEFAULT_UUID uuid
     * @param transkey 解密密码key
     */
    public void sendSyncFingerPrintList(BluetoothGatt gatt, String DEFAULT_UUID, String transkey) {
        MyLogger.ddLog(TAG).e("sendSyncFingerPrintList");
        if (gatt == null) {
            return;
        }
        byte[] sendActiveGet;
        // All four branches use status code 32. They differ only in identity and key: the uuid
        // with a token for type 1, the lock serial with a token for type 2, and a transkey
        // otherwise.
        if(mUseProtocolType == 1){
            HashMap<Integer, byte[]> confget = new HashMap<>();
            sendActiveGet = BleStack.constructSetDeviceStatusNewProtocol(DEFAULT_UUID,
                    mDeviceInfoManger.getBleKey(DEFAULT_UUID).getToken(),
                    32, confget,mDeviceInfoManger.getBleKey(DEFAULT_UUID).getId());
        }else if(mUseProtocolType == 2){
            HashMap<Integer, byte[]> confget = new HashMap<>();
            sendActiveGet = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(DEFAULT_UUID).getToken(),
                    32, confget,mDeviceInfoManger.getBleKey(DEFAULT_UUID).getId());
        }else if (transkey.isEmpty()) {
            // With an empty transkey, the form that takes no uuid or key is used.
            sendActiveGet = BleStack.constructSetDeviceStatus(32);
        } else{
            HashMap<Integer, byte[]> confget = new HashMap<Integer, byte[]>();
            sendActiveGet = BleStack.constructSetDeviceStatus(DEFAULT_UUID, transkey,
                    32, confget);
        }

        mData = sendActiveGet;
        MyLogger.ddLog(TAG).d("mData:" + mData.toString());

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);

    }

    public void sendAddNfcCommand(BluetoothGatt gatt, String uuid, String transkey) {
        MyLogger.ddLog(TAG).d("发送sendAddNfcCommand");

        // A missing connection is reported to the NFC callback as code 6001 before returning.
        if (gatt == null) {
            if (mOperateNfcCallback != null) {
                mOperateNfcCallback.onProgress(6001,"连接已断开");
            }
            return;
        }

        HashMap<Integer, byte[]> confgadd = new HashMap<Integer, byte[]>();
        // Seconds since the epoch, which the DingUtils field getters take as input.
        long utc = System.currentTimeMillis() / 1000;
        // Six bytes in the order year, month, day, hour, minute, second under config key 128. Each
        // cast keeps only the low 8 bits, so a field value above 255 wraps, for example 300
        // becomes 44.
        byte[] utcby = new byte[6];
        utcby[0] = (byte) DingUtils.getYear(utc);
        utcby[1] = (byte) DingUtils.getMonth(utc);
        utcby[2] = (byte) DingUtils.getDay(utc);
        utcby[3] = (byte) DingUtils.getHour(utc);
        utcby[4] = (byte) DingUtils.getMinute(utc);
        utcby[5] = (byte) DingUtils.getSecond(utc);
        confgadd.put(128, utcby);

        // Ten zero bytes sent under key 279.
        byte[] name = new byte[10];

        confgadd.put(279, name);

        byte[] sendAdd;

        MyLogger.ddLog(TAG).e("sendAddNfcCommand mUseProtocolType: " + mUseProtocolType);

        // Only protocol types 1 and 2 build a payload here. For type 0, mData is left unchanged
        // from the previous command.
        if(mUseProtocolType == 2 ||
                mUseProtocolType == 1 ){
            // Builds with mCurrentLockSn even for type 1. The uuid argument is used only to look
            // up the key, and transkey is not used.
            sendAdd = BleStack.constructAddNfcCommand(mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(uuid).getToken(),
                    confgadd,mDeviceInfoManger.getBleKey(uuid).getId());
            mData = sendAdd;
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * Uses the same builder as adding a card. The difference is the config entries: the card id
     * goes under key 280 in place of the name under 279.
     */
    public void senddeleteNfcCommand(BluetoothGatt gatt, String uuid, String transkey, int cardId) {
        MyLogger.ddLog(TAG).d("发送senddeleteNfcCommand");

        if (gatt == null) {
            if (mOperateNfcCallback != null) {
                mOperateNfcCallback.onProgress(6001,"连接已断开");
            }
            return;
        }

        HashMap<Integer, byte[]> confgadd = new HashMap<Integer, byte[]>();

        // cardId is converted by BytesUtilsBE.shortBytes1 before it is placed under key 280.
        byte[] nfcId = BytesUtilsBE.shortBytes1(cardId);
        long utc = System.currentTimeMillis() / 1000;
        byte[] utcby = new byte[6];
        utcby[0] = (byte) DingUtils.getYear(utc);
        utcby[1] = (byte) DingUtils.getMonth(utc);
        utcby[2] = (byte) DingUtils.getDay(utc);
        utcby[3] = (byte) DingUtils.getHour(utc);
        utcby[4] = (byte) DingUtils.getMinute(utc);
        utcby[5] = (byte) DingUtils.getSecond(utc);
        confgadd.put(128, utcby);

        confgadd.put(280, nfcId);
        byte[] sendAdd;

        MyLogger.ddLog(TAG).e("sendAddNfcCommand mUseProtocolType: " + mUseProtocolType);

        if(mUseProtocolType == 2 ||
                mUseProtocolType == 1 ){
            sendAdd = BleStack.constructAddNfcCommand(mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(uuid).getToken(),
                    confgadd,mDeviceInfoManger.getBleKey(uuid).getId());
            mData = sendAdd;
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService
                .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }
    /**
     * 发送开始添加指纹命令
     *
     * @param gatt
     */
    public void sendAddFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送sendAddFingerPrintCommand");
        // A missing connection is reported to the fingerprint callback as stage 6001 instead of
        // being sent.
        if (gatt == null) {
            if (mOperateFpCallback != null) {
                mOperateFpCallback.onStage(6001, "连接已断开");
            }
            return;
        }

        HashMap<Integer, byte[]> param = new HashMap<>();
        MyLogger.ddLog(TAG).e("sendAddFingerPrintCommand mUseProtocolType: " + mUseProtocolType);
        if (mUseProtocolType == 1) {
            // The token is masked in this log; only the key id is printed.
            MyLogger.ddLog(TAG).e("sendAddFingerPrintCommand token:***, id:"+ mDeviceInfoManger.getBleKey(curLockUuid).getId());
            // Protocol types 1 and 2 need a BLE key already stored for curLockUuid.
            mData = BleStack.constructSetDeviceStatusNewProtocol(curLockUuid, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    29, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    29, param,mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else {
            mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 29, param);
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        // The frame is written to the UART service; if the lock does not expose it, nothing is
        // sent and no callback fires.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        // Writes are not acknowledged by the peripheral, so a failed delivery is not signalled
        // here.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // mOffset is reset alongside mData for each new command.
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 发送取消添加指纹命令
     *
     * @param gatt
     */
    public void sendCancelAddFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        Log.d(TAG, "发送CancelAddFingerPrint");
        HashMap<Integer, byte[]> param = new HashMap<>();
        // Cancel always builds the transfer-key frame, whatever mUseProtocolType is.
        mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 30, param);
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 发送保存指纹命令
     *
     * @param gatt
     */
    public void sendSaveFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送sendSaveFingerPrintCommand");
        // Unlike the add command, a missing connection is dropped without notifying the callback.
        if (gatt == null) {
            return;
        }
        HashMap<Integer, byte[]> param = new HashMap<>();
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatusNewProtocol(curLockUuid, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    31, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    31, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else {
            mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 31, param);
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 删除密码
     * @param gatt
     * @param pwdId
     */
    public void sendDeletePwdCommand(BluetoothGatt gatt, int pwdId, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送DeletePwd");
        // Delete commands use the mCurUuid field rather than a parameter, so it must be set before
        // calling.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructPwdDeleteServiceNewProtocol(pwdId, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructPwdDeleteServiceIDSquare(pwdId, mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            mData = BleStack.constructPwdDeleteService(pwdId, mCurUuid, curTransKey);
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 删除指纹
     * @param gatt
     */
    public void sendDeleteFingerPrintCommand(BluetoothGatt gatt, int fingerId, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送DeleteFingerPrint");
        if (mUseProtocolType == 1) {
            mData = BleStack.constructFingerPrintDeleteServiceNewProtocol(fingerId, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructFingerPrintDeleteServiceIDSquare(fingerId, mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            // curTransKey must be non-null here; an empty key falls back to a bare frame with no
            // transfer key.
            if (!curTransKey.isEmpty()) {
                mData = BleStack.constructFingerPrintDeleteService(fingerId, mCurUuid, curTransKey);
            } else {
                HashMap<Integer, byte[]> param = new HashMap<>();
                // Param 81 carries the finger id as big-endian short bytes, e.g. 258 gives 01 02.
                byte[] idBytes = BytesUtilsBE.shortBytes(fingerId);
                param.put(81, idBytes);
                mData = BleStack.constructBleData(150, param);
            }
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * Dispatches a decoded lock frame by command id. Most branches branch again on mActionMode,
     * which records the operation in progress, and continue that operation by sending the next
     * command or calling the matching callback.
     */
    private void handleCommand(BleCommand cmd) {
        MyLogger.ddLog(TAG).e("start handleCommand cmd.cmdid is: " + cmd.cmdid);
        MyLogger.ddLog(TAG).e("start handleCommand cmd.errorCode is: " + cmd.errorCode);
        if (cmd != null) {
            // The header version is refreshed from every incoming command before dispatch. Pending
            // callbacks read the field when they run, not the value current when they were
            // created.
            mL2HeaderVersion = cmd.getL2_header_version();
            MyLogger.ddLog(TAG).e("handleCommand mL2HeaderVersion: " + mL2HeaderVersion + ", cmd.target_address: " + BleCommand.target_address);
            // With header version 7 and target address 1, the frame is not processed here. Its
            // pass-through data is wrapped and forwarded, and the switch is skipped.
            if (mL2HeaderVersion == 7 && BleCommand.target_address == 1) {
                MyLogger.ddLog(TAG).e("cmd.getThrough_data(): " + BytesUtilsBE.bytes2HexString(cmd.getThrough_data()));
                passThroughDataPackage(BleStack.constructPassThroughIDSquare(cmd.getThrough_data()));
                return;
            }
            switch (cmd.cmdid) {

                // 绑定步骤
                case 160: {
                    BleCmdPostBindStepRet cmdPostBindStepRet = (BleCmdPostBindStepRet) cmd;
                    MyLogger.ddLog(TAG).d("step:" + cmdPostBindStepRet.lock_bind_step_num);
                    switch (cmdPostBindStepRet.lock_bind_step_num) {
                        case 1:
                            mBindMethodCallback.onProgress(6015, "2");
                            break;
                        case 2:
                            mBindMethodCallback.onProgress(6015, "3");
                            // The device address is recorded at bind step 2, and only while a GATT
                            // connection exists.
                            if (mCurGatt != null) {
                                mBindAddress = mCurGatt.getDevice().getAddress();
                            }
                            break;
                    }
                }
                break;
                // 锁的sn
                case 144: {
                    BleCmdPostSnRet cmdPostSnRet = (BleCmdPostSnRet) cmd;
                    MyLogger.ddLog(TAG).e("sn:" + cmdPostSnRet.device_sn);
                    // Install code and address are stored only together with a non-null serial
                    // number.
                    if (cmdPostSnRet.device_sn != null) {
                        mLockerSn = cmdPostSnRet.device_sn;
                        mZigbeeInstallCode = cmdPostSnRet.install_code;
                        mZigbeeAddress = cmdPostSnRet.zigbee_addr;
                        getBindDeviceChannel(mLockerSn);
                    }
                }
                break;
                // 签名错误
                case 161: {
                    BleCmdSignErrorRet cmdSignErrorRet = (BleCmdSignErrorRet) cmd;
                    // Error 50 clears the new-protocol key state, or fetches a new trans key under
                    // the old protocol. It also fails a pending unlock in mode 1.
                    if (cmdSignErrorRet.errorCode == 50) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onError(6023, "签名错误");
                        }
                        if (mOperatePwdCallback != null) {
                            mOperatePwdCallback.onError(6023, "签名错误");
                        }
                        MyLogger.ddLog(TAG).e("签名错误");
                        OtaErrorEvent errorEvent = new OtaErrorEvent("请先进行一次手机开锁后重试", -1);
                        EventBus.getDefault().post(errorEvent);
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            // Writes 2 and false: the values that mark the stored key as not
                            // accepted by the lock.
                            SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                            SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mCurUuid.substring(10), false);
                        } else {
                            fetchTransKey(mBleKey, mCurUuid);
                        }

                        if (mActionMode == 1) {
                            if (mGeneralCallback != null) {
                                mGeneralCallback.onError(6023, "签名错误");
                            }
                        }
                    } else if (cmdSignErrorRet.errorCode == 2) {
                        MyLogger.ddLog(TAG).e("锁时间错误");
                    } else if (cmdSignErrorRet.errorCode == 6) {
                        MyLogger.ddLog(TAG).e("锁已经被重置");
                        mHttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                if (mGeneralCallback != null) {
                                    mGeneralCallback.onSuccess(6, "门锁已被重置");
                                }
                            }

                            @Override
                            public void onWrong(String message) {
                            }

                            @Override
                            public void onError(int code, String error) {
                                mGeneralCallback.onError(code, error);
                            }
                        });

                    } else if (cmdSignErrorRet.errorCode == 52) {
                        MyLogger.ddLog(TAG).e("权限错误");
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                            SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mCurUuid.substring(10), false);
                        }
                    } else if (cmdSignErrorRet.errorCode == 53) {
                        MyLogger.ddLog(TAG).e("ID2解密错误");
                        // Unlike codes 50 and 52, this resets the stored key state whatever the
                        // protocol type.
                        SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                        SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mCurUuid.substring(10), false);
                    }
                }
                break;

                // 锁上报的设备数据
                case 134: {
                    // In mode 20 the sub-commands chain: 45 stores the key info and asks for 44,
                    // 44 stores the challenge as hex and registers, and 46 only reports success.
                    // Each of them returns before the device-data handling below. Other
                    // sub-commands fall through to it.
                    if (mActionMode == 20) {
                        BleCmdIntelligentKeyInfoRet intelligentKeyInfoRet = (BleCmdIntelligentKeyInfoRet) cmd;
                        if (intelligentKeyInfoRet != null) {
                            int ble_cmd_id = intelligentKeyInfoRet.ble_cmd;
                            int errorCode = intelligentKeyInfoRet.errorCode;
                            if (ble_cmd_id == 45) {
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(intelligentKeyInfoRet.device_sn);
                                mIntelligentKeyInfo.setMac(intelligentKeyInfoRet.device_mac);
                                mIntelligentKeyInfo.setModel(intelligentKeyInfoRet.device_model);
                                mIntelligentKeyInfo.setApp_version(intelligentKeyInfoRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(intelligentKeyInfoRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(intelligentKeyInfoRet.ble_version);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                sendLockInfoCommand(mCurGatt, 44);
                                return;
                            }
                            if (ble_cmd_id == 44) {
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + intelligentKeyInfoRet.challengeCode);
                                mIntelligentKeyChallengeCode = BytesUtilsBE.bytes2HexString(intelligentKeyInfoRet.challengeCode);
                                registerIntelligentKey();
                                return;
                            }
                            if (ble_cmd_id == 46) {
                                if (errorCode == 0) {
                                    mAddIntelligentKeyCallback.onProgress(6032, "向sKey发送key_buf成功");
                                    MyLogger.ddLog(TAG).e("-------向智能钥匙发送key_buf成功-----");
                                }
                                return;
                            }
                        }
                    }
                    BleCmdPostDeviceRet bleCmdRet2 = (BleCmdPostDeviceRet) cmd;
                    // The direction report is handled only once per bind, while isF4FirstStep is
                    // set. isHaveSuper is kept for the direction-set response. Example progress
                    // text: direction 2 with a super admin gives "2#true".
                    if (bleCmdRet2.openDoorDirection != 0 && mBindMethodCallback != null && isF4FirstStep) {
                        isF4FirstStep = false;
                        isHaveSuper = bleCmdRet2.has_super == 1;
                        MyLogger.ddLog(TAG).e("F4------1---检测到 F4-----");
                        mBindMethodCallback.onProgress(6039, bleCmdRet2.openDoorDirection + "#" + (bleCmdRet2.has_super == 1));
                    } else {
                        MyLogger.ddLog(TAG).e("enter L2_CMD_POST_DEVICE_DATA branch");
                        if (bleCmdRet2.has_super != 0) {
                            MyLogger.ddLog(TAG).d("has_super:" + bleCmdRet2.has_super);
                            if (bleCmdRet2.has_super == 1) {
                                mBindMethodCallback.onProgress(6011, "true");
                            } else if (bleCmdRet2.has_super == 2) {
                                if (mActionMode == 7) {
                                    sendRequestConfigCommand(mCurGatt);
                                    mBindMethodCallback.onProgress(6013, "true");
                                } else if (mActionMode == 8) {
                                    //返回锁类型
                                    mBindMethodCallback.onProgress(6013, "true");
                                    //获取锁的sn
                                    sendRequestSnCommand(mCurGatt);
                                }
                            }
                        }
                    }

                    if (mActionMode == 13) {
                        MyLogger.ddLog(TAG).d("bleCmdRet2.errorCode:" + bleCmdRet2.errorCode);
                    } else if (mActionMode == 19) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_GET_LOCK_INFO settingsData:" + bleCmdRet2.settingsData);
                        LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bleCmdRet2.settingsData, mL2HeaderVersion);
                        if (mGetLockInfoCallback != null && lockStatusInfo != null) {
                            MyLogger.ddLog(TAG).d("lockStatusInfo: " + lockStatusInfo.toString());
                            mGetLockInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                    lockStatusInfo.getLocked_status(), lockStatusInfo);
                        }
                    } else if (mActionMode == 1) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_UNLOCK challenge random:" + bleCmdRet2.challengeRandom);
                        if ((mUseProtocolType == 1 || mUseProtocolType == 2) && bleCmdRet2.challengeRandom != null) {
                            sendUnlockCommandNewProtocol(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL, bleCmdRet2.challengeRandom);
                        }
                    } else if (mActionMode == 2) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_CONFIG challenge random:" + bleCmdRet2.challengeRandom);
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            sendUnlockCommandNewProtocol(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL, bleCmdRet2.challengeRandom);
                        }
                    } else if (bleCmdRet2.errorCode != -1) {
                        if (bleCmdRet2.errorCode == 0) {
                            mBindMethodCallback.onProgress(6013, "true");
                            MyLogger.ddLog(TAG).e("验证管理员密码验证通过 mActionMode:" + mActionMode);
                            if (mActionMode == 7) {
                                sendRequestConfigCommand(mCurGatt);
                            } else if (mActionMode == 8) {
                                sendRequestSnCommand(mCurGatt);
                            }
                        } else {
                            MyLogger.ddLog(TAG).d("paswordLocalInputCnt:" + bleCmdRet2.paswordLocalInputCnt);
                            mBindMethodCallback.onProgress(6012, "" + bleCmdRet2.paswordLocalInputCnt);
                        }
                    }

                    long timeStamp = bleCmdRet2.timeStamp;
                    // An empty uuid gives an empty prefix. Any other uuid must be at least 10
                    // characters long, or substring(10) throws.
                    String counterPrefix = !mCurUuid.isEmpty() ? mCurUuid.substring(10) : "";

                    MyLogger.ddLog(TAG).e("接收到post_device_data 数据" + bleCmdRet2.toString());
                    HashMap bigMap = null;
                    if (mIsSupportLockBleOTA) {
                        MyLogger.ddLog(TAG).i("OTA流程相关的");
                        if (bleCmdRet2.encryptData != null) {
                            boolean otaResult;
                            try {
                                // Header version 7 needs the sign data and nonce, while other
                                // versions decrypt with the frame timestamp and the uuid.
                                if (mL2HeaderVersion == 7) {
                                    bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                                } else {
                                    bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                                }
                                otaResult = true;
                            } catch (Exception e) {
                                // A failed decryption leaves bigMap null. The generic decryption
                                // step below then tries the same frame again, outside this try
                                // block.
                                bigMap = null;
                                otaResult = false;
                            }
                            if (otaResult && bigMap != null) {
                                if (mActionMode == 33) {
                                    MyLogger.ddLog(TAG).i("获取门锁版本信息");
                                    LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bigMap, mL2HeaderVersion);
                                    if (mGetLockVersionInfoCallback != null && lockStatusInfo != null) {
                                        mGetLockVersionInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                                lockStatusInfo.getLocked_status(), lockStatusInfo);
                                    }
                                }
                                int ble_cmd_id = -1;
                                // The command id comes from the decrypted map first, then from the
                                // plaintext map when the decrypted one has no tag 223.
                                if (bigMap.containsKey(223)) {
                                    byte[] cmidBytes = (byte[]) bigMap.get(223);
                                    ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                                }
                                if (ble_cmd_id == -1 && bleCmdRet2.map.containsKey(223)) {
                                    byte[] cmidBytes = bleCmdRet2.map.get(223);
                                    ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                                }
                                MyLogger.ddLog(TAG).i("ble_cmd_id :" + ble_cmd_id);
                                if (ble_cmd_id == 1310) {
                                    MyLogger.ddLog(TAG).i("门锁准备OTA Response");
                                    MyLogger.ddLog(TAG).i("response  --  mActionMode  Constants.YD_BLE_MODE_PREPARE_OTA ");
                                    if (bigMap.containsKey(58)) {
                                        byte[] otaTypeByte = (byte[]) bigMap.get(58);
                                        // The OTA type is one byte read as unsigned.
                                        mOtaType = otaTypeByte[0] & 0xff;
                                        OtaPrepareEvent readyEvent = new OtaPrepareEvent(bleCmdRet2.errorCode, mOtaType);
                                        EventBus.getDefault().post(readyEvent);
                                    }
                                } else if (ble_cmd_id == 1301) {
                                    MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
                                    int errorCode = -1;
                                    int otaType = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    if (bigMap.containsKey(58)) {
                                        byte[] otaTypeByte = (byte[]) bigMap.get(58);
                                        otaType = otaTypeByte[0] & 0xff;
                                        mOtaType = otaType;
                                    }
                                    // Types 6 and 13 continue on a different address. The link is
                                    // disconnected only when connected, but the GATT is closed
                                    // whenever one exists, before scanning.
                                    if (otaType == VersionUtils.OTA_TYPE_BLE || otaType == VersionUtils.OTA_TYPE_LOCKBODY) {
                                        if (isConnect()) {
                                            mCurGatt.disconnect();
                                        }
                                        if (mCurGatt != null) {
                                            mCurGatt.close();
                                        }
                                        MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                                        scanNewMacForOtaBle();
                                    } else if (otaType == VersionUtils.OTA_TYPE_APP || otaType == VersionUtils.OTA_TYPE_DIFF) {
                                        if (bigMap.containsKey(56)) {
                                            mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                        }
                                        if (bigMap.containsKey(57)) {
                                            byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                            mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                        }
                                        if (bigMap.containsKey(216)) {
                                            byte[] totalByte = (byte[]) bigMap.get(216);
                                            mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                        }
                                        MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                        // Types 1 and 10 accept both 1000 and 1303 as a go-ahead.
                                        // Anything else, or a chunk outside the image, ends with
                                        // an error event.
                                        if ((errorCode != 1000 && errorCode != 1303) || !isOtaChunkInRange(mAppFileOffset, mPackageLength)) {
                                            OtaErrorEvent errorEvent = new OtaErrorEvent("响应开始升级主控 :" + errorCode, errorCode);
                                            EventBus.getDefault().post(errorEvent);
                                        } else {
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, mAppFileOffset * 100 / mOtaAppFileByte.length, 1);
                                            EventBus.getDefault().post(progressEvent);
                                            byte[] bytes = new byte[mPackageLength];
                                            MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                                            // The range check above guarantees the copy stays
                                            // within the image.
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, bytes, 0, mPackageLength);
                                            getInstance().transOTAData(bytes, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            // This local advance is replaced by the offset in tag
                                            // 56 when the next response arrives.
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        }
                                    } else if (otaType == VersionUtils.OTA_TYPE_FP) {
                                        if (bigMap.containsKey(56)) {
                                            mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                        }
                                        if (bigMap.containsKey(57)) {
                                            byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                            mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                        }
                                        if (bigMap.containsKey(216)) {
                                            byte[] totalByte = (byte[]) bigMap.get(216);
                                            mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                        }
                                        MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                        // Type 7 accepts only 1000 as a go-ahead.
                                        if (errorCode == 1000 && isOtaChunkInRange(mAppFileOffset, mPackageLength)) {
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, mAppFileOffset * 100 / mOtaAppFileByte.length, 1);
                                            EventBus.getDefault().post(progressEvent);
                                            byte[] bytes = new byte[mPackageLength];
                                            MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, bytes, 0, mPackageLength);
                                            getInstance().transOTAData(bytes, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        } else if (errorCode == 1306) {
                                            // 1306 reports completion at 100 percent without
                                            // sending any data.
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_FP, 100, 4);
                                            EventBus.getDefault().post(progressEvent);
                                        } else {
                                            OtaErrorEvent errorEvent = new OtaErrorEvent("响应开始升级主控 :" + errorCode, errorCode);
                                            EventBus.getDefault().post(errorEvent);
                                        }
                                    }
                                } else if (ble_cmd_id == 1303) {
                                    MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
                                    int errCode = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    // For type 7 the end response counts as finished whatever its
                                    // error code. The other types need 1000.
                                    if (mOtaType == VersionUtils.OTA_TYPE_FP) {
                                        MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_FP, 100, 2);
                                        EventBus.getDefault().post(progressEvent);
                                    } else if (errCode == 1000) {
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, 100, 2);
                                        EventBus.getDefault().post(progressEvent);
                                    } else {
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, -1, 3);
                                        EventBus.getDefault().post(progressEvent);
                                    }
                                } else if (ble_cmd_id == 1302) {
                                    MyLogger.ddLog(TAG).i("Trans data Response");
                                    int otaType = bigMap.containsKey(58) ? ((byte[]) bigMap.get(58))[0] & 0xff : -1;
                                    int errorCode = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    if (bigMap.containsKey(56)) {
                                        mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                    }
                                    if (bigMap.containsKey(57)) {
                                        byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                        mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                    }
                                    if (bigMap.containsKey(216)) {
                                        byte[] totalByte = (byte[]) bigMap.get(216);
                                        mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                    }
                                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                    MyLogger.ddLog(TAG).e("mAppFileOffset===" + mAppFileOffset + "mPackageLength===" + mPackageLength + "mOtaAppCount==" + mOtaAppCount);
                                    // The range check passes length 0, so only the offset is
                                    // tested here. A negotiated package longer than the remaining
                                    // bytes is allowed because the branch below shortens the last
                                    // chunk instead of rejecting it.
                                    if ((errorCode == 1000 || errorCode == 1303) && mPackageLength >= 0 && isOtaChunkInRange(mAppFileOffset, 0)) {
                                        // Progress is a whole percent of the image already
                                        // acknowledged by the lock. Example: offset 2048 of an
                                        // 8192-byte image gives 25.
                                        int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, progress, 1);
                                        progressEvent.setProgress(progress);
                                        EventBus.getDefault().post(progressEvent);
                                        // Example: a 1000-byte image, offset 960 and package
                                        // length 64 leave 40 bytes. That is fewer than 64, so the
                                        // final-packet branch runs and sends a 40-byte array.
                                        if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                                            byte[] dataout = new byte[mPackageLength];
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mPackageLength);
                                            MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                            getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        } else {
                                            // In the final-packet case the array holds only the
                                            // remaining bytes, but the length argument passed on
                                            // is still the negotiated package length. The offset
                                            // is then pinned to the image size, not advanced by a
                                            // full package.
                                            MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                                            byte[] dataout = new byte[mOtaAppFileByte.length - mAppFileOffset];
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mOtaAppFileByte.length - mAppFileOffset);
                                            MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                            getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mOtaAppFileByte.length;
                                        }
                                    } else {
                                        OtaErrorEvent errorEvent = new OtaErrorEvent("响应传输固件包:" + errorCode, errorCode);
                                        EventBus.getDefault().post(errorEvent);
                                    }
                                }
                            }
                        } else {
                            // 未加密的OTA响应直接从明文数据里取
                            int ble_cmd_id = -1;
                            if (bleCmdRet2.map.containsKey(223)) {
                                byte[] cmidBytes = bleCmdRet2.map.get(223);
                                ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                            }
                            MyLogger.ddLog(TAG).i("ble_cmd_id :" + ble_cmd_id);
                            if (ble_cmd_id == 1302) {
                                MyLogger.ddLog(TAG).i("Trans data Response");
                                int otaType = bleCmdRet2.map.containsKey(58) ? bleCmdRet2.map.get(58)[0] & 0xff : -1;
                                int errorCode = -1;
                                if (bleCmdRet2.map.containsKey(131)) {
                                    byte[] errorCodeByte = bleCmdRet2.map.get(131);
                                    errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                }
                                if (bleCmdRet2.map.containsKey(56)) {
                                    mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet2.map.get(56));
                                }
                                if (bleCmdRet2.map.containsKey(57)) {
                                    byte[] packageLengthByte = bleCmdRet2.map.get(57);
                                    mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                }
                                if (bleCmdRet2.map.containsKey(216)) {
                                    byte[] totalByte = bleCmdRet2.map.get(216);
                                    mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                }
                                MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                if ((errorCode == 1000 || errorCode == 1303) && mPackageLength >= 0 && isOtaChunkInRange(mAppFileOffset, 0)) {
                                    int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, progress, 1);
                                    progressEvent.setProgress(progress);
                                    EventBus.getDefault().post(progressEvent);
                                    if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                                        byte[] dataout = new byte[mPackageLength];
                                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mPackageLength);
                                        MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                        getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                        mAppFileOffset = mAppFileOffset + mPackageLength;
                                    } else {
                                        MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                                        byte[] dataout = new byte[mOtaAppFileByte.length - mAppFileOffset];
                                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mOtaAppFileByte.length - mAppFileOffset);
                                        MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                        getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                        mAppFileOffset = mOtaAppFileByte.length;
                                    }
                                } else {
                                    OtaErrorEvent errorEvent = new OtaErrorEvent("响应传输固件包:" + errorCode, errorCode);
                                    EventBus.getDefault().post(errorEvent);
                                }
                            } else if (ble_cmd_id == 1303) {
                                MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
                                int errCode = -1;
                                if (bleCmdRet2.map.containsKey(131)) {
                                    byte[] errorCodeByte = bleCmdRet2.map.get(131);
                                    errCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                }
                                if (mOtaType == VersionUtils.OTA_TYPE_FP) {
                                    MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_FP, 100, 2);
                                    EventBus.getDefault().post(progressEvent);
                                } else if (errCode == 1000) {
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, 100, 2);
                                    EventBus.getDefault().post(progressEvent);
                                } else {
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP, -1, 3);
                                    EventBus.getDefault().post(progressEvent);
                                }
                            }
                            // This path only runs when the frame carried no encrypted payload, so
                            // the decryption step below is skipped too. Leaving bigMap null makes
                            // the handler return at the null check without reaching the key-based
                            // dispatch.
                            bigMap = null;
                        }
                    }

                    // Decrypts only when the OTA block above did not already produce a map. Header
                    // version 7 uses the token, sign data and nonce. Protocol types other than 1
                    // and 2 use the uuid counter prefix, the frame timestamp and the trans key.
                    // Types 1 and 2 use the full uuid, the timestamp and the stored key token.
                    if (bigMap == null && bleCmdRet2.encryptData != null) {
                        if (mL2HeaderVersion == 7) {
                            bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                        } else if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            bigMap = StackL2.decryptData(bleCmdRet2.encryptData, counterPrefix, timeStamp, mCurTranskey);
                        } else {
                            bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }
                    }
                    if (bigMap == null) {
                        return;
                    }

                    // In the new add-fingerprint flow, the 6018 stage is reported when the command
                    // id is 1002. At step 1003 further down, that report is skipped so the caller
                    // does not get it twice.
                    if (mActionMode == 15 && mIsAddFPNewProcess) {
                        int addFpCmdId = -1;
                        if (bigMap.containsKey(223)) {
                            byte[] cmdIdByte = (byte[]) bigMap.get(223);
                            addFpCmdId = BytesUtilsBE.getShort(cmdIdByte[0], cmdIdByte[1]);
                        }
                        MyLogger.ddLog(TAG).d("---是否回调同步指纹列表-----add_fp_ble_cmd_id：" + addFpCmdId);
                        if (addFpCmdId == 1002) {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(6018, true, timeStamp, mAddFPId);
                            }
                        }
                    }

                    // Only the first matching key in this chain is handled. A map that carries,
                    // for example, both tag 16 and tag 164 is treated as a battery report only.
                    if (bigMap.containsKey(16)) {
                        final BleCmdBatteryRet batteryRet = new BleCmdBatteryRet(cmd.seqId, bigMap);
                        if (mActionMode == 7) {
                            MyLogger.ddLog(TAG).e("向服务器上传电量" + batteryRet.battery);
                            if (mUserType == 0) {
                                mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            MyLogger.ddLog(TAG).d("跳转页面1");
                                            if (mBindLockerInfo.getHas_super() == 2) {
                                                mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                            } else {
                                                mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                MyLogger.ddLog(TAG).e("服务器生成蓝牙钥匙");
                                                // The access token must be at least 16 characters
                                                // long.
                                                mHttpMethod.resetBleToken(mContext, mCurUuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
                                                    @Override
                                                    public void onSuccess(Object... objects) {
                                                        int errorCode = (int) objects[0];
                                                        if (errorCode == 0) {
                                                            if (mActionMode == 7 || mActionMode == 12) {
                                                                BleKeyInfo bleKeyInfo = (BleKeyInfo) objects[1];
                                                                MyLogger.ddLog(TAG).e("bleKeyInfo is: " + bleKeyInfo.toString());
                                                                bleKeyInfo.setUuid(mCurUuid);
                                                                bleKeyInfo.setAddress(mCurGatt.getDevice().getAddress());
                                                                bleKeyInfo.setTransKey(mCurTranskey);
                                                                // Mode is already limited to 7 or 12 by the outer
                                                                // check, so is_default is always 1 on this path.
                                                                if (mActionMode == 7 || mActionMode == 12) {
                                                                    bleKeyInfo.setIs_default(1);
                                                                } else {
                                                                    bleKeyInfo.setIs_default(0);
                                                                }
                                                                mDeviceInfoManger.addBleKey(bleKeyInfo);

                                                                MyLogger.ddLog(TAG).e("向门锁下发牙钥匙, mCurGatt is: " + String.valueOf(mCurGatt));
                                                                sendBleKeyCommand(mCurGatt, bleKeyInfo, mCurUuid, mCurTranskey); // 发送给设备，蓝牙钥匙信息
                                                            } else if (mActionMode == 1) {
                                                                ArrayList<OpenDoorHistoryInfo> localList = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                                                                final long finalLocalLastTime;
                                                                if (localList == null || localList.size() == 0) {
                                                                    // With no local history, the request starts from a
                                                                    // fixed early date.
                                                                    finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                                                } else {
                                                                    // Stored times are in milliseconds, and the lock
                                                                    // takes seconds.
                                                                    finalLocalLastTime = localList.get(0).getTime() / 1000L;
                                                                }
                                                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, finalLocalLastTime);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onWrong(String s) {

                                                    }

                                                    @Override
                                                    public void onError(int i, String s) {

                                                        bindFailCallback(mBindMethodCallback, s);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }

                                    @Override
                                    public void onError(int i, String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }
                                });
                            }
                            /** 企业用户：获取电量之后上传电量*/
                            else if (mUserType == 1) {
                                mBindMethodCallback.onProgress(6016, "3");
                                mHttpMethod4C.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            if (mUseProtocolType != 1 && mUseProtocolType != 2 && mL2HeaderVersion != 7) {
                                                if (mBindLockerInfo.getHas_super() == 2) {
                                                    MyLogger.ddLog(TAG).e("上传电量成功，开始回调返回");
                                                    mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                                } else {
                                                    mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                    resetBleToken();
                                                }
                                            } else {
                                                if (mBindLockerInfo.getHas_super() == 2) {
                                                    MyLogger.ddLog(TAG).e("上传电量成功，新加密协议开始回调返回");
                                                    mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                                } else {
                                                    mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                    MyLogger.ddLog(TAG).e("绑定过程中，新加密协议通知锁注册成功");
                                                    // The 500 ms delay separates the registration-finish
                                                    // command from the preceding exchange.
                                                    mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mL2HeaderVersion == 7) {
                                                                sendRegisterFinishCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                                            } else {
                                                                sendRegisterFinishCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                                            }
                                                        }
                                                    }, 500L);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {
                                        bindFailCallback(mBindMethodCallback, s);

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        bindFailCallback(mBindMethodCallback, s);

                                    }
                                });
                            }
                        } else if (mActionMode == 12) {
                            MyLogger.ddLog(TAG).e("暗绑过程中向服务器上传电量" + batteryRet.battery);
                            mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    MyLogger.ddLog(TAG).e("暗绑过程中向服务器上传电量结束");

                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        MyLogger.ddLog(TAG).e("向锁发送注册完成命令");

                                        sendRegisterFinishCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    }
                                }

                                @Override
                                public void onWrong(String s) {

                                    bindFailCallback(mBindMethodCallback, s);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }
                            });
                        } else if (mActionMode == 11) {
                            mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    mBatteryCallback.onSuccess(0, batteryRet.battery + "");
                                }

                                @Override
                                public void onWrong(String s) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    mBatteryCallback.onError(i, s);
                                }
                            });
                        }
                    } else if (bigMap.containsKey(164)) {
                        byte[] blekeyIdListByte = (byte[]) bigMap.get(164);
                        MyLogger.ddLog(TAG).e("密码id列表：" + BytesUtilsBE.byte2HexStr(blekeyIdListByte));
                        List<Integer> blekeyIdList;
                        if (mL2HeaderVersion == 7) {
                            blekeyIdList = StackL2.parsePwdIdListIDSquare(blekeyIdListByte);
                        } else {
                            blekeyIdList = StackL2.parsePwdIdList(blekeyIdListByte);
                        }
                        mHttpMethod.uploadBleKeyIdList2Server(mContext, mCurUuid, blekeyIdList, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                mGeneralCallback.onSuccess();
                            }

                            @Override
                            public void onWrong(int errorCode, String error) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                mGeneralCallback.onError(errorCode, errorMsg);
                            }
                        });
                    } else if (bigMap.containsKey(68)) {
                        byte[] pwdIdListByte = (byte[]) bigMap.get(68);
                        if (mL2HeaderVersion == 7) {
                            mPwdIdList = StackL2.parsePwdIdListIDSquare(pwdIdListByte);
                        } else {
                            mPwdIdList = StackL2.parsePwdIdList(pwdIdListByte);
                        }

                        MyLogger.ddLog(TAG).e("mPwdIdList size:" + mPwdIdList.size());

                    } else if (bigMap.containsKey(71)) {
                        MyLogger.ddLog(TAG).e("密码列表返回结果:");

                        byte[] mPwdListByte = (byte[]) bigMap.get(71);
                        MyLogger.ddLog(TAG).e("密码返回数据：" + BytesUtilsBE.byte2HexStr(mPwdListByte));

                        ArrayList<LockPasswordInfo> pwdList;
                        if (mL2HeaderVersion == 7) {
                            pwdList = StackL2.parsePwdListIDSquare(mPwdListByte);
                        } else {
                            pwdList = StackL2.parsePwdList(mPwdListByte);
                        }
                        MyLogger.ddLog(TAG).e("解析后的密码数据：" + new Gson().toJson(pwdList));
                        MyLogger.ddLog(TAG).i("CEN" + new Gson().toJson(pwdList));

                        if (pwdList != null) {
                            MyLogger.ddLog(TAG).e("pwdList size:" + pwdList.size());
                            mLockPasswords.addAll(pwdList);
                        }
                        MyLogger.ddLog(TAG).e("mLockPasswords size:" + mLockPasswords.size() + " mPwdIdList size is: " + mPwdIdList.size());
                        // Passwords arrive over several frames and are appended to mLockPasswords.
                        // Processing waits until their count equals the id list from tag 68, so
                        // that list must arrive first. Example: 5 ids received, then frames of 3
                        // and 2 entries; processing runs after the second frame.
                        if (mLockPasswords.size() == mPwdIdList.size()) {
                            if (mUserType == 0) {
                                // For personal users every password from the lock is marked
                                // operation 1, stage 3 before upload.
                                for (int i = 0; i < mLockPasswords.size(); i++) {
                                    mLockPasswords.get(i).setOperation(1);
                                    mLockPasswords.get(i).setOperation_stage(3);
                                }
                                if (mActionMode == 3) {
                                    mHttpMethod.uploadPwdList2Server(mContext, mCurUuid, mLockPasswords, timeStamp, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {

                                            mOperatePwdCallback.onStage(0, "密码列表已经更新");
                                            if (mIsGetPasswordFromServer) {
                                                mIsGetPasswordFromServer = false;
                                                getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                                            }
                                        }

                                        @Override
                                        public void onWrong(String error) {

                                        }

                                        @Override
                                        public void onError(int code, String error) {

                                            mOperatePwdCallback.onStage(-1, "更新密码列表失败");
                                        }
                                    });
                                } else if (mActionMode == 5) {
                                    MyLogger.ddLog(TAG).e("取得锁里的密码列表，开始删除指定密码，" + " pwdid is：" + mPwdId);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendDelPwdListCommand(mCurGatt, mCurUuid, mPwdId, mCurTranskey);
                                        }
                                    }, 500L);

                                }

                            } else if (mUserType == 1) {
                                ArrayList<LockPasswordInfo> localPwdList;
                                localPwdList = DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid);
                                for (LockPasswordInfo pwd : localPwdList) {
                                    MyLogger.ddLog(TAG).e("localPwdList id:" + pwd.getId() + "userid:" + pwd.getUserid());
                                }
                                // Fields of a local entry with the same id overwrite the values
                                // parsed from the lock. Lock entries with no local match keep
                                // their parsed values.
                                if (mLockPasswords.size() > 0 && localPwdList.size() > 0) {
                                    for (int k = 0; k < localPwdList.size(); k++) {
                                        for (int j = 0; j < mLockPasswords.size(); j++) {
                                            if (localPwdList.get(k).getId() == mLockPasswords.get(j).getId()) {
                                                mLockPasswords.get(j).setName(localPwdList.get(k).getName());
                                                mLockPasswords.get(j).setIs_default(localPwdList.get(k).getIs_default());
                                                mLockPasswords.get(j).setOperation(localPwdList.get(k).getOperation());
                                                mLockPasswords.get(j).setOperation_stage(localPwdList.get(k).getOperation_stage());
                                                mLockPasswords.get(j).setPwd_state(localPwdList.get(k).getPwd_state());
                                                mLockPasswords.get(j).setNotify(localPwdList.get(k).getNotify());
                                                mLockPasswords.get(j).setStatus(localPwdList.get(k).getStatus());
                                                mLockPasswords.get(j).setTime(localPwdList.get(k).getTime());
                                                mLockPasswords.get(j).setUserid(localPwdList.get(k).getUserid());
                                                mLockPasswords.get(j).setPermission(localPwdList.get(k).getPermission());
                                                mLockPasswords.get(j).setPeriodicityInfo(localPwdList.get(k).getPeriodicityInfo());
                                                MyLogger.ddLog(TAG).e("pwd.getUserid:" + localPwdList.get(k).getUserid());
                                            }
                                        }
                                    }
                                }
                                //同步到本地，上传到服务器
                                DeviceInfoManager.getInstance(mContext).syncPwdToFile(mLockPasswords, mCurUuid);
                                // The lock timestamp is in seconds and the upload expects
                                // milliseconds.
                                uploadPwdListToServer4C(mLockPasswords, timeStamp * 1000L);

                                if (mActionMode != 3) {
                                    if (mActionMode == 5) {
                                        if (mOperatePwdCallback != null) {
                                            mOperatePwdCallback.onSuccess("删除成功");
                                            setActionMode(0);
                                        }
                                    } else if (mActionMode == 4 || mActionMode == 23) {
                                        //添加密码服务器反馈
                                        if (mOperatePwdCallback != null) {
                                            mOperatePwdCallback.onSuccess("添加密码成功");
                                        }
                                    }
                                }
                            }
                        }
                    } else if (bigMap.containsKey(84)) {
                        byte[] addFpResultByte = (byte[]) bigMap.get(84);
                        HashMap fpMap;
                        if (mL2HeaderVersion == 7) {
                            fpMap = BleStack.originalDataToMapIDSquare(addFpResultByte);
                        } else {
                            fpMap = BleStack.originalDataToMap(addFpResultByte);
                        }
                        // Fields absent from the result stay at -1. Tag 143 packs two shorts, the
                        // total count first, then the current count. Example: bytes 00 06 00 02
                        // give total 6 and current 2.
                        int stepNum = -1, totleCount = -1, currentCount = -1, errorCode = -1, fpId = -1;
                        if (fpMap.containsKey(142)) {
                            byte[] stepByte = (byte[]) fpMap.get(142);
                            stepNum = BytesUtilsBE.getShort(stepByte[0], stepByte[1]);
                        }
                        if (fpMap.containsKey(143)) {
                            byte[] stepsByte = (byte[]) fpMap.get(143);
                            totleCount = BytesUtilsBE.getShort(stepsByte[0], stepsByte[1]);
                            currentCount = BytesUtilsBE.getShort(stepsByte[2], stepsByte[3]);
                        }
                        if (fpMap.containsKey(131)) {
                            byte[] errCodeByte = (byte[]) fpMap.get(131);
                            errorCode = BytesUtilsBE.getShort(errCodeByte[0], errCodeByte[1]);
                        }
                        if (fpMap.containsKey(73)) {
                            byte[] fpIdByte = (byte[]) fpMap.get(73);
                            fpId = BytesUtilsBE.getShort(fpIdByte[0], fpIdByte[1]);
                            mAddFPId = fpId;
                        }
                        MyLogger.ddLog(TAG).e("addFp errorCode:" + errorCode +
                                ", mStepNum:" + stepNum + ", mTotleCount:" + totleCount + ", mCurrentCount:" + currentCount);
                        if (errorCode == 1000) {
                            if (stepNum == 1001) {
                                if (mOperateFpCallback != null) {
                                    MyLogger.ddLog(TAG).d("---添加指纹成功回调");
                                    mOperateFpCallback.onStage(6017, totleCount, currentCount);
                                }
                            } else if (stepNum == 1003 && mOperateFpCallback != null) {
                                MyLogger.ddLog(TAG).d("---是否回调同步指纹列表-----mIsAddFPNewProcess：" + mIsAddFPNewProcess);

                                if (!mIsAddFPNewProcess) {
                                    mOperateFpCallback.onStage(6018, true, timeStamp, fpId);
                                }
                                MyLogger.ddLog(TAG).d("---发送添加指纹完成广播");
                                sendSaveFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
                            }
                        } else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(6019, false, timeStamp, fpId, errorCode);
                                MyLogger.ddLog(TAG).d("---发送添加指纹失败广播" + errorCode);
                                setActionMode(0);
                            }
                        }
                    } else if (bigMap.containsKey(83)) {
                        if (mL2HeaderVersion == 7) {
                            fingerPrintIdList = StackL2.parsePwdIdListIDSquare((byte[]) bigMap.get(83));
                        } else {
                            fingerPrintIdList = StackL2.parsePwdIdList((byte[]) bigMap.get(83));
                        }

                        ArrayList<FingerPrint> localFingerPrintList = new ArrayList<>();
                        MyLogger.ddLog(TAG).d("fingerPrintIdList size:" + fingerPrintIdList.size());
                        ArrayList<FingerPrint> fingerPrintIdList4Save = DeviceInfoManager.getInstance(mContext).syncFingerPrintListFromFile(mCurUuid);
                        // The lock's id list decides which fingerprints exist. A local entry is
                        // kept only if its id is still on the lock, and unknown ids get a default
                        // name and notify set to 1. Example: lock ids [1, 3] with local ids [1, 2]
                        // keep local 1, drop 2 and create "指纹3".
                        for (int m = 0; m < fingerPrintIdList.size(); m++) {
                            FingerPrint fp = new FingerPrint();
                            boolean isExist = false;
                            for (int n = 0; n < fingerPrintIdList4Save.size(); n++) {
                                if (fingerPrintIdList4Save.get(n).getId() == fingerPrintIdList.get(m)) {
                                    isExist = true;
                                    fp = fingerPrintIdList4Save.get(n);
                                    break;
                                }
                            }
                            // An existing local entry keeps its name, user id and other settings
                            // unchanged.
                            if (isExist) {
                                MyLogger.ddLog(TAG).e("found local fp:" + fp.getName() + "id:" + fp.getId() + "userid:" + fp.getUserid());
                                localFingerPrintList.add(fp);
                            } else {
                                FingerPrint fp2 = new FingerPrint();
                                fp2.setId(fingerPrintIdList.get(m));
                                fp2.setName("指纹" + String.valueOf(fingerPrintIdList.get(m)));
                                fp2.setNotify(1);
                                fp2.setAlarm_call("");
                                fp2.setIs_danger(0);
                                localFingerPrintList.add(fp2);
                            }

                        }
                        DeviceInfoManager.getInstance(mContext).syncFingerPrintListToFile(localFingerPrintList, mCurUuid);
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(6020, true, timeStamp, localFingerPrintList);
                            uploadFpList2Server4C(localFingerPrintList, timeStamp * 1000L);

                            MyLogger.ddLog(TAG).d("---发送同步指纹完成广播" + timeStamp);
                            // The sync time is stored only when a fingerprint callback is
                            // registered, together with the upload above.
                            SPUtil.getInstance(mContext).put("pfp_local_last_time" + mCurUuid.substring(10), timeStamp);

                        }
                    } else if (bigMap.containsKey(113)) {
                        byte[] mHistoryListByte = (byte[]) bigMap.get(113);
                        MyLogger.ddLog(TAG).e("历史记录列表返回结果: " + BytesUtilsBE.byte2HexStr(mHistoryListByte));
                        // Tag 241 must accompany every history frame; it holds the number of
                        // records in that frame as a short.
                        byte[] historyCountNum = (byte[]) bigMap.get(241);
                        int historyNum = BytesUtilsBE.getShort(historyCountNum[0], historyCountNum[1]);
                        MyLogger.ddLog(TAG).e("本次返回记录条数：" + historyNum);
                        // mHistoryNum is static, so the first frame's count is shared across
                        // instances. It stays set until a follow-up batch is requested.
                        if (mHistoryNum == -1) {
                            mHistoryNum = historyNum;
                        }
                        ArrayList<OpenDoorHistoryInfo> openDoorList;

                        if (mL2HeaderVersion == 7) {
                            openDoorList = StackL2.parseHistoryListIDSquare(mHistoryListByte);
                        } else {
                            openDoorList = StackL2.parseHistoryList(mHistoryListByte);
                        }

                        if (openDoorList != null) {
                            mOpenDoorHistory.addAll(openDoorList);
                        }

                        int totalCurrentHistorySize = mOpenDoorHistory.size();
                        //0代表锁里的所有历史记录都已经传完
                        if (historyNum == 0) {
                            // The lock batch is reversed and then placed ahead of the entries
                            // already in the local file before saving. The saved list therefore
                            // starts with the batch just received.
                            Collections.reverse(mOpenDoorHistory);
                            ArrayList<OpenDoorHistoryInfo> localHistoryList;
                            localHistoryList = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                            mOpenDoorHistory.addAll(localHistoryList);
                            DeviceInfoManager.getInstance(mContext).syncHistoryToFile(mOpenDoorHistory, mCurUuid);

                            if (mActionMode == 6) {
                                // A first frame of exactly MAX_PACKET_ITEM_NUM records means the
                                // lock may hold more. Another batch is requested after 500 ms,
                                // starting from the head of the saved list, and mHistoryNum
                                // returns to -1.
                                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");
                                    ArrayList<OpenDoorHistoryInfo> localHistorys;
                                    localHistorys = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                                    final long finalLocalLastTime;
                                    if (localHistorys == null || localHistorys.size() == 0) {
                                        finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                    } else {
                                        finalLocalLastTime = localHistorys.get(0).getTime() / 1000L;
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, finalLocalLastTime);
                                        }
                                    }, 500L);
                                    mHistoryNum = -1;
                                } else {
                                    if (mActionMode == 6) {
                                        if (mHistoryCallback != null) {
                                            mHistoryCallback.onStage(5000, "同步历史记录成功");
                                            mHistoryCallback.onSuccess(mOpenDoorHistory);
                                        }
                                    }
                                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");

                                    mHttpMethod.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {

                                            int errorCode = (int) objects[0];
                                            if (errorCode == 0) {
                                                final long latestHistoryTimeStamp = (long) objects[1];
                                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());

                                                int startPosition = 0;
                                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                                    // The scan stops at the first entry whose time is
                                                    // later than the server's latest stamp. Uploading
                                                    // starts from that position.
                                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                                            startPosition = i;
                                                            break;
                                                        }
                                                    }
                                                    List<OpenDoorHistoryInfo> tmpList = new ArrayList<>();
                                                    // subList is a view backed by mOpenDoorHistory, not
                                                    // a copy.
                                                    tmpList = mOpenDoorHistory.subList(startPosition, mOpenDoorHistory.size());
                                                    historyBatchUpload(tmpList);
                                                } else if (mOpenDoorHistory.size() == 0) {
                                                    if (mHistoryCallback != null) {
                                                        mHistoryCallback.onStage(6010, "上传开门历史记录成功");
                                                        mHistoryCallback = null;
                                                    }
                                                }
                                                MyLogger.ddLog(TAG).e("向锁发送删除锁里的旧的记录的命令");
                                                // The server stamp is in milliseconds, and the lock
                                                // takes seconds.
                                                sendDeleteHistoryCommand(mCurGatt, mCurUuid, mCurTranskey, latestHistoryTimeStamp / 1000L);

                                            } else if (errorCode == 1004) {
                                                Long last_used_time = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                                int startPosition = 0;
                                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                                        if (mOpenDoorHistory.get(i).getTime() > last_used_time) {
                                                            startPosition = i;
                                                            break;
                                                        }
                                                    }
                                                    List<OpenDoorHistoryInfo> tmpList = new ArrayList<>();
                                                    tmpList = mOpenDoorHistory.subList(startPosition, mOpenDoorHistory.size());
                                                    historyBatchUpload(tmpList);
                                                    return;
                                                }
                                            } else if (errorCode == 4001) {
                                                mGeneralCallback.onError(errorCode, "token 无效");

                                            } else if (errorCode == 1002) {
                                                mGeneralCallback.onError(errorCode, "网络连接错误");
                                            } else {
                                                mGeneralCallback.onError(errorCode, "上传开门历史记录失败");
                                            }
                                        }

                                        @Override
                                        public void onWrong(String error) {
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                        }
                                    });
                                }

                            } else if (mActionMode == 1) {
                                mHttpMethod.getServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            Long serverTime = Long.parseLong((String) objects[1]);
                                            sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, serverTime);
                                        }
                                    }

                                    @Override
                                    public void onWrong(String error) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        mGeneralCallback.onError(errorCode, "get server time failed");
                                    }
                                });

                            }

                        }

                    } else if (bigMap.containsKey(179)) {

                        byte[] themeIdByte = (byte[]) bigMap.get(179);
                        if (mL2HeaderVersion == 7) {
                            mThemeIdList = StackL2.parsePwdIdListIDSquare(themeIdByte);
                        } else {
                            mThemeIdList = StackL2.parsePwdIdList(themeIdByte);
                        }
                        MyLogger.ddLog(TAG).e("mThemeIdList size:" + mThemeIdList.size());

                    } else if (bigMap.containsKey(180)) {
                        MyLogger.ddLog(TAG).e("主题列表返回结果:");
                        byte[] themeListByte = (byte[]) bigMap.get(180);
                        MyLogger.ddLog(TAG).e("主题返回数据：" + BytesUtilsBE.byte2HexStr(themeListByte));
                        ArrayList themeList = StackL2.parseThemeListIDSquare(themeListByte, mL2HeaderVersion);
                        MyLogger.ddLog(TAG).e("解析后的主题数据：" + new Gson().toJson(themeList));
                        if (themeList != null) {
                            MyLogger.ddLog(TAG).e("themeList size:" + themeList.size());
                            if (mSyncLockThemesCallback != null && mLockThemeSyncType == 0) {
                                mSyncLockThemesCallback.onSuccess(themeList);
                            }
                        }
                    } else if (bigMap.containsKey(193)) {
                        MyLogger.ddLog(TAG).e("L2_CMD_KEY_SYS_SETTING_INFO");
                        LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo((byte[]) bigMap.get(193), mL2HeaderVersion);
                        if (mGetLockInfoCallback != null && lockStatusInfo != null) {
                            MyLogger.ddLog(TAG).d("L2_CMD_KEY_SYS_SETTING_INFO lockStatusInfo: " + lockStatusInfo.toString());
                            mGetLockInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                    lockStatusInfo.getLocked_status(), lockStatusInfo);
                        }
                    } else if (bigMap.containsKey(286)) {
                        if (mL2HeaderVersion == 7) {
                            MyLogger.ddLog(TAG).e("-----nfc--list--" + BytesUtilsBE.byte2HexStr((byte[]) bigMap.get(286)));
                            if (bigMap.containsKey(287)) {
                                byte[] nfcCount = (byte[]) bigMap.get(287);
                                // The expected card count is a single unsigned byte, so 0 to 255.
                                nfcCountNum = nfcCount[0] & 0xff;
                                MyLogger.ddLog(TAG).e("-----nfc--list--" + nfcCountNum);
                            }
                            // This local list shadows the field. this.nfcCardList is the list read
                            // from the local file, while nfcCardList here is what the lock just
                            // sent.
                            ArrayList<NfcCardInfo> nfcCardList = StackL2.parseNfcListIDSquare((byte[]) bigMap.get(286));
                            SyncNfcCardResult result = DeviceInfoManager.getInstance(mContext).syncNfcCardListFromFile(mCurUuid);
                            if (result != null) {
                                this.nfcCardList = result.getNfcCardList();
                            }
                            for (int i = 0; i < nfcCardList.size(); i++) {
                                NfcCardInfo nfcCardInfo = new NfcCardInfo();
                                boolean isExist = false;
                                // A card already stored locally is kept as is. Its cid is filled
                                // from the lock only when the stored one is empty.
                                if (this.nfcCardList != null && this.nfcCardList.size() > 0) {
                                    for (int j = 0; j < this.nfcCardList.size(); j++) {
                                        if (nfcCardList.get(i).getId() == this.nfcCardList.get(j).getId()) {
                                            nfcCardInfo = this.nfcCardList.get(j);
                                            if (nfcCardInfo != null && TextUtils.isEmpty(nfcCardInfo.getCid())) {
                                                nfcCardInfo.setCid(nfcCardList.get(i).getCid());
                                            }

                                            isExist = true;
                                            break;
                                        }
                                    }
                                }
                                if (isExist) {
                                    nfcCardInfoList.add(nfcCardInfo);
                                } else {
                                    nfcCardInfo.setUserid(mUserId);
                                    nfcCardInfo.setId(nfcCardList.get(i).getId());
                                    nfcCardInfo.setCid(nfcCardList.get(i).getCid());
                                    nfcCardInfo.setNotify(1);
                                    nfcCardInfoList.add(nfcCardInfo);

                                }
                            }
                            // Cards from several frames accumulate in nfcCardInfoList. The upload
                            // runs only when the collected count matches the count the lock
                            // announced.
                            if (nfcCountNum == nfcCardInfoList.size()) {
                                long timeStamp1 = System.currentTimeMillis();
                                mHttpMethod4C.syncNfcList(mContext, nfcCardInfoList, mCurUuid, timeStamp1, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        // The list is cleared on success and on both failure
                                        // paths, so the next sync starts empty.
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onSuccess("同步服务器成功");
                                    }

                                    @Override
                                    public void onWrong(String s) {
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onError(6045, s);

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onError(6045, s);
                                    }
                                });
                            }
                        }
                    } else {
                        HashMap uuidAddrMap;
                        // A decrypted map with none of the keys above counts as registration
                        // finished. The uuid-to-address file is rewritten with the current device
                        // address.
                        uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if (uuidAddrMap.containsValue(mCurUuid)) {
                            uuidAddrMap.remove(mCurUuid);
                        }
                        if (mCurGatt != null) {
                            uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                        }
                        FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                        MyLogger.ddLog(TAG).e("registFinish");

                        // Mode 12 reports the finished binding to the server. Mode 7 does so only
                        // for enterprise users (type 1).
                        if (mActionMode == 12) {
                            mHttpMethod.deviceRegisterOk(mContext, mCurUuid, "ok", new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    MyLogger.ddLog(TAG).e("registFinish errorCode" + errorCode);
                                    if (errorCode == 0) {
                                        mBindMethodCallback.onSuccess(6008, "设备绑定成功");
                                    }
                                }

                                @Override
                                public void onWrong(String s) {
                                }

                                @Override
                                public void onError(int i, String s) {
                                }
                            });
                        } else if (mActionMode == 7 && mUserType == 1) {
                            MyLogger.ddLog(TAG).e("绑定完毕，开始通知服务器注册结束");
                            updateBleUserState();

                        }
                    }
                }
                break;

                // 锁状态设置结果
                case 145: {
                    MyLogger.ddLog(TAG).e("---response----opendoor-msgType" + cmd.msgType + "_-----data--" + cmd.getThrough_data());
                    // In bind modes, the response to setting the door direction is handled here
                    // and returns before the cast to BleCmdEncryptRet. The flag is cleared first
                    // so that only one response is treated this way.
                    if ((mActionMode == 7 || mActionMode == 8) && isSetOpenDoorDirection) {
                        isSetOpenDoorDirection = false;
                        if (cmd.errorCode == 0) {
                            mBindMethodCallback.onProgress(6040, "设置左右开关门成功");
                            MyLogger.ddLog(TAG).e("设置左右开关门成功");
                            // A lock without a super administrator continues binding the same way
                            // as the has_super == 2 path: config request in mode 7, SN request in
                            // mode 8.
                            if (!isHaveSuper) {
                                if (mActionMode == 7) {
                                    sendRequestConfigCommand(mCurGatt);
                                    mBindMethodCallback.onProgress(6013, "true");
                                } else if (mActionMode == 8) {
                                    mBindMethodCallback.onProgress(6013, "true");
                                    sendRequestSnCommand(mCurGatt);
                                    MyLogger.ddLog(TAG).e("设置左右开关门成功---sendRequestSnCommand");
                                }
                            }
                        } else {
                            mBindMethodCallback.onProgress(6041, "设置左右开关门失败");
                        }
                        return;
                    }
                    BleCmdEncryptRet bleCmdRet2 = (BleCmdEncryptRet) cmd;
                    if (mActionMode == 7) {
                        if (mL2HeaderVersion == 7) {
                            sendBatteryCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                        } else if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                        } else {
                            sendBatteryCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                        }
                    } else if (mActionMode == 12) {
                        MyLogger.ddLog(TAG).e("向锁发送电量请求");
                        try {
                            // Sleeps the thread that delivers lock commands for 500 ms before
                            // requesting the battery level, so no other frame is handled
                            // meanwhile.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                    } else if (mActionMode == 18) {
                        HashMap bigMap;
                        int errorCode = -1;
                        if (mL2HeaderVersion == 7) {
                            bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                            MyLogger.ddLog(TAG).e(" mL2HeaderVersion ==0=: " + mL2HeaderVersion);
                        } else {
                            MyLogger.ddLog(TAG).i("mUseProtocolType : " + mUseProtocolType);
                            if (mUseProtocolType == 1) {
                                MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, bleCmdRet2.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                            } else {
                                MyLogger.ddLog(TAG).e(" mL2HeaderVersion ==1=: " + mL2HeaderVersion);
                                bigMap = StackL2.decryptData(bleCmdRet2.encryptData,
                                        mCurUuid.substring(10),
                                        bleCmdRet2.timeStamp, mCurTranskey);
                            }
                        }
                        if (bigMap != null) {
                            // The result is the first byte of tag 1, read as unsigned. A missing
                            // tag or a failed decryption leaves -1 and takes the failure path.
                            byte[] errorCodeByte = (byte[]) bigMap.get(1);
                            if (errorCodeByte != null && errorCodeByte.length > 0) {
                                errorCode = errorCodeByte[0] & 0xff;
                                MyLogger.ddLog(TAG).e("bleCmdRet==" + "errorCode=" + errorCode);
                            }
                        }
                        if (mVoiceSizeCallback != null) {
                            mIsFirstDisconnect = false;
                            if (errorCode == 0) {
                                mVoiceSizeCallback.onSuccess("设置门锁音量成功");
                            } else {
                                // mLockStatusSetType chooses which failure stage code reaches the
                                // callback. Unlisted types fall back to 6038.
                                if (mLockStatusSetType == 6) {
                                    mVoiceSizeCallback.onStage(6042, "设置失败");
                                } else if (mLockStatusSetType == 7) {
                                    mVoiceSizeCallback.onStage(6043, "设置失败");
                                } else if (mLockStatusSetType == 8) {
                                    mVoiceSizeCallback.onStage(6052, "设置失败");
                                } else {
                                    mVoiceSizeCallback.onStage(6038, "设置失败");
                                }
                            }
                        }

                    } else if (mActionMode == -1) {
                        // The callback is cleared before it is invoked, so a second response
                        // cannot complete the same sync twice.
                        YDBleCallback.GeneralCallback syncTimeCallback = mSyncTimeCallback;
                        if (syncTimeCallback != null) {
                            mSyncTimeCallback = null;
                            if (cmd.errorCode == 0) {
                                syncTimeCallback.onSuccess();
                            } else {
                                syncTimeCallback.onError(cmd.errorCode, "同步时间失败");
                            }
                        }
                    } else if (mActionMode == 28 && mLockThemeSyncType == 1) {
                        if (mSyncLockThemesCallback != null) {
                            mSyncLockThemesCallback.onSuccess("设置门锁主题成功");
                            mIsFirstDisconnect = false;
                        }
                    } else if (mActionMode == 29) {
                        if (mLookWarnNumCallback != null) {
                            mIsFirstDisconnect = false;
                            mLookWarnNumCallback.onSuccess("设置指纹试错报警次数成功");
                        }
                    } else if (mActionMode == 32) {
                        if (mLookWarnTimeCallback != null) {
                            mIsFirstDisconnect = false;
                            if (cmd.errorCode == 0) {
                                mLookWarnTimeCallback.onSuccess("设置报警时间成功");
                            } else {
                                mLookWarnTimeCallback.onFail(cmd.errorCode, "设置报警时间失败");
                            }

                        }
                    }

                }
                break;

                case 150:
                    MyLogger.ddLog(TAG).i("handleCommand -- L2_CMD_REQUEST_REMOTE_SERVICE");
                    break;

                // 远程服务应答
                case 139: {
                    MyLogger.ddLog(TAG).e("进入BleProtocol.L2_CMD_POST_REMOTE_SERVICE_RSP");
                    MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);
                    BleCmdEncryptRet cmdEncryptRet = (BleCmdEncryptRet) cmd;
                    mRspStamp = cmdEncryptRet.timeStamp;
                    // Unlike the device-data branch, this takes the suffix unconditionally. An
                    // empty uuid, or one shorter than 10 characters, throws here.
                    String counterPrefix = mCurUuid.substring(10);

                    // A response without an encrypted payload only matters while a key buffer is
                    // pending in mode 21. There it counts as completion; in every other case the
                    // frame is dropped.
                    if (cmdEncryptRet.encryptData == null) {
                        MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null");
                        if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                            MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null--add blekey---明文--cmid==" + cmd.cmdid);
                            mAddIntelligentKeyCallback.onProgress(6033,
                                    "添加sKey全部完成");
                            addIntelligentKeyRegisterFinish();
                            mIsSendLockBufkeyToLock = false;
                        }

                        return;
                    }
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData:" + BytesUtilsBE.bytes2HexString(cmdEncryptRet.encryptData));
                    MyLogger.ddLog(TAG).i("counterPrefix3:" + counterPrefix);
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.timeStamp:" + cmdEncryptRet.timeStamp);
                    MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);

                    HashMap map2;
                    if (mL2HeaderVersion == 7) {
                        map2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdEncryptRet.encryptData, cmdEncryptRet.signData, BleCommand.nonce);
                    } else {
                        MyLogger.ddLog(TAG).i("mUseProtocolType : " + mUseProtocolType);
                        if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            map2 = StackL2.decryptData(cmdEncryptRet.encryptData, counterPrefix, cmdEncryptRet.timeStamp, mCurTranskey);
                        } else {
                            MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            map2 = StackL2.decryptDataNewProtocol(cmdEncryptRet.encryptData, mCurUuid, cmdEncryptRet.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }
                    }

                    // Any decryption failure is reported to the caller with the timestamp error
                    // code. The command-specific callback for the pending operation is not called.
                    if (map2 == null) {
                        MyLogger.ddLog(TAG).i("数据完整性解析错误");

                        if (mGeneralCallback != null) {
                            mGeneralCallback.onError(Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR, "数据完整性解析错误");
                        }
                        return;
                    }
                    //删除指纹
                    if (map2.containsKey(82)) {
                        // Tag 130 carries the command id the lock expects echoed back in the
                        // response acknowledgement. Tag 82 holds two shorts: the result code
                        // first, then the fingerprint id.
                        byte[] cmdIdByteString = (byte[]) map2.get(130);
                        MyLogger.ddLog(TAG).d("cmdIdByteString:" + DingTextUtils.convertToHexString(cmdIdByteString));
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        MyLogger.ddLog(TAG).d("deleteFingerprint cmdId:" + cmdId);
                        byte[] delResultByte = (byte[]) map2.get(82);
                        MyLogger.ddLog(TAG).d("mDeleteResultByte:" + DingTextUtils.convertToHexString((byte[]) map2.get(82)));
                        int deleteError = BytesUtilsBE.getShort(delResultByte[0], delResultByte[1]);
                        int deleteId = BytesUtilsBE.getShort(delResultByte[2], delResultByte[3]);
                        MyLogger.ddLog(TAG).d("deleteId:" + deleteId + " deleteError:" + deleteError);
                        // The acknowledgement carrying the echoed command id is sent before the
                        // result is checked, so the lock gets it whether the delete succeeded or
                        // failed.
                        sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 4);
                        if (deleteError == 1000) {
                            mDeviceInfoManger.deleteFingerPrint(mCurUuid, deleteId);
                            uploadFpList2Server4COnly(mDeviceInfoManger.syncFingerPrintListFromFile(mCurUuid), mRspStamp * 1000L);
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onProgress(6026, "删除指纹成功");
                            }

                            sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);

                        } else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onProgress(6026, "删除指纹失败");
                            }
                        }
                    } else if (map2.containsKey(94)) {
                        int bleKeyCmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] blekeyError = (byte[]) map2.get(94);
                        int bleKeyError = BytesUtilsBE.getShort(blekeyError[0], blekeyError[1]);
                        BytesUtilsBE.getShort(blekeyError[2], blekeyError[3]);
                        MyLogger.ddLog(TAG).e("L2_KEY_BLE_ADD_SERVICE_RESULT blekeyError:" + bleKeyError);
                        // Both 1000 and 1101 count as success for key delivery, the same pair
                        // accepted for password writes.
                        if (bleKeyError == 1000 || bleKeyError == 1101) {
                            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");

                            if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                                mAddIntelligentKeyCallback.onProgress(6033,
                                        "添加sKey全部完成");
                                addIntelligentKeyRegisterFinish();
                                mIsSendLockBufkeyToLock = false;
                            } else {
                                if (mUserType == 0) {
                                    mHttpMethod.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                        }

                                        @Override
                                        public void onWrong(String s) {
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            if (mGeneralCallback != null) {
                                                mGeneralCallback.onError(i, s);
                                            }
                                        }
                                    });
                                } else {
                                    mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            if (mBleKey != null) {
                                                BleKeyInfo bleKeyInfo = mDeviceInfoManger.getBleKey(mCurUuid);
                                                if (bleKeyInfo == null) {
                                                    mDeviceInfoManger.addBleKey(mBleKey);
                                                } else {
                                                    bleKeyInfo.setUsed(1);
                                                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onWrong(String s) {

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            if (mGeneralCallback != null) {
                                                mGeneralCallback.onError(i, s);
                                            }
                                        }
                                    });
                                }

                                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);
                                if (mL2HeaderVersion == 7) {
                                    // For header version 7 the stored key is marked used and saved
                                    // before the acknowledgement goes out. The acknowledgement
                                    // then reads the token and id back from storage.
                                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                    mBleKey.setUsed(1);
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    sendRemoteRspCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleKeyCmdId, 0, 1, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                } else {
                                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mUseProtocolType: " + mUseProtocolType);
                                    if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                                        sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, bleKeyCmdId, 0, 1);
                                    } else {
                                        mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandNewProtocol mBleKey.getUsed(): " + mBleKey.getUsed());
                                        mBleKey.setUsed(1);
                                        mDeviceInfoManger.addBleKey(mBleKey);
                                        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandNewProtocol id:" + mBleKey.getId());
                                        sendRemoteRspCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleKeyCmdId, 0, 1, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    }
                                }
                                MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType
                                        + ", mActionMode：" + mActionMode);

                                // Only the new-protocol types resume the operation that was
                                // waiting for the key. Action modes not listed here do nothing
                                // further after the acknowledgement.
                                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    // These two stored values are the reverse of what the
                                    // sign-error and permission-error paths write: 1 and true
                                    // after a key is accepted, 2 and false after a rejection.
                                    // Every key uses the uuid suffix from index 10.
                                    SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 1);
                                    SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mCurUuid.substring(10), true);
                                    // 钥匙下发完成后继续执行挂起的操作
                                    if (mActionMode == 18) {
                                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000L, mLockStatusSetType, mVoiceSize);
                                    } else if (mActionMode == 15) {
                                        sendAddFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 4) {
                                        sendAddPwdCommand(mCurGatt, mNeedAddPwd, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 6) {
                                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, mHistoryLatestTime / 1000L);
                                    } else if (mActionMode == 5) {
                                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                                    } else if (mActionMode == 16) {
                                        sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                                    } else if (mActionMode == 21) {
                                        mIsSendLockBufkeyToLock = true;
                                        sendLockBufToLockCommand(mCurGatt);
                                    } else if (mActionMode == 22) {
                                        sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                                    } else if (mActionMode == 28) {
                                        sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000L, mLockThemeSyncType, mSetLockThemeId);
                                    } else if (mActionMode == 30) {
                                        sendAddNfcCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 31) {
                                        senddeleteNfcCommand(mCurGatt, mCurUuid, mCurTranskey, mNfcId);
                                    } else if (mActionMode == 29) {
                                        sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000L, mWarnNum);
                                    } else if (mActionMode == 23) {
                                        sendAddPeriodicityPwdCommand(mCurGatt, mCurUuid, mNeedAddPwd);
                                    } else if (mActionMode == 33) {
                                        sendLockInfoCommandNewProtocol(mCurGatt, mCurUuid, 6, null);
                                    } else if (mActionMode == 32) {
                                        sendLockWarnTimeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000L, mWarnTime, mWarnType);
                                    }
                                }
                            }
                        }
                    } else if (map2.containsKey(87)) {
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mWriteResultByte = (byte[]) map2.get(87);
                        int pwdError = BytesUtilsBE.getShort(mWriteResultByte[0], mWriteResultByte[1]);
                        MyLogger.ddLog(TAG).e("密码写入: pwdError" + pwdError);
                        int pwdId = BytesUtilsBE.getShort(mWriteResultByte[2], mWriteResultByte[3]);
                        // The id from the result is stored, and the pending password is updated to
                        // stage 3, before the error code is checked. A failed write therefore
                        // still changes the pending password's id and stage.
                        mPwdId = pwdId;
                        if (mNeedAddPwd != null) {
                            mNeedAddPwd.setId(pwdId);
                            mNeedAddPwd.setOperation_stage(3);
                        }
                        // The acknowledgement format follows the protocol: type 1 uses the new
                        // protocol, type 2 or header version 7 uses the nonce-based form, and
                        // anything else uses the trans-key form.
                        if (pwdError == 1000 || pwdError == 1101) {
                            MyLogger.ddLog(TAG).e("密码写入成功---------mUseProtocolType: " + mUseProtocolType);
                            if (mUseProtocolType == 1) {
                                sendRemoteRspCommandNewProtocol(mCurGatt, mCurUuid,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdId, 0, 2,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else if (mUseProtocolType == 2 || mL2HeaderVersion == 7) {
                                sendRemoteRspCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        cmdId, 0, 2, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else {
                                sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 2);
                            }
                        } else if (pwdError == 1002 || pwdError == 1003) {
                            // Result codes 1002 and 1003 are both reported as "已有相似密码"; every
                            // other failure becomes a generic add failure.
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(pwdError, "已有相似密码");
                            }
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(pwdError, "添加密码失败");
                            }
                        }
                    } else if (map2.containsKey(88)) {
                        MyLogger.ddLog(TAG).e("删除密码返回结果");
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mDeletePwdResultByte = (byte[]) map2.get(88);
                        int deletePwdError = BytesUtilsBE.getShort(mDeletePwdResultByte[0], mDeletePwdResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(mDeletePwdResultByte[2], mDeletePwdResultByte[3]);
                        MyLogger.ddLog(TAG).e("deletepwdError:" + deletePwdError + " deletepwdId:" + mPwdId);
                        // Only success sends the acknowledgement. A failed delete is reported to
                        // the callback with the lock's own result code.
                        if (deletePwdError == 1000) {
                            sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deletePwdError, "删除密码失败");
                            }
                        }
                    } else if (map2.containsKey(96)) {

                        MyLogger.ddLog(TAG).e("删除智能钥匙返回结果");
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mDeleteIntelligentKeyResultByte = (byte[]) map2.get(96);
                        int deleteIntelligentKeyError = BytesUtilsBE.getShort(mDeleteIntelligentKeyResultByte[0], mDeleteIntelligentKeyResultByte[1]);
                        mDeleteIntelligentKyeId = BytesUtilsBE.getShort(mDeleteIntelligentKeyResultByte[2], mDeleteIntelligentKeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deleteIntelligentkeyError:" + deleteIntelligentKeyError + " deleteIntelligentKeyId:" + mDeleteIntelligentKyeId);
                        if (deleteIntelligentKeyError == 1000) {
                            sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 5);
                        } else {
                            if (mDeleteIntelligentKeyCallback != null) {
                                mDeleteIntelligentKeyCallback.onError(deleteIntelligentKeyError, "删除sKey失败");
                            }
                        }
                    } else if (map2.containsKey(163)) {
                        byte[] mFingerFeatureReceiveResultByte = (byte[]) map2.get(163);
                        BytesUtilsBE.getShort(mFingerFeatureReceiveResultByte[0], mFingerFeatureReceiveResultByte[1]);
                    } else if (map2.containsKey(281)) {
                        byte[] mAddNfcByte = (byte[]) map2.get(281);
                        int mNfcAddError = BytesUtilsBE.getShort(mAddNfcByte[0], mAddNfcByte[1]);
                        int nfcId = BytesUtilsBE.getShort(mAddNfcByte[2], mAddNfcByte[3]);
                        MyLogger.ddLog(TAG).e("---add--nfc-----addNfcError---" + mNfcAddError + "---nfcId" + nfcId);
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        MyLogger.ddLog(TAG).e("---add--nfc-----cmdId---=" + cmdId);
                        // Both 1000 and 1405 re-request the card list from the lock. For 1405 the
                        // error callback still runs first.
                        if (mNfcAddError == 1000) {
                            mOperateNfcCallback.onStage(6046, "添加到门锁成功");
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcAddError == 1400) {
                            mOperateNfcCallback.onError(6047, "NFC门卡满了");
                        } else if (mNfcAddError == 1402) {
                            mOperateNfcCallback.onError(6047, "管理员权限于本地不符");
                        } else if (mNfcAddError == 1403) {
                            mOperateNfcCallback.onError(6047, "激活失败");
                        } else if (mNfcAddError == 1404) {
                            mOperateNfcCallback.onError(6047, "非Acme卡片");
                        } else if (mNfcAddError == 1405) {
                            mOperateNfcCallback.onError(6047, "已经激活过");
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcAddError == 1406) {
                            mOperateNfcCallback.onError(6047, "操作失败");
                        } else if (mNfcAddError == 1408) {
                            mOperateNfcCallback.onError(6047, "NFC卡片非法");
                        } else if (mNfcAddError == 1409) {
                            mOperateNfcCallback.onError(6047, "添加超时");
                        } else {
                            mOperateNfcCallback.onError(6047, "未知错误");
                        }
                        MyLogger.ddLog(TAG).e("-----nfc----" + BytesUtilsBE.byte2HexStr(mAddNfcByte));
                    } else if (map2.containsKey(282)) {
                        byte[] mDeleteNfcByte = (byte[]) map2.get(282);
                        int mNfcDeleteError = BytesUtilsBE.getShort(mDeleteNfcByte[0], mDeleteNfcByte[1]);
                        MyLogger.ddLog(TAG).e("---delete-------nfc----deleteNfcError----" + mNfcDeleteError);
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        MyLogger.ddLog(TAG).e("---delete--nfc-----cmdId---=" + cmdId);
                        if (mNfcDeleteError == 1000) {
                            mOperateNfcCallback.onStage(6050, "门锁NFC卡片删除成功");
                            //请求nfc列表
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcDeleteError == 1401) {
                            mOperateNfcCallback.onError(6051, "NFC卡片ID未找到");
                        } else if (mNfcDeleteError == 1402) {
                            mOperateNfcCallback.onError(6051, "管理员权限于本地不符");
                        } else {
                            mOperateNfcCallback.onError(6051, "未知错误");
                        }
                        MyLogger.ddLog(TAG).e("-----nfc----" + BytesUtilsBE.byte2HexStr(mDeleteNfcByte));
                    }
                }
                break;

                // 门锁配置信息
                case 129: {
                    MyLogger.ddLog(TAG).e("门锁配置信息:" + cmd.lockInfoType);
                    // Type 2 carries the lock configuration, and type 1 is the reply to sending
                    // the uuid.
                    if (cmd.lockInfoType == 2) {
                        BleCmdRequestConfigRet requestConfigRet = (BleCmdRequestConfigRet) cmd;
                        mBindLockerInfo = new LockerInfo();
                        mBindLockerInfo.setSn(requestConfigRet.device_sn);
                        mBindLockerInfo.setMac(requestConfigRet.device_mac);
                        mBindLockerInfo.setModelName(requestConfigRet.device_model);
                        mBindLockerInfo.setHardware_version(requestConfigRet.hardware_version);
                        mBindLockerInfo.setProtocol_version(requestConfigRet.protocol_version);
                        mBindLockerInfo.setHas_super(requestConfigRet.has_super);
                        mBindLockerInfo.setFactory_state(requestConfigRet.factory_state);
                        mBindLockerInfo.setApp_version(requestConfigRet.app_version);
                        mBindLockerInfo.setZigbee_version(requestConfigRet.zigbee_version);
                        mBindLockerInfo.setBle_version(requestConfigRet.ble_version);
                        mBindLockerInfo.setFp_version(requestConfigRet.fp_version);
                        mBindLockerInfo.setThimble_status(requestConfigRet.thimble_status);
                        // The lock-body fields are set only when non-empty, so the LockerInfo
                        // defaults remain otherwise.
                        if (!TextUtils.isEmpty(requestConfigRet.lockbody_version)) {
                            mBindLockerInfo.setLockbody_version(requestConfigRet.lockbody_version);
                        }
                        if (!TextUtils.isEmpty(requestConfigRet.lockbody_sn)) {
                            mBindLockerInfo.setLockbody_sn(requestConfigRet.lockbody_sn);
                        }
                        mIsHasSuper = mBindLockerInfo.getHas_super();
                        mCurrentLockSn = mBindLockerInfo.getSn();
                        MyLogger.ddLog(TAG).d("mBindLockerInfo:" + mBindLockerInfo.getSn() + "mac:" + mBindLockerInfo.getMac()
                                + ", modelname:" + mBindLockerInfo.getModelName() + ", factory sn:" + mBindLockerInfo.getFactory_state());
                        if (mActionMode == 7 || mActionMode == 12) {
                            /**
                             * 向服务器发送请求，拿uuid 与secret
                             * */
                            if (mUserType == 0) {
                                mHttpMethod.getServerUuid(mContext, mCurUuid, mBindLockerInfo, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            UuidAndSecretInfo uuidAndSecretInfo = (UuidAndSecretInfo) objects[1];
                                            // The trans key and secret key must be stored before
                                            // the uuid is sent. Later commands in the bind flow
                                            // encrypt with mCurTranskey.
                                            mCurTranskey = uuidAndSecretInfo.getTrans_secret();
                                            mCurtransSecretKey = uuidAndSecretInfo.getTrans_secret_key();
                                            //向蓝牙锁发送uuid与跨域密钥
                                            sendUuidCommand(mCurGatt, uuidAndSecretInfo.getUuid(), mCurtransSecretKey);
                                        } else {
                                            bindFailCallback(mBindMethodCallback, mContext.getString(R.string.accessToken_invalid));
                                        }

                                    }

                                    @Override
                                    public void onWrong(String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        bindFailCallback(mBindMethodCallback, s);
                                    }
                                });
                            } else if (mUserType == 1) {
                                getBindDeviceChannel(mBindLockerInfo.getSn());
                            }
                        }
                    } else if (cmd.lockInfoType == 1) {
                        MyLogger.ddLog(TAG).d("发送uuid成功");
                        if (mActionMode == 7) {
                            BleCmdSendUuidRet cmdSendUuidRet = (BleCmdSendUuidRet) cmd;
                            if (cmdSendUuidRet.errorCode == 0) {
                                // The condition reduces to user type 1.
                                if (mUserType != 0 && mUserType == 1) {
                                    mHttpMethod4C.deviceRegisterOk(mContext, mCurUuid, "ok", new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            int errorCode = (int) objects[0];
                                            if (errorCode == 0) {
                                                bindUserDevice();
                                            }
                                        }

                                        @Override
                                        public void onWrong(String s) {
                                            bindFailCallback(mBindMethodCallback, s);

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            bindFailCallback(mBindMethodCallback, s);
                                        }
                                    });
                                }
                            }
                        } else if (mActionMode == 12) {
                            MyLogger.ddLog(TAG).e("暗绑进程：开始取系统时间并且发送给设备");
                            mHttpMethod.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        long serverTime = (long) objects[1];
                                        sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, serverTime);
                                    }
                                }

                                @Override
                                public void onWrong(String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }
                            });
                        }
                    }
                }
                break;

                // uuid 返回
                case 5: {
                    BleCmdUuidRet cmdUuidRet = (BleCmdUuidRet) cmd;
                    MyLogger.ddLog(TAG).e("handleCommand on Uuid Return, errorCode=" + cmdUuidRet.errorCode + " uuid=" + cmdUuidRet.uuid);

                    if (cmdUuidRet.errorCode == 0) {
                        if (!TextUtils.isEmpty(cmdUuidRet.uuid)) {
                            if (mActionMode == 1) {
                                MyLogger.ddLog(TAG).e("开锁配置过程中，比较uuid， mCurUuid is: " + mCurUuid + "  获得的uuid is: " + cmdUuidRet.uuid);
                                // A mismatching uuid returns before setActionMode(0), so mode 1
                                // stays active after the error.
                                if (!mCurUuid.equals(cmdUuidRet.uuid)) {
                                    mGeneralCallback.onError(5019, "门锁匹配错误");
                                    return;
                                }
                                HashMap uuidAddrMap;
                                uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                                if (uuidAddrMap.containsKey(mCurUuid)) {
                                    uuidAddrMap.remove(mCurUuid);
                                }
                                uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                                MyLogger.ddLog(TAG).e("match mPhoneNum:" + mPhoneNum);

                                FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                                if (mGeneralCallback != null) {
                                    mGeneralCallback.onSuccess(5020, "门锁匹配成功");
                                }
                                // The access token must be at least 16 characters long; only its
                                // first 16 are sent.
                                mHttpMethod.getBleKey(mContext, cmdUuidRet.uuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            mBleKey = (BleKeyInfo) objects[1];
                                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey); // 发送给设备，蓝牙钥匙信息
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        mGeneralCallback.onError(5019, "配置设备失败");
                                    }
                                });
                            } else if (mActionMode == 2) {

                                MyLogger.ddLog(TAG).e("配置过程中，比较uuid， mCurUuid is: " + mCurUuid + "  获得的uuid is: " + cmdUuidRet.uuid);
                                if (mCurUuid.equals(cmdUuidRet.uuid)) {
                                    HashMap uuidAddrMap;
                                    uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                                    if (uuidAddrMap.containsValue(mCurUuid)) {
                                        uuidAddrMap.remove(mCurUuid);
                                    }
                                    uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                                    FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                                    mGeneralCallback.onSuccess("恭喜您，配置成功啦");
                                } else {
                                    mGeneralCallback.onError(5019, "配置设备失败");
                                    if (mCurGatt != null) {
                                        mCurGatt.disconnect();
                                    }
                                }

                            }
                        } else {
                            mGeneralCallback.onError(5019, "获取uuid失败");
                        }
                    }
                    // Every other outcome of the uuid reply, including a non-zero error code, ends
                    // with the action mode reset to 0.
                    setActionMode(0);

                }
                break;

                // 开锁结果
                case 4: {
                    BleCmdUnlockRet cmdUnlockRet = (BleCmdUnlockRet) cmd;
                    int errcode = cmdUnlockRet.errorCode;
                    // With header version 7 and an encrypted payload, the first byte of tag 1 is
                    // read as unsigned and replaces the plain error code from the frame header.
                    if (mL2HeaderVersion == 7 && cmdUnlockRet.encryptData != null) {
                        HashMap bigMap2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdUnlockRet.encryptData, cmdUnlockRet.signData, BleCommand.nonce);
                        if (bigMap2 != null && bigMap2.containsKey(1)) {
                            byte[] errorCodeByte = (byte[]) bigMap2.get(1);
                            errcode = errorCodeByte[0] & 0xff;
                        }
                    }
                    MyLogger.ddLog(TAG).e("handleCommand onUnlockResult errorcode=" + errcode);

                    if (errcode == 0) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onSuccess(BLE_CMD_ERROR_SUCCESS, "开锁成功");
                        }
                        MyLogger.ddLog(TAG).e("---开锁成功----");
                        // 每天一次
                        long lastUtcTime = (long) SPUtil.getInstance(mContext).get("sp_sync_utc_time" + mCurrentLockMac, new Long(0L));
                        MyLogger.ddLog(TAG).e("sendUtcTimeCommand--difftime" + (mServerTime - lastUtcTime));
                        // Resends UTC time at most once per 24 hours per lock MAC, which requires
                        // mServerTime in milliseconds: 86,400,000 ms is one day. Example: a stored
                        // value of 1,000,000 and a server time of 87,400,000 differ by exactly one
                        // day, so the sync runs. The stamp is written before sending, so a failed
                        // send is not retried until the next day.
                        if ((mServerTime - lastUtcTime) >= 60 * 60 * 24 * 1000L) {
                            SPUtil.getInstance(mContext).put("sp_sync_utc_time" + mCurrentLockMac, mServerTime);
                            if (mL2HeaderVersion == 7) {
                                MyLogger.ddLog(TAG).e("sendUtcTimeCommandIDSquare()");
                                sendUtcTimeCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        mServerTime, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else if (mUseProtocolType == 1) {
                                MyLogger.ddLog(TAG).e("sendUtcTimeCommandNewProtocol()");
                                sendUtcTimeCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mServerTime,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else {
                                sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, mServerTime);
                            }
                        }
                        return;
                    }
                    // Maps the lock's unlock error onto the code passed to the callback. Lock 4
                    // becomes 3 and also requests a new key. Lock 2 or 3 becomes 2. Lock 6 becomes
                    // 4 and reports the reset to the server. Lock 5 stays 5, lock 1 becomes 6, and
                    // any other value stays 1.
                    int errorCode = BLE_CMD_ERROR_UNLOCK_FAIL;
                    if (errcode == 4) {
                        // The key reset completes asynchronously. The "开锁失败" error callback below
                        // fires before this request returns, so a caller retrying at once may
                        // still hold the old key.
                        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                int errorCode = (int) objects[0];
                                if (errorCode == 0) {
                                    mBleKey = (BleKeyInfo) objects[1];
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    MyLogger.ddLog(TAG).e("重置蓝牙钥匙");
                                }
                            }

                            @Override
                            public void onWrong(String s) {

                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                        errorCode = BLE_CMD_ERROR_TOKEN_INVALID;
                    } else if (errcode == 2 || errcode == 3) {
                        errorCode = BLE_CMD_ERROR_EXPIRED;
                    } else if (errcode == 6) {
                        mHttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                mGeneralCallback.onSuccess(6, "门锁已被重置");

                            }

                            @Override
                            public void onWrong(String s) {

                            }

                            @Override
                            public void onError(int i, String s) {
                                mGeneralCallback.onError(i, s);

                            }
                        });
                        errorCode = BLE_CMD_ERROR_LOCK_RESET;
                    } else if (errcode == 5) {
                        errorCode = BLE_CMD_ERROR_UUID_ERROR;
                    } else if (errcode == 1) {
                        errorCode = BLE_CMD_ERROR_UNKNOW;
                    }

                    if (mGeneralCallback != null) {
                        mGeneralCallback.onError(errorCode, "开锁失败");
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns false whenever no firmware image is loaded. The bound is written as `length <= size
     * - offset` rather than `offset + length <= size`, so a large offset plus a large length
     * cannot overflow int and pass. Example: a 1000-byte image with offset 990 and length 16
     * fails, because only 10 bytes remain. Offset 1000 with length 0 passes, since a chunk may end
     * exactly at the end of the image.
     */
    private boolean isOtaChunkInRange(int offset, int length) {
        return mOtaAppFileByte != null && offset >= 0 && length >= 0
                && offset <= mOtaAppFileByte.length && length <= mOtaAppFileByte.length - offset;
    }

    /**
     * get the channel of the device to bind
     * @param sn
     */
    private void getBindDeviceChannel(String sn) {
        mHttpMethod4C.getDeviceChannel(mContext, sn, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... results) {
                MyLogger.ddLog(TAG).e("getBindDeviceChannel code:" + (String) results[0]);
                // results[0] is the channel string and is passed on unchanged with progress code
                // 6036.
                mBindMethodCallback.onProgress(6036, (String) results[0]);
            }

            @Override
            public void onError(int code, String msg) {
                MyLogger.ddLog(TAG).e("getBindDeviceChannel code:" + code);
                mBindMethodCallback.onError(6009, msg);
            }

            @Override
            public void onWrong(String result) {
            }
        });
    }

    /**
     * get uuid from server and bind lock without gateway
     */
    public void getUuidBindLockWithoutGateway() {
        mHttpMethod4C.getServerUuid(mContext, mBindLockerInfo, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... results) {
                int code = (int)results[0];
                // A non-zero code gets no callback, so the bind flow stalls without reporting an
                // error.
                if (code == 0) {
                    UuidAndSecretInfo info = (UuidAndSecretInfo) results[1];
                    // Header version 7 takes the ID2 path. It starts the ID2 service, polls the
                    // key result and keeps the server info for later steps, and it does not send
                    // the UUID command here.
                    if (mL2HeaderVersion == 7) {
                        sendIDSquareServiceStartCommand();
                        MyLogger.ddLog(TAG).d("开启ID2启动命令之后，同时开始轮询key_srv_dev下发结果");
                        checkIDKeySrvDevSendResult();
                        mUuidAndSecretInfo = info;
                    } else {
                        // Protocol type 1 or 2 uses the new UUID command with a timestamp. Type 0
                        // first stores the transport secrets, because later commands such as the
                        // UTC time command encrypt with mCurTranskey.
                        mUseProtocolType = DingUtils.getIsUseNewProtocol(mBindLockerInfo);
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            sendUuidCommandNewProtocol(mCurGatt, info.getUuid(), info.getTimestamp());
                        } else {
                            mCurTranskey = info.getTrans_secret();
                            mCurtransSecretKey = info.getTrans_secret_key();
                            MyLogger.ddLog(TAG).e("trans secret and trans secret key received");
                            sendUuidCommand(mCurGatt, info.getUuid(), mCurtransSecretKey);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4001) {
                    mBindMethodCallback.onError(6009, msg);
                } else {
                    mBindMethodCallback.onError(6009, msg);
                }
            }

            @Override
            public void onWrong(String result) {
            }
        });
    }

    /**
     * register sub device and bind lock with gateway
     */
    public void registerDeviceBindLockWithGateway() {
        // This only rules out null. The fields default to empty strings, so unset values still
        // reach the server.
        if (mLockerSn != null && mCenterUuid != null) {
            mHttpMethod4C.registerSubDevice(mContext, mCenterUuid, mLockerSn, mZigbeeInstallCode, mZigbeeAddress,
                    new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onSuccess(Object... results) {
                    // Mode 8 (with gateway) reports progress 6015 and other modes report 6016.
                    // results[1] is the service id that the send-result poll tracks.
                    if (mActionMode == 8) {
                        mBindMethodCallback.onProgress(6015, "1");
                    } else {
                        mBindMethodCallback.onProgress(6016, "1");
                    }
                    String serviceId = (String) results[1];
                    checkBindSendResult(serviceId, mCenterUuid, mLockerSn);
                }

                @Override
                public void onError(int code, String msg) {
                    // Server code 5041 means the device is already bound and gets a fixed message.
                    // Other codes pass the server text through.
                    if (code == 5041) {
                        mBindMethodCallback.onError(6009, "设备已经被绑定");
                    } else {
                        mBindMethodCallback.onError(6009, msg);
                    }
                }

                @Override
                public void onWrong(String result) {
                    // Only the network-error text is reported. Any other wrong result is dropped.
                    if (result.equalsIgnoreCase("网络错误")) {
                        mBindMethodCallback.onError(6009, "绑定错误");
                    }
                }
            });
        }
    }

    private boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch, boolean enable) {
        if (gatt == null) {
            return false;
        }

        // 0x2902 is the standard Client Characteristic Configuration descriptor. The peer only
        // pushes notifications after this descriptor is written.
        BluetoothGattDescriptor cd = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (cd == null) {
            return false;
        }

        if(!cd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)){
            return false;
        }

        // The remote descriptor is written before local notification routing is turned on. Any
        // failing step returns false and stops the remaining steps.
        if (!gatt.writeDescriptor(cd)) {
            return false;
        }

        if (!gatt.setCharacteristicNotification(ch, enable)) {
            return false;
        }

        MyLogger.ddLog(TAG).e( "set Characteristic Notification successful");
        return true;
    }

    public boolean isBluetoothEnabled() {
        return mBleAdapter.isEnabled();
    }

    // find the nearest bluetooth device
    protected BluetoothDevice getNearestDevice() {
        // An empty list returns null, so callers must check before connecting.
        if (mScanDeviceList == null || mScanDeviceList.size() == 0) {
            MyLogger.ddLog(TAG).e("mScanDeviceList is null");
            return  null;
        }
        // Ties keep the earlier device because the comparison is strict. Example: -80, -60, -60
        // picks the first -60 entry.
        int maxRssi = mScanDeviceList.get(0).getRssi();
        BluetoothDevice mNearBluetoothDevice = mScanDeviceList.get(0).getBleDevice();
        for (ScanDeviceInfo info : mScanDeviceList) {
            if (maxRssi < info.getRssi()) {
                maxRssi = info.getRssi();
                mNearBluetoothDevice = info.getBleDevice();
            }
        }
        MyLogger.ddLog(TAG).e("Max rssi device is:" + mNearBluetoothDevice);
        return mNearBluetoothDevice;
    }

    /**
     * ble callback function
     */
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

        if (bluetoothDevice != null) {
            MyLogger.ddLog(TAG).e("进入扫描回掉 mActionMode:" + mActionMode + ", name:" + bluetoothDevice.getName() + ", address:" + bluetoothDevice.getAddress() + "rssi=" + rssi);
        }
        String  stringUniqueDeviceId = "";
        byte[] uniqueDeviceInfo =  adv_report_parse((byte)BLE_GAP_AD_TYPE_CONFIG,scanRecord);
        if(uniqueDeviceInfo != null) {
            stringUniqueDeviceId = DingTextUtils.convertToHexString(uniqueDeviceInfo);
            MyLogger.ddLog(TAG).e("厂商信息:" + DingTextUtils.convertToHexString(uniqueDeviceInfo) + ", length:" + stringUniqueDeviceId.length());
        }

        // add device callback
        if (mScanCallback != null) {
            MyLogger.ddLog(TAG).i("onDeviceFounded");
            mScanCallback.onDeviceFounded(bluetoothDevice);
        }

        MyLogger.ddLog(TAG).e("mActionMode:" + mActionMode + ", rssi is: " + rssi);
        switch (mActionMode){
            case 7:
            case 8:
                // The vendor data must be exactly 3 bytes (6 hex chars) and match ignoring case.
                // rssi must also be above BLE_LOWEST_ADDDEVICE_RSSI, which is stricter than the >= check in
                // addLeDevice.
                if (rssi > BLE_LOWEST_ADDDEVICE_RSSI && !stringUniqueDeviceId.isEmpty() && stringUniqueDeviceId.length() == 6 && stringUniqueDeviceId.toString().equalsIgnoreCase(CONFIG_MODEL)) {
                    addLeDevice(bluetoothDevice, rssi);
                }
                break;
            case 20:
                // Mode 20 matches by advertised name, not MAC. The flag latches, so only the first
                // match is taken and message MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT is posted once until the flag is cleared.
                if (TextUtils.equals("Valtetro Smart Key", bluetoothDevice.getName())
                        && !mIsScanBluetoothDevice) {
                    MyLogger.ddLog(TAG).e("扫描到智能钥匙-------YD_BLE_MODE_ADD_INTELLIGENT_KEY");
                    mBluetoothDevice = bluetoothDevice;
                    mIsScanBluetoothDevice = true;
                    mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT);
                }
                break;
            default:
                // In every other mode only the device whose address equals mCurrentLockMac is
                // accepted, and again only once per latch.
                if (TextUtils.equals(bluetoothDevice.getAddress(), mCurrentLockMac) && !mIsScanBluetoothDevice) {
                    mBluetoothDevice = bluetoothDevice;
                    MyLogger.ddLog(TAG).e("扫描到目标设备--------mCurrentLockMac:" + mCurrentLockMac + ", bluetoothDevice.getAddress():" + bluetoothDevice.getAddress());
                    mIsScanBluetoothDevice = true;
                    mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT);
                }
                break;
        }
    }

    /**
     * send command to long link
     * @param gatt
     */
    public  void sendLongLinkCommand(BluetoothGatt gatt, String uuid, String transkey){
        HashMap<Integer, byte[]> deviceLongPortInfo = new HashMap<Integer, byte[]>();
        mData = BleStack.constructSetDeviceStatus(
                uuid,
                transkey,
                2,
                deviceLongPortInfo);
        if (gatt == null) {
            return;
        }

        // The lock exchanges frames through this UART service. A missing service or characteristic
        // aborts silently with nothing sent.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        // Writes go without response, and each chunk is paced by sendData rather than by write
        // acknowledgements.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The offset is reset before every new payload so the transfer starts from the first byte
        // of the buffer.
        mOffset = 0;
        sendData(gatt);
    }

    /** get extra manufacture data
     * @param dataType
     * @param scanRecord raw data
     * @return manufacture data
     */
    private byte[] adv_report_parse(byte dataType, byte[] scanRecord) {
        int index = 0 ;
        try {
            int length = scanRecord.length;
            // Each advertising record is [len][type][len-1 data bytes], and len counts the type
            // byte. Stopping at length-1 guarantees the type byte at index+1 can be read.
            while (index < length-1){
                int len = scanRecord[index] & 0xff;
                // A zero length marks trailing padding. index+len is the last data byte, so it
                // must be below length or the record is truncated.
                if (len == 0 || index + len >= length) {
                    break;
                }
                // This keeps the signed byte on purpose. 0xff arrives as -1 here, and the byte
                // dataType widens to -1 too, so they compare equal. Masking only one side with
                // 0xff would break the match.
                int type = scanRecord[index+1] ;
                if(type == dataType){
                    // Example: 04 FF 11 22 33 gives len 4 and returns the three bytes 11 22 33. A
                    // record of 01 FF returns an empty array, not null.
                    byte[] manufactureraData = new byte[len-1] ;
                    for(int i= 0 ; i< len-1 ; i++){
                        manufactureraData[i] = scanRecord[index+2+i] ;
                    }
                    return manufactureraData ;
                }
                // This skips the length byte plus len bytes to reach the next record header.
                index += len + 1 ;
            }
            return null ;
        }catch (ArrayIndexOutOfBoundsException e){
            MyLogger.ddLog(TAG).e("adv_report_parse e:"+e) ;
            return   null ;
        }
    }

    /**
     * add scanned device to the list
     * @param device
     * @param rssi
     */
    private void addLeDevice(BluetoothDevice device, int rssi) {
        if (mScanDeviceList == null) {
            mScanDeviceList = new ArrayList<ScanDeviceInfo>();
        }
        // Verification duplication
        for (ScanDeviceInfo info2 : mScanDeviceList) {
            if (TextUtils.equals(info2.getBleDevice().getAddress(), device.getAddress())) {
                return;
            }
        }
        // In mode 20 there is no RSSI filter and no RSSI is stored, so nearest-device selection is
        // meaningless for these entries.
        if (mActionMode == 20) {
            MyLogger.ddLog(TAG).e("addLeDevice-----device:" + device.getName());
            ScanDeviceInfo info = new ScanDeviceInfo();
            info.setBleDevice(device);
            mScanDeviceList.add(info);
        } else {
            if (rssi >= BLE_LOWEST_ADDDEVICE_RSSI) {
                ScanDeviceInfo info = new ScanDeviceInfo();
                info.setBleDevice(device);
                info.setRssi(rssi);
                mScanDeviceList.add(info);
            }
        }
    }

    /**
     * bind user device
     */
    private void bindUserDevice() {
        // User type 0 uses the HttpMethod client. Type 1 uses HttpMethod4C and is split by mode: 8
        // binds through the gateway and 7 binds without it. Other values do nothing.
        if (mUserType == 0) {
            mHttpMethod.bindUserDevice(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onSuccess(Object... results) {
                    int code = (int)results[0];
                    if (code == 0) {
                        // get locker server time
                        mHttpMethod.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... results) {
                                int code = (int)results[0];
                                if (code == 0) {
                                    // send time command
                                    final long utcTime = (long)results[1];
                                    // Time is sent only after the bind succeeds. It uses the
                                    // transport key stored earlier in the bind flow.
                                    sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, utcTime);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                bindFailCallback(mBindMethodCallback, msg);
                            }

                            @Override
                            public void onWrong(String result) {
                                bindFailCallback(mBindMethodCallback, result);
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    bindFailCallback(mBindMethodCallback, msg);
                }

                @Override
                public void onWrong(String result) {
                    bindFailCallback(mBindMethodCallback, result);
                }
            });
        } else if (mUserType == 1) {
            if (mActionMode == 8) {
                MyLogger.ddLog(TAG).e("bindUserDevice with gateway");
                // bind user with gateway
                mHttpMethod4C.bindUserDevice(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... results) {
                        int code = (int)results[0];
                        if (code == 0) {
                            // get current SuperKey status
                            MyLogger.ddLog(TAG).e("getBindLockDeviceInfo hasSuper with gateway:" + hasSuper);
                            // hasSuper is 0 when a Superkey exists and 1 when none does. The
                            // initial -1 sends no stage callback.
                            if (hasSuper == 0) {
                                mBindMethodCallback.onStage(6014, "true",mCurUuid);
                            } else if (hasSuper == 1) {
                                mBindMethodCallback.onStage(6014, "false",mCurUuid);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        bindFailCallback(mBindMethodCallback, msg);
                    }

                    @Override
                    public void onWrong(String result) {
                        bindFailCallback(mBindMethodCallback, result);
                    }
                });
            } else if (mActionMode == 7) {
                MyLogger.ddLog(TAG).e("bindUserDevice without gateway");
                // user device lock bind
                mHttpMethod4C.bindUserLock(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... results) {
                        int code = (int)results[0];
                        if (code == 0) {
                            mBindMethodCallback.onProgress(6016, "2");
                            MyLogger.ddLog(TAG).e("bindUserDevice without gateway mUseProtocolType: " + mUseProtocolType);
                            // Protocol type 1 or header version 7 resets the BLE token. Type 0 and
                            // type 2 fall through to syncing the lock clock with server UTC time.
                            if (mUseProtocolType == 1 || mL2HeaderVersion == 7 ) {
                                resetBleTokenNewProtocol();
                            } else {
                                // get locker server time
                                mHttpMethod4C.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... results) {
                                        int code = (int)results[0];
                                        if (code == 0) {
                                            // send time command
                                            final long utcTime = (long)results[1];
                                            sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, utcTime);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        bindFailCallback(mBindMethodCallback, msg);
                                    }

                                    @Override
                                    public void onWrong(String result) {
                                        bindFailCallback(mBindMethodCallback, result);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        bindFailCallback(mBindMethodCallback, msg);
                    }

                    @Override
                    public void onWrong(String result) {
                        bindFailCallback(mBindMethodCallback, result);
                    }
                });
            }
        }
    }

    /**
     * 发送蓝牙钥匙命令
     * @param gatt
     */
    private void sendBleKeyCommand(final BluetoothGatt gatt, BleKeyInfo bleKey, String uuid, String transkey) {
         MyLogger.ddLog(TAG).e("sendBleKeyCommand");
        // mData is replaced before the gatt checks, so a later early return still leaves this
        // payload as the current buffer.
        mData = BleStack.constructBLEAddService(bleKey, uuid, transkey);
        if (gatt == null) {
            return;
        }

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    } // 当前正在连接的锁的sn码

    private void sendBleKeyCommandNewProtocol(final BluetoothGatt gatt,BleKeyBufInfo bleBufKey,String addr){
        MyLogger.ddLog(TAG).e("sendBleKeyCommandNewProtocol bleBufKey.getTotalData():"+bleBufKey.getTotalData());
        byte[] data = null;
        try {
            // The key payload arrives Base64-encoded; the decoded bytes are sent as they are, with
            // no further framing.
            data = Base64.decode(bleBufKey.getTotalData().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }
        MyLogger.ddLog(TAG).e("sendBleKeyCommandNewProtocol data:"+ data.toString());
        mData = data;
        if (gatt == null){
            return;
        }
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null){
            return;
        }
        // The write goes out without waiting for a GATT write response from the lock.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;

        sendData(gatt);
    }


    public void sendTimeCommand(BluetoothGatt gatt, String addr, String ble_token, long time) {
        // Clears the shared receive buffer and the open-door history before a time sync, so
        // replies left from an earlier exchange are not mixed in.
        BleStack.mBuffer = null;
        mOpenDoorHistory.clear();
        HashMap<Integer, byte[]> tlv2Bytes= new HashMap<Integer, byte[]>();
        // 年、月、日、时、分、秒各占一个字节
        byte[] year2Bytes = {(byte) DingUtils.getYear(time),
                (byte) DingUtils.getMonth(time),
                (byte) DingUtils.getDay(time),
                (byte) DingUtils.getHour(time),
                (byte) DingUtils.getMinute(time),
                (byte) DingUtils.getSecond(time)};
        // Each date field is cast to one byte, so only its low 8 bits are sent. For example, 2024
        // would arrive as 232.
        tlv2Bytes.put(0x0080, year2Bytes);

        if (mUseProtocolType == 1) {
            // Protocols 1 and 2 take token and key id from the stored key for addr, so that key
            // must exist; ble_token is used only by the old protocol.
            mData = BleStack.constructSetDeviceStatusNewProtocol(addr, mDeviceInfoManger.getBleKey(addr).getToken(), 0x22, tlv2Bytes,mDeviceInfoManger.getBleKey(addr).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(addr).getToken(), 0x22, tlv2Bytes,mDeviceInfoManger.getBleKey(addr).getId());
        }  else {
            mData = BleStack.constructSetDeviceStatus(addr, ble_token, 0x22, tlv2Bytes);
        }

        // With a null gatt, the service found by an earlier call is reused. If none was ever
        // found, nothing is sent.
        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }


    public void sendRemoteRspCommand(final BluetoothGatt gatt, String addr, String ble_token, int cmdId, int error_code, int Addtype) {
        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand ");
        if (mUseProtocolType == 1) {
            mData = BleStack.constructRemoteRspNewProtocol(addr, mDeviceInfoManger.getBleKey(addr).getToken(), cmdId, error_code,mDeviceInfoManger.getBleKey(addr).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructRemoteRspIDSquare(mCurrentLockSn, mDeviceInfoManger.getBleKey(addr).getToken(), cmdId, error_code,mDeviceInfoManger.getBleKey(addr).getId());
        } else {
            mData = BleStack.constructRemoteRsp(addr, ble_token, cmdId, error_code);
        }
        // 记录应答包第6、7字节中的序列号
        if (Addtype == 1) {
            // Read as a Java short, so sequence numbers above 32767 are stored as negative values.
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdAddBlekey = mSqesId;
        } else if (Addtype == 2) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdAddPwd = mSqesId;
        } else if (Addtype == 3) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdDeletePwd = mSqesId;
        } else if (Addtype == 5) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdDeleteIntelligentKey = mSqesId;
        } else if (Addtype != 4) {
            return;
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if (mCurGatt != null) {
            // The service is looked up on mCurGatt, but the delayed send below uses the gatt
            // argument.
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        // The send waits 500 ms. mData and mOffset are shared fields, so another send started
        // within that window replaces the payload this one will write.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(gatt);
            }
        }, 500);
    }


    public void sendRemoteRspCommandNewProtocol(final BluetoothGatt gatt, String addr, String ble_token, int cmdId,int error_code ,int Addtype,int blkey_id) {
        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandNewProtocol ");

        byte[] data = null;
        data = BleStack.constructRemoteRspNewProtocol(addr, ble_token, cmdId, error_code,blkey_id);
        // Only types 1 to 3 are sent here. Any other type returns before mData is replaced.
        if (Addtype == 1) {
            short mSqesId = BytesUtilsBE.getShort(data[6],data[7]);
            mSeqIdAddBlekey = mSqesId;
        } else if (Addtype == 2) {
            short mSqesId = BytesUtilsBE.getShort(data[6],data[7]);
            mSeqIdAddPwd = mSqesId;
        } else if (Addtype == 3) {
            short mSqesId = BytesUtilsBE.getShort(data[6],data[7]);
            mSeqIdDeletePwd = mSqesId;
        } else {
            return;
        }
        mData = data;

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).d("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).d("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(gatt);
            }
        }, 500);

    }
    public void sendRemoteRspCommandIDSquare(String ble_token, int cmdId,int error_code ,int Addtype,int blkey_id) {

        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandIDSquare ");
        byte[] data = null;
        // Addressed by mCurrentLockSn, not by a MAC address, and always sent on mCurGatt.
        data = BleStack.constructRemoteRspIDSquare(mCurrentLockSn, ble_token, cmdId, error_code,blkey_id);
        mData = data;
        if (Addtype == 1) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdAddBlekey = mSqesId;
        } else if (Addtype == 2) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdAddPwd = mSqesId;
        } else if (Addtype == 3) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdDeletePwd = mSqesId;
        }else if (Addtype == 5) {
            short mSqesId = BytesUtilsBE.getShort(mData[6],mData[7]);
            mSeqIdDeleteIntelligentKey = mSqesId;
        } else if (Addtype != 6) {
            return;
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).d("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).d("get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(mCurGatt);
            }
        }, 500);

    }

    public void sendRegisterFinishCommand(BluetoothGatt gatt, String addr, String token) {
        // Command 0x16 carries an empty TLV map. mData is replaced even when gatt is null and
        // nothing is sent.
        mData = BleStack.constructSetDeviceStatus(addr, token, 0x16, new HashMap<Integer, byte[]>());
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if (gatt == null){
            return;
        }
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null){
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    public void sendRegisterFinishCommandNewProtocol(final BluetoothGatt gatt, String addr, String ble_token,int blkey_id) {
        mData = BleStack.constructSetDeviceStatusNewProtocol(addr, ble_token, 0x16, new HashMap<Integer, byte[]>(),blkey_id);
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if (gatt == null){
            return;
        }
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null){
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    public void sendRegisterFinishCommandIDSquare( String bletoken,int blkey_id) {
        HashMap<Integer, byte[]> tlv2Bytes= new HashMap<Integer, byte[]>();
        // Sent on mCurGatt; a null mCurGatt leaves mData built but unsent.
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, bletoken, 0x16, tlv2Bytes,blkey_id);
        MyLogger.ddLog(TAG).d("sendRegisterFinishCommandIDSquare mData:" + DingTextUtils.convertToHexString(mData));
        if (mCurGatt == null)
            return;

        mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null){
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
    }

    public String getAccessToken() {
        // Loaded lazily from preferences. An empty stored value means the lookup runs again on
        // every call.
        if (TextUtils.isEmpty(mAccessToken)) {
            mAccessToken = (String) SPUtil.getInstance(mContext).get("access_token", "");
        }
        return mAccessToken;
    }

    public String getPhoneNum() {
        if (TextUtils.isEmpty(mPhoneNum)) {
            // Without a context the preference store cannot be read, so the cached value, null or
            // empty, is returned.
            if (mContext == null) {
                return mPhoneNum;
            }
            mPhoneNum = (String) SPUtil.getInstance(mContext).get("phone_number", "");
        }
        return mPhoneNum;
    }

    public void setPhoneNum(Context context,String phoneNum) {
        this.mContext = context;
        this.mPhoneNum = phoneNum;
        SPUtil.getInstance(context).put("phone_number", phoneNum);
        // This local variable hides the static mDeviceInfoManger, which this call leaves
        // unchanged.
        DeviceInfoManager mDeviceInfoManger = DeviceInfoManager.getInstance(context);
        mDeviceInfoManger.setUserName();
    }

    public String getCryptSecret() {
        // The cache is read only while no secret is held in memory and mLockACache is set.
        if (TextUtils.isEmpty(mCryptSecret)) {
            if (null != mLockACache) {
                mCryptSecret = mLockACache.getAsString("valtetro_crypt_secret");
            }
        }
        return mCryptSecret;
    }

    public void setCryptSecret(String secret) {
        this.mCryptSecret = secret;
        // Without mLockACache the secret is held in memory only and is lost with this instance.
        if (null != mLockACache) {
            mLockACache.put("valtetro_crypt_secret", this.mCryptSecret);
        }
    }

    public void openLock4CNewProtocol(final Context context, int lockType, final String uuid,
                                      String phoneNum,long serverTime, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).e("---------------开始开门----------------");
        // Clears the shared static buffer in BleStack before a new open starts.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mServerTime = serverTime;
        mGeneralCallback = actionListener;
        setActionMode(1);
        //连接设备 直接开门
        boolean isConnectBlueTooth = false;
        // Counts as connected only when the state is BLE_CONNECT_STATE_CONNECTED and the connected device's
        // address equals mCurrentLockMac. Any other case starts over from
        // getCurrentConnectLockInfo.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            // A connected state without a GATT handle cannot carry a write, so the connection is
            // reset and this open request ends here.
            if (mCurGatt == null) {
                resetConnectBluetoothDevice();
                return;
            }
            //本地是否有BleKey
            final BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(mCurUuid);
            if(lockType == 0) {
                if (bleKey == null || bleKey.getToken() == null) {
                    MyLogger.ddLog(TAG).e("openLock4CNewProtocol 拉取token");
                    mHttpMethod4C.resetBleToken(context, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // The response holds the error code at index 0, the BleKeyInfo at
                            // index 1 and, optionally, the BleKeyBufInfo at index 2.
                            int errorCode = (int) objects[0];
                            if (errorCode == 0) {
                                BleKeyInfo blekey = (BleKeyInfo) objects[1];
                                mBleKey = blekey;
                                mBleKeyUsed = blekey.getUsed();
                                mDeviceInfoManger.addBleKey(blekey);

                                MyLogger.ddLog(TAG).e("openLock4CNewProtocol ble token is:***");
                                if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if (objects.length > 2) {
                                        mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                    }
                                    // mBleKeyUsed == 1 sends the next command directly. Any other
                                    // value sends the key to the lock first.
                                    if(mBleKeyUsed == 1){
                                        sendLockInfoCommand(mCurGatt, 39);
                                    }else{
                                        sendBleKeyCommandNewProtocol(mCurGatt,mBleKeyBufInfo,mCurUuid);
                                    }
                                }else {
                                    if (mBleKeyUsed == 1) {
                                        // rssi is passed as -255 and unlockType as OPEN_TYPE_MANUAL on every open
                                        // path.
                                        sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                                    } else {
                                        sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                                    }
                                }

                            } else if (errorCode == 5020) {
                                 mGeneralCallback.onError(errorCode, "openLock4CNewProtocol 绑定信息不存在");
                           }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            mGeneralCallback.onError(errorCode, error);
                        }

                        @Override
                        public void onWrong(String error) {

                        }
                    });

                }else {
                    mBleKey = bleKey;
                    mBleKeyUsed = bleKey.getUsed();
                    MyLogger.ddLog(TAG).e("openLock4CNewProtocol 本地有蓝牙钥匙 mBleKeyUsed:"+mBleKeyUsed+", mUseProtocolType:"+mUseProtocolType);
                    if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                        if(mBleKeyUsed == 1){
                            // With protocol 1 or 2 and a key already marked used, the lock info
                            // command (39) is sent instead of the key.
                            sendLockInfoCommand(mCurGatt, 39);
                        }else{
                            //重新拉取token后发送蓝牙钥匙
                            mHttpMethod4C.resetBleToken(context, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        BleKeyInfo blekey = (BleKeyInfo) objects[1];
                                        mBleKey = blekey;
                                        mBleKeyUsed = blekey.getUsed();
                                        mDeviceInfoManger.addBleKey(blekey);
                                        // The key buffer is sent only when the response carries a
                                        // third element. Otherwise nothing is written to the lock.
                                        if (objects.length > 2) {
                                            mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                            sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                        }
                                    } else if (errorCode == 5020) {
                                        mGeneralCallback.onError(errorCode, "openLock4CNewProtocol 绑定信息不存在");
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String error) {
                                    mGeneralCallback.onError(errorCode, error);
                                }

                                @Override
                                public void onWrong(String error) {

                                }
                            });
                        }
                    }else {
                        if (mBleKeyUsed == 1) {
                            sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                        } else {
                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                        }
                    }
                }
            }else {
                // For any lockType other than 0, getBleToken is used instead of resetBleToken. The
                // fetched key is forced to used = 1 and stored, so the unlock goes out without
                // sending the key first.
                if (bleKey == null || bleKey.getToken() == null) {
                    MyLogger.ddLog(TAG).e("老锁拉取token");
                    mHttpMethod4C.getBleToken(context, mCurUuid, getCryptSecret(),new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            int code = (int) objects[0];
                            if (code == 0) {
                                mBleKey = (BleKeyInfo) objects[1];
                                MyLogger.ddLog(TAG).e("ble token is:***");
                                mBleKey.setUsed(1);
                                mBleKeyUsed = 1;
                                mDeviceInfoManger.addBleKey(mBleKey);
                                sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {

                        }

                        @Override
                        public void onWrong(String error) {

                        }
                    });
                }else {
                    MyLogger.ddLog(TAG).e("老锁本地有蓝牙钥匙");
                    mBleKey = bleKey;
                    // For this lock type the transkey comes from the stored key, and used is
                    // forced to 1 whatever the key holds.
                    mCurTranskey = mBleKey.getTransKey();
                    mBleKeyUsed = 1;
                    sendUnlockCommand(mCurGatt, mBleKey, -255, OPEN_TYPE_MANUAL);
                }

            }


        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void addFp(final Context context, final String uuid, final String phone,
                      final YDBleCallback.OperateFpCallback actionListener) {
        MyLogger.ddLog(TAG).e("--addFp---");
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        mPhoneNum = phone;
        setActionMode(15);
        // The fingerprint list is requested from the server before the connection check, so it is
        // fetched on both the connected and the unconnected path.
        getFpListFromServer4C(mCurUuid);

        mIsFirstDisconnect = true;
        //如果连上设备 直接添加
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            // When already connected, only progress 6002 is reported here and no command is
            // written.
            if (mCurGatt != null) {
                if (mOperateFpCallback != null) {
                    mOperateFpCallback.onProgress(6002, "添加指纹-----连接设备成功");
                }
            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void deleteFp(final Context context, final String uuid, final String phone, final int fpId,
                         final YDBleCallback.OperateFpCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        mPhoneNum = phone;
        mDeleteFpId = fpId;
        setActionMode(16);
        getFpListFromServer4C(mCurUuid);      //请求指纹信息

        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            if (mCurGatt != null) {

                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // mCurUuid.substring(10) throws StringIndexOutOfBoundsException when the uuid
                    // is shorter than 10 characters, so this path needs a uuid of at least that
                    // length. The stored flag defaults to 2 when absent, which counts as not used.
                    int isUsed = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED+mCurUuid.substring(10),2);
                    // Only a stored flag of 1 lets the delete go out at once. Any other value
                    // sends the token first through sendBleTokenNewProtocol(true).
                    if(isUsed == 1) {
                        sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }else {
                    sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                }
            }else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }

    }


    public void saveFpAndSync2Server(FingerPrint fingerPrint, long lastTime) {
        // Runs only while adding a fingerprint (mode 15). The list sync waits 1000 ms after the
        // fingerprint is stored locally.
        if (mActionMode == 15) {
            mDeviceInfoManger.addFingerPrint(mCurUuid, fingerPrint);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);
                }
            }, 1000);
        }
    }


     public void updateBleUsedState(final String uuid){
        mHttpMethod.updateBleUsedState(mContext,uuid, new HttpInterface.GeneralCallbackInBle(){

               @Override
               public void onSuccess(Object... objects) {
                   int errorCode = (int) objects[0];
                   MyLogger.ddLog(TAG).e("updateBleUsedState errorCode:"+errorCode+"mUseProtocolType:"+mUseProtocolType);
                   // On success the flow continues with lock info (39) for protocols 1 and 2, or
                   // with an unlock using the locally stored key for the old protocol.
                   if (errorCode == 0) {
                       // 发送数据
                       if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                           sendLockInfoCommand(mCurGatt, 39);
                       }else {
                           BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(uuid);
                           sendUnlockCommand(mCurGatt, bleKey, -255, OPEN_TYPE_MANUAL);
                       }

                   }else if (errorCode == 1003) {
                       mGeneralCallback.onError(1003,"连接服务器失败");
                   }

               }

               @Override
               public void onError(int errorCode, String error) {
                   MyLogger.ddLog(TAG).e("updateBleUsedState onError code:"+errorCode+", erro:"+error);
                   // Every error from this request is reported to the caller as 1002, whatever
                   // code arrived. The received code is only logged.
                   mGeneralCallback.onError(1002,"连接服务器失败");
               }

               @Override
               public void onWrong(String error) {
                   MyLogger.ddLog(TAG).e("updateBleUsedState onError erro:"+error);
               }
           });
     }


    /**
     * 添加密码
     */
    public void addPwd(final Context context, final String uuid, final String phone,
                       final YDBleCallback.OperatePwdCallback actionListener) {
        MyLogger.ddLog(TAG).i("--------------添加密码连接开始---------------");
        // Clears the password list left from an earlier operation before the server list for this
        // lock is requested.
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        mPhoneNum = phone;
        setActionMode(4);
        getPwdListFromServer4C(context,mCurUuid);

        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            if (mCurGatt != null) {
                if (mOperatePwdCallback != null) {
                    mOperatePwdCallback.onProgress(6002, "设备已连接");
                }
            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void deletePwd(final Context context, final String uuid, final String phone, final int pwdId,
                          final YDBleCallback.OperatePwdCallback actionListener) {
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        mPhoneNum = phone;
        mDeletePwdId = pwdId;
        setActionMode(5);
        getPwdListFromServer4C(context,mCurUuid);      //请求密码信息


        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            //判断是否是连接设备

            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {

            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // Same rule as deleteFp: the uuid needs at least 10 characters for substring,
                    // and a missing flag reads as 2, so the token is sent before the delete.
                    int isUsed = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED+mCurUuid.substring(10),2);
                    if(isUsed == 1) {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }else {
                    sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                }

            }else {
                resetConnectBluetoothDevice();
            }


        } else {
            getCurrentConnectLockInfo(uuid);
        }


    }


    /**
     * 发送开锁控制命令
     */
    private void sendUnlockCommand(BluetoothGatt gatt, BleKeyInfo bleKey, int rssi, int unlockType) {
        MyLogger.ddLog(TAG).e("sendUnlockCommand blekey:***");
        mData = BleStack.constructUnlock(bleKey, rssi, unlockType); //转为字节流
        if (mData == null) {
            return;
        }
        // Any missing piece (frame, service or characteristic) ends the send silently, with no
        // callback to the caller.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {         //设备没有相关蓝牙服务
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {                  //特征值未获取
            return;
        }

        // Writes without response. mOffset is reset to 0 so sendData starts from the first byte of
        // the new mData.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); //write command
        mOffset = 0;
        sendData(gatt);

    }



    //按协议类型构造并发送开锁命令
    private void sendUnlockCommandNewProtocol(BluetoothGatt gatt, BleKeyInfo bleKey, int rssi, int unlockType, byte[] challenge_random) {
        MyLogger.ddLog(TAG).e("sendUnlockCommandNewProtocol blekey:***, mCurrentLockSn："+mCurrentLockSn);
        // Protocol 1 builds the frame from the challenge and server time. Protocol 2 also puts
        // mCurrentLockSn into the frame.
        if(mUseProtocolType == 1){
            mData = BleStack.constructUnlockNewProtocol(bleKey, rssi, unlockType,challenge_random,mServerTime); //转为字节流
        }else if(mUseProtocolType == 2){
            mData = BleStack.constructUnlockIDSquare(bleKey, rssi, unlockType,challenge_random,mCurrentLockSn,mServerTime); //转为字节流
        }


        if (mData == null) {
            return;
        }

        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {         //设备没有相关蓝牙服务
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {                  //特征值未获取
            return;
        }

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); //write command
        // Starts sending from the first byte of the newly built frame.
        mOffset = 0;
        sendData(gatt);

    }

    /**
     * 删除服务器上的蓝牙钥匙
     *
     * @param context
     * @param uuid           锁的uuid
     * @param userName       用户姓名
     * @param actionListener 删除钥匙后的回调接口
     */
    public void delBleKeyOfServer(Context context, final String uuid, String userName, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = userName;
        mGeneralCallback = actionListener;
        mHttpMethod.delBleKeyOfServer(context, uuid, userName, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                actionListener.onSuccess();
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            // Errors reported through onWrong are dropped, and the listener hears nothing.
            @Override
            public void onWrong(String error) {
            }
        });
    }

    /**
     * 更新i锁中的蓝牙钥匙列表
     *
     * @param context
     * @param uuid            锁的uuid
     * @param actionListener  更新成功后的回调接口
     */
    public void updateBleKeyListOfLock(Context context, String uuid, ArrayList<Integer> bleKeyIdList, YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        // The caller's list is kept by reference, so changes the caller makes later are seen here.
        mBleKeyIdList = bleKeyIdList;
        mGeneralCallback = actionListener;
        // The action mode is set before connecting, so it is already in place when GATT callbacks
        // start arriving.
        setActionMode(10);
        // The address lookup uses mPhoneNum, which is set by setAccessToken or delBleKeyOfServer.
        // It is still null if neither has run.
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            // getRemoteDevice throws IllegalArgumentException for an invalid address. That case is
            // only logged, and actionListener is never called.
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // An existing GATT is reused only when mIsConnect is also true. Otherwise a new
            // connection is opened with autoConnect false.
            if (mCurGatt != null && mIsConnect) {
                // 已连接，直接下发钥匙列表
                sendUpdateBleKeyList2Lock(mCurGatt);
            }else {
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从服务器上获取蓝牙钥匙列表
     *
     * @param context
     * @param uuid           锁的uuid
     * @param actionListener 获取后的回调接口
     */
    public void getBleKeyListFromServer(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        mHttpMethod.getBleKeyListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List userInfo = (List) params[1];
                    actionListener.onSuccess(userInfo);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(int status, String error) {
            }
        });
    }

    /**
     * 重置当前登录用户与设备的通讯密钥
     *
     * @param context
     * @param uuid
     */
    public void resetBleKey(final Context context, final String uuid, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        // Precondition: getAccessToken() must return a non-null token of at least 16 characters.
        // Otherwise substring(0, 16) throws before any request is sent.
        mHttpMethod.resetBleToken(context, uuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                // The fields stored above are read again here, so a call made in between changes
                // which lock is refreshed.
                checkAndResetBleKey(mContext, mCurUuid);
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }

    /**
     * 重新从服务器获取蓝牙钥匙
     *
     * @param context
     * @param uuid
     */
    private void checkAndResetBleKey(Context context, String uuid) {
        mHttpMethod.getBleKeyFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // A non-zero status still counts as success, but it carries no DeviceInfo.
                if (status == 0) {
                    DeviceInfo df = (DeviceInfo) params[1];
                    mGeneralCallback.onSuccess(df);
                } else {
                    mGeneralCallback.onSuccess();
                }
            }

            @Override
            public void onError(int status, String msg) {
                mGeneralCallback.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {
                // Instead of reporting through onWrong, a message with what = MSG_GET_BLE_KEY_FROM_SERVER is posted to
                // mHandler after 3000 ms.
                Message message = new Message();
                message.what = MSG_GET_BLE_KEY_FROM_SERVER;
                mHandler.sendMessageDelayed(message, 3000);
            }
        });
    }

    /**
     * 设置用户登录授权令牌
     *
     * @param context
     * @param token
     */
    public void setAccessToken(final Context context, final String token, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        // The token is stored in memory before the server confirms it. Only a successful check
        // persists it together with the phone number.
        mAccessToken = token;
        mGeneralCallback = actionListener;
        mHttpMethod.checkAccessToken(token, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, nothing is persisted and actionListener gets no call.
                if (status == 0) {
                    UserInfo userInfo = (UserInfo) params[1];
                    mAccessToken = token;
                    mPhoneNum = userInfo.getPhone();
                    SPUtil.getInstance(mContext).put("access_token", token);
                    SPUtil.getInstance(mContext).put("phone_number", userInfo.getPhone());
                    actionListener.onSuccess(userInfo.getUsername(), userInfo.getPhone());
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }

    /**
     * 针对于C端的 ACCESS_TOKEN 设置
     *
     * @param context
     * @param token
     */
    public void setAccessToken4C(Context context, final String token) {
        mAccessToken = token;
        mContext = context;
        // No server check is made. The user type is set to 1 and the token is persisted before
        // fetchCryptSecretFromServer runs.
        setUserType(1);
        SPUtil.getInstance(mContext).put("access_token", token);
        fetchCryptSecretFromServer(true);
    }

    /**
     * 删除授权令牌
     *
     * @param context
     */
    public void delAccessToken(Context context) {
        // Only the token is cleared. mPhoneNum and the stored phone number stay as they are.
        mAccessToken = null;
        SPUtil.getInstance(context).remove("access_token");
    }

    /**
     * 断开与当前设备的连接
     *
     */
    public void stopConnect() {
        // Nothing happens unless a connection is marked as established. Clearing mCurGatt makes
        // the next lock operation call connectGatt again.
        if (mCurGatt != null && mIsConnect) {
            mCurGatt.disconnect();
            mCurGatt = null;
        }
    }

    /**
     * 下发一个密码到断网锁端
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwd            需要更新的密码
     * @param actionListener 更新密码的回调接口
     */
    public void writePassword2Lock(Context context, String uuid, LockPasswordInfo pwd, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPwd = pwd;
        mNeedAddPwd = pwd;
        mLockPasswords.clear();
        mOperatePwdCallback = actionListener;
        setActionMode(4);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // When already connected, the add command is sent immediately with the current
            // transkey.
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                sendAddPwdCommand(mCurGatt, pwd, mCurUuid, mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 下发一个密码到断网锁端
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwd            需要更新的密码
     * @param actionListener 更新密码的回调接口
     */
    public void writePassword2Lock4C(Context context, String uuid, LockPasswordInfo pwd, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPwd = pwd;
        mNeedAddPwd = pwd;
        mLockPasswords.clear();
        mOperatePwdCallback = actionListener;
        setActionMode(4);
        String address =mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);

        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                sendAddPwdCommand(mCurGatt, pwd,
                        mCurUuid, mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从断网锁端删除密码
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwdId          要从锁端删除的密码Id
     * @param isForce        是否强制删除离线密码
     * @param actionListener 删除密码的回调接口
     */
    public void delPasswordOfLock(Context context, String uuid, int pwdId, boolean isForce, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        // mPwdId is static, so it is shared by every instance of this class.
        mPwdId = pwdId;
        mForceDelPwd = isForce;
        mOperatePwdCallback = actionListener;
        // Passwords read earlier are cleared so the list only holds what this operation reads from
        // the lock.
        if (mLockPasswords != null) {
            mLockPasswords.clear();
        }
        setActionMode(5);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 将断网锁端密码表上传到服务器
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void updatePasswords2Server(Context context, String uuid, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        if (mLockPasswords != null) {
            mLockPasswords.clear();
        }
        setActionMode(3);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                // When already connected, the password list request is sent immediately. Otherwise
                // it waits for a new connection.
                sendGetPwdListCommand(mCurGatt, mCurUuid,
                        mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从服务器读取已存储的密码列表
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void getPasswordsFromServer(Context context, String uuid, final YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        // The flag is set before delegating, so it is already in place when updatePasswords2Server
        // starts the lock exchange. The callback and uuid assignments are repeated there.
        mIsGetPasswordFromServer = true;
        updatePasswords2Server(context, uuid, actionListener);
    }


    /**
     * 从服务器读取已存储的密码列表
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void getPasswordsFromServerWithoutUpdate(Context context, String uuid, final YDBleCallback.OperatePwdCallback actionListener) {
        MyLogger.ddLog(TAG).e("开始从服务器读取密码列表");
        mHttpMethod.getPasswordsFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List<LockPasswordInfo> pwds = (List<LockPasswordInfo>) params[1];
                    actionListener.onSuccess(pwds);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }


    /**
     * 从服务器上读取开门历史记录
     *
     * @param context
     * @param uuid           锁uuid
     * @param endTime        查询的历史记录的终止时间（包含终止这一天的数据）
     * @param offset         查询历史记录的偏移位
     * @param limit          查询历史记录的长度
     * @param actionListener 回调接口
     */
    public void getOpenDoorHistoryFromServer(Context context, final String uuid, final long endTime, int offset, final int limit, final YDBleCallback.HistoryCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mHistoryEndTime = endTime;
        mHistoryOffset = offset;
        mHistoryLimit = limit;
        // Records from an earlier query are cleared before a new one starts.
        mOpenDoorHistory.clear();
        mHistoryCallback = actionListener;
        setActionMode(6);
        // 首先从服务器上面读取最新的一条记录的时间
        mIsFirstDisconnect = true;
        mHttpMethod.getLatestHistoryTimeStampFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                // A non-zero status is only logged. The timestamp in params[1] is still read and
                // stored as mHistoryLatestTime.
                if ((int) params[0] != 0) {
                    MyLogger.ddLog(TAG).e("服务器上没有历史记录");
                }
                long time = (long) params[1];
                mHistoryLatestTime = time;
                MyLogger.ddLog(TAG).e("从服务器上取得的历史记录时间戳是：" + time);

                // The existing GATT is reused only when the connect state is BLE_CONNECT_STATE_CONNECTED, a device is known,
                // and its address equals mCurrentLockMac. Any other case goes through
                // getCurrentConnectLockInfo and reports stage 6000 first.
                if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                    if (mCurGatt != null) {
                        // Protocol types 1 and 2 may need a new-protocol token exchange before the
                        // time command. Every other type sends the time command directly with
                        // mCurTranskey.
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            // The preference key is "ble_used" plus mCurUuid from index 10 onward,
                            // so mCurUuid must have at least 10 characters. A 32-character uuid
                            // gives a 22-character suffix. When nothing is stored, the default 2
                            // applies, so only a stored value of exactly 1 takes the
                            // sendTimeCommand branch.
                            if ((int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10, mCurUuid.length()), Integer.valueOf(2)) == 1) {
                                // The server timestamp is in milliseconds and the lock takes
                                // seconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000
                                // s, and the remainder is dropped by integer division.
                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey,
                                        time / 1000);
                            } else {
                                sendBleTokenNewProtocol(true);
                            }
                        } else {
                            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey,
                                    time / 1000);
                        }
                    } else {
                        mHistoryCallback.onStage(6000, "正在连接设备...");
                        resetConnectBluetoothDevice();
                    }
                } else {
                    mHistoryCallback.onStage(6000, "正在连接设备...");
                    getCurrentConnectLockInfo(uuid);
                }
            }

            @Override
            public void onError(int status, String msg) {
                // Errors for this operation reach the listener through onStage, not onError.
                actionListener.onStage(status, msg);
            }

            @Override
            public void onWrong(String error) {
            }
        });
    }

    /**
     * 从服务器上读取开门历史记录
     *
     * @param context
     * @param uuid           锁uuid
     * @param endTime        查询的历史记录的终止时间（包含终止这一天的数据）
     * @param offset         查询历史记录的偏移位
     * @param limit          查询历史记录的长度
     * @param actionListener 回调接口
     */
    public void getOpenDoorHistoryFromServerWithoutUpdate(Context context, String uuid, final long endTime, int offset, final int limit, final YDBleCallback.HistoryCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mHistoryEndTime = endTime;
        mHistoryOffset = offset;
        mHistoryLimit = limit;
        mHistoryCallback = actionListener;
        mHttpMethod.getOpenDoorHistory(context, uuid, endTime, offset, limit, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List<OpenDoorHistoryInfo> list = (List<OpenDoorHistoryInfo>) params[1];
                    MyLogger.ddLog(TAG).e("读取到的历史记录条数：" + list.size());

                    actionListener.onSuccess(list);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onStage(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }


    public void uploadOpenDoorHistory2Server(Context context, String uuid, YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        setActionMode(6);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // When already connected, the history upload starts immediately. Otherwise it waits
            // for a new connection.
            if (mCurGatt != null && mIsConnect) {
                // 表示设备已经连接
                sendUpdateHistoryCmd();
            } else {
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetooth device failed");
        }
    }


    /**
     * 向蓝牙锁发送删除历史记录命令
     *
     * @param gatt            ble gatt
     * @param uuid            用于校验的uuid
     * @param transkey        蓝牙通信加密秘钥
     * @param time            时间戳
     */
    public void sendDeleteHistoryCommand(BluetoothGatt gatt, String uuid, String transkey, long time) {
        // 发送时间，初始化开门历史记录条数
        mHistoryNum = -1;
        mOpenDoorHistory.clear();
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] bytetime = new byte[6];
        // Each date field is cast to one byte, so only its low 8 bits reach the lock. The six
        // bytes are ordered year, month, day, hour, minute, second.
        bytetime[0] = (byte) (DingUtils.getYear(time));
        bytetime[1] = (byte) (DingUtils.getMonth(time));
        bytetime[2] = (byte) (DingUtils.getDay(time));
        bytetime[3] = (byte) (DingUtils.getHour(time));
        bytetime[4] = (byte) (DingUtils.getMinute(time));
        bytetime[5] = (byte) (DingUtils.getSecond(time));
        map.put(0x80, bytetime);
        // Type 1 builds the frame from the uuid and the stored ble key token and id. Type 2 uses
        // the same key but mCurrentLockSn in place of the uuid. Every other type uses the plain
        // transkey.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 0X17, map, mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 0X17, map, mDeviceInfoManger.getBleKey(uuid).getId());

        } else {
            mData = BleStack.constructSetDeviceStatus(uuid, transkey, 0X17, map);
        }
        // If the service or characteristic is missing, mData is already built but nothing is sent,
        // and no callback is notified.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        // Writes go out without a write response from the lock.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // mOffset restarts at 0 so sendData begins with this command's mData rather than
        // continuing a previous one.
        mOffset = 0;
        sendData(gatt);
    }

	private void historyBatchUpload(List<OpenDoorHistoryInfo> openDoorHistoryList){
		final int unitCount = 100;
		int count = openDoorHistoryList.size();

		// Records go up in chunks of 100, and only the final chunk is flagged as finishing. For
		// example, 250 records become 0–99 and 100–199 (not final) and 200–249 (final), while 200
		// records become two chunks with the second one final.
		if (count > unitCount){//当前上传数量大于100,分开处理
			if (count%unitCount > 0){//有余数，多余100，需要多提交一次
				for (int i = 0; i < count/unitCount+1; i++){
					if (i == (count/unitCount) ){//最后一次
						List<OpenDoorHistoryInfo> subList = new ArrayList<>();
						// The sublist view is copied into its own list before it is serialized, so
						// each chunk's JSON holds only that slice.
						subList.addAll(openDoorHistoryList.subList(i*unitCount, count));
						MyLogger.ddLog(TAG).e("非整除最后一次，上传的历史记录数据：" + gson.toJson(subList));
						uploadHistory2Server(gson.toJson(subList), true);
					}else{
						List<OpenDoorHistoryInfo> subList = new ArrayList<>();
						subList.addAll(openDoorHistoryList.subList(i * unitCount, (i + 1) * unitCount));
						MyLogger.ddLog(TAG).e("非整除第" + i + "次，上传的历史记录数据：" + gson.toJson(subList));
						uploadHistory2Server(gson.toJson(subList), false);
					}
				}
			}else{//刚好整除
				for (int i = 0; i < count/unitCount; i++){
					List<OpenDoorHistoryInfo> subList = new ArrayList<>();
					subList.addAll(openDoorHistoryList.subList(i*unitCount, (i+1)*unitCount));
					if (i == (count/unitCount) - 1){//最后一次提交标示,整除最后一次
						MyLogger.ddLog(TAG).e("整除最后一次，上传的历史记录数据：" + gson.toJson(subList));
						uploadHistory2Server(gson.toJson(subList), true);
					}else{
						MyLogger.ddLog(TAG).e("整除第" + i + "次，上传的历史记录数据：" + gson.toJson(subList));
						uploadHistory2Server(gson.toJson(subList), false);
					}
				}
			}
		}else{//一次提交完成
			MyLogger.ddLog(TAG).e("上传的历史记录数据：" + gson.toJson(openDoorHistoryList));
			uploadHistory2Server(gson.toJson(openDoorHistoryList), true);
		}

	}

	/**
	 * 上传蓝牙开门历史到服务器
	 */
	private void  uploadHistory2Server(final String events, final boolean upload_finish){
		MyLogger.ddLog(TAG).e("开始向服务器上传历史记录");
		mHttpMethod.uploadHistory2Server(mContext, mCurUuid, events, new HttpInterface.GeneralCallbackInBle() {
			@Override
			public void onSuccess(Object... data) {
				// Only the chunk flagged as finishing reports success, tells the server the upload
				// is complete, and clears local history. Success on any earlier chunk does
				// nothing.
				if (upload_finish){
					if (mHistoryCallback != null) {
						mHistoryCallback.onStage(6010, "上传开门历史记录成功");
						// The callback is nulled after it fires so it reports at most once. Once
						// any chunk has failed and reported 6029, a later success cannot also
						// report 6010.
						mHistoryCallback = null;
					}
					MyLogger.ddLog(TAG).e("上传开门历史记录成功,通知服务器上传历史记录结束");
					mHttpMethod.informUploadHistoryComplete2Server(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
						@Override
						public void onSuccess(Object... data) {
							MyLogger.ddLog(TAG).e("upload history completed");
							/**
							 * 清除本地的开门记录
							 */
							mOpenDoorHistory.clear();
							DeviceInfoManager.getInstance(mContext).syncHistoryToFile(mOpenDoorHistory, mCurUuid);
						}

						@Override
						public void onError(int errorCode, String desc) {
							MyLogger.ddLog(TAG).e("upload history: inform server failed");
						}

						@Override
						public void onWrong(String desc) {

						}
					});
				}

			}

			@Override
			public void onError(int errorCode, String desc) {
				if (mHistoryCallback != null) {
					mHistoryCallback.onStage(6029, "上传开门历史记录失败");
					mHistoryCallback = null;
				}
			}

			@Override
			public void onWrong(String desc) {

			}
		});
	}

	public void getBatteryInfo(Context context, String uuid, YDBleCallback.GeneralCallback actionListener){
		mContext = context;
		mCurUuid = uuid;
		mBatteryCallback = actionListener;
		setActionMode(11);
		String bleAddress = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address. In that
			// case only a log line is written and the battery callback is never called.
			BluetoothDevice device = mBleAdapter.getRemoteDevice(bleAddress);
			// A command is sent straight away only over an existing connected GATT. Otherwise a
			// connection is only started here, and mode 11 stays set so the connection can be
			// matched to this request.
			if (mCurGatt != null && mIsConnect) {
				MyLogger.ddLog(TAG).e("entry into getBatteryInfo, device is:" +device.toString()+"mCurGatt has connected");
				sendBatteryCommand(mCurGatt,mCurUuid,mCurTranskey);
			} else {
				MyLogger.ddLog(TAG).e("entry into getBatteryInfo, device is:" +device.toString()+"mCurGatt is null");
				mCurGatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback());
			}

		}catch (IllegalArgumentException e) {
			MyLogger.ddLog(TAG).e("get bluetooth device failed");
		}
	}
	/**
	 * 开始匹配锁
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void startMatchLock(Context context, String uuid, YDBleCallback.GeneralCallback actionListener){
		//清空缓存区
		BleStack.mBuffer = null;
		// This logs the uuid from the previous session, because mCurUuid is overwritten below.
		MyLogger.ddLog(TAG).e("startMatchLock mCurUuid:"+ mCurUuid);

		mContext = context;
		mCurUuid = uuid;
		mGeneralCallback = actionListener;
		setActionMode(2);

		/**
		 * 开始扫描
		 */
		startScanTask();
	}


	/**
	 * 连接锁
	 * @param context
	 * @param uuid
	 * @param connectLockCallback
	 */
	public void connectLock4C(Context context, String uuid, YDBleCallback.GeneralCallback connectLockCallback){
		mContext = context;
		mConnectLockCallback = connectLockCallback;//注册回调接口
		setActionMode(17);
		/**
		 * 标记为首次断开
		 */

		mIsFirstDisconnect = true;
		MyLogger.ddLog(TAG).e("enter connect lock getmBleConnectState():"+getmBleConnectState()+", mBluetoothDevice:"+mBluetoothDevice+", mCurrentLockMac: "+ mCurrentLockMac);
		// The existing link is reused only when the state is BLE_CONNECT_STATE_CONNECTED and the connected device's address
		// matches the current lock's address. Otherwise the lock's info is fetched again.
		if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED  && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){

			MyLogger.ddLog(TAG).e("enter connect lock mCurGatt:"+mCurGatt);
			if (mCurGatt != null){
				mConnectLockCallback.onSuccess();
			}else{
				resetConnectBluetoothDevice();
			}
		}else{

			getCurrentConnectLockInfo(uuid);
		}

	}


	public void matchLock(Context context, String uuid, final YDBleCallback.matchLockCallback actionListener){
		mContext = context;
		mCurUuid = uuid;
		mMatchLockCallback = actionListener;

		/**
		 * 判断门锁配置状态
		 */
		if (checkMatchStatus(uuid)){
			actionListener.onSuccess("门锁已配置过");
			return;
		}
		/**
		 * 判断绑定状态
		 */
		checkBindStatus(context, uuid, new YDBleCallback.GeneralCallback() {
			@Override
			public void onSuccess(Object... values) {
				// values[0] is the bound flag set by checkBindStatus. When it is false, the token
				// and effect time follow it in values.
				boolean status = (boolean) values[0];
				if (status){
					/**
					 * 已经绑定
					 */
					startMatchLock(mContext, mCurUuid, new YDBleCallback.GeneralCallback() {
						@Override
						public void onSuccess(Object... values) {
							String msg = (String) values[0];
							mMatchLockCallback.onSuccess(msg);
						}

						@Override
						public void onError(int errorCode, String desc) {
							mMatchLockCallback.onError(errorCode, desc);
						}

						@Override
						public void onProgress(int stage, String desc) {

						}
					});
				}else{
					/**
					 * 直接绑定
					 */
					silenceBindLock2User(mContext, mCurUuid, new YDBleCallback.BindLockCallback() {
						@Override
						public void onProgress(int stage, String desc) {
							mMatchLockCallback.onStage(stage, desc);
						}

						@Override
						public void onStage(int stage, Object... values) {

						}

						@Override
						public void onSuccess(Object... values) {
							mMatchLockCallback.onSuccess("配置门锁成功");
						}

						@Override
						public void onError(int errorCode, String desc) {
							mMatchLockCallback.onError(errorCode, desc);
						}
					});
				}
			}

			@Override
			public void onProgress(int stage, String desc) {

			}

			@Override
			public void onError(int errorCode, String desc) {
				mMatchLockCallback.onError(errorCode, desc);
			}
		});
	}

	public boolean checkMatchStatus(String uuid){
		boolean isMatched = false;
		// The file name is keyed by the phone number, so matches saved under one phone number are
		// not seen under another.
		if (FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr").containsKey(uuid)){
			isMatched = true;
		}
		return isMatched;
	}

	/**
	 * 向锁发送获取密码列表协议
	 *
	 * @param gatt
	 * @param uuid
	 * @param transkey
	 */
	private void sendGetPwdListCommand(BluetoothGatt gatt,String uuid,String transkey){
		HashMap params = new HashMap<>();

		// Protocol types 1 and 2 sign the command with the stored key's token and id, and type 2
		// addresses the lock by serial number. Any other value falls back to the session transkey.
		if (mUseProtocolType == 1){
			mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 0x03, params,mDeviceInfoManger.getBleKey(uuid).getId());
		}else if (mUseProtocolType == 2) {
			mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 0x03, params,mDeviceInfoManger.getBleKey(uuid).getId());
		}else{
			mData = BleStack.constructSetDeviceStatus(uuid, transkey, 0x03, params);
		}

		/**
		 * 获取ble服务
		 */
		mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
		// mData is already built at this point. If the service or characteristic is missing,
		// nothing is sent and no callback is made.
		if (mUartService == null) return;

		/**
		 * 获取写通道
		 */
		mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartROCharatoristic == null) return;
		// Writes are sent without a per-write acknowledgement from the lock.
		mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		/**
		 * 发送数据
		 */
		mOffset = 0;
		sendData(gatt);
	}

	/**
	 * 向锁发送删除密码协议
	 *
	 * @param gatt
	 * @param uuid
	 * @param pwd_id
	 * @param transkey
	 */
	private void sendDelPwdListCommand(BluetoothGatt gatt,String uuid,int pwd_id,String transkey){
		new HashMap<>();
		mData = BleStack.constructPwdDeleteService(pwd_id, uuid, transkey);
		/**
		 * 获取ble服务
		 */
		mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartService == null) return;

		/**
		 * 获取写通道
		 */
		mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartROCharatoristic == null) return;
		mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		/**
		 * 发送数据
		 */
		mOffset = 0;
		sendData(gatt);
	}

	/**
	 * 发送更新蓝牙钥匙id列表到锁
	 * @param gatt
	 */
	private void sendUpdateBleKeyList2Lock(BluetoothGatt gatt){
		// Sends the whole current mBleKeyIdList, signed with the session uuid and transkey.
		mData = BleStack.constructSyncBleKeyIdListService(mBleKeyIdList, mCurUuid, mCurTranskey);

		/**
		 * 获取ble服务
		 */
		mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartService == null) return;

		/**
		 * 获取写通道
		 */
		mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartROCharatoristic == null) return;
		mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		/**
		 * 发送数据
		 */
		mOffset = 0;
		sendData(gatt);
	}

	/**
	 * 向用户发送新增密码，
	 * @param context
	 * @param uuid
	 * @param pwdType
	 * @param userName
	 * @param phoneNum
	 * @param startTime
	 * @param expiredTime
	 */
	public void sendNewPassword(Context context, String uuid, int pwdType, String userName, String phoneNum, long startTime, long expiredTime, final YDBleCallback.GeneralCallback actionListener){
		mHttpMethod.sendNewPwd2User(context, uuid, userName, phoneNum, expiredTime, new HttpInterface.GeneralCallbackInBle() {
			@Override
			public void onSuccess(Object... data) {
				actionListener.onSuccess();
			}

			@Override
			public void onError(int errorCode, String desc) {
				actionListener.onError(errorCode, desc);
			}

			@Override
			public void onWrong(String desc) {

			}
		});
	}

	private void checkBindStatus(Context context, final String uuid, final YDBleCallback.GeneralCallback actionListener){
		mHttpMethod.checkAndGetToken(context, uuid, new HttpInterface.GeneralCallbackInBle() {
			@Override
			public void onSuccess(Object... data) {
				// The server result is a bound flag. The token and effect time are read and passed
				// on only when the lock is not yet bound.
				boolean isBinded = (boolean) data[0];
				if (!isBinded){
					String token = (String) data[1];
					long effectTime = (long) data[2];
					actionListener.onSuccess(isBinded, token, effectTime);
				}else{
					actionListener.onSuccess(isBinded);
				}
			}

			@Override
			public void onError(int errorCode, String desc) {
				actionListener.onError(errorCode,desc);
			}

			@Override
			public void onWrong(String desc) {

			}
		});
	}

	public void getBleKeyFromServer(Context context, final String uuid, final YDBleCallback.GeneralCallback actionListener){

		// Keeps only the first 16 characters of the access token. A shorter token makes substring
		// throw here, before any request is sent.
		mHttpMethod.getBleKey(context, uuid, getAccessToken().substring(0,16), new HttpInterface.GeneralCallbackInBle() {
			@Override
			public void onSuccess(Object... data) {
				int resultCode = (int) data[0];

				// When the result code is not zero, the listener is never called.
				if (resultCode == 0){//获取蓝牙key成功
					BleKeyInfo bleKeyInfo = (BleKeyInfo) data[1];
					MyLogger.ddLog(TAG).e("bleKeyInfo id is: " + bleKeyInfo.getId());
					actionListener.onSuccess(bleKeyInfo);
				}
			}

			@Override
			public void onError(int errorCode, String desc) {
				actionListener.onError(errorCode, desc);
			}

			@Override
			public void onWrong(String desc) {

			}
		});
	}



	/**
	 * 向锁发送添加密码协议
	 */
	public void sendAddPwdCommand(BluetoothGatt gatt, LockPasswordInfo passwordInfo, String uuid, String transkey){
		MyLogger.ddLog(TAG).e("sendAddPwdCommand mUseProtocolType:"+mUseProtocolType);
		// Protocol types 1 and 2 take the stored key's token and id for mCurUuid, not the uuid
		// argument. Type 2 addresses the lock by its serial number. Only the fallback uses the
		// passed uuid and transkey.
		if (mUseProtocolType == 1) {
			MyLogger.ddLog(TAG).e("sendAddPwdCommand  id:"+mDeviceInfoManger.getBleKey(mCurUuid).getId());
			mData = BleStack.constructOwnerPwdAddServiceNewProtocol(passwordInfo, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
		}else if (mUseProtocolType == 2){
			mData = BleStack.constructOwnerPwdAddServiceIDSquare(passwordInfo, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
		}else{
			mData = BleStack.constructOwnerPwdAddService(passwordInfo, uuid, transkey);
		}

		// The service is looked up on mCurGatt, but the data is written through the gatt argument.
		if (mCurGatt == null) return;
		/**
		 * 获取ble服务
		 */
		mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartService == null){
			MyLogger.ddLog(TAG).e("get mUartService null");
			return;
		}

		/**
		 * 获取写通道
		 */
		mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
		if (mUartROCharatoristic == null){
			MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
			return;
		}
		mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);


		/**
		 * 发送数据
		 */
		mOffset = 0;
		sendData(gatt);
	}

	/**
	 * 更新服务器上的蓝牙钥匙使用状态
	 */
	private void updateBleUserState() {
		MyLogger.ddLog(TAG).e("更改蓝牙钥匙状态");
		mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
			@Override
			public void onSuccess(Object... data) {
				MyLogger.ddLog(TAG).e("绑定过程全部完成");
				// Stage 6028 is reported only in action mode 7. Errors reach the bind callback
				// whatever the mode.
				if (mActionMode == 7 && mBindMethodCallback != null) {
					mBindMethodCallback.onStage(6028, "true");
				}
			}

			@Override
			public void onError(int errorCode, String desc) {
				if (mBindMethodCallback != null) {
					mBindMethodCallback.onError(errorCode, desc);
				}
			}

			@Override
			public void onWrong(String desc) {

			}
		});
	}

    /**
     * 轮询服务器确认注册结果，成功后绑定用户设备，超时则回调错误。
     */
    private void checkBindSendResult(final String serviceId, String centerUuid, final String lockerSn) {
        // Up to 30 polls, 4 seconds apart, so the wait is about 120 seconds. This overrides the
        // field's initial 20.
        bindWaitTime = 30;
        // Cleared so that a non-empty value after the loop can only come from this round's
        // register check.
        mCurUuid = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bindWaitTime > 0) {
                    try {
                        Thread.sleep(4000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/operations/register_check");
                    if (generalParamMap == null) {
                        // With no parameter map the thread ends here and the caller gets neither
                        // success nor a timeout error.
                        return;
                    }
                    generalParamMap.put("serviceid", "" + serviceId);
                    generalParamMap.put("uuid", "" + mCenterUuid);
                    generalParamMap.put("sn", "" + lockerSn);
                    RequestParams params = new RequestParams(generalParamMap);
                    HttpMethod4C.registerCheck(mContext, params, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objs) {
                            // Setting the counter to 0 ends the loop once control returns to the
                            // while test. The result fields are read after the loop.
                            bindWaitTime = 0;
                            mCurUuid = (String) objs[1];
                            hasSuper = (Integer) objs[2];
                        }

                        @Override
                        public void onError(int showerrorcode, String errstr) {
                            // Error 5006 is not passed on and polling continues. Any other error
                            // is reported as 6009, but the loop still runs until the counter runs
                            // out.
                            if (mBindMethodCallback != null && showerrorcode != 5006) {
                                mBindMethodCallback.onError(6009, errstr);
                            }
                        }

                        @Override
                        public void onWrong(String res_str) {

                        }
                    });
                    bindWaitTime--;
                }
                MyLogger.ddLog(TAG).e("mCurUuid:" + mCurUuid + ", hasSuper:" + hasSuper);
                // Binding needs both a uuid and a super-user flag from the server. Otherwise the
                // poll timed out and 6009 is reported.
                if (!mCurUuid.isEmpty() && hasSuper != -1) {
                    bindUserDevice();
                    return;
                }
                mBindMethodCallback.onError(6009, "绑定超时");
            }
        }).start();
    }

    /**
     * Adds a password for the given lock. The result goes only to the given callback, and success
     * is reported with code 0.
     */
    public void addTempPwd(String uuid, LockPasswordInfo pwd, String phone, String country_code, final HttpInterface.GeneralCallbackInBle generalCallback) {
        HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/add");
        generalParamMap.put("uuid", uuid);
        try {
            // The password is AES-CBC encrypted with the shared crypt secret. If encryption
            // throws, the request is still sent, without a password field.
            generalParamMap.put("password", AesUtil.cbcEncrypt(pwd.getPwdValue(), getCryptSecret()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        generalParamMap.put("is_default", "" + pwd.getIs_default());
        generalParamMap.put("notify", "" + pwd.getNotify());
        generalParamMap.put("name", "" + pwd.getName());
        // The phone number is sent only when it is non-empty. Country code is always sent, as
        // text.
        if (!TextUtils.isEmpty(phone)) {
            generalParamMap.put("phone", "" + phone);
        }
        generalParamMap.put("country_code", "" + country_code);
        // Permission rules travel as a JSON string built by Gson.
        generalParamMap.put("permission", gson.toJson(pwd.getPermission()));
        RequestParams params = new RequestParams(generalParamMap);
        HttpMethod4C.addPwd(mContext, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                String serviceId = (String) objs[1];
                if (generalCallback != null) {
                    generalCallback.onSuccess(0, "发送密码成功");
                }
            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                generalCallback.onError(showerrorcode, errstr);
            }

            @Override
            public void onWrong(String res_str) {
                generalCallback.onWrong(res_str);
            }
        });
    }

    /**
     * Password add used in the binding flow. On success it starts polling for the result. Failures
     * go to the bind callback as 6009.
     */
    public void addPwdGateway(LockPasswordInfo pwd, String uuid, String phone, String country_code, String userId) {
        HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/add");
        generalParamMap.put("uuid", mCurUuid);
        try {
            generalParamMap.put("password", AesUtil.cbcEncrypt(pwd.getPwdValue(), getCryptSecret()));
        } catch (Exception e) {
            e.printStackTrace();
            if (mBindMethodCallback != null) {
                mBindMethodCallback.onError(6009, "绑定错误");
            }
            return;
        }
        generalParamMap.put("is_default", "" + pwd.getIs_default());
        generalParamMap.put("name", "" + pwd.getName());
        if (!TextUtils.isEmpty(phone)) {
            generalParamMap.put("phone", "" + phone);
        }
        generalParamMap.put("country_code", "" + country_code);
        generalParamMap.put("userid", "" + userId);
        RequestParams params = new RequestParams(generalParamMap);
        HttpMethod4C.addPwd(mContext, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                String serviceId = (String) objs[1];
                // objs[1] is the server's service id, and the add-check poll is keyed by it.
                checkAddPwdSendResult(serviceId);
            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (mBindMethodCallback != null) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * 轮询服务器确认密码是否添加成功。
     */
    private void checkAddPwdSendResult(final String serviceId) {
        // Action mode 8 waits at most 5 polls of 6 seconds (about 30 s). Other modes wait 20 polls
        // (about 120 s).
        if (mActionMode == 8) {
            addPwdTime = 5;
        } else {
            addPwdTime = 20;
        }
        checkPwdCode = -1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (addPwdTime > 0) {
                    try {
                        Thread.sleep(6000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/check");
                    if (generalParamMap == null) {
                        return;
                    }
                    generalParamMap.put("serviceid", "" + serviceId);
                    generalParamMap.put("uuid", "" + mCurUuid);
                    RequestParams params = new RequestParams(generalParamMap);
                    HttpMethod4C.addPwdCheck(mContext, params, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objs) {
                            addPwdTime = 0;
                            int code = (Integer) objs[0];
                            checkPwdCode = code;
                            String result = (String) objs[1];
                            // In mode 8, a confirmed password moves binding on to the
                            // register-finish step.
                            if (mActionMode == 8) {
                                registFinish4C();
                            }
                        }

                        @Override
                        public void onError(int showerrorcode, String errstr) {
                            // 5014 stops polling and is kept in checkPwdCode. Other errors leave
                            // the poll running.
                            if (showerrorcode == 5014) {
                                addPwdTime = 0;
                                checkPwdCode = 5014;
                            }
                        }

                        @Override
                        public void onWrong(String res_str) {

                        }
                    });
                    addPwdTime--;
                }
                // A confirmed password (checkPwdCode 0) has gone on to registFinish4C.
                if (mActionMode == 8 && mBindMethodCallback != null && checkPwdCode != 0) {
                    mBindMethodCallback.onError(6009, "绑定超时");
                }
            }
        }).start();
    }


    public void registFinish4C() {
        mHttpMethod4C.registFinish(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {

                MyLogger.ddLog(TAG).e("registFinish4C mActionMode:" + mActionMode + ", mBindMethodCallback:" + mBindMethodCallback);
                // Mode 7 ends here with progress 6016 and a reset to mode 0, without fetching a
                // new BLE token.
                if (mActionMode == 7 && mBindMethodCallback != null) {
                    mBindMethodCallback.onProgress(6016, "4");
                    setActionMode(0);
                } else {
                    // Protocol types 1 and 2 use the newer key format. Others use the original
                    // reset flow.
                    if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                        // Per-lock preference keys use the uuid from index 10 onward, so the uuid
                        // must be at least 10 characters. For example, "0123456789abcdef" gives
                        // "ble_used" + "abcdef". The lock starts with used = 2 and no pending
                        // update.
                        SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
                        SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mCurUuid.substring(10), false);
                        resetBleTokenNewProtocol();
                    } else {
                        resetBleToken();
                    }

                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                mBindMethodCallback.onError(6009, "绑定错误");
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * 拿到服务器reset的钥匙，下发到门锁或保存门锁地址。
     */
    public void resetBleToken() {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("调用reset token成功， 开始回调返回");
                // In mode 7 the new key is written to the lock over the current GATT connection,
                // using the current transkey, and is also recorded locally. In other modes only
                // the uuid-to-address mapping is saved.
                if (mActionMode == 7) {
                    // 把返回的蓝牙钥匙下发到门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt);
                    sendBleKeyCommand(mCurGatt, bleKeyInfo, mCurUuid, mCurTranskey);
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                } else {
                    MyLogger.ddLog(TAG).i("ble:" + mBindAddress);
                    MyLogger.ddLog(TAG).i("phone" + mPhoneNum);
                    MyLogger.ddLog(TAG).i("uuid" + mCurUuid);
                    // The mapping is stored in a file per phone number, so it is written only when
                    // address, phone and uuid are all known.
                    if(!TextUtils.isEmpty(mBindAddress) && !TextUtils.isEmpty(mPhoneNum) && !TextUtils.isEmpty(mCurUuid)){
                        HashMap<String,String> hashMapUUIDAddr;
                        hashMapUUIDAddr = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if(hashMapUUIDAddr.containsValue(mCurUuid)){
                            hashMapUUIDAddr.remove(mCurUuid);
                        }
                        // put replaces any address already stored for this uuid.
                        hashMapUUIDAddr.put(mCurUuid, mBindAddress);
                        FileUtils.syncHashMapToFile(mContext, hashMapUUIDAddr, mPhoneNum + "_uuid_addr");
                    }
                    if (mBindMethodCallback != null) {
                        mBindMethodCallback.onProgress(6015, "4");
                        setActionMode(0);
                    }
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                // Only errors carrying the network-error text reach the bind callback. Other
                // failures end the flow without a callback.
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }


    public void resetBleTokenNewProtocol() {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("resetBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                if (mActionMode == 7) {
                    // 把返回的蓝牙钥匙下发到门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("resetBleTokenNewProtocol 向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt);
                    // The key buffer is sent to the lock only when the server returned a third
                    // result. The key is recorded either way.
                    if (objs.length > 2) {
                        BleKeyBufInfo bleKeyBufInfo = (BleKeyBufInfo) objs[2];
                        sendBleKeyCommandNewProtocol(mCurGatt, bleKeyBufInfo, mCurUuid);
                    }
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                } else {
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    // Keeps the server's usage count for the key that was just reset.
                    mBleKeyUsed = bleKeyInfo.getUsed();
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol ble:" + mBindAddress);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol phone：" + mPhoneNum);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol uuid：" + mCurUuid);
                    if(!TextUtils.isEmpty(mBindAddress) && !TextUtils.isEmpty(mPhoneNum) && !TextUtils.isEmpty(mCurUuid)){
                        HashMap<String,String> hashMapUUIDAddr;
                        hashMapUUIDAddr = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if(hashMapUUIDAddr.containsValue(mCurUuid)){
                            hashMapUUIDAddr.remove(mCurUuid);
                        }
                        hashMapUUIDAddr.put(mCurUuid, mBindAddress);
                        FileUtils.syncHashMapToFile(mContext, hashMapUUIDAddr, mPhoneNum + "_uuid_addr");
                    }
                    if (mBindMethodCallback != null) {
                        mBindMethodCallback.onProgress(6015, "4");
                        setActionMode(0);
                    }
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * Fetches a fresh token and, only when isLimitError is true, delivers it to the lock stored in
     * mBindLockWithGatewayBlekeyAddress. It connects first if needed.
     */
    public void sendBleTokenNewProtocol(final boolean isLimitError) {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                if (isLimitError) {
                    // 把返回的蓝牙钥匙下发到门锁，未连接时先连接门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt + ", mPhoneNum:" + mPhoneNum + ", mCurUuid:" + mCurUuid);
                    if (objs.length > 2) {
                        BleKeyBufInfo bleKeyBufInfo = (BleKeyBufInfo) objs[2];
                        // addrStr is only logged. The device used below comes from
                        // mBindLockWithGatewayBlekeyAddress.
                        String addrStr = mDeviceInfoManger.getAddressByUuid(mCurUuid, mPhoneNum);
                        MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol address：" + addrStr + ", mBindLockWithGatewayBlekeyAddress:" + mBindLockWithGatewayBlekeyAddress);
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // address. That case is caught below, and no key is sent.
                            BluetoothDevice device = mBleAdapter.getRemoteDevice(mBindLockWithGatewayBlekeyAddress);
                            if(mCurGatt == null || !mIsConnect) {
                                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol start connect Gatt, mCurGatt is null:" + (mCurGatt == null));
                                // A GATT that exists but is not connected is closed before
                                // reconnecting, so two connections to the lock are never open at
                                // once.
                                if(mCurGatt != null) {
                                    mCurGatt.close();
                                    mCurGatt = null;
                                }
                                // Stored before connecting so the GATT callback can send this
                                // buffer once the connection is up.
                                mBindLockWithGatewayBlekeyBufInfo = bleKeyBufInfo;
                                // autoConnect is false, so this makes one direct connection
                                // attempt instead of waiting in the background.
                                mCurGatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback());
                            } else {
                                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol start connect Gatt, mCurGatt has connected");
                                sendBleKeyCommandNewProtocol(mCurGatt, bleKeyBufInfo, mCurUuid);
                            }

                        }catch (IllegalArgumentException ex){
                            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
                        }
                    }
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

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
                    boolean updateUsed = (boolean) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_UPDATE_BLE_USED+uuid.substring(10), true);
                    if (updateUsed) {
                        SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED+uuid.substring(10), bleKeyInfo.getUsed());
                    } else {
                        mBleKey.setUsed(2);
                    }
                    // The key is cached and mBleKeyUsed updated before message MSG_SCAN_BLE_DIRECT_CONNECT_START is posted, so
                    // the handler sees the new key.
                    mDeviceInfoManger.addBleKey(mBleKey);
                    mBleKeyUsed = mBleKey.getUsed();
                    //更新后重新发送
                    MyLogger.ddLog(TAG).w("从服务器获取blekey成功后发送扫描");
                    mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_START);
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
                // notified, except a fingerprint add or delete under protocol types 1 and 2.
                if (mUseProtocolType == 1 || mUseProtocolType ==2) {
                    if (mActionMode != 15 && mActionMode != 16) {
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
        // Commands are sent directly only when connected (BLE_CONNECT_STATE_CONNECTED) to the same MAC as the
        // requested lock; otherwise the lock info is looked up first.
        if ((getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) &&
                mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType ==2) {
                    //如果使用过蓝牙钥匙，直接发送指令
                    if ((int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED+mCurUuid.substring(10), 2) == 1) {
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
        // Commands are sent directly only when connected (BLE_CONNECT_STATE_CONNECTED) to the same MAC as the
        // requested lock; otherwise the lock info is looked up first.
        if ((getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED) &&
                mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                if (mUseProtocolType == 2 || mUseProtocolType ==1) {
                    //如果使用过蓝牙钥匙，直接发送指令
                    if ((int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED+mCurUuid.substring(10), 2) == 1) {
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

    public void sendLockWarnNumCommand(BluetoothGatt gatt, String uuid, String transkey, long mTime,int cmd) {
        HashMap<Integer, byte[]> datamap = new HashMap<Integer, byte[] >();

        // 时间戳
        byte[] time = new byte[]{(byte)DingUtils.getYear(mTime) , (byte)DingUtils.getMonth(mTime) ,  (byte)DingUtils.getDay(mTime) , (byte)DingUtils.getHour(mTime),
                (byte)DingUtils.getMinute(mTime) , (byte)DingUtils.getSecond(mTime)  };

        datamap.put(128, time);
        // 报警次数
        datamap.put(278, BytesUtilsBE.shortBytes1(cmd));
        if(mUseProtocolType == 2 || mUseProtocolType == 1){
            mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(), 64,  datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
        }

        // Every send looks the UART service and write characteristic up again on the given gatt
        // and overwrites the cached fields. If either lookup fails, the method returns quietly
        // with nothing written.
        this.mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }
        // 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // mOffset is reset to 0 before every sendData of a newly built mData.
        mOffset = 0;
        sendData(gatt);

    }



    /**
     * 设置门锁的某一项语音/开关配置，type 选择配置项（0-8），cmd 为要写入的值
     */
    public void sendLockVoiceCommand(BluetoothGatt gatt, String uuid, String transkey, long mTime, int type, int cmd) {

        // The shared static BleStack.mBuffer is cleared before each new command is built.
        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> datamap = new HashMap<Integer, byte[] >();

        // 时间戳
        byte[] time = new byte[]{(byte)DingUtils.getYear(mTime) , (byte)DingUtils.getMonth(mTime) ,  (byte)DingUtils.getDay(mTime) , (byte)DingUtils.getHour(mTime),
                (byte)DingUtils.getMinute(mTime) , (byte)DingUtils.getSecond(mTime)  };
        datamap.put(128, time);
        // 按 type 写入对应配置项的值
        if(type == 1){
            datamap.put(194, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 0){
            datamap.put(207, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 2){
            datamap.put(191, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 3){
            datamap.put(185, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 4){
            datamap.put(224, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 5){
            datamap.put(240, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 6){
            datamap.put(284, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 7){
            datamap.put(285, BytesUtilsBE.shortBytes1(cmd));
        }else if(type == 8){
            datamap.put(291, BytesUtilsBE.shortBytes1(cmd));
        }
        MyLogger.ddLog(TAG).e("sendLockVoiceCommand mUseProtocolType:" + mUseProtocolType);
        // Protocol 1 builds the frame with the uuid, and protocol 2 with mCurrentLockSn. transkey
        // is used only by the fallback builder for any other protocol type.
        if(mUseProtocolType == 1){
            MyLogger.ddLog(TAG).e("sendLockVoiceCommand id:" + mDeviceInfoManger.getBleKey(uuid ).getId());
            if(type == 1){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        42, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 0){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        43, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());

            }else if(type == 2){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        55, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 3){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        59, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 4){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        57, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 5){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        58, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 6){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        65, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 7){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        66, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 8){
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        94, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }

        }else if(mUseProtocolType == 2){
            MyLogger.ddLog(TAG).e("ID2 sendLockVoiceCommand id:" + mDeviceInfoManger.getBleKey(uuid ).getId());
            if(type == 1){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        42, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 0){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        43, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());

            }else if(type == 2){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        55, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 3){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        59, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 4){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        57, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 5){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        58, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 6){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        65, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 7){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        66, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }else if(type == 8){
                mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn,  mDeviceInfoManger.getBleKey(uuid ).getToken(),
                        94, datamap, mDeviceInfoManger.getBleKey(uuid ).getId());
            }

        }else{
            mData = BleStack.constructSetDeviceVoiceStatus(uuid, transkey, datamap);
        }

        this.mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }
        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);

    }

    // 获取各种语音 开关等  ，用于连接时同步数据
    public void getLockInfo(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        this.mContext = context;
        mCurUuid = uuid;
        mGetLockInfoCallback = actionListener;


        setActionMode(19);
        // The open gatt is reused only when the state is BLE_CONNECT_STATE_CONNECTED and the device address matches
        // mCurrentLockMac. A null mCurrentLockMac never matches, so that case goes through
        // getCurrentConnectLockInfo.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && this.mBluetoothDevice != null  && TextUtils.equals(mCurrentLockMac , mBluetoothDevice.getAddress())) {
            if(this.mCurGatt != null){
                MyLogger.ddLog(TAG).e("-----TEST----0--");
                sendLockInfoCommand(this.mCurGatt ,38);
            }else {
                MyLogger.ddLog(TAG).e("-----TEST----resetConnectBluetoothDevice--");
                resetConnectBluetoothDevice();
            }
        } else {
            MyLogger.ddLog(TAG).e("-----TEST----getCurrentConnectLockInfo--");
            getCurrentConnectLockInfo(uuid);
        }


    }
    // 获取门锁版本信息
    public void getLockInfoForVersion(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).i("getLockInfoForVersion 获取门锁信息");
        BleStack.mBuffer = null;
        this.mContext = context;
        mCurUuid = uuid;
        mGetLockVersionInfoCallback = actionListener;


        // 33, not 23: mode 23 is the periodicity password flow.
        setActionMode(33);
        // For protocol types other than 1 or 2, this method only stores the callback and the mode.
        // Nothing is sent.
        if(mUseProtocolType == 2 || mUseProtocolType == 1){
            // The key is "ble_used" plus everything after the first 10 characters of the uuid,
            // e.g. "0123456789abc" reads "ble_usedabc". A uuid shorter than 10 characters throws
            // here. The default of 2 means that if no value was ever stored, the stored token is
            // treated as not usable.
            int useLock = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2);
            if(useLock == 1){
                sendLockInfoCommandNewProtocol(mCurGatt, mCurUuid, 6, null);
            }else {
                MyLogger.ddLog(TAG).i("getLockInfoForVersion 获取门锁信息-加密key无效-");
                this.sendBleTokenNewProtocol(true);
            }

        }




    }
    // 获取门锁信息
    public void sendLockInfoCommand(BluetoothGatt gatt , int cmd) {

        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> datamap = new HashMap<Integer, byte[] >();
        MyLogger.ddLog(TAG).d("sendLockInfoCommand-----------mActionMode:" + mActionMode + ", mUseProtocolType： " + mUseProtocolType);


        if(mUseProtocolType == 1 || mActionMode == 20){
            mData = BleStack.constructGetDeviceVoiceStatus(datamap, cmd);
        }else if(mUseProtocolType == 2 ){
            mData = BleStack.constructGetDeviceVoiceStatusIDSquare(this.mCurrentLockSn, datamap, cmd);
        }else{
            mData = BleStack.constructGetDeviceVoiceStatus(datamap, cmd);
        }


        // The service and its characteristic are chosen by the same mode test. Changing one of the
        // two UUIDs without the other would look up a characteristic in the wrong service.
        this.mUartService = gatt.getService(UUID.fromString(mActionMode ==  20? "0783b03e-8535-b5a0-7140-a304d2495cb7" : "6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString(mActionMode ==  20? "0783b03e-8535-b5a0-7140-a304d2495cba" :  "6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }

        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);

    }

    // 获取门锁信息
    public void sendLockInfoCommandNewProtocol(BluetoothGatt gatt , String uuid, int cmd, HashMap<Integer, byte[]>map) {
        MyLogger.ddLog(TAG).i( " sendLockInfoCommandNewProtocol :" + cmd);
        BleStack.mBuffer = null;
        // A null map is replaced by an empty one, so callers may pass null when the command
        // carries no fields.
        if(map == null){
            map = new HashMap<Integer, byte[] >();
        }
        // If no key is stored for this uuid, the method returns before mData is rebuilt, and
        // nothing is sent.
        if(mDeviceInfoManger.getBleKey(uuid ) == null){
            return;
        }
        if(mUseProtocolType == 1){
            mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                    cmd, map, mDeviceInfoManger.getBleKey(uuid ).getId());
        }else if(mUseProtocolType == 2 ){
            mData = BleStack.constructSetDeviceStatusIDSqure(this.mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                  cmd, map, mDeviceInfoManger.getBleKey(uuid ).getId());
        }


        this.mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString( "6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }

        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);

    }

    /**
     * 向蓝牙门锁发送命令，用于固件更新
     */
    public void sendFirmwareUpdateCommandNewProtocol(BluetoothGatt gatt , String uuid, int cmd, HashMap<Integer, byte[]>map) {
        MyLogger.ddLog(TAG).i( " sendFirmwareUpdateCommandNewProtocol :" + cmd);
        BleStack.mBuffer = null;
        if(map == null){
            map = new HashMap<Integer, byte[] >();
        }
        if(mUseProtocolType == 1){
            mData = BleStack.constructFirmwareUpdateNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                    cmd, map, mDeviceInfoManger.getBleKey(uuid ).getId());
        }else if(mUseProtocolType == 2 ){
            mData = BleStack.constructFirmwareUpdateIDSquare(this.mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid ).getToken(),
                    cmd, map, mDeviceInfoManger.getBleKey(uuid ).getId());
        }


        this.mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString( "6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }

        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 向蓝牙门锁发送命令，用于固件更新
     */
    public void sendFirmwareUpdateCommand(BluetoothGatt gatt , String uuid, String transkey, int cmd, HashMap<Integer, byte[]>map) {
        MyLogger.ddLog(TAG).i( " sendFirmwareUpdateCommand ble_cmd:" + cmd);
        BleStack.mBuffer = null;
        if(map == null){
            map = new HashMap<Integer, byte[] >();
        }

        // Of the send methods here, this is the only one that checks gatt for null.
        if(gatt == null){
            return ;
        }
        if(mUseProtocolType == 1){
            mData = BleStack.constructFirmwareUpdate(uuid, transkey, map, cmd);
        }else if(mUseProtocolType == 2){
            // The protocol-2 builder takes neither uuid nor transkey, only mCurrentLockSn.
            mData = BleStack.constructFirmwareUpdateIDSquare(this.mCurrentLockSn, map, cmd);
        }

        this.mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        this.mUartROCharatoristic = this.mUartService.getCharacteristic(UUID.fromString( "6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
        if(mUartROCharatoristic == null){
            return;
        }

        this.mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);

    }

    // 发送 OTA 准备命令（类型、哈希、签名）
    public void sendPrepareOtaCmd(String uuid, OTA_meta_info target) {
        MyLogger.ddLog(TAG).i( "sendPrepareOtaCmd 发送 Ready Ota命令");

        BleStack.mBuffer = null;
        mOffset = 0;
        // The mode is set directly here, not through setActionMode.
        this.mActionMode = 24;

        HashMap<Integer, byte[]>map = new HashMap<Integer, byte[]>();
        map.put(58, BytesUtilsBE.shortBytes1(target.getOta_type()));
        byte[] hash = BytesUtilsBE.hexStringToBytes(target.getHash_bytes());
        map.put(188, hash);
        // The three signature parts are joined in order 1, 2, 3 before decoding. Each pair of hex
        // characters becomes one byte, so 128 hex characters give 64 bytes.
        byte[] sign = BytesUtilsBE.hexStringToBytes(target.getSign_1_bytes() + target.getSign_2_bytes() + target.getSign_3_bytes());
        MyLogger.ddLog(TAG).i( "signature :" + BytesUtilsBE.byte2HexStr(sign));
        map.put(189, sign);
        // This uses the connection held in mCurGatt, not one passed in by the caller.
        sendFirmwareUpdateCommandNewProtocol(mCurGatt, uuid,53, map);
    }

    public void sendStartOtaCmd(String uuid
            ,int otaType
            ,String otaAppName
            ,int appFileCRC
            ,String appOtaFileName
            ,int appFileLength) {
        MyLogger.ddLog(TAG).i("sendStartOtaCmd 发送 Start Ota命令");

        // Clears the shared receive buffer and the write offset so nothing left over from an
        // earlier command mixes into this one. Every OTA command repeats this reset.
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        // The action mode records which OTA step is in flight: 25 start, 26 data packet, 27
        // complete.
        mActionMode = 25;
        mOTaFilePath = appOtaFileName;
        mOtaAppFile = new File(appOtaFileName);
        // The whole image is read into memory here, because sendNextOtaPackage slices its packets
        // from this array. The path is also kept for the DFU transfer in updateOtaFile.
        mOtaAppFileByte = FileUtil.getBytesFromFile(mOtaAppFile);
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(58, BytesUtilsBE.shortBytes1(otaType));
        map.put(59, new String(otaAppName).getBytes());
        map.put(62,BytesUtilsBE.shortBytes(appFileCRC));
        map.put(63,BytesUtilsBE.intBytes(appFileLength));
        sendFirmwareUpdateCommandNewProtocol(mCurGatt,uuid,24,map);
    }

    public void transOTAData(byte[] otaData,int dataLength,int offset,int otaCount) {
        MyLogger.ddLog(TAG).i("transOtaData ");
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        mActionMode = 26;
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(65,otaData);
        map.put(57,BytesUtilsBE.shortBytes(dataLength));
        map.put(56,BytesUtilsBE.intBytes(offset));
        map.put(216,BytesUtilsBE.shortBytes(otaCount));
        // Stays true from the first data packet until sendCompleteOtaCmd clears it.
        isTransOtaData = true;
        // Unlike the start and complete commands, data packets go out through the older sender
        // with the current transkey.
        sendFirmwareUpdateCommand(mCurGatt,mCurUuid,mCurTranskey,35,map);
    }
    /**
     * Sends the next slice of the image, or the complete command once the whole file has been
     * sent. The count is decremented before it is checked, so once it drops below 1 nothing more
     * is sent, not even the complete command. Example: a 1000-byte file with 256-byte packets
     * sends offsets 0, 256 and 512, then the last 232 bytes at 768. The offset then equals 1000,
     * so the next call sends complete.
     */
    private void sendNextOtaPackage(){

        if (mAppFileOffset>=mOtaAppFile.length()){

            getInstance().sendCompleteOtaCmd();
            MyLogger.ddLog(TAG+"_ota").e("发送completeOTA");
        }else if (--mOtaAppCount>=1){
            MyLogger.ddLog(TAG+"_ota").e("mOtaAppCount:"+mOtaAppCount);
            byte[] packsge ;
            // A full packet fits only while at least mPackageLength bytes remain. Otherwise the
            // remainder is sent as a shorter final packet.
            if (mOtaAppFileByte.length-mAppFileOffset>=mPackageLength){

               packsge = new byte[mPackageLength];
               System.arraycopy(mOtaAppFileByte,mAppFileOffset,packsge,0,mPackageLength);
                MyLogger.ddLog(TAG).i("继续发送："+mAppFileOffset+" mPackageLength："+mPackageLength+"mOtaFileByte.length"+mOtaAppFileByte.length+"mOtaCount:"+mOtaAppCount);
                getInstance().transOTAData(packsge,mPackageLength,mAppFileOffset,mOtaAppCount);
                mAppFileOffset+=mPackageLength;
            }else {//最后一个包
                MyLogger.ddLog(TAG+"_ota").e("最后一个包");
                packsge = new byte[mOtaAppFileByte.length-mAppFileOffset];
                System.arraycopy(mOtaAppFileByte,mAppFileOffset,packsge,0,mOtaAppFileByte.length-mAppFileOffset);

                MyLogger.ddLog(TAG).i("继续发送："+mAppFileOffset+" mPackageLength："+mPackageLength+"mOtaFileByte.length"+mOtaAppFileByte.length+"mOtaCount:"+mOtaAppCount);
                getInstance().transOTAData(packsge,mOtaAppFileByte.length-mAppFileOffset,mAppFileOffset,mOtaAppCount);
                mAppFileOffset = mOtaAppFileByte.length;
            }
            // Measured after the offset has moved past the packet just sent. Example: 256 of 1000
            // bytes gives 25.6, which the event truncates to 25.
            float progress = (float) mAppFileOffset/mOtaAppFileByte.length*100;
            // Logs only near the quarter marks, to keep the log short. The event below is posted
            // for every packet.
            if ((progress<=25&&progress>=24)||(progress<=50&&progress>=49)||(progress<=75&&progress>=74)||(progress<=100&&progress>=99)){
                MyLogger.ddLog(TAG+"_ota").e("progress:"+progress);
            }

            OtaProgressEvent otaProgressEvent = new OtaProgressEvent(VersionUtils.OTA_TYPE_APP,(int)progress,1);
            EventBus.getDefault().post(otaProgressEvent );

        }
    }

    public void sendCompleteOtaCmd() {
        MyLogger.ddLog(TAG).i("sendCompleteOtaCmd 发送 End Ota 命令");
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        isTransOtaData = false;
        mActionMode = 27;
        HashMap<Integer, byte[]> map = new HashMap<>();

        sendFirmwareUpdateCommandNewProtocol(mCurGatt,mCurUuid,36,map);
    }
    /**
     * 扫描新的mac
     */
    public void scanNewMacForOtaBle(){
        mOtaDevice = null;
        int timeOut = 30;
        startLeScan(timeOut, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onStartScan");
            }

            @Override
            public void onDeviceFounded(final BluetoothDevice device) {

                if (device!=null&&device.getName()!=null&&!device.getName().isEmpty()) {
                    // The mOtaDevice null check stops later scan results from starting a second
                    // transfer.
                    if (device.getName().equals("YD") && mOtaDevice == null) {
                        mOtaDevice = device;
                        MyLogger.ddLog(TAG).i("for new mac cancelLeScan");
                        cancelLeScan();
                        // The scan is cancelled first and the DFU start waits 300 ms after that.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateOtaFile(device);
                            }
                        },300);
                    }
                }

            }

            @Override
            public void onScanStop() {

                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanStop");
                // An error is reported only when the scan stops without any "YD" device found.
                if (mOtaDevice == null) {
                    OtaErrorEvent otaErrorEvent = new OtaErrorEvent("找不到升级蓝牙的Mac地址",-1);
                    EventBus.getDefault().post(otaErrorEvent);
                }
            }

            @Override
            public void onScanCancel() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanCancel");
            }
        });
    }

    public void setTransOtaData(boolean transOtaData) {
        isTransOtaData = transOtaData;
    }


    public void updateOtaFile(final BluetoothDevice device) {
        MyLogger.ddLog(TAG+"_ota").e(" 已经进入OTA模式，开始传输数据");
      // Runs off the calling thread. The progress listener is registered before the transfer
      // starts, so no early progress is missed.
      new Thread(){
          @Override
          public void run() {
              DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);
              dfu = new Dfu(mContext);
              MyLogger.ddLog(TAG+"_ota").e(" mOtaFileName:"+mOTaFilePath);
              dfu.setFilePath(mOTaFilePath);
              dfu.setSignVerifyStr(mSignVerifyStr);
              dfu.setDeviceAddress(device.getAddress());
              dfu.init();
              dfu.startOTA();
          }
      }.start();

    }


    /**
     * 判断扫描回来的集合列表是否有mac地址
     */
    public boolean isScanResultListContainNeedBleAdress(){
        boolean isContain = false;
        for (ScanDeviceInfo scanDeviceInfo:mScanDeviceList){
            if (scanDeviceInfo.getBleDevice().getAddress().equals(needDirectConnectAddress)){
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Updates the protocol in memory and also stores it for this lock uuid.
     */
    public void setCurrentLockProtocol(String uuid, int protocol) {
        mUseProtocolType = protocol;
        setLocalLockEncryptProtocol(uuid,protocol);
    }

    /**
     * First step of adding a smart key: register the key, then bind it to the user, then write the
     * token to the lock.
     */
    private void registerIntelligentKey() {
        mHttpMethod4C.registerIntelligentKey(mContext, mCurUuid, mIntelligentKeyInfo, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                mIntelligentKeyUuid = (String) result[0];
                //智能钥匙uuid注册成功以后，将钥匙与用户绑定
                intelligentKeyBindUser(mIntelligentKeyUuid);
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
                // Only errorCode 0 is passed on to the caller, as 6031. Other codes and onWrong
                // are ignored.
                if (errorCode == 0) {
                    if (mAddIntelligentKeyCallback != null) {
                        mAddIntelligentKeyCallback.onError(6031, error);
                    }
                }
            }
        });
    }

    /**
     * to get token & lockBuf
     * @param intelligent_key_uuid uuid of intelligent key
     */
    private void intelligentKeyBindUser(String intelligent_key_uuid) {
        mHttpMethod4C.intelligentKeyBindUser(mContext, mCurUuid, intelligent_key_uuid,mIntelligentKeyChallengeCode, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                // The lockBuf is kept for sendLockBufToLockCommand. The token is written to the
                // lock straight away.
                mIntelligentKeyLockBuf = (String) result[0];
                String token = (String) result[1];
                sendIntelligentKeyCommand(mCurGatt,token);
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    /**
     * 设置手机到蓝牙锁的token到锁
     *
     */
    private void sendIntelligentKeyCommand(BluetoothGatt gatt,String token) {
        MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand--------------- ");

        try {
            // UTF-8 is always supported, so the catch does not run in practice. The token arrives
            // Base64-encoded and the lock receives the raw bytes.
            mData = Base64.decode(token.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand data:" + BytesUtilsBE.bytes2HexString(mData));
        // Each early return leaves mData set but sends nothing and reports nothing to the caller.
        if (gatt == null){
            return;
        }
        // The token goes to this service and characteristic. The lockBuf and delete commands use
        // the Nordic UART service instead.
        mUartService = gatt.getService(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"));
        if (mUartService == null){
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"));
        if (mUartROCharatoristic == null){
            return;
        }
        // Writes without response. The pieces are sent by sendData starting from offset 0.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        sendData(gatt);
    }

    /**
     * send intelligent key lockBuf to Lock
     */
    private void sendLockBufToLockCommand(BluetoothGatt gatt) {
        MyLogger.ddLog(TAG).e("sendLockBufToLockCommand--------------- ");

        try {
            mData = Base64.decode(mIntelligentKeyLockBuf.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendLockBufToLockCommand data:" + mData.toString());

        if (gatt == null){
            return;
        }
        // Nordic UART Service. 6e400002 is its write (RX) characteristic.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null){
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null){
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        sendData(gatt);
    }

    public void addIntelligentKeySendLockBufToLock(Context context, String uuid, String phoneNum,String user_id, YDBleCallback.BindLockCallback actionListener) {
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        //保存锁的uuid
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mUserId = user_id;
        mAddIntelligentKeyCallback = actionListener;
        // Mode 21 together with direct connect and first-disconnect drives the connect flow
        // started by getCurrentConnectLockInfo.
        mIsDirectConnect = true;
        setActionMode(21);
        mIsFirstDisconnect = true;

        getCurrentConnectLockInfo(uuid);
    }

    /**
     * finish register
     * send a message to tell server intelligent key registers to lock success
     */
    private void addIntelligentKeyRegisterFinish() {
        // Disconnects from the lock before telling the server the key was registered.
        disBleConnect();
        mHttpMethod4C.addIntelligentKeyRegisterFinish(mContext, mCurUuid, mIntelligentKeyUuid,mUserId, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                mAddIntelligentKeyCallback.onProgress(6037,"添加sKey全部完成");
                MyLogger.ddLog(TAG).e("添加智能钥匙全部完成");
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    public void deleteIntelligentKeyFromLock(Context context, String uuid, String phone, int intelligentKeyId,YDBleCallback.GeneralCallback actionListener) {

        mContext = context;
        mCurUuid = uuid;
        mDeleteIntelligentKeyCallback = actionListener;
        mPhoneNum = phone;
        mDeleteIntelligentKyeId = intelligentKeyId;
        setActionMode(22);
        mIsFirstDisconnect = true;
        // The open connection is reused only when it is up and belongs to the lock being handled.
        // Otherwise the lock info is fetched again to connect.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice!=null&&TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt!=null) {
                // Only protocols 1 and 2 are handled. Any other protocol sends nothing.
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // The uuid must be at least 10 characters long for substring(10). The stored
                    // flag defaults to 2, and 1 means the delete can be sent at once. Otherwise a
                    // BLE token is sent first.
                    boolean isUserTempBle = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), 2) == 1;
                    if (isUserTempBle) {
                        sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }
            }else {
                resetConnectBluetoothDevice();
            }
        }else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void sendDeleteIntelligentKeyCommand(BluetoothGatt gatt,int intelligentKeyId) {
        MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand-------");
        // Protocol 1 addresses the lock by uuid and protocol 2 by its SN. Both use the stored BLE
        // key's token and id. For any other protocol mData keeps its previous contents.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructIntelligentKeyDeleteServiceNewProtocol(intelligentKeyId , mCurUuid
                    , mDeviceInfoManger.getBleKey(mCurUuid).getToken()
                    ,mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructIntelligentKeyDeleteServiceIDSquare(intelligentKeyId , mCurrentLockSn
                    , mDeviceInfoManger.getBleKey(mCurUuid).getToken()
                    ,mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }
        MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand mData:"+ DingTextUtils.convertToHexString(mData));
        // gatt must not be null. It is used here without a check.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null){
            MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null){
            MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    public void addPeriodicityPwd2Lock(String uuid, LockPasswordInfo password, YDBleCallback.OperatePwdCallback actionListener) {
        // The shared static BleStack buffer is reset before every new command, as each entry point
        // here does.
        BleStack.mBuffer = null;
        mCurUuid = uuid;
        mNeedAddPwd = password;
        mOperatePwdCallback = actionListener;
        mLockPasswords.clear();
        setActionMode(23);
        // The open link is reused only when the state is BLE_CONNECT_STATE_CONNECTED, a device is held, and its address
        // equals the lock MAC cached for this flow. Otherwise the lock info is resolved first, and
        // that flow continues through message MSG_SCAN_BLE_DIRECT_CONNECT_START.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // The protocol is read from the key "ble_used" plus the uuid from index 10 on, so
                // a uuid shorter than 10 characters throws. A missing entry defaults to 2, which
                // takes the token path. Only 1 sends the command at once.
                int protocol = (int) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10), Integer.valueOf(2));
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
        // Pending MSG_CANCEL_LE_SCAN and MSG_STOP_SCAN_BLE_DEVICE from an earlier scan are removed so its timeout cannot end this one.
        // timeOutSecond * 1000 overflows int above 2147483 seconds.
        mHandler.removeMessages(MSG_CANCEL_LE_SCAN);
        mHandler.removeMessages(MSG_STOP_SCAN_BLE_DEVICE);
        mHandler.sendEmptyMessageDelayed(
                MSG_CANCEL_LE_SCAN, timeOutSecond * 1000);

        mScanCallback.onStartScan();
    }

    /**
     * onScanCancel fires once, then the callback is cleared, so a second cancel calls nothing.
     */
    public void cancelLeScan() {
        mHandler.removeMessages(MSG_CANCEL_LE_SCAN);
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
        // this connection is the caller's alone: an earlier connectLock4C's callback (another page) hears nothing of it
        mConnectLockCallback = null;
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
     * On success the transkey is kept in memory and in the cache, then message MSG_SCAN_BLE_DIRECT_CONNECT_START continues the
     * flow. On failure it is only logged, and no MSG_SCAN_BLE_DIRECT_CONNECT_START is sent.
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
                mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_START);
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
        // A pending MSG_SCAN_BLE_DIRECT_CONNECT_START from an earlier lookup is dropped so it cannot fire for this one.
        mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_START);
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
            // the MAC, and params[3] the SN. On an error no MSG_SCAN_BLE_DIRECT_CONNECT_START follows: an open
            // gets the error, other operations hear of it as of a connect that timed out.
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
                    if (mActionMode == 1 && mGeneralCallback != null) {
                        mGeneralCallback.onError(errCode, errMsg);
                    } else {
                        mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT);
                    }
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
            if (mBleKey != null && (Boolean) SPUtil.getInstance(mContext).get(NEW_PROTOCOL_UPDATE_BLE_USED + uuid.substring(10), false)) {
                MyLogger.ddLog(TAG).w("从本地获取bleKey成功后发送扫描");

                mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_START);
            } else {
                getBleToken(uuid);
            }
        } else {
            mCurTranskey = getLocalTranskey(uuid);
            if (TextUtils.isEmpty(mCurTranskey)) {
                fetchTransKey(uuid);
            } else {
                MyLogger.ddLog(TAG).w("从本地获取transKey成功后发送扫描");
                mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_START);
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

    /**
     * Marks the state as BLE_CONNECT_RESET_DISCONNED before reconnecting. The gatt is reopened 50 ms later on the handler,
     * and mCurGatt is replaced only when that runs. With no remembered device nothing reconnects
     * and the state stays BLE_CONNECT_RESET_DISCONNED.
     */
    private void resetConnectBluetoothDevice() {
        setmBleConnectState(BLE_CONNECT_RESET_DISCONNED);
        if (mBluetoothDevice != null) {
            final BluetoothDevice device = mBleAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurGatt = connectGatt(device);
                }
            },50);
        }
    }

    private void passThroughDataPackage(byte[] data_package) {

        MyLogger.ddLog(TAG).i("passThroughDataPackage data_package:" + BytesUtilsBE.bytes2HexString(data_package));
        String dataPackage = "";
        try {
            dataPackage = new String(Base64.encode(data_package), "UTF-8");
        } catch (Exception e) {
            MyLogger.ddLog(TAG).d("passThroughDataPackage  e: " + e);
        }
        // The payload goes to the server Base64-encoded under the bound lock's serial. If encoding
        // fails, an empty string is sent instead. An empty command id in the reply means nothing
        // is written to the lock.
        mHttpMethod4C.passThroughDataPackage(mContext, dataPackage, mBindLockerInfo.getSn(), new HttpInterface.GeneralCallbackInBle() {

            @Override
            public void onSuccess(Object... results) {
                String commandId = (String) results[0];
                if (!TextUtils.isEmpty(commandId)) {
                    sendPassThroughCommandID2Square(commandId);
                }
            }

            @Override
            public void onError(int status, String errMsg) {

            }

            @Override
            public void onWrong(String msg) {

            }
        });
    }

    private void sendPassThroughCommandID2Square(String commandId) {

        MyLogger.ddLog(TAG).e("sendPassThroughCommandID2Square 发送透传数据到门锁");
        try {
            // mData is replaced here even when the gatt or UART lookup below ends the send early.
            mData = Base64.decode(commandId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendPassThroughCommandID2Square data:" + BytesUtilsBE.bytes2HexString(mData));
        if (mCurGatt == null) return;
        mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        // Type 1 is WRITE_TYPE_NO_RESPONSE, so the lock does not acknowledge each individual
        // write.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The offset restarts at 0 together with the new mData, so sendData begins from the first
        // byte of this packet.
        mOffset = 0;
        sendData(mCurGatt);
    }
    /**
     * Polls the server until it reports the key pair as issued. Each pass sleeps 4 s and then
     * queues one request, so 30 passes give up after about 30 × 4 = 120 s. A success sets the
     * counter to 0 to end the loop early. mHasSendUuidToLock makes sure message MSG_ID2_SEND_UUID_TO_LOCK is posted only
     * once, even if several queued requests succeed.
     */
    private void checkIDKeySrvDevSendResult() {
        // 30 checks, 4 seconds apart
        mKeySendWaitTime = 30;
        mHasSendUuidToLock = false;
        MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult mIsSendUuidToLock: " + mHasSendUuidToLock);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mKeySendWaitTime > 0) {
                    MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult mKeySendWaitTime: " + mKeySendWaitTime);
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Without network the bind is failed at once with 6009, and the thread stops
                    // without using the remaining passes.
                    if (!NetUtils.isConnected(mContext)) {
                        mBindMethodCallback.onError(6009, "网络错误");
                        return;
                    }
                    HashMap params = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/gatewayless_lock/register_check");
                    if (params == null) return;
                    params.put("sn", ""+mCurrentLockSn);
                    RequestParams requestParams = new RequestParams(params);
                    HttpMethod4C.gatewaylessLockRegisterCheck(mContext, requestParams, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... obj) {
                            MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult onSuccess: ");
                            mKeySendWaitTime = 0;
                            if (!mHasSendUuidToLock) {
                                mHasSendUuidToLock = true;
                                mHandler.sendEmptyMessage(MSG_ID2_SEND_UUID_TO_LOCK);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Server code 5006 is not forwarded to the caller. Any other error
                            // code is reported as 6009 with the server message, and polling goes
                            // on.
                            if (mBindMethodCallback != null && code != 5006) {
                                mBindMethodCallback.onError(6009, msg);
                            }
                        }

                        @Override
                        public void onWrong(String msg) {

                        }
                    });
                    // This runs as soon as the request is queued, not when its reply arrives. The
                    // count therefore measures passes, not answered checks.
                    mKeySendWaitTime --;
                }

                if (!mHasSendUuidToLock) {
                    MyLogger.ddLog(TAG).e("key_srv_dev下发超时，绑定超时");
                    //提示绑定门锁失败
                    mBindMethodCallback.onError(6009, "绑定超时");
                }
            }
        }).start();
    }
    public void syncLockThemes(Context context, String uuid, final int syncType, final  int setLockThemeId, final YDBleCallback.GeneralCallback actionListener) {
        // Drops what the shared BleStack buffer held from an earlier exchange before this command
        // starts.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mLockThemeSyncType = syncType;
        mSetLockThemeId = setLockThemeId;
        mSyncLockThemesCallback = actionListener;
        // The mode is set before any branch, so every path below already carries this action.
        setActionMode(28);
        mIsFirstDisconnect = true;
        // Reuses the open link only when the state is BLE_CONNECT_STATE_CONNECTED and the remembered device is the current
        // lock's MAC. Otherwise the lock info is fetched again.
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                {
                    if (mUseProtocolType == 2 || mUseProtocolType == 1) {
                        // The flag is stored per lock under "ble_used" plus the uuid from index 10
                        // on, so the uuid must be at least 10 characters long. Only a stored value
                        // of 1 sends the command straight away. Any other value sends the token
                        // first.
                        Object shortKey = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10),2);
                        if ((int)shortKey == 1) {
                            sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, syncType, setLockThemeId);
                        } else {
                            sendBleTokenNewProtocol(true);
                        }
                    } else {
                        sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, syncType, setLockThemeId);
                    }
                }
            } else {
                resetConnectBluetoothDevice();
            }
        } else {
            getCurrentConnectLockInfo(uuid);

        }

    }

    public void sendSyncLockThemeCommand(BluetoothGatt connectGatt, String uuid, long timeInMilli, int syncType,
                                         int setLockThemeId) {
        // Drops what the shared BleStack buffer held from an earlier exchange before this command
        // starts.
        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> expandParam = new HashMap<>();
        // Only syncType 1 carries the theme id, packed as a short under key 73. syncType 0 uses
        // command 60 and syncType 1 uses command 61.
        if (syncType == 1) {
            byte[] lockThemeIdBytes = BytesUtilsBE.shortBytes(setLockThemeId);
            expandParam.put(73, lockThemeIdBytes);
        }

        MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand mUseProtocolType:" + mUseProtocolType);
        // Protocol 1 builds the packet from the uuid, while protocol 2 builds it from the lock
        // serial. Both take the token and id stored for this uuid.
        if (mUseProtocolType == 1) {
            MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand " +
                    "toke:" + mDeviceInfoManger.getBleKey(uuid).getToken() + ", id:" + mDeviceInfoManger.getBleKey(uuid).getId());
            if (syncType == 0) {
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 60, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (syncType == 1) {
                //设置锁主题
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 61, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        } else if (mUseProtocolType == 2) {
            MyLogger.ddLog(TAG).e("ID2 sendSyncLockThemeCommand " +
                    "toke:" + mDeviceInfoManger.getBleKey(uuid).getToken() + ", id:" + mDeviceInfoManger.getBleKey(uuid).getId());
            if (syncType == 0) {
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 60, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (syncType == 1) {
                //设置锁主题
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 61, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        }

        mUartService = connectGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(connectGatt);

    }

    public void sendCancelAddNfcCardCommand(BluetoothGatt gatt, String uuid) {
        Log.d(TAG, "发送CancelAddNfcCardCommand命令");
        long timeInMilli = System.currentTimeMillis() / 1000;
        HashMap<Integer, byte[]> expandParam;
        expandParam = new HashMap<>();
        // Six one-byte fields in the order year, month, day, hour, minute, second, from a
        // timestamp in seconds. Each field keeps only its low 8 bits, for example (300 & 0xff) =
        // 44.
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);

        // Command 68 is always built with the serial-based builder, which is why the caller sends
        // it only for protocol 2.
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 68, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    public void setLockWarnTime(Context context, String uuid, final int warnTime, int warnType, final YDBleCallback.LookWarnTimeCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mWarnTime = warnTime;
        mWarnType = warnType;
        mLookWarnTimeCallback = actionListener;
        // The mode is set before any branch, so every path below already carries this action.
        setActionMode(32);
        mIsFirstDisconnect = true;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // Protocols other than 1 and 2 return here without calling the listener.
                if (mUseProtocolType == 2 || mUseProtocolType == 1) {
                    Object shortKey = SPUtil.getInstance(mContext).get(NEW_PROTOCOL_BLE_USED + mCurUuid.substring(10),2);
                    if ((int)shortKey == 1) {
                        sendLockWarnTimeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, warnTime, warnType);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    return;
                }

            } else {
                resetConnectBluetoothDevice();
            }
        } else {

            getCurrentConnectLockInfo(uuid);
        }
    }

    public void sendLockWarnTimeCommand(BluetoothGatt gatt, String uuid, long timeInMilli, int warnTime, int warnType) {
        HashMap<Integer, byte[]> expandParam = new HashMap<>();
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);
        // warnType 1 sends the time under key 289 with command 92, and warnType 2 sends it under
        // key 290 with command 93. Protocols 1 and 2 both use the serial-based builder.
        if (mUseProtocolType == 2 || mUseProtocolType == 1) {
            if (warnType == 1) {
                expandParam.put(289, BytesUtilsBE.shortBytes1(warnTime));
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 92, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (warnType == 2) {
                expandParam.put(290, BytesUtilsBE.shortBytes1(warnTime));
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 93, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        }

        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    public void sendSyncNfcCardListCommand(BluetoothGatt gatt, String uuid) {
        Log.d(TAG, "sendSyncNfcCardListCommand");
        long timeInMilli = System.currentTimeMillis() / 1000;
        HashMap<Integer, byte[]> expandParam;
        expandParam = new HashMap<>();
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);

        // Command 67 is built before the null gatt check, so mData changes even when nothing is
        // sent.
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 67, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));
        if (gatt == null) {
            return;
        }
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    public void sendCancelAddNfcCard(String uuid) {
        mCurUuid = uuid;
        if (getmBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // Only protocol 2 sends the cancel. Any other protocol, or a link that is not
                // open, does nothing.
                switch (mUseProtocolType) {
                    case 2:
                        sendCancelAddNfcCardCommand(mCurGatt, mCurUuid);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void getNfcList(final String uuid) {
        HttpMethod4C.getNfcListFromServer(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {

            @Override
            public void onSuccess(Object... results) {
            }

            @Override
            public void onError(int err_code, String message) {
            }

            @Override
            public void onWrong(String error) {
            }
        });
    }

    public boolean isLockHasMatch(String uuid, String phone) {
        return true;
    }

    private class MyBluetoothGattCallback extends BluetoothGattCallback{

        private int count = 0;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The count covers every state callback since this object was created. It is used only
            // in the log, and the first call logs 0.
            MyLogger.ddLog(TAG).e(" onConnectionStateChanged status: "+status+" newState: "+newState+" addr:"+gatt.getDevice().getAddress()+", connect count:"+(count++));
            // Recorded on every state change, including failures and disconnects, so it holds the
            // last device that reported any state.
            mBindLockWithGatewayBlekeyAddress = gatt.getDevice().getAddress();
				/*
				 * status值为0的时候也不一定是连接上的，只有newState为2的时候才是连接远程设备成功。
				 * STATE_CONNECTED：已连接。
				 * STATE_CONNECTING：正在连接中。
				 * STATE_DISCONNECTED：连接断开。
				 * STATE_DISCONNECTING：正在断开连接.
				 * */
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link that did come up never counts as a first disconnect, so a later drop
                // never takes the MSG_SCAN_BLE_DIRECT_CONNECT_SECOND retry path.
                mIsFirstDisconnect = false;
                // Each successful connect re-enables the failure callbacks for the next
                // disconnect.
                mIsCallbackConnectFail = true;
                // A state of 2 with a non-success status is still a failed connect. Everything is
                // torn down and mIsConnect is left false, and discoverServices is never reached.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    BleConnectionEvent event = new BleConnectionEvent(false);
                    event.setStatus(status);
                    EventBus.getDefault().post(event);
                    setmBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
                    if(mActionMode == 7) {
                        if(mBindMethodCallback != null)
                            mBindMethodCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 3) {
                        if(mOperatePwdCallback != null) {
                            mOperatePwdCallback.onStage(6001, "设备断开，开始读取服务器上的历史数据");
                            // The flag is cleared before the server fetch, so one failed connect
                            // or disconnect triggers at most one fetch.
                            if(mIsGetPasswordFromServer){
                                mIsGetPasswordFromServer = false;
                                MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from serverr");
                                getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                            }
                        }
                    }
                    else if(mActionMode == 5) {
                        if(mOperatePwdCallback != null)
                            mOperatePwdCallback.onStage(6001, "设备断开，请将手机尽量靠近设备");
                    }
                    else if(mActionMode == 6) {
                        // 历史记录模式下此处不回调
                    }
                    else if(mActionMode == 18) {
                        if(mVoiceSizeCallback != null)
                            mVoiceSizeCallback.onStage(6001, "连接设备失败");
                    }
                    else if(mActionMode == 19) {
                        if(mGetLockInfoCallback != null)
                            mGetLockInfoCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 12) {
                        if(mBindMethodCallback != null)
                            mBindMethodCallback.onProgress(-1,"连接设备失败");
                    }
                    else if(mActionMode == 17) {
                        if(mConnectLockCallback != null)
                            mConnectLockCallback.onError(6001, "连接设备失败");
                        // Nulled here so the shared check below skips it, and mode 17 gets only
                        // one onError.
                        if(mConnectGattCallback != null){
                            mConnectGattCallback.onError(6001, "connect failure newState:"+newState+" status"+status);
                            mConnectGattCallback = null;
                        }
                    }
                    else if(mActionMode == 20) {
                        if(mAddIntelligentKeyCallback != null)
                            mAddIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 21) {
                        if(mAddIntelligentKeyCallback != null)
                            mAddIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 22) {
                        if(mDeleteIntelligentKeyCallback != null)
                            mDeleteIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }else if(mActionMode == 28){
                        if(mSyncLockThemesCallback != null){
                            mSyncLockThemesCallback.onError(6001, "同步主题连接设备失败");
                        }
                    }
                    else if(mActionMode == 29){
                        if(mLookWarnNumCallback != null){
                            mLookWarnNumCallback.onFail(6001, "设置指纹试错报警次数失败");
                        }
                    }
                    else if(mActionMode == 30) {
                        if(mOperateNfcCallback != null)
                            mOperateNfcCallback.onStage(6001, "添加nfc card 失败");
                    }
                    else if(mActionMode == 31) {
                        if(mOperateNfcCallback != null)
                            mOperateNfcCallback.onStage(6001, "删除nfc card 失败");
                    }else if(mActionMode == 32) {
                        if(mLookWarnTimeCallback != null)
                            mLookWarnTimeCallback.onStage(6001, "设置报警时间 失败");
                    }

                    // One-shot: it fires for whichever mode is active and is cleared so a later
                    // disconnect cannot report again.
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(6001, "connect failure newState:"+newState+" status"+status);
                        mConnectGattCallback = null;
                    }
                    // connectResponse gets 0 on failure and 2 on success, and is cleared after
                    // either so each connect attempt answers once.
                    if (mConnectResponseCallback != null){
                        mConnectResponseCallback.connectResponse(0);
                        mConnectResponseCallback = null;
                    }

                    MyLogger.ddLog(TAG).e("connection is wrong, status is: "+status);
                    // Both the callback's gatt and the stored one are disconnected, because they
                    // need not be the same object. mCurGatt is also closed and cleared so no stale
                    // handle survives.
                    gatt.disconnect();
                    if(mCurGatt != null) {
                        mCurGatt.disconnect();
                        mCurGatt.close();
                        mCurGatt = null;
                    }

                    mIsConnect = false;

                    return;
                }
                //连接成功的回调
                if (mConnectResponseCallback != null){
                    mConnectResponseCallback.connectResponse(2);
                    mConnectResponseCallback = null;
                }
                // mCurGatt is only ever set here, after a connect with GATT_SUCCESS.
                mCurGatt = gatt;
                mIsConnect = true;
                // Pending handler messages MSG_STOP_SCAN_BLE_DEVICE, MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT and MSG_SCAN_BLE_DIRECT_CONNECT_START are dropped now that the link is up.
                mHandler.removeMessages(MSG_STOP_SCAN_BLE_DEVICE);
                mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT);
                mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_START);
                if(mActionMode == 6) {
                    if(mHistoryCallback != null) {
                        MyLogger.ddLog(TAG).e("无网关同步家庭记录连接成功");
                        mHistoryCallback.onStage(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 7) {
                    if(mBindMethodCallback != null) {
                        MyLogger.ddLog(TAG).e("无网关绑定连接成功");
                        mBindMethodCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 8) {
                    if(mBindMethodCallback != null) {
                        MyLogger.ddLog(TAG).e("有网关绑定连接成功");
                        mBindMethodCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 14) {
                    if(mOperateFpCallback != null) {
                        MyLogger.ddLog(TAG).e("指纹管理连接成功");
                        mOperateFpCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 2) {
                    if(mGeneralCallback != null) {
                        MyLogger.ddLog(TAG).e("配置门锁连接成功");
                        mGeneralCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 20) {
                    if(mAddIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("连接智能钥匙连接成功");
                        // In modes 20 and 21 the connect itself is reported as onSuccess, before
                        // any service discovery.
                        mAddIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 21) {
                    if(mAddIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("添加智能钥匙连接门锁成功");
                        mAddIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 22) {
                    if(mDeleteIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("删除智能钥匙连接门锁成功");
                        mDeleteIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 30) {
                    if(mOperateNfcCallback != null) {
                        mOperateNfcCallback.onStage(6002, "添加nfc card 成功");
                    }
                }
                if(mActionMode == 31) {
                    if(mOperateNfcCallback != null) {
                        mOperateNfcCallback.onStage(6002, "删除nfc card 成功");
                    }
                }
                // 短暂等待后开始发现服务
                try {
                    // This blocks the GATT callback thread for 300 ms before discovery. An
                    // interrupt is only logged, and discovery still runs.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setmBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
                MyLogger.ddLog(TAG).e("BluetoothProfile.STATE_DISCONNECTED "+gatt);
                // The shared stack buffer is cleared on every disconnect, so nothing from the old
                // link carries into the next one.
                BleStack.mBuffer = null;
                if(mActionMode == 7) {
                    if(mBindMethodCallback != null )
                        mBindMethodCallback.onProgress(6003, "连接已断开");
                }
                else if(mActionMode == 8) {
                    if(mBindMethodCallback != null ) {
                        MyLogger.ddLog(TAG).e("有网关绑定连接断开");
                        mBindMethodCallback.onProgress(6003, "有网关绑定连接断开");
                    }
                }
                else if(mActionMode == 3) {
                    if(mOperatePwdCallback != null) {
                        mOperatePwdCallback.onStage(6001, "连接已断开");
                        // Same one-shot rule as the connect-failure path: the flag is cleared
                        // before fetching from the server.
                        if(mIsGetPasswordFromServer) {
                            mIsGetPasswordFromServer = false;
                            MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from server");
                            getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                        }
                    }
                }
                else if(mActionMode == 14) {
                    if(mOperateFpCallback != null) {
                        mOperateFpCallback.onStage(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 2) {
                    if(mGeneralCallback != null) {
                        mGeneralCallback.onError(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 23) {
                    if(mGetLockInfoCallback != null) {
                        mGetLockInfoCallback.onProgress(6001, "连接设备失败，请重试");
                        MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from server");
                    }
                }
                else if(mActionMode == 12) {
                    if(mBindMethodCallback != null) {
                        mBindMethodCallback.onError(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 1) {
                    if(mGeneralCallback != null) {
                        mGeneralCallback.onError(6001, "连接已断开");
                    }
                }

                // The device cache is refreshed before close. close() runs on both the callback
                // gatt and mCurGatt, which may be the same object.
                refreshDeviceCache(gatt);
                gatt.close();
                if(mCurGatt != null) {
                    mCurGatt.close();
                    mCurGatt = null;
                }

                mIsConnect = false;

                // The event is posted after cleanup, so a receiver sees mIsConnect already false.
                // The connect-failure path also posts this event, but before its cleanup.
                BleConnectionEvent event = new BleConnectionEvent(false);
                event.setStatus(status);
                EventBus.getDefault().post(event);

                MyLogger.ddLog(TAG).e("connect lock failed, mIsFirstDisconnect:"+mIsFirstDisconnect);
                // A status of 133 on the first disconnect since the last connect schedules message
                // MSG_SCAN_BLE_DIRECT_CONNECT_SECOND after 2000 ms instead of reporting failure. The flag is cleared first, so a
                // second 133 falls through to the failure callbacks below.
                if(mIsFirstDisconnect && status == 133) {
                    mIsFirstDisconnect = false;
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_SECOND, 2000);
                }
                else {
                    MyLogger.ddLog(TAG).e("connect lock failed, mIsCallbackConnectFail:"+mIsCallbackConnectFail);
                    if(mIsCallbackConnectFail) {
                        // These modes are told of the disconnect only when it is not being retried
                        // and callbacks are enabled. The modes above this check are always told.
                        if(mActionMode == 17) {
                            if(mConnectLockCallback != null)
                                mConnectLockCallback.onError(6001, "连接已断开");
                        }
                        else if(mActionMode == 15) {
                            if(mOperateFpCallback != null)
                                mOperateFpCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 16) {
                            if(mOperateFpCallback != null)
                                mOperateFpCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 6) {
                            if(mHistoryCallback != null)
                                mHistoryCallback.onStage(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 19) {
                            if(mGetLockInfoCallback != null)
                                mGetLockInfoCallback.onProgress(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 18) {
                            if(mVoiceSizeCallback != null)
                                mVoiceSizeCallback.onStage(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 4) {
                            if(mOperatePwdCallback != null)
                                mOperatePwdCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 5) {
                            if(mOperatePwdCallback != null)
                                mOperatePwdCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 20) {
                            if(mAddIntelligentKeyCallback != null)
                                mAddIntelligentKeyCallback.onStage(6001, "添加sKey连接已断开");
                        }
                        else if(mActionMode == 22) {
                            if(mDeleteIntelligentKeyCallback != null)
                                mDeleteIntelligentKeyCallback.onError(6001, "删除sKey连接已断开");
                        }
                        else if(mActionMode == 21) {
                            // Mode 21 reports 6035 here, unlike the 6001 used for every other
                            // disconnect.
                            if(mAddIntelligentKeyCallback != null)
                                mAddIntelligentKeyCallback.onError(6035, "添加sKey连接已断开");
                        }
                        else if(mActionMode == 28){
                            if(mSyncLockThemesCallback != null){
                                mSyncLockThemesCallback.onError(6001, "同步主题连接已断开");
                            }
                        }
                        else if(mActionMode == 29){
                            if(mLookWarnNumCallback != null){
                                mLookWarnNumCallback.onFail(6001, "更改指纹试错次数连接断开");
                            }
                        }
                        else if(mActionMode == 32) {
                            if(mLookWarnTimeCallback != null)
                                mLookWarnTimeCallback.onStage(6001, "设置报警时间 连接已断开");
                        }
                        else if(mActionMode == 30) {
                            if(mOperateNfcCallback != null)
                                mOperateNfcCallback.onError(6001, "添加nfc card 连接已断开");
                        }
                        else if(mActionMode == 31) {
                            if(mOperateNfcCallback != null)
                                mOperateNfcCallback.onError(6001, "删除nfc card 连接已断开");
                        }
                    }

                    // Restored to true only on this branch, so a false value suppresses the
                    // failure callbacks for exactly one final disconnect. A 133 retry leaves it
                    // unchanged.
                    mIsCallbackConnectFail = true;
                }

            }

        }
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            MyLogger.ddLog(TAG).e("onReadRemoteRssi rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            UUID charName = null;
            UUID serviceName = null;
            MyLogger.ddLog(TAG).e("onServiceDiscovered status: " + status);
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                try {
                    // Blocks this GATT callback thread for 100 ms before the service lookup.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(gatt == null)
                {
                    // Each connect callback is cleared after it fires, so one connect attempt
                    // reports exactly one success or error.
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "onServicesDiscovered gatt null");
                        mConnectGattCallback = null;
                    }
                    return;
                }
                // Mode 20 selects the 0783b03e... UUID set and any other mode the 6e400001... set.
                // The same choice is repeated in onDescriptorWrite, onCharacteristicWrite and
                // onCharacteristicChanged, so change all of them together, and keep mActionMode
                // unchanged for the whole connection, or later events get logged as unsupported
                // and ignored.
                if(mActionMode == 20){
                    serviceName = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
                    charName = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
                }else{
                    serviceName = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
                    charName = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                }


                BluetoothGattService myService = gatt.getService(serviceName);
                if (myService == null) {
                    for(int i=0;i<gatt.getServices().size();i++)
                    {
                        MyLogger.ddLog(TAG).d("service:" + gatt.getServices().get(i).getUuid());
                    }
                    MyLogger.ddLog(TAG).e( "not get dingding service");
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "onServicesDiscovered not get service");
                        mConnectGattCallback = null;
                    }
                    // The service list is logged first so a device without the expected service
                    // can be identified from the log.
                    gatt.disconnect();
                    return;
                }

                BluetoothGattCharacteristic mCharacteristic = myService.getCharacteristic(charName);
                //先设置使能
                boolean isEnable = setCharacteristicNotification(gatt, mCharacteristic, true);
                if(!isEnable) {
                    MyLogger.ddLog(TAG).e( "setCharacteristicNotification error");
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "setCharacteristicNotification error");
                        mConnectGattCallback = null;
                    }
                    gatt.disconnect();
                    return;
                }
            }else if(status != BluetoothGatt.GATT_SUCCESS){
                if(mBindMethodCallback != null){
                    mBindMethodCallback.onError(6001, "连接设备失败");
                }
                mCurGatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String CharactoristicUUIDStr = descriptor.getCharacteristic().getUuid().toString();
            MyLogger.ddLog(TAG).e("onDescriptorWrite descriptor:" + descriptor.getUuid().toString() + " in charatoristic:" + descriptor.getCharacteristic().getUuid().toString());
            String support_charactoristic = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cb8" : "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
            // Only the notify characteristic enabled in onServicesDiscovered counts; descriptor
            // writes on anything else are logged and dropped.
            if(support_charactoristic.equals(CharactoristicUUIDStr))
            {
                MyLogger.ddLog(TAG).e( "write uart rx charactor notify status:" + status);
                if(status == BluetoothGatt.GATT_SUCCESS)
                {
                    // The link counts as connected only after notifications are enabled. The
                    // request is sent before onSuccess and the state change, so the device reply
                    // cannot arrive before notifications are on.
                    doSendReq();
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onSuccess(status , "connect successfully");
                        mConnectGattCallback = null;
                    }
                    // The connected state is set before the event is posted, so EventBus listeners
                    // see BLE_CONNECT_STATE_CONNECTED.
                    setmBleConnectState(BLE_CONNECT_STATE_CONNECTED);
                    BleConnectionEvent eventBle = new BleConnectionEvent(true);
                    EventBus.getDefault().post(eventBle);
                }
                else
                {
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "write uart rx characteristic notify status:" + status);
                        mConnectGattCallback = null;
                    }
                    // A failed notify setup ends the connection and reports error 6001 to every
                    // pending callback, not just the connect one.
                    mCurGatt.disconnect();
                    if(mBindMethodCallback != null){
                        mBindMethodCallback.onError(6001, "连接设备失败");
                    }
                    if(mGeneralCallback != null){
                        mGeneralCallback.onError(6001, "连接设备失败");
                    }
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e( "should not write to this charactoristic: " + CharactoristicUUIDStr);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String strUUID = characteristic.getUuid().toString();
            String local_UART_TX_UUID_STR = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cba" : "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
            MyLogger.ddLog(TAG).e( "onCharacteristicWrite uuidStr:" + strUUID + ", local_UART_TX_UUID_STR:" + local_UART_TX_UUID_STR );
            if(local_UART_TX_UUID_STR.equals(strUUID))
            {
                if(status == BluetoothGatt.GATT_SUCCESS){
                    MyLogger.ddLog(TAG).e( "onCharacteristicWrite write data");
                    // A successful write on the TX characteristic marks the frame as delivered and
                    // triggers the next send. A failed write is only logged, so nothing is resent
                    // from here.
                    sendAckSuccess = true;
                    sendData(gatt); //发送完接收申请帧之后，继续发送数据
                }else{
                    MyLogger.ddLog(TAG).e( "onCharacteristicWrite write failed" );
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e( " onCharacteristicWrite not support charactoristic: " + strUUID);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            // Stored before the UUID check, so a notification from any characteristic overwrites
            // mReceivedData, but only the supported one reaches receiveData.
            mReceivedData = ch.getValue();
            MyLogger.ddLog(TAG).e( "onCharacteristicChanged: " + DingTextUtils.convertToHexString(mReceivedData));
            String strUUID = ch.getUuid().toString();

            String support_charactoristic = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cb8" : "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
            if(support_charactoristic.equals(strUUID))
            {
                receiveData(mReceivedData);
            }
            else
            {
                MyLogger.ddLog(TAG).e( " onCharacteristicChanged not support charactoristic: " + strUUID);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            mReadCharacteristic.onSuccess(new Object[]{characteristic.getValue()});
        }
    }
}
