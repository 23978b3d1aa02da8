package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 锁的库的全局管理类
 */
public class
YDBleManager implements BluetoothAdapter.LeScanCallback {
	private static DeviceInfoManager mDeviceInfoManger;
	private static HttpMethod mHttpMethod = new HttpMethod();
	private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

	private String mCurrentLockMac;

	private String mCurrentLockSn;

	private byte[] mData;
	private boolean mIsFirstDisconnect;
	private int mOffset;
	private String mPhoneNum;

	private BluetoothGattService mUartService;

	private String TAG = "YDBleManager";
	private BluetoothAdapter mBleAdapter = null;
	private BluetoothGatt mCurGatt = null;
	private Context mContext = null;
	private YDBleCallback.BindLockCallback mBindMethodCallback = null;
	private YDBleCallback.GeneralCallback mGeneralCallback = null;
	private YDBleCallback.HistoryCallback mHistoryCallback = null;
	private YDBleCallback.matchLockCallback mMatchLockCallback = null;
	private YDBleCallback.GeneralCallback mBatteryCallback = null;
	private YDBleCallback.GeneralCallback mConnectLockCallback = null;
	private int mActionMode = 0;
	private String mCurUuid = "";
	private String mCurTranskey = "";
	private ArrayList<Integer> mBleKeyIdList = new ArrayList<>();
	private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
	private BluetoothGattCharacteristic mUartROCharatoristic = null;
	private boolean mIsConnect = false;
	private Gson gson = new Gson();
	private int mUseProtocolType = 0;
	private BluetoothDevice mBluetoothDevice = null;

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
		// The existing link is reused only when the state is 1 and the connected device's address
		// matches the current lock's address. Otherwise the lock's info is fetched again.
		if (getmBleConnectState() == 1  && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){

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


}
