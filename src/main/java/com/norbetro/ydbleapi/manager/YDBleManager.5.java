package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.stack.BleMessage;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 类描述：蓝牙管理类，负责蓝牙扫描管理
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private String TAG = "YDBleManager";

    private static DeviceInfoManager mDeviceInfoManger;     // singleton
    private static HttpMethod mHttpMethod = new HttpMethod();       // 与服务器交互使用的HttpMethod
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C(); //4C加密交互专用HttpMethod

    //base >>>
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;


    private YDBleCallback.BindLockCallback mBindMethodCallback = null;          // 绑定方法的接口回调
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;        // 密码管理方法的接口回调
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null; //删除智能钥匙接口回调
    //base <<<


    private int mUserType = 0;
    /**
     * This selects which flow a matched response continues.
     */
    private int mActionMode = 0x00;
    private String mCurUuid = "";   // 当前的uuid
    private String mCurTranskey = "";   // 透传密钥
    private LockerInfo mBindLockerInfo;      // 绑定锁的时候，暂存需要绑定的锁的信息
    private String mCurrentLockSn;

    private BleKeyInfo mBleKey;     // 蓝牙钥匙
    /**
     * These sequence ids are static, so all instances share them. Each is -1 until its command is
     * sent.
     */
    private static int mSeqIdAddBlekey = -1;      // 响应包时进行校验

    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();// 密码缓存,检验完密码后 执行删除时使用
    private LockPasswordInfo mNeedAddPwd;                   // 密码缓存,需要添加的密码信息
    private static int mSeqIdAddPwd = -1;                       // 响应包时进行校验
    private static int mPwdId = 0;                              // 需要删除的密码id
    private static int mSeqIdDeletePwd = -1;                    // 响应包时进行校验
    private boolean mForceDelPwd = false;                   // 判断是否需要强制删除密码
    private int mDeletePwdId;
    private static int mSeqIdDeleteIntelligentKey = -1;                    // 删除智能钥匙序列号存储

    private long mRspStamp = 0;                // 服务器的时间

    //ota升级用
    private boolean isTransOtaData;
    private boolean isLastPackage;            //false时，会自动append一个包，否则会结束本次传输
    private byte[] mData;
    private int mOffset;
    private byte[] mReceivedData;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private boolean sendAckSuccess = false;     // 标志消息确认包是否发送成功， 各个响应包在消息确认包发送之后再发送！！！

    /**
     * The code also treats 2 the same way as 1.
     */
    private int mUseProtocolType = 0; // 0:蓝牙加密协议 1:4C加密协议
    private int mIsHasSuper = 1; // 1:默认带管理员，2：优先重置管理员
    private int mL2HeaderVersion = 4;//default 4.


    /**
     * 分包（每包最多20字节）发送数据到硬件
     */
    public int sendData(BluetoothGatt gatt) {
        // Any partial reply from an earlier exchange is discarded with each chunk sent.
        mReceivedData = null;
        if (mData == null) {
            return -1;
        }
        int left = mData.length - mOffset;
        byte[] temp;
        // Chunks are at most 20 bytes and each call writes only one, so the caller must call again
        // until isLastPackage is true. With 45 bytes the chunks are 20, 20, then 5. Exactly 20
        // remaining takes the else branch, so 40 bytes go as 20 and then a final 20.
        if (left - 20 > 0) {
            temp = new byte[20];
            System.arraycopy(mData, mOffset, temp, 0, 20);
            mOffset += 20;
            isLastPackage = false;
        } else {
            temp = new byte[left];
            System.arraycopy(mData, mOffset, temp, 0, left);
            // Clearing mData marks the transfer done. A further call returns -1 until a new
            // payload is set.
            mData = null;
            mOffset = 0;
            isLastPackage = true;
        }
        MyLogger.ddLog(TAG).e("send data every is: " + BytesUtilsBE.bytes2HexString(temp));
        boolean ret = mUartROCharatoristic.setValue(temp);
        if (!ret) {
            MyLogger.ddLog(TAG).e("uart WR charactoristic setValue error");
            return -1;
        }
        MyLogger.ddLog(TAG).e("send data ret: " + ret + ", gatt:" + gatt);

        if (gatt != null) {
            ret = gatt.writeCharacteristic(mUartROCharatoristic);
        }
        MyLogger.ddLog(TAG).e("send data ----------------ret: " + ret);
        if (!ret) {
            MyLogger.ddLog(TAG).e("uart WR writeCharacteristic error");
            return -1;
        }
        return 0;
    }

    /**
     * 接收到锁数据，并将数据解析
     */
    public int receiveData(byte[] data) {
        MyLogger.ddLog(TAG).e("received ble data: " + DingTextUtils.convertToHexString(data));
        BleMessage cmd = BleStack.parse(data);
        MyLogger.ddLog(TAG).i("received ble  cmd == null ?  ||" + (cmd == null));
        if (cmd == null) {
            MyLogger.ddLog(TAG).i("receiveData()  >>  return");
            return -1;
        }
        MyLogger.ddLog(TAG).e("msg type:" + cmd.msgType + " cmd.seqId:" + cmd.seqId + " mSeqIdAddPwd:" + mSeqIdAddPwd);
        if (cmd.msgType == 1) {
            // Responses are matched to the pending operation by sequence id, checked in this
            // order, and the first match wins.
            if (cmd.seqId == mSeqIdAddPwd) {
                // 密码操作
                if (mActionMode == 3 ||
                        mActionMode == 4 ||
                        mActionMode == 23) { // 说明是新增密码

                    // A mPwdId of 999 marks a modify rather than an add, and the local password
                    // cache is not touched then.
                    if(mPwdId == 999) { //修改密码
                        mOperatePwdCallback.onSuccess("修改密码成功");
                    } else {
                        mDeviceInfoManger.addPwd(mCurUuid, mNeedAddPwd);
                        MyLogger.ddLog(TAG).e("mNeedAddPwd:" + mNeedAddPwd.getOperation() + "stage:" + mNeedAddPwd.getOperation_stage() + "mActionMode:" + mActionMode);
                        if (mActionMode == 4 ||
                                mActionMode == 23) {      // 4C协议修改密码
                            // uploadPwdListToServer4C is given milliseconds here, with mRspStamp
                            // scaled by 1000, e.g. 1600 becomes 1600000. The gateway delete flow
                            // passes mRspStamp to uploadPwdList2Server unscaled.
                            uploadPwdListToServer4C(DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid),
                                    mRspStamp * 1000);
                            sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                        } // 蓝牙加密协议的修改密码不做额外处理
                    }
                    return 0;
                } else if (mActionMode == 7) { // 管理员密码重置
                    // 未绑定网关的管理员密码重置
                    MyLogger.ddLog(TAG).e("重置后无网关绑定，上传管理员密码");
                    ArrayList<LockPasswordInfo> pwdList = new ArrayList<>();
                    mNeedAddPwd.setOperation(1);
                    mNeedAddPwd.setOperation_stage(3);
                    mNeedAddPwd.setPwd_state(2);
                    mNeedAddPwd.setNotify(1);
                    pwdList.add(mNeedAddPwd);
                    // Here the local clock in milliseconds is used instead of mRspStamp.
                    uploadPwdListToServer4C(pwdList, System.currentTimeMillis());

                    // This value is read later when a single user unbinds.
                    mIsHasSuper = 2; //标识当前锁下是有管理员密码的，个人解绑的时候要用到。
                    return 0;
                }
            } else if (cmd.seqId == mSeqIdAddBlekey) {

                // This is reset so a repeated response with the same id does not run the binding
                // or unlock step twice.
                mSeqIdAddBlekey = -1;
                if (mActionMode == 7 ||
                        mActionMode == 12) {
                    MyLogger.ddLog(TAG).e("绑定过程中，根据新旧加密协议做不同处理");
                    // Protocol types 1 and 2, or header version 7, send the server time to the
                    // lock before binding continues. Version 7 uses the IDSquare variant.
                    if (mUseProtocolType == 1 || mUseProtocolType == 2 || mL2HeaderVersion == 7) {
                        MyLogger.ddLog(TAG).e("绑定过程中，新加密协议开始获取服务器时间并下发门锁");
                        mHttpMethod4C.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                int code = (int) objects[0];
                                if (code == 0) {
                                    // The server time arrives in milliseconds, and the send
                                    // methods divide by 1000 where the packet carries seconds.
                                    long unixTime = ((Long) objects[1]);
                                    //unxtime--ms
                                    if (mL2HeaderVersion == 7) {
                                        sendUtcTimeCommandIDSquare(
                                                mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                                unixTime,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    } else {
                                        MyLogger.ddLog(TAG).e("sendUtcTimeCommandNewProtocol()");
                                        sendUtcTimeCommandNewProtocol(mCurGatt, mCurUuid,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                                unixTime,
                                                mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                bindFailCallback(mBindMethodCallback, message);
                            }

                            @Override
                            public void onWrong(String message) {
                                bindFailCallback(mBindMethodCallback, message);

                            }
                        });

                    } else {
                        //通知锁注册成功
                        MyLogger.ddLog(TAG).e("绑定过程中，通知锁注册成功");
                        // The other protocols skip the time step and send register finish through
                        // mHandler after a 500 ms delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendRegisterFinishCommand(mCurGatt, mCurUuid, mCurTranskey);
                            }
                        }, 500);
                    }
                } else if (mActionMode == 1) {
                    MyLogger.ddLog(TAG).e("开锁命令之前没有蓝牙钥匙，所以添加完蓝牙钥匙之后，发送开锁命令SENDUNLOCK");
                    if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                        sendLockInfoCommand(mCurGatt, 39);  // 双向开锁，首先发送命令查询锁状态
                    } else { // 兼容非加密和蓝牙加密协议的开锁
                        sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                    }

                } else if (mActionMode == 2) { // 加密协议，上传蓝牙钥匙之后更新蓝牙绑定状态
                    MyLogger.ddLog(TAG).e("配置后更新蓝牙状态");
                    updateBleUsedState(mCurUuid);
                }
                return 0;
            } else if (cmd.seqId == mSeqIdDeletePwd) {
                if (mActionMode == 5) {   // 删除密码
                    if (mUserType == 0) { // 有网关
                        // 更新缓存列表
                        for (int i = 0; i < mLockPasswords.size(); i++) {
                            if (mLockPasswords.get(i).getId() == mPwdId) {
                                mLockPasswords.remove(i);
                                break;
                            }
                        }
                        MyLogger.ddLog(TAG).e("删除密码过程中，开始上传密码列表");
                        mHttpMethod.uploadPwdList2Server(mContext, mCurUuid, mLockPasswords, mRspStamp, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                // 判断当前是否需要强制删除密码
                                if (mForceDelPwd) {
                                    mOperatePwdCallback.onStage(0, "密码同步完成");
                                    MyLogger.ddLog(TAG).e("密码同步完成,开始强制删除");
                                    mHttpMethod.forceDeletePwdOfServer(mContext, mCurUuid, mPwdId,
                                            new HttpInterface.GeneralCallbackInBle() {
                                                @Override
                                                public void onSuccess(Object... objects) {
                                                    MyLogger.ddLog(TAG).e("强制删除密码成功");
                                                    mOperatePwdCallback.onSuccess("密码已强制删除");
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    MyLogger.ddLog(TAG).e("强制删除密码失败");
                                                    mOperatePwdCallback.onError(errorCode, "强制删除密码失败");
                                                }

                                                @Override
                                                public void onWrong(String message) {

                                                }
                                            });
                                } else {
                                    mOperatePwdCallback.onSuccess("密码已删除");
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                mOperatePwdCallback.onError(errorCode, "删除密码失败");
                            }

                            @Override
                            public void onWrong(String message) {

                            }
                        });
                    } else { // 无网关
                        MyLogger.ddLog(TAG).e("无网关密码删除成功，开始向服务器同步本地密码列表");
                        // Without a gateway the local copy is updated first. Then the file-backed
                        // list is uploaded and the list is requested again from the lock.
                        mDeviceInfoManger.deletePwd(mCurUuid, mDeletePwdId);
                        uploadPwdListToServer4C(DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid), mRspStamp * 1000);
                        sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                    }
                }
                return 0;
            } else if (cmd.seqId == mSeqIdDeleteIntelligentKey) {
                if (mActionMode == 22) {
                    if (mDeleteIntelligentKeyCallback != null)
                        mDeleteIntelligentKeyCallback.onProgress(6034, "删除sKey成功");
                }
                return 0;
            }
            // A response matching no pending id advances an OTA transfer only when the previous
            // buffer was fully sent.
            if (isTransOtaData) {
                if (isLastPackage) {
                    sendNextOtaPackage();
                }
            }

            return 0;
        }
        // Any message that is not a response (msgType other than 1) is treated as a command from
        // the lock. It is acknowledged first and then cast to BleCommand, so parse must return
        // that type for such messages.
        sendAck(cmd.seqId, true);
        final BleCommand cmdTemp = (BleCommand) cmd;
        // The command goes to mHandler (what 104) only after the ack. This thread checks
        // sendAckSuccess three times, 300 ms apart, so it waits at most about 900 ms. It then
        // posts the message even if the flag never turned true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 3; i > 0; i--) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (sendAckSuccess) { // 说明ack发送成功
                        break;
                    }
                }
                // 发送命令
                Message msg = new Message();
                msg.what = 104;
                msg.obj = cmdTemp;
                mHandler.sendMessage(msg);
            }
        }).start();

        return 0;
    }

    // 发送ack包
    public int sendAck(int seqId, boolean passed) {

        byte[] output = BleStack.constructAck(seqId, passed);
        MyLogger.ddLog(TAG).e("sendAck len=" + output.length);

        // This replaces any payload still being chunked, so unsent chunks of an earlier mData are
        // dropped.
        mData = output;
        mOffset = 0;
        sendData(mCurGatt);
        // The flag is cleared after the ack write is issued. Other code must set it true for the
        // waiting thread in receiveData to stop early.
        sendAckSuccess = false;
        return 0;
    }

    /**
     * 1.发送uuid
     */
    public void sendUuidCommand(BluetoothGatt gatt, String uuid, String transkey) {

        mCurUuid = uuid;    // 保存当前的uuid
        byte[] output = BleStack.constructSendUuid(uuid, transkey);
        mData = output;

        if (gatt != null) {
            // If gatt is null, the service found by an earlier call is kept.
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

        // This is a write without response, so the lock sends no confirmation per chunk.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 1.发送uuidNewProtocol
     */
    public void sendUuidCommandNewProtocol(BluetoothGatt gatt, String uuid, long utctime) {
        MyLogger.ddLog(TAG).e("sendUuidCommandNewProtocol uuid: " + uuid);
        mCurUuid = uuid;    // 保存当前的uuid
        // The packet carries seconds, so 1234567 ms becomes 1234 and the remainder is dropped.
        byte[] output = BleStack.constructSendUuidNewProtocol(uuid, utctime / 1000);
        mData = output;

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

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(gatt);
    }

    /**
     * 1.2 IDSquare协议的发送uuid方法
     */
    private void sendUuidCommandIDSquare(String uuid, long utctime) {
        MyLogger.ddLog(TAG).e("sendUuidCommandIDSquare uuid: " + uuid);
        mCurUuid = uuid;    // 保存当前的uuid
        // mCurrentLockSn must be set before this call.
        byte[] output = BleStack.constructSendUuidIDSquare(uuid, utctime / 1000, mCurrentLockSn);

        mData = output;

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

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
    }

    /**
     * 1.3 IDSquare协议的发送startservice方法
     */
    private void sendIDSquareServiceStartCommand() {
        // This needs mBindLockerInfo set by the binding flow, and a null value throws here.
        byte[] output = BleStack.constructSendIDSquareServiceStart(mBindLockerInfo.getSn(), 62);

        mData = output;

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

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
    }

}
