package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.ota.DfuService;
import com.norbetro.ydblesdk.otaDfu.DfuServiceInitiator;
import com.norbetro.ydblesdk.otaDfu.DfuServiceListenerHelper;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.BleScanConfig;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 门锁连接与交互管理类
 */
public class YDBleManager {
    /*****************************************************************************************************************
     *
     *   *                  一、定义跟蓝牙连接有关的变量
     *
     *****************************************************************************************************************/
    private String TAG = "YDBleManager";
    private static YDBleManager instance;
    private static DeviceInfoManager mDeviceInfoManger;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;

    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback = null;
    private YDBleCallback.GeneralCallback mGetLockStatusCallback = null;

    // 当前动作模式
    private int mActionMode = 0;
    private String mCurUuid = "";
    private int mBleKeyUsed = 2;

    private int mOffset;
    private byte[] mData;
    private int mOtaAppCount;

    private boolean isTransOtaData;
    private int mAppFileOffset;
    private String mAuotLockDisableStart;
    private String mAuotLockDisableStop;
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private boolean mIsFirstDisconnect;
    private boolean mNormalDisconnected;
    private String mOTaFilePath;
    private File mOtaAppFile;
    private byte[] mOtaAppFileByte;
    private int mPackageLength;
    private BluetoothGattService mUartService;
    private int mVoiceSize;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private int mUnlockAlarmTime = 0;
    private int mUseProtocolType = 0;
    private BluetoothDevice mBluetoothDevice = null;
    private String mNotificationName = "Lock OTA";
    private int mPercent = 0;
    public BluetoothDevice mOtaDevice = null;

    /**
     * Stays -1 until getLockStatus sets it to 7.
     */
    private int mLockStatusSetType = -1;
    public void sendLockVoiceCommand(
            int set_type,
            int voicecount) {

        MyLogger.ddLog(TAG).d("lock set set_type: " + set_type + ", set_value: " + voicecount);
        // Every command entry point clears the shared BleStack buffer before building a new frame.
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> hashMap = new HashMap<>();

        // Seconds since the epoch, stored big-endian under key 128 in every command this method
        // builds.
        long timestemp = System.currentTimeMillis() / 1000;
        DingUtils.getYear (timestemp);
        DingUtils.getMonth (timestemp);
        DingUtils.getDay (timestemp);
        DingUtils.getHour (timestemp);
        DingUtils.getMinute (timestemp);
        DingUtils.getSecond (timestemp);

        hashMap.put (128,
                BytesUtilsBE.long2Bytes(timestemp));

        // Command 4 is kept when set_type matches no branch. getLockStatus passes 7, which has no
        // branch, so that request goes out as command 4 carrying only the timestamp.
        int bleCmd = 4;

        if (set_type == 0x0) {
            bleCmd = 43;
            hashMap.put(207, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x1) {
            bleCmd = 42;
            hashMap.put(194, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x2) {
            bleCmd = 55;
            hashMap.put(191, BytesUtilsBE.shortBytes1 (voicecount));
            // Type 2 also carries mUnlockAlarmTime as a two-byte value, whatever the caller
            // passed.
            hashMap.put(111, BytesUtilsBE.shortBytes (mUnlockAlarmTime));

        } else if (set_type == 0x3) {
            bleCmd = 59;
            hashMap.put(185, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x4) {
            bleCmd = 57;
            hashMap.put(224, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x5) {
            bleCmd = 58;
            hashMap.put(240, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x6) {
            bleCmd = 78;
            hashMap.put(154, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x8) {
            bleCmd = 76;
            hashMap.put(148, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x9) {
            bleCmd = 77;
            hashMap.put(149, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0xa) {
            // Types 0xa, 0xb, 0xd and 0xe send only the timestamp, and voicecount is ignored.
            bleCmd = 79;

        } else if (set_type == 0xb) {
            bleCmd = 80;

        } else if (set_type == 0xc) {
            bleCmd = 81;
            hashMap.put(152, BleStack.constructUpdateKaypValue (voicecount));

        } else if (set_type == 0xd) {
            bleCmd = 82;

        } else if (set_type == 0xe) {
            bleCmd = 83;

        } else if (set_type == 0xf) {
            bleCmd = 91;
            hashMap.put(92, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x10) {
            bleCmd = 95;
            hashMap.put(190, BytesUtilsBE.shortBytes1 (voicecount));

        } else if (set_type == 0x11) {
            bleCmd = 52;
            hashMap.put(215, BytesUtilsBE.shortBytes(voicecount));
        } else if (set_type == 0x12) {
            bleCmd = 96;
            hashMap.put(225, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x13) {
            bleCmd = 84;
            hashMap.put(254, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x14) {
            bleCmd = 85;
            hashMap.put(236, BytesUtilsBE.shortBytes1(voicecount));
        } else if (set_type == 0x15) {
            bleCmd = 87;
            hashMap.put(230, BytesUtilsBE.shortBytes(voicecount));
        } else if (set_type == 0x16) {
            bleCmd = 102;
            // Type 0x16 ignores voicecount and sends the stored start and stop of the auto-lock
            // disable window.
            hashMap.put(219, BytesUtilsBE.getHourMinuteByte (mAuotLockDisableStart));
            hashMap.put(220, BytesUtilsBE.getHourMinuteByte (mAuotLockDisableStop));
        }

        MyLogger.ddLog(TAG).e("sendLockVoiceCommand mUseProtocolType:" + mUseProtocolType);

        // Type 1 addresses the lock by mCurUuid and type 2 by mCurrentLockSn. Both use the token
        // and id of the key stored for mCurUuid.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    bleCmd,
                    hashMap,
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    bleCmd,
                    hashMap,
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();

    }

    /**
     * 主动查询门锁信息接口
     * @param context 上下文
     * @param uuid 设备 UUID（写入 mCurUuid，供后续发送用）
     * @param actionListener 回调接口 YDBleCallback.GeneralCallback
     */
    public void getLockInfo(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {

        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mGetLockInfoCallback = actionListener;
        setActionMode(19);
        mIsFirstDisconnect = true;
        // The open link is reused only when it is connected (state 1) to the same MAC as the
        // current lock. Otherwise a new scan starts and progress 5999 is reported.
        if (getBleConnectState() == 1
                && mBluetoothDevice != null
                && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {

            if (mCurGatt != null) {
                sendLockInfoCommand(38);

            } else {
                // A connected state without a GATT object leads to a full reconnect.
                resetConnectBluetoothDevice();
            }
        } else {
            getDeviceInfo();
            if (null != mGetLockInfoCallback) {
                mGetLockInfoCallback.onProgress(5999, "开始扫描");
            }
        }
    }

    /**
     * 主动获取门锁状态的接口
     * @param context
     * @param uuid
     * @param actionListener
     */
    public void getLockStatus (Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mGetLockStatusCallback = actionListener;
        setActionMode(36);
        mIsFirstDisconnect = true;

        // sendLockVoiceCommand() 使用的 set_type
        mLockStatusSetType = 7;

        if (getBleConnectState () == 1 &&
                mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // With mBleKeyUsed at its default of 2, the token exchange is sent first instead
                // of the status command.
                if (mBleKeyUsed != 2) {
                    sendLockVoiceCommand (mLockStatusSetType, mVoiceSize);

                } else {
                    sendBleTokenNewProtocol();
                }

            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getDeviceInfo();
            if (null != mGetLockStatusCallback) {
                mGetLockStatusCallback.onProgress(5999, "开始扫描");
            }
        }
    }

    /**
     * 发送获取门锁信息命令
     * @param ble_cmd 命令枚举
     */
    public void sendLockInfoCommand(int ble_cmd) {
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> maps = new HashMap<>();

        MyLogger.ddLog(TAG).d("sendLockInfoCommand-----------mActionMode:" + mActionMode + ", mUseProtocolType： " + mUseProtocolType);

        // Protocol 1 and modes 20, 29 and 32 use the plain query frame, even when protocol type 2
        // is selected. Only type 2 outside those modes uses the serial-number frame.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructGetDeviceVoiceStatus(maps, ble_cmd);

        } else if (mActionMode == 20
                || mActionMode == 29
                || mActionMode == 32) {
            mData = BleStack.constructGetDeviceVoiceStatus (maps, ble_cmd);

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructGetDeviceVoiceStatusIDSquare(mCurrentLockSn, maps, ble_cmd);

        } else {
            mData = BleStack.constructGetDeviceVoiceStatus(maps, ble_cmd);
        }

        if (null != mCurGatt) {
            // Mode 20 talks to its own service and characteristic. Every other mode uses the
            // Nordic UART service and its RX characteristic (6e400002).
            String id = (mActionMode == 20) ? "0783b03e-8535-b5a0-7140-a304d2495cb7" : "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
            mUartService = mCurGatt.getService(UUID.fromString(id));
        }

        // A missing service or characteristic ends the call quietly, with no callback.
        if (null == mUartService) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }

        String CharacteristicId = (mActionMode == 20) ? "0783b03e-8535-b5a0-7140-a304d2495cba" : "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString(CharacteristicId));
        if (null == mUartROCharatoristic) {
            return;
        }
        // Writes go without response. mOffset restarts at 0 so sendData begins at the first byte
        // of the new frame.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(mCurGatt);
    }

    /**
     * 新协议的查询接口
     * @param uuid 设备 UUID
     * @param ble_cmd 命令枚举
     * @param params 参数 MAP
     */
    public void sendLockInfoCommandNewProtocol(String uuid, int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendLockInfoCommandNewProtocol :" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 新协议的固件更新操作
     * @param uuid 设备 UUID
     * @param ble_cmd 命令枚举
     * @param params 参数 MAP
     */
    public void sendFirmwareUpdateCommandNewProtocol(String uuid, int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendFirmwareUpdateCommandNewProtocol :" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFirmwareUpdateNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFirmwareUpdateIDSquare(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(),
                    ble_cmd,
                    params,
                    mDeviceInfoManger.getBleKey(uuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 发送固件更新命令
     * @param params
     * @param ble_cmd
     */
    public void sendFirmwareUpdateCommand(int ble_cmd, HashMap<Integer, byte[]> params) {
        MyLogger.ddLog(TAG).i(" sendFirmwareUpdateCommand ble_cmd:" + ble_cmd);
        BleStack.mBuffer = null;

        if (null == params) {
            params = new HashMap<>();
        }

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFirmwareUpdate(params, ble_cmd);

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFirmwareUpdateIDSquare(mCurrentLockSn, params, ble_cmd);
        }

        sendDataPrepare();
    }

    /**
     * 发送ota数据
     * @param data ota 数据
     * @param size ota 包大小
     * @param index ota 数据偏移
     * @param total_package_num ota 包计数
     */
    public void transOTAData(byte[] data, int size, int index, int total_package_num) {
        MyLogger.ddLog(TAG).i ("transOtaData ");
        BleStack.mBuffer = null;

        mOffset = 0;
        // Mode 26 marks OTA chunk transfer. mOffset restarts because each chunk is a new frame.
        mActionMode = 26;

        HashMap<Integer, byte[]> map = new HashMap<>();
        // Key 65 holds the chunk, 57 its length in two bytes, 56 its byte offset in the image in
        // four bytes, 216 the remaining count, and 223 the fixed sub-code 1302.
        map.put(65, data);
        map.put(57, BytesUtilsBE.shortBytes(size));
        map.put(56, BytesUtilsBE.intBytes(index));
        map.put(216, BytesUtilsBE.shortBytes(total_package_num));
        map.put(223, BytesUtilsBE.shortBytes(1302));

        isTransOtaData = true;
        sendFirmwareUpdateCommand(35, map);
    }

    /**
     * Sends the next OTA chunk from mOtaAppFileByte at mAppFileOffset, or the completion command
     * once the whole file has gone out.
     */
    private void sendNextOtaPackage() {
        MyLogger.ddLog(TAG).i("sendNextOtaPackage mOtaAppCount:" + mOtaAppCount);
        // Finishing is judged against the file length on disk while chunks are cut from
        // mOtaAppFileByte, so both must hold the same bytes. Example: a 250-byte image with
        // mPackageLength 100 goes out at offsets 0, 100 and 200 (the last chunk is 50 bytes), and
        // the call after that sends the completion command.
        if (mAppFileOffset >= mOtaAppFile.length()) {
            getInstance().sendCompleteOtaCmd();
            MyLogger.ddLog(TAG + "_ota").e("发送completeOTA");

        } else {
            // The count is pre-decremented, so a chunk goes out only while the remaining count
            // after decrement is at least 1. If it falls below 1 before the offset reaches the
            // end, this call sends nothing, not even the completion command.
            if ((--mOtaAppCount) >= 1) {
                MyLogger.ddLog(TAG + "_ota").e("mOtaAppCount:" + mOtaAppCount);

                if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                    byte[] data = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, data, 0, mPackageLength);
                    MyLogger.ddLog(TAG).i("继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length
                            + "mOtaCount:" + mOtaAppCount);
                    getInstance().transOTAData(data, mPackageLength, mAppFileOffset, mOtaAppCount);
                    // The offset moves only after the call, so transOTAData receives the start
                    // offset of the chunk just sent.
                    mAppFileOffset += mPackageLength;

                } else {
                    MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                    byte[] data = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, data, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).i("继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length
                            + "mOtaCount:" + mOtaAppCount);
                    getInstance().transOTAData(data, mOtaAppFileByte.length - mAppFileOffset, mAppFileOffset, mOtaAppCount);
                    // Jumping to the array end makes the next call take the completion branch.
                    mAppFileOffset = mOtaAppFileByte.length;
                }

                // Percent of bytes handed off so far; 200 of 250 bytes gives 80. Only values near
                // 25, 50, 75 and 100 are logged, but every chunk reports progress.
                float progress = ((float) mAppFileOffset / mOtaAppFileByte.length) * 100;
                if (progress <= 25 && progress >= 24 ||
                        progress <= 50 && progress >= 49  ||
                        progress <= 75 && progress >= 74 ||
                        progress <= 100 && progress >= 99) {
                    MyLogger.ddLog(TAG + "_ota").e("progress:" + progress);
                }

                // The percent is truncated to an int and sent as text with code 6201.
                mUpdateFirmwareCallback.onProgress(6201, "" + (int) (progress));
            }
        }
    }

    /**
     * 发送OTA更新完成命令
     */
    public void sendCompleteOtaCmd() {
        MyLogger.ddLog(TAG).i ("sendCompleteOtaCmd 发送 End Ota 命令");
        // requestConnectionPriority exists only from API 21, so older systems skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCurGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
        BleStack.mBuffer = null;
        mOffset = 0;
        isTransOtaData = false;
        mActionMode = 27;

        HashMap<Integer, byte[]> map = new HashMap<>();
        // Sub-code 1303 with command 36 closes the transfer, while 1302 with command 35 carries
        // the chunks.
        map.put(223, BytesUtilsBE.shortBytes(1303));
        sendFirmwareUpdateCommandNewProtocol(mCurUuid, 36, map);
    }

    /**
     * 进入ota后扫描一次
     */
    public void scanNewMacForOtaBle() {
        // Held true while scanning and cleared by every scan callback.
        mNormalDisconnected = true;
        if (null != mUpdateFirmwareCallback) {
            mUpdateFirmwareCallback.onProgress(6200, "门锁进入ota模式");
        }
        mOtaDevice = null;

        // The scan filter is turned off so the lock can be found under its OTA name. Every exit
        // path turns it back on.
        BleScanConfig.setNotSetScanFilter(true);
        startLeScan(30, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                MyLogger.ddLog(TAG).i (" scan new mac for ota ble onStartScan");
            }

            @Override
            public void onDeviceFounded(final BluetoothDevice device, String uuid, int code, byte[] scanRes) {

                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onDeviceFounded");
                mNormalDisconnected = false;
                if (device != null
                        && (TextUtils.equals("KPDFU", device.getName())
                        || TextUtils.equals("YD", device.getName()))) {

                    // Only the first matching device is used. Results that arrive before the
                    // cancel takes effect are dropped.
                    if (mOtaDevice == null) {
                        mOtaDevice = device;
                        MyLogger.ddLog(TAG).i("for new mac cancelLeScan");
                        BleScanConfig.setNotSetScanFilter(false);
                        cancelLeScan();

                        // DFU starts 3 s after the scan is cancelled.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateOtaFile(device);
                            }
                        }, 3000L);
                    }
                }
            }

            @Override
            public void onScanStop() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanStop");
                BleScanConfig.setNotSetScanFilter(false);
                mNormalDisconnected = false;
                setBleConnectState(7);
                callBackDisconnect(0, 6001, "连接门锁超时");
                // Code 5022 is reported only when no OTA device was found. The timeout disconnect
                // with code 6001 and state 7 is reported either way.
                if (mOtaDevice == null && null != mUpdateFirmwareCallback) {
                    mUpdateFirmwareCallback.onProgress(5022, "ota device not found");
                }
            }

            @Override
            public void onScanCancel() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanCancel");
                BleScanConfig.setNotSetScanFilter(false);
                mNormalDisconnected = false;
            }
        });
    }

    public void setTransOtaData(boolean isTransOtaData) {
        this.isTransOtaData = isTransOtaData;
    }

    public void updateOtaFile(final BluetoothDevice device) {
        MyLogger.ddLog(TAG + "_ota").e(" 已经进入OTA模式，开始传输数据");

        // Runs on its own thread, so building and starting the DFU request stays off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                mPercent = 0;
                // The listener is registered before start so early progress events reach it.
                DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);

                final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                        .setDeviceName(device.getName())
                        .setDisableNotification(true)
                        .setForeground(false)
                        .setKeepBond(false);

                starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                starter.setZip(Uri.fromFile(mOtaAppFile), mOTaFilePath);
                starter.setNotificationName(mNotificationName);

                starter.start(mContext, DfuService.class);
            }
        }.start();
    }
}
