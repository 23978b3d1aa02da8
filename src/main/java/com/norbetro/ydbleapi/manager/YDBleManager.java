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


}
