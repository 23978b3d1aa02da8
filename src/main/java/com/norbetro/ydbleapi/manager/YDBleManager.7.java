package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps one outgoing command at a time: each send method replaces mData and the UART handles, so a
 * new command overwrites any buffer still held from the previous one.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private String TAG = "YDBleManager";

    /**
     * Static, so every instance reads BLE keys from the same DeviceInfoManager.
     */
    private static DeviceInfoManager mDeviceInfoManger;
    private String mCurUuid = "";

    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;//读写
    private byte[] mData;
    private int mOffset;
    /**
     * Selects the frame format: 1 builds from the lock UUID plus the stored token and id, 2 from
     * mCurrentLockSn plus the stored token and id, any other value from the UUID and the transfer
     * key.
     */
    private int mUseProtocolType = 0;

    private String mCurrentLockSn;
    /**
     * 发送开始添加指纹命令
     *
     * @param gatt
     */
    public void sendAddFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送sendAddFingerPrintCommand");
        // A missing connection is reported to the fingerprint callback as stage 6001 instead of
        // being sent.
        if (gatt == null) {
            if (mOperateFpCallback != null) {
                mOperateFpCallback.onStage(6001, "连接已断开");
            }
            return;
        }

        HashMap<Integer, byte[]> param = new HashMap<>();
        MyLogger.ddLog(TAG).e("sendAddFingerPrintCommand mUseProtocolType: " + mUseProtocolType);
        if (mUseProtocolType == 1) {
            // The token is masked in this log; only the key id is printed.
            MyLogger.ddLog(TAG).e("sendAddFingerPrintCommand token:***, id:"+ mDeviceInfoManger.getBleKey(curLockUuid).getId());
            // Protocol types 1 and 2 need a BLE key already stored for curLockUuid.
            mData = BleStack.constructSetDeviceStatusNewProtocol(curLockUuid, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    29, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    29, param,mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else {
            mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 29, param);
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        // The frame is written to the UART service; if the lock does not expose it, nothing is
        // sent and no callback fires.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("get mUartROCharatoristic null");
            return;
        }
        // Writes are not acknowledged by the peripheral, so a failed delivery is not signalled
        // here.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // mOffset is reset alongside mData for each new command.
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 发送取消添加指纹命令
     *
     * @param gatt
     */
    public void sendCancelAddFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        Log.d(TAG, "发送CancelAddFingerPrint");
        HashMap<Integer, byte[]> param = new HashMap<>();
        // Cancel always builds the transfer-key frame, whatever mUseProtocolType is.
        mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 30, param);
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 发送保存指纹命令
     *
     * @param gatt
     */
    public void sendSaveFingerPrintCommand(BluetoothGatt gatt, String curLockUuid, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送sendSaveFingerPrintCommand");
        // Unlike the add command, a missing connection is dropped without notifying the callback.
        if (gatt == null) {
            return;
        }
        HashMap<Integer, byte[]> param = new HashMap<>();
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatusNewProtocol(curLockUuid, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    31, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(curLockUuid).getToken(),
                    31, param, mDeviceInfoManger.getBleKey(curLockUuid).getId());
        } else {
            mData = BleStack.constructSetDeviceStatus(curLockUuid, curTransKey, 31, param);
        }
        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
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
        sendData(gatt);
    }

    /**
     * 删除密码
     * @param gatt
     * @param pwdId
     */
    public void sendDeletePwdCommand(BluetoothGatt gatt, int pwdId, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送DeletePwd");
        // Delete commands use the mCurUuid field rather than a parameter, so it must be set before
        // calling.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructPwdDeleteServiceNewProtocol(pwdId, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructPwdDeleteServiceIDSquare(pwdId, mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            mData = BleStack.constructPwdDeleteService(pwdId, mCurUuid, curTransKey);
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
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
        sendData(gatt);
    }

    /**
     * 删除指纹
     * @param gatt
     */
    public void sendDeleteFingerPrintCommand(BluetoothGatt gatt, int fingerId, String curTransKey) {
        MyLogger.ddLog(TAG).d("发送DeleteFingerPrint");
        if (mUseProtocolType == 1) {
            mData = BleStack.constructFingerPrintDeleteServiceNewProtocol(fingerId, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2){
            mData = BleStack.constructFingerPrintDeleteServiceIDSquare(fingerId, mCurrentLockSn,
                    mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            // curTransKey must be non-null here; an empty key falls back to a bare frame with no
            // transfer key.
            if (!curTransKey.isEmpty()) {
                mData = BleStack.constructFingerPrintDeleteService(fingerId, mCurUuid, curTransKey);
            } else {
                HashMap<Integer, byte[]> param = new HashMap<>();
                // Param 81 carries the finger id as big-endian short bytes, e.g. 258 gives 01 02.
                byte[] idBytes = BytesUtilsBE.shortBytes(fingerId);
                param.put(81, idBytes);
                mData = BleStack.constructBleData(150, param);
            }
        }

        MyLogger.ddLog(TAG).d("mData:" + DingTextUtils.convertToHexString(mData));
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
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
        sendData(gatt);
    }

}
