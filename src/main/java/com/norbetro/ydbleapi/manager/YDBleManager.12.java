package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.model.ble.DeviceInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.UserInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the state of a single current lock operation. Each public call overwrites mContext,
 * mCurUuid and the matching callback field, so starting a second operation before the first
 * finishes redirects the first one's results to the new listener.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private String TAG = "YDBleManager";

    private static DeviceInfoManager mDeviceInfoManger;
    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;

    private byte[] mData;
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private String mPhoneNum;
    // 保存RO characteristic
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private static HttpMethod mHttpMethod = new HttpMethod();

    // 通用操作回调
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    // 添加/删除/更新/删除断网设备密码回调页面
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.HistoryCallback mHistoryCallback = null;

    private BluetoothGattService mUartService;

    // 当前操作的锁的uuid与通信密钥
    private String mCurUuid = "", mCurTranskey = "";
    // 用于与锁端写入蓝牙key使用
    private ArrayList<Integer> mBleKeyIdList = new ArrayList<>();

    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();

    // 用于更新/删除密码的时候，首先读取到锁端所有密码使用
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    // 存储一次下发/更新的密码
    private LockPasswordInfo mPwd = null;
    private int mOffset;

    private long mHistoryLatestTime = 0;

    private String mAccessToken;

    // 是否强制删除离线密码
    private boolean mForceDelPwd = false;
    private boolean mIsFirstDisconnect;
    private static int mPwdId = 0;

    private boolean mIsGetPasswordFromServer = false;
    private long mHistoryEndTime = 0;
    private int mHistoryOffset = 0;
    private int mHistoryLimit = 0;

    private static int mHistoryNum = -1;

    // 当前锁端是否已经连接上，true为已连接，false为未连接
    private boolean mIsConnect = false;
    // 锁端使用的协议类型
    private int mUseProtocolType = 0;

    private BluetoothDevice mBluetoothDevice = null;

    /**
     * 删除服务器上的蓝牙钥匙
     *
     * @param context
     * @param uuid           锁的uuid
     * @param userName       用户姓名
     * @param actionListener 删除钥匙后的回调接口
     */
    public void delBleKeyOfServer(Context context, final String uuid, String userName, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = userName;
        mGeneralCallback = actionListener;
        mHttpMethod.delBleKeyOfServer(context, uuid, userName, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                actionListener.onSuccess();
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            // Errors reported through onWrong are dropped, and the listener hears nothing.
            @Override
            public void onWrong(String error) {
            }
        });
    }

    /**
     * 更新i锁中的蓝牙钥匙列表
     *
     * @param context
     * @param uuid            锁的uuid
     * @param actionListener  更新成功后的回调接口
     */
    public void updateBleKeyListOfLock(Context context, String uuid, ArrayList<Integer> bleKeyIdList, YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        // The caller's list is kept by reference, so changes the caller makes later are seen here.
        mBleKeyIdList = bleKeyIdList;
        mGeneralCallback = actionListener;
        // The action mode is set before connecting, so it is already in place when GATT callbacks
        // start arriving.
        setActionMode(10);
        // The address lookup uses mPhoneNum, which is set by setAccessToken or delBleKeyOfServer.
        // It is still null if neither has run.
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            // getRemoteDevice throws IllegalArgumentException for an invalid address. That case is
            // only logged, and actionListener is never called.
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // An existing GATT is reused only when mIsConnect is also true. Otherwise a new
            // connection is opened with autoConnect false.
            if (mCurGatt != null && mIsConnect) {
                // 已连接，直接下发钥匙列表
                sendUpdateBleKeyList2Lock(mCurGatt);
            }else {
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从服务器上获取蓝牙钥匙列表
     *
     * @param context
     * @param uuid           锁的uuid
     * @param actionListener 获取后的回调接口
     */
    public void getBleKeyListFromServer(Context context, String uuid, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        mHttpMethod.getBleKeyListFromServer(context, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List userInfo = (List) params[1];
                    actionListener.onSuccess(userInfo);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(int status, String error) {
            }
        });
    }

    /**
     * 重置当前登录用户与设备的通讯密钥
     *
     * @param context
     * @param uuid
     */
    public void resetBleKey(final Context context, final String uuid, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        // Precondition: getAccessToken() must return a non-null token of at least 16 characters.
        // Otherwise substring(0, 16) throws before any request is sent.
        mHttpMethod.resetBleToken(context, uuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                // The fields stored above are read again here, so a call made in between changes
                // which lock is refreshed.
                checkAndResetBleKey(mContext, mCurUuid);
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }

    /**
     * 重新从服务器获取蓝牙钥匙
     *
     * @param context
     * @param uuid
     */
    private void checkAndResetBleKey(Context context, String uuid) {
        mHttpMethod.getBleKeyFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // A non-zero status still counts as success, but it carries no DeviceInfo.
                if (status == 0) {
                    DeviceInfo df = (DeviceInfo) params[1];
                    mGeneralCallback.onSuccess(df);
                } else {
                    mGeneralCallback.onSuccess();
                }
            }

            @Override
            public void onError(int status, String msg) {
                mGeneralCallback.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {
                // Instead of reporting through onWrong, a message with what = 103 is posted to
                // mHandler after 3000 ms.
                Message message = new Message();
                message.what = 103;
                mHandler.sendMessageDelayed(message, 3000);
            }
        });
    }

    /**
     * 设置用户登录授权令牌
     *
     * @param context
     * @param token
     */
    public void setAccessToken(final Context context, final String token, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        // The token is stored in memory before the server confirms it. Only a successful check
        // persists it together with the phone number.
        mAccessToken = token;
        mGeneralCallback = actionListener;
        mHttpMethod.checkAccessToken(token, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, nothing is persisted and actionListener gets no call.
                if (status == 0) {
                    UserInfo userInfo = (UserInfo) params[1];
                    mAccessToken = token;
                    mPhoneNum = userInfo.getPhone();
                    SPUtil.getInstance(mContext).put("access_token", token);
                    SPUtil.getInstance(mContext).put("phone_number", userInfo.getPhone());
                    actionListener.onSuccess(userInfo.getUsername(), userInfo.getPhone());
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }

    /**
     * 针对于C端的 ACCESS_TOKEN 设置
     *
     * @param context
     * @param token
     */
    public void setAccessToken4C(Context context, final String token) {
        mAccessToken = token;
        mContext = context;
        // No server check is made. The user type is set to 1 and the token is persisted before
        // fetchCryptSecretFromServer runs.
        setUserType(1);
        SPUtil.getInstance(mContext).put("access_token", token);
        fetchCryptSecretFromServer(true);
    }

    /**
     * 删除授权令牌
     *
     * @param context
     */
    public void delAccessToken(Context context) {
        // Only the token is cleared. mPhoneNum and the stored phone number stay as they are.
        mAccessToken = null;
        SPUtil.getInstance(context).remove("access_token");
    }

    /**
     * 断开与当前设备的连接
     *
     */
    public void stopConnect() {
        // Nothing happens unless a connection is marked as established. Clearing mCurGatt makes
        // the next lock operation call connectGatt again.
        if (mCurGatt != null && mIsConnect) {
            mCurGatt.disconnect();
            mCurGatt = null;
        }
    }

    /**
     * 下发一个密码到断网锁端
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwd            需要更新的密码
     * @param actionListener 更新密码的回调接口
     */
    public void writePassword2Lock(Context context, String uuid, LockPasswordInfo pwd, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPwd = pwd;
        mOperatePwdCallback = actionListener;
        setActionMode(4);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // When already connected, the add command is sent immediately with the current
            // transkey.
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                sendAddPwdCommand(mCurGatt, pwd, mCurUuid, mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 下发一个密码到断网锁端
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwd            需要更新的密码
     * @param actionListener 更新密码的回调接口
     */
    public void writePassword2Lock4C(Context context, String uuid, LockPasswordInfo pwd, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPwd = pwd;
        mOperatePwdCallback = actionListener;
        setActionMode(4);
        String address =mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);

        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                sendAddPwdCommand(mCurGatt, pwd,
                        mCurUuid, mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从断网锁端删除密码
     *
     * @param context
     * @param uuid           锁端uuid
     * @param pwdId          要从锁端删除的密码Id
     * @param isForce        是否强制删除离线密码
     * @param actionListener 删除密码的回调接口
     */
    public void delPasswordOfLock(Context context, String uuid, int pwdId, boolean isForce, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        // mPwdId is static, so it is shared by every instance of this class.
        mPwdId = pwdId;
        mForceDelPwd = isForce;
        mOperatePwdCallback = actionListener;
        // Passwords read earlier are cleared so the list only holds what this operation reads from
        // the lock.
        if (mLockPasswords != null) {
            mLockPasswords.clear();
        }
        setActionMode(5);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 将断网锁端密码表上传到服务器
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void updatePasswords2Server(Context context, String uuid, YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        if (mLockPasswords != null) {
            mLockPasswords.clear();
        }
        setActionMode(3);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            if (mCurGatt != null && mIsConnect) {
                // 表示矩锁已经连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt has connected");
                // When already connected, the password list request is sent immediately. Otherwise
                // it waits for a new connection.
                sendGetPwdListCommand(mCurGatt, mCurUuid,
                        mCurTranskey);
            } else {
                // 矩锁未连接
                MyLogger.ddLog(TAG).e("start connect Gatt, mCurGatt is null");
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
        }
    }

    /**
     * 从服务器读取已存储的密码列表
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void getPasswordsFromServer(Context context, String uuid, final YDBleCallback.OperatePwdCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        // The flag is set before delegating, so it is already in place when updatePasswords2Server
        // starts the lock exchange. The callback and uuid assignments are repeated there.
        mIsGetPasswordFromServer = true;
        updatePasswords2Server(context, uuid, actionListener);
    }


    /**
     * 从服务器读取已存储的密码列表
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void getPasswordsFromServerWithoutUpdate(Context context, String uuid, final YDBleCallback.OperatePwdCallback actionListener) {
        MyLogger.ddLog(TAG).e("开始从服务器读取密码列表");
        mHttpMethod.getPasswordsFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List<LockPasswordInfo> pwds = (List<LockPasswordInfo>) params[1];
                    actionListener.onSuccess(pwds);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onError(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }


    /**
     * 从服务器上读取开门历史记录
     *
     * @param context
     * @param uuid           锁uuid
     * @param endTime        查询的历史记录的终止时间（包含终止这一天的数据）
     * @param offset         查询历史记录的偏移位
     * @param limit          查询历史记录的长度
     * @param actionListener 回调接口
     */
    public void getOpenDoorHistoryFromServer(Context context, final String uuid, final long endTime, int offset, final int limit, final YDBleCallback.HistoryCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mHistoryEndTime = endTime;
        mHistoryOffset = offset;
        mHistoryLimit = limit;
        // Records from an earlier query are cleared before a new one starts.
        mOpenDoorHistory.clear();
        mHistoryCallback = actionListener;
        setActionMode(6);
        // 首先从服务器上面读取最新的一条记录的时间
        mIsFirstDisconnect = true;
        mHttpMethod.getLatestHistoryTimeStampFromServer(context, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                // A non-zero status is only logged. The timestamp in params[1] is still read and
                // stored as mHistoryLatestTime.
                if ((int) params[0] != 0) {
                    MyLogger.ddLog(TAG).e("服务器上没有历史记录");
                }
                long time = (long) params[1];
                mHistoryLatestTime = time;
                MyLogger.ddLog(TAG).e("从服务器上取得的历史记录时间戳是：" + time);

                // The existing GATT is reused only when the connect state is 1, a device is known,
                // and its address equals mCurrentLockMac. Any other case goes through
                // getCurrentConnectLockInfo and reports stage 6000 first.
                if (getmBleConnectState() == 1 && mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                    if (mCurGatt != null) {
                        // Protocol types 1 and 2 may need a new-protocol token exchange before the
                        // time command. Every other type sends the time command directly with
                        // mCurTranskey.
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            // The preference key is "ble_used" plus mCurUuid from index 10 onward,
                            // so mCurUuid must have at least 10 characters. A 32-character uuid
                            // gives a 22-character suffix. When nothing is stored, the default 2
                            // applies, so only a stored value of exactly 1 takes the
                            // sendTimeCommand branch.
                            if ((int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10, mCurUuid.length()), Integer.valueOf(2)) == 1) {
                                // The server timestamp is in milliseconds and the lock takes
                                // seconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000
                                // s, and the remainder is dropped by integer division.
                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey,
                                        time / 1000);
                            } else {
                                sendBleTokenNewProtocol(true);
                            }
                        } else {
                            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey,
                                    time / 1000);
                        }
                    } else {
                        mHistoryCallback.onStage(6000, "正在连接设备...");
                        resetConnectBluetoothDevice();
                    }
                } else {
                    mHistoryCallback.onStage(6000, "正在连接设备...");
                    getCurrentConnectLockInfo(uuid);
                }
            }

            @Override
            public void onError(int status, String msg) {
                // Errors for this operation reach the listener through onStage, not onError.
                actionListener.onStage(status, msg);
            }

            @Override
            public void onWrong(String error) {
            }
        });
    }

    /**
     * 从服务器上读取开门历史记录
     *
     * @param context
     * @param uuid           锁uuid
     * @param endTime        查询的历史记录的终止时间（包含终止这一天的数据）
     * @param offset         查询历史记录的偏移位
     * @param limit          查询历史记录的长度
     * @param actionListener 回调接口
     */
    public void getOpenDoorHistoryFromServerWithoutUpdate(Context context, String uuid, final long endTime, int offset, final int limit, final YDBleCallback.HistoryCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mHistoryEndTime = endTime;
        mHistoryOffset = offset;
        mHistoryLimit = limit;
        mHistoryCallback = actionListener;
        mHttpMethod.getOpenDoorHistory(context, uuid, endTime, offset, limit, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                int status = (int) params[0];
                // When status is non-zero, actionListener gets no call at all.
                if (status == 0) {
                    List<OpenDoorHistoryInfo> list = (List<OpenDoorHistoryInfo>) params[1];
                    MyLogger.ddLog(TAG).e("读取到的历史记录条数：" + list.size());

                    actionListener.onSuccess(list);
                }
            }

            @Override
            public void onError(int status, String msg) {
                actionListener.onStage(status, msg);
            }

            @Override
            public void onWrong(String error) {

            }
        });
    }


    public void uploadOpenDoorHistory2Server(Context context, String uuid, YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mGeneralCallback = actionListener;
        setActionMode(6);
        String address = mDeviceInfoManger.getAddressByUuid(uuid, mPhoneNum);
        try {
            BluetoothDevice bluetoothDevice = mBleAdapter.getRemoteDevice(address);
            // When already connected, the history upload starts immediately. Otherwise it waits
            // for a new connection.
            if (mCurGatt != null && mIsConnect) {
                // 表示设备已经连接
                sendUpdateHistoryCmd();
            } else {
                // 建立GATT连接
                mCurGatt = bluetoothDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
            }

        } catch (IllegalArgumentException exception) {
            // 设备获取失败
            MyLogger.ddLog(TAG).e("get bluetooth device failed");
        }
    }


    /**
     * 向蓝牙锁发送删除历史记录命令
     *
     * @param gatt            ble gatt
     * @param uuid            用于校验的uuid
     * @param transkey        蓝牙通信加密秘钥
     * @param time            时间戳
     */
    public void sendDeleteHistoryCommand(BluetoothGatt gatt, String uuid, String transkey, long time) {
        // 发送时间，初始化开门历史记录条数
        mHistoryNum = -1;
        mOpenDoorHistory.clear();
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] bytetime = new byte[6];
        // Each date field is cast to one byte, so only its low 8 bits reach the lock. The six
        // bytes are ordered year, month, day, hour, minute, second.
        bytetime[0] = (byte) (DingUtils.getYear(time));
        bytetime[1] = (byte) (DingUtils.getMonth(time));
        bytetime[2] = (byte) (DingUtils.getDay(time));
        bytetime[3] = (byte) (DingUtils.getHour(time));
        bytetime[4] = (byte) (DingUtils.getMinute(time));
        bytetime[5] = (byte) (DingUtils.getSecond(time));
        map.put(0x80, bytetime);
        // Type 1 builds the frame from the uuid and the stored ble key token and id. Type 2 uses
        // the same key but mCurrentLockSn in place of the uuid. Every other type uses the plain
        // transkey.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatusNewProtocol(uuid, mDeviceInfoManger.getBleKey(uuid).getToken(), 0X17, map, mDeviceInfoManger.getBleKey(uuid).getId());

        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, mDeviceInfoManger.getBleKey(uuid).getToken(), 0X17, map, mDeviceInfoManger.getBleKey(uuid).getId());

        } else {
            mData = BleStack.constructSetDeviceStatus(uuid, transkey, 0X17, map);
        }
        // If the service or characteristic is missing, mData is already built but nothing is sent,
        // and no callback is notified.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            return;
        }
        // Writes go out without a write response from the lock.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // mOffset restarts at 0 so sendData begins with this command's mData rather than
        // continuing a previous one.
        mOffset = 0;
        sendData(gatt);
    }
}
