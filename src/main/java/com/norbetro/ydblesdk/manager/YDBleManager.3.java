package com.norbetro.ydblesdk.manager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.BleKeyBufInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.UUID;

public class YDBleManager {
    private String TAG = "YDBleManager";

    private static DeviceInfoManager mDeviceInfoManger;
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private BluetoothGatt mCurGatt = null;

    private Context mContext = null;

    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.GeneralCallback mConnectLockCallback = null; // 扫描连接回调
    public YDBleCallback.GeneralCallback mConnectGattCallback = null; // 后台锁定连接gatt回调

    private int mOpenLockType = 1; // 默认开锁方式
    private int mOpenLockRssi = -255; // rssi
    private int mActionMode = 0;
    private int mDeleteIntelligentKyeId;
    private String mCurUuid = "";
    /**
     * Starts at 2, so most actions send sendBleTokenNewProtocol until case 1 loads the key's used
     * value.
     */
    private int mBleKeyUsed = 2;
    private byte[] mData;
    private int mOffset;

    private int mDeviceType;
    private boolean mIsSupportLockBleOTA; // 是否支持蓝牙OTA升级
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    /**
     * 20 bytes is the payload of the default BLE ATT MTU of 23, less its 3-byte header.
     */
    private int mMtu = 20;

    private boolean isLastPackage;
    private boolean isWriteCharacteristicSuccess;
    private BleKeyInfo mBleKey;
    private BleKeyBufInfo mBleKeyBufInfo;
    private String mIntelligentKeyLockBuf;
    private boolean mIsSendAck;
    private boolean mIsSendLockBufkeyToLock;
    private boolean mNormalDisconnected;
    private byte[] mReceivedData;
    private int mSetLockThemeId;
    private BluetoothGattService mUartService;
    private int mVoiceSize;
    private int mLockStatusSetType = -1;
    private int mLockThemeSyncType = -1;
    private int mUseProtocolType = 0;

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
                // Two-minute guard for this action; message 117 fires if it has not finished in
                // time.
                mHandler.sendEmptyMessageDelayed(117, 120000); // 2分钟超时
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
                    mOperatePwdCallback.onStage(6002, "add password connect success");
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
                setBleConnectState(1);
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
                    mOperateFpCallback.onStage(6002, "add fingerprint connect success");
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
                // If no reply arrives within 10 seconds, message 114 is handled as the response
                // timeout.
                mHandler.sendEmptyMessageDelayed(114, 10000);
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
                            mHandler.sendEmptyMessage(114);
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
}
