package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.HashMap;
import java.util.UUID;

public class YDBleManager implements BluetoothAdapter.LeScanCallback{
    private int mActionMode = 0;
    private String TAG = "YDBleManager";
    private BluetoothGatt mCurGatt = null;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private BluetoothGattService mUartService;
    private BluetoothDevice mBluetoothDevice = null;
    private byte[] mData;
    private Context mContext = null;
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback = null;
    private int mOffset;
    private String mCurUuid = "";
    /**
     * This field is static, so every instance shares one DeviceInfoManager and its stored keys.
     */
    private static DeviceInfoManager mDeviceInfoManger;
    private String mCurrentLockSn;
    private String mCurrentLockMac;
    /**
     * Any value other than 1 or 2 makes the send methods fall back to the builders that take no
     * token.
     */
    private int mUseProtocolType = 0;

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
        this.mUartROCharatoristic.setWriteType(1);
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
        this.mUartROCharatoristic.setWriteType(1);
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
        // The open gatt is reused only when the state is 1 and the device address matches
        // mCurrentLockMac. A null mCurrentLockMac never matches, so that case goes through
        // getCurrentConnectLockInfo.
        if (getmBleConnectState() == 1 && this.mBluetoothDevice != null  && TextUtils.equals(mCurrentLockMac , mBluetoothDevice.getAddress())) {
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


        setActionMode(23);
        // For protocol types other than 1 or 2, this method only stores the callback and the mode.
        // Nothing is sent.
        if(mUseProtocolType == 2 || mUseProtocolType == 1){
            // The key is "ble_used" plus everything after the first 10 characters of the uuid,
            // e.g. "0123456789abc" reads "ble_usedabc". A uuid shorter than 10 characters throws
            // here. The default of 2 means that if no value was ever stored, the stored token is
            // treated as not usable.
            int useLock = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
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

        this.mUartROCharatoristic.setWriteType(1);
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

        this.mUartROCharatoristic.setWriteType(1);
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

        this.mUartROCharatoristic.setWriteType(1);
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

        this.mUartROCharatoristic.setWriteType(1);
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


}
