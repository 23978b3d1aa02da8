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
import com.norbetro.ydblesdk.otaDfu.DfuProgressListener;
import com.norbetro.ydblesdk.otaDfu.DfuProgressListenerAdapter;
import com.norbetro.ydblesdk.otaDfu.DfuServiceListenerHelper;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.MyLogger;

import java.io.File;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
	private YDBleCallback.GeneralCallback mGetWifiCallback = null;
	private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
	private YDBleCallback.GeneralCallback mActivateNetCallback = null;
	private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;
	/**
	 * Starts at 0, which is BLE_CONNECT_STATE_IDLE.
	 */
	private int mBleConnectState = 0;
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
						mAddIntelligentKeyCallback.onError(6035, "发送lockbuf到门锁连接超时");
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
					callBackDisconnect(0, 6001, "连接门锁超时");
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
						mAddKeypadCallback.onError(5030, "向Keypad发送key_buf失败");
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
					mUpdateFirmwareCallback.onError(6203, "升级固件Ble中蓝牙断开");
				}
				setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
			}
		}

		@Override
		public void onDfuCompleted(final String deviceAddress) {
			MyLogger.ddLog(TAG + "_ota").e(" 升级成功啦");
			if (mUpdateFirmwareCallback != null) {
				mUpdateFirmwareCallback.onProgress(6202, "Ble升级数据发送完成");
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
				mUpdateFirmwareCallback.onProgress(6201, String.valueOf(mPercent));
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
					mUpdateFirmwareCallback.onError(6204, "Ble升级失败");
				}
				setBleConnectState(BLE_CONNECT_STATE_DISCONNECTED);
			}
		}
	};
}
