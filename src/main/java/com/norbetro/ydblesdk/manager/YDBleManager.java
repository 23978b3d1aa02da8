package com.norbetro.ydblesdk.manager;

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
import com.norbetro.ydblesdk.bean.BleKeyBufInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.OTA_meta_info;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDBleOpenApiImpl;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.MyLogger;

import java.io.File;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.text.TextUtils;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.util.BleScanConfig;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import java.lang.reflect.Method;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import java.util.UUID;
import android.util.Base64;
import com.norbetro.ydblesdk.stack.BleMessage;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.util.BleAuthUtils;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import com.norbetro.ydblesdk.bean.Constants;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.stack.BleCmdBatteryRet;
import com.norbetro.ydblesdk.stack.BleCmdEncryptRet;
import com.norbetro.ydblesdk.stack.BleCmdIntelligentKeyInfoRet;
import com.norbetro.ydblesdk.stack.BleCmdPostDeviceRet;
import com.norbetro.ydblesdk.stack.BleCmdRequestConfigRet;
import com.norbetro.ydblesdk.stack.BleCmdSignErrorRet;
import com.norbetro.ydblesdk.stack.BleCmdUnlockRet;
import com.norbetro.ydblesdk.stack.StackL2;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.norbetro.ydblesdk.bean.v2.BleDataProcessRes;
import com.norbetro.ydblesdk.bean.v2.BleKeyRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistReq;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistRes;
import com.norbetro.ydblesdk.bean.v2.TimeRes;
import com.norbetro.ydblesdk.http.impl.NetDeviceRegistManager;
import android.bluetooth.BluetoothGattDescriptor;
import java.util.Collections;
import com.norbetro.ydblesdk.util.SPUtil;
import com.norbetro.ydblesdk.bean.SyncFingerprintsResult;
import com.norbetro.ydblesdk.bean.SyncPwdsResult;
import android.net.Uri;
import com.norbetro.ydblesdk.ota.DfuService;
import com.norbetro.ydblesdk.otaDfu.DfuServiceInitiator;
import android.content.pm.PackageManager;
import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.util.FileUtil;
import com.norbetro.ydblesdk.security.AESUtil;
import android.content.IntentFilter;
import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Intent;
import com.norbetro.ydblesdk.bean.ApInfo;
import com.norbetro.ydblesdk.openapi.YDCode;

/**
 * Holds one lock session's BLE and command state, and one callback field per operation.
 */
public class YDBleManager {

	private interface ScannerApi {
		void startScanning();

		void stopScanning();
	}

	/**
	 * Connection states. Values 0 to 7 are all distinct and are compared by value in the handler.
	 */
	public static final int BLE_CONNECT_STATE_IDLE = 0;
	public static final int BLE_CONNECT_STATE_CONNECTED = 1;
	public static final int BLE_CONNECT_STATE_DISCONNECTED = 2;
	public static final int BLE_CONNECT_STATE_CONNECTING = 3;
	public static final int BLE_CONNECT_STATE_DISCONNECTING = 4;
	public static final int BLE_CONNECT_RESET_DISCONNED = 5;
	public static final int BLE_CONNECT_SCANING = 6;
	public static final int BLE_CONNECT_SCAN_TIMEOUT = 7;

	/**
	 * Command result codes, where 0 means success.
	 */
	public static final int BLE_CMD_ERROR_SUCCESS = 0;
	public static final int BLE_CMD_ERROR_UNLOCK_FAIL = 1;
	public static final int BLE_CMD_ERROR_EXPIRED = 2;
	public static final int BLE_CMD_ERROR_TOKEN_INVALID = 3;
	public static final int BLE_CMD_ERROR_LOCK_RESET = 4;
	public static final int BLE_CMD_ERROR_UUID_ERROR = 5;
	public static final int BLE_CMD_ERROR_UNKNOW = 6;

	public static final int BLE_GAP_AD_TYPE_CONFIG = 0x00FF;
	public static int MAX_PACKET_ITEM_NUM = 40;

	/**
	 * Handler message codes. They must stay distinct, because the handler switches on them and
	 * removes them by code.
	 */
	private static final int MSG_SCAN_BLE_DEVICE = 100;
	private static final int MSG_STOP_SCAN_BLE_DEVICE = 101;
	private static final int MSG_SCAN_BLE_TIMEOUT = 102;
	private static final int MSG_CANCEL_LE_SCAN = 105;
	private static final int MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT = 106;
	private static final int MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT = 107;
	private static final int MSG_SCAN_BLE_DIRECT_CONNECT_START = 108;
	private static final int MSG_SCAN_BLE_DIRECT_CONNECT_SECOND = 109;
	private static final int MSG_CHECK_LOCK_HISTORY_ACK_SEND_SUCCESS = 111;
	private static final int MSG_SENT_REGISTER_FINISH_TIMEOUT = 112;
	private static final int MSG_DISCOVER_SERVER_AGAIN = 113;
	private static final int MSG_LOCK_NOT_RESPONSE = 114;

	private static final int MSG_REGISTER_FINISH_SYNC_TIMEZONE_TO_SERVER = 115;
	// for keypad add to lock begin
	private static final int MSG_ADD_KEYPAD_SEND_KEYBUF_TO_LOCK = 116;
	private static final int MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT = 117;
	private static final int MSG_ADD_BLEKEY_FINISH_SEND_FOLLOW_COMMAND_TO_LOCK = 118;
	// for keypad add to lock end

	private static final int MSG_HANDLE_COMMAND = 119;
	private static final int MSG_DISCOVER_SERVER_TIMEOUT = 120;
	private static final int MSG_DISCOVER_SERVER_THIRD = 121;

	private static int TASK_SCAN_BLE_PEROID = 3000;
	private static YDBleManager instance;
	private static DeviceInfoManager mDeviceInfoManger;
	private static int mHistoryNum = -1;
	private static int mPwdId;
	private static int mSeqIdActivateNet = -1;
	private static int mSeqIdAddBlekey = -1;
	private static int mSeqIdAddPwd = -1;
	private static int mSeqIdDeleteIntelligentKey = -1;
	private static int mSeqIdDeletePwd = -1;
	private static int mSeqIdSetApInfo = -1;
	private static int mSeqIdUpdateKey = -1;
	private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

	private String blekey;
	private int blekeyid;
	private boolean isHandleHistoryCommand;
	private boolean isHistorySendAck;
	private boolean isLastPackage;
	private boolean isTransOtaData;
	private boolean isWriteCharacteristicSuccess;
	private KeyPair keyPair;
	private String mAccessToken;
	private int mAddFPId;
	private int mAppFileOffset;
	private String mAuotLockDisableStart;
	private String mAuotLockDisableStop;
	private int mBindDeviceId;
	private String mBindDeviceName;
	private BleKeyInfo mBleKey;
	private BleKeyBufInfo mBleKeyBufInfo;
	private BleCommand mCmdTemp;
	private String mCurrentLockMac;
	private String mCurrentLockSn;
	private byte[] mData;
	private int mDeleteFpId;
	private int mDeleteIntelligentKyeId;
	private int mDeviceType;
	private BleCommand mHistoryCmdTemp;
	private String mIntelligentKeyChallengeCode;
	private IntelligentKeyInfo mIntelligentKeyInfo;
	private String mIntelligentKeyLockBuf;
	private String mIntelligentKeyUuid;
	private boolean mIsDiscoverServices;
	private boolean mIsFirstDisconnect;
	private boolean mIsHandleCommand;
	private boolean mIsScanBluetoothDevice;
	private boolean mIsSendAck;
	private boolean mIsSendLockBufkeyToLock;
	private boolean mIsSupportLockBleOTA;
	private List<KeyInfo> mKeyInfoList;
	private KeyUpdateInfo mKeyUpdateInfo;
	private String mKeypadUuid;
	private ACache mLockACache;
	private byte[] mLockHistoryData;
	private int mLockHistoryOffset;
	private String mLockModel;
	private FingerPrint mNeedAddFp;
	private LockPasswordInfo mNeedAddPwd;
	private boolean mNormalDisconnected;
	private boolean mNotScanConnect;
	private String mOTaFilePath;
	private int mOffset;
	private int mOtaAppCount;
	private File mOtaAppFile;
	private byte[] mOtaAppFileByte;
	private OTA_meta_info mOtaMetaInfo;
	private int mPackageLength;
	private String mPhoneNum;
	private byte[] mReceivedData;
	private ScannerApi mScannerApi;
	private int mSetLockThemeId;
	private int mSyncDstOffset;
	private boolean mSyncFpCallback;
	private long mSyncTime;
	private int mSyncTimezone;
	private BluetoothGattService mUartService;
	private int mUpdateKeyType;
	private String mUserId;
	private int mVoiceSize;
	private String password;
	private BluetoothListenerReceiver receiver;
	private byte[] sessionKeyBytes;
	private String ssid;
	private String uuid;
	private String TAG = "YDBleManager";
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBleAdapter = null;
	private BluetoothGatt mCurGatt = null;
	private Context mContext = null;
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
	private YDBleCallback.GeneralCallback mLockStatusCallback = null;
	private YDBleCallback.GeneralCallback mDoorStatusCallback = null;
	private YDBleCallback.GeneralCallback mLockEventCallback = null;
	private YDBleCallback.GeneralCallback mGetWifiCallback = null;
	private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
	private YDBleCallback.GeneralCallback mActivateNetCallback = null;
	private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;
	/**
	 * Starts at 0, which is BLE_CONNECT_STATE_IDLE.
	 */
	private int mBleConnectState = BLE_CONNECT_STATE_IDLE;
	private int mOpenLockType = 1;
	/**
	 * Starts below any RSSI a real scan reports, so any measured value is higher.
	 */
	private int mOpenLockRssi = -255;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private int mActionMode = 0;
	private List<Integer> mPwdIdList = new ArrayList<>();
	private List<Integer> fingerPrintIdList = new ArrayList<>();
	private List<Integer> mThemeIdList = new ArrayList<>();
	private String mCurUuid = "";
	private String mLockerSn = "";
	private int mBleKeyUsed = 2;
	private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
	private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
	private ArrayList<FingerPrint> mLockFingerPrints = new ArrayList<>();
	private ArrayList<BleKeyInfo> mServerBleKeyList = new ArrayList<>();
	private ArrayList<LockPasswordInfo> mServerPasswordList = new ArrayList<>();
	private ArrayList<FingerPrint> mServerFpList = new ArrayList<>();
	private long mHistoryLatestTime = 0L;
	private long mRspStamp = 0L;
	private BluetoothGattCharacteristic mUartROCharatoristic = null;
	private boolean mIsConnect = false;
	private Gson gson = new Gson();
	private String mCryptSecret = "";
	private int mLockStatusSetType = -1;
	private int mLockThemeSyncType = -1;
	private int mUnlockAlarmTime = 0;
	private int mUseProtocolType = 0;
	private BluetoothDevice mBluetoothDevice = null;
	private boolean mIsCallbackConnectFail = true;
	private int mL2HeaderVersion = 4;
	private boolean mNotBleConnectTypeAuth = false;
	private boolean isReceiveResponse = false;
	private String mNotificationName = "Lock OTA";
	private int mMtu = 20;
	/**
	 * Delay in milliseconds, starting at 100.
	 */
	private int mDelayedDiscoverTime = 100;
	private MyBluetoothGattCallback mBluetoothGattCallback = new MyBluetoothGattCallback();

	/**
	 * Built without an explicit Looper, so messages run on the looper of the thread that creates
	 * this manager. That thread must have a looper.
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
					MyLogger.ddLog(TAG).i(" msg stop scan ble device");
					stopScan();
					stopScanTask();
					// Only one failure is reported. The general callback wins, and the
					// intelligent-key callback is used only when no general callback is set and
					// the action mode is 21.
					if (mGeneralCallback != null) {
						mGeneralCallback.onError(-1, "连接门锁失败");
					} else if (mActionMode == 21 && mAddIntelligentKeyCallback != null) {
						mAddIntelligentKeyCallback.onError(Constants.YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_CONNECT_TIMEOUT, "发送lockbuf到门锁连接超时");
					}
					break;
				// The scan callback is cleared after onScanStop, so a repeated cancel message does
				// not report the stop twice.
				case MSG_CANCEL_LE_SCAN:
					stopScan();
					stopScanTask();
					if (mScanCallback != null) {
						mScanCallback.onScanStop();
						mScanCallback = null;
					}
					break;
				case MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT:
					// Drops the pending timeout first, so a scan that produced a result is not
					// also reported as timed out.
					mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT);
					stopScan();
					stopScanTask();
					checkDirectConnectScanResult();
					break;
				case MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT:
					MyLogger.ddLog(TAG).w("scan timeout type: " + mActionMode);
					// The state is set to scan-timeout before scanning stops and the disconnect
					// callback runs, so that callback sees this state.
					setBleConnectState(BLE_CONNECT_SCAN_TIMEOUT);
					stopScan();
					stopScanTask();
					callBackDisconnect(0, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "连接门锁超时");
					break;
				case MSG_SCAN_BLE_DIRECT_CONNECT_START:
					// Both the scanning and the connecting states block a restart, so a repeated
					// start message cannot launch a second scan task.
					MyLogger.ddLog(TAG).w("msg scan ble direct connect start ble state: " + getBleConnectState());
					// only restart scanning when no scan or connection is already in progress
					if (getBleConnectState() != BLE_CONNECT_SCANING && getBleConnectState() != BLE_CONNECT_STATE_CONNECTING) {
						setBleConnectState(BLE_CONNECT_SCANING);
						// The connect-fail flag is cleared before disconnecting the current link
						// and starting a fresh scan.
						mIsCallbackConnectFail = false;
						disBleConnect();
						startScanTask();
					}
					break;
				case MSG_SCAN_BLE_DIRECT_CONNECT_SECOND:
					resetConnectBluetoothDevice();
					break;
				case MSG_CHECK_LOCK_HISTORY_ACK_SEND_SUCCESS:
					if (mHistoryCmdTemp != null) {
						handleLockHistoryCommand(mHistoryCmdTemp);
					}
					break;
				// All three retry codes share one action, which asks the current GATT to discover
				// services again. It does nothing when no GATT is held.
				case MSG_DISCOVER_SERVER_AGAIN:/* 重新获取服务 */
				case MSG_DISCOVER_SERVER_TIMEOUT:
				case MSG_DISCOVER_SERVER_THIRD:
					MyLogger.ddLog(TAG).d("msg discover server again: " + msg.what);
					if (mCurGatt != null) {
						mCurGatt.discoverServices();
					}
					break;
				case MSG_LOCK_NOT_RESPONSE:
					MyLogger.ddLog(TAG).d("msg lock not response");
					// Only sets the shared completion flag. No callback is told that the lock did
					// not answer.
					YDBleOpenApiImpl.mLastCommunicationFinish = true;
					break;

				// for keypad add to lock begin
				case MSG_ADD_KEYPAD_SEND_KEYBUF_TO_LOCK:
					mNormalDisconnected = false;
					bindKeypadSendLockBufToLock();
					break;
				case MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT:
					// The callback is cleared after reporting, so the keypad error is delivered
					// once.
					if (mAddKeypadCallback != null) {
						mAddKeypadCallback.onError(Constants.YD_BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF, "向Keypad发送key_buf失败");
						mAddKeypadCallback = null;
					}
					break;
				case MSG_ADD_BLEKEY_FINISH_SEND_FOLLOW_COMMAND_TO_LOCK:
					addBleKeyFinishSendFollowCommandToLock();
					break;
				// for keypad add to lock end

				case MSG_HANDLE_COMMAND:
					// Re-runs the saved command. Nothing happens if none is saved.
					if (mCmdTemp != null) {
						handleCommand(mCmdTemp);
					}
					break;
				default:
					break;
			}
		}
	};

	// for ota callback
	private int mPercent = 0;
	/**
	 * Public and cleared when OTA progress reaches 100.
	 */
	public BluetoothDevice mOtaDevice = null;
	/**
	 * Progress of 100 is treated as success. Disconnects and errors reported after progress hits
	 * 100 do not fail the update.
	 */
	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(final String deviceAddress) {
			MyLogger.ddLog(TAG + "_ota").d(" connecting");
			// Reset at connecting and at process start, so a value of 100 left from an earlier
			// update cannot hide a failure in this one.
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
			// A disconnect is normal once progress reached 100, so it is reported as an error only
			// before then.
			if (mPercent != 100) {
				if (mUpdateFirmwareCallback != null) {
					mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_UPDATING_BLE_DISCONNECT, "升级固件Ble中蓝牙断开");
				}
				setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
			}
		}

		@Override
		public void onDfuCompleted(final String deviceAddress) {
			MyLogger.ddLog(TAG + "_ota").e(" 升级成功啦");
			if (mUpdateFirmwareCallback != null) {
				mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH, "Ble升级数据发送完成");
				mUpdateFirmwareCallback.onSuccess("升级成功");
				// Cleared so later listener events cannot report on an update that already
				// succeeded.
				mUpdateFirmwareCallback = null;
			}
			// Marks the disconnect that follows completion as expected before the state changes.
			mNormalDisconnected = true;
			setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
			// Unregistering is deferred by 500 ms instead of being done from inside the listener's
			// own callback.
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
		}

		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			MyLogger.ddLog(TAG + "_ota").e(" progress is: " + percent);
			// Stored so the disconnect and error handlers can tell whether the transfer finished.
			mPercent = percent;
			if (mUpdateFirmwareCallback != null) {
				mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT, String.valueOf(mPercent));
			}
			// The OTA device reference is dropped as soon as the transfer reaches 100 percent,
			// before completion is reported.
			if (percent == 100) {
				mOtaDevice = null;
			}
		}

		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
			MyLogger.ddLog(TAG + "_ota").e(" error is: " + error + "  errorType is: " + errorType + " msg is: " + message);
			// Same rule as on disconnect: an error after 100 percent is logged but not reported.
			if (mPercent != 100) {
				MyLogger.ddLog(TAG + "_ota").e(" 升级失败了");
				if (mUpdateFirmwareCallback != null) {
					mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "Ble升级失败");
				}
				setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
			}
		}
	};


    private YDBleManager(){
    }

    /**
     * Lazily creates the single shared instance; the constructor is private.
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

    public int getBleConnectState() {
        return this.mBleConnectState;
    }


    public void setBleConnectState(int state) {
        this.mBleConnectState = state;
        MyLogger.ddLog(TAG).i(" ble connect state: " + state);
    }

    public void setActionMode(int mode) {
        this.mActionMode = mode;
    }

    public void setAddFpInfo(FingerPrint fp) {
        this.mNeedAddFp = fp;
    }

    public void addFp2Lock() {
        MyLogger.ddLog(TAG).i("-------------发送添加指纹命令-------------");
        // The shared BleStack buffer is cleared before each new command.
        BleStack.mBuffer = null;
        // With key 2 (the default) a BLE token is sent through the new protocol. Otherwise the
        // add-fingerprint command is sent directly.
        if (mBleKeyUsed != 2) {
            sendAddFingerPrintCommand();
        } else {
            sendBleTokenNewProtocol();
        }
    }

    public void addPwd2Lock(LockPasswordInfo pwdInfo) {
        MyLogger.ddLog(TAG).i("-------------发送添加密码命令-------------");
        BleStack.mBuffer = null;
        // Kept in a field so the password is still available when the token path is taken.
        this.mNeedAddPwd = pwdInfo;
        if (mBleKeyUsed != 2) {
            sendAddPwdCommand(pwdInfo);
        } else {
            sendBleTokenNewProtocol();
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            if (device != null) {
                MyLogger.ddLog(TAG).e("le scan callback action mode:" + mActionMode + ", name:" + device.getName()
                        + ", address:" + device.getAddress() + ", rssi: " + rssi);
            }
            // Stays empty when the record has no manufacturer data, so the scan callback and
            // isSupportBind get "" rather than null.
            String manufaturerInfo = "";
            // The type (byte) -1 is 0xFF, the advertising-data type for manufacturer-specific
            // data.
            byte[] manufacturerData = adv_report_parse((byte) -1, scanRecord);
            if (manufacturerData != null) {
                manufaturerInfo = DingTextUtils.convertToHexString(manufacturerData);
                MyLogger.ddLog(TAG).e("le scan callback manufacturer information:" + manufaturerInfo);
            }
            if (mScanCallback != null) {
                mScanCallback.onDeviceFounded(device, manufaturerInfo, rssi, scanRecord);
            }
            // Only the first matching device per scan is taken. mIsScanBluetoothDevice blocks
            // later hits until startScanTask clears it, so MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT is sent once.
            switch (mActionMode) {
                case 29:
                    // && binds tighter than ||, so this matches any device named "Lockin Keypad",
                    // or a device named mBindDeviceName whose manufacturer data passes
                    // isSupportBind. In both cases it must be the first hit of this scan.
                    if ((TextUtils.equals("Lockin Keypad", device.getName())
                            || TextUtils.equals(device.getName(), mBindDeviceName)
                            && DingUtils.isSupportBind(manufaturerInfo, mBindDeviceId))
                            && !mIsScanBluetoothDevice) {
                        MyLogger.ddLog(TAG).e("le scan callback target keypad-------");
                        mBluetoothDevice = device;
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT);
                    }
                    break;
                case 20:
                    if (TextUtils.equals("Valtetro Smart Key", device.getName()) && !mIsScanBluetoothDevice) {
                        MyLogger.ddLog(TAG).e("le scan callback target smart key-------");
                        mBluetoothDevice = device;
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT);
                    }
                    break;
                default:
                    // Any other action mode matches on the MAC address in mCurrentLockMac.
                    if (TextUtils.equals(device.getAddress(), mCurrentLockMac) && !mIsScanBluetoothDevice) {
                        mBluetoothDevice = device;
                        MyLogger.ddLog(TAG).e("le scan callback target mac -------- :" + mCurrentLockMac);
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_CHECK_RESULT);
                    }
                    break;
            }
        }
    };

    /**
     * Scanner for devices below API 21, using the adapter's startLeScan.
     */
    private ScannerApi mScannerApi19 = new ScannerApi() {
        @Override
        public void startScanning() {
            try{
                mBleAdapter.startLeScan(mLeScanCallback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble scan exception");
                // A scan start failure resets the state to 0 and reports code 6001, as a connect
                // failure does.
                setBleConnectState(BLE_CONNECT_STATE_IDLE);
                callBackDisconnect(0, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "ble connect exception");
            }
        }

        @Override
        public void stopScanning() {
            try{
                mBleAdapter.stopLeScan(mLeScanCallback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble stop scan exception");
            }
        }
    };

    /**
     * The API 21+ scanner and its callback are created once and reused, so stopScan passes the
     * same callback instance that startScan registered.
     */
    private ScannerApi mScannerApi21 = new ScannerApi() {
        ScanCallback callback;
        BluetoothLeScanner scanner;

        @Override
        public void startScanning() {
            try{
                if (scanner == null) {
                    scanner = mBleAdapter.getBluetoothLeScanner();
                    callback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            // Each ScanResult is passed to mLeScanCallback, so both scanner paths
                            // share one matching routine.
                            mLeScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                                    result.getScanRecord().getBytes());
                        }

                        @Override
                        public void onBatchScanResults(List<ScanResult> results) {
                            for (ScanResult result : results) {
                                mLeScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                                        result.getScanRecord().getBytes());
                            }
                        }
                    };
                }
                scanner.startScan(BleScanConfig.buildScanFilters(),
                        BleScanConfig.buildScanSettings(), callback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble 21 scan exception");
                setBleConnectState(BLE_CONNECT_STATE_IDLE);
                callBackDisconnect(0, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "ble connect exception");
            }
        }

        @Override
        public void stopScanning() {
            try{
                if (scanner != null) {
                    scanner.stopScan(callback);
                }
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble 21 stop scan exception");
            }
        }
    };

    private void startScanTask() {
        MyLogger.ddLog(TAG).e("------------start ble scan timer task-----------");
            mIsScanBluetoothDevice = false;
            // Mode 1 with open type 2 enables scan filters and starts scanning after 2 s. Both
            // delays count from now, so with the 10 s timeout scanning runs about 8 s. Other cases
            // start at once with a 30 s timeout.
            if (mActionMode == 1 && mOpenLockType == 2) {
                BleScanConfig.setNotSetScanFilter(false);
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DEVICE, 2000);
                // 扫描10s
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT, 10 * 1000);
            } else {
                mHandler.sendEmptyMessage(MSG_SCAN_BLE_DEVICE);
                // 扫描30s
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT, 30 * 1000);
            }
    }

    private void startScan() {
        MyLogger.ddLog(TAG).e("-------------start scan-----------");
        // Scanning starts only when the adapter is present and fully on. Otherwise the state is
        // left unchanged and no scan runs.
        if (mBleAdapter != null && mBleAdapter.isEnabled() &&
                mBleAdapter.getState() == BluetoothAdapter.STATE_ON) {
            setBleConnectState(BLE_CONNECT_SCANING);
            mScannerApi.startScanning();
        }
    }

    private void startScan2(int scanTime) {
        MyLogger.ddLog(TAG).e("-------------start scan 2-----------");
        // Unlike startScan, this also clears mNormalDisconnected before scanning.
        mNormalDisconnected = false;
        if (mBleAdapter != null && mBleAdapter.isEnabled() &&
                mBleAdapter.getState() == BluetoothAdapter.STATE_ON) {
            setBleConnectState(BLE_CONNECT_SCANING);
            mScannerApi.startScanning();
        }
    }

    private void stopScan() {
        MyLogger.ddLog(TAG).i("-------------stop scan-----------");
        // Classic discovery is cancelled as well as the LE scan.
        if (mBleAdapter != null && mBleAdapter.isEnabled()) {
            try {
                if (mBleAdapter.isDiscovering()) {
                    mBleAdapter.cancelDiscovery();
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).e("ble cancel discovery exception");
            }
            mScannerApi.stopScanning();
            MyLogger.ddLog(TAG).e("BleTouchService stop ble scan");
        } else {
            MyLogger.ddLog(TAG).e("BluetoothAdapter is disable.");
        }
    }

    public void stopScanTask() {
        MyLogger.ddLog(TAG).i(" -------------stop ble scan timer task-----------");
        // Only the Timer is cancelled; messages already queued on mHandler stay queued.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * 通过直接连接是否连接成功检测该蓝牙是否在周围
     */
    private void checkDirectConnectScanResult() {
        MyLogger.ddLog(TAG).e("check scan result, start connect device: " + mBluetoothDevice);
        // 延时50ms后再连接
        if (mBluetoothDevice != null) {
            // The device is fetched again from the adapter by address, and the connect runs 50 ms
            // later on mHandler.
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
     * 主动连接主锁，连接成功后会触发onConnectionStateChange
     */
    public BluetoothGatt connectGatt(final BluetoothDevice device) {
        if (!isBluetoothEnabled()) return null;
        if (device == null)
            return null;
        MyLogger.ddLog(TAG).w("----------------start connect ble------------------ble state:" + getBleConnectState());
        // A new attempt is made only when the state is neither 3 (set just below) nor 1. Otherwise
        // no second connectGatt is issued and the current mCurGatt is returned.
        if (getBleConnectState() != BLE_CONNECT_STATE_CONNECTING
                && getBleConnectState() != BLE_CONNECT_STATE_CONNECTED) {
            setBleConnectState(BLE_CONNECT_STATE_CONNECTING);
            // Reset per attempt so a failure of this connection is reported and service discovery
            // starts fresh.
            mIsCallbackConnectFail = true;
            mIsDiscoverServices = false;
            mBluetoothDevice = device;
            //connect to the GATT server on the device
            try {
                // autoConnect is false, so this is a direct connection attempt. Transport 2 is
                // TRANSPORT_LE. On API 26+, PHY mask 3 allows LE 1M and 2M.
                if (Build.VERSION.SDK_INT >= 26) {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback, 2, 3);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback, 2);
                } else {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                }
            } catch (Exception e) {
                // On failure the state returns to 0 and callers get a disconnect with code 6001.
                MyLogger.ddLog(TAG).e("ble connect exception: " + e);
                setBleConnectState(BLE_CONNECT_STATE_IDLE);
                callBackDisconnect(0, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "ble connect exception");
            }
        }
        return mCurGatt;
    }

    /**
     * ble mtu 长度设置
     */
    public boolean setMTU(int mtu) {
        boolean flag = false;
        MyLogger.ddLog(TAG).e("setMTU " + mtu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Values of 20 or less are not requested. True only means the request was started; the
            // negotiated size arrives later through the GATT callback.
            if (mtu > 20 && mCurGatt != null) {
                flag = mCurGatt.requestMtu(mtu);
                MyLogger.ddLog(TAG).e("requestMTU " + mtu + " ret=" + flag);
            }
        }
        return flag;
    }

    /**
     * 通过反射调用 refresh 清除已有的设备缓存
     */
    public boolean refreshDeviceCache() {
        if (mCurGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = mCurGatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }

        }
        return false;
    }

    /**
     * Same as above, but for the given gatt instead of mCurGatt.
     */
    public boolean refreshDeviceCache(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt != null) {
            try {
                Method localMethod = bluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(bluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }

        }
        return false;
    }

    /**
     * Runs the pending action once the lock is connected. It returns -1 only when the unlock path
     * cannot find the UART service or its write characteristic; every other path returns 0.
     */
    public int doSendReq(){
        MyLogger.ddLog(TAG).e("do send request action mode: " + mActionMode);
        switch (mActionMode){
            case 21:
            case 30:
                if (mBleKeyUsed != 2){
                    mIsSendLockBufkeyToLock = true;
                    mNormalDisconnected = false;
                    sendLockBufToLockCommand(mIntelligentKeyLockBuf);
                }
                else {
                    mIsSendLockBufkeyToLock = false;
                    sendBleTokenNewProtocol();
                }
                break;
            case 29:
                mNormalDisconnected = true;
                // Two-minute guard for this action; MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT fires if it has not finished in
                // time.
                mHandler.sendEmptyMessageDelayed(MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT, 120000); // 2分钟超时
                sendLockInfoCommand(69);
                break;
            case 42:
                if (mBleKeyUsed != 2){
                    sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 4:
                MyLogger.ddLog(TAG).i("----- add pwd callback connect success------");
                if (mOperatePwdCallback != null) {
                    mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS, "add password connect success");
                }
                break;
            case 5:
                if (mBleKeyUsed != 2){
                    sendDeletePwdCommand();
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 3:
                MyLogger.ddLog(TAG).e("send sync pwd list");
                if (mBleKeyUsed != 2){
                    sendGetPwdListCommand();
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 17:
                MyLogger.ddLog(TAG).i("------------connect lock success-------------");
                // Each connect callback is cleared after it fires, so a later reconnect does not
                // notify it twice.
                setBleConnectState(BLE_CONNECT_STATE_CONNECTED);
                if (null != mConnectLockCallback){
                    mConnectLockCallback.onSuccess();
                    mConnectLockCallback = null;
                }
                if (null != mConnectGattCallback){
                    mConnectGattCallback.onSuccess(0,"connect successfully");
                    mConnectGattCallback = null;
                }
                break;
            case 18:
                // With protocol type 0 this action sends nothing.
                if(mUseProtocolType == 1
                        || mUseProtocolType == 2){
                    if (mBleKeyUsed != 2){
                        sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                    }
                    else {
                        sendBleTokenNewProtocol();
                    }
                }
                break;
            case 15:
                MyLogger.ddLog(TAG).e("------------add fp connect success----------------");
                if (mOperateFpCallback != null) {
                    mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS, "add fingerprint connect success");
                }
                break;
            case 16:
                sendDeleteFingerPrintCommand();
                break;
            case 14:
                sendSyncFingerPrintList();
                break;
            case 1:
                // Unlock uses the cached key only when it has a token. Otherwise a token is
                // fetched from the server and the command is sent from the callback.
                BleKeyInfo bleKeyInfo = mDeviceInfoManger.getBleKey(mCurUuid);
                if (bleKeyInfo != null && !TextUtils.isEmpty(bleKeyInfo.getToken())){
                    mBleKey = bleKeyInfo;
                    mBleKeyUsed = mBleKey.getUsed();
                    MyLogger.ddLog(TAG).e("send unlock--------ble used：" + mBleKeyUsed);
                    if (mBleKeyUsed == 1) {
                        if(mUseProtocolType == 1
                                || mUseProtocolType == 2){
                            // Protocols 1 and 2 unlock through lock info command 39, so the unlock
                            // buffer below is never built for them.
                            sendLockInfoCommand(39);
                            break;
                        }

                        mData = BleStack.constructUnlock(mBleKey, mOpenLockRssi, mOpenLockType);
                        MyLogger.ddLog(TAG).d("sendData data" + mData);
                    }
                    else if (mBleKeyUsed == 2) {
                        if(mUseProtocolType == 1
                                || mUseProtocolType == 2){
                            // For a key with used 2, only a fresh token is requested here. The key
                            // is cached on success, and no unlock is sent in this call.
                            mHttpMethod4C.resetBleToken(
                                    mContext,
                                    mCurUuid,
                                    new HttpInterface.GeneralCallback() {
                                        @Override
                                        public void onSuccess(Object... params) {
                                            int ret = (int) params[0];
                                            if (ret == 0) {
                                                BleKeyInfo tmpBkInfo = (BleKeyInfo) params[1];
                                                mBleKey = tmpBkInfo;
                                                mDeviceInfoManger.addBleKey(mBleKey);
                                                // The key buffer info is optional and only present
                                                // when the server returns a third value.
                                                if (params.length > 2){
                                                    mBleKeyBufInfo = (BleKeyBufInfo)params[2];
                                                }
                                            }
                                            else if (ret == 5020){
                                                if (mGeneralCallback != null) {
                                                    mGeneralCallback.onError(ret,"openLock 绑定信息不存在");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            if (mGeneralCallback != null) {
                                                mGeneralCallback.onError(errorCode,errorMessage);
                                            }
                                        }

                                        @Override
                                        public void onWrong(String message) {

                                        }
                                    }
                            );
                        }
                        // Leaves the switch so the used-2 path never reaches the UART write below.
                        break;
                    }
                }
                else {
                    // Asynchronous call. This break returns before the server answers, and the
                    // unlock command goes out from onSuccess.
                    HttpMethod4C.getBleToken(
                            mContext,
                            mCurUuid,
                            new HttpInterface.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... params) {
                                    int ret = (int) params[0];
                                    if (ret == 0) {
                                        BleKeyInfo bkInfo = (BleKeyInfo) params[1];
                                        mBleKey = bkInfo;
                                        mBleKeyUsed = mBleKey.getUsed();
                                        mDeviceInfoManger.addBleKey(bkInfo);
                                        MyLogger.ddLog(TAG).e("openLock ble token received");
                                        // Protocols 1 and 2 go through command 39 even after a
                                        // fresh token. Other protocols send the plain unlock
                                        // command.
                                        if(mUseProtocolType == 1
                                                || mUseProtocolType == 2){
                                            if (params.length > 2){
                                                mBleKeyBufInfo = (BleKeyBufInfo)params[2];
                                            }

                                            if (mBleKeyUsed == 1) {
                                                sendLockInfoCommand(39);
                                            }
                                        }
                                        else {
                                            if (mBleKeyUsed == 1) {
                                                sendUnlockCommand();
                                            }
                                        }
                                    }
                                    else if (ret == 5020){
                                        if (mGeneralCallback != null) {
                                            mGeneralCallback.onError(ret,"openLock 绑定信息不存在");
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(errorCode,errorMessage);
                                    }
                                }

                                @Override
                                public void onWrong(String message) {

                                }
                            }

                    );

                    break;
                }
                if (mCurGatt != null) {
                    // UART service on the lock; the characteristic below is the one data is
                    // written to.
                    mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                }
                if (mUartService == null) {
                    return -1;
                }
                mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                if (mUartROCharatoristic == null) {
                    return -1;
                }
                // Writes without response, so each chunk completes without waiting for a GATT
                // acknowledgement from the lock.
                mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                // Resets to the start of the newly built unlock buffer, so chunking does not
                // resume from an earlier transfer.
                mOffset = 0;
                sendData(mCurGatt);
                break;
            case 35:
                if (mIsSupportLockBleOTA) {
                    sendLockPrepareOtaCmd();
                }
                else {
                    sendLockStartOtaCmd();
                }
                break;
            case 38:
                if (mBleKeyUsed != 2){
                    sendUpdateKeyCommand();
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 22:
                if (mBleKeyUsed != 2){
                    sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 36:
                if (mBleKeyUsed != 2){
                    sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 6:
                setLockHistoryCharacteristicNotification();
                break;
            case 37:
                if (mBleKeyUsed != 2){
                    sendLockInfoCommand(39);
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 28:
                if (mBleKeyUsed != 2){
                    sendSyncLockThemeCommand(mLockThemeSyncType, mSetLockThemeId);
                }
                else {
                    sendBleTokenNewProtocol();
                }
                break;
            case 34:
                // Device types other than 0 and 1 send nothing for this action.
                if (mDeviceType == 0) {
                    sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                }
                else if (mDeviceType == 1) {
                    sendLockInfoCommand(75);
                }
                break;
            case 32:
                sendLockInfoCommand(70);
                break;
            case 19:
                sendLockInfoCommand(38);
                break;
            case 20:
                sendLockInfoCommand(45);
                break;
        }
        return 0;
    }

    public int sendData(BluetoothGatt gatt){
        // Clears any earlier reply, so the response handler only sees data for this request.
        mReceivedData = null;
        byte[] data = null;

        if (mData == null) {
            return -1;
        }
        // 按 MTU 分包，最后一包发送后启动应答超时
        if ((mData.length - mOffset) - mMtu > 0) {
            data = new byte[mMtu];
            System.arraycopy(mData, mOffset, data, 0, mMtu);
            mOffset += mMtu;
            isLastPackage = false;
        }
        else {
            data = new byte[mData.length - mOffset];
            System.arraycopy(mData, mOffset, data, 0, mData.length - mOffset);
            // The buffer is dropped after its last chunk, so a further call returns -1 until new
            // data is set.
            mData = null;
            mOffset = 0;
            isLastPackage = true;
            // No reply timeout is armed for an acknowledgement packet. The flag is cleared here so
            // it covers only one buffer.
            if(!mIsSendAck) {
                // If no reply arrives within 10 seconds, MSG_LOCK_NOT_RESPONSE is handled as the response
                // timeout.
                mHandler.sendEmptyMessageDelayed(MSG_LOCK_NOT_RESPONSE, 10000);
            }
            mIsSendAck = false;
        }

        MyLogger.ddLog(TAG).e("send data every is: " + BytesUtilsBE.bytes2HexString(data));
        boolean b = mUartROCharatoristic.setValue(data);
        if (!b) {
            MyLogger.ddLog(TAG).e("uart charactoristic set value error");
            return -1;
        }

        MyLogger.ddLog(TAG).e("send data set value ret: " + b + ", gatt:" + gatt);
        if (gatt != null) {
            b = gatt.writeCharacteristic(mUartROCharatoristic);
        }
        isWriteCharacteristicSuccess = b;
        if (!b) {
            MyLogger.ddLog(TAG).e("uart write characteristic error");
            // A failed write is retried once after 200 ms, using the value already set on the
            // characteristic. If that also fails, the timeout message is sent at once and the link
            // is dropped with code 6001.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLogger.ddLog(TAG).e("send data postDelayed");
                    if (mCurGatt != null) {
                        boolean b = mCurGatt.writeCharacteristic(mUartROCharatoristic);
                        if (!b) {
                            mHandler.sendEmptyMessage(MSG_LOCK_NOT_RESPONSE);
                            disBleConnect();
                            callBackDisconnect(0, 6001, "send data fail");
                        }
                    }
                }
            }, 200);
            return -1;
        }

        return 0;
    }

    /**
     * Parses one frame from the lock. It returns -1 only when BleStack cannot parse it, and 0
     * otherwise. A msgType of 1 is treated as a reply to a request this class sent, matched by
     * seqId. Any other type is a command the lock started itself.
     */
    public int receiveData(byte[] receivedData) {
        MyLogger.ddLog(TAG).e("received ble data: " + DingTextUtils.convertToHexString(receivedData));
        BleMessage msg = BleStack.parse(receivedData);

        MyLogger.ddLog(TAG).i("received ble cmd == null ? " + "|| " + (msg == null));

        if (msg == null) {
            return -1;
        } else {
            MyLogger.ddLog(TAG).e("msg type:" + msg.msgType + " cmd.seqId:" + msg.seqId + " mSeqIdAddPwd:" + mSeqIdAddPwd);
            // Each branch below runs only if the reply's seqId equals the seqId saved for that
            // request and mActionMode matches. Any other reply falls through to the OTA check at
            // the end.
            if (msg.msgType == 1) {
                if (msg.seqId == mSeqIdAddPwd) {
                    if (mActionMode == 4) {
                        // In mode 4, a password id of 999 ends the flow with a success callback
                        // and no list refresh. Any other id is added to the local list and a
                        // password list sync follows.
                        if (mPwdId == 999) {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onSuccess("修改密码成功");
                            }
                            return 0;
                        } else {
                            // 设置完密码之后，还需要获取最新的密码列表
                            mServerPasswordList.add(mNeedAddPwd);
                            MyLogger.ddLog(TAG).e("mNeedAddPwd:" + mNeedAddPwd.toString());
                            sendGetPwdListCommand();
                            return 0;
                        }
                    } else if (mActionMode == 7) {
                        MyLogger.ddLog(TAG).e("重置后无网关绑定，上传管理员密码");
                        // mNeedAddPwd must be set before this reply arrives, because it is used
                        // here without a null check. It is marked with the upload fields and sent
                        // as a one-element list.
                        ArrayList<LockPasswordInfo> pwdList = new ArrayList<>();
                        mNeedAddPwd.setOperation(1);
                        mNeedAddPwd.setOperation_stage(3);
                        mNeedAddPwd.setPwd_state(2);
                        mNeedAddPwd.setNotify(1);
                        pwdList.add(mNeedAddPwd);
                        uploadPwdListToServer4C(pwdList, System.currentTimeMillis());
                        return 0;
                    }
                } else if (msg.seqId == mSeqIdAddBlekey) {
                    if (mActionMode == 1) {
                        MyLogger.ddLog(TAG).e("开锁命令之前没有蓝牙钥匙，所以添加完蓝牙钥匙之后，发送开锁命令SENDUNLOCK");

                        // Protocol types 1 and 2 send lock info command 39 in place of the direct
                        // unlock command.
                        if (mUseProtocolType == 1
                                || mUseProtocolType == 2) {
                            sendLockInfoCommand(39);
                        } else {
                            sendUnlockCommand();
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdDeletePwd) {
                    if (mActionMode == 5) {
                        MyLogger.ddLog(TAG).e("delete pwd success, sync pwd list");
                        if (TextUtils.equals(mLockModel, "QG-WZ01")) {
                            // 删除密码返回这里之后, 需要删除本地pwd, 以和lock端保持一致
                            for (int i = mServerPasswordList.size() - 1; i >= 0; i--) {
                                // The list is walked from the end, and the loop breaks after one
                                // removal. This keeps the index valid and removes at most one
                                // entry with mPwdId.
                                if (mPwdId == mServerPasswordList.get(i).getId()) {
                                    mServerPasswordList.remove(i);
                                    break;
                                }
                            }

                            // 走到这里, 需要重新同步 pwd list
                            sendGetPwdListCommand();
                            return 0;
                        }

                        // 以下其余锁，从本地列表中移除 mKeyInfoList 中已删除的钥匙
                        for (int i = 0; i < mKeyInfoList.size(); i++) {
                            // Every entry in mKeyInfoList was sent in the delete frame built by
                            // sendDeletePwdCommand. Its type picks which local list to prune: 1 is
                            // Bluetooth keys, 2 is passwords, 3 is fingerprints. Only the first
                            // match from the end is removed for each id.
                            KeyInfo keyInfo = mKeyInfoList.get(i);
                            if (keyInfo.getType() == 2) {
                                if (mServerPasswordList.size() > 0) {
                                    for (int j = mServerPasswordList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerPasswordList.get(j).getId()) {
                                            mServerPasswordList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            } else if (keyInfo.getType() == 1) {
                                if (mServerBleKeyList.size() > 0) {
                                    for (int j = mServerBleKeyList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerBleKeyList.get(j).getId()) {
                                            mServerBleKeyList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            } else if (keyInfo.getType() == 3) {
                                if (mServerFpList.size() > 0) {
                                    for (int j = mServerFpList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerFpList.get(j).getId()) {
                                            mServerFpList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The key list is fetched again after the local prune, so lock and app are
                        // compared again.
                        sendGetKeyListCommand();
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdUpdateKey) {
                    if (mActionMode == 38) {
                        MyLogger.ddLog(TAG).e("无网关更新密钥列表");
                        //到这里说明updatekey的消息回复确认了。 那么, 客户端就需要更新本地的密钥lst
                        updateLocalKeyList();

                        if (TextUtils.equals(mLockModel, "QG-WZ01")) {
                            sendGetPwdListCommand();
                        } else {
                            // add/delete key/pwd 成功之后, 都要重新同步一下数据
                            sendGetKeyListCommand();
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdDeleteIntelligentKey) {
                    if (mActionMode == 22) {
                        if (mDeleteIntelligentKeyCallback != null) {
                            mDeleteIntelligentKeyCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_DELETE_INTELLIGENT_KEY_SUCCESS, "删除sKey成功");
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdSetApInfo) {
                    // This callback is not cleared, so a later reply with the same seqId fires it
                    // again.
                    if (mSetApInfoCallback != null) {
                        isReceiveResponse = true;
                        mSetApInfoCallback.onSuccess();
                    }
                } else if (msg.seqId == mSeqIdActivateNet) {
                    // The callback is cleared after it fires, so activation success is reported at
                    // most once.
                    if (mActivateNetCallback != null) {
                        MyLogger.ddLog(TAG).i("ActivateNetCallback success");
                        mActivateNetCallback.onSuccess();
                        mActivateNetCallback = null;
                    }
                }

                // Only replies that did not return above reach this point. These are the AP info
                // reply, the network activation reply, the add-password reply in modes other than
                // 4 and 7, and any unmatched seqId.
                if (isTransOtaData && isLastPackage) {
                    sendNextOtaPackage();
                }
                return 0;
            }

            // 设备主动发来的命令：先回复 ack，再交由后续处理
            sendAck(msg.seqId, true);
            // For a command started by the lock, the ack is sent first. The message is then kept
            // in mCmdTemp for later handling. The cast assumes every message that is not a reply
            // parses as a BleCommand.
            isReceiveResponse = true;
            mIsHandleCommand = true;
            mCmdTemp = (BleCommand) msg;
            return 0;
        }
    }

    /**
     * Returns -1 when the UART service or its write characteristic cannot be found, and 0 once the
     * ack is handed to sendData.
     */
    public int sendAck(int seqId, boolean ok) {
        byte[] ackCmd = BleStack.constructAck(seqId, ok);
        MyLogger.ddLog(TAG).e("sendAck len: " + ackCmd.length);
        // mData is the one outgoing buffer, so any frame held there before is replaced by the ack,
        // even when the send then fails.
        mData = ackCmd;
        // Without a current gatt, the service found on an earlier call is reused.
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("sendAck mUartService: " + mUartService);

            return -1;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("sendAck mUartROCharatoristic: " + mUartROCharatoristic);

            return -1;
        }

        // Acks are written without waiting for a write response.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // sendData starts from mOffset, so it is reset to begin the ack at byte 0.
        mOffset = 0;

        mIsSendAck = true;
        sendData(mCurGatt);

        return 0;
    }

    public void sendRequestConfigCommand() {
        MyLogger.ddLog(TAG).e("construct request config");
        mData = BleStack.constructRequestConfig(1);

        sendDataPrepare();
    }

    private void sendUuidCommand(String uuid) {
        mData = Base64.decode(uuid, Base64.DEFAULT);

        sendDataPrepare();
    }

    private void sendBleKeyCommand(String bleKey) {
        mData = Base64.decode(bleKey, Base64.DEFAULT);
        sendDataPrepare();
    }

    private void sendUtcTimeCommand(long timestamp, int timezoneOffset, int dstOffset) {
        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        // The lock gets whole seconds. For example, 12345 ms becomes 12, and the remainder is
        // dropped.
        byte[] timestampBytes = BytesUtilsBE.long2Bytes(timestamp / 1000);
        tlv_map.put(0x80, timestampBytes);

        byte[] timezoneBytes = BytesUtilsBE.shortBytes(timezoneOffset);
        tlv_map.put(0xEB, timezoneBytes);

        byte[] dstOffsetBytes = BytesUtilsBE.shortBytes(dstOffset);
        tlv_map.put(0x89, dstOffsetBytes);

        // The frame is built with the registration uuid, blekey and blekeyid, not the key of the
        // current lock.
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 20, tlv_map, blekeyid);
        sendDataPrepare();
    }

    public void sendRegisterFinishCommand() {
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 22, tlv_map, blekeyid);
        sendDataPrepare();
    }

    public void sendBatteryCommand() {
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 21, tlv_map, blekeyid);
        sendDataPrepare();
    }

    /**
     * A new key pair is made on every call. sendAuthInfoCommand needs its private half, so this
     * must run first. If key generation fails, nothing is sent and keyPair keeps its earlier
     * value.
     */
    private void sendPublicKeyCommand() {
        try {
            BleStack.mBuffer = null;

            HashMap<Integer, byte[]> tlv_map = new HashMap<>();
            keyPair = BleAuthUtils.genKeyPair();
            MyLogger.ddLog(TAG).e("get pub key : " + DingTextUtils.convertToHexString(keyPair.getPublic().toString().getBytes()));

            tlv_map.put(0x125, BleAuthUtils.getPublicKeyData(keyPair.getPublic()));

            mData = BleStack.constructSetDeviceStatus(tlv_map, 200);
            sendDataPrepare();
        } catch (NoSuchAlgorithmException e) {
            MyLogger.ddLog(TAG).e("get pub key e: " + e);
        }
    }

    private void sendAuthInfoCommand(byte[] serverPublicKey) { // server PublicKey
        try {
            BleStack.mBuffer = null;

            HashMap<Integer, byte[]> tlv_map = new HashMap<>();
            // Tag 0x3E carries a CRC16 of the server public key, so the lock can check which key
            // was used.
            tlv_map.put(0x3E, BytesUtilsBE.shortBytes(CRC16.getCrc(serverPublicKey)));

            // The shared secret comes from this side's private key and the server public key. It
            // is then put through HKDF with the uuid bytes and the fixed salt string to get the
            // session key.
            byte[] shareKeyBytes = BleAuthUtils.dhComputeShareSecret(keyPair.getPrivate(),
                    BleAuthUtils.getPublicKey(serverPublicKey));

            // 计算 session secret
            sessionKeyBytes = BleAuthUtils.hkdfComputeSessionSecret(uuid.getBytes(),
                    "VALTETRO_BLE_REG_SALT".getBytes(), shareKeyBytes);

            MyLogger.ddLog(TAG).d("send auth info, session key computed");
            // 发送蓝牙命令, 设置 Tlv 区域
            mData = BleStack.constructSetDeviceStatus(uuid, sessionKeyBytes, 201, tlv_map, 997);
            sendDataPrepare();
        } catch (NoSuchAlgorithmException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidKeySpecException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidParameterSpecException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidKeyException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        }
    }

    /**
     * The SSID goes in tag 768 and the password in tag 769, as String.getBytes in the default
     * charset. Sending goes through setConfigWifiCommand, not sendDataPrepare.
     */
    public void sendWifiConfigCommand(String ssid, String password) {
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        tlv_map.put(768, ssid.getBytes());
        tlv_map.put(769, password.getBytes());

        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 202, tlv_map, blekeyid);

        setConfigWifiCommand();
    }

    public void sendRequestSnCommand() {
        MyLogger.ddLog(TAG).d("请求门锁SN");

        mData = BleStack.constructRequestSn(25);
        sendDataPrepare();
    }

    public void sendBindQuitCommand() {
        MyLogger.ddLog(TAG).d("退出绑定");

        mData = BleStack.constructSetDeviceStatus(27);
        sendDataPrepare();
    }

    public void sendSyncFingerPrintList() {
        MyLogger.ddLog(TAG).e("--send sync fp list cmd--");

        mSyncFpCallback = true;
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        int cmd = 32;

        if (mUseProtocolType == 1) {
            // With protocol type 1, the XFPL106 model asks for the detailed list (command 103).
            // mLockFingerPrints is cleared first so replies build a fresh list.
            if (TextUtils.equals(mLockModel, "XFPL106")) {
                cmd = 103;

                mLockFingerPrints.clear();
            }
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), cmd, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 32, tlv_map, getCurrentBleKeyInfo().getId());
        } else {
            // Any protocol type other than 1 or 2 sends plain command 32 with no key or TLV data.
            mData = BleStack.constructSetDeviceStatus(32);
        }

        sendDataPrepare();
    }

    public void sendSyncFpDetailsList() {
        MyLogger.ddLog(TAG).e("--send sync fp details list cmd--");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            int cmd = 103;
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), cmd, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 103, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }
    public void sendAddFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("send add fp cmd protocol type:" + mUseProtocolType);

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            // The fingerprint data is added only when mNeedAddFp is set. Otherwise the add command
            // goes out with empty TLVs.
            if (mNeedAddFp != null) {
                mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 29, BleStack.getAddFpMap(mNeedAddFp), getCurrentBleKeyInfo().getId());
            } else {
                mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 29, tlv_map, getCurrentBleKeyInfo().getId());
            }
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 29, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    public void sendCancelAddFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("---send cancel add fp----");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 30, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    public void sendSaveFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("发送sendSaveFingerPrintCommand");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 31, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 31, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }
    /**
     * All entries of mKeyInfoList go into one delete frame. The reply handler for mSeqIdDeletePwd
     * then removes the same ids from the local lists.
     */
    public void sendDeletePwdCommand() {
        MyLogger.ddLog(TAG).d("send delete pwd");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructPasswordDeleteService(mKeyInfoList, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructPwdDeleteServiceIDSquare(mKeyInfoList, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }
    public void sendUpdateKeyCommand() {
        MyLogger.ddLog(TAG).d("send update key");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructUpdateKeyService(mUpdateKeyType, mKeyUpdateInfo, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructUpdateKeyServiceIDSquare(mUpdateKeyType, mKeyUpdateInfo, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            // Unlike the other senders, an unknown protocol type returns here without calling
            // sendDataPrepare.
            return;
        }

        sendDataPrepare();
    }

    public void sendDeleteFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("发送DeleteFingerPrint");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFingerPrintDeleteServiceNewProtocol(mDeleteFpId, mCurUuid, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFingerPrintDeleteServiceIDSquare(mDeleteFpId, mCurrentLockSn, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    /**
     * Sending stops with only a log entry when mData is null or the service or characteristic
     * cannot be found, and no callback is told.
     */
    private void sendDataPrepare() {
        if (mData == null) {
            MyLogger.ddLog(TAG).e("send data prepare: data null");
            return;
        }
        MyLogger.ddLog(TAG).d("send data prepare: mData:" + DingTextUtils.convertToHexString(mData));

        // When mCurGatt is null, mUartService keeps the service found on an earlier call.
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartROCharatoristic null");
            return;
        }
        // A no-response write gets no acknowledgement from the peripheral for each packet.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(mCurGatt);
    }

    private void handleCommand(BleCommand cmd) {
        MyLogger.ddLog(TAG).e("start handle command is: " + cmd);
        if(cmd != null){
            // The command id and transport flag are read from static fields of BleCommand, not
            // from cmd, so they describe the most recently parsed frame; handleCommand has to run
            // before another frame is parsed, or the switch will route cmd by the wrong id and the
            // casts below will fail.
            MyLogger.ddLog(TAG).e("start handle command id is: " + BleCommand.cmdid + ", transport flag: " + BleCommand.l1_header_transport_flag);
            switch (BleCommand.cmdid) {
                // Transport flag 1 carries data that is forwarded to the server. Otherwise the
                // frame is a config request and is cast for device registration.
                case 1:
                    if (BleCommand.l1_header_transport_flag == 1) {
                        sendUuidResultToServer(cmd.through_data);
                    } else {
                        deviceRegistToServer((BleCmdRequestConfigRet)cmd);
                    }
                    break;
                // Command ids 2 and 3 share one handler and must both parse as BleCmdEncryptRet.
                case 2:
                case 3:
                    sendBleKeyResult((BleCmdEncryptRet)cmd);
                    break;
                //开关锁结果
                case 4:
                    BleCmdUnlockRet unlockRet = (BleCmdUnlockRet)cmd;
                    int unlockErrorCode = unlockRet.errorCode;
                    int hardlock = unlockRet.hardlock;
                    // For header version 7 with an encrypted payload, the clear error code is
                    // replaced by the first byte of tag 1 of the decrypted map. The byte is read
                    // unsigned, so 0xF0 gives 240, not -16. If tag 1 is missing, the clear code is
                    // kept.
                    if(mL2HeaderVersion == 7 && unlockRet.encryptData != null){
                        HashMap unlockMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                unlockRet.encryptData,
                                unlockRet.signData,
                                unlockRet.nonce);
                        if(unlockMap != null && unlockMap.containsKey(1)){
                            unlockErrorCode = ((byte[]) unlockMap.get(1))[0] & 0xFF;
                        }
                    }
                    MyLogger.ddLog(TAG).e("handleCommand onUnlockResult errorcode: " + unlockErrorCode);
                    // The finished flag is set before any callback runs, on both the success and
                    // the failure path.
                    YDBleOpenApiImpl.mLastCommunicationFinish = true;
                    // On success, unlock mode (1) reports through mGeneralCallback and keeps it
                    // set; close mode (37) reports once and clears mCloseLockCallback. Any other
                    // mode gets no callback. The break skips the failure mapping.
                    if(unlockErrorCode == 0){
                        if(mActionMode == 1 && mGeneralCallback != null){
                            MyLogger.ddLog(TAG).e("handleCommand 11 onUnlockResult mGeneralCallback: " + mGeneralCallback);
                            mGeneralCallback.onSuccess(0, hardlock, "开锁成功");
                        }else if(mActionMode == 37){
                            if(mCloseLockCallback != null){
                                mCloseLockCallback.onSuccess(0, hardlock, "关锁成功");
                                mCloseLockCallback = null;
                            }
                        }
                        break;
                    }
                    // Lock error codes are mapped to SDK fail codes: 4 gives 3 (plus a token reset
                    // request), 6 gives 4 (plus a server reset-state update), 5 gives 5, 1 gives
                    // 6, 15 gives 5028 and 16 gives 5029. Codes 2 and 3 keep the default 2, and
                    // any other code gives 1.
                    int failCode = 2;
                    if(unlockErrorCode == 4){
                        // The fail callback below fires right away with failCode 3; it does not
                        // wait for this request. The new key replaces mBleKey and the cached key
                        // only when the server result in obj[0] is 0. Otherwise the old key stays
                        // in use.
                        mHttpMethod4C.resetBleToken(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... obj) {
                                if(((Integer) obj[0]).intValue() == 0){
                                    BleKeyInfo bleKeyInfo = (BleKeyInfo) obj[1];
                                    mBleKey = bleKeyInfo;
                                    mBleKeyUsed = bleKeyInfo.getUsed();
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    MyLogger.ddLog(TAG).e("重置蓝牙钥匙");
                                }
                            }
                            @Override
                            public void onError(int code, String reason) {
                            }
                            @Override
                            public void onWrong(String message) {
                            }
                        });
                        failCode = 3;
                    }else if(unlockErrorCode != 2 && unlockErrorCode != 3){
                        if(unlockErrorCode == 6){
                            // In unlock mode, mGeneralCallback first gets failCode 4 from the code
                            // below. When this request finishes, it can get a second onError,
                            // either code 6 or the server's own code.
                            HttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    if(mGeneralCallback!=null){
                                        mGeneralCallback.onError(6, "门锁已被重置");
                                    }
                                }

                                @Override
                                public void onError(int code, String reason) {
                                    if(mGeneralCallback!=null){
                                        mGeneralCallback.onError(code, reason);
                                    }
                                }

                                @Override
                                public void onWrong(String message) {
                                }
                            });
                            failCode = 4;
                        }else if(unlockErrorCode == 5){
                            failCode = 5;
                        }else if(unlockErrorCode == 1){
                            failCode = 6;
                        }else if(unlockErrorCode == 15){
                            failCode = Constants.YD_BLE_ERROR_BLEKEY_EXPIRE;
                        }else if(unlockErrorCode == 16){
                            failCode = Constants.YD_BLE_ERROR_BLEKEY_FREEZED;
                        }else{
                            failCode = 1;
                        }
                    }
                    // The unlock callback is not cleared after an error, but the close callback is
                    // cleared so that it reports at most once.
                    if(mActionMode == 1 && mGeneralCallback != null){
                        mGeneralCallback.onError(failCode, "开锁失败");
                        break;
                    }
                    if(mActionMode == 37 && mCloseLockCallback != null){
                        mCloseLockCallback.onError(failCode, "关锁失败");
                        mCloseLockCallback = null;
                    }
                    break;

                case 134:
                    if(mActionMode == 20){
                        BleCmdIntelligentKeyInfoRet keyInfoRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(keyInfoRet != null){
                            int bleCmd = keyInfoRet.ble_cmd;
                            int keyErrorCode = keyInfoRet.errorCode;
                            if(bleCmd == 45){
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(keyInfoRet.device_sn);
                                mIntelligentKeyInfo.setMac(keyInfoRet.device_mac);
                                mIntelligentKeyInfo.setModel(keyInfoRet.device_model);
                                mIntelligentKeyInfo.setApp_version(keyInfoRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(keyInfoRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(keyInfoRet.ble_version);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                // The device info is stored first, then command 44 is requested;
                                // its challenge code is handled in the next branch, which
                                // registers the key.
                                sendLockInfoCommand(44);
                            }else if(bleCmd == 44){
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + keyInfoRet.challengeCode);
                                mIntelligentKeyChallengeCode = BytesUtilsBE.bytes2HexString(keyInfoRet.challengeCode);
                                registerIntelligentKey();
                            }else if(bleCmd == 46 && keyErrorCode == 0){
                                if(mAddIntelligentKeyCallback != null){
                                    mAddIntelligentKeyCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_KEY_BUF_SUCCESS, "向sKey发送key_buf成功");
                                }
                                MyLogger.ddLog(TAG).e("-------向智能钥匙发送key_buf成功-----");
                            }
                        }
                    }else if(mActionMode == 29 || mActionMode == 32){
                        BleCmdIntelligentKeyInfoRet keypadRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(keypadRet != null){
                            int bleCmd = keypadRet.ble_cmd;
                            int keypadErrorCode = keypadRet.errorCode;
                            if(bleCmd == 69){
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(keypadRet.device_sn);
                                mIntelligentKeyInfo.setMac(keypadRet.device_mac);
                                mIntelligentKeyInfo.setModel(keypadRet.device_model);
                                mIntelligentKeyInfo.setApp_version(keypadRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(keypadRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(keypadRet.ble_version);
                                mIntelligentKeyInfo.setChallenge_code(BytesUtilsBE.bytes2HexString(keypadRet.challengeCode));
                                mIntelligentKeyInfo.setBattery(keypadRet.battery);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_KEYPAD mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                registerKeypad();
                            }else if(bleCmd == 70){
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + keypadRet.challengeCode);
                                if(mUpdateFirmwareCallback != null){
                                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_START_KEYPAD_OTA, "启动keypad OTA");
                                }
                                getKeypadOtaStartData(BytesUtilsBE.bytes2HexString(keypadRet.challengeCode));
                            }else if(bleCmd == 71){
                                if(keypadErrorCode == 0){
                                    // On success, MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT is cancelled and the disconnect is
                                    // marked normal before disBleConnect runs. MSG_ADD_KEYPAD_SEND_KEYBUF_TO_LOCK is then
                                    // posted after 100 ms.
                                    mHandler.removeMessages(MSG_ADD_KEYPAD_SEND_KEYBUF_TO_KEYPAD_TIMEOUT);
                                    if(mAddKeypadCallback != null){
                                        mAddKeypadCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_KEYPAD_KEY_BUF_SUCCESS, "向Keypad发送key_buf成功");
                                    }
                                    MyLogger.ddLog(TAG).e("-------向keypad发送key_buf成功-----");
                                    mNormalDisconnected = true;
                                    disBleConnect();
                                    mHandler.sendEmptyMessageDelayed(MSG_ADD_KEYPAD_SEND_KEYBUF_TO_LOCK, 100L);
                                }else{
                                    // The add-keypad callback is cleared on failure, so it reports
                                    // only once.
                                    if(mAddKeypadCallback != null){
                                        mAddKeypadCallback.onError(Constants.YD_BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF, "error: " + keypadErrorCode);
                                        mAddKeypadCallback = null;
                                    }
                                }
                            }else if(bleCmd == 74){
                                if(keypadErrorCode == 0){
                                    MyLogger.ddLog(TAG).e("-------启动keypad ota成功-----");
                                    // The flag is set before scanning, so that the next connection
                                    // is marked as not a normal BLE connect for authentication.
                                    mNotBleConnectTypeAuth = true;
                                    scanNewMacForOtaBle();
                                }else{
                                    MyLogger.ddLog(TAG).e("-------启动keypad ota失败-----");
                                    if(mUpdateFirmwareCallback != null){
                                        mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "启动keypad ota失败");
                                    }
                                }
                            }
                        }
                    }else if(mActionMode == 34 && mDeviceType == 1){
                        BleCmdIntelligentKeyInfoRet versionRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(versionRet != null){
                            int bleCmd = versionRet.ble_cmd;
                            if(bleCmd == 75){
                                if(mGetDeviceVersionsCallback !=null){
                                    mGetDeviceVersionsCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_GET_DEVICE_VERSIONS_SUCCESS,"从keypad获取版本成功");
                                }
                                uploadKeypadVersions(versionRet.app_version, versionRet.hardware_version);
                            }
                        }
                    }else if(mActionMode == 39){
                        BleCmdPostDeviceRet wifiRet = (BleCmdPostDeviceRet)cmd;
                        if(mGetWifiCallback != null){
                            mGetWifiCallback.onSuccess(wifiRet.ssidList);
                            mGetWifiCallback = null;
                        }
                    }else {
                        BleCmdPostDeviceRet bleCmdPostDeviceRet= (BleCmdPostDeviceRet)cmd;
                        if (mActionMode == 19) {
                            LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bleCmdPostDeviceRet.settingsData, mL2HeaderVersion);
                            if(mGetLockInfoCallback != null&&lockStatusInfo != null){
                                MyLogger.ddLog(TAG).d("lockStatusInfo: " + lockStatusInfo.toString());
                                mGetLockInfoCallback.onSuccess(lockStatusInfo);
                            }
                        }else if(mActionMode == 1){                //收到挑战码后发送开锁
                            byte[] challengeRandom = bleCmdPostDeviceRet.challengeRandom;
                            MyLogger.ddLog(TAG).e("YD_BLE_MODE_UNLOCK challenge random:"+challengeRandom);
                            if((mUseProtocolType == 1 || mUseProtocolType == 2) && challengeRandom != null) {
                                sendUnlockCommandNewProtocol(challengeRandom);
                                break;
                            }

                        }else if(mActionMode == 37){//收到挑战码后发送关锁
                            byte[] challengeRandom = bleCmdPostDeviceRet.challengeRandom;
                            MyLogger.ddLog(TAG).e("YD_BLE_MODE_CLOSE_LOCK challenge random:"+challengeRandom);
                            if((mUseProtocolType == 1 || mUseProtocolType == 2) && challengeRandom != null) {
                                sendCloseLockCommand(mBleKey,0xFFFFFF01,1, challengeRandom);
                                break;
                            }
                        }
                        // This timestamp is multiplied by 1000 wherever it is uploaded, so 1234
                        // becomes 1234000. timeStamp2 is a long, so the product does not overflow
                        // int.
                        long timeStamp2= bleCmdPostDeviceRet.timeStamp;
                        MyLogger.ddLog(TAG).e("接收到post_device_data 数据" + bleCmdPostDeviceRet.toString());
                        HashMap map2 = null ;
                        // The payload is decrypted with the IDSquare routine when mL2HeaderVersion
                        // is 7, and with the new-protocol routine only when mUseProtocolType is 1.
                        // Any other combination, or a frame without encryptData, leaves map2 null,
                        // and the frame goes to the unencrypted OTA handler instead.
                        if(bleCmdPostDeviceRet.encryptData != null ){
                            if(mL2HeaderVersion == 7){
                                map2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        bleCmdPostDeviceRet.encryptData,
                                        bleCmdPostDeviceRet.signData,
                                        cmd.nonce);
                            }else if(mUseProtocolType == 1){
                                map2 = StackL2.decryptDataNewProtocol(bleCmdPostDeviceRet.encryptData, mCurUuid,timeStamp2,mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                            }
                        }
                        if(map2 == null){
                            customUnencryptOTAProcess(bleCmdPostDeviceRet);
                            break;
                        }
                        // Tags are tested in this fixed order and the chain stops at the first
                        // hit, so a decrypted map that carries several of these tags is handled
                        // only for the earliest one listed here.
                        if (map2.containsKey(16)) {
                            // Only the constructor runs; the object is not kept.
                            new BleCmdBatteryRet( cmd.seqId, map2);
                        }else if (map2.containsKey(164)) {
                            byte[] bleKeyIds = (byte[])map2.get(164);
                            MyLogger.ddLog(TAG).e("蓝牙钥匙id列表："+BytesUtilsBE.byte2HexStr(bleKeyIds));
                            if(mL2HeaderVersion == 7) {
                                StackL2.parsePwdIdListIDSquare(bleKeyIds);
                            }else {
                                StackL2.parsePwdIdList(bleKeyIds);
                            }
                        }else if (map2.containsKey(68)) {
                            // The id list replaces mPwdIdList. An empty list uploads the collected
                            // passwords at once, because the upload in the tag 71 branch waits for
                            // the counts to match.
                            byte[] pwdIdBytes = (byte[])map2.get(68);
                            if(mL2HeaderVersion == 7) {
                                mPwdIdList = StackL2.parsePwdIdListIDSquare(pwdIdBytes);
                            }else {
                                mPwdIdList = StackL2.parsePwdIdList(pwdIdBytes);
                            }
                            MyLogger.ddLog(TAG).e("mPwdIdList size:"+mPwdIdList.size());
                            if(mPwdIdList.size() == 0){
                                uploadPwdListToServer4C(mLockPasswords, timeStamp2*1000l);
                            }
                        }else if (map2.containsKey(71)) {
                            // Password details can arrive over several frames. They are added to
                            // mLockPasswords, and the merge and upload run only when that count
                            // equals the id count from tag 68. For example, 5 ids sent as frames
                            // of 3 and 2: the first frame breaks here and the second one uploads.
                            // Nothing here clears mLockPasswords, so the counts match only if it
                            // was empty when the sync began.
                            byte[] pwdListBytes = (byte[])map2.get(71);
                            MyLogger.ddLog(TAG).e("pwd lock post data："+BytesUtilsBE.byte2HexStr(pwdListBytes));
                            ArrayList<LockPasswordInfo> pwdList;
                            if(mL2HeaderVersion == 7) {
                                pwdList = StackL2.parsePwdListIDSquare(pwdListBytes);
                            }else {
                                pwdList = StackL2.parsePasswordList(pwdListBytes);
                            }
                            MyLogger.ddLog(TAG).e("parse pwd data to gson："+new Gson().toJson(pwdList));
                            if(pwdList != null){
                                MyLogger.ddLog(TAG).e("pwdList size:"+pwdList.size());
                                mLockPasswords.addAll(pwdList);
                            }

                            MyLogger.ddLog(TAG).e("mLockPasswords size:"+mLockPasswords.size() + " mPwdIdList size is: " + mPwdIdList.size());

                            if(mLockPasswords.size() != mPwdIdList.size()){
                                break ;
                            }

                            for (LockPasswordInfo lockPasswordInfo: mServerPasswordList
                                 ) {
                                MyLogger.ddLog(TAG).e("localPwdList :"+lockPasswordInfo.toString());
                            }

                            // Server fields are copied onto the lock entry with the same id,
                            // taking the first match only. A lock-side state of 2 becomes 5;
                            // otherwise the server state is taken. Lock entries with no server
                            // match keep their lock values, and server entries the lock does not
                            // report are dropped.
                            if(mLockPasswords.size() >0 && mServerPasswordList.size()>0){
                                    for(int j = 0 ; j < mServerPasswordList.size(); j++){
                                        LockPasswordInfo serverPwdInfo = mServerPasswordList.get(j);
                                        LockPasswordInfo localPwdInfo ;
                                        for(int i = 0 ; i < mLockPasswords.size(); i++){
                                            localPwdInfo = mLockPasswords.get(i);
                                            int pwdId = localPwdInfo.getId();
                                            if(serverPwdInfo.getId() == pwdId){
                                                mLockPasswords.get(i).setName(serverPwdInfo.getName());
                                                mLockPasswords.get(i).setOperation(serverPwdInfo.getOperation());
                                                mLockPasswords.get(i).setOperation_stage(serverPwdInfo.getOperation_stage());
                                                if(mLockPasswords.get(i).getPwd_state() == 2){
                                                    mLockPasswords.get(i).setPwd_state(5);
                                                }else {
                                                    mLockPasswords.get(i).setPwd_state(serverPwdInfo.getPwd_state());
                                                }
                                                mLockPasswords.get(i).setNotify(serverPwdInfo.getNotify());
                                                mLockPasswords.get(i).setTime(serverPwdInfo.getTime());
                                                mLockPasswords.get(i).setUserid(serverPwdInfo.getUserid());
                                                break ;
                                            }
                                    }
                                }
                            }

                            uploadPwdListToServer4C(mLockPasswords, timeStamp2*1000l);

                        }else if (map2.containsKey(84)) {//指纹录入进度
                            byte[] blekeyResultByte = (byte[])map2.get(84);
                            HashMap blekey_resultMap;
                            if(mL2HeaderVersion == 7) {
                                blekey_resultMap = BleStack.originalDataToMapIDSquare(blekeyResultByte);
                            }else {
                                blekey_resultMap = BleStack.originalDataToMap(blekeyResultByte);
                            }
                            // All four values start at -1. A missing tag 131 therefore counts as
                            // an error and ends enrolment with 6019, and a missing step reports
                            // nothing.
                            int stepNum = -1;
                            int totleCount = -1;
                            int currentCount = -1;
                            int errorCode2 = -1;
                            if(blekey_resultMap.containsKey( 142)){//进度
                                byte[] addFpProgressByte =  (byte[])blekey_resultMap.get( 142);
                                stepNum = BytesUtilsBE.getShort(addFpProgressByte[0], addFpProgressByte[1]);
                            }
                            if(blekey_resultMap.containsKey( 143)){//总进度
                                byte[] addFpStageProgressByte =  (byte[])blekey_resultMap.get( 143);
                                totleCount = BytesUtilsBE.getShort(addFpStageProgressByte[0], addFpStageProgressByte[1]);
                                // Tag 143 holds two two-byte values: the total count first, then
                                // the current count.
                                currentCount = BytesUtilsBE.getShort(addFpStageProgressByte[2], addFpStageProgressByte[3]);
                            }
                            if(blekey_resultMap.containsKey( 131)){
                                byte[] errorCodeByte = (byte[])blekey_resultMap.get( 131);
                                errorCode2 = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                            }
                            if(blekey_resultMap.containsKey( 73 )){
                                byte[] fpIdByte = (byte[])blekey_resultMap.get( 73 );
                                // mAddFPId is kept for the save-complete report sent when tag 223
                                // returns 1002.
                                mAddFPId = BytesUtilsBE.getShort(fpIdByte[0], fpIdByte[1]);
                                MyLogger.ddLog(TAG).e("add fp id:"+mAddFPId);
                            }
                            MyLogger.ddLog(TAG).e("addFp errorCode:" + errorCode2 + ", mStepNum:"+stepNum+ ", mTotleCount:"+totleCount+ ", mCurrentCount:"+currentCount);
                            // Error 1000 means enrolment goes on. Step 1000 reports 6049, steps
                            // 1001 and 1003 report 6017, and step 1003 also asks the lock to save
                            // the fingerprint. Other steps are silent.
                            if(errorCode2 == 1000){
                                if(stepNum==1000){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_START_ADD_FP, totleCount, currentCount);
                                    }
                                }else if(stepNum==1001){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_ADD_FP_STEP, totleCount, currentCount);
                                    }
                                }else if(stepNum==1003){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_ADD_FP_STEP, totleCount, currentCount);
                                    }
                                    sendSaveFingerPrintCommand();
                                }
                            }else{
                                if (mOperateFpCallback != null) {
                                    mOperateFpCallback.onError(Constants.YD_BLE_PROGRESS_CODE_ADD_FP_FAIL, ""+errorCode2);
                                    mOperateFpCallback = null;
                                }
                            }
                        }else if (map2.containsKey(83)) {
                            // The id list is stored in fingerPrintIdList because the code 103
                            // branch waits until that many fingerprint details have arrived.
                            byte[] fpIdListByte = (byte[])map2.get(83);
                            if(mL2HeaderVersion == 7) {
                                fingerPrintIdList = StackL2.parsePwdIdListIDSquare(fpIdListByte);
                            }else {
                                fingerPrintIdList = StackL2.parsePwdIdList(fpIdListByte);
                            }
                            ArrayList<FingerPrint> lastFpList = new ArrayList<>();
                            FingerPrint fingerPrint ;
                            MyLogger.ddLog(TAG).d("fingerPrintIdList size:"+fingerPrintIdList.size());
                            for (int i = 0 ; i <fingerPrintIdList.size() ; i++){
                                fingerPrint = new FingerPrint() ;
                                boolean findLocalSaved = false ;
                                // A known id reuses the server FingerPrint object itself. An
                                // unknown id gets a new entry with only its id and notify set to
                                // 1. The result keeps the lock's id order.
                                for (int j = 0 ; j < mServerFpList.size(); j++) {
                                    FingerPrint fpIfoInDb = mServerFpList.get(j);
                                    if(fpIfoInDb.getId()==fingerPrintIdList.get(i)){
                                        findLocalSaved = true ;
                                        fingerPrint = fpIfoInDb;
                                        break ;
                                    }
                                }
                                if (findLocalSaved){
                                    MyLogger.ddLog(TAG).e("found local fp:"+fingerPrint.getName() + "id:"+fingerPrint.getId()+ "userid:"+fingerPrint.getUserid());
                                    lastFpList.add(fingerPrint);
                                } else {
                                    FingerPrint unionFingerPrint = new FingerPrint();
                                    unionFingerPrint.setId(fingerPrintIdList.get(i));
                                    unionFingerPrint.setNotify(1);
                                    lastFpList.add(unionFingerPrint);
                                }
                            }
                            if(mOperateFpCallback !=null){
                                mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SYNC_FP_LIST, true, timeStamp2, lastFpList);
                            }
                            MyLogger.ddLog(TAG).d("---sync fp list to server: "+timeStamp2);
                            uploadFpList2Server4C(lastFpList, timeStamp2*1000L, true);
                        }else if (map2.containsKey(113)) {
                            // Tag 113 frames go to the older history handler.
                            oldServiceHistoryProcessing(map2);
                        } else if (map2.containsKey(179)) {
                            byte[] themIdByte = (byte[])map2.get(179);
                            if(mL2HeaderVersion == 7) {
                                mThemeIdList = StackL2.parsePwdIdListIDSquare(themIdByte);
                            }else {
                                mThemeIdList = StackL2.parsePwdIdList(themIdByte);
                            }
                            MyLogger.ddLog(TAG).e("mThemeIdList size:"+mThemeIdList.size());
                        } else if (map2.containsKey(180)) {
                            MyLogger.ddLog(TAG).e("主题列表返回结果:");
                            byte[] cmdThemeDataByte = (byte[]) map2.get(180);
                            MyLogger.ddLog(TAG).e("主题返回数据："+BytesUtilsBE.byte2HexStr(cmdThemeDataByte));
                            ArrayList cmd_theme_list = StackL2.parseThemeListIDSquare(cmdThemeDataByte, mL2HeaderVersion);
                            MyLogger.ddLog(TAG).e("解析后的主题数据："+new Gson().toJson(cmd_theme_list));
                            if(cmd_theme_list != null){
                                MyLogger.ddLog(TAG).e("themeList size:"+cmd_theme_list.size());
                                if(mSyncLockThemesCallback != null && mLockThemeSyncType == 0){
                                    mSyncLockThemesCallback.onSuccess(cmd_theme_list);
                                }
                            }
                        }else if (map2.containsKey(10)) {//门锁上报的指令id
                            // Only the first byte of tag 10 is read, unsigned, and it selects
                            // which pending setting result this frame completes.
                            int errorCode2= ((byte[])map2.get(10))[0] & 0xFF;
                            MyLogger.ddLog(TAG).i("lock post ble cmd: " + errorCode2);
                            // Codes 79, 80, 81, 95, 52 and 102 clear mVoiceSizeCallback after
                            // reporting. Codes 91, 55, 96, 84 and 85 leave it set, so a later
                            // report can reach the same callback.
                            if(errorCode2 == 72){
                                if(mAddKeypadCallback != null){
                                    mAddKeypadCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_KEYPAD_LOCK_BUF_SUCCESS, "添加Keypad到门锁完成");
                                }
                                addKeypadRegisterFinish();
                            }else if(errorCode2 == 79){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("从门锁解绑keypad成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 80){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("重置门锁成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 81){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("冻结或解冻Keypad成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if (errorCode2 == 91) {
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置自动开锁");
                                }
                            }else if(errorCode2 == 95){
                                // Tag 215 is read as a two-byte wait time, and tag 254 as a
                                // one-byte dumpster mode. Each defaults to 0 when the lock omits
                                // it.
                                int wait_time = 0;
                                if(map2.containsKey(215)){
                                    byte[] wait_time_arr = (byte[])map2.get(215);
                                    wait_time = BytesUtilsBE.getShort(wait_time_arr[0],wait_time_arr[1]);
                                }
                                int dumpsterMode = map2.containsKey(254) ? ((byte[])map2.get(254))[0] & 0xFF : 0;//dumpsterMode
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess(wait_time,dumpsterMode);
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 52){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置自动上锁时间成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 55){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置未关门及时间成功");
                                }
                            }else if(errorCode2 == 96){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置虚掩报警成功");
                                }
                            }else if(errorCode2 == 84){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置倒垃圾模式成功");
                                }
                            }else if(errorCode2 == 102){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("set auto lock disable time success");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 85){
                                // The auto-lock time defaults to -1 when tag 190 is absent, so it
                                // can be told apart from a reported 0. The other two values
                                // default to 0.
                                int mAutoLockTime = -1;
                                int mNoClosedLockWaitTime = 0;
                                int dumpsterMode = 0;
                                if(map2.containsKey(190)){
                                    byte[] mAutoLockTimeByte = (byte[])map2.get(190);
                                    mAutoLockTime = BytesUtilsBE.byteToInt(mAutoLockTimeByte[0]);
                                }
                                if(map2.containsKey(215)){
                                    byte[] noClosedLockWaitTimeArr = (byte[])map2.get(215);
                                    mNoClosedLockWaitTime = BytesUtilsBE.getShort(noClosedLockWaitTimeArr[0],noClosedLockWaitTimeArr[1]);
                                }
                                if(map2.containsKey(254)){
                                    byte[] dumpsterModeArr = (byte[])map2.get(254);//dumpsterMode
                                    dumpsterMode = BytesUtilsBE.byteToInt(dumpsterModeArr[0]);
                                }
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess(mAutoLockTime,mNoClosedLockWaitTime,dumpsterMode);
                                }
                            }
                            else if(errorCode2 == 90){//门锁上现有的钥匙、密码、指纹id列表
                                // Each category list stays null, not empty, when its tag is
                                // missing. uploadKeyListToServer therefore receives null for any
                                // category the lock did not report.
                                ArrayList<BleKeyInfo> cmd_bleKey_uid_findedList = null;
                                if (map2.containsKey( 203 )){
                                    cmd_bleKey_uid_findedList = new ArrayList<>();
                                    byte[] bleKeyDataListByte = (byte[]) map2.get( 203 );
                                    HashMap bleKeyListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(bleKeyDataListByte) : StackL2.parseMap(bleKeyDataListByte);
                                    byte[] cmd_bleKey_uid_list_byte= (byte[])bleKeyListMap.get(70);
                                    MyLogger.ddLog(TAG).i("ble_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_bleKey_uid_list_byte));
                                    int cmd_bleKey_uid;
                                    for (int i = 0; i < cmd_bleKey_uid_list_byte.length; i++) {
                                        // A BLE key slot becomes a key id by adding 999 to the
                                        // unsigned byte, so slot 1 becomes 1000 and slot 255
                                        // becomes 1254. Slots with no matching server key are left
                                        // out.
                                        cmd_bleKey_uid = (cmd_bleKey_uid_list_byte[i]&0xFF) + 999;
                                        MyLogger.ddLog(TAG).d("blekey_id ff: " + (cmd_bleKey_uid_list_byte[i]&0xFF));
                                        MyLogger.ddLog(TAG).d("blekey_id: " + cmd_bleKey_uid);
                                        for (int j = 0; j < mServerBleKeyList.size(); j++) {
                                            BleKeyInfo bleKey = mServerBleKeyList.get(j);
                                            if(cmd_bleKey_uid == bleKey.getId()){
                                                cmd_bleKey_uid_findedList.add(bleKey);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                ArrayList<LockPasswordInfo> cmd_pwd_uid_findList = null;
                                if (map2.containsKey( 204 )){
                                    cmd_pwd_uid_findList = new ArrayList<>();
                                    byte[] pwdDataListByte = (byte[]) map2.get( 204 );
                                    HashMap pwdListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(pwdDataListByte) : StackL2.parseMap(pwdDataListByte);
                                    byte[] cmd_pwd_uid_list_byte= (byte[])pwdListMap.get(70);
                                    MyLogger.ddLog(TAG).i("password_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_pwd_uid_list_byte));
                                    int pwd_info_uid;
                                    for (int i = 0; i < cmd_pwd_uid_list_byte.length; i++) {
                                        // The lock slot number is turned into a password id. Slots
                                        // up to 50 add 999, so slot 1 becomes 1000 and slot 50
                                        // becomes 1049. Higher slots add 3849, so slot 51 becomes
                                        // 3900 and slot 255 becomes 4104.
                                        pwd_info_uid = (cmd_pwd_uid_list_byte[i]&0xFF);
                                        //门锁槽位号换算为密码id
                                        if(pwd_info_uid<=50){
                                            pwd_info_uid +=999;
                                        }else{
                                            pwd_info_uid +=3849;
                                        }
                                        MyLogger.ddLog(TAG).d("password_id: " + pwd_info_uid);
                                        for (int j = 0; j < mServerPasswordList.size(); j++) {
                                            LockPasswordInfo pwdInfo = mServerPasswordList.get(j);
                                            if(pwd_info_uid == pwdInfo.getId()){
                                                cmd_pwd_uid_findList.add(pwdInfo);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                ArrayList<FingerPrint> cmd_finger_uid_findList = null;
                                if (map2.containsKey( 11 )){
                                    cmd_finger_uid_findList = new ArrayList<>();
                                    byte[] fingerDataListByte = (byte[]) map2.get( 11 );
                                    HashMap fingerListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(fingerDataListByte) : StackL2.parseMap(fingerDataListByte);
                                    byte[] cmd_finger_uid_list_byte= (byte[])fingerListMap.get(70);
                                    MyLogger.ddLog(TAG).i("fp_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_finger_uid_list_byte));
                                    int finger_uid;
                                    for (int i = 0; i < cmd_finger_uid_list_byte.length; i++) {
                                        // Fingerprint slots are compared to server ids with no
                                        // offset, unlike key and password slots.
                                        finger_uid = (cmd_finger_uid_list_byte[i]&0xFF);
                                        MyLogger.ddLog(TAG).d("fp_id: " + finger_uid);
                                        for (int j = 0; j < mServerFpList.size(); j++) {
                                            FingerPrint fpInfo = mServerFpList.get(j);
                                            if(finger_uid == fpInfo.getId()){
                                                cmd_finger_uid_findList.add(fpInfo);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                uploadKeyListToServer(cmd_bleKey_uid_findedList, cmd_pwd_uid_findList, cmd_finger_uid_findList, timeStamp2*1000l);
                            }else if(errorCode2 == 103){
                                byte[] fpDetailsBytes = (byte[])map2.get(69);
                                MyLogger.ddLog(TAG).e("fp details lock post data："+BytesUtilsBE.byte2HexStr(fpDetailsBytes));
                                ArrayList<FingerPrint> fpList = StackL2.parseFpDetailsList(fpDetailsBytes);
                                MyLogger.ddLog(TAG).e("parse fp data to gson："+new Gson().toJson(fpList));
                                if(fpList != null){
                                    MyLogger.ddLog(TAG).e("fpList size:"+fpList.size());
                                    mLockFingerPrints.addAll(fpList);
                                }
                                MyLogger.ddLog(TAG).e("mLockFingerPrints size:"+mLockFingerPrints.size() + " fingerPrintIdList size is: " + fingerPrintIdList.size());
                                // Details are collected over several frames and merged only when
                                // their count equals the id list from tag 83. The merge copies the
                                // same fields as for passwords except the time, and lock state 2
                                // again becomes 5.
                                if(mLockFingerPrints.size() == fingerPrintIdList.size()){
                                    for (FingerPrint lockFp: mServerFpList) {
                                        MyLogger.ddLog(TAG).e("lock fp :"+lockFp.toString());
                                    }
                                    if(mLockFingerPrints.size() >0 && mServerFpList.size()>0){
                                        for(int j = 0 ; j < mServerFpList.size(); j++){
                                            FingerPrint serverFpInfo = mServerFpList.get(j);
                                            for(int i = 0 ; i < mLockFingerPrints.size(); i++){
                                                if(serverFpInfo.getId() == mLockFingerPrints.get(i).getId()){
                                                    mLockFingerPrints.get(i).setName(serverFpInfo.getName());
                                                    mLockFingerPrints.get(i).setOperation(serverFpInfo.getOperation());
                                                    mLockFingerPrints.get(i).setOperation_stage(serverFpInfo.getOperation_stage());
                                                    if(mLockFingerPrints.get(i).getFp_state() == 2){
                                                        mLockFingerPrints.get(i).setFp_state(5);
                                                    }else {
                                                        mLockFingerPrints.get(i).setFp_state(serverFpInfo.getFp_state());
                                                    }
                                                    mLockFingerPrints.get(i).setNotify(serverFpInfo.getNotify());
                                                    mLockFingerPrints.get(i).setUserid(serverFpInfo.getUserid());
                                                    break ;
                                                }
                                            }
                                        }
                                    }
                                    uploadFpList2Server4C(mLockFingerPrints, timeStamp2*1000L, true);
                                }
                            }
                        }else if(map2.containsKey( 223 )){
                            byte[] dfuByte = (byte[])map2.get(223);
                            int dfuStartCommand = BytesUtilsBE.getShort(dfuByte[0],dfuByte[1]);
                            // The error code is read from top-level tag 131 of this same map, not
                            // from a nested map.
                            byte[] errorCodeByte = (byte[])map2.get( 131);
                            int dfuErrorCode = BytesUtilsBE.getShort(errorCodeByte[0],errorCodeByte[1]);
                            MyLogger.ddLog(TAG).i("start dfu return ble_cmd_id: " + dfuStartCommand + ", err_code: " + dfuErrorCode);
                            // Command 1002 reports the finished fingerprint save with the id
                            // stored from tag 73. Every other command value is passed on to the
                            // encrypted OTA handler with its error code.
                            if(dfuStartCommand == 1002){
                                if(mOperateFpCallback !=null){
                                    mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_ADD_FP_SUCCESS, true, timeStamp2,mAddFPId);
                                }
                            }else{
                                customEncryptOTAProcess(map2,dfuStartCommand,dfuErrorCode,bleCmdPostDeviceRet);
                            }
                        }else if(map2.containsKey(47)){//解析门锁版本号
                            MyLogger.ddLog(TAG).i("get lock version");
                            LockVersionInfo lockVersionInfo = StackL2.getLockVersionInfo(map2,mL2HeaderVersion);
                            MyLogger.ddLog(TAG).i("get lock version version object: " + lockVersionInfo);
                            if (lockVersionInfo != null) {
                                MyLogger.ddLog(TAG).i("get lock version version string: " + lockVersionInfo.toString());
                                // Mode 34 reports once and clears its callback; mode 42 keeps its
                                // callback. Other modes parse the version and drop it.
                                if(mActionMode == 34){
                                    if(mGetDeviceVersionsCallback != null){
                                        mGetDeviceVersionsCallback.onSuccess(lockVersionInfo);
                                    }
                                    mGetDeviceVersionsCallback = null;
                                }else if(mActionMode == 42){
                                    if(mGetLockVersionInfoCallback != null){
                                        mGetLockVersionInfoCallback.onSuccess(lockVersionInfo);
                                    }
                                }
                            }
                        }else if(map2.containsKey(25)){//解析门锁返回状态
                            MyLogger.ddLog(TAG).i("get lock settting status");
                            LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo((byte[])map2.get(25), mL2HeaderVersion);
                            MyLogger.ddLog(TAG).i("get lock settting status info: " + lockStatusInfo);
                            if (lockStatusInfo != null) {
                                MyLogger.ddLog(TAG).i("get lock settting status: " + lockStatusInfo.toString());
                                if(mGetLockStatusCallback != null){
                                    mGetLockStatusCallback.onSuccess(lockStatusInfo);
                                }
                            }
                        }
                    }

                    break;
                // mRspStamp is updated before the null check, so even a frame without payload
                // moves the timestamp used by the fingerprint upload below.
                case 139:
                    MyLogger.ddLog(TAG).e("进入BleProtocol.L2_CMD_POST_REMOTE_SERVICE_RSP");
                    BleCmdEncryptRet cmdEncryptRet = (BleCmdEncryptRet)cmd;
                    mRspStamp = cmdEncryptRet.timeStamp;
                    if(cmdEncryptRet.encryptData == null){
                        MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null");
                        return;
                    }
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData:" + BytesUtilsBE.bytes2HexString(cmdEncryptRet.encryptData));
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.timeStamp:"+ cmdEncryptRet.timeStamp );
                    HashMap map = null;
                    if(mL2HeaderVersion == 7){
                        map = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                cmdEncryptRet.encryptData,
                                cmdEncryptRet.signData,
                                cmd.nonce);
                    }else if(mUseProtocolType == 1 ) {
                        map = StackL2.decryptDataNewProtocol(
                                cmdEncryptRet.encryptData,
                                mCurUuid,
                                cmdEncryptRet.timeStamp,
                                mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                    }
                    // A payload that fails to decrypt is reported to mGeneralCallback as a
                    // timestamp error, whatever the current action mode is.
                    if (map == null) {
                        MyLogger.ddLog(TAG).i("map 3 data parsing error");
                        YDBleCallback.GeneralCallback generalCallback = mGeneralCallback;
                        if (generalCallback != null) {
                            generalCallback.onError(Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR, "data parsing error");
                        }
                        return;
                    }
                    if (map.containsKey(82)) {//删除指纹返回结果
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        MyLogger.ddLog(TAG).d("cmdIdByteString:"+ DingTextUtils.convertToHexString(cmdIdByteString));
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        MyLogger.ddLog(TAG).d("deleteFingerprint cmdId:" + cmdId);
                        byte[] deleteResultByte = (byte[]) map.get(82);
                        MyLogger.ddLog(TAG).d("mDeleteResultByte:"+ DingTextUtils.convertToHexString((byte[]) map.get(82)));
                        int deleteError = BytesUtilsBE.getShort(deleteResultByte[0], deleteResultByte[1]);
                        int deleteFPId = BytesUtilsBE.getShort(deleteResultByte[2], deleteResultByte[3]);
                        MyLogger.ddLog(TAG).d("deleteId:" + deleteFPId + " deleteError:" + deleteError);
                        // The lock is acknowledged before the result is checked, so it also gets a
                        // response when the delete failed.
                        sendRemoteRspCommand(cmdId, 0,4);
                        // On success, the first server entry with that id is removed (scanning
                        // from the end), the shortened list is uploaded, and a fresh fingerprint
                        // list is requested. The callback stays set so that the 6020 list report
                        // can follow.
                        if(deleteError == 1000){
                            for (int i = mServerFpList.size()-1; i>=0; i--) {
                                if(deleteFPId == mServerFpList.get(i).getId()){
                                    mServerFpList.remove(i);
                                    break ;
                                }
                            }
                            uploadFpList2Server4C(mServerFpList, mRspStamp*1000l, false);

                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_DELETE_FP_SUCCESS, "delete fp success");
                            }

                            this.sendSyncFingerPrintList();
                        }else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onError(Constants.YD_BLE_PROGRESS_CODE_DELETE_FP_FAIL, "delete fp fail");
                                mOperateFpCallback = null;
                            }
                        }
                    } else if (map.containsKey(94)) {
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdID = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(94);
                        int addBlekeyError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("L2_KEY_BLE_ADD_SERVICE_RESULT blekeyError:"+addBlekeyError);
                        // Both 1000 and 1101 count as success. Any other code ends here with no
                        // callback.
                        if (addBlekeyError == 1000 || addBlekeyError==1101) {
                            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");
                            // The smart-key path needs both the flag and mode 21. It finishes
                            // registration and clears the flag, and sends no acknowledgement to
                            // the lock.
                            if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                                if (mAddIntelligentKeyCallback != null) {
                                    mAddIntelligentKeyCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_SUCCESS, "添加sKey全部完成");
                                }
                                addIntelligentKeyRegisterFinish();
                                mIsSendLockBufkeyToLock = false;
                            } else {
                                mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... obj) {
                                        if (mBleKey != null) {
                                            BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                            if (bleKey == null) {
                                                mBleKey.setUsed(1);
                                                mDeviceInfoManger.addBleKey(mBleKey);
                                            } else {
                                                bleKey.setUsed(1);
                                                mDeviceInfoManger.addBleKey(bleKey);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onError(int code, String reason) {
                                    }
                                    @Override
                                    public void onWrong(String message) {
                                    }
                                });
                                // The used flag is set locally at once. The cached key is only
                                // updated when the server request succeeds.
                                mBleKeyUsed = 1;

                                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion + ", mUseProtocolType: " + mUseProtocolType);
                                // For these protocols, the cached key is reloaded and marked used
                                // before it is acknowledged, so later frames for this uuid are
                                // handled with a used key.
                                if(mUseProtocolType == 1 || mUseProtocolType == 2 || mL2HeaderVersion == 7){

                                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mBleKey.getUsed(): " + mBleKey.getUsed());
                                    mBleKey.setUsed(1);
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                }
                                sendRemoteRspCommand(cmdID, 0, 1);
                                MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType + ", mActionMode："+mActionMode);
                                //钥匙下发完成后继续执行当前操作
                                if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if(mActionMode == 18){
                                        this.sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                                    }else if(mActionMode == 15){
                                        this.sendAddFingerPrintCommand();
                                    }else if(mActionMode == 4){
                                        this.sendAddPwdCommand(mNeedAddPwd);
                                    }else if(mActionMode == 6){
                                        this.setLockHistoryCharacteristicNotification();
                                    }else if(mActionMode == 5){
                                        this.sendDeletePwdCommand();
                                    }else if(mActionMode == 3){
                                        this.sendGetPwdListCommand();
                                    }else if(mActionMode == 38){
                                        this.sendUpdateKeyCommand();
                                    }else if(mActionMode == 16){
                                        sendDeleteFingerPrintCommand();
                                    }else if(mActionMode == 21){
                                        // The flag makes the next BLE key result finish smart-key
                                        // registration instead of resuming an action.
                                        mIsSendLockBufkeyToLock = true;
                                        sendLockBufToLockCommand(mIntelligentKeyLockBuf);
                                    }else if(mActionMode == 30) {
                                        mIsSendLockBufkeyToLock = true;
                                        mNormalDisconnected = false;
                                        sendLockBufToLockCommand(mIntelligentKeyLockBuf);
                                    }else if(mActionMode == 22){
                                        sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
                                    }else if(mActionMode == 28){
                                        sendSyncLockThemeCommand(mLockThemeSyncType, mSetLockThemeId);
                                    }else if(mActionMode == 37){
                                        sendLockInfoCommand(39);
                                    }else if(mActionMode == 36) {
                                        sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                                    }else if(mActionMode == 9){
                                        sendUtcTimeCommand(mSyncTime, mSyncTimezone, mSyncDstOffset);
                                    }else if(mActionMode == 11){
                                        sendBatteryCommand();
                                    }else if(mActionMode == 42){
                                        sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                                    }else if(mActionMode == 14){
                                        sendSyncFingerPrintList();
                                    }
                                }
                            }
                        }
                    } else if (map.containsKey(87)) {
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdID = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(87);
                        int addPwdError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        // The pending password gets the lock's id and stage 3, and its plain value
                        // is blanked. This happens even when the add failed.
                        if (mNeedAddPwd != null) {
                            mNeedAddPwd.setId(mPwdId);
                            mNeedAddPwd.setOperation_stage(3);
                            mNeedAddPwd.setPwdValue("");
                        }
                        if (addPwdError == 1000 || addPwdError == 1101) {
                            MyLogger.ddLog(TAG).e("---------write pwd to lock success---------");
                            sendRemoteRspCommand(cmdID, 0,2);
                        } else {
                            // Codes 1002 and 1003 are reported as a too-similar password, and
                            // every other code as a failed add. This single-add branch does not
                            // clear mOperatePwdCallback.
                            if (addPwdError == 1002 || addPwdError == 1003) {
                                if(mOperatePwdCallback!=null){
                                    mOperatePwdCallback.onError(addPwdError, "添加密码相似");
                                }
                            } else {
                                if(mOperatePwdCallback!=null){
                                    mOperatePwdCallback.onError(addPwdError, "添加密码失败");
                                }
                            }
                        }
                    } else if (map.containsKey(88)) {//删除密码返回结果
                        MyLogger.ddLog(TAG).e("删除密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(88);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deletepwdError:" + deleteError + " deletepwdId:" + mPwdId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deleteError, "删除密码失败");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(161)) {//更新
                        MyLogger.ddLog(TAG).e("更新密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        // This logs the id left by the previous result; it is replaced just below.
                        MyLogger.ddLog(TAG).e("pwdId:"+mPwdId);
                        byte[] blekeyResultByte = (byte[])map.get(161);
                        int updateKeyError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("更新密码返回结果 mPwdId:"+mPwdId+", pwdError:"+updateKeyError);
                        if(updateKeyError == 1000){
                            sendRemoteRspCommand(cmdId, 0 ,6);
                        }else{
                            if(mOperatePwdCallback!=null){
                                mOperatePwdCallback.onError(updateKeyError, "update pwd fail");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(177)) {
                        MyLogger.ddLog(TAG).e("批量添加密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] add_pwd_result = (byte[]) map.get(177);
                        MyLogger.ddLog(TAG).e("add_pwd_result:"+ BytesUtilsBE.byte2HexStr(add_pwd_result));
                        HashMap add_pwd_result_map ;
                        if(mL2HeaderVersion == 7) {
                            add_pwd_result_map = BleStack.originalDataToMapIDSquare(add_pwd_result);
                        }else {
                            add_pwd_result_map = BleStack.originalDataToMap(add_pwd_result);
                        }
                        // The batch result is nested: tag 131 holds the error, tag 204 holds a
                        // password result with a two-byte id under tag 73, and tag 203 holds a BLE
                        // key result. If neither 204 nor 203 is present, nothing is reported.
                        byte[] blekeyResultByte = (byte[])add_pwd_result_map.get(131);
                        int errorCode = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        MyLogger.ddLog(TAG).e("add_pwd_result err_code:"+errorCode);
                        if(add_pwd_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])add_pwd_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(73);
                            mPwdId = BytesUtilsBE.getShort(password_id_bytes[0],password_id_bytes[1]);
                            MyLogger.ddLog(TAG).e("add_pwd_result password id :"+mPwdId);
                            if (mNeedAddPwd != null) {
                                mNeedAddPwd.setId(mPwdId);
                                mNeedAddPwd.setOperation_stage(3);
                                mNeedAddPwd.setPwdValue("");
                            }
                            if (errorCode == 1000 || errorCode == 1101) {
                                MyLogger.ddLog(TAG).e("---------write pwd to lock success---------");
                                sendRemoteRspCommand(cmdId, 0,2);
                            } else {
                                if (errorCode == 1002 || errorCode == 1003) {
                                    if(mOperatePwdCallback!=null){
                                        mOperatePwdCallback.onError(errorCode, "添加密码相似");
                                        mOperatePwdCallback = null;
                                    }
                                } else {
                                    if(mOperatePwdCallback!=null){
                                        mOperatePwdCallback.onError(errorCode, "添加密码失败");
                                        mOperatePwdCallback = null;
                                    }
                                }
                            }
                        }else if(add_pwd_result_map.containsKey(203)) {
                            MyLogger.ddLog(TAG).e("---------write blekey to lock success---------");
                            addBlekeyResultHandle(errorCode,BytesUtilsBE.byteInt(cmdIdByteString) );
                        }

                    }else if (map.containsKey(178)) {
                        MyLogger.ddLog(TAG).e("批量删除密钥返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(178);
                        HashMap delete_pwd_result_map ;
                        if(mL2HeaderVersion == 7) {
                            delete_pwd_result_map = BleStack.originalDataToMapIDSquare(blekeyResultByte);
                        }else {
                            delete_pwd_result_map = BleStack.originalDataToMap(blekeyResultByte);
                        }
                        byte[] blekeyResultByte2 = (byte[])delete_pwd_result_map.get(131);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte2[0], blekeyResultByte2[1]);

                        if(delete_pwd_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])delete_pwd_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(70);
                            // The same slot-to-id rule as for single deletes applies: 50 or less
                            // adds 999, otherwise 3849. If tag 204 is missing, mPwdId keeps
                            // whatever the last result set.
                            mPwdId = BytesUtilsBE.byteToInt(password_id_bytes[0]);
                            //门锁槽位号换算为密码id
                            if(mPwdId<=50){
                                mPwdId +=999;
                            }else{
                                mPwdId +=3849;
                            }

                        }
                        MyLogger.ddLog(TAG).e("deleteKeyError:" + deleteError + " deleteKeyId:" + mPwdId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deleteError, "删除密钥失败");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(186)) {//更新
                        MyLogger.ddLog(TAG).e("更新密钥返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] update_key_result = (byte[]) map.get(186);
                        HashMap update_key_result_map;
                        if(mL2HeaderVersion == 7) {
                            update_key_result_map = BleStack.originalDataToMapIDSquare(update_key_result);
                        }else {
                            update_key_result_map = BleStack.originalDataToMap(update_key_result);
                        }
                        byte[] blekeyResultByte2 = (byte[])update_key_result_map.get(131);
                        int updateKeyError = BytesUtilsBE.getShort(blekeyResultByte2[0], blekeyResultByte2[1]);
                        if(update_key_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])update_key_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(70);
                            // Same slot conversion as above, for example slot 10 becomes 1009 and
                            // slot 60 becomes 3909. If tag 204 is missing, the previous mPwdId is
                            // reported.
                            mPwdId = BytesUtilsBE.byteToInt(password_id_bytes[0]);
                            if(mPwdId<=50){
                                mPwdId +=999;
                            }else{
                                mPwdId +=3849;
                            }

                        }
                        MyLogger.ddLog(TAG).e("updateKeyError:" + updateKeyError + " updateKeyId:" + mPwdId);
                        if (updateKeyError == 1000) {
                            sendRemoteRspCommand(cmdId, 0,6);
                        } else {
                            if(mOperatePwdCallback!=null){
                                mOperatePwdCallback.onError(updateKeyError, "updateKey fail");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(96)) {//删除智能钥匙返回结果
                        MyLogger.ddLog(TAG).e("删除智能钥匙返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(96);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mDeleteIntelligentKyeId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deleteIntelligentkeyError:"+deleteError+" deleteIntelligentKeyId:"+mDeleteIntelligentKyeId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId,0,5);
                        } else {
                            // The delete-smart-key callback is not cleared on failure.
                            if (mDeleteIntelligentKeyCallback != null) {
                                mDeleteIntelligentKeyCallback.onError(deleteError, "删除sKey失败");
                            }
                        }
                    } else if (map.containsKey(163)) {
                        byte[] updateNotifyFlagByte = (byte[]) map.get(163);
                        // The notify flag is read and not used, and no acknowledgement is sent for
                        // this tag.
                        BytesUtilsBE.getShort(updateNotifyFlagByte[0], updateNotifyFlagByte[1]);
                    }
                    break;

                // Mode 7 answers with a battery request. Modes other than -1 and 9 may report a
                // theme set or a Wi-Fi setup. Modes -1 and 9 report time sync from the clear error
                // code, without clearing the callback. Decryption below runs for every mode.
                case 145:
                    if(mActionMode == 7){
                        sendBatteryCommand();
                    }else if(mActionMode != -1 && mActionMode != 9){
                        if(mActionMode == 28 && mLockThemeSyncType == 1 && mSyncLockThemesCallback != null){
                            mSyncLockThemesCallback.onSuccess("设置门锁主题成功");
                            mIsFirstDisconnect = false;
                        }else if(mActionMode == 40 && mSetApInfoCallback != null){
                            BleCmdEncryptRet cmdEncryptRet2= (BleCmdEncryptRet)cmd;
                            // The Wi-Fi result is one-shot, and the connection is dropped after
                            // either outcome.
                            if(cmdEncryptRet2.errorCode == 0){
                                mSetApInfoCallback.onSuccess(true);
                                mSetApInfoCallback = null;
                            }else {
                                mSetApInfoCallback.onError(cmdEncryptRet2.errorCode, "连接WiFi超时");
                                mSetApInfoCallback = null;
                            }
                            disBleConnect();
                        }
                    }else if (mSyncTimeCallback != null) {
                        if(cmd.errorCode == 0){
                            mSyncTimeCallback.onSuccess();
                        }else{
                            mSyncTimeCallback.onError(cmd.errorCode, "同步时间失败");
                        }
                    }
                    BleCmdEncryptRet ret = (BleCmdEncryptRet) cmd;
                    long timeStamp = ret.timeStamp;
                    MyLogger.ddLog(TAG).e("L2_CMD_SET_DEVICE_STATUS error code  is: " + ret.errorCode);

                    HashMap map3 = null;
                    if(mDeviceInfoManger.getBleKey(mCurUuid) != null){
                        // Here the IDSquare routine is chosen by mUseProtocolType 2, not by header
                        // version 7. With no cached key for mCurUuid, or with protocol 0, map3
                        // stays null and the frame is ignored.
                        if(mUseProtocolType == 1){
                            MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            map3 = StackL2.decryptDataNewProtocol(ret.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }else if(mUseProtocolType == 2) {
                            map3 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                    ret.encryptData,
                                    ret.signData,
                                    cmd.nonce);
                        }
                    }

                    if(map3 == null){
                        break;
                    }
                    // ble_err_code stays -1 when tag 1 is missing or empty, so mode 18 then
                    // reports -1 as the error.
                    int ble_err_code = -1;
                    if(map3.containsKey( 1 )){
                        byte[] ble_err_code_map = (byte[]) map3.get( 1 );
                        if(ble_err_code_map !=null && ble_err_code_map.length > 0){
                            MyLogger.ddLog(TAG).d("ble_err_code: " + DingTextUtils.convertToHexString(ble_err_code_map));
                            ble_err_code = ble_err_code_map[0] & 0xFF;
                        }
                    }

                    if (mActionMode == 18) {
                        if (mVoiceSizeCallback != null) {
                            mIsFirstDisconnect = false;
                            if(ble_err_code == 0){
                                mVoiceSizeCallback.onSuccess("设置门锁状态成功");
                                mVoiceSizeCallback = null;
                            }else {
                                // In mode 18, error 12 gives 5023 and error 1 gives 5021; other
                                // codes are passed through as they are. Error 13 starts
                                // calibration sync and keeps the callback for its result.
                                if(ble_err_code == 12){//未处理完逻辑
                                    mVoiceSizeCallback.onError(Constants.YD_BLE_ERROR_LOCK_PROCESSING_UNCOMPLETED,"门锁还没处理完逻辑："+ ble_err_code);
                                    mVoiceSizeCallback = null;
                                }else if(ble_err_code == 13){
                                    syncLockCalibrateStatus(1);
                                }else if(ble_err_code == 1){
                                    mVoiceSizeCallback.onError(Constants.YD_BLE_ERROR_SET_LOCK_STATUS, "设置门锁状态失败：" + ble_err_code);
                                    mVoiceSizeCallback = null;
                                }else{
                                    mVoiceSizeCallback.onError(ble_err_code, "设置门锁状态失败：" + ble_err_code);
                                    mVoiceSizeCallback = null;
                                }

                            }
                        }
                    }
                    break;
                case 150:
                    MyLogger.ddLog(TAG).i("handleCommand -- L2_CMD_REQUEST_REMOTE_SERVICE" );
                    break;

                case 161:
                    // Each sign error code picks a message, and all of them end in
                    // callBackDisconnect with the raw code. Code 6 also updates the server reset
                    // state, whose reply can reach mGeneralCallback after the disconnect callback.
                    int errorCode = ((BleCmdSignErrorRet)cmd).errorCode;
                    String erroMessage;
                    if(errorCode == 50){
                        erroMessage = "签名错误" ;
                    }else if(errorCode == 2){
                        erroMessage = "锁时间错误" ;
                    }else if(errorCode == 6){
                        HttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... obj) {
                                if(mGeneralCallback!=null){
                                    mGeneralCallback.onError(6, "门锁已被重置");
                                }
                            }

                            @Override
                            public void onError(int code, String reason) {
                                if(mGeneralCallback!=null){
                                    mGeneralCallback.onError(code, reason);
                                }
                            }

                            @Override
                            public void onWrong(String message) {
                            }
                        });
                        erroMessage = "锁已经被重置";
                    }else if(errorCode == 52){
                        erroMessage = "权限错误"  ;
                    }else if(errorCode == 53){
                        erroMessage = "ID2解密错误"  ;
                    }else if(errorCode == 17){
                        erroMessage = "keypad已重置"  ;
                    }else{
                        erroMessage = "ble error";
                    }

                    MyLogger.ddLog(TAG).e("L2_CMD_POST_SIGN_ERROR_INFO errorCode: " + errorCode + ", errorMessage: " + erroMessage);

                    callBackDisconnect(0, errorCode, erroMessage);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * 设备注册到服务器，成功后下发uuid
     */
    private void deviceRegistToServer(BleCmdRequestConfigRet bleCmdRequestConfigRet) {
        DeviceRegistReq req = new DeviceRegistReq();
        req.setDid(bleCmdRequestConfigRet.did);
        req.setModel(bleCmdRequestConfigRet.model);
        req.setMac(bleCmdRequestConfigRet.mac);
        req.setSn(bleCmdRequestConfigRet.sn);
        NetDeviceRegistManager.getInstance().deviceRegist(req, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    DeviceRegistRes res = (DeviceRegistRes) t;
                    // On success, the raw data from the server is forwarded to the lock as the
                    // uuid command.
                    sendUuidCommand(res.getData().getRawData());
                }
            }
        });
    }

    /**
     * 上报门锁返回的uuid下发结果
     */
    private void sendUuidResultToServer(byte[] errCodeBytes) {
        try {
            // Base64.DEFAULT inserts line breaks, and the replace strips all whitespace, so the
            // server receives a single line.
            String raw = Base64.encodeToString(errCodeBytes, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            MyLogger.ddLog(TAG).d("send uuid result to server  raw: " + raw);
            NetDeviceRegistManager.getInstance().bleDataProcess(raw, new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean result, Object t) {
                    if (result) {
                        mBindMethodCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_CONFIG_SUCCESS, "下发uuid成功");
                        BleDataProcessRes res = (BleDataProcessRes) t;
                        // The uuid must be stored before userBindToServer, which reads the field.
                        uuid = res.getData().getUuid();
                        userBindToServer();
                    } else {
                        bindFailCallback(Constants.YD_BLE_PROGRESS_CODE_BIND_FAILED, (String) t);
                    }
                }
            });
        } catch (Exception e) {
            MyLogger.ddLog(TAG).d("send uuid result to server  e: " + e);
        }
    }

    /**
     * This step binds the user to the uuid reported by the lock. On success it requests a new
     * Bluetooth key, and on failure it ends the bind with 6009.
     */
    private void userBindToServer() {
        NetDeviceRegistManager.getInstance().userBind(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    resetBleKey();
                } else {
                    bindFailCallback(Constants.YD_BLE_PROGRESS_CODE_BIND_FAILED, (String) t);
                }
            }
        });
    }

    /**
     * 获取新的蓝牙钥匙并下发给门锁
     */
    private void resetBleKey() {
        NetDeviceRegistManager.getInstance().resetBleKey(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    mBindMethodCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_BLEKEY_START, "开始下发蓝牙钥匙");
                    BleKeyRes res = (BleKeyRes) t;
                    // The key and its id are kept before the command is sent, because later lock
                    // responses are decrypted with blekey.
                    blekey = res.getData().getBleKey();
                    blekeyid = res.getData().getBleKeyId();
                    // The key is stored locally under the current uuid.
                    setLocalBleKey(uuid, res);
                    sendBleKeyCommand(res.getData().getRawData());
                } else {
                    bindFailCallback(Constants.YD_BLE_PROGRESS_CODE_BIND_FAILED, (String) t);
                }
            }
        });
    }

    /**
     * 门锁加密数据响应
     */
    private void sendBleKeyResult(BleCmdEncryptRet bleCmdEncryptRet) {
        // Without encrypted data, only command 200 continues, and it sends the auth info using the
        // returned public key.
        if (bleCmdEncryptRet.encryptData == null) {
            if (bleCmdEncryptRet.bleCmd == 200) {
                sendAuthInfoCommand(bleCmdEncryptRet.publicKey);
            }
            return;
        }
        // Responses with encryption id 997 are decrypted with the session key. All others use the
        // new-protocol decryption with blekey, which resetBleKey must have set first.
        if (bleCmdEncryptRet.encryptionId == 997) {
            //使用会话密钥解密
            HashMap map = StackL2.decryptData(bleCmdEncryptRet.encryptData, uuid, sessionKeyBytes);
            if (map.containsKey(10)) {
                int bleCmd = BytesUtilsBE.getShort(((byte[]) map.get(10))[0], ((byte[]) map.get(10))[1]);
                int errCode = BytesUtilsBE.getShort(((byte[]) map.get(131))[0], ((byte[]) map.get(131))[1]);
                MyLogger.ddLog(TAG).i("device control session key ble cmd: " + bleCmd + ", err code: " + errCode);
                // The callback is cleared after use, so this success is reported at most once.
                if (bleCmd == 201 && errCode == 1000) {
                    if (mSetApInfoCallback != null) {
                        mSetApInfoCallback.onSuccess("ble login success");
                        mSetApInfoCallback = null;
                    }
                }
            }
            return;
        }
        HashMap map = StackL2.decryptDataNewProtocol(bleCmdEncryptRet.encryptData, uuid, bleCmdEncryptRet.timeStamp,
                blekey);
        if (map != null) {
            // Tag 177 is checked before tag 10. A response carrying both is handled only as the
            // key-result step.
            if (map.containsKey(177)) {
                HashMap subMap = BleStack.originalDataToMapIDSquare((byte[]) map.get(177));
                if (subMap.containsKey(131)) {
                    byte[] errorValue = (byte[]) subMap.get(131);
                    // Only 1000 in the nested tag 131 moves the bind on to setting the lock time.
                    if (BytesUtilsBE.getShort(errorValue[0], errorValue[1]) == 1000) {
                        sendTimeToLock();
                    }
                }
            } else if (map.containsKey(10)) {
                int bleCmd = BytesUtilsBE.getShort(((byte[]) map.get(10))[0], ((byte[]) map.get(10))[1]);
                int errCode = BytesUtilsBE.getShort(((byte[]) map.get(131))[0], ((byte[]) map.get(131))[1]);
                MyLogger.ddLog(TAG).i("device control ble cmd: " + bleCmd + ", err code: " + errCode);
                // Commands 20 and 22 continue the bind flow: 20 sends the register-finish command
                // and 22 reports bind completion to the server.
                if (bleCmd == 20) {
                    sendRegisterFinishCommand();
                } else if (bleCmd == 22) {
                    deviceBindFinishToServer();
                } else if (bleCmd == 202) {
                    // The Wi-Fi callback is cleared before the disconnect, so success is reported
                    // once.
                    if (mSetApInfoCallback != null) {
                        mSetApInfoCallback.onSuccess("set wifi success");
                        mSetApInfoCallback = null;
                    }
                    disBleConnect();
                } else if (bleCmd == 21) {
                    // The battery level is the first byte of tag 16, read as an int.
                    int battery = BytesUtilsBE.byteToInt(((byte[]) map.get(16))[0]);
                    MyLogger.ddLog(TAG).i("device control battery: " + battery);
                    if (mBatteryCallback != null) {
                        mBatteryCallback.onSuccess(battery);
                    }
                }
            }
        }
    }

    /**
     * 从服务器获取时间后下发给门锁
     */
    private void sendTimeToLock() {
        // The time comes from the server, not from the phone clock.
        NetDeviceRegistManager.getInstance().getTime(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    TimeRes res = (TimeRes) t;
                    // The lock gets the server time, the phone's current timezone and 0.
                    sendUtcTimeCommand(res.getData().getTime(), DingUtils.getPhoneCurrentTimezone(true), 0);
                } else {
                    bindFailCallback(Constants.YD_BLE_PROGRESS_CODE_BIND_FAILED, (String) t);
                }
            }
        });
    }

    private void deviceBindFinishToServer() {
        NetDeviceRegistManager.getInstance().deviceBindFinish(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    DeviceRegistFinishRes res = (DeviceRegistFinishRes) t;
                    // The bind callback is cleared after success, so the final result is delivered
                    // once.
                    mBindMethodCallback.onSuccess(Constants.YD_BLE_PROGRESS_CODE_BIND_SUCCESS, "device bind success", res);
                    mBindMethodCallback = null;
                } else {
                    bindFailCallback(Constants.YD_BLE_PROGRESS_CODE_BIND_FAILED, (String) t);
                }
            }
        });
    }

    /**
     * 门锁下发响应
     * @param bleCmdRet
     */
    private void customEncryptOTAProcess(HashMap<Integer, byte[]> dataMap,int bleCommand,int errorCode, BleCmdPostDeviceRet bleCmdRet) {
        int ble_cmd_id = bleCommand;
        // If the caller passes -1 and tag 223 is absent, the id stays -1 and no branch below
        // handles the response.
        if(ble_cmd_id == -1){
            //命令码为-1时，从返回数据中解析cmd_id
            if(bleCmdRet.map.containsKey(223)){
                byte[] data = bleCmdRet.map.get(223);
                ble_cmd_id = BytesUtilsBE.getShort(data[0], data[1]);
            }
        }

        MyLogger.ddLog(TAG).i("encrypt ota ble_cmd_id :"+ble_cmd_id);
        if (ble_cmd_id == 1310) {
            MyLogger.ddLog(TAG).i("门锁准备OTA 11 Response");
            //门锁进入OTA准备好了
            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                // The first byte is masked to read it as unsigned, giving 0 to 255.
                ota_type = dataMap.get(58)[0] & 0xFF;
                MyLogger.ddLog(TAG).i("门锁准备OTA Response bleCmdRet2.errorCode: " + bleCmdRet.errorCode);
                if (mUpdateFirmwareCallback != null) {
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_START_OTA,"" + ota_type);
                }
            }

        } else if (ble_cmd_id == 1301) {
            MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
            //主控或者指纹开始文件传输下发OTA数据
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;

            }
            if (ota_type == 1) {
                if (dataMap.containsKey(56)) {
                    mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
                }
                if (dataMap.containsKey(57)) {
                    mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                            dataMap.get(57)[1]);
                }
                if (dataMap.containsKey(216)) {
                    mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                            dataMap.get(216)[1]);
                }

                MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
                // Tag 56 gives the offset, 57 the packet length and 216 the count. Each keeps its
                // previous value when its tag is missing.
                if (errCode == 1000 || errCode == 1303) {
                    if (!isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "dfu fail");
                        return;
                    }
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT, "" + (mAppFileOffset * 100 / mOtaAppFileByte.length));
                    byte[] dataSend = new byte[mPackageLength];
                    MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    // The local offset is advanced after sending. The next response replaces it
                    // whenever the response carries tag 56.
                    mAppFileOffset += mPackageLength;
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }

            } else if (ota_type == 7) {
                if (dataMap.containsKey(56)) {
                    mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
                }
                if (dataMap.containsKey(57)) {
                    mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                            dataMap.get(57)[1]);
                }
                if (dataMap.containsKey(216)) {
                    mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                            dataMap.get(216)[1]);
                }

                MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
                // Only 1000 sends the next packet for type 7. 1306 ends the transfer as a success,
                // and any other code stops it.
                if (errCode == 1000) {
                    if (!isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "dfu fail");
                        return;
                    }
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT, "" + (mAppFileOffset * 100 / mOtaAppFileByte.length));
                    byte[] dataSend = new byte[mPackageLength];
                    MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else if (errCode == 1306) {
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH, "指纹固件下载完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    //其他错误直接返回 不再下发升级指令
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级指纹 :" + errCode);
                }
            } else if (ota_type == 6 || ota_type == 12) {
                //断开连接后扫描新的蓝牙地址进行OTA
                disBleConnect();
                MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                if (ble_cmd_id == 1301) {
                    // This branch reads the errorCode argument, not the tag-131 value parsed
                    // above.
                    if (errorCode == 1000) {
                        // The scan for the new Bluetooth address runs 10 seconds after the
                        // disconnect above.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanNewMacForOtaBle();
                            }
                        }, 10000L);
                    } else if (errorCode == 1307) {
                        if (mUpdateFirmwareCallback != null) {
                            mUpdateFirmwareCallback.onError(Constants.YD_BLE_ERROR_LOCK_LOW_BATTERY, "lock low battery");
                        }
                    } else {
                        if (mUpdateFirmwareCallback != null) {
                            mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "dfu fail");
                        }
                    }
                }
            }

        } else if (ble_cmd_id == 1303) {
            MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");

            //主控或者指纹传输完成
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;
            }
            // For type 7 the end response is reported as success without checking errCode.
            if (ota_type == 7) {
                MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH, "指纹升级完成");
                mUpdateFirmwareCallback.onSuccess();
            } else {
                //门锁结束OTA 主控下载完成
                if (errCode == 1000) {
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH, "主控升级完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }
            }

        } else if (ble_cmd_id == 1302) {
            MyLogger.ddLog(TAG).i("Trans data Response");
            //主控或者指纹开始文件传输下发OTA数据
            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;
            }


            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            if (dataMap.containsKey(56)) {
                mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
            }
            if (dataMap.containsKey(57)) {
                mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                        dataMap.get(57)[1]);
            }
            if (dataMap.containsKey(216)) {
                mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                        dataMap.get(216)[1]);
            }
            MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
            MyLogger.ddLog(TAG).e("mAppFileOffset===" + mAppFileOffset + "mPackageLength===" + mPackageLength + "mOtaAppCount==" + mOtaAppCount);
            if (errCode == 1000 || errCode == 1303) {
                // The range is checked with length 0 because the last packet may be shorter than
                // mPackageLength. The else branch below then sends only the remainder.
                if (mPackageLength < 0 || !isOtaRangeValid(mAppFileOffset, 0)) {
                    mUpdateFirmwareCallback.onError(Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL, "dfu fail");
                    return;
                }
                // The percentage uses int arithmetic and truncates. An offset of 512 in a
                // 2048-byte file gives 25.
                int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT, "" + progress);
                if (mOtaAppFileByte.length - mAppFileOffset >= mPackageLength) {
                    byte[] dataSend = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    MyLogger.ddLog(TAG).e(TAG + "_" + "ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else {
                    //最后一个包
                    MyLogger.ddLog(TAG + "_" + "ota").e("最后一个包");
                    // For the last packet, the remainder is copied instead of a full packet. With
                    // a 1000-byte file, offset 900 and packet length 256, 100 bytes are sent and
                    // the offset is pinned to 1000.
                    byte[] dataSend = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).e(TAG + "_" + "ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset = mOtaAppFileByte.length;
                }
            } else {
                //其他错误直接返回 不再下发升级指令
                mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
            }
        } else if (ble_cmd_id == 1305) {
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            MyLogger.ddLog(TAG).i("sync lock firmware version result errCode: " + errCode);
            // Only 1000 is passed on as success; every other code goes to onError.
            if(errCode == 1000){
                mSyncLockFirmwareVersion.onSuccess();
            }else{
                mSyncLockFirmwareVersion.onError(errCode,"sync lock firmware version fail");
            }
        }
    }

    private boolean isOtaRangeValid(int offset, int length) {
        // The subtraction form keeps offset + length from overflowing int. With a 1000-byte file,
        // offset 900 and length 200 fail because 200 > 100. An offset equal to the file length
        // passes only with length 0.
        return mOtaAppFileByte != null && offset >= 0 && length >= 0
                && offset <= mOtaAppFileByte.length
                && length <= mOtaAppFileByte.length - offset;
    }

    private void customUnencryptOTAProcess(BleCmdPostDeviceRet bleCmdRet) {
        int bleCmdId = -1;
        if (bleCmdRet.map.containsKey(223)) {
            byte[] temp = bleCmdRet.map.get(223);
            bleCmdId = BytesUtilsBE.getShort(temp[0], temp[1]);
        }
        MyLogger.ddLog(TAG).i((new StringBuilder()).append("unencrypt ota ble_cmd_id :").append(bleCmdId).toString());
        if (bleCmdId == 1310) {
            //准备OTA回复
            MyLogger.ddLog(TAG).i((new StringBuilder()).append("门锁准备OTA Response").toString());
            if (bleCmdRet.map.containsKey(58)) {
                int cur_errCode = bleCmdRet.map.get(58)[0] & 0x000000FF;
                MyLogger.ddLog(TAG).i((new StringBuilder()).append("门锁准备OTA Response bleCmdRet2.errorCode: ").append(bleCmdRet.errorCode).toString());
                if (mUpdateFirmwareCallback != null) {
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_START_OTA, "" + cur_errCode);
                }
            }

        } else if (bleCmdId == 1301) {
            MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
            int errCode = -1;
            int otaType = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            switch (otaType) {
                case 12:
                case 6: {
                    disBleConnect();
                    MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                    scanNewMacForOtaBle();

                }
                break;

                case 10:
                case 1: {
                    if (bleCmdRet.map.containsKey(56)) {
                        mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
                    }
                    if (bleCmdRet.map.containsKey(57)) {
                        byte[] temp = bleCmdRet.map.get(57);
                        mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }
                    if (bleCmdRet.map.containsKey(216)) {
                        byte[] temp = bleCmdRet.map.get(216);
                        mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }

                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);
                    if ((errCode == 1000 || errCode == 1303) && !isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
                    } else if (errCode == 1000 || errCode == 1303) {
                        mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT,"" + mAppFileOffset * 100 / mOtaAppFileByte.length);
                        byte[] mOtaPak = new byte[mPackageLength];
                        MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);

                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                        YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);

                        mAppFileOffset += mPackageLength;
                    } else {
                        mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                    }
                }
                break;
                case 7: {
                    if (bleCmdRet.map.containsKey(56)) {
                        mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
                    }
                    if (bleCmdRet.map.containsKey(57)) {
                        byte[] temp = bleCmdRet.map.get(57);
                        mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }
                    if (bleCmdRet.map.containsKey(216)) {
                        byte[] temp = bleCmdRet.map.get(216);
                        mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }

                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);
                    if (errCode == 1000 && !isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
                    } else if (errCode == 1000) {
                        mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT,"" + mAppFileOffset * 100 / mOtaAppFileByte.length);
                        byte[] mOtaPak = new byte[mPackageLength];
                        MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);

                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                        YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);

                        mAppFileOffset += mPackageLength;
                    } else if (errCode == 1306) {
                        mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH,"指纹固件下载完成");
                        mUpdateFirmwareCallback.onSuccess();
                    } else {
                        mUpdateFirmwareCallback.onError(errCode, "响应开始升级指纹 :" + errCode);
                    }
                }
                break;
                default:
                    break;
            }

        } else if (bleCmdId == 1302) {
            MyLogger.ddLog(TAG).i("Trans data Response");
            int otaType = -1;
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(56)) {
                mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
            }
            if (bleCmdRet.map.containsKey(57)) {
                byte[] temp = bleCmdRet.map.get(57);
                mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(216)) {
                byte[] temp = bleCmdRet.map.get(216);
                mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);

            if ((errCode == 1000 || errCode == 1303) && (mPackageLength < 0 || !isOtaRangeValid(mAppFileOffset, 0))) {
                mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
            } else if (errCode == 1000 || errCode == 1303) {
                int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT,"" + progress);
                byte[] mOtaPak;
                if (mOtaAppFileByte.length - mAppFileOffset >= mPackageLength) {
                    mOtaPak = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                    MyLogger.ddLog(TAG).e(TAG + "_ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else {
                    MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                    mOtaPak = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).e(TAG + "_ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset = mOtaAppFileByte.length;
                }
            } else {
                mUpdateFirmwareCallback.onError(errCode, "响应传输固件包 :" + errCode);
            }

        } else if (bleCmdId == 1303) {
            MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }

            int otaType = -1;
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            if (otaType == 0x07) {
                MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH,"指纹升级完成");
                mUpdateFirmwareCallback.onSuccess();
            } else {
                if (errCode == 1000) {
                    mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH,"主控升级完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }
            }
        } else if (bleCmdId == 1305) {
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            MyLogger.ddLog(TAG).i("sync lock firmware version result " + "errCode: " + errCode);
            if (errCode == 1000) {
                mSyncLockFirmwareVersion.onSuccess();
            } else {
                mSyncLockFirmwareVersion.onError(errCode, "sync lock firmware version fail");
            }
        }
    }

    private void oldServiceHistoryProcessing(final HashMap<Integer, byte[]> map) {
        byte[] data = map.get(0x71);
        MyLogger.ddLog(TAG).e("历史记录列表返回结果: " + BytesUtilsBE.byte2HexStr(data));
        //设置历史记录总长度
        byte[] byteHistoryNum = map.get(0xf1);
        int returnHistoryNum = BytesUtilsBE.getShort(byteHistoryNum[0], byteHistoryNum[1]);
        MyLogger.ddLog(TAG).e("本次返回记录条数：" + returnHistoryNum);
        if (mHistoryNum == -1) {
            mHistoryNum = returnHistoryNum;
        }
        ArrayList<OpenDoorHistoryInfo> openDoorHistoryInfos;
        if (mL2HeaderVersion == 7) {
            openDoorHistoryInfos = StackL2.parseHistoryListIDSquare(data);
        } else {
            openDoorHistoryInfos = StackL2.parseLockHistoryList(data);
        }
        if (openDoorHistoryInfos != null) {
            mOpenDoorHistory.addAll(openDoorHistoryInfos);
        }

        if (returnHistoryNum == 0) {
            //倒转list
            Collections.reverse(mOpenDoorHistory);
            List<OpenDoorHistoryInfo> localHistory = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
            mOpenDoorHistory.addAll(localHistory);
            DeviceInfoManager.getInstance(mContext).syncHistoryToFile(mOpenDoorHistory, mCurUuid);
            if (mActionMode == 6) {
                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");
                    ArrayList<OpenDoorHistoryInfo> localSavedHistories = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(this.mCurUuid);
                    long finalLocalLastTime = 0L;
                    if (localSavedHistories == null || localSavedHistories.size() == 0) {
                        finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                    } else {
                        finalLocalLastTime = localSavedHistories.get(0).getTime() / 1000;
                    }

                    final long finalLocalLastTime1 = finalLocalLastTime;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendTimeCommand(finalLocalLastTime1);
                        }
                    }, 500);

                    mHistoryNum = -1;
                } else {
                    if (mActionMode == 6) {
                        if (mHistoryCallback != null) {
                            mHistoryCallback.onProgress(Constants.YD_BLE_ERROR_CODE_SUCCESS,"同步历史记录成功");
                            mHistoryCallback.onSuccess(mOpenDoorHistory);
                        }
                    }
                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");

                    mHttpMethod4C.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

                        @Override
                        public void onSuccess(Object... objs) {
                            int result = (int) objs[0];
                            if (result == 0) {
                                long latestHistoryTimeStamp = (long) objs[1];
                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    int index = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    List<OpenDoorHistoryInfo> uploadhistory = new ArrayList<>();
                                    uploadhistory = mOpenDoorHistory.subList(index, mOpenDoorHistory.size());
                                    historyBatchUpload(uploadhistory);

                                } else if (mOpenDoorHistory.size() == 0 && mHistoryCallback != null) {
                                    mHistoryCallback.onProgress(Constants.YD_BLE_ERROR_CODE_SYN_HISTORY_SUCCESS,"上传开门历史记录成功");
                                    mHistoryCallback = null;
                                }
                                MyLogger.ddLog(TAG).e("向锁发送删除锁里的旧的记录的命令");

                            } else if (result == 1004) {
                                Long latestHistoryTimeStamp = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    int index = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    List<OpenDoorHistoryInfo> uploadhistory = new ArrayList<>();
                                    uploadhistory = mOpenDoorHistory.subList(index, mOpenDoorHistory.size());
                                    historyBatchUpload(uploadhistory);
                                    return;
                                }
                                if (result == 4001) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "token 无效");
                                    }
                                } else if (result == 1002) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "网络连接错误");
                                    }
                                } else {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "上传开门历史记录失败");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {

                        }

                        @Override
                        public void onWrong(String message) {

                        }
                    });

                }
            }
        }
    }
    /**
     * 设置成可以常驻通知
     */
    private boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  boolean enable) {
        if (gatt == null) {
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }
        final boolean ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (ret == false) {
            return false;
        }

        final boolean ret2 = gatt.writeDescriptor(descriptor);
        if (ret2 == false) {
            return false;
        }


        boolean success = gatt.setCharacteristicNotification(characteristic,
                enable);

        if (success == false) {
            return false;
        }
        MyLogger.ddLog(TAG).e("set Characteristic Notification successful");

        return true;
    }

    private boolean setCharacteristicNotification2(BluetoothGatt gatt,
                                                   BluetoothGattCharacteristic characteristic,
                                                   boolean enable) {
        if (gatt == null) {
            MyLogger.ddLog(TAG).w("setCharacteristicNotification2 gatt: " + gatt);

            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            MyLogger.ddLog(TAG).w("setCharacteristicNotification2 descriptor: " + descriptor);
            return false;
        }
        final boolean ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (ret == false) {
            MyLogger.ddLog(TAG).w("11 setCharacteristicNotification2 ret: " + ret);
            return false;
        }

        final boolean ret2 = gatt.writeDescriptor(descriptor);
        if (ret2 == false) {
            MyLogger.ddLog(TAG).w("22 setCharacteristicNotification2 ret: " + ret2);
            return false;
        }


        boolean success = gatt.setCharacteristicNotification(characteristic,
                enable);

        if (success == false) {
            MyLogger.ddLog(TAG).w("33 setCharacteristicNotification2 ret: " + success);
            return false;
        }
        MyLogger.ddLog(TAG).w("44 set Characteristic Notification successful");
        return true;
    }

    /**
     * 判断蓝牙是否打开
     *
     * @return 蓝牙是否打开
     */
    public boolean isBluetoothEnabled() {
        MyLogger.ddLog(TAG).i("isBluetoothEnabled : "+mBleAdapter.isEnabled());
        return mBleAdapter.isEnabled();
    }

    private void sendLongLinkCommand() {
        // Command 2 is sent with no parameters, after resetting BleStack.mBuffer.
        BleStack.mBuffer = null;
        HashMap params = new HashMap<>();
        mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), 2, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        sendDataPrepare();

    }

    private byte[] adv_report_parse(byte type, byte[] adv_data) {
        try {
            int adv_len = adv_data.length;
            int datalen;
            // 每个字段: 长度字节 + 类型字节 + 数据
            for (int i = 0; i < adv_len - 1; i += datalen) {
                // Each advertising field is a length byte followed by that many bytes, the first
                // being the type, so the length counts the type byte but not itself.
                datalen = adv_data[i];
                if (adv_data[i + 1] == type) {
                    // The payload excludes the type byte: a length of 3 gives 2 data bytes, copied
                    // from i + 2.
                    datalen--;
                    byte[] data = new byte[datalen];
                    for (int j = 0; j < datalen; j++) {
                        data[j] = adv_data[i + 2 + j];
                    }
                    return data;
                }
                // Step over the length byte as well. For 02 01 06 03 FF AA BB searching type FF, i
                // goes from 0 to 3 and AA BB is returned.
                datalen++;
            }
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            MyLogger.ddLog(TAG).e("adv_report_parse e:"+e);
            return null;
        }
    }


    /**
     * 校准门锁时间
     *
     */
    public void sendTimeCommand(long time) {
        // Resets BleStack.mBuffer and the collected open-door history before command 34 is built.
        BleStack.mBuffer = null;
        mOpenDoorHistory.clear();

        HashMap params = new HashMap<>();

        DingUtils.getYear(time);
        DingUtils.getMonth(time);
        DingUtils.getDay(time);
        DingUtils.getHour(time);
        DingUtils.getMinute(time);
        DingUtils.getSecond(time);

        // Unlike the history request, this value is sent as passed, without dividing by 1000.
        params.put(128, BytesUtilsBE.long2Bytes(time));
        if(mUseProtocolType == 1)
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), 34, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        else if(mUseProtocolType == 2)
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), 34, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());

        sendDataPrepare();


    }

    /**
     * 获取门锁开门历史记录
     *
     * @param callBackTime - 时间(毫秒)
     */
    public void sendLockHistoryCommand(long callBackTime) {
        // History uses its own buffer, data array and offset, so it does not disturb a transfer
        // held in mData.
        BleStack.mLockHistoryBuffer = null;
        HashMap params = new HashMap<>();
        // The lock takes this time in seconds: 1700000000000 ms is sent as 1700000000.
        params.put(128, BytesUtilsBE.long2Bytes(callBackTime / 1000L));
        if(mUseProtocolType == 1)
            mLockHistoryData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), 34, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        else if(mUseProtocolType == 2)
            mLockHistoryData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), 34, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());

        if(mCurGatt == null)
            return;

        BluetoothGattService bluetoothGattService = mCurGatt.getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if(bluetoothGattService == null) {
            MyLogger.ddLog(TAG).e("get bluetoothGattService null");
            return;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("00000002-0000-6b63-6f6c-2e6b636f6f6c"));
        if(null == bluetoothGattCharacteristic)
            return;

        // Written without response; sendLockHistoryData starts from offset 0.
        bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mLockHistoryOffset = 0;
        sendLockHistoryData(mCurGatt, bluetoothGattCharacteristic);
    }

    /**
     * Sends the already built mData in chunks; does nothing if mData, the GATT, the service or the
     * characteristic is missing.
     */
    private void setConfigWifiCommand() {
        if(mData == null) {
            MyLogger.ddLog(TAG).e("send data prepare: data null");
            return;
        }

        MyLogger.ddLog(TAG).d("send data prepare: mData:" + DingTextUtils.convertToHexString(mData));
        if(mCurGatt == null)
            return;

        BluetoothGattService bluetoothGattService = mCurGatt.getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if(bluetoothGattService == null)
        {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartService null");
            return;
        }

        // A different characteristic of the same service that sendLockHistoryCommand writes to.
        BluetoothGattCharacteristic uartROCharatoristic = bluetoothGattService.getCharacteristic(UUID.fromString("00000005-0000-6b63-6f6c-2e6b636f6f6c"));
        if(uartROCharatoristic == null)
        {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartROCharatoristic null");
            return;
        }
        else
        {
            uartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mOffset = 0;
            setConfigWifiData(mCurGatt, uartROCharatoristic);
        }
    }

    private int setConfigWifiData(BluetoothGatt gatt, final BluetoothGattCharacteristic updateDataCharacteristic) {
        // Each call sends exactly one chunk and clears the previously received data.
        mReceivedData = null;
        if(mData == null)
            return -1;

        int remain_length = mData.length - mOffset;
        byte[] send_data;
        // A full mMtu chunk goes out only while more than mMtu bytes remain; exactly mMtu
        // remaining is sent as the last packet. With 45 bytes and mMtu 20 the packets are 20, 20
        // and 5.
        if(remain_length - mMtu  > 0) {
            send_data = new byte[mMtu];
            System.arraycopy(mData, mOffset, send_data, 0, mMtu);
            // The offset advances before the write, so the delayed retry below resends this same
            // chunk from the value already set on the characteristic.
            mOffset += mMtu;
            isLastPackage = false;
        }
        else {
            send_data = new byte[remain_length];
            System.arraycopy(mData, mOffset, send_data, 0, remain_length);
            // Clearing mData ends the transfer; any further call returns -1 until new data is
            // built.
            mData = null;
            mOffset = 0;
            isLastPackage = true;
            // MSG_LOCK_NOT_RESPONSE is scheduled 10 seconds after the last packet unless this transfer was
            // flagged as an ack; the flag is then cleared so it covers only one transfer.
            if(!mIsSendAck)
                mHandler.sendEmptyMessageDelayed(MSG_LOCK_NOT_RESPONSE, 10000L);

            mIsSendAck = false;
        }

        MyLogger.ddLog(TAG).e("send data every is: " + BytesUtilsBE.bytes2HexString(send_data));
        boolean ret = updateDataCharacteristic.setValue(send_data);
        if(!ret) {
            MyLogger.ddLog(TAG).e("bluetoothGattCharacteristic set value error");
            return -1;
        }

        MyLogger.ddLog(TAG).e("send data set value ret: " + ret + ", gatt:" + gatt);
        if(null != gatt)
            ret = gatt.writeCharacteristic(updateDataCharacteristic);

        // Records only the first attempt; the delayed retry does not update it.
        isWriteCharacteristicSuccess = ret;
        if(!ret) {
            MyLogger.ddLog(TAG).e("uart write characteristic error");
            // A failed write gets one retry after 200 ms; if that also fails, MSG_LOCK_NOT_RESPONSE is sent
            // at once, the link is dropped and 6001 is reported.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLogger.ddLog(TAG).e("send data postDelayed");
                    if(mCurGatt != null) {
                        boolean ret = mCurGatt.writeCharacteristic(updateDataCharacteristic);
                        if(!ret) {
                            mHandler.sendEmptyMessage(MSG_LOCK_NOT_RESPONSE);
                            disBleConnect();
                            callBackDisconnect(0, 6001, "send data fail");
                        }

                    }

                }
            }, 200L);
            return -1;
        }

        return 0;
    }

    public void sendRemoteRspCommand(int id, int status, int type) {
        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mUseProtocolType: " + mUseProtocolType + ", mL2HeaderVersion: " + mL2HeaderVersion);
        // Protocol type 1 takes precedence; L2 header version 7 selects the ID square frame even
        // when the protocol type is not 2.
        if(mUseProtocolType == 1)//新协议
            mData = BleStack.constructRemoteRspNewProtocol( mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), id, status, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        else if(mUseProtocolType == 2 || mL2HeaderVersion == 7)//id square协议
            mData = BleStack.constructRemoteRspIDSquare( mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), id, status, mDeviceInfoManger.getBleKey(mCurUuid).getId());

        // seq id 位于数据的第6、7字节
        if(type == 1)
            mSeqIdAddBlekey = BytesUtilsBE.getShort(mData[6], mData[7]);
        else if(type == 2)
            mSeqIdAddPwd = BytesUtilsBE.getShort(mData[6], mData[7]);
        else if(type == 3)
            mSeqIdDeletePwd = BytesUtilsBE.getShort(mData[6], mData[7]);
        else if(type == 5)
            mSeqIdDeleteIntelligentKey = BytesUtilsBE.getShort(mData[6], mData[7]);
        else if(type == 6)
            mSeqIdUpdateKey = BytesUtilsBE.getShort(mData[6], mData[7]);
        else if(type != 4)
            return;

        // Only types 1 to 6 reach here; type 4 is sent without recording a seq id, and any other
        // value returns without sending.
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        if(mCurGatt != null) {
            // When mCurGatt is null, the service found on an earlier call is reused.
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if(mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if(mUartROCharatoristic == null)
        {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        else
        {
            mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mOffset = 0;
            // Sending is deferred by 500 ms and starts from offset 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendData(mCurGatt);
                }
            }, 500L);
        }
    }

    /**
     *
     * @return 获取token值
     */
    public String getAccessToken() {
        // Falls back to the "access_token" preference, or "" when none is stored.
        if(TextUtils.isEmpty(mAccessToken))
            mAccessToken = (String) SPUtil.getInstance(mContext).get("access_token", "");

        return mAccessToken;
    }

    public String getPhoneNum() {
        if(TextUtils.isEmpty(mPhoneNum)) {
            // Without a context the preference cannot be read, so the current value, possibly
            // null, is returned.
            if(mContext == null)
                return mPhoneNum;

            mPhoneNum = (String) SPUtil.getInstance(mContext).get("phone_number", "");
        }
        return mPhoneNum;
    }

    /**
     * 设置手机号码
     * @param context
     * @param phoneNum - 手机号码
     */
    public void setPhoneNum(Context context, String phoneNum) {
        mContext = context;
        mPhoneNum = phoneNum;
        SPUtil.getInstance(mContext).put("phone_number", phoneNum);
        DeviceInfoManager.getInstance(mContext).setUserName();
    }

    public String getCryptSecret() {
        if(TextUtils.isEmpty(mCryptSecret)) {
            // Read from the cache only while the field is empty, so a value set once is not
            // reloaded.
            if(mLockACache != null)
                mCryptSecret = mLockACache.getAsString("valtetro_crypt_secret");
        }
        return mCryptSecret;
    }

    /**
     * 设置加密数据
     * @param  cryptSecret - 加密数据
     */
    public void setCryptSecret(String cryptSecret) {
        mCryptSecret = cryptSecret;
        if(mLockACache != null) {
            mLockACache.put("valtetro_crypt_secret",  cryptSecret);
        }
    }

    /**
     * 设置密钥与IV
     * @param logKey  - 日志key
     * @param logIv   - 日志iv
     * @param centerKey  - center key
     * @param commonIv  - common iv
     */
    public void setSecretKeyIV(String logKey, String logIv, String centerKey, String commonIv) {
        // Nothing is stored when no cache is set. commonIv is kept under "common_key", the key
        // getCommonSecretIV reads.
        if(mLockACache != null) {
            mLockACache.put("secret_key",  logKey);
            mLockACache.put("secret_iv",  logIv);
            mLockACache.put("center_key",  centerKey);
            mLockACache.put("common_key",  commonIv);
        }
    }

    /**
     * 获取使用内存存储的key数据
     * @return key数据
     */
    public String getLogSecretKey() {
        String secretKey = null;
        if(mLockACache != null)
            secretKey = mLockACache.getAsString("secret_key");

        // An empty or missing cached value falls back to a built-in default; the three getters
        // below follow the same rule.
        if(TextUtils.isEmpty(secretKey)) {
            secretKey = "LOG_SECRET_KEY_PLACEHOLDER";
        }

        return secretKey;
    }

    /**
     * 获取使用内存存储的IV数据
     * @return IV数据
     */
    public String getLogSecretIV() {
        String secretIV = null;
        if(mLockACache != null)
            secretIV = mLockACache.getAsString("secret_iv");

        if(TextUtils.isEmpty(secretIV)) {
            secretIV = "locklock";
        }

        return secretIV;
    }

    public String getCenterSecretKey() {
        String secretKey = null;
        if(mLockACache != null)
            secretKey = mLockACache.getAsString("center_key");

        if(TextUtils.isEmpty(secretKey)) {
            secretKey = "CENTER_KEY_PLACEHOLDER";
        }

        return secretKey;
    }

    public String getCommonSecretIV() {
        String secretIV = null;
        if(mLockACache != null)
            secretIV = mLockACache.getAsString("common_key");

        if(TextUtils.isEmpty(secretIV)) {
            secretIV = "0123456789ABCDEF";
        }

        return secretIV;
    }

    public void openLock(final Context context, int openLock, final String uuid, int openType, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).e("---------------start open lock----------------openType: " + openType);
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mOpenLockType = openType;
        mGeneralCallback = actionListener;
        setActionMode(1);
        mIsFirstDisconnect = true;
        // Auto unlock (type 2) sets mOpenLockRssi to -125; other types use -255.
        if(mOpenLockType == 2)//自动开锁
            mOpenLockRssi = -125;
        else
            mOpenLockRssi = -255;

        // The link is reused only when the state is 1 and the connected device's MAC matches
        // mCurrentLockMac; otherwise the flow starts over from getDeviceInfo and reports 5999.
        if(getBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress()) ) {
            //如果已经连上，直接开锁
            if(mCurGatt != null) {
                BleKeyInfo bleKeyInfo = mDeviceInfoManger.getBleKey(mCurUuid);
                // Only openLock 0 acts on an existing connection; other values do nothing here.
                if(openLock == 0) {
                    if(bleKeyInfo != null && bleKeyInfo.getToken() != null) {//本地已有令牌
                        mBleKey = bleKeyInfo;
                        mBleKeyUsed = bleKeyInfo.getUsed();
                        MyLogger.ddLog(TAG).e("open lock local ble used:" + mBleKeyUsed + ", protocol type:" + mUseProtocolType);
                        // With protocol 1 or 2 a used key first requests lock info (39); an unused
                        // key is refreshed from the server, and after that refresh this path sends
                        // no command.
                        if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                            if(mBleKeyUsed == 1) {
                                //新协议先获取锁信息
                                sendLockInfoCommand(39);
                            }
                            else
                                mHttpMethod4C.resetBleToken(context, uuid, new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... args) {
                                        int code = (Integer) args[0];
                                        if(code == 0) {
                                            BleKeyInfo bleKeyInfo = (BleKeyInfo) args[1];
                                            mBleKey = bleKeyInfo;
                                            mBleKeyUsed = mBleKey.getUsed();
                                            mDeviceInfoManger.addBleKey(bleKeyInfo);
                                            // Buffer info is taken only when the reply carries a
                                            // third value.
                                            if(args.length > 2)
                                                mBleKeyBufInfo = (BleKeyBufInfo) args[2];
                                        }
                                        else if(code == 5020) {
                                            // 5020 is reported to the caller; other non-zero codes
                                            // are dropped.
                                            if(mGeneralCallback != null)
                                                mGeneralCallback.onError(code, "openLock 绑定信息不存在");
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                    }

                                    @Override
                                    public void onError(int status, String errorMsg) {
                                        if(mGeneralCallback != null) {
                                            mGeneralCallback.onError(status, errorMsg);
                                        }
                                    }
                                });
                        }
                        else {
                            // On the old protocol a used key unlocks at once; an unused one does
                            // nothing.
                            if(mBleKeyUsed == 1) {
                                sendUnlockCommand();
                            }
                        }
                    }
                    else {//本地没有令牌，从服务器拉取
                        MyLogger.ddLog(TAG).e("openLock 拉取token");
                        mHttpMethod4C.resetBleToken(context, uuid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... args) {
                                int code = (Integer) args[0];
                                if(code == 0) {
                                    BleKeyInfo bleKeyInfo = (BleKeyInfo) args[1];
                                    mBleKey = bleKeyInfo;
                                    mBleKeyUsed = mBleKey.getUsed();
                                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                                    MyLogger.ddLog(TAG).e("openLock ble token is:" + mBleKey.getToken());
                                    if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                                        if(args.length > 2)
                                            mBleKeyBufInfo = (BleKeyBufInfo) args[2];
                                        if(mBleKeyUsed == 1) {
                                            //新协议先获取锁信息
                                            sendLockInfoCommand(39);
                                        }
                                    }
                                    else {
                                        if(mBleKeyUsed == 1)
                                            sendUnlockCommand();
                                    }
                                }
                                else if(code == 5020) {
                                    if(mGeneralCallback != null)
                                        mGeneralCallback.onError(code, "openLock 绑定信息不存在");
                                }
                            }

                            @Override
                            public void onWrong(String s) {

                            }

                            @Override
                            public void onError(int status, String errorMsg) {
                                if(mGeneralCallback != null) {
                                    mGeneralCallback.onError(status, errorMsg);
                                }
                            }
                        });
                    }
                }
            }
            else {
                // Connected but without a GATT, so reconnect instead of unlocking.
                resetConnectBluetoothDevice();
            }
        }
        else {
            getDeviceInfo();
            if(mGeneralCallback != null) {
                mGeneralCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "正在扫描");
            }
        }
    }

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
                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    // Unlike delete and sync, adding only reports that the device is connected. No
                    // command is sent here.
                    if (mCurGatt != null) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS, "连接设备成功");
                        }
                    } else {
                        // A connected state with no GATT object cannot carry commands, so the link
                        // is rebuilt.
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperateFpCallback)
                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
        if (this.getBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
            sendCancelAddFingerPrintCommand();
        } else {
            // 6001 is reported at once when not connected. No reconnect is tried.
            if (null != mOperateFpCallback) {
                mOperateFpCallback.onError(Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "ble connect fail");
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

                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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

                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mOperateFpCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
                        && mBluetoothDevice != null
                        && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

                    if (mCurGatt != null) {
                        if (null != mOperatePwdCallback) {
                            mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS, "设备已连接");
                        }
                    } else {
                        resetConnectBluetoothDevice();
                    }
                } else {
                    getDeviceInfo();
                    if (null != mOperatePwdCallback)
                        mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mOperatePwdCallback.onStage(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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

                if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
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
                        mHistoryCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描...");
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

    /**
     * 发送删除历史
     */
    public void sendDeleteHistoryCommand(){
        MyLogger.ddLog(TAG).e("send delete history command");

        // The count and cached records are reset before building the command. The next history
        // read starts empty.
        mHistoryNum = -1;
        mOpenDoorHistory.clear();

        HashMap<Integer, byte[]> params = new HashMap<>();
        // The latest history time is kept in milliseconds but sent in seconds, e.g. 5000 ms
        // becomes 5.
        params.put(0x80, BytesUtilsBE.long2Bytes(mHistoryLatestTime / 1000));
        // Protocol 1 addresses the lock by uuid and protocol 2 by lock SN. For any other value
        // mLockHistoryData keeps its previous contents.
        if (mUseProtocolType == 1) {
            mLockHistoryData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(),
                    23, params, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mLockHistoryData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(),
                    23, params, getCurrentBleKeyInfo().getId());
        }

        // The command is built before the GATT checks, so it stays prepared even when this returns
        // early.
        if (mCurGatt == null) {
            MyLogger.ddLog(TAG).e("send delete history command gatt null");
            return;
        }
        BluetoothGattService mGattService = mCurGatt
                .getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (mGattService == null) {
            MyLogger.ddLog(TAG).e("bluetooth gatt service null");
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = mGattService
                .getCharacteristic(UUID.fromString("00000002-0000-6b63-6f6c-2e6b636f6f6c"));
        if (bluetoothGattCharacteristic == null) {
            MyLogger.ddLog(TAG).e("bluetooth gatt characteristic null");
            return;
        }

        // Write type 1 is the Android no-response write type.
        bluetoothGattCharacteristic.setWriteType(1);
        // Resets the history transfer offset before the first write.
        mLockHistoryOffset = 0;
        sendLockHistoryData(mCurGatt, bluetoothGattCharacteristic);
    }

    /**
     * Uploads in batches of 100, and only the last batch passes true. With 250 records there are
     * three batches (0-99, 100-199, 200-249) and only the third is final. With exactly 300 there
     * are three full batches and the third is final. With 100 or fewer records, including an empty
     * list, there is one call marked final.
     */
    private void historyBatchUpload(List<OpenDoorHistoryInfo> historyRecordsFromLock) {
        // 如果获取的历史记录大于100的话，则本次上传100个，最后都完成后再告诉服务器上传结束
        int size = historyRecordsFromLock.size();
        if (size > 100) {
            if (size % 100 > 0) { // 非整除
                // The extra pass picks up the remainder. For 250, size / 100 is 2, so i runs 0..2
                // and i == 2 takes subList(200, 250).
                for (int i = 0; i < (size / 100 + 1); i++) {
                    if (i == (size / 100)) {
                        // 非整除，最后一次
                        List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                        historyInfos.addAll(historyRecordsFromLock.subList(i * 100, size));
                        MyLogger.ddLog(TAG).e("非整除最后一次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), true);
                    } else {
                        List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                        historyInfos.addAll(historyRecordsFromLock.subList(i * 100, (i + 1) * 100));
                        MyLogger.ddLog(TAG).e("非整除第" + i + "次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), false);
                    }
                }
            } else { // 整除
                // Here the size divides evenly, so there is no remainder pass. The final flag goes
                // on i == size / 100 - 1.
                for (int i = 0; i < (size / 100); ++i) {
                    List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                    historyInfos.addAll(historyRecordsFromLock.subList(i * 100,(i + 1) * 100));
                    if (i == size / 100 - 1) {
                        MyLogger.ddLog(TAG).e("整除最后一次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), true);
                    } else {
                        MyLogger.ddLog(TAG).e("整除第" + i + "次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), false);
                    }
                }
            }
        } else {
            MyLogger.ddLog(TAG).e("上传的历史记录数据：" + gson.toJson(historyRecordsFromLock));
            uploadHistory2Server(gson.toJson(historyRecordsFromLock), true);
        }
    }

    /**
     * Every batch is sent without waiting for earlier ones. Success only has an effect for the
     * batch marked final. An error from any batch reports 6029 once and then clears the history
     * callback.
     */
    private void uploadHistory2Server(String historyEvents, final boolean upload_finish) {
        MyLogger.ddLog(TAG).e("开始向服务器上传历史记录");
        mHttpMethod4C.uploadHistory2Server(mContext, mCurUuid, historyEvents, 0, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The caller gets the collected history first. Only then is the server told the
                // upload is complete.
                if (upload_finish) {
                    if (mHistoryCallback != null) {
                        mHistoryCallback.onSuccess(mOpenDoorHistory);
                        mHistoryCallback = null;
                    }
                    MyLogger.ddLog(TAG).e("上传开门历史记录成功,通知服务器上传历史记录结束");
                    mHttpMethod4C.informUploadHistoryComplete2Server(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            MyLogger.ddLog(TAG).e("upload history: inform server failed");
                            if (mHistoryCallback != null) {
                                mHistoryCallback.onError(Constants.YD_BLE_ERROR_CODE_UPLOAD_HISTORY_FAILED, "上传开门历史记录失败");
                                mHistoryCallback = null;
                            }
                        }

                        @Override
                        public void onSuccess(Object... objects) {
                            MyLogger.ddLog(TAG).i("upload history completed");
                            // The delete command is sent only after the server confirms
                            // completion. Records on the lock are never removed before they are
                            // uploaded.
                            sendDeleteHistoryCommand();
                        }

                        @Override
                        public void onWrong(String s) {
                        }

                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mHistoryCallback != null) {
                    mHistoryCallback.onError(Constants.YD_BLE_ERROR_CODE_UPLOAD_HISTORY_FAILED, "上传开门历史记录失败");
                    mHistoryCallback = null;
                }
            }

            @Override
            public void onWrong(String s) {
            }

        });
    }

    /**
     * 连接到锁，在连接结果返回监听中收到可以操作的回调通知
     * @param actionListener 连接结果监听
     */
    public void connectLock(YDBleCallback.GeneralCallback actionListener) {
        // Mode 17 marks this as a plain connect. The callback is cleared once it has been answered
        // with success.
        mConnectLockCallback = actionListener;
        setActionMode(17);
        mIsFirstDisconnect = true;
        MyLogger.ddLog(TAG).e("connect lock current state:" + getBleConnectState() + ", mac: " + mCurrentLockMac);
        // An existing link is reused only when connected (state 1) to the device whose address
        // matches the current lock MAC. Otherwise device info is fetched and progress 5999 is
        // reported.
        if (getBleConnectState() != BLE_CONNECT_STATE_CONNECTED ||
                mBluetoothDevice == null ||
                !TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){
            getDeviceInfo();
            if (mConnectLockCallback != null) {
                mConnectLockCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
            }
        } else {
            MyLogger.ddLog(TAG).e("connect lock gatt:" + mCurGatt);
            if (mCurGatt != null) {
                if (mConnectLockCallback != null) {
                    mConnectLockCallback.onSuccess();
                    mConnectLockCallback = null;
                }
                return;
            }
            // The state says connected but no GATT is held, so the device is reconnected.
            resetConnectBluetoothDevice();
        }
    }

    /**
     * 获取锁的电池电量
     * @param actionListener 获取锁电池电量回调
     */
    public void getBatteryFromLock(YDBleCallback.GeneralCallback actionListener) {
        mBatteryCallback = actionListener;
        setActionMode(11);
        sendBatteryCommand();
    }

    /**
     * 配置ap信息
     * @param actionListener   返回配置结果
     */
    public void sendAuthInfoToLock(YDBleCallback.GeneralCallback actionListener){
        // This shares mode 2 and mSetApInfoCallback with sendWifiConfigToLock, so a later call
        // replaces the earlier listener.
        mSetApInfoCallback = actionListener;
        setActionMode(2);
        sendPublicKeyCommand();
    }

    /**
     * 配置ap信息
     * @param ssid  ssid
     * @param password  ap密码
     * @param actionListener   返回配置结果
     */
    public void sendWifiConfigToLock(String ssid, String password, YDBleCallback.GeneralCallback actionListener){
        mSetApInfoCallback = actionListener;
        setActionMode(2);
        // The credentials are stored before enabling notifications, so they are available when the
        // lock responds.
        this.ssid = ssid;
        this.password = password;
        setLockConfigWifiNotification();
    }

    /**
     * Command 3 reads the password list. With a protocol type other than 1 or 2, mData is not
     * rebuilt before sending.
     */
    private void sendGetPwdListCommand() {
    	HashMap<Integer, byte[]> params = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    3, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    3, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * Command 90 reads the key list, with the same protocol-type rule as the password list.
     */
    private void sendGetKeyListCommand() {
        HashMap<Integer, byte[]> params = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    90, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    90, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 添加密码到锁
     *
     * @param pwd 一个密码对象
     */
    public void sendAddPwdCommand(LockPasswordInfo pwd) {
        // The password goes through the uuid-based builder for protocol 1 and the SN-based builder
        // for protocol 2.
        MyLogger.ddLog(TAG).e("sendAddPwdCommand mUseProtocolType:" + mUseProtocolType);
        if (mUseProtocolType == 1) {
            mData = BleStack.constructAddPassworddService(pwd, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructOwnerPwdAddServiceIDSquare(pwd, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }
        sendDataPrepare();
    }

    /**
     * The reply carries the key at index 1. The buffer info at index 2 is read only when more than
     * two values arrive.
     */
    public void sendBleTokenNewProtocol(){
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 网络请求出错时，标记本次通信结束
                YDBleOpenApiImpl.mLastCommunicationFinish = true;
            }

            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                BleKeyInfo bleKeyInfo = (BleKeyInfo) objects[1];
                if (objects.length > 2){
                    mBleKeyBufInfo = (BleKeyBufInfo)objects[2];
                }
                mDeviceInfoManger.addBleKey(bleKeyInfo);
            }

            @Override
            public void onWrong(String s) {
            }
        });
    }

    private void uploadFpList2Server4C(final ArrayList<FingerPrint> localFpList, long localLastTime,
            final boolean callbackSuccess) {

        // A last time of 0 means no earlier sync, so the current time is sent instead.
        long syncTime = (localLastTime == 0) ? System.currentTimeMillis() : localLastTime;

        mHttpMethod4C.syncFingerPrintList(mContext, localFpList, mCurUuid, syncTime, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The caller hears back only when both flags are set. Errors are reported as 6048
                // with the server message.
                if (mSyncFpCallback && callbackSuccess) {
                    if (mOperateFpCallback != null) {
                        mOperateFpCallback.onSuccess(localFpList);
                        mOperateFpCallback = null;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mSyncFpCallback && callbackSuccess) {
                    if (mOperateFpCallback != null) {
                        mOperateFpCallback.onError(Constants.YD_BLE_PROGRESS_CODE_SYNC_FP_LIST_FAIL, errorMsg);
                        mOperateFpCallback = null;
                    }
                }
            }

            @Override
            public void onWrong(String s) {
            }

        });

    }

    /**
     * 同步密码列表到服务器,4C协议
     *
     * @param localPwdList 同步的上传的密码列表
     */
    private void uploadPwdListToServer4C(final ArrayList<LockPasswordInfo> localPwdList, long localLastTime) {

        // Password values are blanked in the caller's own list objects before upload. The list
        // handed to onSuccess carries empty values too.
        if (localPwdList != null) {
            for (int i = 0; i < localPwdList.size(); i++) {
                localPwdList.get(i).setPwdValue("");
            }
        }

        long syncTime = (localLastTime == 0) ? System.currentTimeMillis() : localLastTime;
        mHttpMethod4C.uploadPwdList2Server(mContext, mCurUuid, localPwdList, syncTime, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The result is chosen by action mode: 3 returns the list, 5 reports delete, 4
                // reports add with mPwdId, 38 reports update with mPwdId. Other modes report
                // nothing.
                if (mActionMode == 3) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess(localPwdList);
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 5) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("删除成功");
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 4) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("添加密码成功", mPwdId);
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 38) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("update pwd success", mPwdId);
                        mOperatePwdCallback = null;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // For mode 4 the error message carries the password id, not text. Modes 3, 5 and
                // 38 share one message. All use code 5012.
                if (mActionMode == 4) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onError(Constants.YD_BLE_ERROR_CODE_SYN_PWD_LIST_FAILED, mPwdId + "");
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 5 || mActionMode == 3
                        || mActionMode == 38) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onError(Constants.YD_BLE_ERROR_CODE_SYN_PWD_LIST_FAILED, "同步密码列表失败");
                        mOperatePwdCallback = null;
                    }
                }

            }

            @Override
            public void onWrong(String s) {
            }

        });
    }

    /**
     * 设置锁的开锁报警时间
     *
     * @param time 开锁报警时间
     */
    public void setUnlockAlarmTime(int time) {
        mUnlockAlarmTime = time;
    }

    public void setAuotLockDisableTime(String start, String stop) {
        mAuotLockDisableStart = start;
        mAuotLockDisableStop = stop;
    }

    /**
     * 设置锁的相关配置
     *
     * @param uuid      锁的uuid
     * @param setType   设置类型
     * @param voiceSize 音量
     */
    public void setLockVoiceSize(Context context, String uuid, final int setType, final int voiceSize, final YDBleCallback.GeneralCallback actionListener) {
        // Clears the stack buffer so no partial data from an earlier exchange is carried into this
        // one.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mLockStatusSetType = setType;
        mVoiceSize = voiceSize;
        mVoiceSizeCallback = actionListener;
        // Mode 18 marks a settings write. Type and value are stored so they can be sent after
        // connecting.
        setActionMode(18);
        mIsFirstDisconnect = true;
        MyLogger.ddLog(TAG).d("set lock settings ble state: " + getBleConnectState() + ", " + mBluetoothDevice + ", " + mCurrentLockMac);
        // Same reuse rule as connectLock: state 1 and a matching MAC.
        if (getBleConnectState() != BLE_CONNECT_STATE_CONNECTED ||
                mBluetoothDevice == null ||
                !TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){
            getDeviceInfo();
            if (mVoiceSizeCallback != null) {
                mVoiceSizeCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
            }
        } else {
            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // 使用新接口获取token
                    if (mBleKeyUsed != 2) {
                        sendLockVoiceCommand(setType, voiceSize);
                        return ;
                    }
                    sendBleTokenNewProtocol();
                    return;
                }
                // Protocol types other than 1 and 2 send without a token check.
                sendLockVoiceCommand(setType, voiceSize);
            } else {
                resetConnectBluetoothDevice();
            }

        }
    }
    public void sendLockVoiceCommand(
            int set_type,
            int voicecount) {

        MyLogger.ddLog(TAG).d("lock set set_type: " + set_type + ", set_value: " + voicecount);
        // Every command entry point clears the shared BleStack buffer before building a new frame.
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> hashMap = new HashMap<>();

        // Seconds since the epoch, stored big-endian under key 128 in every command this method
        // builds.
        long timestemp = System.currentTimeMillis() / 1000;
        DingUtils.getYear (timestemp);
        DingUtils.getMonth (timestemp);
        DingUtils.getDay (timestemp);
        DingUtils.getHour (timestemp);
        DingUtils.getMinute (timestemp);
        DingUtils.getSecond (timestemp);

        hashMap.put (128,
                BytesUtilsBE.long2Bytes(timestemp));

        // Command 4 is kept when set_type matches no branch. getLockStatus passes 7, which has no
        // branch, so that request goes out as command 4 carrying only the timestamp.
        int bleCmd = 4;

        if (set_type == 0x0) {
            bleCmd = 43;
            hashMap.put(207, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x1) {
            bleCmd = 42;
            hashMap.put(194, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x2) {
            bleCmd = 55;
            hashMap.put(191, BytesUtilsBE.shortBytes1 (voicecount));
            // Type 2 also carries mUnlockAlarmTime as a two-byte value, whatever the caller
            // passed.
            hashMap.put(111, BytesUtilsBE.shortBytes (mUnlockAlarmTime));

        } else if (set_type == 0x3) {
            bleCmd = 59;
            hashMap.put(185, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x4) {
            bleCmd = 57;
            hashMap.put(224, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x5) {
            bleCmd = 58;
            hashMap.put(240, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x6) {
            bleCmd = 78;
            hashMap.put(154, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x8) {
            bleCmd = 76;
            hashMap.put(148, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x9) {
            bleCmd = 77;
            hashMap.put(149, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0xa) {
            // Types 0xa, 0xb, 0xd and 0xe send only the timestamp, and voicecount is ignored.
            bleCmd = 79;

        } else if (set_type == 0xb) {
            bleCmd = 80;

        } else if (set_type == 0xc) {
            bleCmd = 81;
            hashMap.put(152, BleStack.constructUpdateKaypValue (voicecount));

        } else if (set_type == 0xd) {
            bleCmd = 82;

        } else if (set_type == 0xe) {
            bleCmd = 83;

        } else if (set_type == 0xf) {
            bleCmd = 91;
            hashMap.put(92, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x10) {
            bleCmd = 95;
            hashMap.put(190, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x11) {
            bleCmd = 52;
            hashMap.put(215, BytesUtilsBE.shortBytes(voicecount));
        } else if (set_type == 0x12) {
            bleCmd = 96;
            hashMap.put(225, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x13) {
            bleCmd = 84;
            hashMap.put(254, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x14) {
            bleCmd = 85;
            hashMap.put(236, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x15) {
            bleCmd = 87;
            hashMap.put(230, BytesUtilsBE.shortBytes(voicecount));
        } else if (set_type == 0x16) {
            bleCmd = 102;
            // Type 0x16 ignores voicecount and sends the stored start and stop of the auto-lock
            // disable window.
            hashMap.put(219, BytesUtilsBE.getHourMinuteByte (mAuotLockDisableStart));
            hashMap.put(220, BytesUtilsBE.getHourMinuteByte (mAuotLockDisableStop));
        }

        MyLogger.ddLog(TAG).e("sendLockVoiceCommand mUseProtocolType:" + mUseProtocolType);

        // Type 1 addresses the lock by mCurUuid and type 2 by mCurrentLockSn. Both use the token
        // and id of the key stored for mCurUuid.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    bleCmd,
                    hashMap,
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    bleCmd,
                    hashMap,
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();

    }

    /**
     * 主动查询门锁信息接口
     * @param context 上下文
     * @param uuid 设备 UUID（写入 mCurUuid，供后续发送用）
     * @param actionListener 回调接口 YDBleCallback.GeneralCallback
     */
    public void getLockInfo(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {

        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mGetLockInfoCallback = actionListener;
        setActionMode(19);
        mIsFirstDisconnect = true;
        // The open link is reused only when it is connected (state 1) to the same MAC as the
        // current lock. Otherwise a new scan starts and progress 5999 is reported.
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED
                && mBluetoothDevice != null
                && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

            if (mCurGatt != null) {
                sendLockInfoCommand(38);

            } else {
                // A connected state without a GATT object leads to a full reconnect.
                resetConnectBluetoothDevice();
            }
        } else {
            getDeviceInfo();
            if (null != mGetLockInfoCallback) {
                mGetLockInfoCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
            }
        }
    }

    /**
     * 主动获取门锁状态的接口
     * @param context
     * @param uuid
     * @param actionListener
     */
    public void getLockStatus (Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mGetLockStatusCallback = actionListener;
        setActionMode(36);
        mIsFirstDisconnect = true;

        // sendLockVoiceCommand() 使用的 set_type
        mLockStatusSetType = 7;

        if (getBleConnectState () == BLE_CONNECT_STATE_CONNECTED &&
                mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // With mBleKeyUsed at its default of 2, the token exchange is sent first instead
                // of the status command.
                if (mBleKeyUsed != 2) {
                    sendLockVoiceCommand (mLockStatusSetType, mVoiceSize);

                } else {
                    sendBleTokenNewProtocol();
                }

            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getDeviceInfo();
            if (null != mGetLockStatusCallback) {
                mGetLockStatusCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
            }
        }
    }

    /**
     * 发送获取门锁信息命令
     * @param ble_cmd 命令枚举
     */
    public void sendLockInfoCommand(int ble_cmd) {
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> maps = new HashMap<>();

        MyLogger.ddLog(TAG).d("sendLockInfoCommand-----------mActionMode:" + mActionMode + ", mUseProtocolType： " + mUseProtocolType);

        // Protocol 1 and modes 20, 29 and 32 use the plain query frame, even when protocol type 2
        // is selected. Only type 2 outside those modes uses the serial-number frame.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructGetDeviceVoiceStatus(maps, ble_cmd);

        } else if (mActionMode == 20
                || mActionMode == 29
                || mActionMode == 32) {
            mData = BleStack.constructGetDeviceVoiceStatus (maps, ble_cmd);

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructGetDeviceVoiceStatusIDSquare(mCurrentLockSn, maps, ble_cmd);

        } else {
            mData = BleStack.constructGetDeviceVoiceStatus(maps, ble_cmd);
        }

        if (null != mCurGatt) {
            // Mode 20 talks to its own service and characteristic. Every other mode uses the
            // Nordic UART service and its RX characteristic (6e400002).
            String id = (mActionMode == 20) ? "0783b03e-8535-b5a0-7140-a304d2495cb7" : "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
            mUartService = mCurGatt.getService(UUID.fromString(id));
        }

        // A missing service or characteristic ends the call quietly, with no callback.
        if (null == mUartService) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        String CharacteristicId = (mActionMode == 20) ? "0783b03e-8535-b5a0-7140-a304d2495cba" : "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString(CharacteristicId));
        if (null == mUartROCharatoristic) {
            return;
        }
        // Writes go without response. mOffset restarts at 0 so sendData begins at the first byte
        // of the new frame.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(mCurGatt);
    }

    /**
     * 新协议的查询接口
     * @param uuid 设备 UUID
     * @param ble_cmd 命令枚举
     * @param params 参数 MAP
     */
    public void sendLockInfoCommandNewProtocol(String uuid, int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendLockInfoCommandNewProtocol :" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 新协议的固件更新操作
     * @param uuid 设备 UUID
     * @param ble_cmd 命令枚举
     * @param params 参数 MAP
     */
    public void sendFirmwareUpdateCommandNewProtocol(String uuid, int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendFirmwareUpdateCommandNewProtocol :" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFirmwareUpdateNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFirmwareUpdateIDSquare(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 发送固件更新命令
     * @param params
     * @param ble_cmd
     */
    public void sendFirmwareUpdateCommand(int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendFirmwareUpdateCommand ble_cmd:" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFirmwareUpdate(params, ble_cmd);

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFirmwareUpdateIDSquare(mCurrentLockSn, params, ble_cmd);
        }

        sendDataPrepare();
    }

    /**
     * 发送ota数据
     * @param data ota 数据
     * @param size ota 包大小
     * @param index ota 数据偏移
     * @param total_package_num ota 包计数
     */
    public void transOTAData(byte[] data, int size, int index, int total_package_num) {
        MyLogger.ddLog(TAG).i ("transOtaData ");
        BleStack.mBuffer = null;

        mOffset = 0;
        // Mode 26 marks OTA chunk transfer. mOffset restarts because each chunk is a new frame.
        mActionMode = 26;

        HashMap<Integer, byte[]> map = new HashMap<>();
        // Key 65 holds the chunk, 57 its length in two bytes, 56 its byte offset in the image in
        // four bytes, 216 the remaining count, and 223 the fixed sub-code 1302.
        map.put(65, data);
        map.put(57, BytesUtilsBE.shortBytes(size));
        map.put(56, BytesUtilsBE.intBytes(index));
        map.put(216, BytesUtilsBE.shortBytes(total_package_num));
        map.put(223, BytesUtilsBE.shortBytes(1302));

        isTransOtaData = true;
        sendFirmwareUpdateCommand(35, map);
    }

    /**
     * Sends the next OTA chunk from mOtaAppFileByte at mAppFileOffset, or the completion command
     * once the whole file has gone out.
     */
    private void sendNextOtaPackage() {
        MyLogger.ddLog(TAG).i("sendNextOtaPackage mOtaAppCount:" + mOtaAppCount);
        // Finishing is judged against the file length on disk while chunks are cut from
        // mOtaAppFileByte, so both must hold the same bytes. Example: a 250-byte image with
        // mPackageLength 100 goes out at offsets 0, 100 and 200 (the last chunk is 50 bytes), and
        // the call after that sends the completion command.
        if (mAppFileOffset >= mOtaAppFile.length()) {
            getInstance().sendCompleteOtaCmd();
            MyLogger.ddLog(TAG + "_ota").e("发送completeOTA");

        } else {
            // The count is pre-decremented, so a chunk goes out only while the remaining count
            // after decrement is at least 1. If it falls below 1 before the offset reaches the
            // end, this call sends nothing, not even the completion command.
            if ((--mOtaAppCount) >= 1) {
                MyLogger.ddLog(TAG + "_ota").e("mOtaAppCount:" + mOtaAppCount);

                if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                    byte[] data = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, data, 0, mPackageLength);
                    MyLogger.ddLog(TAG).i("继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length
                            + "mOtaCount:" + mOtaAppCount);
                    getInstance().transOTAData(data, mPackageLength, mAppFileOffset, mOtaAppCount);
                    // The offset moves only after the call, so transOTAData receives the start
                    // offset of the chunk just sent.
                    mAppFileOffset += mPackageLength;

                } else {
                    MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                    byte[] data = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, data, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).i("继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length
                            + "mOtaCount:" + mOtaAppCount);
                    getInstance().transOTAData(data, mOtaAppFileByte.length - mAppFileOffset, mAppFileOffset, mOtaAppCount);
                    // Jumping to the array end makes the next call take the completion branch.
                    mAppFileOffset = mOtaAppFileByte.length;
                }

                // Percent of bytes handed off so far; 200 of 250 bytes gives 80. Only values near
                // 25, 50, 75 and 100 are logged, but every chunk reports progress.
                float progress = ((float) mAppFileOffset / mOtaAppFileByte.length) * 100;
                if (progress <= 25 && progress >= 24 ||
                        progress <= 50 && progress >= 49  ||
                        progress <= 75 && progress >= 74 ||
                        progress <= 100 && progress >= 99) {
                    MyLogger.ddLog(TAG + "_ota").e("progress:" + progress);
                }

                // The percent is truncated to an int and sent as text with code 6201.
                mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT, "" + (int) (progress));
            }
        }
    }

    /**
     * 发送OTA更新完成命令
     */
    public void sendCompleteOtaCmd() {
        MyLogger.ddLog(TAG).i ("sendCompleteOtaCmd 发送 End Ota 命令");
        // requestConnectionPriority exists only from API 21, so older systems skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCurGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
        BleStack.mBuffer = null;
        mOffset = 0;
        isTransOtaData = false;
        mActionMode = 27;

        HashMap<Integer, byte[]> map = new HashMap<>();
        // Sub-code 1303 with command 36 closes the transfer, while 1302 with command 35 carries
        // the chunks.
        map.put(223, BytesUtilsBE.shortBytes(1303));
        sendFirmwareUpdateCommandNewProtocol(mCurUuid, 36, map);
    }

    /**
     * 进入ota后扫描一次
     */
    public void scanNewMacForOtaBle() {
        // Held true while scanning and cleared by every scan callback.
        mNormalDisconnected = true;
        if (null != mUpdateFirmwareCallback) {
            mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_LOCK_ENTER_BLE_OTA_MODE, "门锁进入ota模式");
        }
        mOtaDevice = null;

        // The scan filter is turned off so the lock can be found under its OTA name. Every exit
        // path turns it back on.
        BleScanConfig.setNotSetScanFilter(true);
        startLeScan(30, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                MyLogger.ddLog(TAG).i (" scan new mac for ota ble onStartScan");
            }

            @Override
            public void onDeviceFounded(final BluetoothDevice device, String uuid, int code, byte[] scanRes) {

                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onDeviceFounded");
                mNormalDisconnected = false;
                if (device != null
                        && (TextUtils.equals("KPDFU", device.getName())
                        || TextUtils.equals("YD", device.getName()))) {

                    // Only the first matching device is used. Results that arrive before the
                    // cancel takes effect are dropped.
                    if (mOtaDevice == null) {
                        mOtaDevice = device;
                        MyLogger.ddLog(TAG).i("for new mac cancelLeScan");
                        BleScanConfig.setNotSetScanFilter(false);
                        cancelLeScan();

                        // DFU starts 3 s after the scan is cancelled.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateOtaFile(device);
                            }
                        }, 3000L);
                    }
                }
            }

            @Override
            public void onScanStop() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanStop");
                BleScanConfig.setNotSetScanFilter(false);
                mNormalDisconnected = false;
                setBleConnectState(BLE_CONNECT_SCAN_TIMEOUT);
                callBackDisconnect(0, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "连接门锁超时");
                // Code 5022 is reported only when no OTA device was found. The timeout disconnect
                // with code 6001 and state 7 is reported either way.
                if (mOtaDevice == null && null != mUpdateFirmwareCallback) {
                    mUpdateFirmwareCallback.onProgress(5022, "ota device not found");
                }
            }

            @Override
            public void onScanCancel() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanCancel");
                BleScanConfig.setNotSetScanFilter(false);
                mNormalDisconnected = false;
            }
        });
    }

    public void setTransOtaData(boolean isTransOtaData) {
        this.isTransOtaData = isTransOtaData;
    }

    public void updateOtaFile(final BluetoothDevice device) {
        MyLogger.ddLog(TAG + "_ota").e(" 已经进入OTA模式，开始传输数据");

        // Runs on its own thread, so building and starting the DFU request stays off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                mPercent = 0;
                // The listener is registered before start so early progress events reach it.
                DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);

                final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                        .setDeviceName(device.getName())
                        .setDisableNotification(true)
                        .setForeground(false)
                        .setKeepBond(false);

                starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                starter.setZip(Uri.fromFile(mOtaAppFile), mOTaFilePath);
                starter.setNotificationName(mNotificationName);

                starter.start(mContext, DfuService.class);
            }
        }.start();
    }

	private void registerIntelligentKey() {
		mHttpMethod4C.registerIntelligentKey(mContext, mCurUuid, mIntelligentKeyInfo, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... data) {

				// The returned key uuid is kept for binding and for
				// addIntelligentKeyRegisterFinish.
				mIntelligentKeyUuid = (String) data[0];
				intelligentKeyBindUser(mIntelligentKeyUuid);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

				// Only errorCode 0 reaches the caller, as 6031. Other codes and onWrong are not
				// reported.
				if (errorCode == 0 && mAddIntelligentKeyCallback != null) {
					mAddIntelligentKeyCallback.onError(Constants.YD_BLE_PROGRESS_CODE_INTELLIGENT_KEY_HAS_BIND, errorMsg);
				}
			}

			@Override
			public void onWrong(String e) {

			}
		});
	}

	private void intelligentKeyBindUser(String intelligent_key_uuid) {
		mHttpMethod4C.intelligentKeyBindUser(mContext, mCurUuid, intelligent_key_uuid, mIntelligentKeyChallengeCode, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... data) {
				// data[0] is stored as the lock buffer; data[1] is Base64 binding info written to
				// the lock.
				mIntelligentKeyLockBuf = (String) data[0];
				String bindingInfo = (String) data[1];

				sendIntelligentKeyCommand(bindingInfo);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

			}

			@Override
			public void onWrong(String e) {

			}
		});
	}

	private void sendIntelligentKeyCommand(String intelligent_key_command) {
		MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand--------------- ");
		mData = Base64.decode(intelligent_key_command, Base64.DEFAULT);
		MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand data:" + BytesUtilsBE.bytes2HexString(mData));

		// The service is looked up only when a gatt exists; otherwise the earlier mUartService
		// value is used.
		if (null != mCurGatt) {
			mUartService = mCurGatt.getService(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"));
		}

		if (null == mUartService) {
			return;
		}

		mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"));
		if (null == mUartROCharatoristic) {
			return;
		}
		mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		// mOffset restarts at 0 for each new mData buffer.
		mOffset = 0;
		sendData(mCurGatt);
	}


	private void sendLockBufToLockCommand(final String lock_buf) {
		BleStack.mBuffer = null;
		MyLogger.ddLog(TAG).e("sendLockBufToLockCommand--------------- ");
		mData = Base64.decode(lock_buf, Base64.DEFAULT);

		sendDataPrepare();
	}

	/**
	 * 添加新智能钥匙 向门锁添加lockbuff
	 *
	 * @param lock_uuid
	 * @param user_id
	 * @param actionListener
	 */
	public void addIntelligentKeySendLockBufToLock(final Context context, final String lock_uuid, String user_id, final YDBleCallback.BindLockCallback actionListener) {
		BleStack.mBuffer = null;
		mContext = context;
		mCurUuid = lock_uuid;
		mUserId = user_id;
		mAddIntelligentKeyCallback = actionListener;
		setActionMode(21);
		// This always goes through getDeviceInfo, even when a link is already open, unlike the
		// delete and theme methods.
		mIsFirstDisconnect = true;
		getDeviceInfo();
	}

	private void addIntelligentKeyRegisterFinish() {
		// The link is dropped before the server call. onProgress(6037) fires only on server
		// success.
		disBleConnect();
		mHttpMethod4C.addIntelligentKeyRegisterFinish(mContext, mCurUuid, mIntelligentKeyUuid, mUserId, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... data) {
				if (null != mAddIntelligentKeyCallback) {
					mAddIntelligentKeyCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_ADD_INTELLIGENT_ALL_SUCCESS, "添加sKey全部完成");
				}
				MyLogger.ddLog(TAG).e("添加智能钥匙全部完成");
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

			}

			@Override
			public void onWrong(String e) {

			}
		});
	}

	/**
	 * 从锁上删除智能按键 蓝牙连接
	 *
	 * @param lock_uuid
	 * @param intelligent_key_id
	 */
	public void deleteIntelligentKeyFromLock(final Context context, final String lock_uuid, final int intelligent_key_id, final YDBleCallback.GeneralCallback actionListener) {
		mContext = context;
		mCurUuid = lock_uuid;
		mDeleteIntelligentKeyCallback = actionListener;
		mDeleteIntelligentKyeId = intelligent_key_id;
		setActionMode(22);
		mIsFirstDisconnect = true;

		// An open link is reused only when state is 1 and the stored device matches
		// mCurrentLockMac. With no gatt, the same device is reconnected; otherwise a full connect
		// starts.
		if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED &&
				mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
			if (null != mCurGatt) {
				// Protocol types other than 1 and 2 return here and call no listener.
				if (mUseProtocolType != 1 && mUseProtocolType != 2) {
					return;
				}
				// When mBleKeyUsed is 2, the token is sent first instead of the delete command.
				if (mBleKeyUsed != 2) {
					sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
				} else {
					sendBleTokenNewProtocol();
				}
			} else {
				resetConnectBluetoothDevice();
			}
		} else {
			getDeviceInfo();
		}
	}

	/**
	 * 删除键盘密码
	 *
	 * @param context
	 * @param lock_uuid      门锁uuid
	 * @param actionListener
	 */
	public void deleteKeypadFromLock(final Context context, final String lock_uuid, final YDBleCallback.GeneralCallback actionListener) {
		mContext = context;
		mCurUuid = lock_uuid;
		mDeleteIntelligentKeyCallback = actionListener;
		setActionMode(31);
		mIsFirstDisconnect = true;
		if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED &&
				mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
			if (null != mCurGatt) {
				if (mUseProtocolType != 1 && mUseProtocolType != 2) {
					return;
				}
				sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
			} else {
				resetConnectBluetoothDevice();
			}
		} else {
			getDeviceInfo();
		}
	}

	public void sendDeleteIntelligentKeyCommand(int intelligent_key_id) {
		MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand-------");
		// Type 1 addresses the lock by mCurUuid, type 2 by mCurrentLockSn.
		if (mUseProtocolType == 1) {
			mData = BleStack.constructIntelligentKeyDeleteServiceNewProtocol(intelligent_key_id, mCurUuid, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
		} else if (mUseProtocolType == 2) {
			mData = BleStack.constructIntelligentKeyDeleteServiceIDSquare(intelligent_key_id, mCurrentLockSn, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
		}

		sendDataPrepare();
	}

	/**
	 * 断开蓝牙连接
	 */
	public void disBleConnect() {
		if (null != mCurGatt) {
			mCurGatt.disconnect();
			if (mCurGatt != null) {
				mCurGatt.close();
			}
			mCurGatt = null;
		}
		// State 2 is set even when there was no gatt to close.
		setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
	}

	/**
	 * 获取蓝牙连接状态
	 *
	 * @return
	 */
	public boolean isConnect() {
		// The flag alone is not enough, because mCurGatt is nulled on disconnect.
		return (mCurGatt != null && mIsConnect);
	}

	/**
	 * 判断是否已连接指定mac地址的设备
	 *
	 * @param mac
	 * @return
	 */
	public boolean isConnectByMac(String mac) {
		// The MAC compare is case-sensitive; a null mac gives false.
		if (mCurGatt != null && mIsConnect && mCurGatt.getDevice().getAddress().equals(mac)) {
			return true;
		}
		return false;
	}

	/**
	 * @param service_id
	 * @param character_id
	 * @param actionListener
	 */
	public void readCharacteristic(String service_id, String character_id, YDBleCallback.GeneralCallback actionListener) {
		mReadCharacteristic = actionListener;
		boolean readResult = false;

		// With no gatt or no service, this returns without calling the listener.
		if (mCurGatt == null) {
			return;
		}

		BluetoothGattService lockInfoService = mCurGatt.getService(UUID.fromString(service_id));
		if (lockInfoService == null) {
			//check all available services types and uuid info
			for (int i = 0; i < mCurGatt.getServices().size(); i++) {
				MyLogger.ddLog(TAG).d("service:" + mCurGatt.getServices().get(i).getUuid());
			}
			MyLogger.ddLog(TAG).e("not get dingding service");
			return;
		}

		BluetoothGattCharacteristic lockInfoChar = lockInfoService.getCharacteristic(UUID.fromString(character_id));
		readResult = mCurGatt.readCharacteristic(lockInfoChar);

		MyLogger.ddLog(TAG).d("read characteristic readResult: " + readResult);

		// Only a refused read calls onError(5031). The listener is then cleared so it fires once.
		if (!readResult) {
			if (mReadCharacteristic != null) {
				mReadCharacteristic.onError(Constants.YD_BLE_ERROR_READ_CHARACTERISTIC, "read characteristic fail");
				mReadCharacteristic = null;
			}
		}
	}

	/**
	 * @param service_id
	 * @param character_id
	 */
	public boolean notifyCharacteristic(String service_id, String character_id) {
		if (null == mCurGatt) {
			return false;
		}

		BluetoothGattService uartService = mCurGatt.getService(UUID.fromString(service_id));
		if (uartService == null) {
			for (int i = 0; i < mCurGatt.getServices().size(); i++) {
				MyLogger.ddLog(TAG).d("service:" + mCurGatt.getServices().get(i).getUuid());
			}
			MyLogger.ddLog(TAG).e("not get dingding service");
			return false;
		}
		BluetoothGattCharacteristic uartWOCharatoristic = uartService.getCharacteristic(UUID.fromString(character_id));

		//设置指定的characteristic具有的功能，并写到descriptor上
		boolean lock_set_notification = setCharacteristicNotification2(mCurGatt, uartWOCharatoristic, true);
		MyLogger.ddLog(TAG).e("notifyCharacteristic lock_set_notification: " + lock_set_notification);
		if (!lock_set_notification) {
			return false;
		}

		return true;
	}

	/**
	 * 扫描蓝牙
	 *
	 * @param scan_time
	 * @param scanListener
	 */
	public void startLeScan(int scan_time, YDBleCallback.ScanResultCallback scanListener) {
		MyLogger.ddLog(TAG).e("startLeScan");
		mNormalDisconnected = true;
		mScanCallback = scanListener;

		// A gatt that exists but is not connected has its cache refreshed and is closed and
		// dropped. A connected gatt is only disconnected and stays in mCurGatt.
		if (mCurGatt != null && !mIsConnect) {
			refreshDeviceCache();
			mCurGatt.close();
			mCurGatt = null;
		}

		if (mCurGatt != null && mIsConnect) {
			mCurGatt.disconnect();
		}

		if (mTimer == null) {
			mTimer = new Timer();
		}

		// Cancel the previous task so repeated calls do not stack scan tasks on the shared timer.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startScan2(3000);
						}
					}, 200);
				}
			}
		};

		// The timer fires at once and then every TASK_SCAN_BLE_PEROID + 3000 = 6000 ms. Each tick
		// posts a 3000 ms scan 200 ms later, so scans run about 3 s on and 3 s off until
		// stopScanTask or MSG_CANCEL_LE_SCAN.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, TASK_SCAN_BLE_PEROID + 3000);

		mHandler.removeMessages(MSG_CANCEL_LE_SCAN);
		mHandler.removeMessages(MSG_STOP_SCAN_BLE_DEVICE);
		mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT);
		// scan_time is in seconds, so 10 gives a 10000 ms timeout. Older MSG_CANCEL_LE_SCAN, MSG_STOP_SCAN_BLE_DEVICE and MSG_SCAN_BLE_DIRECT_CONNECT_TIMEOUT messages
		// are removed first so only this timeout is pending. scan_time must stay below 2147484 for
		// the millisecond product to fit in an int.
		mHandler.sendEmptyMessageDelayed(MSG_CANCEL_LE_SCAN, scan_time * 1000);
		// scanListener must be non-null; it is called here without a check.
		mScanCallback.onStartScan();
	}

	/**
	 * 取消扫描
	 */
	public void cancelLeScan() {
		// Drop the pending timeout first so it cannot fire after cancel. The listener is cleared
		// after onScanCancel so it is told once.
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
	 * 根据MAC地址连接蓝牙
	 *
	 * @param mac
	 * @param callback
	 */
	public void connectGattByMac(String mac, YDBleCallback.GeneralCallback callback) {
		mNormalDisconnected = false;
		this.mConnectGattCallback = callback;
		mActionMode = 17;
		mIsFirstDisconnect = true;
		this.mCurrentLockMac = mac;
		MyLogger.ddLog(TAG).e("connect lock by mac current state: " + getBleConnectState() + ", mac:" + mCurrentLockMac);

		if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED &&
				mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
			MyLogger.ddLog(TAG).e("connect lock by mac gatt:" + mCurGatt);
			if (null != mCurGatt) {
				if (mConnectGattCallback != null) {
					mConnectGattCallback.onSuccess();
					mConnectGattCallback = null;
				}
			} else {
				resetConnectBluetoothDevice();
			}
		} else {
			// This connects at once and does not update mBluetoothDevice.
			mCurGatt = connectGatt(mBleAdapter.getRemoteDevice(mac));
		}
	}

	public void releaseConnectGattCallback() {
		mConnectGattCallback = null;
	}

	public void setBindListener(YDBleCallback.BindLockCallback callback) {
		mBindMethodCallback = callback;
	}

	private void getDeviceInfo() {
		// Drop any pending MSG_SCAN_BLE_DIRECT_CONNECT_START from an earlier attempt before reconnecting.
		mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_START);
		if (mLockACache == null) {
			mLockACache = ACache.get(mContext);
		}

		connectBluetoothDevice();
	}

	/**
	 * The first loaded key is kept. Later changes to mCurUuid do not reload it, and
	 * mDeviceInfoManger must be set before the first call.
	 */
	private BleKeyInfo getCurrentBleKeyInfo() {
		if (mBleKey != null) {
			return mBleKey;
		}
		mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);

		return mBleKey;
	}

	private void setLocalBleKey(String uuid, BleKeyRes bleKeys) {
		// The cache key is uuid plus "blekey", e.g. "abc" becomes "abcblekey". mLockACache is
		// created in getDeviceInfo.
		mLockACache.put(uuid + "blekey", bleKeys);
	}

	private void connectBluetoothDevice() {
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so
		// mCurrentLockMac must be valid here.
		final BluetoothDevice device = mBleAdapter.getRemoteDevice(mCurrentLockMac);

		if (device == null) {
			mHandler.sendEmptyMessage(MSG_SCAN_BLE_DIRECT_CONNECT_START);
		} else {
			mBluetoothDevice = device;
			mNotScanConnect = true;
			// mCurGatt is assigned only when this runs 50 ms later.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCurGatt = connectGatt(device);
				}
			}, 50L);
		}
	}

	private void resetConnectBluetoothDevice() {
		// State 5 is set even when mBluetoothDevice is null and no reconnect is posted.
		setBleConnectState(BLE_CONNECT_RESET_DISCONNED);
		if (mBluetoothDevice != null) {
			final BluetoothDevice device = mBleAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCurGatt = connectGatt(device);
				}
			}, 50L);
		}
	}

	private void passThroughDataPackage(byte[] data_package) {
		MyLogger.ddLog(TAG).i("passThroughDataPackage data_package:" + BytesUtilsBE.bytes2HexString(data_package));
		String lock_string = "";
		try {
			// Base64.DEFAULT adds line breaks. If encoding fails, an empty string is sent.
			lock_string = new String(Base64.encode(data_package, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			MyLogger.ddLog(TAG).d("passThroughDataPackage  e: " + e);
		}
		mHttpMethod4C.passThroughDataPackage(mContext, lock_string, "", new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... data) {
				String str = (String) data[0];
				// An empty reply sends nothing to the lock.
				if (!TextUtils.isEmpty(str)) {
					sendPassThroughCommandID2Square(str);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

			}

			@Override
			public void onWrong(String e) {

			}
		});
	}

	private void sendPassThroughCommandID2Square(String str) {
		MyLogger.ddLog(TAG).e("sendPassThroughCommandID2Square 发送透传数据到门锁");
		mData = Base64.decode(str, Base64.DEFAULT);
		sendDataPrepare();
	}

	/**
	 * 同步主题
	 *
	 * @param context     上下文
	 * @param lock_uuid   门锁uuid
	 * @param sync_type   同步类型 0 请求主题列表  1 请求当前主题
	 * @param set_theme_id 恢复当前主体 值:恢复主题id
	 */
	public void syncLockThemes(Context context, String lock_uuid, int sync_type, int set_theme_id,
							   YDBleCallback.GeneralCallback actionListener) {
		BleStack.mBuffer = null;
		mContext = context;
		mCurUuid = lock_uuid;
		mLockThemeSyncType = sync_type;
		mSetLockThemeId = set_theme_id;
		mSyncLockThemesCallback = actionListener;
		setActionMode(28);
		mIsFirstDisconnect = true;
		if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED &&
				mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
			if (null != mCurGatt) {
				// Protocols 1 and 2 may need the token step first; any other type sends the theme
				// command directly.
				if (mUseProtocolType == 1 || mUseProtocolType == 2) {
					if (mBleKeyUsed != 2) {
						sendSyncLockThemeCommand(sync_type, set_theme_id);
					} else {
						sendBleTokenNewProtocol();
					}
				} else {
					sendSyncLockThemeCommand(sync_type, set_theme_id);
				}

			} else {
				resetConnectBluetoothDevice();
			}
		} else {
			getDeviceInfo();
		}
	}

	/**
	 * 同步类型 0 请求主题列表，1 设置当前主题（附带主题id）
	 */
	public void sendSyncLockThemeCommand(int sync_type, int theme_id) {
		BleStack.mBuffer = null;
		HashMap<Integer, byte[]> params = new HashMap<>();

		// Tag 73 carries the theme id only when setting a theme. Command 60 requests the list and
		// 61 sets the current theme.
		if (sync_type == 1) {
			params.put(73, BytesUtilsBE.shortBytes(theme_id));
		}

		MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand mUseProtocolType:" + mUseProtocolType);
		if (mUseProtocolType == 1) {
			MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand id:" + getCurrentBleKeyInfo().getId());
			if (sync_type == 0) {
				mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 60, params, getCurrentBleKeyInfo().getId());
			} else if (sync_type == 1) {
				mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 61, params, getCurrentBleKeyInfo().getId());
			}
		} else if (mUseProtocolType == 2) {
			MyLogger.ddLog(TAG).e("ID2 sendSyncLockThemeCommand id:" + getCurrentBleKeyInfo().getId());
			if (sync_type == 0) {
				mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 60, params, getCurrentBleKeyInfo().getId());
			} else if (sync_type == 1) {
				mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 61, params, getCurrentBleKeyInfo().getId());
			}
		}

		sendDataPrepare();
	}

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
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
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
            mSyncTimeCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
            mAddKeypadCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
            mAddKeypadCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
                    mAddKeypadCallback.onSuccess(Constants.YD_BLE_PROGRESS_CODE_ADD_KEYPAD_ALL_SUCCESS, "添加keypad全部完成");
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
            mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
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
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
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
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED) {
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
            mUpdateFirmwareCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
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

    /**
     * 单独关锁的接口
     *
     * @param context
     * @param uuid
     * @param actionListener
     */
    public void closeLock(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).i("----------------开始关锁----------------");
        // Drops any bytes left in the shared stack buffer by an earlier action before this one
        // starts.
        BleStack.mBuffer = null;
        this.mContext = context;
        this.mCurUuid = uuid;
        this.mCloseLockCallback = actionListener;

        setActionMode(37);

        // Every new close-lock action starts with the first-disconnect flag set.
        mIsFirstDisconnect = true;

        // 已连接到同一把锁时直接发送指令
        if (getBleConnectState() == BLE_CONNECT_STATE_CONNECTED && mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            // Connected but without a GATT handle: the device is reconnected and no command is
            // sent from here.
            if (mCurGatt == null) {
                resetConnectBluetoothDevice();
                return;
            }
            // Key type 2 uses the token-based new protocol. Any other value sends lock info
            // command 39.
            if (mBleKeyUsed != 2) {
                sendLockInfoCommand(39);
            } else {
                sendBleTokenNewProtocol();
            }
            return;
        }

        // Not connected, or connected to a different lock: device info is fetched first, and
        // progress 5999 is reported after that call returns.
        getDeviceInfo();

        if (mCloseLockCallback != null) {
            mCloseLockCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SCANNING, "开始扫描");
        }
    }

    /**
     * 设置锁状态监听
     *
     * @param actionListener
     */
    public void setLockStatusListener(YDBleCallback.GeneralCallback actionListener) {
        // Null clears the listener. onSuccess(0) only confirms registration and carries no lock
        // status.
        this.mLockStatusCallback = actionListener;

        if (actionListener != null) {
            actionListener.onSuccess(0);
        }
    }

    /**
     * 设置门状态监听
     *
     * @param actionListener
     */
    public void setDoorStatusListener(YDBleCallback.GeneralCallback actionListener) {
        this.mDoorStatusCallback = actionListener;

        if (actionListener != null) {
            actionListener.onSuccess(0);
        }
    }

    /**
     * 设置门锁事件监听: each lock event notification is reported with its event id.
     *
     * @param actionListener
     */
    public void setLockEventListener(YDBleCallback.GeneralCallback actionListener) {
        this.mLockEventCallback = actionListener;
    }

    /**
     * 设置历史指令的通知模式
     */
    private void setLockHistoryCharacteristicNotification() {
        // Without a GATT connection this returns silently, with no error callback.
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService service = mCurGatt.getService(UUID.fromString(
                "00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (service == null) {
            MyLogger.ddLog(TAG).e("not get lock history service");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find server");
            }
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(UUID.fromString(
                "00000003-0000-6b63-6f6c-2e6b636f6f6c"));
        // A false result is reported through mHistoryCallback as 6001.
        boolean flag = setCharacteristicNotification(mCurGatt, bluetoothGattCharacteristic, true);
        if (!flag) {
            MyLogger.ddLog(TAG).e("setLockHistoryCharacteristicNotification error");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find characteristic");
            }
        }
    }

    /**
     * Same pattern as the history notification, for characteristic 0004. Errors go to
     * mSetApInfoCallback.
     */
    private void setLockConfigWifiNotification() {
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService service = mCurGatt.getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (service == null) {
            MyLogger.ddLog(TAG).e("not get lock config wifi service");
            if (mSetApInfoCallback != null) {
                mSetApInfoCallback.onError(6001, "not find server");
            }
            return;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(
                UUID.fromString("00000004-0000-6b63-6f6c-2e6b636f6f6c"));
        boolean flag = setCharacteristicNotification(mCurGatt, bluetoothGattCharacteristic, true);
        if (!flag) {
            MyLogger.ddLog(TAG).e("setLockConfigWifiNotification error");
            if (mSetApInfoCallback != null) {
                mSetApInfoCallback.onError(6001, "not find characteristic");
            }
        }
    }

    /**
     * 收到开关门历史记录处理
     *
     * @param bleData
     */
    private void receiveLockHistoryData(byte[] bleData) {
        MyLogger.ddLog(TAG).e("received history ble data: " + DingTextUtils.convertToHexString(bleData));

        BleMessage msg = BleStack.parseLockHistory(bleData);
        MyLogger.ddLog(TAG).i("received history ble  cmd == null ?  || " + (msg == null));

        if (msg == null) {
            MyLogger.ddLog(TAG).i("receive history Data()  >>  return");
            return;
        } else {
            MyLogger.ddLog(TAG).e("msg type:" + msg.msgType + " cmd.seqId:" + msg.seqId);
            // Type 1 messages get no ack and are not stored.
            if (msg.msgType == 1) {
                return;
            } else {
                // The ack goes out before the command is stored. The command is only kept in
                // mHistoryCmdTemp here, replacing any earlier one, and is not decoded in this
                // method.
                sendLockHistoryAck(msg.seqId, true);

                isHandleHistoryCommand = true;
                mHistoryCmdTemp = (BleCommand) msg;
            }
        }
    }

    public void sendLockHistoryAck(int seqId, boolean cmdIsOk) {
        // Replaces any data still pending and restarts at offset 0, so an unfinished earlier
        // transfer is dropped.
        mLockHistoryData = BleStack.constructAck(seqId, cmdIsOk);

        MyLogger.ddLog(TAG).e("sendLockHistoryAck len: " + mLockHistoryData.length);
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService lockHistoryService = mCurGatt.getService(UUID.fromString(
                "00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (lockHistoryService == null) {
            MyLogger.ddLog(TAG).e("sendLockHistoryAck lockHistoryService: " + lockHistoryService);
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find lockHistoryService");
            }
            return;
        }

        BluetoothGattCharacteristic lockHistoryCharatoristic = lockHistoryService.getCharacteristic(UUID.fromString(
                "00000002-0000-6b63-6f6c-2e6b636f6f6c"));
        if (lockHistoryCharatoristic == null) {
            MyLogger.ddLog(TAG).e("sendLockHistoryAck lockHistoryCharatoristic: " + lockHistoryCharatoristic);
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find lockHistoryCharatoristic");
            }
            return;
        }

        lockHistoryCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mLockHistoryOffset = 0;
        // Marks this transfer as an ack so its completion does not schedule MSG_LOCK_NOT_RESPONSE.
        isHistorySendAck = true;
        sendLockHistoryData(mCurGatt, lockHistoryCharatoristic);
    }

    /**
     * Sends at most one 20-byte chunk per call. The caller must call again for each further chunk.
     * For 45 bytes, the calls send 20, 20, then 5, and the offset goes 0, 20, 40. The third call
     * clears the buffer. A remainder of exactly 20 bytes is sent as the last chunk.
     */
    private void sendLockHistoryData(BluetoothGatt gatt, BluetoothGattCharacteristic charatoristic) {
        if (mLockHistoryData == null) {
            return;
        }

        // 每次最多发送 20 字节
        byte[] sendData = null;
        int total_len = mLockHistoryData.length;
        int surplus_len = total_len - mLockHistoryOffset;
        if ((surplus_len - 20) > 0) {
            sendData = new byte[20];
            System.arraycopy(mLockHistoryData, mLockHistoryOffset, sendData, 0, 20);
            mLockHistoryOffset += 20;
        } else {
            sendData = new byte[surplus_len];
            System.arraycopy(mLockHistoryData, mLockHistoryOffset, sendData, 0, surplus_len);
            mLockHistoryData = null;
            mLockHistoryOffset = 0;

            // Only a non-ack transfer schedules MSG_LOCK_NOT_RESPONSE after 10 s once its last chunk is
            // sent. The ack flag is cleared either way.
            if (!isHistorySendAck) {
                /* 发送数据完成之后延迟10秒发送消息 */
                mHandler.sendEmptyMessageDelayed(MSG_LOCK_NOT_RESPONSE, 10000);
            }
            isHistorySendAck = false;

        }

        MyLogger.ddLog(TAG).e("send lock history data send data every is: " + BytesUtilsBE.bytes2HexString(sendData));
        boolean flag = charatoristic.setValue(sendData);
        if (!flag) {
            MyLogger.ddLog(TAG).e("send lock history data uart charactoristic set value error");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "charactoristic setValue error");
            }
        } else {
            MyLogger.ddLog(TAG).e("send lock history data send data ret: " + flag + ", gatt:" + gatt);

            boolean ret = gatt != null ? gatt.writeCharacteristic(charatoristic) : flag;
            if (!ret) {
                MyLogger.ddLog(TAG).e("send lock history data uart  write characteristic error");

                // A failed write posts MSG_LOCK_NOT_RESPONSE at once instead of waiting.
                mHandler.sendEmptyMessage(MSG_LOCK_NOT_RESPONSE);
                if (mHistoryCallback != null) {
                    mHistoryCallback.onError(6001, "write characteristic error");
                }
            }
        }
    }

    private void handleLockHistoryCommand(BleCommand cmd) {
        // Only command id 134 carries history or delete results. Everything else is ignored.
        if (cmd == null || BleCommand.cmdid != 134) {
            return;
        }

        BleCmdPostDeviceRet cmdRet = (BleCmdPostDeviceRet) cmd;
        HashMap lockHistoryMap = null;
        if (cmdRet.encryptData != null) {
            try {
                // Header version 7 decrypts with the sign data and nonce. Other versions use the
                // timestamp. Both need a BLE key stored for mCurUuid.
                if (mL2HeaderVersion == 7) {
                    lockHistoryMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                            cmdRet.encryptData, cmdRet.signData, cmd.nonce);
                } else {
                    lockHistoryMap = StackL2.decryptDataNewProtocol(cmdRet.encryptData, mCurUuid,
                            cmdRet.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                }
            } catch (Exception e) {
                // A decryption failure leaves the map null, so the method returns without any
                // callback.
                MyLogger.ddLog(TAG).e("lockHistoryMap e: " + e);
            }
        }
        if (lockHistoryMap == null) {
            MyLogger.ddLog(TAG).e("lockHistoryMap: " + lockHistoryMap);
            return;
        }

        if (lockHistoryMap.containsKey(113)) {
           /*开门记录 */
            byte[] unlockHistory = (byte[]) lockHistoryMap.get(113);
            MyLogger.ddLog(TAG).e("new protocol history list data: " + BytesUtilsBE.bytes2HexString(unlockHistory));
            byte[] size_bytes = (byte[]) lockHistoryMap.get(241);
            // The remaining count is a big-endian short under key 241. Key 241 must be present
            // whenever key 113 is.
            int size = BytesUtilsBE.getShort(size_bytes[0], size_bytes[1]);
            MyLogger.ddLog(TAG).e("new protocol history size：" + size + ", mHistoryNum: " + mHistoryNum);
            // Only the first size seen in a round is kept, because later packets count down. For
            // example, it counts down to 0, which ends the round.
            if (mHistoryNum == -1) {
                mHistoryNum = size;
            }

            List<OpenDoorHistoryInfo> openDoorHistoryList = null;
            if (mL2HeaderVersion == 7) {
                openDoorHistoryList = StackL2.parseHistoryListIDSquare(unlockHistory);
            } else {
                openDoorHistoryList = StackL2.parseLockHistoryList(unlockHistory);
            }

            if (openDoorHistoryList != null) {
                this.mOpenDoorHistory.addAll(openDoorHistoryList);
            }

            // A size of 0 marks the end of the round. Records from every packet have already been
            // appended to mOpenDoorHistory by this point.
            if (size == 0) {      // 标志历史记录同步完成

                //时间列表倒序
                Collections.reverse(mOpenDoorHistory);

                MyLogger.ddLog(TAG).e("mHistoryNum: " + mHistoryNum);

                // A round whose first reported count equals MAX_PACKET_ITEM_NUM (40) is taken to
                // mean more records remain. The next big packet is requested 500 ms later,
                // starting from the time of the record at index 0. After the reverse, that is the
                // record that arrived last. Any other count ends the sync and starts the server
                // upload.
                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                    long time;

                    //递归请求
                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");

                    if (mOpenDoorHistory != null && mOpenDoorHistory.size() != 0) {
                        time = mOpenDoorHistory.get(0).getTime();   // 取列表中第一条记录的时间
                    } else {
                        // With no records collected, the next request starts from a fixed early
                        // timestamp in milliseconds.
                        time = DingUtils.date2TimeStamp("20010101", "yyyymmdd") * 1000L;
                    }
                    MyLogger.ddLog(TAG).e("finalLocalLastTime: " + time);
                    final long finalLocalLastTime = time;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendLockHistoryCommand(finalLocalLastTime);
                        }
                    }, 500);

                    // Resets the count so the next big packet records its own first size.
                    mHistoryNum = -1;
                } else {
                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");
                    // The server's latest stored time decides which local records are new. The
                    // list is in reverse arrival order here.
                    mHttpMethod4C.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... msg) {
                            int httpRet = (Integer) msg[0];
                            if (httpRet == 0) {    // 成功
                                long dbLastTime = (Long) msg[1];
                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());
                                List<OpenDoorHistoryInfo> list;
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    //定位下标
                                    int j = 0;
                                    // j becomes the first index whose time is later than the
                                    // server's latest time.
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > dbLastTime) {
                                            j = i;
                                            break;
                                        }
                                    }
                                    // 更新到服务器
                                    list = new ArrayList<>();
                                    // subList is a view backed by mOpenDoorHistory, so changing
                                    // that list afterwards affects what is uploaded.
                                    list = mOpenDoorHistory.subList(j, mOpenDoorHistory.size());
                                    historyBatchUpload(list);
                                } else if (mOpenDoorHistory.size() == 0 && mHistoryCallback != null) {
                                    mHistoryCallback.onSuccess(mOpenDoorHistory);
                                    // Cleared after delivery so the empty result is reported only
                                    // once.
                                    mHistoryCallback = null;    // 没有需要上传的记录时，回调空数据给用户
                                }
                            } else if (httpRet == 1004) {
                                Long dbLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");

                                List<OpenDoorHistoryInfo> list;
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    //定位下标
                                    int j = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > dbLastTime) {
                                            j = i;
                                            break;
                                        }
                                    }

                                    // 更新到服务器
                                    list = new ArrayList<>();
                                    list = mOpenDoorHistory.subList(j, mOpenDoorHistory.size());
                                    historyBatchUpload(list);
                                } else if (httpRet == 4001) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(httpRet, "token 无效");
                                    }
                                } else if (httpRet == 1002) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(httpRet, "网络连接错误");
                                    }
                                } else if (mGeneralCallback != null) {
                                    mGeneralCallback.onError(httpRet, "上传开门历史记录失败");
                                }
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // When the timestamp request fails, the collected records are still
                            // handed to the caller, without uploading.
                            if (mHistoryCallback != null) {
                                mHistoryCallback.onSuccess(mOpenDoorHistory);
                            }
                        }

                        @Override
                        public void onWrong(String errMsg) {

                        }
                    });
                }
            }
        } else if (lockHistoryMap.containsKey(10)) {     // 删除历史记录
            byte[] delRet = (byte[]) lockHistoryMap.get(10);
            // The byte is read as unsigned. Code 23 only logs the end of a delete.
            int retCode = delRet[0] & 0xFF;
            if (retCode == 23) {
                MyLogger.ddLog(TAG).i("delete history command end");
            }
        }
    }

    // 锁事件特征值设置通知
    public void setLockEventNotify() {
        boolean lockEventNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002230-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("lockEventNotify: " + lockEventNotify);
    }

    private void setLockStatusNotify() {
        boolean lockStatusNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002220-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("lockStatusNotify: " + lockStatusNotify);
    }

    private void setDoorStatusNotify() {
        boolean doorStatusNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002222-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("doorStatusNotify: " + doorStatusNotify);
    }

    private void uploadLockEventToServer(byte[] notifyData) {
        OpenDoorHistoryInfo openDoorHistoryInfo = StackL2.parseLockEvent(mCurUuid, notifyData);
        if (openDoorHistoryInfo != null) {
            MyLogger.ddLog(TAG).w("uploadLockEventToServer eventStr: " + openDoorHistoryInfo.toString());
            if (mLockEventCallback != null) {
                mLockEventCallback.onSuccess(openDoorHistoryInfo.getEventid());
            }
            // Uploads the single event as a one-element JSON array. All results are ignored.
            mHttpMethod4C.uploadHistory2Server(mContext, mCurUuid, "[" + gson.toJson(openDoorHistoryInfo) + "]", 1, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... msg) {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onWrong(String errMsg) {

                }
            });
        }
    }

    /**
     * 向蓝牙发送连接类型
     *
     * @param gatt
     */
    public void sendBleConnectionType(BluetoothGatt gatt) {
        boolean sendTypeAuth = mNotBleConnectTypeAuth;

        // 标志位置位时不发送连接类型，直接发送请求
        if (sendTypeAuth) {
            MyLogger.ddLog(TAG).w("not sendBleConnectionType");
            mNotBleConnectTypeAuth = false;
            doSendReq();
            return;
        }

        // 发送的指令内容
        String userType = "valtetro.valtetro.lock";

        // Action mode 7 or an empty uuid uses the fixed type string. Otherwise the uuid must be at
        // least 16 characters long, or substring throws. A 16-character uuid yields an empty type.
        if (mActionMode != 7 && !TextUtils.isEmpty(mCurUuid)) {
            userType = mCurUuid.substring(16);
        }

        byte[] sendData = null;

        // 构造指令
        sendData = BleStack.constructBleConnectTypeData(userType);

        if (sendData == null) {
            return;
        }

        BluetoothGattService bluetoothGattService = gatt.getService(
                UUID.fromString("00002500-0000-6b63-6f6c-2e6b636f6f6c"));
        if (bluetoothGattService == null) {
            MyLogger.ddLog(TAG).e("send ble connection type service null ");
            return;
        }

        BluetoothGattCharacteristic gattCharacteristic = bluetoothGattService.getCharacteristic(
                UUID.fromString("00002250-0000-6b63-6f6c-2e6b636f6f6c"));
        if (gattCharacteristic == null) {
            MyLogger.ddLog(TAG).e("send ble connection type charatoristic null");
            return;
        }

        // Written without response, so success here only means the write was queued.
        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        MyLogger.ddLog(TAG).e("send ble connection type send data every is: " + BytesUtilsBE.bytes2HexString(sendData));
        boolean enableUartNotify = gattCharacteristic.setValue(sendData);
        if (!enableUartNotify) {
            MyLogger.ddLog(TAG).e("send ble connection type uart charactoristic set value error");
            return;
        } else {
            MyLogger.ddLog(TAG).e("send ble connection type send data ret: " + enableUartNotify + ", gatt:" + gatt);
            boolean ret = gatt != null ? gatt.writeCharacteristic(gattCharacteristic) : enableUartNotify;
            if (!ret) {
                MyLogger.ddLog(TAG).e("send ble connection type uart WR write characteristic error");
            }
        }
    }


    private void addBlekeyResultHandle(int error_code, final int cmdid) {
        if (error_code == 0x3e8 || error_code == 0x44d) { //直接更新蓝牙钥匙的使用状态
            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");
            if (mIsSendLockBufkeyToLock == true && mActionMode == 21) {
                if (mAddIntelligentKeyCallback != null) {
                    mAddIntelligentKeyCallback.onProgress(Constants.YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_SUCCESS, "添加sKey全部完成");
                }
                addIntelligentKeyRegisterFinish();
                mIsSendLockBufkeyToLock = false;
            } else {
                mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                        if (mBleKey != null) {  //在添加蓝牙的时候可能为null
                            BleKeyInfo ble_key = mDeviceInfoManger.getBleKey(mCurUuid);
                            if (ble_key == null) {
                                mBleKey.setUsed(1); //更新已使用
                                mDeviceInfoManger.addBleKey(mBleKey);
                            } else {
                                ble_key.setUsed(1);
                                mDeviceInfoManger.addBleKey(ble_key);
                            }
                        }
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                    @Override
                    public void onWrong(String arg0) {
                    }
                });

                mBleKeyUsed = 1;

                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion + ", mUseProtocolType: " + mUseProtocolType);

                if (mUseProtocolType == 1 ||
                        mUseProtocolType == 2 || mL2HeaderVersion == 0x07) {
                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mBleKey.getUsed(): " + mBleKey.getUsed());
                    mBleKey.setUsed(1);
                    mDeviceInfoManger.addBleKey(mBleKey);

                }
                sendRemoteRspCommand(cmdid, 0, 1);

                mHandler.sendEmptyMessageDelayed(MSG_ADD_BLEKEY_FINISH_SEND_FOLLOW_COMMAND_TO_LOCK, 600);

            }
        }

    }


    //添加完蓝牙钥匙后，按当前操作模式给锁端发送后续指令
    private void addBleKeyFinishSendFollowCommandToLock() {

        MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType + ", mActionMode：" + mActionMode);
        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
            if (mActionMode == 18) {
                sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
            } else if (mActionMode == 15) {
                sendAddFingerPrintCommand();
            } else if (mActionMode == 4) {
                sendAddPwdCommand(mNeedAddPwd);
            } else if (mActionMode == 6) {
                setLockHistoryCharacteristicNotification();

            } else if (mActionMode == 5) {
                sendDeletePwdCommand();
            } else if (mActionMode == 3) {
                sendGetPwdListCommand();
            } else if (mActionMode == 38) {
                sendUpdateKeyCommand();
            } else if (mActionMode == 16) {
                sendDeleteFingerPrintCommand();
            } else if (mActionMode == 21) {
                mIsSendLockBufkeyToLock = true;
                sendLockBufToLockCommand(mIntelligentKeyLockBuf);
            } else if (mActionMode == 30) {

                mIsSendLockBufkeyToLock = true;
                mNormalDisconnected = false;
                sendLockBufToLockCommand(mIntelligentKeyLockBuf);
            } else if (mActionMode == 22) {

                sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
            } else if (mActionMode == 28) {
                sendSyncLockThemeCommand(mLockThemeSyncType, mSetLockThemeId);
            } else if (mActionMode == 37) {
                sendLockInfoCommand(39);
            } else if (mActionMode == 36) {
                sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
            } else if (mActionMode == 9) {
                sendUtcTimeCommand(mSyncTime, mSyncTimezone, mSyncDstOffset);
            } else if (mActionMode == 11) {
                sendBatteryCommand();
            } else if (mActionMode == 42) {
                sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
            } else if (mActionMode == 14) {
                sendSyncFingerPrintList();
            }

        }
    }


    //同步门锁状态上传到服务器
    private void syncLockStatusToServer(byte[] data, String uuid) {
        byte[] decrypt_data = null;
        try {
            String pwd = mCurUuid.substring(16);
            decrypt_data = AESUtil.decryptEbc(pwd, data);

            MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decrypt_data));
            if (StackL2.statusSignCheck(decrypt_data)) {
                int hardLock = 0;
                int door = 0;

                if (TextUtils.equals(uuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                    hardLock = decrypt_data[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("hardLock: " + hardLock);

                    if (mLockStatusCallback != null) {
                        mLockStatusCallback.onSuccess(hardLock);
                    }
                    if (hardLock == 255) {
                        return;
                    }
                } else if (TextUtils.equals(uuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                    door = decrypt_data[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("door: " + door);

                    if (mDoorStatusCallback != null) {
                        mDoorStatusCallback.onSuccess(door);
                    }

                    if (door == 255) {
                        return;
                    }
                }


                long time = StackL2.parseStatusTime(decrypt_data);

                HttpMethod4C.syncLockDoorStatus(mContext, mCurUuid, hardLock, door, time, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                    }

                    @Override
                    public void onError(int arg0, String arg1) {

                    }

                    @Override
                    public void onWrong(String arg0) {

                    }
                });
            } else {
                if (TextUtils.equals(uuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                    if (mLockStatusCallback != null) {
                        mLockStatusCallback.onSuccess(0);
                    }
                } else if (TextUtils.equals(uuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                    if (mDoorStatusCallback != null) {
                        mDoorStatusCallback.onSuccess(0);
                    }
                }

            }

        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("e: " + e);
        }


    }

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
                mAddIntelligentKeyCallback.onError(Constants.YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_CONNECT_TIMEOUT, "添加sKey连接已断开");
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
                    mOperatePwdCallback.onError(Constants.YD_BLE_ERROR_CODE_SYN_PWD_LIST_FAILED, "同步密码列表失败");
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
    } //current connect lock mac address
    /**
     * get wifi information from ble center
     *
     * @param generalCallback callback for returning data
     */
    public void getWifiFromBleCenter(YDBleCallback.GeneralCallback generalCallback)
    {
        mGetWifiCallback = generalCallback;
        // Unlike setApInfo and activateNet, this path sends without checking the connection first.
        mActionMode = 39;
        sendGetWifiCmd();
    }

    /**
     * send get wifi command
     */
    public void sendGetWifiCmd()
    {
        // The shared stack buffer is cleared before each new command is built.
        BleStack.mBuffer = null;
        mData = BleStack.constuctGetWifi();
        MyLogger.ddLog(TAG).d("发送sendGetWifiCmd");
        sendDataPrepare();
    }

    /**
     * set wifi information to lock
     *
     * @param apInfo          information to be set
     * @param callback        for returning data
     */
    public void setApInfo(ApInfo apInfo, String sn,YDBleCallback.GeneralCallback callback)
    {
        mSetApInfoCallback = callback;
        isReceiveResponse = false;
        mActionMode = 40;
        // The callback must be non-null, because a missing connection is reported through it with
        // code 1999.
        if(isConnect())
            sendApInfo(apInfo, sn);
        else
            callback.onError(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
    }

    /**
     * send ap information to lock
     */
    public void sendApInfo(ApInfo apInfo, String sn)
    {
        BleStack.mBuffer = null;
        mData = BleStack.constuctSetAPInfo(apInfo, sn);
        // The sequence id is read from bytes 6 and 7 of the built frame, so constuctSetAPInfo must
        // return at least 8 bytes.
        mSeqIdSetApInfo = BytesUtilsBE.getShort(mData[6], mData[7]);
        MyLogger.ddLog(TAG).d("发送sendApInfo");
        sendDataPrepare();
    }


    /**
     * activate net
     * @param callback  for returning data
     */
    public void activateNet(YDBleCallback.GeneralCallback callback)
    {
        mActivateNetCallback = callback;
        mActionMode = 41;
        if(isConnect())
            sendActivateNet();
        else
            callback.onError(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
    }

    /**
     * send activate net
     */
    public void sendActivateNet()
    {
        BleStack.mBuffer = null;
        mData = BleStack.constuctActivateNet();
        // The sequence id comes from bytes 6 and 7, the same offsets used for the AP info frame.
        mSeqIdActivateNet = BytesUtilsBE.getShort(mData[6], mData[7]);
        MyLogger.ddLog(TAG).d("发送sendActivateNet");
        sendDataPrepare();
    }

    public void clearCurrentLockMac() //clear current lock mac address
    {
        // The address is set to an empty string rather than null.
        mCurrentLockMac = "";
    }

    /**
     * check whether the connected ble device is the current lock
     *
     * @param uuid lock uuid (not used in the check)
     * @return true connected false not connected
     */
    public boolean isBleConnectCurrentLock(String uuid)
    {
        // The uuid argument is ignored. TextUtils.equals also matches two nulls, but a null device
        // returns false first.
        return mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress());
    }

    public void interruptCallbackBleDisconnect()
    {
        // The disconnect is reported with GATT_SUCCESS as its status, because the app, not the
        // link, ended it.
        callBackDisconnect(BluetoothGatt.GATT_SUCCESS, 6001, "app interrupt ble");
    }

    public void setLockInfo(String uuid, String mac)
    {
        mCurrentLockMac = mac;
        this.uuid = uuid;
        // The key is cached under uuid + "blekey". On a miss it is fetched asynchronously, so
        // blekey and blekeyid keep their old values until the reply arrives, and keep them for
        // good if the fetch fails.
        BleKeyRes bleKeyRes = (BleKeyRes) mLockACache.getAsObject(uuid + "blekey");
        if (bleKeyRes != null)
        {
            blekeyid = bleKeyRes.getData().getBleKeyId();
            blekey = bleKeyRes.getData().getBleKey();
            MyLogger.ddLog(TAG).d("set lock info blekeyid："+blekeyid+", blekey: " + blekey);
        } else {
            NetDeviceRegistManager.getInstance().getBleKey(this.uuid, new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean isSuccess, Object response) {
                    if (isSuccess) {
                        BleKeyRes r = (BleKeyRes) response;
                        blekey = r.getData().getBleKey();
                        blekeyid = r.getData().getBleKeyId();
                        setLocalBleKey(YDBleManager.this.uuid, r);
                    }
                }
            });
        }
    }

    // ble receive
    private class MyBluetoothGattCallback extends BluetoothGattCallback
    {

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState)
        {
            MyLogger.ddLog(TAG).e(" onConnectionStateChanged status: " + status + " newState: " + newState + " addr:" + bluetoothGatt.getDevice().getAddress());
            if (newState == BluetoothAdapter.STATE_CONNECTED)
            {
                mIsFirstDisconnect = false;
                // A connected state with a non-zero status counts as a failed connect, not a
                // usable link.
                if(status != 0)
                {
                    setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
                    // The retry runs once, because the flag is cleared before MSG_SCAN_BLE_DIRECT_CONNECT_START is
                    // posted.
                    if (mNotScanConnect)
                    {
                        mNotScanConnect = false;
                        mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_START, 1000);
                    }
                    else
                    {
                        callBackDisconnect(status, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "connect ble disconnected"); //lock failed to connect
                        MyLogger.ddLog(TAG).e("connection is wrong, status is: " + status);
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        disBleConnect();
                        mIsConnect = false;
                    }
                    return;
                }
                // The gatt is stored and the pending MSG_STOP_SCAN_BLE_DEVICE and MSG_SCAN_BLE_DIRECT_CONNECT_START messages are dropped so that a
                // late retry does not act on this live link.
                mCurGatt = bluetoothGatt;
                mIsConnect = true;
                mNotScanConnect = false;
                mHandler.removeMessages(MSG_STOP_SCAN_BLE_DEVICE);
                mHandler.removeMessages(MSG_SCAN_BLE_DIRECT_CONNECT_START);
                try
                {
                    // This sleep blocks the GATT callback thread for 300 ms before discovery
                    // starts.
                    Thread.sleep(300);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                MyLogger.ddLog(TAG).w("start discover ble services");
                boolean isSuccess = bluetoothGatt.discoverServices();
                MyLogger.ddLog(TAG).w("discover ble services result: " + isSuccess);
                // When discoverServices cannot start, MSG_DISCOVER_SERVER_AGAIN follows after 500 ms.
                // MSG_DISCOVER_SERVER_TIMEOUT and MSG_DISCOVER_SERVER_THIRD are posted either way.
                if(!isSuccess) mHandler.sendEmptyMessageDelayed(MSG_DISCOVER_SERVER_AGAIN, 500);
                mHandler.sendEmptyMessageDelayed(MSG_DISCOVER_SERVER_TIMEOUT, 2000);
                mHandler.sendEmptyMessageDelayed(MSG_DISCOVER_SERVER_THIRD, 4000);

            }
            else if (newState == BluetoothAdapter.STATE_DISCONNECTED)
            {
                setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
                MyLogger.ddLog(TAG).e("ble connect state change disconnected gatt: " + bluetoothGatt);
                // The shared stack buffer is cleared so no partial frame carries over to the next
                // connection. The gatt is closed before the device cache is refreshed.
                BleStack.mBuffer = null;
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                disBleConnect();
                refreshDeviceCache(bluetoothGatt);
                mIsConnect = false;
                if (mNotScanConnect)
                {
                    mNotScanConnect = false;
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_START, 1000);
                }
                else
                {
                    MyLogger.ddLog(TAG).e("connect lock failed, action mode: "+mActionMode+", is first disconnect:"+mIsFirstDisconnect);
                    // A first disconnect with status 133 or 62 gets exactly one silent retry. A
                    // connect clears mIsFirstDisconnect, so later failures go to the callback
                    // path.
                    if(mIsFirstDisconnect
                            && (status == 133 || status == 62))
                    {
                        mIsFirstDisconnect = false;
                        if(mActionMode == 7)
                            mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_SECOND, 5000);
                        else
                            mHandler.sendEmptyMessageDelayed(MSG_SCAN_BLE_DIRECT_CONNECT_START, 1500);
                    }
                    else
                    {
                        MyLogger.ddLog(TAG).e("connect lock failed, is callback connect fail:"+mIsCallbackConnectFail);
                        // A false value suppresses only the next disconnect report, because the
                        // flag is reset to true right after.
                        if(mIsCallbackConnectFail)
                            callBackDisconnect(status, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "ble disconnected");
                        mIsCallbackConnectFail = true;
                    }
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status)
        {
            MyLogger.ddLog(TAG).e("onReadRemoteRssi rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status)
        {
            MyLogger.ddLog(TAG).w("onServiceDiscovered status: " + status+", is discover services: " + mIsDiscoverServices+", lock mode: "+mLockModel);
            // Removing MSG_DISCOVER_SERVER_TIMEOUT and MSG_DISCOVER_SERVER_THIRD here means those delayed messages fire only if discovery has
            // not reported within 2 and 4 seconds.
            mHandler.removeMessages(MSG_DISCOVER_SERVER_TIMEOUT);
            mHandler.removeMessages(MSG_DISCOVER_SERVER_THIRD);
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                // Only these two models request MTU 183 and a 200 ms settle delay. The delay is
                // never set back here, so later connections also wait 200 ms.
                if(TextUtils.equals(mLockModel, "QG-WZ01") || TextUtils.equals(mLockModel, "XFPL106"))
                {
                    setMTU(183);
                    mDelayedDiscoverTime = 200;
                }
                // Only the first successful discovery sets up the rx notification. Repeated
                // discovery results just return until this flag is cleared.
                if (!mIsDiscoverServices)
                {
                    mIsDiscoverServices = true;
                    try
                    {
                        Thread.sleep(mDelayedDiscoverTime);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    BluetoothGattService uartService = bluetoothGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                    if (uartService == null)
                    {
                        for(int k = 0; k< bluetoothGatt.getServices().size(); k++)
                        {
                            MyLogger.ddLog(TAG).d("service:"+bluetoothGatt.getServices().get(k).getUuid());
                        }
                        MyLogger.ddLog(TAG).e("not get dingding service");
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        return;
                    }
                    BluetoothGattCharacteristic rxCharactoristic = uartService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
                    if (!setCharacteristicNotification(bluetoothGatt, rxCharactoristic, true))
                    {
                        MyLogger.ddLog(TAG).e("set characteristic notification error");
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        return;
                    }
                }
                return;
            }
            else if (BluetoothGatt.GATT_SUCCESS != status)
            {
                disBleConnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            MyLogger.ddLog(TAG).e("onDescriptorWrite descriptor:" + descriptor.getUuid().toString() + " in charatoristic:" + descriptor.getCharacteristic().getUuid().toString());
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                UUID characterUuid = descriptor.getCharacteristic().getUuid();
                String uuidStr = characterUuid.toString();
                if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
                {
                    MyLogger.ddLog(TAG).e("write uart rx charactor notify status:" + status);
                    // Sending starts only after notification on the rx characteristic is
                    // confirmed, so no reply can arrive before it is being listened for.
                    doSendReq();
                }
                else if(TextUtils.equals(uuidStr, "00000003-0000-6b63-6f6c-2e6b636f6f6c"))
                {
                    sendLockHistoryCommand(mHistoryLatestTime);
                }
                else if(TextUtils.equals(uuidStr, "00002230-0000-6b63-6f6c-2e6b636f6f6c")) // lock event uuid
                {
                    setLockStatusNotify();  //set lock status notify
                }
                else if( TextUtils.equals(uuidStr, "00002220-0000-6b63-6f6c-2e6b636f6f6c") ) // lock state uuid
                {
                    setDoorStatusNotify();  //set door status notify
                }
                else if(TextUtils.equals(uuidStr, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) // door state uuid, last notify in the chain
                {
                }
                else if(TextUtils.equals(uuidStr, "00000004-0000-6b63-6f6c-2e6b636f6f6c"))
                {
                    sendWifiConfigCommand(ssid, password);
                }
                else{
                    MyLogger.ddLog(TAG).e("should not write to this charactoristic: "+uuidStr);
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e("onDescriptorWrite fail connect");
                disBleConnect();
                callBackDisconnect(status, Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED, "connect ble fail");
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                UUID characterUUID = characteristic.getUuid();
                String uuidStr = characterUUID.toString();
                MyLogger.ddLog(TAG).e("onCharacteristicWrite uuidStr:" + uuidStr+"  mIsHandleCommand "+mIsHandleCommand);
                if("6e400002-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
                {
                    MyLogger.ddLog(TAG).e("onCharacteristicWrite write data is handle command: " + mIsHandleCommand);
                    // MSG_HANDLE_COMMAND is posted only once per command, because the flag is cleared on
                    // the first confirmed write.
                    if(mIsHandleCommand) //if is handle command
                    {
                        mIsHandleCommand = false;
                        mHandler.sendEmptyMessage(MSG_HANDLE_COMMAND);
                    }
                   // Each confirmed write calls sendData again for as long as
                   // isWriteCharacteristicSuccess stays set.
                   if(isWriteCharacteristicSuccess)
                   {
                       MyLogger.ddLog(TAG).e("onCharacteristicWrite send data");
                       sendData(gatt);
                   }
                }
                else if( TextUtils.equals("00000002-0000-6b63-6f6c-2e6b636f6f6c", uuidStr) )
                {
                    if (isHandleHistoryCommand)
                    {
                        isHandleHistoryCommand = false;
                        mHandler.sendEmptyMessage(MSG_CHECK_LOCK_HISTORY_ACK_SEND_SUCCESS);
                    }
                    sendLockHistoryData(gatt, characteristic);
                }
                else if(TextUtils.equals("00002250-0000-6b63-6f6c-2e6b636f6f6c", uuidStr)) //lock event notify
                {
                    setLockEventNotify();
                }
                else if(TextUtils.equals("00000005-0000-6b63-6f6c-2e6b636f6f6c", uuidStr))
                {
                    if (mIsHandleCommand)
                    {
                        mIsHandleCommand = false;
                        mHandler.sendEmptyMessage(MSG_HANDLE_COMMAND);
                    }
                    if(isWriteCharacteristicSuccess)
                    {
                        MyLogger.ddLog(TAG).e("onCharacteristicWrite send config wifi data");
                        setConfigWifiData(gatt, characteristic);
                    }
                }
                else
                {
                    MyLogger.ddLog(TAG).e(" onCharacteristicWrite not support charactoristic: " + uuidStr);
                }
            }
            else
            {
                // A failed write is only logged. No callback is issued and no further data is sent
                // from here.
                MyLogger.ddLog(TAG).e("onCharacteristicWrite write failed");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            MyLogger.ddLog(TAG).e("onCharacteristicChanged: " +  DingTextUtils.convertToHexString(characteristic.getValue()));
            UUID characterUUID = characteristic.getUuid();
            String uuidStr = characterUUID.toString();
            MyLogger.ddLog(TAG).d("onCharacteristicChanged serice uuid: "+characteristic.getService().getUuid().toString()+", RX uuid: "+uuidStr);
            if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
            {
                // MSG_LOCK_NOT_RESPONSE is removed only when data arrives on the rx, history or wifi-config
                // characteristics. Lock, door and event notifications leave it pending.
                mHandler.removeMessages(MSG_LOCK_NOT_RESPONSE);
                mReceivedData = characteristic.getValue();
                receiveData(mReceivedData);
            }
            else if( TextUtils.equals(uuidStr, "00002222-0000-6b63-6f6c-2e6b636f6f6c") ) //door status
            {
                MyLogger.ddLog(TAG).d("---------DOOR_STATE_UUID_STR---------");
                syncLockStatusToServer(characteristic.getValue(), uuidStr);
            }
            else if( TextUtils.equals(uuidStr, "00000003-0000-6b63-6f6c-2e6b636f6f6c") )
            {
                MyLogger.ddLog(TAG).d("---------LOCK_HISTORY_RX---------");
                mHandler.removeMessages(MSG_LOCK_NOT_RESPONSE);
                receiveLockHistoryData(characteristic.getValue());
            }
            else if( TextUtils.equals(uuidStr, "00002220-0000-6b63-6f6c-2e6b636f6f6c") ) // lock status
            {
                MyLogger.ddLog(TAG).d("---------LOCK_STATE_UUID_STR---------");
                syncLockStatusToServer(characteristic.getValue(), uuidStr);
            }
            else if(TextUtils.equals(uuidStr, "00002230-0000-6b63-6f6c-2e6b636f6f6c")) //lock event notify
            {
                MyLogger.ddLog(TAG).d("---------LOCK_LOG_UUID_STR---------");
                uploadLockEventToServer(characteristic.getValue());
            }
            else if(TextUtils.equals(uuidStr, "00000004-0000-6b63-6f6c-2e6b636f6f6c"))
            {
                MyLogger.ddLog(TAG).d("---------LOCK_WIFI_CONFIG_RX---------");
                mHandler.removeMessages(MSG_LOCK_NOT_RESPONSE);
                mReceivedData = characteristic.getValue();
                receiveData(mReceivedData);
            }
            else
            {
                MyLogger.ddLog(TAG).e(" onCharacteristicChanged not support charactoristic: " + uuidStr);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            String uuid = characteristic.getService().getUuid().toString();
            MyLogger.ddLog(TAG).d("onCharacteristicRead serviceUuid: " + uuid + ", characteristicUuid: " + characteristic
                    .getUuid().toString()+", status: " +status);
            // The read callback is one-shot and is cleared after use. The status is not checked,
            // so the value is passed on even when the read fails.
            if (mReadCharacteristic != null)
            {
                mReadCharacteristic.onSuccess(characteristic.getValue(), characteristic.getUuid().toString());
                mReadCharacteristic = null;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            MyLogger.ddLog(TAG).e("onMtuChanged "+mtu);
            if(mtu > 23)
            {
                mMtu = mtu-3;
            }
        }
    }
    // ble receive end


    // system ble adapter receive
    private class BluetoothListenerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch(action)
            {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra defaults to 0, which matches no case and is ignored.
                    switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0))
                    {
                        case BluetoothAdapter.STATE_OFF:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙已经关闭");
                            // Turning the adapter off tears the link down and reports code 6001
                            // with status 0.
                            mNormalDisconnected = false;
                            disBleConnect();
                            callBackDisconnect(0, 6001, "manual close ble");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙已经打开");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙正在关闭中");
                            break;
                    }
                    break;
            }
        }
    }
    // system ble adapter receive end


    // unregister bluetooth state receiver
    public void unregisterBluetoothReceiver()
    {
        try
        {
            if (receiver != null)
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // In that case the receiver field is not cleared.
                mContext.unregisterReceiver(receiver);
            }
            receiver = null;
        }
        catch(IllegalArgumentException e)
        {
            MyLogger.ddLog(TAG).e("unregister ble exception");
        }
    }
}
