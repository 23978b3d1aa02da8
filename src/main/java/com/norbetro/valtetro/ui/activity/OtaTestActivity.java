/*
 * Runs a manual, button-driven OTA firmware test against one lock over BLE. onCreate takes the zip
 * path and LockInfo from the intent, resolves the lock's MAC, and unpacks the zip into a temp
 * folder whose MI_META.txt lists the available images. The buttons are meant to be pressed in
 * order. First, scan for that MAC and connect. Next, read the lock's versions to pick the next
 * image (mOtaTarget) and the progress through the update sequence. Last, send the prepare or start
 * command for that image. When no image matches, the versions are synced to the server and the
 * screen moves on to lock settings or finishes with result 1000. Feedback from any thread goes
 * through mUIHandler.
 */
package com.norbetro.valtetro.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.FileUtil;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.stack.CRC16;
import com.norbetro.ydbleapi.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtaTestActivity extends BaseActivity {

    private static final String TAG = "FUCK";

    /**
     * Message.what codes for mUIHandler. Each toast code selects a green or red styled toast or a
     * plain system Toast.
     */
    private static final int UI_REFRESH_TOAST_GREEN = 0x1001;
    private static final int UI_REFRESH_TOAST_RED = 0x1002;
    private static final int OTA_PERCENT_RUN_OVERTIME = 0x1003;
    private static final int UI_REFRESH_TOAST_SYS = 0x1004;
    private ToastCommon mToastCommon;
    private LockInfo mLockInfo;
    private float mInAllPercent;
    private float mCurPercent;
    private File mOtaFileZip;
    private List<OTA_meta_info> mMetaInfoList = new ArrayList<>();
    /**
     * Set once the scan found the lock or was aborted. Later found-device callbacks are then
     * ignored, and onScanStop skips the "not found" dialog.
     */
    private boolean isCancel;
    /**
     * MAC address the manager holds for the lock's uuid. Null means the lock has not been
     * configured on this device.
     */
    private String targetAddress;
    /**
     * -1 until startOta or sendStartOtaCmd records the chosen image's type.
     */
    private int mOtaType = -1;
    private ConnectionStateListener mConnectionStateListener;
    /**
     * Image chosen by the last version read. Null means no entry in the meta list matched the
     * lock's versions.
     */
    private OTA_meta_info mOtaTarget;
    /**
     * Number of sequence steps already done, computed as the first-read sequence length minus the
     * steps still pending.
     */
    private int mOtaIndex;
    /**
     * Update sequence captured on the first version read and then kept, so it measures the whole
     * session.
     */
    private List<Integer> mOtaSort;
    /**
     * Failed connection attempts in a row. A successful connection resets it to 0.
     */
    private int mConnectLockTimes = 0;


    /**
     * Handler built with the no-arg constructor on the main thread, so toasts posted from BLE or
     * HTTP callbacks run on the UI thread. Messages are dropped once the activity is finishing.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (OtaTestActivity.this == null) {
            return;
        }
        if (OtaTestActivity.this.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case UI_REFRESH_TOAST_GREEN:
                mToastCommon.ToastShow(OtaTestActivity.this, R.drawable.toast_style, -1, (String) msg.obj);
                break;
            case UI_REFRESH_TOAST_RED:
                mToastCommon.ToastShow(OtaTestActivity.this, R.drawable.toast_style_red, -1, (String) msg.obj);
                break;
            case UI_REFRESH_TOAST_SYS:
                Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_test);

        // Both extras must be present, since the path goes straight into new File and the uuid is
        // read from LockInfo immediately.
        String filePath = getIntent().getStringExtra("otaZipFilePath");
        mOtaFileZip = new File(filePath);
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        mToastCommon = ToastCommon.createToastConfig();
        targetAddress = YDBleManager.getInstance().getMac(mLockInfo.getUuid());

        // Unzipping and parsing happen synchronously before any button can be pressed, so
        // mMetaInfoList is ready for getLockVersionInfo.
        readOtaFile(mOtaFileZip);
    }

    /**
     * Unzips into <sdcard>/valtetro_f3_temp and parses MI_META.txt into mMetaInfoList. If the meta
     * file is missing or reading it throws IOException, the list keeps its previous contents,
     * which start out empty.
     */
    public void readOtaFile(File otaFileZip) {
        Gson gson = new Gson();

        String fileAbsolutePath = otaFileZip.getAbsolutePath();
        // The same temp folder is where sendStartOtaCmd later reads each image by file name.
        String upZipOutputPath = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp";
        MyLogger.ddLog("FUCK_CEN").e("upzip Path is: " + upZipOutputPath);
        FileUtil.createDir(upZipOutputPath);
        FileUtil.upZipFile(fileAbsolutePath, upZipOutputPath);
        String metaPath = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp/MI_META.txt";
        File metaFile = new File(metaPath);
        if (FileUtil.isExist(metaFile)) {
            //读取meta文件信息
            try {
                String metaJson = FileUtil.readFile(metaPath);//meta json结构的信息
                MyLogger.ddLog("FUCK_CEN").e("metaJson is: " + metaJson);
                // Parses a JSON array of OTA_meta_info and replaces the list wholesale.
                mMetaInfoList = gson.fromJson(metaJson, new TypeToken<List<OTA_meta_info>>() {
                }.getType());//该类型的list集合
                MyLogger.ddLog(TAG).e("mMetaInfoList is: " + mMetaInfoList.toString());
                YDBleManager.getInstance().setTransOtaData(false);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "meta 信息读取失败", Toast.LENGTH_SHORT).show();
                // On a read failure the activity closes, since no image could be chosen.
                finish();
            }
        } else {
            Toast.makeText(mContext, "meta 信息不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /*
* 测试扫描门锁
* */
    @OnClick(R.id.btn_connect_lock)
    public void scanLock() {
        toastShow(UI_REFRESH_TOAST_SYS, "开始扫描门锁");
        isCancel = false;
        YDBleManager.getInstance().startLeScan(20, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {

            }

            @Override
            public void onDeviceFounded(BluetoothDevice device) {
                if (mLockInfo == null || isCancel) {
                    return;
                }
                // No stored MAC for the uuid. The scan is stopped, a dialog whose OK finishes the
                // activity is shown, and isCancel prevents a repeat dialog for later devices.
                if (targetAddress == null) {
                    YDBleManager.getInstance().cancelLeScan();
                    showDialog("提示", "请先去配置门锁", new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    isCancel = true;
                } else {
                    String address = device.getAddress();
                    // isCancel is set before cancelLeScan, so devices reported afterwards and the
                    // scan-stop callback do nothing further.
                    if (targetAddress.equals(address) && !isCancel) {
                        isCancel = true;
                        YDBleManager.getInstance().cancelLeScan();
                        OtaTestActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The connection is started from the UI thread rather than from
                                // the scan callback.
                                connectLockForGetLockVersion();
                            }
                        });
                    }
                }
            }

            @Override
            public void onScanStop() {
                // The scan ended without ever matching the lock's MAC.
                if (!isCancel) {
                    showDialog("提示", "找不到设备", new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onScanCancel() {

            }
        });
    }


    /*获取锁版本号，开始连接锁*/
    public void connectLockForGetLockVersion() {
        toastShow(UI_REFRESH_TOAST_SYS, "开始连接门锁");
        YDBleManager.getInstance().connectGattByMac(mContext, targetAddress, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String message) {
            }

            @Override
            public void onSuccess(Object... args) {
                mConnectLockTimes = 0;
            }

            @Override
            public void onError(int errorCode, String message) {
                // Retries up to three times. The first failure moves the count from 0 to 1 and
                // reconnects, and so on, so the fourth failure in a row (count 3) is shown as a
                // red toast instead.
                if (mConnectLockTimes < 3) {
                    // A fresh listener is stored before each retry. Its callbacks only toast and
                    // clear the field again.
                    mConnectionStateListener = new ConnectionStateListener() {
                        @Override
                        public void onConnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接上了,当前页面发起的，基本不走这) -- 获取门锁版本信息");
                            mConnectionStateListener = null;
                        }

                        @Override
                        public void onDisconnect() {
                            toastShow(UI_REFRESH_TOAST_SYS, "蓝牙连接请求的回调返回后(连接失败，当前页面发起的) -- 扫描门锁");
                            mConnectionStateListener = null;
                        }
                    };
                    mConnectLockTimes++;
                    OtaTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectLockForGetLockVersion();
                        }
                    });
                } else {
                    toastShow(UI_REFRESH_TOAST_RED, errorCode + " " + message);
                }
            }
        });
    }

    /*
* 点击 获取版本信息
* 匹配所有版本信息, 不需要重新扫描
* */

    @OnClick(R.id.btn_get_lock_version)
    public void getLockVersionInfo() {
        toastShow(UI_REFRESH_TOAST_SYS, "开始获取门锁版本信息");
        // Stage reports are shown as red toasts. Success is handled on the UI thread because it
        // touches the shared OTA fields.
        YDBleManager.getInstance().getLockInfoForVersion(this, mLockInfo.getUuid(), new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(final int stage, final String message) {
                toastShow(UI_REFRESH_TOAST_RED, stage + " " + message);
            }

            @Override
            public void onSuccess(final Object... args) {
                OtaTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The third callback argument carries the lock's status with all its
                        // component versions.
                        LockStatusInfo lockStatusInfo = (LockStatusInfo) args[2];
                        Log.i(TAG, new Gson().toJson(lockStatusInfo));
                        String ap = lockStatusInfo.getApp_version();
                        String ble = lockStatusInfo.getBle_version();
                        String hw = lockStatusInfo.getHardware_version();
                        String fp = lockStatusInfo.getFp_version();
                        String media = lockStatusInfo.getMedia_version();
                        String kernal = lockStatusInfo.getKernel_version();
                        String body = lockStatusInfo.getLockbody_version();

                        // The seven version strings are matched against the meta list to choose
                        // the next image, or null when nothing applies.
                        mOtaTarget = VersionUtils.matchOtaFile(mMetaInfoList, ap, ble, hw, fp, media, kernal, body);
                        // Only the first read fixes the full sequence. Later reads compute just
                        // the remaining steps.
                        if (mOtaSort == null) {
                            mOtaSort = VersionUtils.getOtaSort(lockStatusInfo, mMetaInfoList);
                            Log.i(TAG, "本回OTA流程：" + new Gson().toJson(mOtaSort) + "  总共ota：" + mOtaSort.size() + "次");
                        }

                        List<Integer> offerSort = VersionUtils.getOtaSort(lockStatusInfo, mMetaInfoList);
                        int last = offerSort.size();
                        if (mOtaSort != null) {
                            // Done steps equal total steps minus remaining steps. For example, 3
                            // planned with 1 still pending gives mOtaIndex 2.
                            mOtaIndex = mOtaSort.size() - last;
                        } else
                            mOtaIndex = 0;
                        // With nothing left to flash, the lock's current versions are reported to
                        // the server.
                        if (mOtaTarget == null) {
                            syncToServerLockInfo(lockStatusInfo);
                        } else {
                            YDBleManager.getInstance().isConnect();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormessage) {
                toastShow(UI_REFRESH_TOAST_RED, errorcode + " " + errormessage);
            }
        });
    }

    /**
     * Reports versions to the server. On success it shows a success toast, then after 2000 ms
     * opens LockSettingActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance
     * in the task and closes the activities above it. On error or a wrong response it shows the
     * code, then finishes after 2000 ms with result 1000.
     */
    public void syncToServerLockInfo( LockStatusInfo lockStatusInfo) {
        HttpMethods.syncToServerLockVersionInfo(this, mLockInfo.getUuid(), lockStatusInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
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
                },2000);
            }

            @Override
            public void onError(int errorCode, String message) {
                toastShow(UI_REFRESH_TOAST_RED, errorCode + " " + message);
                // A non-empty sequence means at least one image was planned this session, so the
                // upgrade is still announced as successful even though the sync failed.
                if (mOtaSort != null && mOtaSort.size() != 0) {
                    toastShow(UI_REFRESH_TOAST_GREEN, "OTA成功");
                }
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1000);
                        finish();
                    }
                },2000);
            }

            @Override
            public void onWrong(int errorCode, String message) {
                toastShow(UI_REFRESH_TOAST_RED, errorCode + " " + message);
                if (mOtaSort != null && mOtaSort.size() != 0) {
                    toastShow(UI_REFRESH_TOAST_GREEN, "OTA成功");
                }
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1000);
                        finish();
                    }
                },2000);
            }
        });
    }

    /**
     * Needs mOtaTarget from a prior version read. An app image without a hash is started directly,
     * while a signed one only gets the prepare command here. A BLE image with a hash first hands
     * its signature string to the manager, then starts. Other types send nothing.
     */
    @OnClick(R.id.btn_send_ready_cmd)
    public void startOta() {
        OTA_meta_info otaTarget = mOtaTarget;
        mOtaType = otaTarget.getOta_type();

        if (otaTarget.getOta_type() == VersionUtils.OTA_TYPE_APP) {
            //<editor-fold desc="OTA LOCK FOR APP">
            if (otaTarget.getHash_bytes() == null || otaTarget.getHash_bytes().isEmpty())//此ota文件不带签名
            {
                toastShow(UI_REFRESH_TOAST_GREEN, "ota app 不带签名");
                sendStartOtaCmd(otaTarget);//开始OTA指令
            } else {
                toastShow(UI_REFRESH_TOAST_GREEN, "ota app 带签名");
                YDBleManager.getInstance().sendPrepareOtaCmd(mLockInfo.getUuid(), otaTarget);
            }
            //</editor-fold>
        } else if (otaTarget.getOta_type() == VersionUtils.OTA_TYPE_BLE) {
            //<editor-fold desc="OTA LOCK FOR ble">
            if (otaTarget.getHash_bytes() == null || otaTarget.getHash_bytes().isEmpty())//此ota文件不带签名
            {
                toastShow(UI_REFRESH_TOAST_GREEN, "ota ble 不带签名");
                sendStartOtaCmd(otaTarget);
            } else {
                toastShow(UI_REFRESH_TOAST_GREEN, "ota ble 带带签名");
                // The verify string is the hash followed by the three signature parts, in that
                // order.
                String s = otaTarget.getHash_bytes() + otaTarget.getSign_1_bytes() + otaTarget.getSign_2_bytes() + otaTarget.getSign_3_bytes();
                YDBleManager.getInstance().setSignVerifyStr(s);
                sendStartOtaCmd(otaTarget);
            }
            //</editor-fold>
        }
    }

    /**
     * Loads the chosen image from the temp folder by its file name. It computes a CRC16 over the
     * whole file, which is passed in the md5 argument, and sends the start command with the lock
     * uuid, image type, version, path and length.
     */
    public void sendStartOtaCmd(OTA_meta_info otaTarget) {
        mOtaType = otaTarget.getOta_type();

        String otaFilePath = FileUtil.getSDcardPath(this) + "/valtetro_f3_temp/" + otaTarget.getFilename();
        MyLogger.ddLog("FUCK_CEN").e("app ota file is: " + otaFilePath);
        File newFile = new File(otaFilePath);
        int md5 = CRC16.getCrc(FileUtil.getBytesFromFile(newFile));
        int otaFileLength = (int) newFile.length();
        YDBleManager.getInstance().sendStartOtaCmd(mLockInfo.getUuid(), otaTarget.getOta_type(), otaTarget.getVersion(), md5, otaFilePath, otaFileLength);//开始OTA指令
    }

    /**
     * Callable from any thread. The message's what value picks the toast style in mUIHandler, and
     * the text is also written to both logs.
     */
    public void toastShow(int colorType, String message) {
        Message msg = new Message();
        msg.what = colorType;
        msg.obj = message;
        mUIHandler.sendMessage(msg);
        MyLogger.ddLog(TAG).i(message);
        Log.i
                (TAG, message);
    }

    /**
     * Builds and shows the dialog on the main thread through mUIHandler. okListener runs when the
     * OK button is pressed.
     */
    public void showDialog(final String title, final String content, final DialogUtils.OKListener okListener) {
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
                Log.i
                        (TAG, content);
            }
        });
    }

    /**
     * Callback pair stored in mConnectionStateListener during connection retries.
     */
    interface ConnectionStateListener {
        void onConnect();

        void onDisconnect();
    }
}
