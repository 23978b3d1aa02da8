package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Drives one lock operation at a time over an open GATT connection. The operation is picked by
 * mActionMode, and the fields below carry its inputs. Callbacks are stored per kind, and a mode
 * only reports through the one matching its operation.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    /**
     * Shared by every instance. mDeviceInfoManger is used in doSendReq without a null check, so it
     * must be assigned before the first send.
     */
    private static DeviceInfoManager mDeviceInfoManger;
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private static HttpMethod mHttpMethod = new HttpMethod();

    public static String LOCKTYPE1 = "F2";
    public static String LOCKTYPE1S = "F2C";
    public static String LOCKTYPE2 = "F3S";
    public static String LOCKTYPE2S = "F3";
    public static String LOCKTYPE2P = "F3P";
    public static String LOCKTYPECHEVY = "Chevy";
    public static String LOCKTYPEF4 = "F4";
    public static String LOCKTYPEP3 = "P3";
    public static String LOCKTYPETESLA = "tesla";

    private String TAG = "YDBleManager";

    /**
     * mData holds the command built for the shared send at the end of doSendReq. mOffset is reset
     * to 0 before every sendData call, in both send paths.
     */
    private byte[] mData;
    private int mOffset;

    private BluetoothGatt mCurGatt = null;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private Context mContext = null;

    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.GeneralCallback mConnectLockCallback = null;

    //用户类型
    private int mUserType = 0;
    //操作命令操作模式
    private int mActionMode = 0;
    //扫描上报的锁ID
    private String mCurUuid = "";
    //当前SecurityKey
    private String mCurTranskey = "";

    // 当前BleKey是否已使用
    private int mBleKeyUsed = 2;

    // bleKey的操作列表
    private ArrayList<Integer> mBleKeyIdList = new ArrayList<>();

    //manager密码
    private LockPasswordInfo mPwd = null;

    // 设置锁状态的类型
    private int mLockStatusSetType = -1;
    //同步锁端主题的类型
    private int mLockThemeSyncType = -1;
    //同步锁端主题的主题ID
    private int mSetLockThemeId;
    //遍历移除的指纹Id
    private int mDeleteFpId;
    //遍历删除的密码的Id
    private int mDeletePwdId;
    //手机号
    private String mPhoneNum;
    //锁的型号
    private String mBindLockType;

    //服务器最新历史记录时间
    private long mHistoryLatestTime = 0;
    //当前开门的bleKey
    private BleKeyInfo mBleKey;
    //锁端重置之后服务器返回的bufKey
    private BleKeyBufInfo mBleKeyBufInfo;
    //新添加的密码，用于添加周期密码
    private LockPasswordInfo mNeedAddPwd;
    //锁声音大小类型
    private int mVoiceSize;
    //要删除的智能钥匙id
    private int mDeleteIntelligentKyeId;
    //是否正在向锁端发送bufKey
    private boolean mIsSendLockBufkeyToLock;
    //使用的协议类型
    private int mUseProtocolType = 0;
    //报警锁端的重试次数
    private int mWarnNum;
    //删除nfc所要的id
    private int mNfcId;

    //掉线时间类型
    private int mWarnType;

    /**
     * Sends the command that belongs to the current action mode.
     * Returns -1 when the UART service or characteristic is not available.
     */
    public int doSendReq() {
        // A return of 0 does not mean a command went out. Several modes only start a server
        // request or report progress, and the actual send happens later in a callback or not at
        // all. Only the shared send path can return -1.
        MyLogger.ddLog(TAG).e("doSendReq mActionMode:" + mActionMode);
        BluetoothGattService uartService = null;
        // Cases that break only build mData and rely on the shared service lookup and sendData
        // below. Cases that return 0 do their own sending or hand off. A new mode must choose one
        // of these two shapes.
        switch (mActionMode) {
            case 0:
                // mCurGatt must be connected, and getBleKey must return a key for this address and
                // phone number, because mBleKey is dereferenced without a check. A used value
                // other than 1 or 2 leaves mData as it was before the shared send.
                String curBleUuid = mDeviceInfoManger.getUuidByAddress(mCurGatt.getDevice().getAddress(), mPhoneNum);
                mBleKey = mDeviceInfoManger.getBleKey(curBleUuid);
                MyLogger.ddLog(TAG).e("mBleKey.getUsed():" + mBleKey.getUsed());
                if (mBleKey.getUsed() == 1) {
                    // BleStack.mBuffer is static, so clearing it affects every instance.
                    BleStack.mBuffer = null;
                    mData = BleStack.constructUnlock(mBleKey, -255, 1);
                    if (null == mData) {
                        MyLogger.ddLog(TAG).d("sendData data" + mData);
                    }
                } else if (mBleKey.getUsed() == 2) {
                    BleStack.mBuffer = null;
                    MyLogger.ddLog(TAG).e("send bleKey command");
                    // The key is sent directly here, yet the case still breaks, so the shared send
                    // below also runs with the current mData.
                    sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                }
                break;
            case 1:
                BleKeyInfo curBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                // Without a stored key or token, a fresh one is fetched from the server. That
                // request is asynchronous, and this branch still breaks into the shared send
                // below.
                if (null == curBleKey || null == curBleKey.getToken()) {//使用提供的接口获取BleKey
                    mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            int code = (int) objects[0];
                            if (code == 0) {
                                BleKeyInfo bleKey = (BleKeyInfo) objects[1];
                                mBleKey = bleKey;
                                mBleKeyUsed = mBleKey.getUsed();
                                mDeviceInfoManger.addBleKey(mBleKey);
                                MyLogger.ddLog(TAG).e("openLock4CNewProtocol ble token received");
                                // Protocol types 1 and 2 first exchange lock info when the key is
                                // already used, and otherwise send the buffered key. Older
                                // protocols unlock directly or send the key.
                                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if (objects.length > 2) {
                                        mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                    }
                                    if (mBleKeyUsed == 1) {
                                        sendLockInfoCommand(mCurGatt, 39);
                                    } else {
                                        sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                    }
                                } else {
                                    if (mBleKeyUsed == 1) {
                                        sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                                    } else {
                                        sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                                    }
                                }
                            } else if (code == 5020) {
                                mGeneralCallback.onError(code, "openLock4CNewProtocol 绑定信息不存在");
                                return;
                            }
                        }

                        @Override
                        public void onWrong(String s) {

                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                            mGeneralCallback.onError(code, errorMsg);
                        }
                    });
                } else {
                    mBleKey = curBleKey;
                    mBleKeyUsed = mBleKey.getUsed();
                    MyLogger.ddLog(TAG).e("发送开门命令--------mBleKeyUsed：" + mBleKeyUsed);
                    // Any used value other than 1 or 2 breaks to the shared send with whatever
                    // mData already holds.
                    if (mBleKeyUsed == 1) {
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            sendLockInfoCommand(mCurGatt, 39);
                            return 0;
                        } else {
                            mData = BleStack.constructUnlock(mBleKey, -255, 1);
                            if (null == mData) {
                                MyLogger.ddLog(TAG).d("sendData data" + mData);
                            }
                        }

                    } else if (mBleKeyUsed == 2) {
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int code = (int) objects[0];
                                    if (code == 0) {
                                        BleKeyInfo bleKey = (BleKeyInfo) objects[1];
                                        mBleKey = bleKey;
                                        mDeviceInfoManger.addBleKey(mBleKey);
                                        // The buffered key is only sent when the server returned a
                                        // third element. Without it, nothing is sent and no
                                        // callback fires.
                                        if (objects.length > 2) {
                                            mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                            sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                        }
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (code == 5020) {
                                        mGeneralCallback.onError(code, "openLock4CNewProtocol 绑定信息不存在");
                                    }
                                }

                                @Override
                                public void onWrong(String s) {

                                }

                                @Override
                                public void onError(int code, String errorMsg) {
                                    mGeneralCallback.onError(code, errorMsg);
                                }
                            });
                        } else {
                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                        }
                        return 0;
                    }
                }
                break;
            case 2:
                mData = BleStack.constructGetUuid();
                MyLogger.ddLog(TAG).e("doSendReq YD_BLE_MODE_CONFIG mData:" + mData);
                break;
            case 3:
                MyLogger.ddLog(TAG).e("YD_BLE_MODE_MANAGER_PWD");
                sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                return 0;
            case 4:
                // User type 0 sends the password straight away. For any other user type, the
                // caller is told with progress code 6002 that the link is ready and must send the
                // command itself.
                if (mUserType == 0) {
                    sendAddPwdCommand(mCurGatt, mPwd, mCurUuid, mCurTranskey);
                } else {
                    MyLogger.ddLog(TAG).i("----- 添加密码在此回调连接成功，可发送命令------");
                    mOperatePwdCallback.onProgress(6002, "添加密码连接成功");
                }
                return 0;
            case 5:
                // 删除密码的时候，判断是否有token ，没有token走重置token的流程。
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // mCurUuid must have at least 10 characters, or substring throws. When no flag
                    // is stored, the default of 2 counts as "not used" and triggers a token
                    // request through sendBleTokenNewProtocol(true). The same pattern recurs in
                    // the modes below.
                    Object bleKeyUse = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }

                } else {
                    // Older protocols with user type 0 pull the password list first, and deletion
                    // follows from that list.
                    if (mUserType == 0) {//删除之前先拉取密码列表
                        sendGetPwdListCommand(mCurGatt, mCurUuid, mCurTranskey);
                    } else {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    }
                }
                return 0;
            case 6:
                //若有上一次开门记录，则上传时间戳，无则传20010101
                long lasttime;
                // The server time is in milliseconds and the lock command takes seconds. For
                // example, 1500000000123 becomes 1500000000.
                if (mHistoryLatestTime == 0) {
                    lasttime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                } else {
                    lasttime = mHistoryLatestTime / 1000;
                }
                MyLogger.ddLog(TAG).e("服务器最新历史记录时间 mHistoryLatestTime is: " + mHistoryLatestTime);

                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    Object bleKeyUse = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    // A null transKey is fetched again using the first 16 characters of the access
                    // token as the key. The token must therefore be at least 16 characters long,
                    // or substring throws.
                    if (null != mCurTranskey) {
                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                    } else {
                        //当transKey丢失时重新获取transKey
                        mHttpMethod.fetchTransKey(mContext, mCurUuid, getAccessToken().substring(0, 16),
                                new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int code = (int) objects[0];
                                        if (code == 0) {
                                            String tranKey = (String) objects[1];
                                            try {
                                                mCurTranskey = tranKey;
                                                setLocalTranskey(mCurUuid, tranKey);
                                                // lasttime is assigned exactly once in each branch,
                                                // so the anonymous callback can capture it.
                                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, lasttime);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            MyLogger.ddLog(TAG).e("transKey updated");
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                    }

                                    // A failed transKey fetch is dropped here, so the caller gets
                                    // no error for this mode.
                                    @Override
                                    public void onError(int code, String errorMsg) {
                                    }
                                });
                    }
                }
                return 0;
            case 7:
                // mBindLockType must be non-null. A type matching none of the listed names leaves
                // mData unchanged, and the shared send still runs.
                if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1)) {//F2
                    MyLogger.ddLog(TAG).e("构建配置请求");
                    mData = BleStack.constructRequestConfig(1);
                } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2P) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEF4) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEP3) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPETESLA)) {
                    MyLogger.ddLog(TAG).d("请求是否有管理员密码");
                    mData = BleStack.constructSetDeviceStatus(128);
                }
                break;
            case 8:

                if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1)) {//F2
                    MyLogger.ddLog(TAG).d("请求门锁SN");
                    mData = BleStack.constructRequestSn(25);
                } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2P) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY) ||
                        mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEF4) || mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEP3)) {
                    mData = BleStack.constructSetDeviceStatus(128);
                }

                break;
            case 10:
                // The list is sent as built. An empty mBleKeyIdList still produces a command.
                mData = BleStack.constructSyncBleKeyIdListService(mBleKeyIdList, mCurUuid, mCurTranskey);
                break;
            case 11:
                sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                return 0;
            case 12:
                MyLogger.ddLog(TAG).e("开始暗绑");

                // The token check is asynchronous, so this mode builds and sends its command
                // inside the callback and returns 0 immediately.
                mHttpMethod.checkAndGetToken(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... objects) {
                        boolean needReset = (boolean) objects[0];
                        if (!needReset) {
                            String encodedToken = (String) objects[1];
                            // The AES key is the first 16 characters of the access token, so that
                            // token must be at least 16 characters long.
                            String aesKey = getAccessToken().substring(0, 16);
                            String ydToken = null;
                            try {
                                ydToken = AesUtil.cbcDecrypt(encodedToken, aesKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The server returns milliseconds, and the date fields are derived
                            // from seconds. For example, 1500000000000 becomes 1500000000.
                            long tokenTime = (long) objects[2] / 1000; // 时间戳秒数
                            HashMap<Integer, byte[]> params = new HashMap<>();
                            // Each date field is cast to byte and keeps only its low 8 bits, so
                            // the DingUtils values must fit in one byte to reach the lock
                            // unchanged.
                            byte[] timeBytes = new byte[6];
                            timeBytes[0] = (byte) DingUtils.getYear(tokenTime);
                            timeBytes[1] = (byte) DingUtils.getMonth(tokenTime);
                            timeBytes[2] = (byte) DingUtils.getDay(tokenTime);
                            timeBytes[3] = (byte) DingUtils.getHour(tokenTime);
                            timeBytes[4] = (byte) DingUtils.getMinute(tokenTime);
                            timeBytes[5] = (byte) DingUtils.getSecond(tokenTime);
                            params.put(128, timeBytes);
                            params.put(110, BytesUtilsBE.hexString2Bytes(ydToken));
                            MyLogger.ddLog(TAG).e("token decrypted");

                            mData = BleStack.constructCheckToken(33, params);
                            //将蓝牙指令发送出去
                            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                            if (null == mUartService) {
                                return;
                            }
                            mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                            if (null == mUartROCharatoristic) {
                                return;
                            }

                            mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                            // This must happen before sendData so the new command is written from
                            // its start.
                            mOffset = 0;
                            sendData(mCurGatt);
                            MyLogger.ddLog(TAG).e("暗绑命令已发送");
                        } else {
                            // A token needing reset is reported through the bind callback. Request
                            // failures go to mGeneralCallback instead.
                            mBindMethodCallback.onError(-1, "连接门锁失败，请稍候重试");
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        mGeneralCallback.onError(code, errorMsg);
                    }

                    @Override
                    public void onWrong(String s) {

                    }
                });

                return 0;
            case 14:
                // This mode breaks instead of returning, so after the fingerprint list command the
                // shared send below also runs with the current mData.
                sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);
                break;
            case 15:
                MyLogger.ddLog(TAG).e("------------添加指纹连接设备成功，发送添加指纹命令----------------");
                // A null callback means nothing is reported, but 0 is still returned.
                if (null != mOperateFpCallback) {
                    mOperateFpCallback.onProgress(6002, "添加指纹连接设备成功");
                }
                return 0;
            case 16:
                sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                return 0;
            case 17:
                if (null != mConnectLockCallback) {
                    MyLogger.ddLog(TAG).i("connectLock successfully 连接门锁连接成功");
                    mConnectLockCallback.onSuccess();
                }
                return 0;
            case 18:
                // Older protocols send only when a transKey exists. Otherwise nothing happens and
                // 0 is returned.
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    Object bleKeyUse = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyUse == 1) {
                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mLockStatusSetType, mVoiceSize);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                } else {
                    if (null != mCurTranskey) {
                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mLockStatusSetType, mVoiceSize);
                    }
                }
                return 0;
            case 19:
                sendLockInfoCommand(mCurGatt, 38);
                return 0;
            case 20:
                sendLockInfoCommand(mCurGatt, 45);
                return 0;
            case 21:
                // 查看是否有服务器的token
                Object bleKeyUse = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse == 1) {
                    // Records which path was taken for this mode: true when the buffered key is
                    // sent now, false when a token must be fetched first.
                    mIsSendLockBufkeyToLock = true;
                    sendLockBufToLockCommand(mCurGatt);
                } else{
                    mIsSendLockBufkeyToLock = false;
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 22:
                // 查看是否有服务器的token
                Object bleKeyUse2 = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse2 == 1) {
                    sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 23:
                // 查看是否有服务器的token
                Object bleKeyUse3 = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 1);
                if ((int) bleKeyUse3 == 1) {
                    sendAddPeriodicityPwdCommand(mCurGatt, mCurUuid, mNeedAddPwd);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 28:
                // 查看是否有服务器的token
                Object bleKeyUse4 = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                if ((int) bleKeyUse4 == 1) {
                    sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000,
                            mLockThemeSyncType, mSetLockThemeId);
                } else {
                    sendBleTokenNewProtocol(true);
                }
                return 0;
            case 29:
                // Modes 29 to 32 act only for protocol type 2. Any other protocol returns 0
                // without sending anything.
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse3s = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse3s == 1) {
                        sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000, mWarnNum);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 32:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse4s = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse4s == 1) {
                        sendLockWarnTimeCommand(mCurGatt,mCurUuid,System.currentTimeMillis()/1000,mWarnNum,mWarnType);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 30:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse5s = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse5s == 1) {
                        sendAddNfcCommand(mCurGatt,mCurUuid,mCurTranskey);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            case 31:
                if (mUseProtocolType == 2) {
                    // 查看是否有服务器的token
                    Object bleKeyuse6s = SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2);
                    if ((int) bleKeyuse6s == 1) {
                        senddeleteNfcCommand(mCurGatt,mCurUuid,mCurTranskey,mNfcId);
                    } else {
                        sendBleTokenNewProtocol(true);
                    }
                }
                return 0;
            default:
                break;
        }
        // The service UUID and the characteristic UUID are chosen by the same condition and must
        // stay paired.
        UUID THE_SERVICE_UUID;
        if (mActionMode == 20) {
            THE_SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
        } else {
            THE_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        }
        uartService = mCurGatt.getService(THE_SERVICE_UUID);
        // mUartService is overwritten before the null check, so a failed lookup leaves it null.
        mUartService = uartService;
        if (null == uartService) {
            return -1;
        }
        UUID rw_UUID;
        if (mActionMode == 20) {
            rw_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
        } else {
            rw_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        }
        mUartROCharatoristic = uartService.getCharacteristic(rw_UUID);
        if (null == mUartROCharatoristic) {
            return -1;
        }
        // Writes go out without a response, so no write acknowledgement arrives from the lock.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        mOffset = 0;
        sendData(mCurGatt);
        return 0;
    }
}
