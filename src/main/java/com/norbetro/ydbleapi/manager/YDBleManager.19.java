package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.NetUtils;
import com.norbetro.ydbleapi.util.SPUtil;

import it.sauronsoftware.base64.Base64;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds the state of one lock connection at a time. Every send overwrites the shared mData,
 * mOffset and UART handles, so a new command replaces whatever the previous one had prepared.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback{

    private String TAG = "YDBleManager";
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private String mCurUuid = "";
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private boolean mIsFirstDisconnect;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic=null;
    private byte[] mData;
    private int mOffset;
    private LockerInfo mBindLockerInfo;
    /**
     * Static, so it is shared by every instance. It supplies the token and id for each command.
     */
    private static DeviceInfoManager mDeviceInfoManger;
    //连接指定蓝牙设备时使用
    private BluetoothDevice mBluetoothDevice = null;
    private int mUseProtocolType = 0;
    private int mLockThemeSyncType = -1;
    private int mWarnTime, mWarnType, mSetLockThemeId;

    /**
     * Marks the state as 5 before reconnecting. The gatt is reopened 50 ms later on the handler,
     * and mCurGatt is replaced only when that runs. With no remembered device nothing reconnects
     * and the state stays 5.
     */
    private void resetConnectBluetoothDevice() {
        setmBleConnectState(5);
        if (mBluetoothDevice != null) {
            final BluetoothDevice device = mBleAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurGatt = connectGatt(device);
                }
            },50);
        }
    }

    private void passThroughDataPackage(byte[] data_package) {

        MyLogger.ddLog(TAG).i("passThroughDataPackage data_package:" + BytesUtilsBE.bytes2HexString(data_package));
        String dataPackage = "";
        try {
            dataPackage = new String(Base64.encode(data_package), "UTF-8");
        } catch (Exception e) {
            MyLogger.ddLog(TAG).d("passThroughDataPackage  e: " + e);
        }
        // The payload goes to the server Base64-encoded under the bound lock's serial. If encoding
        // fails, an empty string is sent instead. An empty command id in the reply means nothing
        // is written to the lock.
        mHttpMethod4C.passThroughDataPackage(mContext, dataPackage, mBindLockerInfo.getSn(), new HttpInterface.GeneralCallbackInBle() {

            @Override
            public void onSuccess(Object... results) {
                String commandId = (String) results[0];
                if (!TextUtils.isEmpty(commandId)) {
                    sendPassThroughCommandID2Square(commandId);
                }
            }

            @Override
            public void onError(int status, String errMsg) {

            }

            @Override
            public void onWrong(String msg) {

            }
        });
    }

    private void sendPassThroughCommandID2Square(String commandId) {

        MyLogger.ddLog(TAG).e("sendPassThroughCommandID2Square 发送透传数据到门锁");
        try {
            // mData is replaced here even when the gatt or UART lookup below ends the send early.
            mData = Base64.decode(commandId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendPassThroughCommandID2Square data:" + BytesUtilsBE.bytes2HexString(mData));
        if (mCurGatt == null) return;
        BluetoothGattService srvTmp = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = srvTmp;
        if (mUartService == null) {
            return;
        }
        BluetoothGattCharacteristic bcTmp = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = bcTmp;
        if (mUartROCharatoristic == null) {
            return;
        }
        // Type 1 is WRITE_TYPE_NO_RESPONSE, so the lock does not acknowledge each individual
        // write.
        mUartROCharatoristic.setWriteType(1);
        // The offset restarts at 0 together with the new mData, so sendData begins from the first
        // byte of this packet.
        mOffset = 0;
        sendData(mCurGatt);
    }


    //判断服务器是否已经下发公私钥对
    private int mKeySendWaitTime = 0;
    private boolean mHasSendUuidToLock =false;
    /**
     * Polls the server until it reports the key pair as issued. Each pass sleeps 4 s and then
     * queues one request, so 30 passes give up after about 30 × 4 = 120 s. A success sets the
     * counter to 0 to end the loop early. mHasSendUuidToLock makes sure message 110 is posted only
     * once, even if several queued requests succeed.
     */
    private void checkIDKeySrvDevSendResult() {
        // 30 checks, 4 seconds apart
        mKeySendWaitTime = 30;
        mHasSendUuidToLock = false;
        MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult mIsSendUuidToLock: " + mHasSendUuidToLock);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mKeySendWaitTime > 0) {
                    MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult mKeySendWaitTime: " + mKeySendWaitTime);
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Without network the bind is failed at once with 6009, and the thread stops
                    // without using the remaining passes.
                    if (!NetUtils.isConnected(mContext)) {
                        mBindMethodCallback.onError(6009, "网络错误");
                        return;
                    }
                    HashMap params = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/gatewayless_lock/register_check");
                    if (params == null) return;
                    params.put("sn", ""+mCurrentLockSn);
                    RequestParams requestParams = new RequestParams(params);
                    HttpMethod4C.gatewaylessLockRegisterCheck(mContext, requestParams, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... obj) {
                            MyLogger.ddLog(TAG).d("checkIDKeySrvDevSendResult onSuccess: ");
                            mKeySendWaitTime = 0;
                            if (!mHasSendUuidToLock) {
                                mHasSendUuidToLock = true;
                                mHandler.sendEmptyMessage(110);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Server code 5006 is not forwarded to the caller. Any other error
                            // code is reported as 6009 with the server message, and polling goes
                            // on.
                            if (mBindMethodCallback != null && code != 5006) {
                                mBindMethodCallback.onError(6009, msg);
                            }
                        }

                        @Override
                        public void onWrong(String msg) {

                        }
                    });
                    // This runs as soon as the request is queued, not when its reply arrives. The
                    // count therefore measures passes, not answered checks.
                    mKeySendWaitTime --;
                }

                if (!mHasSendUuidToLock) {
                    MyLogger.ddLog(TAG).e("key_srv_dev下发超时，绑定超时");
                    //提示绑定门锁失败
                    mBindMethodCallback.onError(6009, "绑定超时");
                }
            }
        }).start();
    }

    //设置锁主题
    public YDBleCallback.GeneralCallback mSyncLockThemesCallback =null;
    public void syncLockThemes(Context context, String uuid, final int syncType, final  int setLockThemeId, final YDBleCallback.GeneralCallback actionListener) {
        // Drops what the shared BleStack buffer held from an earlier exchange before this command
        // starts.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mLockThemeSyncType = syncType;
        mSetLockThemeId = setLockThemeId;
        mSyncLockThemesCallback = actionListener;
        // The mode is set before any branch, so every path below already carries this action.
        setActionMode(28);
        mIsFirstDisconnect = true;
        // Reuses the open link only when the state is 1 and the remembered device is the current
        // lock's MAC. Otherwise the lock info is fetched again.
        if (getmBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                {
                    if (mUseProtocolType == 2 || mUseProtocolType == 1) {
                        // The flag is stored per lock under "ble_used" plus the uuid from index 10
                        // on, so the uuid must be at least 10 characters long. Only a stored value
                        // of 1 sends the command straight away. Any other value sends the token
                        // first.
                        Object shortKey = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10),2);
                        if ((int)shortKey == 1) {
                            sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, syncType, setLockThemeId);
                        } else {
                            sendBleTokenNewProtocol(true);
                        }
                    } else {
                        sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, syncType, setLockThemeId);
                    }
                }
            } else {
                resetConnectBluetoothDevice();
            }
        } else {
            getCurrentConnectLockInfo(uuid);

        }

    }

    public void sendSyncLockThemeCommand(BluetoothGatt connectGatt, String uuid, long timeInMilli, int syncType,
                                         int setLockThemeId) {
        // Drops what the shared BleStack buffer held from an earlier exchange before this command
        // starts.
        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> expandParam = new HashMap<>();
        // Only syncType 1 carries the theme id, packed as a short under key 73. syncType 0 uses
        // command 60 and syncType 1 uses command 61.
        if (syncType == 1) {
            byte[] lockThemeIdBytes = BytesUtilsBE.shortBytes(setLockThemeId);
            expandParam.put(73, lockThemeIdBytes);
        }

        MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand mUseProtocolType:" + mUseProtocolType);
        // Protocol 1 builds the packet from the uuid, while protocol 2 builds it from the lock
        // serial. Both take the token and id stored for this uuid.
        if (mUseProtocolType == 1) {
            MyLogger.ddLog(TAG).e("sendSyncLockThemeCommand " +
                    "toke:" + mDeviceInfoManger.getBleKey(uuid).getToken() + ", id:" + mDeviceInfoManger.getBleKey(uuid).getId());
            if (syncType == 0) {
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 60, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (syncType == 1) {
                //设置锁主题
                mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 61, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        } else if (mUseProtocolType == 2) {
            MyLogger.ddLog(TAG).e("ID2 sendSyncLockThemeCommand " +
                    "toke:" + mDeviceInfoManger.getBleKey(uuid).getToken() + ", id:" + mDeviceInfoManger.getBleKey(uuid).getId());
            if (syncType == 0) {
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 60, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (syncType == 1) {
                //设置锁主题
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 61, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        }

        BluetoothGattService srvTmp = connectGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = srvTmp;
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        BluetoothGattCharacteristic bcTmp = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = bcTmp;
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(1);
        mOffset = 0;
        sendData(connectGatt);

    }

    public void sendCancelAddNfcCardCommand(BluetoothGatt gatt, String uuid) {
        Log.d(TAG, "发送CancelAddNfcCardCommand命令");
        long timeInMilli = System.currentTimeMillis() / 1000;
        HashMap<Integer, byte[]> expandParam;
        expandParam = new HashMap<>();
        // Six one-byte fields in the order year, month, day, hour, minute, second, from a
        // timestamp in seconds. Each field keeps only its low 8 bits, for example (300 & 0xff) =
        // 44.
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);

        // Command 68 is always built with the serial-based builder, which is why the caller sends
        // it only for protocol 2.
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 68, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));

        BluetoothGattService srvTmp = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = srvTmp;
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        BluetoothGattCharacteristic bcTmp = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = bcTmp;
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(1);
        mOffset = 0;
        sendData(gatt);
    }

    //设置预警时间回调函数
    private YDBleCallback.LookWarnTimeCallback mLookWarnTimeCallback = null;

    public void setLockWarnTime(Context context, String uuid, final int warnTime, int warnType, final YDBleCallback.LookWarnTimeCallback actionListener) {
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mWarnTime = warnTime;
        mWarnType = warnType;
        mLookWarnTimeCallback = actionListener;
        // The mode is set before any branch, so every path below already carries this action.
        setActionMode(32);
        mIsFirstDisconnect = true;
        if (getmBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // Protocols other than 1 and 2 return here without calling the listener.
                if (mUseProtocolType == 2 || mUseProtocolType == 1) {
                    Object shortKey = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10),2);
                    if ((int)shortKey == 1) {
                        sendLockWarnTimeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000, warnTime, warnType);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    return;
                }

            } else {
                resetConnectBluetoothDevice();
            }
        } else {

            getCurrentConnectLockInfo(uuid);
        }
    }

    public void sendLockWarnTimeCommand(BluetoothGatt gatt, String uuid, long timeInMilli, int warnTime, int warnType) {
        HashMap<Integer, byte[]> expandParam = new HashMap<>();
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);
        // warnType 1 sends the time under key 289 with command 92, and warnType 2 sends it under
        // key 290 with command 93. Protocols 1 and 2 both use the serial-based builder.
        if (mUseProtocolType == 2 || mUseProtocolType == 1) {
            if (warnType == 1) {
                expandParam.put(289, BytesUtilsBE.shortBytes1(warnTime));
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 92, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            } else if (warnType == 2) {
                expandParam.put(290, BytesUtilsBE.shortBytes1(warnTime));
                mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 93, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
            }
        }

        BluetoothGattService srvTmp = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = srvTmp;
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("get mUartService null");
            return;
        }
        BluetoothGattCharacteristic bcTmp = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = bcTmp;
        if (mUartROCharatoristic == null) {
            return;
        }
        mUartROCharatoristic.setWriteType(1);
        mOffset = 0;
        sendData(gatt);
    }

    public void sendSyncNfcCardListCommand(BluetoothGatt gatt, String uuid) {
        Log.d(TAG, "sendSyncNfcCardListCommand");
        long timeInMilli = System.currentTimeMillis() / 1000;
        HashMap<Integer, byte[]> expandParam;
        expandParam = new HashMap<>();
        byte[] timeParam = new byte[6];
        timeParam[0] = (byte) (DingUtils.getYear(timeInMilli) & 0xff);
        timeParam[1] = (byte) (DingUtils.getMonth(timeInMilli) & 0xff);
        timeParam[2] = (byte) (DingUtils.getDay(timeInMilli) & 0xff);
        timeParam[3] = (byte) (DingUtils.getHour(timeInMilli) & 0xff);
        timeParam[4] = (byte) (DingUtils.getMinute(timeInMilli) & 0xff);
        timeParam[5] = (byte) (DingUtils.getSecond(timeInMilli) & 0xff);
        expandParam.put(128, timeParam);

        // Command 67 is built before the null gatt check, so mData changes even when nothing is
        // sent.
        mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 67, expandParam, mDeviceInfoManger.getBleKey(uuid).getId());
        Log.d(TAG, "mData:" + DingTextUtils.convertToHexString(mData));
        if (gatt == null) {
            return;
        }
        BluetoothGattService srvTmp = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartService = srvTmp;
        if (mUartService == null) {
            Log.e(TAG, "get mUartService null");
            return;
        }
        BluetoothGattCharacteristic bcTmp = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        mUartROCharatoristic = bcTmp;
        if (mUartROCharatoristic == null) {
            Log.e(TAG, "get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(1);
        mOffset = 0;
        sendData(gatt);
    }

    public void sendCancelAddNfcCard(String uuid) {
        mCurUuid = uuid;
        if (getmBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt != null) {
                // Only protocol 2 sends the cancel. Any other protocol, or a link that is not
                // open, does nothing.
                switch (mUseProtocolType) {
                    case 2:
                        sendCancelAddNfcCardCommand(mCurGatt, mCurUuid);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void getNfcList(final String uuid) {
        HttpMethod4C.getNfcListFromServer(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {

            @Override
            public void onSuccess(Object... results) {
            }

            @Override
            public void onError(int err_code, String message) {
            }

            @Override
            public void onWrong(String error) {
            }
        });
    }

    public boolean isLockHasMatch(String uuid, String phone) {
        return true;
    }

    private class MyBluetoothGattCallback extends BluetoothGattCallback{

        private int count = 0;

    }
}
