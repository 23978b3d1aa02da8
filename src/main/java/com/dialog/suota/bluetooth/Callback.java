/*
 * Runs a two-stage BLE exchange with a lock and reports progress to listeners as local broadcasts.
 * In the first stage, service discovery enables notifications on the lock's notify characteristic,
 * and the finished descriptor write sends an info request. The reply's challenge code goes to an
 * HTTP endpoint, and the Base64 answer is written back to the lock. Outgoing commands and acks
 * share mData and mOffset and go out in chunks, each next chunk sent from the write callback. When
 * the lock answers ble_cmd 54 with error code 0, mIsSecondStage is set and discovery reruns to
 * check the SPOTA service. From then on, write, read and notification results become "step",
 * "error" and "memDevValue" extras on "BluetoothGattUpdate" intents.
 */
package com.dialog.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dialog.suota.async.DeviceConnectTask;
import com.dialog.suota.data.Statics;
import com.dialog.suota.fragments.SUOTAFragment;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.ydbleapi.stack.BleCmdIntelligentKeyInfoRet;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.stack.BleMessage;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Callback class handling BLE events
 */
public class Callback extends BluetoothGattCallback {

	public static String TAG = Callback.class.getSimpleName();
	private int checkRefreshAttempts;

	// set once the lock accepted the OTA request; service discovery then checks the SPOTA service
	private boolean mIsSecondStage;

	// refresh the Bluetooth cache
	private boolean refreshDone;
	/**
	 * Counts second-stage refresh tries; neither it nor refreshDone is reset in this class, so
	 * once a refresh succeeds or ten tries pass, later second-stage discoveries on this instance
	 * go straight to the SPOTA check.
	 */
	private int refreshAttempt;
	private Handler handler = new Handler(android.os.Looper.getMainLooper()); // made on DeviceConnectTask's worker thread, which has no looper
	/**
	 * mContext and mIntelligentKeyUuid are set only by setRequestParams and read only by
	 * getStartOTAData; they are null until setRequestParams runs.
	 */
	private Context mContext;
	private String mIntelligentKeyUuid;

	/**
	 * Its context is used for every local broadcast sent here.
	 */
	DeviceConnectTask task;

	public Callback(DeviceConnectTask task){
		this.task = task;
	}

	/**
	 * mIsSecondStage is cleared for every state change, disconnect included, so a reconnection
	 * always starts again from the lock-info stage.
	 */
	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
		Log.e(TAG, "le onConnectionStateChange ["+newState+"]");
		mIsSecondStage = false; // a new connection is started
		

		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.i(TAG, "le device connected");
			
			// The result arrives in onServicesDiscovered, which picks the stage from
			// mIsSecondStage.
			gatt.discoverServices();


		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

			Log.i(TAG, "le device disconnected");
			
			// remove cached callbacks
			handler.removeCallbacksAndMessages(null);
		}

		// notify listeners about the connection state
		Intent intent = new Intent();

		// Listeners get the raw BluetoothProfile value in "state" for any new state, not only
		// connect and disconnect.
		intent.setAction("ConnectionState");
		intent.putExtra("state", newState);
		LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		Log.e(TAG, "onServicesDiscovered");
		// A failed discovery is reported as error 65535 (0xFFFF) in either stage.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// notify listener
			Intent intent = new Intent();

			intent.setAction("BluetoothGattUpdate");
			intent.putExtra("error", 65535);
			LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			return;
		}
		MyLogger.ddLog(TAG).e("mIsSecondStage: " + mIsSecondStage);

		if (mIsSecondStage) {
			
			// Each try reruns discovery and returns, so the SPOTA check runs on the discovery
			// after a successful refresh, or on the eleventh call if all ten fail. Once
			// refreshDone is true, short-circuiting stops refreshAttempt from growing.
			if (! refreshDone && ++refreshAttempt <= 10) {
				refreshDone = BluetoothManager.refresh(gatt);
				if (refreshDone) {
					Log.d(TAG, "restart discovery after refresh");
				}
				
				gatt.discoverServices();
				
				return;
			}
	
			// check whether the required SPOTA service and characteristics are
			// available
			BluetoothGattService spotaService = gatt.getService(Statics.SPOTA_SERVICE_UUID);
			// Every SPOTA characteristic used later, plus the status characteristic's descriptor,
			// must exist; any missing one is reported as 0xFFFE and step 0 is never sent.
			if (spotaService == null || 
				spotaService.getCharacteristic(Statics.SPOTA_MEM_DEV_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_GPIO_MAP_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_MEM_INFO_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_PATCH_LEN_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_PATCH_DATA_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_SERV_STATUS_UUID)==null ||
				spotaService.getCharacteristic(Statics.SPOTA_SERV_STATUS_UUID).getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID)==null) {
				Intent intent = new Intent();

				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("error", 0xFFFE);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
				return;
			}			
	
			// notify listener
			Intent intent = new Intent();
			// Step 0 tells listeners the SPOTA service passed the check.
			intent.setAction("BluetoothGattUpdate");
			intent.putExtra("step", 0);
			LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
		} else {
			// first stage: enable notifications on the lock's UART service

			// check the Smart Lock gatt service is available
			BluetoothGattService service = gatt.getService(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"));
			if (service == null) {
				// notify listener
				Intent intent = new Intent();

				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("error", 0xFFFE);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
				return;
			}

			// Receive indications from the sent commands
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID
					.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8"));
			// On success the descriptor write finishes in onDescriptorWrite, which sends the first
			// command, so nothing is written before notifications are on and replies can arrive.
			boolean characteristicNotificationSet = this.setCharacteristicNotification(gatt,
					characteristic, true);

			if (!characteristicNotificationSet) {
				// notify listener
				Intent intent = new Intent();

				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("error", 0xFFFE);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			}

		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			int status) {
		Log.e(TAG, "onCharacteristicRead characteristic.getUuid(): " + characteristic.getUuid());
		// Device-information strings get an index from 0 to 3 and are sent as text. The memory
		// info read is sent as step 5 with an unsigned 32-bit value from offset 0. Any other
		// characteristic broadcasts nothing.
		int index = -1;
		int step = -1;
		boolean updateListeners = false;

		if (characteristic.getUuid().equals(
				Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
			index = 0;
			updateListeners = true;
		} else if (characteristic.getUuid().equals(
				Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
			index = 1;
			updateListeners = true;
		} else if (characteristic.getUuid().equals(
				Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
			index = 2;
			updateListeners = true;
		} else if (characteristic.getUuid().equals(
				Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
			index = 3;
			updateListeners = true;
		} else if (characteristic.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
			step = 5;
			updateListeners = true;
		}

		if (updateListeners) {
			Log.d(TAG, "onCharacteristicRead: " + index);
			Intent intent = new Intent();

			intent.setAction("BluetoothGattUpdate");
			if (index >= 0) {
				intent.putExtra("characteristic", index);
				// new String decodes the bytes with the platform default charset.
				intent.putExtra("value", new String(characteristic.getValue()));
			} else {
				intent.putExtra("step", step);
				intent.putExtra("value", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0));
			}
			LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
		}
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
			int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		Log.e(TAG, "onDescriptorWrite");
		// A failed descriptor write is reported as 0xFFFF in both stages.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// notify listener
			Intent intent = new Intent();

			intent.setAction("BluetoothGattUpdate");
			intent.putExtra("error", 0xFFFF);
			LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			return;
		}
		MyLogger.ddLog(TAG).e("descriptor.getCharacteristic().getUuid():" + descriptor.getCharacteristic().getUuid().toString());
		// In the second stage any successful descriptor write counts as step 2; in the first stage
		// only the notify characteristic's descriptor starts the info request.
		if (mIsSecondStage) {
			// notify listener
			Intent intent = new Intent();

			intent.setAction("BluetoothGattUpdate");
			intent.putExtra("step", 2);
			LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
		} else if (descriptor.getCharacteristic().getUuid().toString()
				.equals("0783b03e-8535-b5a0-7140-a304d2495cb8")) {
			MyLogger.ddLog(TAG).e("start   sendLockInfoCommand");
			sendLockInfoCommand(gatt, false, null);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
		Log.e(TAG, "onCharacteristicWrite: " + characteristic.getUuid().toString());
		if (mIsSecondStage) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "write succeeded");
				// what characteristic?
				int step = -1;

				if (characteristic.getUuid().equals(Statics.SPOTA_MEM_DEV_UUID)) {
					int currentStep = SUOTAFragment.getInstance().bluetoothManager.step;
					// At any other manager step, step stays -1 and nothing is broadcast.
					if (currentStep==2 || currentStep==3) {
						step = 3;
					}
				} else if (characteristic.getUuid().equals(Statics.SPOTA_GPIO_MAP_UUID)) {
					step = 4;
				} else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_LEN_UUID)) {
					// The patch length write gives step 5 for TYPE_SUOTA and step 7 for other
					// types.
					if (SUOTAFragment.getInstance().bluetoothManager.type == BluetoothManager.TYPE_SUOTA) {
						step = 5;
					} else {
						step=7;
					}
				} else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_DATA_UUID)) {
					// Each successful patch data write sends the next block, and a chunkCounter of
					// -1 ends the chain.
					if (SUOTAFragment.getInstance().bluetoothManager.chunkCounter != -1) {
						SUOTAFragment.getInstance().bluetoothManager.sendBlock();
					}
				}

				if (step>0) {
					// notify listener
					Intent intent = new Intent();
					intent.setAction("BluetoothGattUpdate");
					intent.putExtra("step", step);
					LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
				}
			} else {
				Log.e(TAG, "write failed: " + status);
				
				// Failed writes are reported as 0xFFFF only until the manager's rebootsignalSent
				// is set; after that they are only logged.
				if (!SUOTAFragment.getInstance().bluetoothManager.rebootsignalSent) {
					Intent intent = new Intent();
					intent.setAction("BluetoothGattUpdate");
					intent.putExtra("error", 0xFFFF);
					LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
				}
			}
		} else {
			// send the next chunk of the pending command
			if (characteristic.getUuid().toString().equals("0783b03e-8535-b5a0-7140-a304d2495cba")) {
				// Only a successful write on the lock's write characteristic continues the chunk
				// chain. After the last chunk, sendData finds mData null and returns -1, which
				// ends the chain.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					MyLogger.ddLog(TAG).e("onCharacteristicWrite write data");
					sendData(gatt, characteristic);
				}
			}
		}
		super.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		Log.e(TAG, "onCharacteristicChanged characteristic.getUuid(): "
				+ characteristic.getUuid().toString());
		// check status in second stage
		if (mIsSecondStage) {
			// The first byte of the status notification is read as an unsigned 8-bit value.
			int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

			Log.d(TAG,
					String.format("SPOTA_SERV_STATUS notification: %#04x",
							status));

			int step = -1;
			int error = -1;
			int memDevValue = -1;

			// any status not handled below is reported as an error
			if (status == 0x10) {
				step = 3;
			} else if (status == 0x02) {
				// Status 0x02 gives step 5 for TYPE_SUOTA and step 8 otherwise.
				if (SUOTAFragment.getInstance().bluetoothManager.type == BluetoothManager.TYPE_SUOTA) {
					step = 5;
				} else {
					step = 8;
				}
			} else if (status == 0x03 || status == 0x01) {
				memDevValue = status;
			} else {
				error = status;
			}

			// Each status byte sets exactly one of the three values, so every notification is
			// broadcast, with the other two extras left at -1. For example, status 0x05 gives step
			// -1, error 5 and memDevValue -1.
			if (step >= 0 || error >= 0 || memDevValue >= 0) {
				// notify listener
				Intent intent = new Intent();
				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("step", step);
				intent.putExtra("error", error);
				intent.putExtra("memDevValue", memDevValue);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			}

		} else {
			// first stage: get Lock information
			if (characteristic.getUuid().toString().equals("0783b03e-8535-b5a0-7140-a304d2495cb8")) {
				// 接收模块内部返回数据
				mReceivedData = characteristic.getValue();
				// A parsed command starts a write of its own through sendAck and may lead to
				// further writes through handleCommand.
				receiveData(gatt, characteristic, mReceivedData);
			}

		}
	}


	/**
	 * 启用或禁用给定特性的通知。
	 */
	private boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic ch, boolean enable) {

		// Returns false at the first step that fails. The descriptor write is queued before the
		// local notification flag is set, so true only means both were accepted; the write itself
		// finishes later in onDescriptorWrite.
		if (gatt == null) {
			return false;
		}

		// Without this descriptor the notification request cannot be written, so the method gives
		// up.
		BluetoothGattDescriptor clientConfig = ch
				.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (clientConfig == null) {
			return false;
		}
		if (!clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			return false;
		}
		if (!gatt.writeDescriptor(clientConfig)) {
			return false;
		}

		if (!gatt.setCharacteristicNotification(ch, enable)) {
			return false;
		}

		MyLogger.ddLog(TAG).e("set Characteristic Notification successful");
		return true;
	}

	/**
	 * mData and mOffset hold the single outgoing message and where its next chunk starts.
	 * sendLockInfoCommand and sendAck both replace them, so starting one drops any unsent rest of
	 * the other.
	 */
	private int mOffset;
	private byte[] mData;



	private void sendLockInfoCommand(BluetoothGatt gatt, boolean isStartOta, byte[] data) {
		// Clears BleStack's static buffer before a new command goes out.
		BleStack.mBuffer = null;
		HashMap efs = new HashMap();

		MyLogger.ddLog(TAG).d("sendLockInfoCommand-----------isStartOta: " + isStartOta);
		if (isStartOta) {
			mData = data;
		} else {
			// The info request is built from an empty map and code 44; handleCommand treats a
			// reply with ble_cmd 44 as carrying the challenge code.
			mData = BleStack.constructGetDeviceVoiceStatus(efs, 44);
		}



		BluetoothGattService service = gatt.getService(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"));
		if (service == null) {
			Log.e(TAG, "get mUartService null");
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"));

		if (null == characteristic) {
			return;
		}

		// The chunk is written without response, but the next chunk still waits for
		// onCharacteristicWrite.
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		// The offset restarts at the first byte; the first chunk goes out now and the rest from
		// onCharacteristicWrite.
		mOffset = 0;
		sendData(gatt, characteristic);
	}

	private byte[] mReceivedData;

	/**
	 * For example, a 45-byte message goes out as 20, 20 and 5 bytes while mOffset moves 0, 20, 40.
	 * A 20-byte message goes whole, since 20 - 20 is not above 0. After the last chunk mData is
	 * null, so the next call returns -1. Returns 0 once the write is queued, -1 otherwise.
	 */
	private int sendData(BluetoothGatt gatt, BluetoothGattCharacteristic mUartROCharatoristic) {
		// Clears the last stored notification value at the start of each send.
		mReceivedData = null;
		if (null == mData) {
			return -1;
		}

		byte[] chunkData = null;
		int len = null == mData ? 0 : mData.length;
		int remainLen = len - mOffset;

		// data is written in chunks of at most 20 bytes
		if (remainLen - 20 > 0) {
			chunkData = new byte[20];
			System.arraycopy(mData, mOffset, chunkData, 0, 20);
			mOffset += 20;
		} else {
			chunkData = new byte[remainLen];
			System.arraycopy(mData, mOffset, chunkData, 0, remainLen);
			mData = null;
			mOffset = 0;
		}
		MyLogger.ddLog(TAG).e("send data every is: " + BytesUtilsBE.bytes2HexString(chunkData));
		boolean ret = mUartROCharatoristic.setValue(chunkData);

		if (!ret) {
			Log.e(TAG, "uart WR charactoristic setValue error");
			return -1;
		}
		MyLogger.ddLog(TAG).e("send data ret: " + ret + ", gatt:" + gatt);
		// With a null gatt the value is only set and ret stays true, so 0 is returned although
		// nothing was written.
		if (null != gatt) {
			ret = gatt.writeCharacteristic(mUartROCharatoristic);
		}
		MyLogger.ddLog(TAG).e("send data ----------------ret: " + ret);
		if (ret == false) {
			Log.e(TAG, "uart WR writeCharacteristic error");
			return -1;
		}
		return 0;
	}

	/**
	 * 收到模块内部数据的处理
	 * @param data
	 * @return
	 */
	public int receiveData(BluetoothGatt gatt,
                           BluetoothGattCharacteristic characteristic, byte[] data) {
		int ret = -1;

		MyLogger.ddLog(TAG).e("received ble data: " + DingTextUtils.convertToHexString(data));
		BleMessage msg = BleStack.parse(data);

		MyLogger.ddLog(TAG).i("received ble  cmd == null ?  ||" + (msg == null));
		// A null parse result returns -1 and sends no ack.
		if (null == msg) {
			com.norbetro.ydbleapi.util.MyLogger.ddLog(TAG).i("receiveData()  >>  return");
			return ret;
		}

		MyLogger.ddLog(TAG).e("msg type:" + msg.msgType);
		// message type 1 is an ack
		if (msg.msgType == BleMessage.MSG_TYPE_ACK) {
			return 0;
		}

		// Every non-ack message is acknowledged with its own seqId before it is handled.
		sendAck(gatt, characteristic, msg.seqId, true);
		handleCommand(gatt, characteristic, (BleCommand) msg);
		return 0;
	}

	private int sendAck(BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic, int seqId, boolean isSuccess) {
		byte[] data = BleStack.constructAck(seqId, isSuccess);

		MyLogger.ddLog(TAG).e("sendAck len=" + data.length);
		mData = data;
		mOffset = 0;
		// written on the key's write characteristic: the one characteristic passed in is the notifying one
		this.sendData(gatt, characteristic.getService().getCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba")));
		return 0;
	}

	private void handleCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BleCommand cmd) {
		MyLogger.ddLog(TAG).e("start handleCommand cmd.cmdid is: " + cmd.cmdid);
		if (cmd != null) {
			switch (cmd.cmdid) {
				// Only command id 134 is acted on; other commands are acknowledged and otherwise
				// ignored.
				case 134:
					int ble_cmd = -1;
					int errorCode = -1;
					BleCmdIntelligentKeyInfoRet bleCmd = (BleCmdIntelligentKeyInfoRet) cmd;
					if (bleCmd != null) {
						ble_cmd = bleCmd.ble_cmd;
						errorCode = bleCmd.errorCode;
						// ble_cmd 44 sends the challenge code, as a hex string, to the HTTP
						// request. ble_cmd 54 with error code 0 moves to the second stage. Any
						// other pair, including 54 with a non-zero error, does nothing.
						if (ble_cmd == 44) {
							MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + bleCmd.challengeCode);
							String  challengeCode = BytesUtilsBE.bytes2HexString(bleCmd.challengeCode);
							getStartOTAData(gatt, challengeCode);
						} else if (ble_cmd == 54 && errorCode == 0) {
							mIsSecondStage = true;
							// Rediscovering with mIsSecondStage set makes onServicesDiscovered run
							// the refresh and SPOTA check instead of the lock setup.
							gatt.discoverServices();
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 开始OTA传递参数
	 * @param challengeCode
	 */
	private void getStartOTAData(final BluetoothGatt gatt,String challengeCode) {

		// The request takes its context and uuid from setRequestParams.
		RequestParams params = HttpManager.getGeneralParam(mContext, "/api/blekey/v1/ota_status");
		params.put("challenge_code", challengeCode);
		params.put("uuid", mIntelligentKeyUuid);
		HttpMethods.getIntelligentKeyStartOtaData(mContext, params, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... ob) {
				try {
					String msg = (String) ob[0];
					// The first callback value is read as a Base64 string, and its decoded bytes
					// are written to the lock as the OTA start command with isStartOta true.
					byte[] data = Base64.decode(msg.getBytes("UTF-8"));
					sendLockInfoCommand(gatt, true, data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Both HTTP failure paths report 0xFFFF.
				Intent intent = new Intent();
				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("error", 0xFFFF);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			}

			@Override
			public void onWrong(int code, String msg) {
				Intent intent = new Intent();
				intent.setAction("BluetoothGattUpdate");
				intent.putExtra("error", 0xFFFF);
				LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
			}
		});
	}

	/**
	 * Stores the context and key uuid that getStartOTAData sends; it needs to run before the
	 * lock's challenge reply arrives.
	 */
	public void setRequestParams(Context context, String key_uuid) {
		MyLogger.ddLog(TAG).d("key_uuid: " + key_uuid);
		mContext = context;
		mIntelligentKeyUuid = key_uuid;
	}
}
