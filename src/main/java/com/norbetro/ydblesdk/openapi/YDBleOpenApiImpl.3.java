package com.norbetro.ydblesdk.openapi;
import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.ota.FileOtaInfo;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Public SDK entry point. Each operation checks initialization and Bluetooth first, then uses the
 * shared busy gate for lock communication. Manager and HTTP error codes are mapped to YDCode
 * values before reaching the caller.
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {

    private static final String TAG;
    /**
     * Process-wide busy gate shared by every instance, since it is static. Each BLE call checks
     * it, then sets it false. Every terminal callback sets it true again, so only one lock
     * exchange runs at a time. Overlapping calls get 1011.
     */
    public static boolean mLastCommunicationFinish;
    private Context mContext;
    private YDBleManager mYDBleManager = null;
    private boolean isBleInterrupt;

    @Override
    public void getLockVersion(final String lockUuid, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getLockVersion-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        //判断蓝牙通信是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }

        // The gate is closed only after all three checks pass, so a call rejected early leaves it
        // open for the next attempt.
        mLastCommunicationFinish = false;

        //获取当前锁版本
        mYDBleManager.getLockInfoForVersions(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // The gate reopens before the caller is notified. This lets the caller start the
                // next BLE call from inside onSuccess without getting 1011.
                mLastCommunicationFinish = true;
                // obj[0] must be a LockVersionInfo, or the cast throws ClassCastException.
                LockVersionInfo lockVersionInfo = (LockVersionInfo) obj[0];
                callback.onSuccess(lockVersionInfo);
            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                // Manager error 5022 maps to 1003 and 6001 maps to 1999. Every other error is
                // reported as 3021.
                if (errcode == 5022) {
                    callback.onFailure(1003, YDCode.toString(1003));
                } else if (errcode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else {
                    callback.onFailure(3021, YDCode.toString(3021));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {

            }
        });

    }

    @Override
    public void syncLockVersion(final String lockUuid, final YDCallback.BleCallback<LockVersionInfo, Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncLockVersion-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        //判断蓝牙通信是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }

        mLastCommunicationFinish = false;

        mYDBleManager.getLockInfoForVersions(mContext, lockUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // The gate reopens before the server upload, so another BLE call may start while
                // uploadLockVersionToServer is still reporting.
                mLastCommunicationFinish = true;
                LockVersionInfo lockVersionInfo = (LockVersionInfo) obj[0];
                //存储版本号到服务器
                uploadLockVersionToServer(lockUuid, lockVersionInfo, callback);
            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                if (errcode == 5022) {
                    callback.onFailure(1003, YDCode.toString(1003));
                } else if (errcode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                } else {
                    callback.onFailure(3021, YDCode.toString(3021));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {

            }
        });

    }

    @Override
    public void syncLockBattery(final String lockUuid,
                                final YDCallback.BleCallback<Integer, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncLockBattery------------- mYDBleManager: " + mYDBleManager);
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        MyLogger.ddLog(TAG).i("-------------syncLockBattery-------------mLastCommunicationFinish: " + mLastCommunicationFinish);
        //判断上一次通信操作是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }

        mLastCommunicationFinish = false;

        //连接门锁
        mYDBleManager.connectLock(new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                mYDBleManager.getBatteryFromLock(new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        mLastCommunicationFinish = true;
                        // obj[0] must be a boxed Integer for this cast.
                        int battery = (int) obj[0];
                        callback.onSuccess(battery);
                    }

                    @Override
                    public void onError(int errcode, String result) {
                        mLastCommunicationFinish = true;
                        // Errors 6001, 4007 and 4018 map to 1999, 2006 and 2007. Everything else
                        // becomes 2003.
                        if (errcode == 6001) {
                            callback.onFailure(1999, YDCode.toString(1999));
                        } else if (errcode == 4007) {
                            callback.onFailure(2006, YDCode.toString(2006));
                        } else if (errcode == 4018) {
                            callback.onFailure(2007, YDCode.toString(2007));
                        } else {
                            callback.onFailure(2003, YDCode.toString(2003));
                        }
                    }

                    @Override
                    public void onProgress(int percent, String msg) {

                    }
                });

            }

            @Override
            public void onError(int errcode, String result) {
                mLastCommunicationFinish = true;
                if (errcode == 5022) {
                    callback.onFailure(1003, YDCode.toString(1003));
                } else if (errcode == 6001) {
                    callback.onFailure(1999, YDCode.toString(1999));
                }
            }

            @Override
            public void onProgress(int percent, String msg) {
                // Only these three manager progress codes are forwarded, as stages -1000, -1001
                // and -1002. Other percent values are dropped.
                if (percent == 5999) {
                    callback.onStage(new YDStage<>(-1000));
                } else if (percent == 6000) {
                    callback.onStage(new YDStage<>(-1001));
                } else if (percent == 6002) {
                    callback.onStage(new YDStage<>(-1002));
                }
            }
        });
    }

    @Override
    public void syncLockHistory(final String lockUuid, final YDCallback.BleCallback<Integer, YDStage<Integer>> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncLockHistory-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        //判断上一次通信操作是否结束
        if (!mLastCommunicationFinish) {
            callback.onFailure(1011, YDCode.toString(1011));
            return;
        }

        mLastCommunicationFinish = false;

        //同步门锁历史记录到服务器
        mYDBleManager.syncLockHistoryToServer(mContext,
                lockUuid,
                new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        mLastCommunicationFinish = true;
                        // obj[0] must be an ArrayList, or the cast throws. Only the number of
                        // synced entries reaches the caller.
                        List<?> lockHistoryInfos = (ArrayList<?>) obj[0];
                        callback.onSuccess(lockHistoryInfos.size());
                    }

                    @Override
                    public void onError(int errcode, String result) {
                        mLastCommunicationFinish = true;
                        // 6029 maps to 3024 here. The other codes follow the same mapping as the
                        // battery read.
                        switch (errcode) {
                            case 4007: {
                                callback.onFailure(2006, YDCode.toString(2006));
                                break;
                            }
                            case 4018: {
                                callback.onFailure(2007, YDCode.toString(2007));
                                break;
                            }
                            case 6001: {
                                callback.onFailure(1999, YDCode.toString(1999));
                                break;
                            }
                            case 6029: {
                                callback.onFailure(3024, YDCode.toString(3024));
                                break;
                            }
                            default: {
                                callback.onFailure(2003, YDCode.toString(2003));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onProgress(int percent, String msg) {
                        // Stages other than -4000 carry their own code as the object. Unlisted
                        // percent values send no stage.
                        YDStage<Integer> ydBleStage = new YDStage<>(-1000);
                        switch (percent) {
                            case 5999: {
                                ydBleStage = new YDStage<>(-1000);
                                ydBleStage.object = -1000;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case 6000: {
                                ydBleStage = new YDStage<>(-1001);
                                ydBleStage.object = -1001;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case 6002: {
                                ydBleStage = new YDStage<>(-1002);
                                ydBleStage.object = -1002;
                                callback.onStage(ydBleStage);
                                break;
                            }
                            case -4000: {
                                //msg 为历史记录同步进度
                                ydBleStage = new YDStage<>(-4000);
                                // For stage -4000 the history progress arrives as text in msg. A
                                // non-numeric msg makes Integer.parseInt throw
                                // NumberFormatException inside this callback.
                                ydBleStage.object = Integer.parseInt(msg);
                                callback.onStage(ydBleStage);
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public void syncTime(final String lockUuid, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api syncTime-------------");
        //判断对象
        if (mYDBleManager == null) {
            callback.onFailure(-1, "not init YDBleOpenApi");
            return;
        }

        //判断手机蓝牙
        if (!mYDBleManager.isBluetoothEnabled()) {
            callback.onFailure(1006, YDCode.toString(1006));
            return;
        }

        //手机当前位置为"0,0"时上传手机时区,否则从服务器获取时区
        if (TextUtils.equals(DingUtils.getPhoneCurrentLocation(mContext), "0,0")) {
            //上传手机当前时区到服务器
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.uploadTimezoneToServer(mContext, lockUuid, DingUtils.getPhoneCurrentTimezone(true), new HttpInterface.GeneralCallback() {
                @Override
                public void onError(int i, String s) {
                    mLastCommunicationFinish = true;
                    // HTTP errors 4007 and 4018 map to 2006 and 2007. Any other error passes the
                    // server text s through with 2001.
                    if (i == 4007) {
                        callback.onFailure(2006, YDCode.toString(2006));
                    } else if (i == 4018) {
                        callback.onFailure(2007, YDCode.toString(2007));
                    } else {
                        callback.onFailure(2001, s);
                    }
                }

                @Override
                public void onSuccess(Object... obj) {
                    // obj[0] must be a boxed Long for the cast to long.
                    long serverTime = (long) obj[0];
                    // Unlike the other methods, the gate is checked only after the server has
                    // answered. The HTTP request is therefore always sent, and a busy lock is
                    // reported with 1011 just before the BLE step.
                    if (!mLastCommunicationFinish) {
                        callback.onFailure(1011, YDCode.toString(1011));
                        return;
                    }

                    mLastCommunicationFinish = false;
                    //下发服务器时间到门锁
                    mYDBleManager.syncServerTimeToLock(mContext,
                            lockUuid,
                            serverTime,
                            DingUtils.getPhoneCurrentTimezone(true),
                            0,
                            new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    //同步时间成功
                                    mLastCommunicationFinish = true;
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(int errcode, String result) {
                                    mLastCommunicationFinish = true;
                                    // Lock-side errors map the same way in both timezone branches,
                                    // with 2003 as the fallback.
                                    if (errcode == 5022) {
                                        callback.onFailure(1003, YDCode.toString(1003));
                                    } else if (errcode == 6001) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    } else if (errcode == 4007) {
                                        callback.onFailure(2006, YDCode.toString(2006));
                                    } else if (errcode == 4018) {
                                        callback.onFailure(2007, YDCode.toString(2007));
                                    } else {
                                        callback.onFailure(2003, YDCode.toString(2003));
                                    }
                                }

                                @Override
                                public void onProgress(int percent, String msg) {
                                    if (percent == 5999) {
                                        callback.onStage(new YDStage<>(-1000));
                                    } else if (percent == 6000) {
                                        callback.onStage(new YDStage<>(-1001));
                                    } else if (percent == 6002) {
                                        callback.onStage(new YDStage<>(-1002));
                                    }
                                }
                            });
                }

                @Override
                public void onWrong(String s) {
                    mLastCommunicationFinish = true;
                    callback.onFailure(2001, YDCode.toString(2001));
                }
            });
        } else {
            //服务器获取时间戳/时区id/是否有夏令时
            HttpMethod4C httpMethod4C = new HttpMethod4C();
            httpMethod4C.getTimezoneDst(mContext, lockUuid, new HttpInterface.GeneralCallback() {
                @Override
                public void onError(int i, String s) {
                    mLastCommunicationFinish = true;
                    if (i == 4007) {
                        callback.onFailure(2006, YDCode.toString(2006));
                    } else if (i == 4018) {
                        callback.onFailure(2007, YDCode.toString(2007));
                    } else {
                        callback.onFailure(2001, s);
                    }
                }

                @Override
                public void onSuccess(Object... obj) {
                    // Casts expect a boxed Long, then two boxed Integers, in this order: server
                    // time, timezone, DST flag.
                    long serverTime = (long) obj[0];
                    int timezone = (int) obj[1];
                    int isHaveDst = (int) obj[2];

                    if (!mLastCommunicationFinish) {
                        callback.onFailure(1011, YDCode.toString(1011));
                        return;
                    }

                    mLastCommunicationFinish = false;
                    //下发服务器时间到门锁
                    mYDBleManager.syncServerTimeToLock(mContext,
                            lockUuid,
                            serverTime,
                            timezone,
                            isHaveDst,
                            new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    //同步时间成功
                                    mLastCommunicationFinish = true;
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(int errcode, String result) {
                                    mLastCommunicationFinish = true;
                                    if (errcode == 5022) {
                                        callback.onFailure(1003, YDCode.toString(1003));
                                    } else if (errcode == 6001) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    } else if (errcode == 4007) {
                                        callback.onFailure(2006, YDCode.toString(2006));
                                    } else if (errcode == 4018) {
                                        callback.onFailure(2007, YDCode.toString(2007));
                                    } else {
                                        callback.onFailure(2003, YDCode.toString(2003));
                                    }
                                }

                                @Override
                                public void onProgress(int percent, String msg) {
                                    if (percent == 5999) {
                                        callback.onStage(new YDStage<>(-1000));
                                    } else if (percent == 6000) {
                                        callback.onStage(new YDStage<>(-1001));
                                    } else if (percent == 6002) {
                                        callback.onStage(new YDStage<>(-1002));
                                    }
                                }
                            });
                }

                @Override
                public void onWrong(String s) {
                    mLastCommunicationFinish = true;
                    callback.onFailure(2001, YDCode.toString(2001));
                }
            });
        }
    }

    @Override
    public void interruptBleOperation() {
        MyLogger.ddLog(TAG).i("-------------call api interruptBleOperation-------------");

        //将消息通信标志设置为true
        mLastCommunicationFinish = true;

        //判断对象是否存在
        if (mYDBleManager == null) {
            MyLogger.ddLog(TAG).e("not init YDBleOpenApi");
            return;
        }

        // From here on the manager instance is known to be non-null.
        isBleInterrupt = true;

        if (YDBleManager.getInstance().isConnect()) {
            //说明当前有蓝牙连接,进行断开
            MyLogger.ddLog(TAG).i("stop ble operation disable ble......");
            // The manager is reached through getInstance() here, while the null check above uses
            // the field.
            YDBleManager.getInstance().disBleConnect();
        } else {

            //连接状态3: 正在连接
            if (YDBleManager.getInstance().getBleConnectState() == 3) {
                //当前正在连接,中断连接
                MyLogger.ddLog(TAG).i("stop ble operation ble connecting......");
                YDBleManager.getInstance().interruptCallbackBleDisconnect();
            } else {
                MyLogger.ddLog(TAG).i("stop ble operation ble cancel scan......");

                //当前没有蓝牙连接,进行扫描停止
                YDBleManager.getInstance().cancelLeScan();

                //回调蓝牙断开
                YDBleManager.getInstance().interruptCallbackBleDisconnect();
            }
        }

        //设置蓝牙连接标志
        mYDBleManager.setBleConnectState(0);

        //释放连接回调
        mYDBleManager.releaseConnectGattCallback();

    }

    @Override
    public void setLockStatus(String lockUuid, int type, int value, final YDCallback.BleCallback<Void, YDStage> callback) {
        MyLogger.ddLog(TAG).i("-------------call api setLockStatus-------------");
        //判断对象
        if (mYDBleManager == null) {
            // Unlike the other operations, a missing manager here throws instead of calling the
            // callback with -1.
            throw new RuntimeException("no init YDBleOpenApi");
        }

        //设置门锁状态
        mYDBleManager.setLockVoiceSize(mContext, lockUuid, type, value, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
            }

            @Override
            public void onError(int errcode, String result) {
            }

            @Override
            public void onProgress(int percent, String msg) {
            }
        });
    }

    @Override
    public void lockUpgradeCheck(String lockUuid, final YDCallback.CommonCallback<FileOtaInfo> callback) {
        MyLogger.ddLog(TAG).i("-------------call api lockUpgradeCheck-------------");
        // No init check and no busy gate. This server query can run while a BLE operation is in
        // progress.
        HttpMethod4C.getLockOtaInfo(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                // HTTP 4007 and 4018 map to 2006 and 2007. Other errors become 2001 with the
                // YDCode text.
                if (i == 4007) {
                    callback.onError(2006, YDCode.toString(2006));
                } else if (i == 4018) {
                    callback.onError(2007, YDCode.toString(2007));
                } else {
                    callback.onError(2001, YDCode.toString(2001));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                // A first value of exactly 1 means a newer firmware exists; any other value counts
                // as up to date.
                boolean isNewVersion = (((int) objects[0]) == 1);
                FileOtaInfo fileOtaInfo = (FileOtaInfo) objects[1];
                if (isNewVersion) {
                    //有新版本
                    callback.onSuccess(fileOtaInfo);
                } else {
                    //已经是最新版本
                    callback.onError(3005, YDCode.toString(3005));
                }
            }

            @Override
            public void onWrong(String s) {
                // onWrong uses 2003 and passes the raw text through.
                callback.onError(2003, s);
            }
        });
    }

    @Override
    public void getFirmwareFile(String lockUuid, final String savePath, final YDCallback.CommonCallback<Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getFirmwareFile-------------");
        // OTA info is fetched again here rather than taken from lockUpgradeCheck. A download only
        // starts when the server reports a newer version.
        HttpMethod4C.getLockOtaInfo(mContext, lockUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                if (i == 4007) {
                    callback.onError(2006, YDCode.toString(2006));
                } else if (i == 4018) {
                    callback.onError(2007, YDCode.toString(2007));
                } else {
                    callback.onError(2001, YDCode.toString(2001));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                boolean isNewVersion = (((int) objects[0]) == 1);
                FileOtaInfo fileOtaInfo = (FileOtaInfo) objects[1];
                if (isNewVersion) {
                    //有新版本
                    //获取更新文件
                    MyLogger.ddLog(TAG).i("getFirmwareFile savePath: " + savePath);
                    // The file is always saved as "lock_ota.zip" under savePath, so each download
                    // uses the same file name there.
                    HttpMethod4C.downloadFile(mContext, fileOtaInfo.getUrl(), "lock_ota.zip", savePath, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onError(int i, String s) {
                            MyLogger.ddLog(TAG).i("code " + i + " error:" + s);
                            if (i == 4007) {
                                callback.onError(2006, YDCode.toString(2006));
                            } else if (i == 4018) {
                                callback.onError(2007, YDCode.toString(2007));
                            } else {
                                callback.onError(2001, YDCode.toString(2001));
                            }
                        }

                        @Override
                        public void onSuccess(Object... objects) {
                            //两个参数时为下载进度
                            if (objects.length == 2) {
                                int progress = (int) objects[0];
                                int totalSize = (int) objects[1];
                                // Percentage of bytes received, sent as text. For example, 512 of
                                // 2048 gives 25.0 and is reported as "25.0". Float division means
                                // a zero total yields Infinity or NaN rather than an exception.
                                float p = progress * 100.0F / totalSize;
                                callback.onStage(-6000, p + "");
                            } else {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onWrong(String s) {

                        }
                    });
                } else {
                    //已经是最新版本
                    callback.onError(3005, YDCode.toString(3005));
                }
            }

            @Override
            public void onWrong(String s) {
                callback.onError(2003, s);
            }
        });
    }

    @Override
    public void getFirmwareFileFromOther(String m_url, final String savePath, final YDCallback.CommonCallback<Void> callback) {
        MyLogger.ddLog(TAG).i("-------------call api getFirmwareFileFromOther-------------");
        //获取更新文件
        MyLogger.ddLog(TAG).i("getFirmwareFileFromOther savePath: " + savePath);
        // No version check: whatever m_url points to is downloaded to savePath as "lock_ota.zip".
        HttpMethod4C.downloadFile(mContext, m_url, "lock_ota.zip", savePath, new HttpInterface.GeneralCallback() {
            @Override
            public void onError(int i, String s) {
                MyLogger.ddLog(TAG).i("code " + i + " error:" + s);
                if (i == 4007) {
                    callback.onError(2006, YDCode.toString(2006));
                } else if (i == 4018) {
                    callback.onError(2007, YDCode.toString(2007));
                } else {
                    callback.onError(2001, YDCode.toString(2001));
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                //两个参数时为下载进度
                if (objects.length == 2) {
                    int progress = (int) objects[0];
                    int totalSize = (int) objects[1];
                    // Same percentage as the other download. For example, 300 of 1200 gives 25.0,
                    // reported as stage -6000 with "25.0".
                    float p = progress * 100.0F / totalSize;
                    callback.onStage(-6000, p + "");
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onWrong(String s) {

            }
        });
    }

}
