package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds one outgoing command at a time. Every send method overwrites the shared fields mData,
 * mOffset, mUartService and mUartROCharatoristic, so two commands must not be prepared at the same
 * time.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    /**
     * Static, so it is shared by every instance. It must be set before any new-protocol or
     * ID-square command runs, because those call getBleKey on it directly.
     */
    private static DeviceInfoManager mDeviceInfoManger;

    private String TAG = "YDBleManager";

    private BluetoothGatt mCurGatt = null;

    private YDBleCallback.OperateNfcCallback mOperateNfcCallback = null;
    private BluetoothGattService mUartService;

    /**
     * The bytes of the command being sent. Each send method replaces it and then resets mOffset to
     * 0.
     */
    private byte[] mData;
    private String mCurUuid = "";
    private String mCurTranskey = "";

    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private int mOffset;
    /**
     * Lock serial number. The ID-square builders and the NFC builders use it in place of the uuid,
     * so it must be set before those run.
     */
    private String mCurrentLockSn;

    private LockPasswordInfo mNeedAddPwd;

    // 0 = legacy transkey protocol, 1 = new protocol, 2 = ID square protocol
    private int mUseProtocolType = 0;
    /**
     * A value of 7 selects the ID-square owner-password format. In sendOwnerPwdCommand this check
     * comes before mUseProtocolType.
     */
    private int mL2HeaderVersion = 4;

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

}
