/*
 * Runs a multi-step Bluetooth LE firmware update of a door lock and shows the combined progress on
 * a ring. The Intent supplies an OTA zip path and a LockInfo. The page resolves the lock's MAC
 * address, unzips the package, parses the meta list, then reaches the lock in one of three ways:
 * it uses an existing connection, waits for a pending one, or scans. It then reads the lock's
 * versions. Each version read picks the next image to send. After an image finishes, the page
 * reads the versions again, at once or after a wait and a rescan, until no image matches; it then
 * syncs the versions to the server and leaves. Prepare, progress, connection and error results
 * arrive as EventBus events on the main thread. Toasts, status text and the timeout go through a
 * Handler that holds the activity weakly.
 */
package com.norbetro.valtetro.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.FileUtil;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.ota.BleConnectionEvent;
import com.norbetro.ydbleapi.ota.OtaErrorEvent;
import com.norbetro.ydbleapi.ota.OtaPrepareEvent;
import com.norbetro.ydbleapi.ota.OtaProgressEvent;
import com.norbetro.ydbleapi.stack.CRC16;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门锁OTA进度页
 */

public class LockOtaProgressActivity extends BaseActivity{
    private static final String TAG = "LockOtaProgressActivity";
    /**
     * Message codes for mUIHandler: the green and red codes choose the toast style, the overtime
     * code opens the timeout dialog, and the status code sets tv_status.
     */
    private static final int UI_REFRESH_TOAST_GREEN = 0x1001;
    private static final int UI_REFRESH_TOAST_RED = 0x1002;
    private static final int OTA_PERCENT_RUN_OVERTIME = 0x1003;
    /**
     * UIHandler has no case for this code, so text sent with it through toastShow ends up only in
     * the logs.
     */
    private static final int UI_REFRESH_TOAST_SYS = 0x1004;
    private static final int UI_REFRESH_STATUS = 0x1005;

    /**
     * The zip named by the otaZipFilePath extra; readOtaFile unpacks it into the fixed temp
     * folder.
     */
    private File mOtaFileZip;
    /**
     * Read from the lockinfo extra; its UUID keys every manager call and the SharedPreferences
     * flag written in syncToServerLockInfo.
     */
    private LockInfo mLockInfo;
    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.circle_cat_camera_ota_upgrade_process)
    CirclePercentView circle_cat_camera_ota_upgrade_process;// 自定义圆环进度条
    @BindView(R.id.tv_cat_camera_ota_upgrade_process)
    TextView tv_cat_camera_ota_upgrade_process;// 进度条中间显示的进度
    /**
     * Formats the ring's percentage with no decimal places (set in onCreate).
     */
    private NumberFormat nf;

    /**
     * Created at field initialisation, so it runs on the thread that builds the activity. It is
     * the one queue for toasts, status text, dialogs and delayed rescans.
     */
    private Handler mUIHandler = new UIHandler(this);
    private ToastCommon mToastCommon;
    /**
     * MAC address returned by getCurrentConnectLockInfo. When it is null, the scan callback stops
     * and asks the user to configure the lock first.
     */
    private String targetAddress;
    /**
     * -1 means no transfer is running, so disconnects may trigger rescans. 0 means a transfer has
     * just finished. Any other value is the type of the image being sent. onBleConnectionEvent
     * branches on these values.
     */
    private int mOtaType = -1;
    /**
     * Types of all images planned for this run. It is built from the first version read after
     * initOtaParams and kept across reconnects, so later reads can tell how many steps are done.
     */
    private List<Integer> mOtaSort;
    private float mCurPercent;
    private float mInAllPercent;
    /**
     * Position of the current step in mOtaSort: planned steps minus steps the lock still needs.
     * For example, a plan of 3 with 1 still needed gives index 2.
     */
    private int mOtaIndex;
    /**
     * Counts rescans after GATT status 133 or 19. A successful connect in
     * connectLockForGetLockVersion resets it to 0.
     */
    private int mConnectLockTimes = 0;
    private List<OTA_meta_info> mMetaInfoList = new ArrayList<>();
    /**
     * Image matched for the lock's current versions. onOtaPrepareEvent reuses it to send the start
     * command once the lock has accepted the prepare step.
     */
    private OTA_meta_info mOtaTarget;
    /**
     * Stops the scan callback acting twice. It is set when the target is found or when there is no
     * address to look for.
     */
    private boolean isCancel;
    /**
     * One-shot hook consumed by onBleConnectionEvent; each implementation clears it after acting.
     */
    private ConnectionStateListener mConnectionStateListener;
    /**
     * Set by showDialog so later disconnect events neither retry nor stack more dialogs; scanLock
     * clears it.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_ota_upgrade_progress);
        ButterKnife.bind(this);
        // EventBus注册
        EventBus.getDefault().register(this);

        // The extra must be present: getStringExtra returns null when it is missing, and new
        // File(null) throws a NullPointerException.
        String path = getIntent().getStringExtra("otaZipFilePath");
        mOtaFileZip = new File(path);

        // Must be present too, since mLockInfo.getUuid() is dereferenced a few lines below.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");

        mToastCommon = ToastCommon.createToastConfig();

        nf = NumberFormat.getNumberInstance();
        // 不保留小数
        nf.setMaximumFractionDigits(0);

        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The title bar's left icon asks for confirmation before finishing, the same as the back
        // key in onKeyDown.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    showDialogTwoBtn("提示",
                            "返回会中止升级，确定返回？",
                            new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                    finish();
                                }
                            });
                }
            }
        });

        YDBleManager.getInstance().disBleConnect();

        // Resolves the lock's address from its UUID. Only onSuccess carries the flow on to
        // unzipping. Both failure callbacks show a red toast and leave the page idle.
        YDBleManager.getInstance().getCurrentConnectLockInfo(mLockInfo.getUuid(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... pObjects) {
                // The first result item is the MAC address; it may be null, which the scan
                // callback handles with a "configure first" dialog.
                targetAddress = (String) pObjects[0];

                readOtaFile(mOtaFileZip);
            }

            @Override
            public void onError(int code, String msg) {
                mToastCommon.ToastShow(LockOtaProgressActivity.this, R.drawable.toast_style_red, -1, msg);
            }

            @Override
            public void onWrong(String msg) {
                mToastCommon.ToastShow(LockOtaProgressActivity.this, R.drawable.toast_style_red, -1, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus first, so no BLE event reaches a page that is being torn down.
        super.onDestroy();
        // EventBus注销
        EventBus.getDefault().unregister(this);

        MyLogger.ddLog(TAG).i("onDestroy cancelLeScan");
        YDBleManager.getInstance().cancelLeScan();
        YDBleManager.getInstance().setTransOtaData(false);
        // Removes the pending timeout and delayed scans so none of them can fire after destroy.
        mUIHandler.removeCallbacksAndMessages(null);
        // Nulls two callback fields on the singleton manager, which outlives this page.
        YDBleManager.getInstance().mConnectGattCallback = null;
        YDBleManager.getInstance().mGetLockVersionInfoCallback = null;
        // Disconnects only when the manager is connected to this lock's UUID.
        if (YDBleManager.getInstance().isConnect(mLockInfo.getUuid())) {
            YDBleManager.getInstance().disconnect();
        }
    }

    /**
     * 解压 ota 总的zip包 获取meta
     */
    public void readOtaFile(File otaFileZip) {
        // The meta file, not the zip, decides which images exist and what order they run in.
        Gson gson = new Gson();

        String srcDir = otaFileZip.getAbsolutePath();

        // Every image path in sendStartOtaCmd is built from this same folder, so the file names in
        // the meta list must match files in the zip root.
        String destDir = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp";
        MyLogger.ddLog(TAG + "_CEN").e("upzip Path is: " + destDir);
        // 解压一次先 创建文件夹
        FileUtil.createDir(destDir);
        // 解压
        FileUtil.upZipFile(srcDir, destDir);

        String metaFileName = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp/MI_META.txt";

        // A missing or unreadable meta file only shows a toast. In both cases the page stays open
        // and idle.
        if (FileUtil.isExist(new File(metaFileName)))
        {
            try {
                String metaJson = FileUtil.readFile(metaFileName);
                MyLogger.ddLog(TAG + "_CEN").e("metaJson is: " + metaJson);
                // Parses the JSON array into the list from which VersionUtils.matchOtaFile and
                // getOtaSort choose images.
                mMetaInfoList = gson.fromJson(metaJson, new TypeToken<List<OTA_meta_info>>() {
                }.getType());
                MyLogger.ddLog(TAG).e("mMetaInfoList is: " + mMetaInfoList.toString());

                // Turns off the manager's OTA data mode before any new connection or version read
                // for this run.
                YDBleManager.getInstance().setTransOtaData(false);
                // Three cases. If already connected to this lock, read its versions at once. If
                // it is connecting, another page's connection is pending, so wait for its event.
                // Otherwise, scan.
                if (YDBleManager.getInstance().getmBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTED &&
                        (YDBleManager.getInstance().isConnect(mLockInfo.getUuid()))) {  // 蓝牙连接上了，而且连接的是这个设备 才走这个分支
                    
                    // Clears mOtaSort and the percentages, so the coming version read builds a
                    // fresh plan.
                    initOtaParams();

                    getLockVersionInfo();
                } else if (YDBleManager.getInstance().getmBleConnectState() == YDBleManager.BLE_CONNECT_STATE_CONNECTING) {
                    toastShow(UI_REFRESH_TOAST_SYS, "此刻正在等待蓝牙连接的回调(非当前页发起的蓝牙连接)");
                    // onBleConnectionEvent calls this listener when the pending connection
                    // reports. A connect reads versions; a failure resets the run state and scans.
                    mConnectionStateListener = new ConnectionStateListener() {
                        @Override
                        public void onConnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接上了,非当前页发起的蓝牙连接) -- 获取门锁版本信息");
                            initOtaParams();
                            getLockVersionInfo();
                            mConnectionStateListener = null;
                        }

                        @Override
                        public void onDisconnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接失败,非当前页发起的蓝牙连接) -- 扫描门锁");

                            initOtaParams();
                            scanLock();
                            mConnectionStateListener = null;
                        }
                    };
                    // Ten-second fallback. If no connection event consumed the listener, the
                    // runnable clears it and scans. If an event already did,
                    // mConnectionStateListener is null and the runnable does nothing.
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mConnectionStateListener != null) {
                                mConnectionStateListener = null;
                                toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调等了10s依然未回来 -- 扫描门锁");

                                scanLock();
                            }
                        }
                    }, 10000);
                } else {
                    initOtaParams();

                    scanLock();
                }

            } catch (IOException e) {
                e.printStackTrace();
                toastShow(UI_REFRESH_TOAST_RED, "meta 信息读取失败");
            }
        }
        else
        {
            Toast.makeText(mContext, "meta 信息不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 扫描锁
     */
    public void scanLock() {
        // SYS-level text is only logged; the status line is what the user sees.
        toastShow(UI_REFRESH_TOAST_SYS, "开始扫描门锁");
        setStatusTxt("正在连接门锁...");

        // Reset so this scan's callback acts on the target again and disconnect handling is active
        // again.
        isCancel = false;
        isError = false;

        YDBleManager.getInstance().disBleConnect();

        // Scans with a limit of 40, in units the manager defines. onScanStop treats the end of the
        // scan as "device not found" and finishes the page when OK is tapped.
        YDBleManager.getInstance().startLeScan(40, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {

            }

            @Override
            public void onDeviceFounded(BluetoothDevice pDevice) {
                // A null mLockInfo or an already handled result ignores the remaining devices the
                // scan reports.
                if (mLockInfo == null) {
                    return;
                }

                if (isCancel) return;

                // Without a bound address there is nothing to match. The scan stops, and a dialog
                // finishes the page on OK; isCancel keeps further reports from opening more
                // dialogs.
                if (targetAddress == null) {
                    MyLogger.ddLog(TAG).i("请先配置门锁 cancelLeScan");
                    YDBleManager.getInstance().cancelLeScan();
                    // 没有绑定蓝牙，先配置门锁
                    showDialog("提示", "请先去配置门锁", new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    isCancel = true;
                    return;
                }

                // Matches by MAC address. isCancel is set before stopping the scan, so a repeated
                // report of the same device cannot start a second connection.
                if (targetAddress.equals(pDevice.getAddress()) && !isCancel) {
                    isCancel = true;
                    MyLogger.ddLog(TAG).i("发现设备 cancelLeScan");
                    YDBleManager.getInstance().cancelLeScan();

                    // Starts the connection on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectLockForGetLockVersion();
                        }
                    });
                }
            }

            @Override
            public void onScanCancel() {

            }

            @Override
            public void onScanStop() {
                showDialog("提示", "找不到设备", new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 获取锁的版本信息之前，首先连接锁以便于发送后续指令
     */
    public void connectLockForGetLockVersion() {
        toastShow(UI_REFRESH_TOAST_SYS, "开始连接门锁 " + targetAddress);

        YDBleManager.getInstance().connectGattByMac(mContext, targetAddress, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(final int status, final String msg) {

            }

            @Override
            public void onSuccess(final Object... pObjects) {
                // A successful connection clears the retry count used for status 133/19
                // disconnects.
                mConnectLockTimes = 0;
                Log.i(TAG, "connectGattByMac 连接上门锁");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLockVersionInfo();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // While fewer than three retries are counted, this installs a listener and waits
                // for the next BleConnectionEvent: a connect reads versions, a disconnect resets
                // the run and rescans. Otherwise the disconnect branch of onBleConnectionEvent
                // decides.
                if (mConnectLockTimes < 3) {
                    mConnectionStateListener = new ConnectionStateListener() {
                        @Override
                        public void onConnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接上了,当前页面发起的，基本不走这) -- 获取门锁版本信息");
                            initOtaParams();
                            getLockVersionInfo();
                            mConnectionStateListener = null;
                        }

                        @Override
                        public void onDisconnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接失败，当前页面发起的) -- 扫描门锁");
                            initOtaParams();
                            scanLock();
                            mConnectionStateListener = null;
                        }
                    };
                }
            }
        });
    }

    /**
     * 获取锁的版本信息
     */
    public void getLockVersionInfo() {
        toastShow(UI_REFRESH_TOAST_SYS, "开始获取门锁版本信息");
        setStatusTxt("正在获取门锁版本信息...");

        YDBleManager.getInstance().getLockInfoForVersion(this, mLockInfo.getUuid(), new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int status, final String msg) {
                // Progress reports from the version read are shown as red toasts with their status
                // code.
                toastShow(UI_REFRESH_TOAST_RED, status + " " + msg);
            }

            @Override
            public void onSuccess(final Object... pObjects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The third result item is the LockStatusInfo; its seven version strings
                        // drive image matching and the plan.
                        LockStatusInfo lockStatusInfo = (LockStatusInfo) pObjects[2];

                        MyLogger.ddLog(TAG).i(new Gson().toJson(lockStatusInfo));

                        String mAppName = lockStatusInfo.getApp_version();
                        String mBleName = lockStatusInfo.getBle_version();
                        String mHardwareName = lockStatusInfo.getHardware_version();
                        String mFpName = lockStatusInfo.getFp_version();
                        String mMediaName = lockStatusInfo.getMedia_version();
                        String mKernelName = lockStatusInfo.getKernel_version();
                        String mLockbodyName = lockStatusInfo.getLockbody_version();

                        // A null result means no image in the meta list applies to these versions,
                        // so the update is complete.
                        mOtaTarget = VersionUtils.matchOtaFile(mMetaInfoList, mAppName, mBleName, mHardwareName, mFpName, mMediaName, mKernelName, mLockbodyName);

                        // The plan is built only once per run (mOtaSort is null only after
                        // initOtaParams), so later reads keep the original plan length.
                        if (mOtaSort == null) {
                            mOtaSort = VersionUtils.getOtaSort(lockStatusInfo, mMetaInfoList);
                            MyLogger.ddLog(TAG).i("本回OTA流程：" + new Gson().toJson(mOtaSort) +  "  总共ota："+  mOtaSort.size() + "次");
                        }

                        // Counts the steps still needed. For example, with plan [6,1,7] and the
                        // BLE image already done, the lock needs 2 steps, so mOtaIndex = 3 - 2 =
                        // 1.
                        int mCurOtaTimes = VersionUtils.getOtaSort(lockStatusInfo, mMetaInfoList).size();
                        if (mOtaSort != null) {
                            mOtaIndex = mOtaSort.size() - mCurOtaTimes;
                        } else {
                            mOtaIndex = 0;
                        }

                        // With nothing left to send, the final versions go to the server.
                        // Otherwise the next image starts, but only while the manager reports a
                        // connection.
                        if (mOtaTarget == null) {
                            syncToServerLockInfo(lockStatusInfo);
                        } else {
                            if (YDBleManager.getInstance().isConnect()) {
                                startOta(mOtaTarget);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                toastShow(UI_REFRESH_TOAST_RED, code + " " + msg);
            }
        });
    }

    /**
     * 同步版本信息到服务端
     */
    public void syncToServerLockInfo(LockStatusInfo lockStatusInfo) {
        // Key is "set_used" plus the UUID from character 10 on. substring throws if the UUID is
        // shorter than 10 characters.
        SPUtil.getInstance(mContext).put("set_used" + mLockInfo.getUuid().substring(10), true);
        // On success: a green toast, then after 2 s a return to LockSettingActivity. CLEAR_TOP
        // with SINGLE_TOP removes the pages above it and reuses the existing instance.
        GlobalParam.gHttpMethod.syncToServerLockVersionInfo(this, mLockInfo.getUuid(), lockStatusInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... pObjects) {
                toastShow(UI_REFRESH_TOAST_GREEN, "OTA成功");

                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LockSettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }, 2000);
            }

            @Override
            public void onError(int code, String msg) {
                toastShow(UI_REFRESH_TOAST_RED, code + " " + msg);

                // Even when the sync fails, a non-empty plan means images were sent, so success is
                // still reported. The page then finishes with result 1000 after 2 s.
                if (mOtaSort != null && mOtaSort.size() != 0) {
                    toastShow(UI_REFRESH_TOAST_GREEN, "OTA成功");
                }

                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1000);
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onWrong(int code, String msg) {
                toastShow(UI_REFRESH_TOAST_RED, code + " " + msg);

                if (mOtaSort != null && mOtaSort.size() != 0) {
                    toastShow(UI_REFRESH_TOAST_GREEN, "OTA成功");
                }

                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1000);
                        finish();
                    }
                }, 2000);
            }
        });

        // Runs as soon as the request has been issued, not after its response.
        FileUtil.deleteFolder(FileUtils.getSDcardPath(mContext) + "/valtetro_ota_origin");
    }

    /**
     * 开始 OTA
     */
    public void startOta(OTA_meta_info target) {
        mOtaType = target.getOta_type();
        // Unsigned images of all five types go straight to the start command. Signed app, diff and
        // fingerprint images first send a prepare command; onOtaPrepareEvent then sends the start
        // for mOtaTarget. Types other than these five do nothing.
        if (target.getOta_type() == VersionUtils.OTA_TYPE_APP) {  // OTA app
            if (target.getHash_bytes() == null || target.getHash_bytes().isEmpty()) {
                toastShow(UI_REFRESH_TOAST_SYS, "ota app 不带签名");
                sendStartOtaCmd(target);
            } else {
                toastShow(UI_REFRESH_TOAST_SYS, "ota app 带签名");
                YDBleManager.getInstance().sendPrepareOtaCmd(mLockInfo.getUuid(), target);
            }
        } else if (target.getOta_type() == VersionUtils.OTA_TYPE_BLE) { // OTA ble zip
            if (target.getHash_bytes() == null || target.getHash_bytes().isEmpty()) {
                toastShow(UI_REFRESH_TOAST_SYS, "ota ble 不带签名");
                sendStartOtaCmd(target);
            } else {
                toastShow(UI_REFRESH_TOAST_SYS, "ota ble 带带签名");

                // A signed BLE image skips the prepare step. The hash and three signature strings
                // are joined in this order and handed to the manager before the start command.
                String signVerifyStr = target.getHash_bytes() + target.getSign_1_bytes() + target.getSign_2_bytes() + target.getSign_3_bytes();
                YDBleManager.getInstance().setSignVerifyStr(signVerifyStr);

                sendStartOtaCmd(target);
            }
        } else if (target.getOta_type() == VersionUtils.OTA_TYPE_DIFF) {
            if (target.getHash_bytes() == null || target.getHash_bytes().isEmpty()) {
                toastShow(UI_REFRESH_TOAST_SYS, "ota Diff 不带签名");
                sendStartOtaCmd(target);
            } else {
                toastShow(UI_REFRESH_TOAST_SYS, "ota Diff 带带签名");
                YDBleManager.getInstance().sendPrepareOtaCmd(mLockInfo.getUuid(), target);
            }
        } else if (target.getOta_type() == VersionUtils.OTA_TYPE_FP) { //OTA 指纹
            if (target.getHash_bytes() == null || target.getHash_bytes().isEmpty()) {
                toastShow(UI_REFRESH_TOAST_SYS, "ota FP 不带签名");
                sendStartOtaCmd(target);
            } else {
                toastShow(UI_REFRESH_TOAST_SYS, "ota FP 带带签名");
                YDBleManager.getInstance().sendPrepareOtaCmd(mLockInfo.getUuid(), target);
            }
        } else if (target.getOta_type() == VersionUtils.OTA_TYPE_LOCKBODY) { // OTA 锁体
            if (target.getHash_bytes() == null || target.getHash_bytes().isEmpty()) {
                toastShow(UI_REFRESH_TOAST_SYS, "ota 锁体 不带签名");
                sendStartOtaCmd(target);
            } else {
                toastShow(UI_REFRESH_TOAST_SYS, "ota 锁体 带带签名");
                // Lock-body images take the same start path with or without a hash.
                sendStartOtaCmd(target);
            }
        }
    }

    public void sendStartOtaCmd(OTA_meta_info target) {
        mOtaType = target.getOta_type();
        // The image file must sit in the temp folder under the file name given in the meta entry.
        String otaFilePath = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp/" + target.getFilename();   //app OTA文件路径
        MyLogger.ddLog(TAG + "_CEN").e("app ota file is: " + otaFilePath);

        File appOtaFile = new File(otaFilePath);
        // Reads the whole image into memory to compute the CRC16 sent with the start command.
        byte[] appOtaBytes = FileUtil.getBytesFromFile(appOtaFile);
        int app_crc = CRC16.getCrc(appOtaBytes);

        // Sends UUID, type, version, CRC, path and size; the file length is cast to int.
        YDBleManager.getInstance().sendStartOtaCmd(mLockInfo.getUuid(),
                target.getOta_type(), target.getVersion(),
                app_crc, otaFilePath, (int) appOtaFile.length());
    }

    /**
     * 进度设置
     */
    public void setPercentage(int progress) {
        circle_cat_camera_ota_upgrade_process.setVisibility(View.VISIBLE);
        tv_cat_camera_ota_upgrade_process.setVisibility(View.VISIBLE);

        // Caps the display at 99, so the ring never shows 100%; completion is reported by the
        // "OTA成功" toast.
        if (progress >= 100) {
            progress = 99;
        }

        circle_cat_camera_ota_upgrade_process.setPercent(progress);
        tv_cat_camera_ota_upgrade_process.setText(nf.format(progress) + "%");
    }

    public void initOtaParams() {
        // Leaves mOtaIndex and mConnectLockTimes untouched; mOtaIndex is recomputed on the next
        // version read.
        mOtaType = -1;
        mOtaSort = null;
        mCurPercent = 0;
        mInAllPercent = 0;
    }

    public void setOtaPercentByPriority(float mProgress) {
        // Progress is ignored until a plan exists.
        if (mOtaSort == null || mOtaSort.size() == 0) return;

        // Each progress event restarts a 60-second watchdog; if no event arrives in time,
        // UIHandler shows the timeout dialog. An event at exactly 100 only cancels the watchdog.
        mUIHandler.removeMessages(OTA_PERCENT_RUN_OVERTIME);
        if (mProgress != 100) {
            mUIHandler.sendEmptyMessageDelayed(OTA_PERCENT_RUN_OVERTIME, 60 * 1000);
        }

        // This local shadows the field. It takes the type of the current step from the plan, so
        // mOtaIndex must lie within mOtaSort.
        int mOtaType = mOtaSort.get(mOtaIndex);

        MyLogger.ddLog(TAG).i("ota流程 ：" + new Gson().toJson(mOtaSort)  + "  当前otaType：" + mOtaType + "   当前otaIndex:" + mOtaIndex);

        // Weights per step type: 6 gives 1, 1 gives 3, 7 gives 4, 10 gives 5, 13 gives 6. Any
        // other type falls to the unweighted branch.
        int mOtaWeight = -1;
        if (mOtaType == 1) {
            mOtaWeight = 3;
        } else if (mOtaType == 6) {
            mOtaWeight = 1;
        } else if (mOtaType == 7) {
            mOtaWeight = 4;
        } else if (mOtaType == 10) {
            mOtaWeight = 5;
        } else if (mOtaType == 13) {
            mOtaWeight = 6;
        }

        int mOtaTimes = mOtaSort.size();
        if (mOtaWeight == -1) {
            mCurPercent = mProgress;
            // mInAllPercent is a float, so dividing and multiplying by the int share cancels out
            // up to rounding, and each call adds mProgress / steps to the running total. For
            // example, 2 steps, a total of 20 and progress 50 give 45.
            mInAllPercent = mInAllPercent / (100 / mOtaTimes) * (100 / mOtaTimes) + mProgress / mOtaTimes;

            MyLogger.ddLog(TAG + "_ota").i("mCurPercent:" + mCurPercent +"  mOtaTimes:" + mOtaTimes);
            MyLogger.ddLog(TAG + "_ota").i("mInAllPercent:" + mInAllPercent);

            if (mInAllPercent <= 100) {
                setPercentage((int) mInAllPercent);
            }
        } else {
            mCurPercent = mProgress;

            // Sums the weights of all planned steps; types outside the five add nothing.
            int mAllWeight = 0;
            for(Integer integer : mOtaSort) {
                if (integer == 6) {
                    mAllWeight = mAllWeight + 1;
                } else if (integer == 1) {
                    mAllWeight = mAllWeight + 3;
                } else if (integer == 7) {
                    mAllWeight = mAllWeight + 4;
                } else if (integer == 10) {
                    mAllWeight = mAllWeight + 5;
                } else if (integer == 13) {
                    mAllWeight = mAllWeight + 6;
                }
            }

            // Percent of the ring per weight unit. For example, plan [6,1] has weight 4, so one
            // unit is 25.
            float unitPercent = (float) 100 / (float)  mAllWeight;

            // The total is finished steps at full weight plus the current step's share. With plan
            // [6,1], index 1 and progress 40: done = (int)(1*25) = 25, current =
            // round(40*25*3/100) = 30, total 55.
            if (mOtaIndex > 0) {
                mInAllPercent = 0;
                for(int i = 0; i < mOtaIndex; i++) {
                    int type = mOtaSort.get(i);
                    int p= -1;
                    if (type == 6) {
                        p = (int) (1 * unitPercent);
                        MyLogger.ddLog(TAG).i("已经ota了蓝牙 所占百分比：" + p);
                    } else if (type == 1) {
                        p = (int) (3 * unitPercent);
                        MyLogger.ddLog(TAG).i("已经ota了主控 所占百分比：" + p);
                    } else if (type == 7) {
                        p = (int) (4 * unitPercent);
                        MyLogger.ddLog(TAG).i("已经ota了指纹 所占百分比：" + p);
                    } else if (type == 10) {
                        p = (int) (5 * unitPercent);
                        MyLogger.ddLog(TAG).i("已经ota了差分包 所占百分比：" + p);
                    } else if (type == 13) {
                        // p is -1 only for the log line; the lock-body step then counts at weight
                        // 6.
                        p = -1;
                        MyLogger.ddLog(TAG).i("已经ota了锁体 所占百分比：" + p);
                        p = (int) (6 * unitPercent);
                    }

                    if (p != -1) {
                        mInAllPercent = mInAllPercent + p;
                    }
                }

                mInAllPercent = mInAllPercent + Math.round(mProgress * unitPercent * (float) mOtaWeight / 100);
            } else {
                mInAllPercent = Math.round(mProgress * unitPercent * (float) mOtaWeight / 100);
            }

            MyLogger.ddLog(TAG + "_ota").i("priority mCurPercent:" + mCurPercent +"  mOtaTimes:" + mOtaTimes);
            MyLogger.ddLog(TAG + "_ota").i("priority mInAllPercent:" + mInAllPercent);

            // Totals above 100 are dropped rather than shown.
            if (mInAllPercent <= 100) {
                setPercentage((int) mInAllPercent);
            }
        }
    }

    public void toastShow(int level, String content) {
        // Logs first, then hands the text to mUIHandler, so callbacks on any thread can use it.
        MyLogger.ddLog(TAG).i(content);
        Log.i(TAG, content);
        Message bleCallbackResp = new Message();
        bleCallbackResp.what = level;
        bleCallbackResp.obj = content;
        mUIHandler.sendMessage(bleCallbackResp);
    }

    public void showDialog(final String title, final String content, final DialogUtils.OKListener okListener) {
        // Sets isError at once, before the dialog is posted, so disconnect events arriving
        // meanwhile neither retry nor open another dialog.
        isError = true;
        // A posted Runnable is run directly by the Handler and bypasses handleMessage, so the
        // isFinishing check there does not apply to it.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils dialogUtils = new DialogUtils(mContext);
                dialogUtils.setTitle(title);
                dialogUtils.setContent(content);
                dialogUtils.setOkBtnText("确定");
                dialogUtils.setOkListener(okListener);
                dialogUtils.show();

                MyLogger.ddLog(TAG).i(content);
                Log.i(TAG, content);
            }
        });
    }

    public void showDialogTwoBtn(final String title, final String content, final DialogUtils.OKListener okListener) {
        // Only OK runs the listener; Cancel has none.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils dialogUtils = new DialogUtils(mContext);
                dialogUtils.setTitle(title);
                dialogUtils.setContent(content);
                dialogUtils.setOkBtnText("确定");
                dialogUtils.setOkListener(okListener);
                dialogUtils.setCancelBtnText("取消");
                dialogUtils.setCancelListener(null);
                dialogUtils.show();

                MyLogger.ddLog(TAG).i(content);
                Log.i(TAG, content);
            }
        });
    }

    public void setStatusTxt(String str) {
        // Routed through mUIHandler so callers off the main thread can change tv_status.
        Message bleCallbackResp = new Message();
        bleCallbackResp.what = UI_REFRESH_STATUS;
        bleCallbackResp.obj = str;
        mUIHandler.sendMessage(bleCallbackResp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaPrepareEvent(OtaPrepareEvent prepareEvent) {
        // Runs after a prepare command for a signed app, diff, fingerprint or lock-body image; it
        // sends the start command for the stored target. Other types are ignored.
        int otaType = prepareEvent.getOtaType();
        if (otaType == 1) {
            sendStartOtaCmd(mOtaTarget);
        } else if (otaType == 10) {
            sendStartOtaCmd(mOtaTarget);
        } else if (otaType == 7) {
            sendStartOtaCmd(mOtaTarget);
        } else if (otaType == 13) {
            sendStartOtaCmd(mOtaTarget);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaProgressEvent(OtaProgressEvent otaProgressEvent) {

        MyLogger.ddLog(TAG).e("onOtaProgressEvent-" + otaProgressEvent.getShowType() + "---" + otaProgressEvent.getOtaType());

        // showType 1 is a progress report, 2 a finished image, 3 a failure, 4 the lock updating on
        // its own with no percentage to show.
        if (otaProgressEvent.getShowType() == 1) {
            setStatusTxt("设备升级过程中...");

            setOtaPercentByPriority(otaProgressEvent.getProgress());

        } else if (otaProgressEvent.getShowType() == 2) {
            // After a fingerprint image, the versions are read again at once over the current
            // connection, with no rescan.
            if (otaProgressEvent.getOtaType() == VersionUtils.OTA_TYPE_FP) {
                getLockVersionInfo();
            } else {
                // 0 marks a finished transfer, so the disconnect while the lock restarts is only
                // logged.
                mOtaType = 0;

                Log.i(TAG, "OTA_TYPE " + otaProgressEvent.getOtaType() + "showProgerss成功");
                // Waits before rescanning and resets mOtaType to -1 so that retries on disconnect
                // resume: 35 s for model DSL-C09, otherwise 60 s.
                if ("DSL-C09".equalsIgnoreCase(mLockInfo.getModel())) {

                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOtaType = -1;
                            Log.i(TAG, "ota之后 扫描 并 连接门锁读取门锁信息");
                            scanLock();
                        }
                    }, 35000);
                }
                else if ("DSL-C09".equalsIgnoreCase(mLockInfo.getModel()))
                {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOtaType = -1;
                            Log.i(TAG, "ota之后 扫描 并 连接门锁读取门锁信息");
                            scanLock();
                        }
                    }, 30000);
                }else {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOtaType = -1;
                            Log.i(TAG, "ota之后 扫描 并 连接门锁读取门锁信息");
                            scanLock();
                        }
                    }, 60000);
                }


            }
        } else if (otaProgressEvent.getShowType() == 3) {
            // A failed image ends the run; OK finishes the page.
            showDialog("提示", "升级固件失败 type :" + otaProgressEvent.getOtaType(), new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    finish();
                }
            });
        } else if (otaProgressEvent.getShowType() == 4) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "门锁正在升级请耐心等待");
            // Hides the ring because this stage reports no percentage.
            circle_cat_camera_ota_upgrade_process.setVisibility(View.INVISIBLE);
            tv_cat_camera_ota_upgrade_process.setVisibility(View.INVISIBLE);
            setStatusTxt("设备升级过程中...");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleConnectionEvent(BleConnectionEvent bleConnectionEvent) {
        // A pending one-shot listener takes priority over the default handling of both connect and
        // disconnect.
        if (bleConnectionEvent.isConnected()) {
            toastShow(UI_REFRESH_TOAST_SYS, "连接上门锁");
            if (mConnectionStateListener != null) {
                mConnectionStateListener.onConnect();
            }
        } else {
            toastShow(UI_REFRESH_TOAST_SYS, "断开连接");
            if (mConnectionStateListener != null) {
                mConnectionStateListener.onDisconnect();
            } else {
                // After an error dialog, further disconnects are ignored.
                if (isError) return;

                // With GATT status 133 or 19 and no transfer running, the page rescans while the
                // count is 0 to 3, so at most four rescans happen before the count stops them.
                // Each successful connect resets the count.
                if (bleConnectionEvent.getStatus() == 133 || bleConnectionEvent.getStatus() == 19) {
                    if (mConnectLockTimes <= 3 && mOtaType == -1) {
                        toastShow(UI_REFRESH_TOAST_SYS, "尝试重新连接门锁 times:" + mConnectLockTimes);
                        mConnectLockTimes++;
                        scanLock();
                    } else {
                        // During BLE (6) or lock-body (13) images, and after a finished transfer
                        // (0), a disconnect is only logged; in any other state it ends the page
                        // through a dialog.
                        if (mOtaType == 6 || mOtaType == 13) {
                            toastShow(UI_REFRESH_TOAST_SYS, "Ota ble 蓝牙断开");
                        } else if (mOtaType == 0) {
                            toastShow(UI_REFRESH_TOAST_SYS, "Ota 结束后的 蓝牙断开");
                        } else {
                            showDialog("提示", "蓝牙连接断开", new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    if (mOtaType == 6 || mOtaType == 13) {
                        toastShow(UI_REFRESH_TOAST_SYS, "Ota ble 蓝牙断开");
                    } else if (mOtaType == 0) {
                        toastShow(UI_REFRESH_TOAST_SYS, "Ota 结束后的 蓝牙断开");
                    } else {
                        showDialog("提示", "蓝牙连接断开", new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaErrorEvent(OtaErrorEvent otaErrorEvent) {
        // Any OTA error from the manager ends the page after OK.
        showDialog("提示", otaErrorEvent.getErrMsg(), new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is not called; the page closes only through the dialog's OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showDialogTwoBtn("提示",
                    "返回会中止升级，确定返回？",
                    new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A one-shot hook for the next BleConnectionEvent, set while the page waits for a connection
     * it did not start itself or for a retry.
     */
    interface ConnectionStateListener {
        void onConnect();
        void onDisconnect();
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages still queued do not keep a
     * destroyed page reachable.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<LockOtaProgressActivity> mActivity;

        public UIHandler(LockOtaProgressActivity activity) {
            mActivity = new WeakReference<LockOtaProgressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages for a collected or finishing activity are dropped.
            final LockOtaProgressActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case UI_REFRESH_TOAST_GREEN:
                    String msg00 = (String) msg.obj;
                    activity.mToastCommon.ToastShow(activity, R.drawable.toast_style, -1, msg00);
                    break;
                case UI_REFRESH_TOAST_RED:
                    String msg01 = (String) msg.obj;
                    activity.mToastCommon.ToastShow(activity, R.drawable.toast_style_red, -1, msg01);
                    break;
                // Posted by the progress watchdog in setOtaPercentByPriority when no progress
                // event arrives for 60 s.
                case OTA_PERCENT_RUN_OVERTIME:
                    activity.showDialog("提示", "升级固件超时", new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            activity.finish();
                        }
                    });
                    break;
                case UI_REFRESH_STATUS:
                    String msg02 = (String) msg.obj;
                    activity.tv_status.setText(msg02);
                    break;
            }
        }
    }
}
