package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.ACache;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import it.sauronsoftware.base64.Base64;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Sequence numbers shared by every instance, read from bytes 6 and 7 of the last matching response
 * packet. Each stays -1 until a response of its kind has been built.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private static int mSeqIdAddBlekey = -1;
    private static int mSeqIdAddPwd = -1;
    private static int mSeqIdDeletePwd = -1;
    private static int mSeqIdDeleteIntelligentKey = -1;

    // ---------------------- 常量及变量声明 ----------------------
    private String TAG = "YDBleManager";
    private BluetoothGatt mCurGatt = null;
    private BluetoothGattService mUartService;
    private Context mContext = null;
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();

    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private int mOffset;
    private byte[] mData;
    private String mAccessToken;
    private String mPhoneNum;

    private static DeviceInfoManager mDeviceInfoManger;
    private ACache mLockACache;
    private String mCryptSecret = "";

    /**
     * Selects the packet builder for each command: type 1 uses the address and stored key, type 2
     * uses mCurrentLockSn instead of the address, any other value uses the caller's token.
     */
    private int mUseProtocolType = 0; // 0是老版本协议，1是新蓝牙匹配协议，2是ID广场协议
    private String mCurrentLockSn; // 当前正在连接的锁的sn码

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
}
