package com.norbetro.ydblesdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.log.YDLoggerSave;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.util.MyLogger;

/**
 * Public Bluetooth API for a lock. Each setter writes one setting to the lock over Bluetooth. Only
 * after the lock accepts it is the new value reported to the server. The caller's callback
 * therefore hears the server result, not the Bluetooth one.
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {
    private static final String TAG;
    /**
     * Static gate, shared by every instance, that lets only one Bluetooth operation run at a time.
     * Each public operation clears it just before starting and sets it back only in onSuccess or
     * onError, never in onProgress. A manager that never calls back leaves every later call
     * failing with 1011. The flag is set back before the server sync starts, so a new Bluetooth
     * call may overlap that upload.
     */
    public static boolean mLastCommunicationFinish;
    private Context mContext = null;
    private YDBleManager mYDBleManager = null;

    private String mLogPath;

    @Override
    public void setUnlockAlarm(final String lockUuid, final int status, final int time, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setUnlockAlarm-------------");

        // Checks run in a fixed order: not initialised (-1), Bluetooth off (1006), busy (1011).
        // The busy flag is touched only after the first two pass, so an early failure never leaves
        // it cleared.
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

        // Cleared before the asynchronous call, so every way out of the callback below must set it
        // back.
        mLastCommunicationFinish = false;
        mYDBleManager.setUnlockAlarmTime(time);

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 2, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                int value = 0;  // 默认为关闭
                // 报警时间（秒）转换为服务器使用的档位
                if (status == 1) {
                    // With status 1 the seconds map to levels 0→1, 60→2, 300→3, 600→4, 1800→5 and
                    // 3600→6. Any other value, such as 120, falls back to 1. Any status other than
                    // 1 sends 0. Example: status 1 with time 1800 sends 5.
                    if (time == 0) {
                        value = 1;
                    } else if (time == 60) {
                        value = 2;
                    } else if (time == 300) {
                        value = 3;
                    } else if (time == 600) {
                        value = 4;
                    } else if (time == 1800) {
                        value = 5;
                    } else if (time == 3600) {
                        value = 6;
                    } else {
                        value = 1;
                    }
                }

                // The caller's final result comes from this server sync, whose failures arrive as
                // 2006, 2007 or 3023.
                syncUnlockAlarmStatus(lockUuid, value, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                // Bluetooth error codes become public codes: 6001→1999, 5021→3009, 4007→2006,
                // 4018→2007, and anything else 2003. The other setters use the same table.
                if (errorCode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (errorCode == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }

            @Override
            public void onProgress(int stage, String message) {
                // Progress stages 6002, 5999 and 6000 become public stages -1002, -1000 and -1001.
                // Any other stage is dropped without reaching the caller.
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }
        });
    }

    @Override
    public void setDoorAjarAlarm(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setDoorAjarAlarm-------------");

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
        // Same write call as in setUnlockAlarm, with 18 in place of 2.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 18, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // The requested status goes to the server unchanged; nothing from the lock's reply
                // is used.
                syncAjarAlarmStatus(lockUuid, status, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (errorCode == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void setTrashMode(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setTrashMode-------------");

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

        // Same write call as in setUnlockAlarm, with 19 in place of 2.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 19, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // The requested status goes to the server unchanged; the reply data is not read.
                syncTrashModeStatus(lockUuid, status, callback);

            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (errorCode == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void setDoorSensor(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api setDoorSensor-------------");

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

        // Same write call as in setUnlockAlarm, with 20 in place of 2. Unlike the other setters,
        // this one reads values from the reply.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 20, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // The reply must carry at least three Integer values: lock status, unlock time in
                // seconds and trash mode. A shorter reply throws ArrayIndexOutOfBoundsException
                // and another type throws ClassCastException. Both happen after the busy flag has
                // already been set back.
                int lockStatus = (int) data[0];
                int unlockTime = (int) data[1];
                int trash_mode = (int) data[2];

                // Stays -1 when lockStatus is neither 1 nor 2.
                int auto_lock_time = -1;

                // 自动上锁时间（秒）转换为服务器使用的档位
                if (lockStatus == 1) {
                    auto_lock_time = 0;
                } else if (lockStatus == 2) {
                    // For lockStatus 2 the level starts at 1, so an unlisted unlockTime such as
                    // 120 still sends 1. Otherwise 0→1, 60→2, 300→3, 600→4, 1800→5 and 3600→6.
                    // Example: lockStatus 2 with unlockTime 600 sends 4.
                    auto_lock_time = 1;
                    if (unlockTime == 0) {
                        auto_lock_time = 1;
                    } else if (unlockTime == 60) {
                        auto_lock_time = 2;
                    } else if (unlockTime == 300) {
                        auto_lock_time = 3;
                    } else if (unlockTime == 600) {
                        auto_lock_time = 4;
                    } else if (unlockTime == 1800) {
                        auto_lock_time = 5;
                    } else if (unlockTime == 3600) {
                        auto_lock_time = 6;
                    }
                }

                MyLogger.ddLog(TAG).i("auto_lock_time: " + auto_lock_time + "trash_mode: " + trash_mode);

                // The server gets the requested status together with the auto-lock level and trash
                // mode read back from the lock.
                syncDoorSensorStatus(lockUuid, status, auto_lock_time, trash_mode, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                if (errorCode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (errorCode == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void syncLockSettingStatus(final String lockUuid, final YDCallback.BleCallback<LockStatusInfo, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api syncLockSettingStatus-------------");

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

        mYDBleManager.getLockInfo(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // The first reply value must be a LockStatusInfo, or the cast throws
                // ClassCastException.
                LockStatusInfo lockStatusInfo = (LockStatusInfo) data[0];
                // The qualified call with a LockStatusInfo argument picks the private
                // three-argument overload that uploads to the server, not this public method.
                YDBleOpenApiImpl.this.syncLockSettingStatus(lockUuid, lockStatusInfo, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                mLastCommunicationFinish = true;
                // This table has no 5021 entry, so that code ends up as 2003 here, unlike in the
                // setters.
                if (errorCode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void enableLog(boolean enable) {
        MyLogger.enableLog(enable);
    }

    @Override
    public void setLogSavePath(String path) {
        MyLogger.ddLog(TAG).i("-------------call api setLogSavePath------------- path: " + path);
        // A null or empty path is ignored and the previous path stays in effect.
        if (!TextUtils.isEmpty(path)) {
            mLogPath = path;
            YDLoggerSave.ddLog().setLogSavePath(path);
        }
    }

    @Override
    public int getBleConnectStatus(String lockUuid) {
        // 0 is returned when not initialised and when the manager is connected to a different
        // lock. Only for lockUuid is the manager's own state passed through.
        if (mYDBleManager == null) {
            return 0;
        }

        if (mYDBleManager.isBleConnectCurrentLock(lockUuid)) {
            return mYDBleManager.getBleConnectState();
        } else {
            return 0;
        }
    }

    /**
     * 同步门锁信息给服务器
     *
     * @param uuid 锁的唯一标识
     * @param lockVersionInfo 门锁信息实体类
     */
    private void syncLockVersionToServer(String uuid, LockVersionInfo lockVersionInfo, final YDCallback.BleCallback<Void, YDStage<Integer>> callback) {
        // Every failure, including onWrong, reaches the caller as 3022 with the server's message
        // rather than a YDCode text.
        HttpMethod4C.syncToServerLockVersionInfo(mContext, uuid, lockVersionInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(3022, message);
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(3022, message);
            }
        });
    }

    /**
     * 上传门锁信息给服务器
     *
     * @param uuid 锁的唯一标识
     * @param lockVersionInfo 门锁信息实体类
     */
    private void uploadLockVersionToServer(String uuid, final LockVersionInfo lockVersionInfo, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        // Unlike syncLockVersionToServer, 4007 and 4018 map to 2006 and 2007, and other failures
        // are 3022 with the server's message. On success the caller gets back the same object that
        // was uploaded.
        HttpMethod4C.syncToServerLockVersionInfo(mContext, uuid, lockVersionInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(lockVersionInfo);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3022, message);
                }
            }

            @Override
            public void onWrong(String message) {
                callback.onFailure(3022, message);
            }
        });
    }

    /**
     * 上传门锁状态
     *
     * @param uuid     锁的唯一标识
     */
    private void syncLockDoorStatus(String uuid, int hardlock, int door_status, long last_unlock_time) {
        // No callback is taken, and the outcome of the upload is not reported anywhere.
        HttpMethod4C.syncLockDoorStatus(mContext, uuid, hardlock, door_status, last_unlock_time, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * 自动锁定状态
     *
     * @param lockUuid 门锁唯一ID
     * @param trash_mode 垃圾模式状态
     */
    private void syncAutoLockStatus(String lockUuid, int status, int trash_mode, final YDCallback.BleCallback<Void, YDStage> callback) {
        // Server failures map 4007→2006, 4018→2007 and anything else to 3023. The other sync
        // methods below use the same mapping.
        HttpMethod4C.syncAutoLockStatus(mContext, lockUuid, status, trash_mode, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * status here is already the server level computed in setUnlockAlarm, not the raw on/off
     * value.
     */
    private void syncUnlockAlarmStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncUnlockAlarmStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * 上传门锁音量状态
     *
     * @param lockUuid 门锁唯一ID
     */
    private void syncLockVolume(String lockUuid, int volume, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncLockVolume(mContext, lockUuid, volume, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * 上传自动开锁状态
     *
     * @param lockUuid 门锁唯一ID
     */
    private void syncAutoUnlockStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncAutoUnlockStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    private void syncAjarAlarmStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncAjarAlarmStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    private void syncTrashModeStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncTrashModeStatus(mContext, lockUuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    /**
     * auto_lock may be -1 when the lock reported a status other than 1 or 2.
     */
    private void syncDoorSensorStatus(String lockUuid, int status, int auto_lock, int trash_mode, final YDCallback.BleCallback<Void, YDStage> callback) {
        HttpMethod4C.syncDoorSensorStatus(mContext, lockUuid, status, auto_lock, trash_mode, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });

    }

    /**
     * 上传门锁设置状态
     *
     * @param uuid     锁的唯一标识
     * @param lockStatusInfo 门锁状态实体类
     */
    private void syncLockSettingStatus(String uuid, final LockStatusInfo lockStatusInfo, final YDCallback.BleCallback<LockStatusInfo, YDStage> callback) {

        // On success the caller gets the info read from the lock, not anything from the server's
        // reply.
        HttpMethod4C.syncLockSettingStatus(mContext, uuid, lockStatusInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(lockStatusInfo);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    // 同步键盘状态
    private void syncKeypadStatus(String uuid, final int status, final YDCallback.BleCallback<Integer, YDStage> callback) {
        // On success the caller gets back the status that was sent.
        HttpMethod4C.syncKeypadStatus(mContext, uuid, status, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                callback.onSuccess(status);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(3023, YDCode.toString(3023));
                }
            }

            @Override
            public void onWrong(String message) {

            }
        });
    }

    // 同步门锁电池信息给服务器
    private void syncLockBatteryToServer(String uuid, final int battery, final YDCallback.BleCallback<Integer, YDStage> callback) {
        HttpMethod4C.uploadBattery(mContext, null, uuid, battery, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onWrong(String message) {

            }
        });
    }
}
