package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.v2.BleKeyRes;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙操作管理类
 */
public class YDBleManager {
	private static DeviceInfoManager mDeviceInfoManger = null;
	private ACache mLockACache;

	private String TAG = "YDBleManager";

	private BluetoothAdapter mBleAdapter = null;
	private BluetoothGatt mCurGatt = null;

	/**
	 * Static, so all instances share one HTTP client.
	 */
	private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

	private Context mContext = null;
	private YDBleCallback.BindLockCallback mBindMethodCallback = null;
	private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
	private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;

	private YDBleCallback.GeneralCallback mReadCharacteristic = null;
	private YDBleCallback.ScanResultCallback mScanCallback = null;
	public YDBleCallback.GeneralCallback mConnectGattCallback = null;
	public YDBleCallback.GeneralCallback mSyncLockThemesCallback = null;


	/*************全局变量***********/
	private static int TASK_SCAN_BLE_PEROID = 3000;
	private String mCurUuid = "";
	private int mActionMode = 0;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Starting at 2 makes the first delete or theme sync send the token before the command.
	 */
	private int mBleKeyUsed = 2;
	private BluetoothGattCharacteristic mUartROCharatoristic = null;
	private boolean mIsConnect = false;
	private boolean mIsFirstDisconnect = false;
	private boolean mNormalDisconnected = false;
	private boolean mNotScanConnect = false;
	private int mDeleteIntelligentKyeId;//删除锁上智能按键
	private byte[] mData;
	private int mOffset;
	private int mLockThemeSyncType = -1;//同步主题类型 -1 无意义 0 主题列表 1 当前主题 值：设置的主题id
	private int mSetLockThemeId;//设置当前主题
	private String mUserId;
	private String mIntelligentKeyChallengeCode;
	private IntelligentKeyInfo mIntelligentKeyInfo;
	private String mIntelligentKeyUuid;
	private String mIntelligentKeyLockBuf;
	private BleKeyInfo mBleKey;
	private int mUseProtocolType = 0;

	private String mCurrentLockMac;//当前最新连接锁的mac地址
	private String mCurrentLockSn;//ID2当前最新连接锁的sn
	private BluetoothDevice mBluetoothDevice = null;
	private BluetoothGattService mUartService;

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
					mAddIntelligentKeyCallback.onError(6031, errorMsg);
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
					mAddIntelligentKeyCallback.onProgress(6037, "添加sKey全部完成");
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
		if (getBleConnectState() == 1 &&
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
		if (getBleConnectState() == 1 &&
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
		setBleConnectState(2);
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
				mReadCharacteristic.onError(5031, "read characteristic fail");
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
		// stopScanTask or message 105.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, TASK_SCAN_BLE_PEROID + 3000);

		mHandler.removeMessages(105);
		mHandler.removeMessages(101);
		mHandler.removeMessages(107);
		// scan_time is in seconds, so 10 gives a 10000 ms timeout. Older 105, 101 and 107 messages
		// are removed first so only this timeout is pending. scan_time must stay below 2147484 for
		// the millisecond product to fit in an int.
		mHandler.sendEmptyMessageDelayed(105, scan_time * 1000);
		// scanListener must be non-null; it is called here without a check.
		mScanCallback.onStartScan();
	}

	/**
	 * 取消扫描
	 */
	public void cancelLeScan() {
		// Drop the pending timeout first so it cannot fire after cancel. The listener is cleared
		// after onScanCancel so it is told once.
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

		if (getBleConnectState() == 1 &&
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
		// Drop any pending 108 from an earlier attempt before reconnecting.
		mHandler.removeMessages(108);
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
			mHandler.sendEmptyMessage(108);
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
		setBleConnectState(5);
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
		if (getBleConnectState() == 1 &&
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
}
