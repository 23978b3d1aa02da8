package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.ScanDeviceInfo;
import com.valtetro.ydservice.model.ble.UuidAndSecretInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Drives one lock session over BLE. It filters scan results by mode, writes framed commands to the
 * UART service and chains the server calls that bind a lock. State lives in fields, so one
 * instance serves one lock flow at a time.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback{

    private static HttpMethod mHttpMethod = new HttpMethod();
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    
    private String TAG = "YDBleManager";

    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private BluetoothGattService mUartService = null;

    // data to send and current write offset
    private byte[] mData;
    /**
     * This is the index of the next byte of mData to write. Each send method resets it to 0.
     */
    private int mOffset;

    private Context mContext = null;
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.ScanResultCallback mScanCallback = null;

    private int mUserType = 0;
    private int mActionMode = 0;
    private LockerInfo mBindLockerInfo;

    private List<ScanDeviceInfo> mScanDeviceList = new ArrayList<ScanDeviceInfo>();
    // 当前锁mac
    private String mCurrentLockMac;

    private String mCurUuid = "";
    private String mCenterUuid = "";
    private String mLockerSn = "";
    private String mZigbeeInstallCode = "";
    private String mZigbeeAddress = "";


    private String mCurTranskey = "";
    private String mCurtransSecretKey;

    // 是否查找到目标蓝牙设备
    private boolean mIsScanBluetoothDevice;

    // 绑定锁 无网关下使用
    private UuidAndSecretInfo mUuidAndSecretInfo;

    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    // 是否有Superkey标识 0:有  1:没有
    private int hasSuper = -1;


    //使用新的协议
    private int mUseProtocolType = 0; // 0旧协议  1、2新协议
    private BluetoothDevice mBluetoothDevice = null;
    // L2头协议版本
    private int mL2HeaderVersion = 4;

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
        byte[] uniqueDeviceInfo =  adv_report_parse((byte)0xff,scanRecord);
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
                // rssi must also be above -95, which is stricter than the >= -95 check in
                // addLeDevice.
                if (rssi > -95 && !stringUniqueDeviceId.isEmpty() && stringUniqueDeviceId.length() == 6 && stringUniqueDeviceId.toString().equalsIgnoreCase("d9d90a")) {
                    addLeDevice(bluetoothDevice, rssi);
                }
                break;
            case 20:
                // Mode 20 matches by advertised name, not MAC. The flag latches, so only the first
                // match is taken and message 106 is posted once until the flag is cleared.
                if (TextUtils.equals("Valtetro Smart Key", bluetoothDevice.getName())
                        && !mIsScanBluetoothDevice) {
                    MyLogger.ddLog(TAG).e("扫描到智能钥匙-------YD_BLE_MODE_ADD_INTELLIGENT_KEY");
                    mBluetoothDevice = bluetoothDevice;
                    mIsScanBluetoothDevice = true;
                    mHandler.sendEmptyMessage(106);
                }
                break;
            default:
                // In every other mode only the device whose address equals mCurrentLockMac is
                // accepted, and again only once per latch.
                if (TextUtils.equals(bluetoothDevice.getAddress(), mCurrentLockMac) && !mIsScanBluetoothDevice) {
                    mBluetoothDevice = bluetoothDevice;
                    MyLogger.ddLog(TAG).e("扫描到目标设备--------mCurrentLockMac:" + mCurrentLockMac + ", bluetoothDevice.getAddress():" + bluetoothDevice.getAddress());
                    mIsScanBluetoothDevice = true;
                    mHandler.sendEmptyMessage(106);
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
        BleStack.constructSetDeviceStatus(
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
            if (rssi >= -95) {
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
    }
}
