package com.norbetro.ydblesdk.manager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleCmdPostDeviceRet;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.stack.BleMessage;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Drives one BLE session with a lock: closing the lock, syncing open-door history in big packets,
 * status notifications and the connection-type handshake. The callbacks and state live in instance
 * fields, so one action's state is shared by every method here.
 */
public class YDBleManager {
    private String TAG = YDBleManager.class.getSimpleName();

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.GeneralCallback mHistoryCallback = null;
    private YDBleCallback.GeneralCallback mCloseLockCallback = null;
    private YDBleCallback.GeneralCallback mLockStatusCallback = null;
    private YDBleCallback.GeneralCallback mDoorStatusCallback = null;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;

    private int mActionMode = 0;
    private String mCurUuid = "";
    private int mBleKeyUsed = 2;

    private boolean mIsFirstDisconnect;
    private boolean isHandleHistoryCommand;
    private boolean isHistorySendAck;
    private String mCurrentLockMac;

    //开门记录大包一次拉取的条数
    public static int MAX_PACKET_ITEM_NUM = 40;

    /**
     * 本轮同步中锁端首次上报的历史记录条数，-1 表示尚未记录
     */
    private static int mHistoryNum = -1;

    private Gson gson = new Gson();
    /**
     * Collects records across packets and big-packet rounds. It is reversed each time a round
     * ends.
     */
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    private BleCommand mHistoryCmdTemp;
    /**
     * Offset of the next chunk of mLockHistoryData. mLockHistoryData is null when nothing is
     * pending.
     */
    private int mLockHistoryOffset;
    private byte[] mLockHistoryData;
    private static DeviceInfoManager mDeviceInfoManger;

    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Version 7 selects the IDSquare decryption and list parsing. Any other value uses the
     * new-protocol path.
     */
    private int mL2HeaderVersion = 4;
    /**
     * One-shot flag read and cleared by sendBleConnectionType.
     */
    private boolean mNotBleConnectTypeAuth = false;

    /**
     * 单独关锁的接口
     *
     * @param context
     * @param uuid
     * @param actionListener
     */
    public void closeLock(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).i("----------------开始关锁----------------");
        // Drops any bytes left in the shared stack buffer by an earlier action before this one
        // starts.
        BleStack.mBuffer = null;
        this.mContext = context;
        this.mCurUuid = uuid;
        this.mCloseLockCallback = actionListener;

        setActionMode(37);

        // Every new close-lock action starts with the first-disconnect flag set.
        mIsFirstDisconnect = true;

        // 已连接到同一把锁时直接发送指令
        if (getBleConnectState() == 1 && mBluetoothDevice != null &&
                TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
            // Connected but without a GATT handle: the device is reconnected and no command is
            // sent from here.
            if (mCurGatt == null) {
                resetConnectBluetoothDevice();
                return;
            }
            // Key type 2 uses the token-based new protocol. Any other value sends lock info
            // command 39.
            if (mBleKeyUsed != 2) {
                sendLockInfoCommand(39);
            } else {
                sendBleTokenNewProtocol();
            }
            return;
        }

        // Not connected, or connected to a different lock: device info is fetched first, and
        // progress 5999 is reported after that call returns.
        getDeviceInfo();

        if (mCloseLockCallback != null) {
            mCloseLockCallback.onProgress(5999, "开始扫描");
        }
    }

    /**
     * 设置锁状态监听
     *
     * @param actionListener
     */
    public void setLockStatusListener(YDBleCallback.GeneralCallback actionListener) {
        // Null clears the listener. onSuccess(0) only confirms registration and carries no lock
        // status.
        this.mLockStatusCallback = actionListener;

        if (actionListener != null) {
            actionListener.onSuccess(0);
        }
    }

    /**
     * 设置门状态监听
     *
     * @param actionListener
     */
    public void setDoorStatusListener(YDBleCallback.GeneralCallback actionListener) {
        this.mDoorStatusCallback = actionListener;

        if (actionListener != null) {
            actionListener.onSuccess(0);
        }
    }

    /**
     * 设置历史指令的通知模式
     */
    private void setLockHistoryCharacteristicNotification() {
        // Without a GATT connection this returns silently, with no error callback.
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService service = mCurGatt.getService(UUID.fromString(
                "00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (service == null) {
            MyLogger.ddLog(TAG).e("not get lock history service");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find server");
            }
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(UUID.fromString(
                "00000003-0000-6b63-6f6c-2e6b636f6f6c"));
        // A false result is reported through mHistoryCallback as 6001.
        boolean flag = setCharacteristicNotification(mCurGatt, bluetoothGattCharacteristic, true);
        if (!flag) {
            MyLogger.ddLog(TAG).e("setLockHistoryCharacteristicNotification error");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find characteristic");
            }
        }
    }

    /**
     * Same pattern as the history notification, for characteristic 0004. Errors go to
     * mSetApInfoCallback.
     */
    private void setLockConfigWifiNotification() {
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService service = mCurGatt.getService(UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (service == null) {
            MyLogger.ddLog(TAG).e("not get lock config wifi service");
            if (mSetApInfoCallback != null) {
                mSetApInfoCallback.onError(6001, "not find server");
            }
            return;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(
                UUID.fromString("00000004-0000-6b63-6f6c-2e6b636f6f6c"));
        boolean flag = setCharacteristicNotification(mCurGatt, bluetoothGattCharacteristic, true);
        if (!flag) {
            MyLogger.ddLog(TAG).e("setLockConfigWifiNotification error");
            if (mSetApInfoCallback != null) {
                mSetApInfoCallback.onError(6001, "not find characteristic");
            }
        }
    }

    /**
     * 收到开关门历史记录处理
     *
     * @param bleData
     */
    private void receiveLockHistoryData(byte[] bleData) {
        MyLogger.ddLog(TAG).e("received history ble data: " + DingTextUtils.convertToHexString(bleData));

        BleMessage msg = BleStack.parseLockHistory(bleData);
        MyLogger.ddLog(TAG).i("received history ble  cmd == null ?  || " + (msg == null));

        if (msg == null) {
            MyLogger.ddLog(TAG).i("receive history Data()  >>  return");
            return;
        } else {
            MyLogger.ddLog(TAG).e("msg type:" + msg.msgType + " cmd.seqId:" + msg.seqId);
            // Type 1 messages get no ack and are not stored.
            if (msg.msgType == 1) {
                return;
            } else {
                // The ack goes out before the command is stored. The command is only kept in
                // mHistoryCmdTemp here, replacing any earlier one, and is not decoded in this
                // method.
                sendLockHistoryAck(msg.seqId, true);

                isHandleHistoryCommand = true;
                mHistoryCmdTemp = (BleCommand) msg;
            }
        }
    }

    public void sendLockHistoryAck(int seqId, boolean cmdIsOk) {
        // Replaces any data still pending and restarts at offset 0, so an unfinished earlier
        // transfer is dropped.
        mLockHistoryData = BleStack.constructAck(seqId, cmdIsOk);

        MyLogger.ddLog(TAG).e("sendLockHistoryAck len: " + mLockHistoryData.length);
        if (mCurGatt == null) {
            return;
        }

        BluetoothGattService lockHistoryService = mCurGatt.getService(UUID.fromString(
                "00004000-0000-6b63-6f6c-2e6b636f6f6c"));
        if (lockHistoryService == null) {
            MyLogger.ddLog(TAG).e("sendLockHistoryAck lockHistoryService: " + lockHistoryService);
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find lockHistoryService");
            }
            return;
        }

        BluetoothGattCharacteristic lockHistoryCharatoristic = lockHistoryService.getCharacteristic(UUID.fromString(
                "00000002-0000-6b63-6f6c-2e6b636f6f6c"));
        if (lockHistoryCharatoristic == null) {
            MyLogger.ddLog(TAG).e("sendLockHistoryAck lockHistoryCharatoristic: " + lockHistoryCharatoristic);
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "not find lockHistoryCharatoristic");
            }
            return;
        }

        lockHistoryCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mLockHistoryOffset = 0;
        // Marks this transfer as an ack so its completion does not schedule message 114.
        isHistorySendAck = true;
        sendLockHistoryData(mCurGatt, lockHistoryCharatoristic);
    }

    /**
     * Sends at most one 20-byte chunk per call. The caller must call again for each further chunk.
     * For 45 bytes, the calls send 20, 20, then 5, and the offset goes 0, 20, 40. The third call
     * clears the buffer. A remainder of exactly 20 bytes is sent as the last chunk.
     */
    private void sendLockHistoryData(BluetoothGatt gatt, BluetoothGattCharacteristic charatoristic) {
        if (mLockHistoryData == null) {
            return;
        }

        // 每次最多发送 20 字节
        byte[] sendData = null;
        int total_len = mLockHistoryData.length;
        int surplus_len = total_len - mLockHistoryOffset;
        if ((surplus_len - 20) > 0) {
            sendData = new byte[20];
            System.arraycopy(mLockHistoryData, mLockHistoryOffset, sendData, 0, 20);
            mLockHistoryOffset += 20;
        } else {
            sendData = new byte[surplus_len];
            System.arraycopy(mLockHistoryData, mLockHistoryOffset, sendData, 0, surplus_len);
            mLockHistoryData = null;
            mLockHistoryOffset = 0;

            // Only a non-ack transfer schedules message 114 after 10 s once its last chunk is
            // sent. The ack flag is cleared either way.
            if (!isHistorySendAck) {
                /* 发送数据完成之后延迟10秒发送消息 */
                mHandler.sendEmptyMessageDelayed(114, 10000);
            }
            isHistorySendAck = false;

        }

        MyLogger.ddLog(TAG).e("send lock history data send data every is: " + BytesUtilsBE.bytes2HexString(sendData));
        boolean flag = charatoristic.setValue(sendData);
        if (!flag) {
            MyLogger.ddLog(TAG).e("send lock history data uart charactoristic set value error");
            if (mHistoryCallback != null) {
                mHistoryCallback.onError(6001, "charactoristic setValue error");
            }
        } else {
            MyLogger.ddLog(TAG).e("send lock history data send data ret: " + flag + ", gatt:" + gatt);

            boolean ret = gatt != null ? gatt.writeCharacteristic(charatoristic) : flag;
            if (!ret) {
                MyLogger.ddLog(TAG).e("send lock history data uart  write characteristic error");

                // A failed write posts 114 at once instead of waiting.
                mHandler.sendEmptyMessage(114);
                if (mHistoryCallback != null) {
                    mHistoryCallback.onError(6001, "write characteristic error");
                }
            }
        }
    }

    private void handleLockHistoryCommand(BleCommand cmd) {
        // Only command id 134 carries history or delete results. Everything else is ignored.
        if (cmd == null || BleCommand.cmdid != 134) {
            return;
        }

        BleCmdPostDeviceRet cmdRet = (BleCmdPostDeviceRet) cmd;
        HashMap lockHistoryMap = null;
        if (cmdRet.encryptData != null) {
            try {
                // Header version 7 decrypts with the sign data and nonce. Other versions use the
                // timestamp. Both need a BLE key stored for mCurUuid.
                if (mL2HeaderVersion == 7) {
                    lockHistoryMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                            cmdRet.encryptData, cmdRet.signData, cmd.nonce);
                } else {
                    lockHistoryMap = StackL2.decryptDataNewProtocol(cmdRet.encryptData, mCurUuid,
                            cmdRet.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                }
            } catch (Exception e) {
                // A decryption failure leaves the map null, so the method returns without any
                // callback.
                MyLogger.ddLog(TAG).e("lockHistoryMap e: " + e);
            }
        }
        if (lockHistoryMap == null) {
            MyLogger.ddLog(TAG).e("lockHistoryMap: " + lockHistoryMap);
            return;
        }

        if (lockHistoryMap.containsKey(113)) {
           /*开门记录 */
            byte[] unlockHistory = (byte[]) lockHistoryMap.get(113);
            MyLogger.ddLog(TAG).e("new protocol history list data: " + BytesUtilsBE.bytes2HexString(unlockHistory));
            byte[] size_bytes = (byte[]) lockHistoryMap.get(241);
            // The remaining count is a big-endian short under key 241. Key 241 must be present
            // whenever key 113 is.
            int size = BytesUtilsBE.getShort(size_bytes[0], size_bytes[1]);
            MyLogger.ddLog(TAG).e("new protocol history size：" + size + ", mHistoryNum: " + mHistoryNum);
            // Only the first size seen in a round is kept, because later packets count down. For
            // example, it counts down to 0, which ends the round.
            if (mHistoryNum == -1) {
                mHistoryNum = size;
            }

            List<OpenDoorHistoryInfo> openDoorHistoryList = null;
            if (mL2HeaderVersion == 7) {
                openDoorHistoryList = StackL2.parseHistoryListIDSquare(unlockHistory);
            } else {
                openDoorHistoryList = StackL2.parseLockHistoryList(unlockHistory);
            }

            if (openDoorHistoryList != null) {
                this.mOpenDoorHistory.addAll(openDoorHistoryList);
            }

            // A size of 0 marks the end of the round. Records from every packet have already been
            // appended to mOpenDoorHistory by this point.
            if (size == 0) {      // 标志历史记录同步完成

                //时间列表倒序
                Collections.reverse(mOpenDoorHistory);

                MyLogger.ddLog(TAG).e("mHistoryNum: " + mHistoryNum);

                // A round whose first reported count equals MAX_PACKET_ITEM_NUM (40) is taken to
                // mean more records remain. The next big packet is requested 500 ms later,
                // starting from the time of the record at index 0. After the reverse, that is the
                // record that arrived last. Any other count ends the sync and starts the server
                // upload.
                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                    long time;

                    //递归请求
                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");

                    if (mOpenDoorHistory != null && mOpenDoorHistory.size() != 0) {
                        time = mOpenDoorHistory.get(0).getTime();   // 取列表中第一条记录的时间
                    } else {
                        // With no records collected, the next request starts from a fixed early
                        // timestamp in milliseconds.
                        time = DingUtils.date2TimeStamp("20010101", "yyyymmdd") * 1000L;
                    }
                    MyLogger.ddLog(TAG).e("finalLocalLastTime: " + time);
                    final long finalLocalLastTime = time;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendLockHistoryCommand(finalLocalLastTime);
                        }
                    }, 500);

                    // Resets the count so the next big packet records its own first size.
                    mHistoryNum = -1;
                } else {
                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");
                    // The server's latest stored time decides which local records are new. The
                    // list is in reverse arrival order here.
                    mHttpMethod4C.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... msg) {
                            int httpRet = (Integer) msg[0];
                            if (httpRet == 0) {    // 成功
                                long dbLastTime = (Long) msg[1];
                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());
                                List<OpenDoorHistoryInfo> list;
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    //定位下标
                                    int j = 0;
                                    // j becomes the first index whose time is later than the
                                    // server's latest time.
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > dbLastTime) {
                                            j = i;
                                            break;
                                        }
                                    }
                                    // 更新到服务器
                                    list = new ArrayList<>();
                                    // subList is a view backed by mOpenDoorHistory, so changing
                                    // that list afterwards affects what is uploaded.
                                    list = mOpenDoorHistory.subList(j, mOpenDoorHistory.size());
                                    historyBatchUpload(list);
                                } else if (mOpenDoorHistory.size() == 0 && mHistoryCallback != null) {
                                    mHistoryCallback.onSuccess(mOpenDoorHistory);
                                    // Cleared after delivery so the empty result is reported only
                                    // once.
                                    mHistoryCallback = null;    // 没有需要上传的记录时，回调空数据给用户
                                }
                            } else if (httpRet == 1004) {
                                Long dbLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");

                                List<OpenDoorHistoryInfo> list;
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    //定位下标
                                    int j = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > dbLastTime) {
                                            j = i;
                                            break;
                                        }
                                    }

                                    // 更新到服务器
                                    list = new ArrayList<>();
                                    list = mOpenDoorHistory.subList(j, mOpenDoorHistory.size());
                                    historyBatchUpload(list);
                                } else if (httpRet == 4001) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(httpRet, "token 无效");
                                    }
                                } else if (httpRet == 1002) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(httpRet, "网络连接错误");
                                    }
                                } else if (mGeneralCallback != null) {
                                    mGeneralCallback.onError(httpRet, "上传开门历史记录失败");
                                }
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // When the timestamp request fails, the collected records are still
                            // handed to the caller, without uploading.
                            if (mHistoryCallback != null) {
                                mHistoryCallback.onSuccess(mOpenDoorHistory);
                            }
                        }

                        @Override
                        public void onWrong(String errMsg) {

                        }
                    });
                }
            }
        } else if (lockHistoryMap.containsKey(10)) {     // 删除历史记录
            byte[] delRet = (byte[]) lockHistoryMap.get(10);
            // The byte is read as unsigned. Code 23 only logs the end of a delete.
            int retCode = delRet[0] & 0xFF;
            if (retCode == 23) {
                MyLogger.ddLog(TAG).i("delete history command end");
            }
        }
    }

    // 锁事件特征值设置通知
    public void setLockEventNotify() {
        boolean lockEventNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002230-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("lockEventNotify: " + lockEventNotify);
    }

    private void setLockStatusNotify() {
        boolean lockStatusNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002220-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("lockStatusNotify: " + lockStatusNotify);
    }

    private void setDoorStatusNotify() {
        boolean doorStatusNotify = notifyCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                "00002222-0000-6b63-6f6c-2e6b636f6f6c");
        MyLogger.ddLog(TAG).w("doorStatusNotify: " + doorStatusNotify);
    }

    private void uploadLockEventToServer(byte[] notifyData) {
        OpenDoorHistoryInfo openDoorHistoryInfo = StackL2.parseLockEvent(mCurUuid, notifyData);
        if (openDoorHistoryInfo != null) {
            MyLogger.ddLog(TAG).w("uploadLockEventToServer eventStr: " + openDoorHistoryInfo.toString());
            // Uploads the single event as a one-element JSON array. All results are ignored.
            mHttpMethod4C.uploadHistory2Server(mContext, mCurUuid, "[" + gson.toJson(openDoorHistoryInfo) + "]", 1, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... msg) {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onWrong(String errMsg) {

                }
            });
        }
    }

    /**
     * 向蓝牙发送连接类型
     *
     * @param gatt
     */
    public void sendBleConnectionType(BluetoothGatt gatt) {
        boolean sendTypeAuth = mNotBleConnectTypeAuth;

        // 标志位置位时不发送连接类型，直接发送请求
        if (sendTypeAuth) {
            MyLogger.ddLog(TAG).w("not sendBleConnectionType");
            mNotBleConnectTypeAuth = false;
            doSendReq();
            return;
        }

        // 发送的指令内容
        String userType = "valtetro.valtetro.lock";

        // Action mode 7 or an empty uuid uses the fixed type string. Otherwise the uuid must be at
        // least 16 characters long, or substring throws. A 16-character uuid yields an empty type.
        if (mActionMode != 7 && !TextUtils.isEmpty(mCurUuid)) {
            userType = mCurUuid.substring(16);
        }

        byte[] sendData = null;

        // 构造指令
        sendData = BleStack.constructBleConnectTypeData(userType);

        if (sendData == null) {
            return;
        }

        BluetoothGattService bluetoothGattService = gatt.getService(
                UUID.fromString("00002500-0000-6b63-6f6c-2e6b636f6f6c"));
        if (bluetoothGattService == null) {
            MyLogger.ddLog(TAG).e("send ble connection type service null ");
            return;
        }

        BluetoothGattCharacteristic gattCharacteristic = bluetoothGattService.getCharacteristic(
                UUID.fromString("00002250-0000-6b63-6f6c-2e6b636f6f6c"));
        if (gattCharacteristic == null) {
            MyLogger.ddLog(TAG).e("send ble connection type charatoristic null");
            return;
        }

        // Written without response, so success here only means the write was queued.
        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        MyLogger.ddLog(TAG).e("send ble connection type send data every is: " + BytesUtilsBE.bytes2HexString(sendData));
        boolean enableUartNotify = gattCharacteristic.setValue(sendData);
        if (!enableUartNotify) {
            MyLogger.ddLog(TAG).e("send ble connection type uart charactoristic set value error");
            return;
        } else {
            MyLogger.ddLog(TAG).e("send ble connection type send data ret: " + enableUartNotify + ", gatt:" + gatt);
            boolean ret = gatt != null ? gatt.writeCharacteristic(gattCharacteristic) : enableUartNotify;
            if (!ret) {
                MyLogger.ddLog(TAG).e("send ble connection type uart WR write characteristic error");
            }
        }
    }
}
