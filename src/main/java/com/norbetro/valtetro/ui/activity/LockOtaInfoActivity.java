/*
 * Shows whether a lock's firmware needs an update, downloads the update package and hands it to
 * the upgrade page. onCreate reads the lock and an optional FileOtaInfo from the intent. initView
 * and onResume both fetch device info from the server, and a successful reply chains into
 * getOtaInfo, which resets mNeedOta and mFileOtaInfo. judgeNeedOtaAndOtaFileExist repaints the
 * progress-bar button from mNeedOta and whether getOtaPackage finds the zip on storage. Tapping
 * that button either starts getOtaFile or, once the zip exists, opens LockOtaProgressActivity with
 * its path. Text from the network replies reaches the views through mUIHandler, and download
 * progress reaches them through setPercentage.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.FileUtil;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.MyProgressBarView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.ota.FileOtaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 门锁 OTA 信息页
 */
public class LockOtaInfoActivity extends BaseActivity {
    private static final int MSG_CONNECT_TIMEOUT = 1001;
    public static final String TAG = "LockOtaInfoActivity";

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_new_content)
    TextView tv_new_content;
    @BindView(R.id.custom_pgb)
    MyProgressBarView custom_pgb;

    private boolean isContinueOTA;

    private ToastCommon mToastCommon;

    private LockInfo mLockInfo;

    /**
     * Starts true only when the intent carried a FileOtaInfo; the server's answer in getOtaInfo
     * overwrites it. It decides the button's look and whether a tap does anything.
     */
    private boolean mNeedOta;   // update or no

    /**
     * Comes first from the intent, then is replaced by every getOtaInfo reply. Its path supplies
     * the zip file name used by getOtaFile and getOtaPackage.
     */
    private FileOtaInfo mFileOtaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_ota);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // The caller must pass a LockInfo under "lockinfo", because its uuid is read on the next
        // line and again in every request.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");

        YDBleManager.getInstance().initialize4C(this, mLockInfo.getUuid());
        YDBleManager.getInstance().stopScanTask();
        boolean isenable = YDBleManager.getInstance().isBluetoothEnabled();

        mFileOtaInfo = (FileOtaInfo) getIntent().getSerializableExtra("fileOtaInfo");

        // Only the left back icon is handled; it closes the page.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        initView();
        // The storage permission is asked for after the view is set up; nothing is downloaded
        // until the user taps the button.
        requestReadWriteExternalStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The server request goes out first, but its reply arrives later. Meanwhile, package info
     * passed in the intent is shown at once: its description is displayed and the button is
     * painted as if an update were needed.
     */
    public void initView() {
        getDeviceInfoFromServer();

        if (mFileOtaInfo != null) {
            mNeedOta = true;
            tv_new_content.setText(mFileOtaInfo.getChange_info().getDescription());
            judgeNeedOtaAndOtaFileExist();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground as well as the first start, so the version and
        // update state are refetched after another page has been on top.
        getDeviceInfoFromServer();
    }

    /**
     * 从服务端获取设备的详情，详情中会包含硬件相关的内容，包含各个模块版本号，这里主要获取APP版本号
     */
    private void getDeviceInfoFromServer() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        // With no general parameters the method returns quietly, so getOtaInfo is not reached and
        // the button keeps its current state.
        if (params == null) {
            return;
        }

        params.put("uuid", mLockInfo.getUuid());
        GlobalParam.gHttpMethod.getDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                LockInfo lock = (LockInfo) params[0];
                if (lock != null) {
                    // The hardware info is copied into the existing mLockInfo instead of replacing
                    // it, so the object later passed to AboutLockActivity and
                    // LockOtaProgressActivity carries it.
                    mLockInfo.setHardwareInfo(lock.getHardwareInfo());

                    Message msg = new Message();
                    msg.what = UI_REFRESH_CUR_LOCK_VERSION;
                    msg.obj = lock.getHardwareInfo().getVersions().getApp_version();
                    mUIHandler.sendMessage(msg);
                }

                // The OTA query runs after every successful reply, even when the reply holds no
                // lock; it does not run on error or wrong replies.
                getOtaInfo();
            }

            @Override
            public void onError(int errcode, String errmsg) {
                MyLogger.ddLog(TAG).i("code " + errcode + " error:" + errmsg);
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, errmsg);
            }

            @Override
            public void onWrong(int ret, String msg) {
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, "request wrong:" + ret);
            }
        });
    }

    /**
     * 从服务端获取指定设备的 OTA 信息
     */
    public void getOtaInfo() {
        GlobalParam.gHttpMethod.getLockOtaInfo(this, mLockInfo.getUuid(), new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                int lock_need_ota = (int) params[0];
                // The server flag counts as an update only when it is exactly 1; for example, 0 or
                // 2 both give false.
                mNeedOta = (lock_need_ota == 1) ? true : false;

                FileOtaInfo fi = (FileOtaInfo) params[1];
                // Stored even when no update is needed, so getOtaPackage may still resolve a file
                // name from it.
                mFileOtaInfo = fi;
                if (mNeedOta) {
                    Message msg = new Message();
                    msg.what = UI_REFRESH_UPDATE_DESCRIPTION;
                    // The text is posted through mUIHandler, which handles messages on the thread
                    // that created the activity and skips them once the page is finishing.
                    msg.obj = fi.getChange_info().getDescription();
                    mUIHandler.sendMessage(msg);
                }
                judgeNeedOtaAndOtaFileExist();
            }

            @Override
            public void onError(int errcode, String errmsg) {
                MyLogger.ddLog(TAG).i("code " + errcode + " error:" + errmsg);
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, errmsg);
            }

            @Override
            public void onWrong(int ret, String msg) {
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, "request wrong:" + ret);
            }
        });
    }

    /**
     * Clearing mOtaFile re-enables progress drawing for this download. The zip name comes from
     * mFileOtaInfo's path, the same way getOtaPackage derives its lookup name.
     */
    public void getOtaFile(final FileOtaInfo info) {
        mOtaFile = null;
        String[] strs = mFileOtaInfo.getPath().split("/");
        String file_name = strs[strs.length - 1] + ".zip";

        GlobalParam.gHttpMethod.downloadFile(this, info.getUrl(), file_name, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Two parameters mean a progress tick of (bytes so far, total); one parameter
                // means the finished File.
                if (params.length == 2) {
                    int cur = (int) params[0];
                    int total = (int) params[1];
                    // For example, cur 512 and total 2048 give 25.0. The division is in float, so
                    // a total of 0 yields Infinity or NaN rather than an exception.
                    float per = cur * 100f / total;

                    // Once the finished file is set, late progress ticks no longer redraw the bar.
                    if (mOtaFile == null) {
                        setPercentage(per);
                    }
                } else {
                    // 下载完成
                    mOtaFile = (File) params[0];
                    // Repaints the button; if getOtaPackage now finds the zip, the bar switches to
                    // the upgrade-now state.
                    judgeNeedOtaAndOtaFileExist();
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                MyLogger.ddLog(TAG).i("code " + errcode + " error:" + errmsg);
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, errmsg);
            }

            @Override
            public void onWrong(int ret, String msg) {
                mToastCommon.ToastShow(LockOtaInfoActivity.this, R.drawable.toast_style_red, -1, "request wrong:" + ret);

            }
        });
    }

    /**
     * Returns the local zip only if it already exists, and null when there is no package info or
     * no file. For example, path "ota/lock/v2" maps to <sdcard>/valtetro_ota_origin/v2.zip. Java's
     * split drops trailing empty strings, so a path ending in "/" still uses its last real
     * segment.
     */
    public File getOtaPackage() {
        if (mFileOtaInfo == null) return null;

        String[] strs = mFileOtaInfo.getPath().split("/");
        String file_name = strs[strs.length - 1] + ".zip";

        String fullpath = FileUtil.getSDcardPath(this) + "/" + "valtetro_ota_origin" + "/" + file_name;
        File toOpen = new File(fullpath);
        if (FileUtil.isExist(toOpen) == true) {
            return toOpen;
        } else {
            return null;
        }
    }

    /**
     * Each call forces the downloading state before setting the value, so the first progress tick
     * switches the bar out of its start state.
     */
    public void setPercentage(float percentage) {
        custom_pgb.setState(MyProgressBarView.STATE_DOWNLOADING);
        custom_pgb.setPercentage(percentage);
    }

    /**
     * Message codes understood by mUIHandler; msg.obj carries the payload for each.
     */
    private static final int UI_REFRESH_CUR_LOCK_VERSION = 0x1000;
    private static final int UI_REFRESH_NEW_LOCK_VERSION = 0x1001;
    private static final int UI_REFRESH_UPDATE_DESCRIPTION = 0x1002;
    private static final int UI_REFRESH_UPDATE_PROGRESS = 0x1003;

    /**
     * The handler is created with the activity, so it binds to that thread's looper. Messages that
     * arrive after finish() are dropped, so late server replies do not touch a closing page.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (null == LockOtaInfoActivity.this){
                return;
            }
            if (LockOtaInfoActivity.this.isFinishing()){
                return;
            }

            switch (msg.what) {
                case UI_REFRESH_CUR_LOCK_VERSION:
                    String cur_version = (String) msg.obj;
                    break;

                case UI_REFRESH_NEW_LOCK_VERSION:
                    String new_version = (String) msg.obj;
                    break;

                case UI_REFRESH_UPDATE_DESCRIPTION:
                    String description = (String) msg.obj;
                    tv_new_content.setText(description);
                    break;

                case UI_REFRESH_UPDATE_PROGRESS:
                    // The sender must put a boxed Float in msg.obj; any other type makes this cast
                    // throw.
                    float per = (float) msg.obj;
                    setPercentage(per);
                    break;
            }
        }
    };

    @OnClick(R.id.rl_cur_version)
    public void clickOnCurVersionIntroduction() {
        Intent intent = new Intent(LockOtaInfoActivity.this, AboutLockActivity.class);
        intent.putExtra("lockinfo", mLockInfo);
        // Request code 1000 pairs with onActivityResult, which closes this page when the about
        // page answers with result 1000.
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.rl_new_version)
    public void clickOnNewVersionIntroduction() {

    }

    @OnClick(R.id.rl_new_content)
    public void clickOnNewContent() {

    }

    /**
     * Does nothing when no update is needed. When an update is needed, it opens the upgrade page
     * if the zip is on storage and otherwise starts the download.
     */
    @OnClick(R.id.custom_pgb)
    public void clickOnCustomPgb() {
        File otaFile = getOtaPackage();
        if (mNeedOta) {
            if (otaFile != null) {
                Intent intentPage3 = new Intent();
                intentPage3.putExtra("lockinfo", mLockInfo);
                intentPage3.putExtra("otaZipFilePath", otaFile.getAbsolutePath());
                intentPage3.setClass(this, LockOtaProgressActivity.class);
                startActivity(intentPage3);
            } else {
                getOtaFile(mFileOtaInfo);
            }
        }
    }

    private List<OTA_meta_info> mMetaInfoList = new ArrayList<>();

    /**
     * Null until a download in this page completes; getOtaFile resets it to null before each new
     * download.
     */
    private File mOtaFile = null;

    /**
     * Picks one of three button states. Update needed with zip present gives yellow "upgrade now".
     * Update needed without zip gives a white button with yellow text reading "download now". No
     * update gives a grey "already the latest version".
     */
    public void judgeNeedOtaAndOtaFileExist() {
        File otaFile = getOtaPackage();

        if (mNeedOta) {
            if (otaFile != null) {
                custom_pgb.setState(MyProgressBarView.STATE_DONE);
                custom_pgb.setTxtInDone("立即升级", getResources().getColor(R.color.white));
                custom_pgb.setBgBorderAndInnerBg(getResources().getColor(R.color.valtetro_yellow), getResources().getColor(R.color.valtetro_yellow));
            } else {
                custom_pgb.setState(MyProgressBarView.STATE_UNSTART);
                custom_pgb.setTxtInUnStart("立即下载", getResources().getColor(R.color.valtetro_yellow));
                custom_pgb.setBgBorderAndInnerBg(getResources().getColor(R.color.valtetro_yellow), getResources().getColor(R.color.white));
            }
        }else {
            custom_pgb.setState(MyProgressBarView.STATE_DONE);
            custom_pgb.setTxtInDone("已经是最新版本了", getResources().getColor(R.color.grey_400));
            custom_pgb.setBgBorderAndInnerBg(getResources().getColor(R.color.grey_300), getResources().getColor(R.color.grey_300));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 1000; any other combination leaves the
        // page open.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }

    /**
     * 6.0以上版本需要动态权限
     */
    private void requestReadWriteExternalStoragePermission() {
        /*判断手机android版本是否为6.0及以上*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on Android 6.0 and above. Either permission missing is enough to continue; with
            // both granted nothing happens.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                SPUtil sp = SPUtil.getInstance(this);
                // The flag defaults to true, so only the very first request ever reaches the
                // system prompt directly.
                boolean isFirstRequestAllPermission = (Boolean) sp.get("firstRequestAllPermission", true);
                if (isFirstRequestAllPermission) {
                    // 如果是第一次请求权限
                    sp.put("firstRequestAllPermission", false);
                    // The flag is cleared before asking, so later visits take the rationale branch
                    // even if this prompt is dismissed.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    /*你已经给我“打过勾勾”了，我就不会弹提示框给你了，需要你手动打开*/
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Neither permission wants a rationale after the first request, which
                        // means the system will no longer show its prompt. Instead, a dialog
                        // offers to open this app's settings page.
                        DialogUtils dialog = new DialogUtils(this);
                        dialog.setTitle(getString(R.string.title_hint));
                        dialog.setContent(getString(R.string.hint_alert_set_permission));
                        dialog.setOkBtnText(getString(R.string.set));
                        dialog.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package:" URI points the settings screen at this app's own
                                // details.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        dialog.setCancelBtnText(getString(R.string.lockpattern_continue_button_text));
                        dialog.setCancelListener(new DialogUtils.CancelListener() {
                            @Override
                            public void onCancelClicked() {
                            }
                        });
                        dialog.setOnKeyListener(true);
                        dialog.show();
                    } else {
                        /*否则就弹框给用户*/
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        }
    }
}
