package com.norbetro.ydblesdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.List;

/**
 * Implements YDBleOpenApi on top of YDBleManager. It translates lock-layer stage and error numbers
 * into public YDStage values and YDCode numbers, and uses one static flag to keep BLE exchanges
 * from overlapping.
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {
    private static final String TAG = YDBleOpenApiImpl.class.getSimpleName();

    private Context mContext;

    private YDBleManager mYDBleManager;

    /**
     * 上一次通讯是否完成
     */
    public static boolean mLastCommunicationFinish = true;

    /**
     * Pushes server time to the lock at most once per day, keyed by the "XNLL901" marker through
     * DingUtils.isTheSameDay. It reports nothing to any caller. It returns silently when not
     * initialised, when Bluetooth is off, or when another exchange holds the flag.
     */
    private void openLockSyncTime(final String lockUuid) {
        final boolean sameDay = DingUtils.isTheSameDay(mContext, "XNLL901");
        MyLogger.ddLog(TAG).i("-------------openLockSyncTime-------------" + "sameDay: " + sameDay);
        if (sameDay) return;
        if (mYDBleManager == null) {
            MyLogger.ddLog(TAG).i("openLockSyncTime not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            MyLogger.ddLog(TAG).i("openLockSyncTime not open ble");
            return;
        }
        // A location of "0,0" takes the upload branch: the phone's own timezone is sent to the
        // server and written to the lock with a DST offset of 0. Any other location asks the
        // server for the time, timezone and DST offset instead.
        if (TextUtils.equals(DingUtils.getPhoneCurrentLocation(mContext), "0,0")) {
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.uploadTimezoneToServer(this.mContext, lockUuid, DingUtils.getPhoneCurrentTimezone(true), new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    long time = (long) objects[0];
                    // The flag is checked only after the network reply arrives, because a user
                    // operation may have started in the meantime. In that case this sync is
                    // dropped and not retried.
                    if (mLastCommunicationFinish) {
                        mLastCommunicationFinish = false;
                        mYDBleManager.syncServerTimeToLock(mContext, lockUuid,
                                time, DingUtils.getPhoneCurrentTimezone(true), 0, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onSuccess");
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onError");
                                        mLastCommunicationFinish = true;
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }
                                });
                    }else {
                        MyLogger.ddLog(TAG).i("openLockSyncTime last communication finish");
                    }
                }

                @Override
                public void onError(int code, String error) {
                    mLastCommunicationFinish = true;
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onError");
                }

                @Override
                public void onWrong(String error) {
                    mLastCommunicationFinish = true;
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onWrong");
                }
            });
        } else {
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.getTimezoneDst(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // The reply is read by position: index 0 is the time as a long, 1 the timezone
                    // and 2 the DST offset as ints. A reply of another shape throws inside this
                    // callback before the flag is claimed.
                    long time = (long) objects[0];
                    int timeZone = (int) objects[1];
                    int dstOffset = (int) objects[2];
                    if (mLastCommunicationFinish) {
                        mLastCommunicationFinish = false;
                        mYDBleManager.syncServerTimeToLock(mContext, lockUuid,
                                time, timeZone, dstOffset, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onSuccess");
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        MyLogger.ddLog(TAG).i("openLockSyncTime ble onError");
                                        mLastCommunicationFinish = true;
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }
                                });
                    }else {
                        MyLogger.ddLog(TAG).i("openLockSyncTime last communication finish2");
                    }
                }

                @Override
                public void onError(int code, String error) {
                    mLastCommunicationFinish = true;
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onError");
                }

                @Override
                public void onWrong(String error) {
                    mLastCommunicationFinish = true;
                    MyLogger.ddLog(TAG).i("openLockSyncTime network onWrong");
                }
            });
        }
    }

    /**
     * 添加指纹
     *
     * @param lockUuid 锁ID
     */
    @Override
    public void addFingerPrint(String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api addFingerPrint-------------");
    }

    /**
     * 删除指纹
     *
     * @param lockUuid      锁ID
     * @param fingerPrintId 指纹ID
     */
    @Override
    public void deleteFingerPrint(final String lockUuid, final int fingerPrintId, final YDCallback.BleCallback<Void, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api deleteFingerPrint-------------");
    }


    /**
     * 添加密码
     *
     * @param lockUuid         锁ID
     * @param lockPasswordInfo 密码信息
     */
    @Override
    public void addPassword(final String lockUuid, final LockPasswordInfo lockPasswordInfo, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api addPassword-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        // Checks run in a fixed order: not initialised (-1), then Bluetooth off (1006), then busy
        // (1011). The flag is claimed only after all three pass.
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.addPwd(mContext, lockUuid,  new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                MyLogger.ddLog(TAG).i("add password stage: " + state);
                // Lock-layer stages map to public stages as 5999 to -1000, 6000 to -1001 and 6002
                // to -1002. The same mapping is repeated in every key operation below.
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(-1000));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(-1001));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(-1002));
                        // At stage 6002 the caller's LockPasswordInfo is changed in place
                        // (operation 1, operation stage 3, pwd state 2) and then handed to
                        // addPwd2Lock, so the caller sees these fields altered.
                        lockPasswordInfo.setOperation(1);
                        lockPasswordInfo.setOperation_stage(3);
                        lockPasswordInfo.setPwd_state(2);
                        mYDBleManager.addPwd2Lock(lockPasswordInfo);
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // The new password id is the second reply element, cast to int.
                callback.onSuccess((int) objects[1]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                MyLogger.ddLog(TAG).e("add password error code: " + code + ", msg: " + error);
                // Lock-layer codes 1002 to 1005 become 3016 to 3019, 1006 becomes 1005, 6001
                // becomes 1999 and 5012 becomes 3020. Anything else is reported as 3011 with the
                // raw lock-layer message.
                switch (code) {
                    case 1002:
                        callback.onFailure(3016, YDCode.toString(3016));
                        break;
                    case 1003:
                        callback.onFailure(3017, YDCode.toString(3017));
                        break;
                    case 1004:
                        callback.onFailure(3018, YDCode.toString(3018));
                        break;
                    case 1005:
                        callback.onFailure(3019, YDCode.toString(3019));
                        break;
                    case 1006:
                        callback.onFailure(1005, YDCode.toString(1005));
                        break;
                    case 6001:
                        callback.onFailure(1999, YDCode.toString(1999));
                        break;
                    case 5012:
                        callback.onFailure(3020, YDCode.toString(3020));
                        break;
                    default:
                        callback.onFailure(3011, error);
                        break;
                }
            }
        });
    }

    /**
     * 删除密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void deleteKey(final String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api deletePassword-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        MyLogger.ddLog(TAG).e("delete pwd id: " + keyInfoList.toString());
        mYDBleManager.deletePwd(mContext, lockUuid, keyInfoList, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(-1000));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(-1001));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(-1002));

                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                // Placing default first does not change matching, since a switch picks exact cases
                // before default. Unlike freeze, unfreeze and update, 5012 here passes the
                // lock-layer message instead of the YDCode text.
                switch (code) {
                    default:
                        callback.onFailure(3012, error);
                        break;
                    case 6001:
                        callback.onFailure(1999, YDCode.toString(1999));
                        break;
                    case 5012:
                        callback.onFailure(3020, error);
                        break;
                }
            }
        });
    }


    /**
     * 冻结密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void freezeKey(final String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api freezeKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        KeyUpdateInfo keyUpdateInfo = new KeyUpdateInfo();
        keyUpdateInfo.setKeyInfoList(keyInfoList);
        // freezeKey passes 1, unfreezeKey 2 and updateKey 3 to the same YDBleManager.updateKey.
        // Only that number and the default failure code tell the three apart.
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 1, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(-1000));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(-1001));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(-1002));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                switch (code) {
                    default:
                        // Each key operation has its own default failure code: 3012 delete, 3013
                        // freeze, 3014 unfreeze, 3015 update.
                        callback.onFailure(3013, error);
                        break;
                    case 6001:
                        callback.onFailure(1999, YDCode.toString(1999));
                        break;
                    case 5012:
                        callback.onFailure(3020, YDCode.toString(3020));
                        break;
                }
            }
        });
    }


    /**
     * 解冻密码
     *
     * @param lockUuid    锁ID
     * @param keyInfoList 密码信息列表
     * @param callback
     */
    @Override
    public void unfreezeKey(String lockUuid, List<KeyInfo> keyInfoList, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api unfreezeKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        KeyUpdateInfo keyUpdateInfo = new KeyUpdateInfo();
        keyUpdateInfo.setKeyInfoList(keyInfoList);
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 2, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(-1000));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(-1001));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(-1002));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                switch (code) {
                    default:
                        callback.onFailure(3014, error);
                        break;
                    case 6001:
                        callback.onFailure(1999, YDCode.toString(1999));
                        break;
                    case 5012:
                        callback.onFailure(3020, YDCode.toString(3020));
                        break;
                }
            }
        });
    }


    /**
     * 更新密码
     *
     * @param lockUuid       锁ID
     * @param keyUpdateInfo  密码信息
     * @param callback
     */
    @Override
    public void updateKey(String lockUuid, KeyUpdateInfo keyUpdateInfo, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api updateKey-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.updateKey(mContext, lockUuid, keyUpdateInfo, 3, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                switch (state) {
                    case 5999:
                        callback.onStage(new YDStage<>(-1000));
                        break;
                    case 6000:
                        callback.onStage(new YDStage<>(-1001));
                        break;
                    case 6002:
                        callback.onStage(new YDStage<>(-1002));
                        break;
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                switch (code) {
                    default:
                        callback.onFailure(3015, error);
                        break;
                    case 6001:
                        callback.onFailure(1999, YDCode.toString(1999));
                        break;
                    case 5012:
                        callback.onFailure(3020, YDCode.toString(3020));
                        break;
                }
            }
        });
    }

    /**
     * 设置电子锁舌状态
     *
     * @param lockUuid    锁ID
     * @param lock_status 电子锁舌状态
     * @param callback
     */
    @Override
    public void setElectronicLock(String lockUuid, int lock_status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setElectronicLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        // Goes through setLockVoiceSize with 0 as the third argument, while setLockVolume passes
        // 1. No Bluetooth or busy check is made here, and the shared flag is neither claimed nor
        // reset.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 0, lock_status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 设置锁音量
     *
     * @param lockUuid   锁ID
     * @param lockVolume 锁音量，范围[1,4]
     * @param callback
     */
    @Override
    public void setLockVolume(final String lockUuid, final int lockVolume, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockVolume-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        final int tempVolume;
        MyLogger.ddLog(TAG).i("setLockVolume lockVolume: " + lockVolume);
        // The value written to the lock is 100 for 1, 14 for both 2 and 4, and 0 for 3. Any other
        // value fails with 3002 before the busy check, so an out-of-range value is reported even
        // while another exchange is running.
        switch (lockVolume) {
            case 1:
                tempVolume = 100;
                break;
            case 2:
            case 4:
                tempVolume = 14;
                break;
            case 3:
                tempVolume = 0;
                break;
            default:
                callback.onFailure(3002, "\u97f3\u91cf\u8bbe\u7f6e\u8303\u56f4[1,4] \u5c0f\u5230\u5927");
                return;
        }
        // The busy check comes after validation so that a rejected volume never claims the flag.
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 1, tempVolume, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // After success the value passed to syncLockVolume is 50 for 2, 100 for 3 and 0
                // for 1 or 4. So 2 and 4 write the same value to the lock but differ here. The
                // flag is already reset before this call.
                int finalLockVolume = 0;
                switch (lockVolume) {
                    case 2:
                        finalLockVolume = 50;
                        break;
                    case 3:
                        finalLockVolume = 100;
                        break;
                }
                syncLockVolume(lockUuid, finalLockVolume, callback);
            }

            @Override
            public void onProgress(int i, String s) {
                // This callback type reports stages through onProgress instead of onStage, with
                // the same 5999, 6000 and 6002 mapping.
                if (i == 6002) {
                    callback.onStage(new YDStage<>(-1002));

                } else if (i == 5999) {
                    callback.onStage(new YDStage<>(-1000));

                } else if (i == 6000) {
                    callback.onStage(new YDStage<>(-1001));

                }
            }

            @Override
            public void onError(int i, String s) {
                mLastCommunicationFinish = true;
                // 6001 becomes 1999, 5021 becomes 3009, 4007 becomes 2006 and 4018 becomes 2007.
                // Everything else collapses to 2003 and the lock-layer message is dropped.
                if (i == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                }else if(i == 5021){
                    callback.onFailure(3009, YDCode.toString(3009));
                }else if(i == 4007){
                    callback.onFailure(2006, YDCode.toString(2006));
                }else if(i == 4018){
                    callback.onFailure(2007, YDCode.toString(2007));
                }else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }


    /**
     * 同步密码列表
     *
     * @param lockUuid 锁ID
     * @param callback
     */
    @Override
    public void syncPasswordList(final String lockUuid, final YDCallback.BleCallback<List<LockPasswordInfo>, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncPasswordList-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.updatePasswords2Server(mContext, lockUuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int state, Object... objects) {
                if (state == 6002) {
                    callback.onStage(new YDStage<>(-1002));

                } else if (state == 5999) {
                    callback.onStage(new YDStage<>(-1000));

                } else if (state == 6000) {
                    callback.onStage(new YDStage<>(-1001));

                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                // The cast is unchecked because of generic erasure. A list holding other element
                // types reaches the caller as is and fails only when an element is read.
                callback.onSuccess((List<LockPasswordInfo>) objects[0]);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                // Same mapping as setLockVolume except that 5021 has no case here and falls to
                // 2003.
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                }else if(code == 4007){
                    callback.onFailure(2006, YDCode.toString(2006));
                }else if(code == 4018){
                    callback.onFailure(2007, YDCode.toString(2007));
                }else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

}
