package com.norbetro.ydblesdk.openapi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.VersionInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.manager.OpenApiOtaManager;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.ota.FileOtaInfo;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.FileUtils;
import com.norbetro.ydblesdk.util.MyLogger;

/**
 * 蓝牙sdk提供的功能接口汇总
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {

    private static final String TAG = YDBleOpenApiImpl.class.getSimpleName();

    private Context mContext;
    private static String mPlatformSecret;
    private YDBleManager mYDBleManager = null;
    /**
     * The no-arg Handler binds to the Looper of the thread that creates this object, and that
     * thread must have one. handleMessage has no cases, so the handler only serves postDelayed;
     * those runnables run on that Looper's thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    /**
     * Busy flag shared by every instance because it is static. Guarded calls set it false only
     * after the init, Bluetooth and busy checks pass, so a rejected call never blocks later ones.
     * Every success and error path of the guarded Bluetooth operation must set it back to true, or
     * all later guarded calls fail with 1011. Its Java default is false, so guarded calls fail
     * until something sets it to true.
     */
    public static boolean mLastCommunicationFinish;
    private String mLogPath;

    /**
     * Bluetooth lock firmware update. It reports stage -6001 and then leaves version lookup and
     * transfer to OpenApiOtaManager. It does not check or set the busy flag, so it can overlap
     * guarded calls.
     */
    @Override
    public void updateFirmware(String lockUuid, String fileSavePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api updateFirmware-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        bleCallback.onStage(new YDStage<>(-6001));
        MyLogger.ddLog(TAG).i("updateFirmware savePath: " + fileSavePath);
        // The static platform secret decides which OTA file name prefix is used, so it must be set
        // before this call.
        String otaFileFront = DingUtils.isOpenApi(mPlatformSecret) ? "Wyze Lock OTA" : "Lockin Lock OTA";
        OpenApiOtaManager openApiOtaManager = new OpenApiOtaManager(mContext, fileSavePath, otaFileFront, "XNLL901", "");
        openApiOtaManager.getLockVersion(lockUuid, fileSavePath, bleCallback);
    }

    /**
     * Binds a keypad through the lock. The device type and id come from the platform secret and
     * keypadModel. Stages 6042 and 5022 both map to 1003; any other unlisted error stage maps to
     * 2003.
     */
    @Override
    public void bindKeypad(String lockUuid, String keypadModel, final YDCallback.BleCallback<Void, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api bindKeypad-------------" + "lockUuid: " + lockUuid);
        setLogSavePath(mLogPath);
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        // From here until a callback fires, bindKeypad, unbindKeypad and getLockOnOffStatus on any
        // instance are rejected with 1011.
        mLastCommunicationFinish = false;
        String sdBindDeviceType = DingUtils.getBindDeviceName(mPlatformSecret);
        int sdBindDeviceId = DingUtils.getBindDeviceId(mPlatformSecret, keypadModel);
        mYDBleManager.bindKeypadForOpenApi(mContext, lockUuid, sdBindDeviceType, sdBindDeviceId, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                bleCallback.onSuccess(null);
            }

            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                if (stage == 6042) {
                    bleCallback.onFailure(1003, YDCode.toString(1003));
                } else if (stage == 5022) {
                    bleCallback.onFailure(1003, YDCode.toString(1003));
                } else if (stage == 6001) {
                    bleCallback.onFailure(1999, YDCode.toString(1999));
                } else if (stage == 15102) {
                    bleCallback.onFailure(2004, YDCode.toString(2004));
                } else if (stage == 5030) {
                    bleCallback.onFailure(1016, YDCode.toString(1016));
                } else if (stage == 4007) {
                    bleCallback.onFailure(2006, YDCode.toString(2006));
                } else if (stage == 4018) {
                    bleCallback.onFailure(2007, YDCode.toString(2007));
                } else {
                    bleCallback.onFailure(2003, YDCode.toString(2003));
                }
            }

            // Progress stages not listed here are dropped silently.
            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6045) {
                    bleCallback.onStage(new YDStage<>(-1003));
                } else if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(-1002));
                } else if (stage == 6039) {
                    bleCallback.onStage(new YDStage<>(-5000));
                } else if (stage == 6040) {
                    bleCallback.onStage(new YDStage<>(-5001));
                } else if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(-1000));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(-1001));
                }
            }
        });
    }

    /**
     * Two steps in order: a Bluetooth call to the lock with arguments 10 and 0, then the server
     * unbind for keypadUuid. keypadId is not used.
     */
    @Override
    public void unbindKeypad(String lockUuid, final String keypadUuid, int keypadId, final YDCallback.BleCallback<Void, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api unbindKeypad-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        // Only this Bluetooth step holds the busy flag; it is released before the HTTP unbind
        // starts, so another guarded call may begin while the server request is still pending.
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, 10, 0, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                // Stage -5011 tells the caller the Bluetooth step is done and the HTTP step is
                // starting. Success is reported only after the server unbind succeeds.
                bleCallback.onStage(new YDStage<>(-5011));
                HttpMethod4C.unBindKeypad(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        bleCallback.onSuccess(null);
                    }

                    // Across this class, HTTP error 4007 maps to 2006 and 4018 maps to 2007; other
                    // HTTP errors map to 2001. onWrong always maps to 2003 and passes the raw
                    // message through.
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (errorCode == 4007) {
                            bleCallback.onFailure(2006, YDCode.toString(2006));
                        } else if (errorCode == 4018) {
                            bleCallback.onFailure(2007, YDCode.toString(2007));
                        } else {
                            bleCallback.onFailure(2001, YDCode.toString(2001));
                        }
                    }

                    @Override
                    public void onWrong(String errorMsg) {
                        bleCallback.onFailure(2003, errorMsg);
                    }
                });
            }

            // Errors from the Bluetooth step only. The 4007 and 4018 branches map the same way as
            // in the HTTP callbacks.
            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                if (stage == 6001) {
                    bleCallback.onFailure(1999, YDCode.toString(1999));
                } else if (stage == 5021) {
                    bleCallback.onFailure(3009, YDCode.toString(3009));
                }
                //--------- http 4007 4018
                else if (stage == 4007) {
                    bleCallback.onFailure(2006, YDCode.toString(2006));
                } else if (stage == 4018) {
                    bleCallback.onFailure(2007, YDCode.toString(2007));
                } else {
                    MyLogger.ddLog(TAG).i("unbindKeypad--------stage: " + stage + "， msg: " + msg);
                    bleCallback.onFailure(2003, YDCode.toString(2003));
                }
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(-1000));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(-1001));
                } else if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(-1002));
                }
            }
        });
    }

    /**
     * Server-only query, so it needs neither init nor Bluetooth and ignores the busy flag.
     */
    @Override
    public void keypadUpgradeCheck(String keypadUuid, final YDCallback.CommonCallback<FileOtaInfo> commonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api keypadUpgradeCheck-------------");
        HttpMethod4C.getKeypadOtaInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                int ota_result = (int)data[0];
                // Only a result of 1 carries a FileOtaInfo in data[1]; any other value maps to
                // 3007 without reading data[1].
                if (ota_result == 1) {
                    FileOtaInfo fileOtaInfo = (FileOtaInfo)data[1];
                    String file_url = fileOtaInfo.getUrl();
                    MyLogger.ddLog(TAG).e("file_url: " + file_url);
                    commonCallback.onSuccess(fileOtaInfo);
                } else {
                    commonCallback.onError(3007, YDCode.toString(3007));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    commonCallback.onError(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    commonCallback.onError(2007, YDCode.toString(2007));
                } else {
                    commonCallback.onError(2001, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                commonCallback.onError(2003, errorMsg);
            }
        });
    }

    /**
     * Two chained HTTP requests: first the OTA info, then the file at the returned URL. Errors
     * from both map the same way.
     */
    @Override
    public void getKeypadFirmwareFile(String keypadUuid, final String fileSavePath, final YDCallback.CommonCallback<Void> commonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadFirmwareFile-------------");
        HttpMethod4C.getKeypadOtaInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                int ota_result = (int)data[0];
                // Same check as keypadUpgradeCheck. The download starts only when the server
                // reports result 1.
                if (ota_result == 1) {
                    FileOtaInfo fileOtaInfo = (FileOtaInfo)data[1];
                    String file_url = fileOtaInfo.getUrl();
                    MyLogger.ddLog(TAG).e("file_url: " + file_url);
                    HttpMethod4C.getKeypadOTAFile(mContext, file_url, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            // A callback with more than one element is a download progress report
                            // (bytes so far, total). One element is the finished file. Example:
                            // L=512 and total=2048 give 25.0, sent as the text "25.0". Because the
                            // math is float, total=0 yields Infinity or NaN instead of throwing.
                            if (data.length > 1) {
                                int L = (int)data[0];
                                int total = (int)data[1];
                                float progress = 100.0f * L / total;
                                commonCallback.onStage(-6000, progress + "");
                            } else {
                                // The content is written to fileSavePath before onSuccess, so the
                                // file exists by the time the caller is told of success.
                                byte[] content = (byte[])data[0];
                                MyLogger.ddLog(TAG).i("getKeypadFirmwareFile savePath: " + fileSavePath);
                                FileUtils.writeKeypadOtaInFileByRdA(content, fileSavePath, mContext);
                                commonCallback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (errorCode == 4007) {
                                commonCallback.onError(2006, YDCode.toString(2006));
                            } else if (errorCode == 4018) {
                                commonCallback.onError(2007, YDCode.toString(2007));
                            } else {
                                commonCallback.onError(2001, errorMsg);
                            }
                        }

                        @Override
                        public void onWrong(String errorMsg) {
                            commonCallback.onError(2003, errorMsg);
                        }
                    });
                } else {
                    commonCallback.onError(3007, YDCode.toString(3007));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    commonCallback.onError(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    commonCallback.onError(2007, YDCode.toString(2007));
                } else {
                    commonCallback.onError(2001, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                commonCallback.onError(2003, errorMsg);
            }
        });
    }

    /**
     * Looks up the keypad on the server for its MAC, then runs the Bluetooth update through the
     * lock. The busy flag is not used, so this can overlap guarded calls.
     */
    @Override
    public void updateKeypadFirmware(String keypadUuid, final String savePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api updateKeypadFirmware-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        bleCallback.onStage(new YDStage<>(-6001));
        HttpMethod4C.getKeypadInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                IntelligentKeyInfo intelligentKeyInfo = (IntelligentKeyInfo)data[0];
                // The MAC from the server record is converted before use. The record's uuid is
                // what is passed in the lock_mac position.
                final String keypad_mac = DingUtils.getConnectLockMac(intelligentKeyInfo.getMac());
                final String lock_mac = intelligentKeyInfo.getUuid();
                MyLogger.ddLog(TAG).i("updateKeypadFirmware savePath: " + savePath);
                String otaFileFront = DingUtils.isOpenApi(mPlatformSecret) ? "Wyze Lock Keypad OTA" : "Lockin Lock Keypad OTA";
                mYDBleManager.updateKeypadFirmwareForOpenApi(mContext, lock_mac, keypad_mac, savePath, otaFileFront, new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        // Waits 1000 ms after the keypad update succeeds, then reads the device
                        // versions. The caller gets onSuccess only if that read also succeeds, so
                        // a failed read after a good update is reported as a failure.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mYDBleManager.getDeviceVersions(mContext, keypadUuid, keypad_mac, 1, new YDBleCallback.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... data) {
                                        bleCallback.onSuccess(null);
                                    }

                                    @Override
                                    public void onError(int stage, String msg) {
                                        if (stage == 6001) {
                                            bleCallback.onFailure(1999, YDCode.toString(1999));
                                        }
                                        //--------- http 4007 4018
                                        else if (stage == 4007) {
                                            bleCallback.onFailure(2006, YDCode.toString(2006));
                                        } else if (stage == 4018) {
                                            bleCallback.onFailure(2007, YDCode.toString(2007));
                                        } else {
                                            bleCallback.onFailure(2003, msg);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int stage, String msg) {
                                        if (stage == 6002) {
                                            bleCallback.onStage(new YDStage<Integer>(-1003));
                                        } else if (stage == 6047) {
                                            bleCallback.onStage(new YDStage<Integer>(-6013));
                                        }
                                    }
                                });
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int stage, String msg) {
                        // Stages 6203 and 6204 both map to 3008.
                        if (stage == 6001) {
                            bleCallback.onFailure(1999, YDCode.toString(1999));
                        } else if (stage == 6204 || stage == 6203) {
                            bleCallback.onFailure(3008, YDCode.toString(3008));
                        }
                        //--------- http 4007 4018
                        else if (stage == 4007) {
                            bleCallback.onFailure(2006, YDCode.toString(2006));
                        } else if (stage == 4018) {
                            bleCallback.onFailure(2007, YDCode.toString(2007));
                        } else {
                            bleCallback.onFailure(2003, msg);
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        // Each mapped stage carries its own code as the object, except -6031 and
                        // -6032. Unmapped stages are logged and not forwarded, so the caller sees
                        // only the codes listed here.
                        YDStage ydStage = null;
                        if (stage == 6045) {
                            ydStage = new YDStage(-1003);
                            ydStage.object = -1003;
                        } else if (stage == 6046) {
                            ydStage = new YDStage(-5029);
                            ydStage.object = -5029;
                        } else if (stage == 6200) {
                            ydStage = new YDStage(-5030);
                            ydStage.object = -5030;
                        } else if (stage == 5999) {
                            ydStage = new YDStage(-1000);
                            ydStage.object = -1000;
                        } else if (stage == 6000) {
                            ydStage = new YDStage(-1001);
                            ydStage.object = -1001;
                        } else if (stage == 6201) {
                            // The msg text must hold a decimal integer, which becomes the stage
                            // object. Any other text makes Integer.parseInt throw
                            // NumberFormatException inside this callback.
                            ydStage = new YDStage(-6031);
                            ydStage.object = Integer.parseInt(msg);
                        } else if (stage == 6202) {
                            // The final stage always carries 100 as its object, whatever msg
                            // holds.
                            ydStage = new YDStage(-6032);
                            ydStage.object = 100;
                        }

                        if (ydStage != null) {
                            bleCallback.onStage(ydStage);
                        } else {
                            MyLogger.ddLog(TAG).e("keypad ota progress stage: " + stage + ", msg: " + msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    bleCallback.onFailure(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    bleCallback.onFailure(2007, YDCode.toString(2007));
                } else {
                    bleCallback.onFailure(2001, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                bleCallback.onFailure(2003, errorMsg);
            }
        });
    }

    /**
     * Server-only unbind; no init, Bluetooth or busy checks.
     */
    @Override
    public void unbindLock(String lockUuid, final YDCallback.CommonCallback<Void> CommonCallback) {
        MyLogger.ddLog(TAG).i("-------------call api unbindLock-------------");
        HttpMethod4C.unbindDevice(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                CommonCallback.onSuccess(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 4007) {
                    CommonCallback.onError(2006, YDCode.toString(2006));
                } else if (errorCode == 4018) {
                    CommonCallback.onError(2007, YDCode.toString(2007));
                } else {
                    CommonCallback.onError(2001, errorMsg);
                }
            }

            @Override
            public void onWrong(String errorMsg) {
                CommonCallback.onError(2003, errorMsg);
            }
        });
    }

    /**
     * The Bluetooth read gets an empty lock uuid and only the keypad MAC. data[0] is the app
     * version and data[1] is the hardware version.
     */
    @Override
    public void getKeypadVersion(final String keypadUuid, final YDCallback.BleCallback<VersionInfo, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getKeypadVersion-------------");
        HttpMethod4C.getKeypadInfo(mContext, keypadUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                IntelligentKeyInfo intelligentKeyInfo = (IntelligentKeyInfo)data[0];
                String keypad_mac = DingUtils.getConnectLockMac(intelligentKeyInfo.getMac());
                mYDBleManager.getDeviceVersions(mContext, "", keypad_mac, 1, new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        VersionInfo versionInfo = new VersionInfo();
                        versionInfo.setApp_version((String)data[0]);
                        versionInfo.setHardware_version((String)data[1]);
                        bleCallback.onSuccess(versionInfo);
                    }

                    @Override
                    public void onError(int stage, String msg) {
                        if (stage == 6001) {
                            bleCallback.onFailure(1999, YDCode.toString(1999));
                        } else {
                            bleCallback.onFailure(2003, msg);
                        }
                    }

                    @Override
                    public void onProgress(int stage, String msg) {
                        if (stage == 6002) {
                            bleCallback.onStage(new YDStage<>(-1003));
                        } else if (stage == 6047) {
                            bleCallback.onStage(new YDStage<>(-6013));
                        }
                    }
                });

            }

            // Unlike most HTTP callbacks here, 4007 and 4018 are not special-cased; every server
            // error maps to 2001.
            @Override
            public void onError(int errorCode, String errorMsg) {
                bleCallback.onFailure(2001, errorMsg);
            }

            @Override
            public void onWrong(String errorMsg) {
                bleCallback.onFailure(2003, errorMsg);
            }
        });
    }

    /**
     * Reads lock state over Bluetooth and returns only the hardlock value.
     */
    @Override
    public void getLockOnOffStatus(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage> bleCallback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockOnOffStatus-------------");
        if (mYDBleManager == null) {
            bleCallback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }
        if (!mYDBleManager.isBluetoothEnabled()) {
            bleCallback.onFailure(1006, YDCode.toString(1006));
            return;
        }
        if (!mLastCommunicationFinish) {
            bleCallback.onFailure(1011, YDCode.toString(1011));
            return;
        }
        mLastCommunicationFinish = false;
        mYDBleManager.getLockStatus(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mLastCommunicationFinish = true;
                LockStatusInfo lockStatusInfo = (LockStatusInfo)data[0];
                bleCallback.onSuccess(lockStatusInfo.getHardlock());
                // The caller is notified before the state is synced, using the local time of the
                // read; hardlock and door are both passed.
                syncLockDoorStatus(lockUuid, lockStatusInfo.getHardlock(), lockStatusInfo.getDoor(), System.currentTimeMillis());
            }

            // Every Bluetooth error maps to 1999, whatever the stage.
            @Override
            public void onError(int stage, String msg) {
                mLastCommunicationFinish = true;
                bleCallback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6002) {
                    bleCallback.onStage(new YDStage<>(-1002));
                } else if (stage == 5999) {
                    bleCallback.onStage(new YDStage<>(-1000));
                } else if (stage == 6000) {
                    bleCallback.onStage(new YDStage<>(-1001));
                }
            }
        });
    }
}
