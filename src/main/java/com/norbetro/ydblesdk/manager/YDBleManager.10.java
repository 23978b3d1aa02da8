package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbetro.ydblesdk.bean.BleKeyBufInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDBleOpenApiImpl;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 操作入口类
 */
public class YDBleManager {

    private String TAG = YDBleManager.class.getSimpleName();
    private BluetoothGatt mCurGatt = null;
    private BleKeyBufInfo mBleKeyBufInfo;
    private byte[] mData;
    private Context mContext = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.GeneralCallback mHistoryCallback = null;
    private YDBleCallback.GeneralCallback mBatteryCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.GeneralCallback mConnectLockCallback = null;
    private YDBleCallback.GeneralCallback mVoiceSizeCallback = null;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
    private int mActionMode = 0;
    private String ssid;
    private String password;
    private String mCurUuid = "";
    /**
     * 0 means not used up and in use. 2 means used up and triggers a token refresh before settings
     * commands.
     */
    private int mBleKeyUsed = 2;//ble key是否使用完了。0、没有，正在用，2，使用完了
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    private long mHistoryLatestTime = 0;
    private Gson gson = new Gson();

    private int mVoiceSize;

    /**
     * This is static, so the -1 reset is shared across all manager instances.
     */
    private static int mHistoryNum = -1;
    private String mAuotLockDisableStart;
    private String mAuotLockDisableStop;
    private static DeviceInfoManager mDeviceInfoManger;
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private int mLockStatusSetType = -1;
    private int mUnlockAlarmTime = 0;
    /**
     * Set to 1 for uuid-addressed commands and 2 for SN-addressed commands. Other values skip
     * command building.
     */
    private int mUseProtocolType = 0;
    private byte[] mLockHistoryData;
    private int mLockHistoryOffset;
    private boolean mSyncFpCallback;
    private BluetoothDevice mBluetoothDevice = null;
    private String mCurrentLockSn;
    private String mCurrentLockMac;
    private static int mPwdId;
    /**
     * 主动断开连接
     */
    private boolean mIsFirstDisconnect;

    /**
     * 发送删除历史
     */
    public void sendDeleteHistoryCommand(){
        MyLogger.ddLog(TAG).e("send delete history command");

        // The count and cached records are reset before building the command. The next history
        // read starts empty.
        mHistoryNum = -1;
        mOpenDoorHistory.clear();

        HashMap<Integer, byte[]> params = new HashMap<>();
        // The latest history time is kept in milliseconds but sent in seconds, e.g. 5000 ms
        // becomes 5.
        params.put(0x80, BytesUtilsBE.long2Bytes(mHistoryLatestTime / 1000));
        // Protocol 1 addresses the lock by uuid and protocol 2 by lock SN. For any other value
        // mLockHistoryData keeps its previous contents.
        if (mUseProtocolType == 1) {
            mLockHistoryData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(),
                    23, params, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mLockHistoryData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(),
                    23, params, getCurrentBleKeyInfo().getId());
        }

        // The command is built before the GATT checks, so it stays prepared even when this returns
        // early.
        if (mCurGatt == null) {
            MyLogger.ddLog(TAG).e("send delete history command gatt null");
            return;
        }
        BluetoothGattService mGattService = mCurGatt
                .getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (mGattService == null) {
            MyLogger.ddLog(TAG).e("bluetooth gatt service null");
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = mGattService
                .getCharacteristic(UUID.fromString("00000002-0000-6b63-6f6c-2e6b636f6f6c"));
        if (bluetoothGattCharacteristic == null) {
            MyLogger.ddLog(TAG).e("bluetooth gatt characteristic null");
            return;
        }

        // Write type 1 is the Android no-response write type.
        bluetoothGattCharacteristic.setWriteType(1);
        // Resets the history transfer offset before the first write.
        mLockHistoryOffset = 0;
        sendLockHistoryData(mCurGatt, bluetoothGattCharacteristic);
    }

    /**
     * Uploads in batches of 100, and only the last batch passes true. With 250 records there are
     * three batches (0-99, 100-199, 200-249) and only the third is final. With exactly 300 there
     * are three full batches and the third is final. With 100 or fewer records, including an empty
     * list, there is one call marked final.
     */
    private void historyBatchUpload(List<OpenDoorHistoryInfo> historyRecordsFromLock) {
        // 如果获取的历史记录大于100的话，则本次上传100个，最后都完成后再告诉服务器上传结束
        int size = historyRecordsFromLock.size();
        if (size > 100) {
            if (size % 100 > 0) { // 非整除
                // The extra pass picks up the remainder. For 250, size / 100 is 2, so i runs 0..2
                // and i == 2 takes subList(200, 250).
                for (int i = 0; i < (size / 100 + 1); i++) {
                    if (i == (size / 100)) {
                        // 非整除，最后一次
                        List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                        historyInfos.addAll(historyRecordsFromLock.subList(i * 100, size));
                        MyLogger.ddLog(TAG).e("非整除最后一次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), true);
                    } else {
                        List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                        historyInfos.addAll(historyRecordsFromLock.subList(i * 100, (i + 1) * 100));
                        MyLogger.ddLog(TAG).e("非整除第" + i + "次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), false);
                    }
                }
            } else { // 整除
                // Here the size divides evenly, so there is no remainder pass. The final flag goes
                // on i == size / 100 - 1.
                for (int i = 0; i < (size / 100); ++i) {
                    List<OpenDoorHistoryInfo> historyInfos = new ArrayList<>();
                    historyInfos.addAll(historyRecordsFromLock.subList(i * 100,(i + 1) * 100));
                    if (i == size / 100 - 1) {
                        MyLogger.ddLog(TAG).e("整除最后一次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), true);
                    } else {
                        MyLogger.ddLog(TAG).e("整除第" + i + "次，上传的历史记录数据：" + gson.toJson(historyInfos));
                        uploadHistory2Server(gson.toJson(historyInfos), false);
                    }
                }
            }
        } else {
            MyLogger.ddLog(TAG).e("上传的历史记录数据：" + gson.toJson(historyRecordsFromLock));
            uploadHistory2Server(gson.toJson(historyRecordsFromLock), true);
        }
    }

    /**
     * Every batch is sent without waiting for earlier ones. Success only has an effect for the
     * batch marked final. An error from any batch reports 6029 once and then clears the history
     * callback.
     */
    private void uploadHistory2Server(String historyEvents, final boolean upload_finish) {
        MyLogger.ddLog(TAG).e("开始向服务器上传历史记录");
        mHttpMethod4C.uploadHistory2Server(mContext, mCurUuid, historyEvents, 0, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The caller gets the collected history first. Only then is the server told the
                // upload is complete.
                if (upload_finish) {
                    if (mHistoryCallback != null) {
                        mHistoryCallback.onSuccess(mOpenDoorHistory);
                        mHistoryCallback = null;
                    }
                    MyLogger.ddLog(TAG).e("上传开门历史记录成功,通知服务器上传历史记录结束");
                    mHttpMethod4C.informUploadHistoryComplete2Server(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            MyLogger.ddLog(TAG).e("upload history: inform server failed");
                            if (mHistoryCallback != null) {
                                mHistoryCallback.onError(6029, "上传开门历史记录失败");
                                mHistoryCallback = null;
                            }
                        }

                        @Override
                        public void onSuccess(Object... objects) {
                            MyLogger.ddLog(TAG).i("upload history completed");
                            // The delete command is sent only after the server confirms
                            // completion. Records on the lock are never removed before they are
                            // uploaded.
                            sendDeleteHistoryCommand();
                        }

                        @Override
                        public void onWrong(String s) {
                        }

                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mHistoryCallback != null) {
                    mHistoryCallback.onError(6029, "上传开门历史记录失败");
                    mHistoryCallback = null;
                }
            }

            @Override
            public void onWrong(String s) {
            }

        });
    }

    /**
     * 连接到锁，在连接结果返回监听中收到可以操作的回调通知
     * @param actionListener 连接结果监听
     */
    public void connectLock(YDBleCallback.GeneralCallback actionListener) {
        // Mode 17 marks this as a plain connect. The callback is cleared once it has been answered
        // with success.
        mConnectLockCallback = actionListener;
        setActionMode(17);
        mIsFirstDisconnect = true;
        MyLogger.ddLog(TAG).e("connect lock current state:" + getBleConnectState() + ", mac: " + mCurrentLockMac);
        // An existing link is reused only when connected (state 1) to the device whose address
        // matches the current lock MAC. Otherwise device info is fetched and progress 5999 is
        // reported.
        if (getBleConnectState() != 1 ||
                mBluetoothDevice == null ||
                !TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){
            getDeviceInfo();
            if (mConnectLockCallback != null) {
                mConnectLockCallback.onProgress(5999, "开始扫描");
            }
        } else {
            MyLogger.ddLog(TAG).e("connect lock gatt:" + mCurGatt);
            if (mCurGatt != null) {
                if (mConnectLockCallback != null) {
                    mConnectLockCallback.onSuccess();
                    mConnectLockCallback = null;
                }
                return;
            }
            // The state says connected but no GATT is held, so the device is reconnected.
            resetConnectBluetoothDevice();
        }
    }

    /**
     * 获取锁的电池电量
     * @param actionListener 获取锁电池电量回调
     */
    public void getBatteryFromLock(YDBleCallback.GeneralCallback actionListener) {
        mBatteryCallback = actionListener;
        setActionMode(11);
        sendBatteryCommand();
    }

    /**
     * 配置ap信息
     * @param actionListener   返回配置结果
     */
    public void sendAuthInfoToLock(YDBleCallback.GeneralCallback actionListener){
        // This shares mode 2 and mSetApInfoCallback with sendWifiConfigToLock, so a later call
        // replaces the earlier listener.
        mSetApInfoCallback = actionListener;
        setActionMode(2);
        sendPublicKeyCommand();
    }

    /**
     * 配置ap信息
     * @param ssid  ssid
     * @param password  ap密码
     * @param actionListener   返回配置结果
     */
    public void sendWifiConfigToLock(String ssid, String password, YDBleCallback.GeneralCallback actionListener){
        mSetApInfoCallback = actionListener;
        setActionMode(2);
        // The credentials are stored before enabling notifications, so they are available when the
        // lock responds.
        this.ssid = ssid;
        this.password = password;
        setLockConfigWifiNotification();
    }

    /**
     * Command 3 reads the password list. With a protocol type other than 1 or 2, mData is not
     * rebuilt before sending.
     */
    private void sendGetPwdListCommand() {
    	HashMap<Integer, byte[]> params = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    3, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    3, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * Command 90 reads the key list, with the same protocol-type rule as the password list.
     */
    private void sendGetKeyListCommand() {
        HashMap<Integer, byte[]> params = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    90, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    90, params, mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }

    /**
     * 添加密码到锁
     *
     * @param pwd 一个密码对象
     */
    public void sendAddPwdCommand(LockPasswordInfo pwd) {
        // The password goes through the uuid-based builder for protocol 1 and the SN-based builder
        // for protocol 2.
        MyLogger.ddLog(TAG).e("sendAddPwdCommand mUseProtocolType:" + mUseProtocolType);
        if (mUseProtocolType == 1) {
            mData = BleStack.constructAddPassworddService(pwd, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructOwnerPwdAddServiceIDSquare(pwd, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                    mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }
        sendDataPrepare();
    }

    /**
     * The reply carries the key at index 1. The buffer info at index 2 is read only when more than
     * two values arrive.
     */
    public void sendBleTokenNewProtocol(){
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 网络请求出错时，标记本次通信结束
                YDBleOpenApiImpl.mLastCommunicationFinish = true;
            }

            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                BleKeyInfo bleKeyInfo = (BleKeyInfo) objects[1];
                if (objects.length > 2){
                    mBleKeyBufInfo = (BleKeyBufInfo)objects[2];
                }
                mDeviceInfoManger.addBleKey(bleKeyInfo);
            }

            @Override
            public void onWrong(String s) {
            }
        });
    }

    private void uploadFpList2Server4C(final ArrayList<FingerPrint> localFpList, long localLastTime,
            final boolean callbackSuccess) {

        // A last time of 0 means no earlier sync, so the current time is sent instead.
        long syncTime = (localLastTime == 0) ? System.currentTimeMillis() : localLastTime;

        mHttpMethod4C.syncFingerPrintList(mContext, localFpList, mCurUuid, syncTime, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The caller hears back only when both flags are set. Errors are reported as 6048
                // with the server message.
                if (mSyncFpCallback && callbackSuccess) {
                    if (mOperateFpCallback != null) {
                        mOperateFpCallback.onSuccess(localFpList);
                        mOperateFpCallback = null;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mSyncFpCallback && callbackSuccess) {
                    if (mOperateFpCallback != null) {
                        mOperateFpCallback.onError(6048, errorMsg);
                        mOperateFpCallback = null;
                    }
                }
            }

            @Override
            public void onWrong(String s) {
            }

        });

    }

    /**
     * 同步密码列表到服务器,4C协议
     *
     * @param localPwdList 同步的上传的密码列表
     */
    private void uploadPwdListToServer4C(final ArrayList<LockPasswordInfo> localPwdList, long localLastTime) {

        // Password values are blanked in the caller's own list objects before upload. The list
        // handed to onSuccess carries empty values too.
        if (localPwdList != null) {
            for (int i = 0; i < localPwdList.size(); i++) {
                localPwdList.get(i).setPwdValue("");
            }
        }

        long syncTime = (localLastTime == 0) ? System.currentTimeMillis() : localLastTime;
        mHttpMethod4C.uploadPwdList2Server(mContext, mCurUuid, localPwdList, syncTime, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                // The result is chosen by action mode: 3 returns the list, 5 reports delete, 4
                // reports add with mPwdId, 38 reports update with mPwdId. Other modes report
                // nothing.
                if (mActionMode == 3) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess(localPwdList);
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 5) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("删除成功");
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 4) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("添加密码成功", mPwdId);
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 38) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onSuccess("update pwd success", mPwdId);
                        mOperatePwdCallback = null;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // For mode 4 the error message carries the password id, not text. Modes 3, 5 and
                // 38 share one message. All use code 5012.
                if (mActionMode == 4) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onError(5012, mPwdId + "");
                        mOperatePwdCallback = null;
                    }
                } else if (mActionMode == 5 || mActionMode == 3
                        || mActionMode == 38) {
                    if (mOperatePwdCallback != null) {
                        mOperatePwdCallback.onError(5012, "同步密码列表失败");
                        mOperatePwdCallback = null;
                    }
                }

            }

            @Override
            public void onWrong(String s) {
            }

        });
    }

    /**
     * 设置锁的开锁报警时间
     *
     * @param time 开锁报警时间
     */
    public void setUnlockAlarmTime(int time) {
        mUnlockAlarmTime = time;
    }

    public void setAuotLockDisableTime(String start, String stop) {
        mAuotLockDisableStart = start;
        mAuotLockDisableStop = stop;
    }

    /**
     * 设置锁的相关配置
     *
     * @param uuid      锁的uuid
     * @param setType   设置类型
     * @param voiceSize 音量
     */
    public void setLockVoiceSize(Context context, String uuid, final int setType, final int voiceSize, final YDBleCallback.GeneralCallback actionListener) {
        // Clears the stack buffer so no partial data from an earlier exchange is carried into this
        // one.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mLockStatusSetType = setType;
        mVoiceSize = voiceSize;
        mVoiceSizeCallback = actionListener;
        // Mode 18 marks a settings write. Type and value are stored so they can be sent after
        // connecting.
        setActionMode(18);
        mIsFirstDisconnect = true;
        MyLogger.ddLog(TAG).d("set lock settings ble state: " + getBleConnectState() + ", " + mBluetoothDevice + ", " + mCurrentLockMac);
        // Same reuse rule as connectLock: state 1 and a matching MAC.
        if (getBleConnectState() != 1 ||
                mBluetoothDevice == null ||
                !TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())){
            getDeviceInfo();
            if (mVoiceSizeCallback != null) {
                mVoiceSizeCallback.onProgress(5999, "开始扫描");
            }
        } else {
            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // 使用新接口获取token
                    if (mBleKeyUsed != 2) {
                        sendLockVoiceCommand(setType, voiceSize);
                        return ;
                    }
                    sendBleTokenNewProtocol();
                    return;
                }
                // Protocol types other than 1 and 2 send without a token check.
                sendLockVoiceCommand(setType, voiceSize);
            } else {
                resetConnectBluetoothDevice();
            }

        }
    }
}
