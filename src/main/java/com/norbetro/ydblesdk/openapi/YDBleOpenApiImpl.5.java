package com.norbetro.ydblesdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.MyLogger;

public class YDBleOpenApiImpl extends YDBleOpenApi {

    private static final String TAG = YDBleOpenApiImpl.class.getSimpleName();
    private Context mContext;
    private YDBleManager mYDBleManager = null;
    private boolean mIsCallReadResult = true;
    public static boolean mLastCommunicationFinish = true;//上一次操作锁是否已经通讯结束

    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                default:
                    break;
            }
        }
    };


    @Override
    public void setLockCalibrationStatus(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockCalibrationStatus-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 6, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(final int code, final String msg) {
                mLastCommunicationFinish = true;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else if (code == 5021) {
                            callback.onFailure(3009, YDCode.toString(3009));
                        } else if (code == 5023) {
                            callback.onFailure(3010, YDCode.toString(3010));
                        } else if (code == 14) {
                            callback.onFailure(1017, YDCode.toString(1017));
                        } else if (code == 18) {
                            callback.onFailure(1018, YDCode.toString(1018));
                        } else if (code == 19) {
                            callback.onFailure(1019, YDCode.toString(1019));
                        } else if (code == 20) {
                            callback.onFailure(1020, YDCode.toString(1020));
                        } else if (code == 21) {
                            callback.onFailure(3025, YDCode.toString(3025));
                        } else if (code == 22) {
                            callback.onFailure(1022, YDCode.toString(1022));
                        } else if (code == 23) {
                            callback.onFailure(1023, YDCode.toString(1023));
                        } else if (code == 24) {
                            callback.onFailure(1024, YDCode.toString(1024));
                        } else if (code == 4007) {
                            callback.onFailure(2006, YDCode.toString(2006));
                        } else if (code == 4018) {
                            callback.onFailure(2007, YDCode.toString(2007));
                        } else if (code == 51) {
                            callback.onFailure(1025, YDCode.toString(1025));
                        } else {
                            callback.onFailure(2003, YDCode.toString(2003));
                        }
                    }
                });
            }

        });
    }

    @Override
    public void startLockCalibration(String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api startLockCalibration-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 13, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                } else {
                    callback.onFailure(2003, YDCode.toString(2003));
                }
            }
        });
    }

    @Override
    public void cancelLockCalibration(String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api cancelLockCalibration-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 14, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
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
    public void setLockMotorRotation(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockMotorRotation-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 8, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                }
            }
        });
    }

    @Override
    public void setLockTongueStretch(String lockUuid, int status, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockTongueStretch-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 9, status, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onSuccess(null);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5021) {
                    callback.onFailure(3009, YDCode.toString(3009));
                }
            }
        });
    }

    @Override
    public void closeLock(String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api closeLock-------------");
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
        mYDBleManager.closeLock(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                final int codeSuccess = (int) objects[0];
                if (codeSuccess == 0) {
                    final int type = (int) objects[1];
                    callback.onSuccess(type);
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLastCommunicationFinish = true;
                if (code == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else if (code == 5028) {
                    callback.onFailure(3026, YDCode.toString(3026));
                } else if (code == 5029) {
                    callback.onFailure(3027, YDCode.toString(3027));
                } else if (code == 2) {
                    callback.onFailure(3003, YDCode.toString(3003));
                } else if (code == 3) {
                    callback.onFailure(1007, YDCode.toString(1007));
                } else if (code == 6) {
                    callback.onFailure(1005, YDCode.toString(1005));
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
    public void resetLock(final String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api resetLock-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 11, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                HttpMethod4C.updateLockResetState(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(3029, msg);
                    }

                    @Override
                    public void onWrong(String msg) {

                    }
                });
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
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
    public void freezeKeypad(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api freezeKeypad-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 12, 2, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                syncKeypadStatus(lockUuid, 2, callback);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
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
    public void unfreezeKeypad(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api unfreezeKeypad-------------");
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
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 12, 1, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mLastCommunicationFinish = true;
                syncKeypadStatus(lockUuid, 1, callback);
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    callback.onStage(new YDStage(-1002));
                } else if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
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
    public void getKeypadBattery(final String lockUuid, final String keypadUuid, final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadBattery-------------");
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        if (mYDBleManager.getBleConnectState() == 3) {
            MyLogger.ddLog(TAG).i("read keypad battery ble connecting");
            callback.onSuccess(0xff);
            return;
        }

        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onStage(new YDStage(-1002));
                mIsCallReadResult = true;

                mYDBleManager.readCharacteristic("00002500-0000-6b63-6f6c-2e6b636f6f6c", "00002212-0000-6b63-6f6c-2e6b636f6f6c", new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        mIsCallReadResult = false;
                        try {
                            int batVal = 0xff;
                            if (TextUtils.equals((String) objects[1], "00002212-0000-6b63-6f6c-2e6b636f6f6c")) {
                                byte[] dataVal = (byte[]) objects[0];
                                String lockUuidReal = lockUuid.substring(16);
                                byte[] decryptData = AESUtil.decryptEbc(lockUuidReal, dataVal);
                                MyLogger.ddLog(TAG).e("decryptData: " + BytesUtilsBE.bytes2HexString(decryptData));
                                if (StackL2.statusSignCheck(decryptData)) {
                                    batVal = decryptData[0] & 0xFF;
                                    if (batVal > 0 && batVal <= 100) {
                                        syncKeypadBatteryToServer(keypadUuid, batVal, callback);
                                    }
                                }
                            }
                            MyLogger.ddLog(TAG).d("battery: " + batVal);
                            callback.onSuccess(batVal);
                        } catch (Exception e) {
                            MyLogger.ddLog(TAG).e("e: " + e);
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!mIsCallReadResult) {
                            return;
                        }
                        if (code == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else {
                            callback.onFailure(1021, YDCode.toString(1021));
                        }
                    }
                });
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 5999) {
                    callback.onStage(new YDStage(-1000));
                } else if (stage == 6000) {
                    callback.onStage(new YDStage(-1001));
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(1999, YDCode.toString(1999));
            }

        });

    }
}
