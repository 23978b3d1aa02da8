package com.norbetro.ydblesdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

public class YDBleOpenApiImpl extends YDBleOpenApi {
    private static final String TAG;

    private Context mContext;
    
    @Override
    public void setLockStatusListener(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockStatusListener-------------callback: " + callback);
        if (mYDBleManager == null) {
            if(callback != null) {
                callback.onFailure(-1, "not init YDBleOpenApi");
            }
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            if(callback != null) {
                callback.onFailure(1006, YDCode.toString(1006));
            }
        }

        if (callback == null) {
            mYDBleManager.setLockStatusListener(null);
            return;
        }

        mYDBleManager.setLockStatusListener(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("lockStatusListener callback onSuccess");
                int lockStatus = (int) resultData[0];
                callback.onSuccess(lockStatus);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }
        });
    }

    public static boolean mLastCommunicationFinish;
    private YDBleManager mYDBleManager = null;

    @Override
    public void getLockStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockStatus-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        // 3: connection in progress
        if(mYDBleManager.getBleConnectState() == 3) {
            MyLogger.ddLog(TAG).i("read lock status ble connecting");
            callback.onSuccess(0);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("read lock status connect success");
                callback.onStage(new YDStage<>(-1002));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                        "00002220-0000-6b63-6f6c-2e6b636f6f6c",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        MyLogger.ddLog(TAG).i("read lock status read success");
                        mIsCallReadResult = false;
                        int hardLock = 0;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            if (TextUtils.equals(characteristicUuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    hardLock = decryptData[0] & 0xff; //硬反锁状态
                                    if (hardLock != 0xFF) {
                                        long statusTime = StackL2.parseStatusTime(decryptData);
                                        syncLockDoorStatus(lockUuid, hardLock, 0, statusTime);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("hardLock: " + hardLock);
                            callback.onSuccess(hardLock);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("read lock status data e: " + e);
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        MyLogger.ddLog(TAG).i("read lock status read fail code: " + code + ", error: " + error);
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else {
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        MyLogger.ddLog(TAG).i("read lock status read stage: " + stage + ", msg: " + msg);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                MyLogger.ddLog(TAG).i("read lock status connect fail code: " + code + ", error: " + error);
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
                MyLogger.ddLog(TAG).i("read lock status connect stage: " + stage + ", msg: " + msg);
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                }
            }
        });
    }

    private boolean mIsCallReadResult = true;

    @Override
    public void setDoorStatusListener(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setDoorStatusListener-------------callback: " + callback);
        if (mYDBleManager == null) {
            if(callback != null) {
                callback.onFailure(-1, "not init YDBleOpenApi");
            }
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            if(callback != null) {
                callback.onFailure(1006, YDCode.toString(1006));
            }
        }

        if (callback == null) {
            mYDBleManager.setDoorStatusListener(null);
            return;
        }

        mYDBleManager.setDoorStatusListener(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                MyLogger.ddLog(TAG).i("doorStatusListener callback onSuccess");
                int lockStatus = (int) resultData[0];
                callback.onSuccess(lockStatus);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }
        });
    }

    @Override
    public void getDoorStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getDoorStatus-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if(mYDBleManager.getBleConnectState() == 3) {
            MyLogger.ddLog(TAG).i("read door status ble connecting");
            callback.onSuccess(0);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                callback.onStage(new YDStage<>(-1002));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c",
                        "00002222-0000-6b63-6f6c-2e6b636f6f6c",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        mIsCallReadResult = false;
                        int door = 0;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            if (TextUtils.equals(characteristicUuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    door = decryptData[0] & 0xff;
                                    if (door != 0xFF) {
                                        long statusTime = StackL2.parseStatusTime(decryptData);
                                        syncLockDoorStatus(lockUuid, 0, door, statusTime);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("door: " + door);
                            callback.onSuccess(door);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else {
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                }
            }
        });
    }

    @Override
    public void getLockBattery(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {

        MyLogger.ddLog(TAG).i("-------------call api getLockBattery-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if(mYDBleManager.getBleConnectState() == 3) {
            MyLogger.ddLog(TAG).i("read lock battery ble connecting");
            callback.onSuccess(0xFF);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... resultData) {
                callback.onStage(new YDStage<>(-1002));
                mIsCallReadResult = true;
                mYDBleManager.readCharacteristic("0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb",
                        new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... resultData) {
                        mIsCallReadResult = false;
                        int battery = 0xFF;
                        try {
                            byte[] decryptData = null;
                            String characteristicUuid = (String) resultData[1];
                            if (TextUtils.equals(characteristicUuid, "00002a19-0000-1000-8000-00805f9b34fb")) {
                                byte[] data = (byte[]) resultData[0];
                                String aesKey = lockUuid.substring(16);
                                decryptData = AESUtil.decryptEbc(aesKey, data);
                                MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decryptData));

                                if (StackL2.statusSignCheck(decryptData)) {
                                    battery = decryptData[0] & 0xff;
                                    if(battery > 0 && battery <= 100) {
                                        syncLockBatteryToServer(lockUuid, battery, callback);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("lock battery: " + battery);
                            callback.onSuccess(battery);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if(!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else {
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                }
            }
        });
    }

    @Override
    public void setAutoLock(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoLock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 16, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 6002) {
                    callback.onStage(new YDStage<>(-1002));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                } else if(stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int auto_lock_time = 0;
                int autoLockTimeSet = (int) resultData[0]; //60/300/600/1800/3600表示不同的自动落锁时间
                if (status == 1) {
                    auto_lock_time = 0;
                } else if (status == 2) {
                    if (autoLockTimeSet == 0) {
                        auto_lock_time = 1;
                    } else if (autoLockTimeSet == 60) {
                        auto_lock_time = 2;
                    } else if (autoLockTimeSet == 300) {
                        auto_lock_time = 3;
                    } else if (autoLockTimeSet == 600) {
                        auto_lock_time = 4;
                    } else if (autoLockTimeSet == 1800) {
                        auto_lock_time = 5;
                    } else if (autoLockTimeSet == 3600) {
                        auto_lock_time = 6;
                    } else {
                        auto_lock_time = 1;
                    }
                }

                int trash_mode = (int) resultData[1]; //垃圾模式
                MyLogger.ddLog(TAG).i("auto_lock_time: " + auto_lock_time + ", trash_mode: " + trash_mode);
                syncAutoLockStatus(lockUuid, auto_lock_time, trash_mode, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (code == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (code == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void setAutoLockTime(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoLockTime-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 17, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if(stage == 6002) {
                    callback.onStage(new YDStage<>(-1002));
                } else if(stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                } else if(stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int auto_lock_time = 1; //默认是1
                if (status == 0) {
                    auto_lock_time = 1;
                } else if (status == 60) {
                    auto_lock_time = 2;
                } else if (status == 300) {
                    auto_lock_time = 3;
                } else if (status == 600) {
                    auto_lock_time = 4;
                } else if (status == 1800) {
                    auto_lock_time = 5;
                } else if (status == 3600) {
                    auto_lock_time = 6;
                }

                syncAutoLockStatus(lockUuid, auto_lock_time, 0, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (code == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (code == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void setAutoUnlock(final String lockUuid, final int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setAutoUnlock-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if(!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if(!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 15, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage<>(-1002));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                }
            }

            @Override
            public void onSuccess(Object... resultData) {
                mLastCommunicationFinish = true;
                int autoUnlockStatus = 1;
                if (status == 3) {
                    autoUnlockStatus = 2;
                }
                syncAutoUnlockStatus(lockUuid, autoUnlockStatus, callback);
            }

            @Override
            public void onError(int code, String error) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else if (code == 4007) {
                    callback.onFailure(2006, YDCode.toString(2006));
                } else if (code == 4018) {
                    callback.onFailure(2007, YDCode.toString(2007));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }
}
