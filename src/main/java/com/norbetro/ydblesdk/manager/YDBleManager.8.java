package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.BleKeyBufInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import com.norbetro.ydblesdk.util.SPUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class YDBleManager {
    private String TAG = YDBleManager.class.getSimpleName();


    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private int mOpenLockType = 1;//2 自动开锁
    private int mOpenLockRssi = -255;
    private String mCurUuid = "";
    private byte[] mData;
    private BleKeyInfo mBleKey;
    private int mBleKeyUsed = 2;
    private BleKeyBufInfo mBleKeyBufInfo;
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    private ACache mLockACache;
    private static DeviceInfoManager mDeviceInfoManger;
    private String mAccessToken;//蓝牙操作的access_token值
    private String mPhoneNum;    //手机号码
    private int mOffset;    //续发指令偏移量
    private boolean isLastPackage;   //是否为最后一包数据
    private boolean isWriteCharacteristicSuccess;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    /**
     * Static, so shared by all instances; -1 until a response of that type is sent.
     */
    private static int mSeqIdAddBlekey = -1;//添加蓝牙钥匙 seqid
    private static int mSeqIdDeletePwd = -1;//删除密码 seqid
    private static int mSeqIdAddPwd = -1;//添加密码 seqid
    private static int mSeqIdUpdateKey = -1;//更新开锁key seqid
    private static int mSeqIdDeleteIntelligentKey = -1;
    private String mCryptSecret = "";
    private byte[] mReceivedData;
    private int mUseProtocolType = 0;//0表示老协议，1表示新协议，2表示id square;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Version 7 makes sendRemoteRspCommand build ID square frames.
     */
    private int mL2HeaderVersion = 4;
    /**
     * Chunk size in bytes used by setConfigWifiData.
     */
    private int mMtu = 20;
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private boolean mIsFirstDisconnect;
    private boolean mIsSendAck;
    private byte[] mLockHistoryData;
    private int mLockHistoryOffset;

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
            // Message 114 is scheduled 10 seconds after the last packet unless this transfer was
            // flagged as an ack; the flag is then cleared so it covers only one transfer.
            if(!mIsSendAck)
                mHandler.sendEmptyMessageDelayed(114, 10000L);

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
            // A failed write gets one retry after 200 ms; if that also fails, message 114 is sent
            // at once, the link is dropped and 6001 is reported.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLogger.ddLog(TAG).e("send data postDelayed");
                    if(mCurGatt != null) {
                        boolean ret = mCurGatt.writeCharacteristic(updateDataCharacteristic);
                        if(!ret) {
                            mHandler.sendEmptyMessage(114);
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
        if(getBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress()) ) {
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
                mGeneralCallback.onProgress(5999, "正在扫描");
            }
        }
    }

}
