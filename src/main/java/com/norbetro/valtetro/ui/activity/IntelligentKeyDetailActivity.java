/*
 * Shows a smart key's details and drives its firmware upgrade and its removal. onCreate reads the
 * key and lock identifiers from the launching Intent, and each resume refetches the key info and,
 * unless a downloaded file is pending, its OTA status. HTTP callbacks store results in fields and
 * post a message to mUIHandler, whose handleMessage updates the views. The mNeedOTA field links
 * the upgrade steps: the OTA-info reply sets it, a tap on the upgrade frame downloads the file and
 * sets it to 3, and the next tap starts ScanActivity, whose OK result uploads the new version and
 * refreshes the OTA state. Removal goes through the gateway server, or through Bluetooth to the
 * lock followed by the same server call, and the Back key is blocked while it runs.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dialog.suota.activities.ScanActivity;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.IntelligentKeyInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.FileUtils;

public class IntelligentKeyDetailActivity extends BaseActivity {


    /**
     * What values for mUIHandler; callbacks send one of these instead of touching views, so every
     * view update runs in handleMessage.
     */
    private static final int UI_MSG_SHOW_DEVICE_INFO = 1;
    private static final int UI_MSG_SHOW_DEVICE_OTA_INFO = 2;
    private static final int UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_BENGIN = 3;
    private static final int UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_END = 4;
    private static final int UI_MSG_SHOW_DEVICE_DELETE_SUCCESS = 5;
    private static final int UI_MSG_SHOW_DEVICE_DELETE_FAIL = 6;
    private static final int UI_MSG_SHOW_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS = 7;
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to tell a rename
     * result from a finished OTA flash.
     */
    private static final int REQUEST_DEVICE_NAME_MODIFY = 1000;
    private static final int REQUEST_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS = 1001;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_intelligent_key_name)
    TextView tv_intelligent_key_name;
    @BindView(R.id.rl_intelligent_key_device_model_name)
    TextView rl_intelligent_key_device_model_name;
    @BindView(R.id.rl_intelligent_key_device_sn_name)
    TextView rl_intelligent_key_device_sn_name;
    @BindView(R.id.rl_intelligent_key_hardware_name)
    TextView rl_intelligent_key_hardware_name;
    @BindView(R.id.pb_intelligent_key_hardware_upgrade)
    ProgressBar pb_intelligent_key_hardware_upgrade;
    @BindView(R.id.fl_intelligent_key_hardware_upgrade)
    FrameLayout fl_intelligent_key_hardware_upgrade;
    @BindView(R.id.tv_intelligent_key_hardware_upgrade_des)
    TextView tv_intelligent_key_hardware_upgrade_des;
    @BindView(R.id.rl_intelligent_key_battery)
    RelativeLayout rl_intelligent_key_battery;
    @BindView(R.id.tv_intelligent_key_battery)
    TextView tv_intelligent_key_battery;
    /**
     * Identifiers come from the launching Intent in onCreate. mIntelligentKeyId is -1 when the
     * extra is absent, and an empty or "GOD" mParent counts as having no gateway.
     */
    private String mIntelligentKeyUuid;
    private int mIntelligentKeyId;
    private String mParent;
    private String mLockUuid;
    private ToastCommon mToastCommon;
    /**
     * Last key info from the server, null until the first info request succeeds; the OTA flash and
     * the version upload read its hardware info, so they assume a fetch has already succeeded.
     */
    private IntelligentKeyInfo mIntelligentKeyInfo;
    /**
     * OTA state: 0 until the first OTA-info reply, then the server's value, or 3 once the file is
     * downloaded locally. mNeedToVersion and mDownloadVersionPath change only when a reply carries
     * them.
     */
    private int mNeedOTA;
    private String mNeedToVersion;
    private String mDownloadVersionPath;
    private String mBleMac;
    private YDBleManager mYdBleManager;
    /**
     * True while a removal is in progress; onKeyDown swallows Back while it is set, and only the
     * server-unbind callbacks clear it.
     */
    private boolean mIsDeleteSmartKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_key_detail);
        // Binding must follow setContentView so the @BindView fields exist before initView and any
        // callback use them.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mIntelligentKeyUuid = getIntent().getStringExtra("intelligent_key_uuid");
        mIntelligentKeyId = getIntent().getIntExtra("intelligent_key_id", -1);
        mLockUuid = getIntent().getStringExtra("lock_uuid");
        mParent = getIntent().getStringExtra("parent");
        mYdBleManager = YDBleManager.getInstance();
        initView();
        // Lock info is fetched once here; key and OTA info are fetched in onResume, which also
        // runs right after onCreate.
        getLockInfo();
    }

    /**
     * Only the left title-bar icon acts, closing the page; other title-bar views do nothing.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key info is fetched on every resume, so the page refreshes after rename, OTA or a
        // return from settings. The OTA state is kept while a downloaded file waits to be flashed.
        getIntelligentKeyInfo();
        if (mNeedOTA != 3) {
            getIntelligentKeyOTAInfo();
        }
    }


    @OnClick(R.id.rl_device_name)
    public void onNameClicked() {
        // The name shown now is passed as the starting text; the edited name comes back through
        // onActivityResult with REQUEST_DEVICE_NAME_MODIFY.
        Intent intent = new Intent(this, ModifyIntelligentKeyNameActivity.class);
        intent.putExtra("extra_uuid", mIntelligentKeyUuid);
        intent.putExtra("name", tv_intelligent_key_name.getText().toString());
        startActivityForResult(intent, REQUEST_DEVICE_NAME_MODIFY);
    }

    @OnClick(R.id.fl_intelligent_key_hardware_upgrade)
    public void intelligentKeyHardwareUpgrade() {
        // Returns while storage permission is missing, so the user has to tap again after granting
        // it.
        if (!requestReadWriteExternalStoragePermission()) {
            return;
        }

        // 1: new version to download, 2: no upgrade needed, 3: file downloaded, ready to flash
        if (mNeedOTA == 1) {
            getIntelligentKeyOTAFile();
        } else if (mNeedOTA == 2) {
            return;
        } else if (mNeedOTA == 3) {

            Intent intent = new Intent(this, ScanActivity.class);
            // The server MAC is reordered by getSmartKeyMac before ScanActivity gets it; a
            // RESULT_OK from ScanActivity triggers the version upload.
            intent.putExtra("smart_key_mac", getSmartKeyMac(mIntelligentKeyInfo.getHardware_info().getMac()));
            intent.putExtra("smart_key_uuid",mIntelligentKeyUuid);
            startActivityForResult(intent,REQUEST_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS);
        }
    }

    @OnClick(R.id.tv_unbind_intelligent_key)
    public void onUnbind() {
        showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are acted on for the two request codes; the request-code-1 check below
        // runs regardless of RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DEVICE_NAME_MODIFY) {
                // The returned name is shortened with DingUtils for display; the fetch in the
                // following onResume then replaces it with the server nickname.
                String name = data.getStringExtra("intelligent_key_name");
                tv_intelligent_key_name.setText(DingUtils.getLimitLengthName(name));
            }else if (requestCode == REQUEST_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS){
                uploadIntelligentKeyVersionToServer();
            }
        }
        // A result with request code 1 and result code 1 reopens the removal choice.
        if (requestCode == 1 && resultCode == 1) {
            showDialog();
        }
    }


    private void unbindIntelligentKey() {
        BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(IntelligentKeyDetailActivity.this);
        // With no gateway only Bluetooth removal is offered; otherwise the first action removes
        // through the gateway server and the second through Bluetooth.
        if (TextUtils.isEmpty(mParent) || TextUtils.equals(mParent, "GOD")) {
            bottomPopupWnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    unbindIntelligentKeyWithoutGateway();
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        } else {
            bottomPopupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除", "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    unbindIntelligentKeyWithGateway();
                }

                @Override
                public void onSecondActionClicked() {
                    unbindIntelligentKeyWithoutGateway();
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }
    }


    /**
     * 获取智能钥匙详细信息
     */
    private void getIntelligentKeyInfo() {
        // A null parameter set from getGeneralParam skips the request without any message to the
        // user.
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/blekey/v1/info");
        if (params == null) {
            return;
        }
        params.put("uuid", mIntelligentKeyUuid);
        GlobalParam.gHttpMethod.getIntelligentKeyInfo(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The first result element is cast to IntelligentKeyInfo; the views are filled
                // later in mUIHandler.
                mIntelligentKeyInfo = (IntelligentKeyInfo) (result[0]);
                mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_INFO);
            }

            @Override
            public void onError(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");
            }

            @Override
            public void onWrong(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");
            }
        });

    }

    /**
     * 获取智能钥匙是否需要ota 以及ota文件的网络地址
     */
    private void getIntelligentKeyOTAInfo() {

        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/blekey/v1/ota_info");
        if (params == null) {
            return;
        }
        params.put("uuid", mIntelligentKeyUuid);
        GlobalParam.gHttpMethod.getIntelligentKeyOTAInfo(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // result[0] is the OTA state; the target version and file path follow only when
                // the reply has three elements, otherwise the earlier values stay.
                mNeedOTA = (Integer) (result[0]);
                if (result.length == 3) {
                    mNeedToVersion = (String) result[1];//服务器提供的需要升级到的版本
                    mDownloadVersionPath = (String) result[2];//需要升级的版本文件的网络地址，后续网络请求该路径ota文件
                }
                mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_OTA_INFO);
            }

            // Failures are ignored, so mNeedOTA and the upgrade frame keep their previous state.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * 下载智能钥匙ota文件到本地
     */
    private void getIntelligentKeyOTAFile() {
        // The downloading label is posted before the request is built.
        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_BENGIN);
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/blekey/v1/ota_file");
        if (params == null) {
            return;
        }
        // Uses the path from the last OTA-info reply that carried one; it is null if none has.
        params.put("path", mDownloadVersionPath);
        GlobalParam.gHttpMethod.getIntelligentKeyOTAFile(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The bytes go to a local file through FileUtils before mNeedOTA becomes 3; from
                // then on onResume stops refreshing the OTA state, so the ready-to-upgrade label
                // survives a resume.
                FileUtils.writeSmartKeyOtaInFileByRdA((byte[]) result[0], mContext);
                mNeedOTA = 3;
                mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_END);
            }

            @Override
            public void onError(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");
            }

            @Override
            public void onWrong(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 上传智能钥匙版本到服务器
     */
    private void uploadIntelligentKeyVersionToServer() {

        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/blekey/v1/versions");
        if (params == null) {
            return;
        }

        params.put("uuid", mIntelligentKeyUuid);
        // The uploaded app version is the server's target version from OTA info, not a value read
        // from the key; hardware and BLE versions are copied from the cached key info.
        params.put("app_version", mNeedToVersion);
        params.put("hardware_version", mIntelligentKeyInfo.getHardware_info().getVersions().getHardware_version());
        params.put("ble_version", mIntelligentKeyInfo.getHardware_info().getVersions().getBle_version());

        GlobalParam.gHttpMethod.uploadIntelligentKeyVersionToServer(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Success refreshes OTA info, which resets mNeedOTA from the server, and shows a
                // completion toast.
                mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS);
            }

            @Override
            public void onError(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");

            }

            @Override
            public void onWrong(int i, String s) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");

            }
        });
    }

    /**
     * Entry point to the removal choice, used by the unbind button and by onActivityResult.
     */
    public void showDialog() {
        unbindIntelligentKey();
    }

    /**
     * 无网关绑定删除智能钥匙
     */
    private void unbindIntelligentKeyWithoutGateway() {
        // Setting the flag first blocks Back for the whole Bluetooth and server sequence.
        mIsDeleteSmartKey = true;
        if (!isFinishing()) {
            ProgressUtils.showProgress2(this);
        }
        // initialize4C is called with the lock uuid on the same manager singleton before the
        // delete command is sent.
        mYdBleManager.initialize4C(this, mLockUuid);
        mYdBleManager.deleteIntelligentKeyFromLock(this, mLockUuid, GlobalParam.mUserInfo.getPhone(), mIntelligentKeyId, new YDBleCallback.GeneralCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Only error code 6001 hides the progress and posts the failure message; other
                // error codes leave the progress shown.
                if (errorCode == 6001) {
                    ProgressUtils.cancel();
                    mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_DELETE_FAIL);
                }
            }

            @Override
            public void onProgress(int progress, String progressInfo) {
                // On progress code 6034 the handler calls unbindIntelligentKeyWithGateway, so the
                // server record is removed after the lock, and that call clears the flag and the
                // progress.
                if (progress == 6034) {
                    mUIHandler.sendEmptyMessage(UI_MSG_SHOW_DEVICE_DELETE_SUCCESS);
                }
            }

            @Override
            public void onSuccess(Object... value) {

            }

        });
    }

    /**
     * 网络状态下删除智能钥匙
     */
    private void unbindIntelligentKeyWithGateway() {
        mIsDeleteSmartKey = true;
        if (!isFinishing()) {
            ProgressUtils.showProgress2(this);
        }
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/blekey/v1/unbind_device");
        if (params == null) {
            ProgressUtils.cancel();
            return;
        }
        params.put("uuid", mIntelligentKeyUuid);
        GlobalParam.gHttpMethod.unBindIntelligentKey(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Success closes the page; both failure callbacks show the retry dialog, which
                // also closes the page on OK.
                mIsDeleteSmartKey = false;
                ProgressUtils.cancel();
                finish();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("unbindIntelligentKey", "onError");
                mIsDeleteSmartKey = false;
                ProgressUtils.cancel();
                showUnbindFailDialog();
            }

            @Override
            public void onWrong(int i, String s) {
                Log.i("unbindIntelligentKey", "onWrong");
                mIsDeleteSmartKey = false;
                ProgressUtils.cancel();
                showUnbindFailDialog();
            }
        });
    }

    private void showUnbindFailDialog() {
        // Skipped while finishing so no dialog is attached to a closing window.
        if (isFinishing()) {
            return;
        }
        DialogUtils dialogUtils = new DialogUtils(IntelligentKeyDetailActivity.this);
        dialogUtils.setTitle("删除异常，请重新尝试删除，如果删除成功，请忽略本提醒");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the page cannot be left mid-removal; other keys, and
        // Back at other times, pass through.
        if (mIsDeleteSmartKey) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created with the no-argument constructor while the Activity is constructed, so it uses the
     * main thread's Looper and handleMessage runs on the UI thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_SHOW_DEVICE_INFO:

                    if (mIntelligentKeyInfo != null) {
                        tv_intelligent_key_name.setText(mIntelligentKeyInfo.getNickname());
                        // Battery is shown only for keys with a gateway parent, using the same
                        // empty or "GOD" test as unbindIntelligentKey.
                        if (!TextUtils.isEmpty(mParent) && !TextUtils.equals(mParent, "GOD")) {
                            rl_intelligent_key_battery.setVisibility(View.VISIBLE);
                            String power = mIntelligentKeyInfo.getPower();
                            if (!TextUtils.isEmpty(power)) {
                                // Above 10 the text is grey, at 10 or less red; for example "8"
                                // turns red and shows as 8% followed by the current time. An empty
                                // power keeps the previous color.
                                if (Integer.parseInt(power) > 10) {
                                    tv_intelligent_key_battery.setTextColor(Color.parseColor("#FFAAAAAA"));
                                } else {
                                    tv_intelligent_key_battery.setTextColor(Color.parseColor("#FFE82461"));
                                }
                            }
                            tv_intelligent_key_battery.setText(power + "%（今天" + DateUtils.getDateFromHourMin(System.currentTimeMillis()) + ")");
                        } else {
                            rl_intelligent_key_battery.setVisibility(View.GONE);
                        }
                        rl_intelligent_key_device_model_name.setText(mIntelligentKeyInfo.getModel());
                        // These reads assume the reply includes hardware info with its versions.
                        rl_intelligent_key_device_sn_name.setText(mIntelligentKeyInfo.getHardware_info().getSn());
                        rl_intelligent_key_hardware_name.setText(mIntelligentKeyInfo.getHardware_info().getVersions().getApp_version());
                    }
                    break;
                case UI_MSG_SHOW_DEVICE_OTA_INFO:

                    pb_intelligent_key_hardware_upgrade.setProgress(0);
                    tv_intelligent_key_hardware_upgrade_des.setTextColor(Color.parseColor("#FFFF8C00"));
                    // Only states 1 and 2 change the frame: 1 shows it with the download label and
                    // 2 hides it; state 3 leaves the download-finished look in place.
                    if (mNeedOTA == 1) {
                        tv_intelligent_key_hardware_upgrade_des.setText("下载新版本");
                        fl_intelligent_key_hardware_upgrade.setVisibility(View.VISIBLE);
                    } else if (mNeedOTA == 2) {

                        tv_intelligent_key_hardware_upgrade_des.setText("");
                        fl_intelligent_key_hardware_upgrade.setVisibility(View.GONE);
                    }
                    break;
                case UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_BENGIN:

                    pb_intelligent_key_hardware_upgrade.setProgress(0);
                    tv_intelligent_key_hardware_upgrade_des.setTextColor(Color.parseColor("#FFFF8C00"));
                    tv_intelligent_key_hardware_upgrade_des.setText("下载中");

                    break;
                case UI_MSG_SHOW_DEVICE_OTA_FILE_DOWNLOAD_END:

                    // A full bar and white label mark the file as ready; mNeedOTA is already 3
                    // when this message arrives.
                    pb_intelligent_key_hardware_upgrade.setProgress(100);
                    tv_intelligent_key_hardware_upgrade_des.setTextColor(Color.parseColor("#FFFFFFFF"));
                    tv_intelligent_key_hardware_upgrade_des.setText("点击升级");

                    break;
                case UI_MSG_SHOW_DEVICE_DELETE_SUCCESS:
                    // Bluetooth removal from the lock succeeded; the server unbind follows.
                    unbindIntelligentKeyWithGateway();
                    break;
                case UI_MSG_SHOW_DEVICE_DELETE_FAIL:
                    showUnbindFailDialog();
                    break;
                case UI_MSG_SHOW_DEVICE_VERSION_SYNC_TO_SERVER_SUCCESS:
                    getIntelligentKeyOTAInfo();
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "OTA升级全部完成");
                    break;
            }
        }
    };

    /**
     * 发送获取门锁信息的请求
     */
    private void getLockInfo() {
        // Uses the Activity, not the application context, for both the parameters and the call.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        if (params == null) {
            return;
        }
        params.put("uuid", mLockUuid);
        GlobalParam.gHttpMethod.getDeviceInfo(this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... result) {
                LockInfo lockInfo = (LockInfo) result[0];
                if (lockInfo != null) {
                    // Only the lock's MAC is kept from the device info; failures are ignored and
                    // leave mBleMac null.
                    mBleMac = lockInfo.getHardwareInfo().getMac();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 获取智能钥匙mac地址：按字节倒序并以冒号分隔
     *
     * @param mac 服务器返回的mac
     */
    private String getSmartKeyMac(String mac) {
        // Walks two characters at a time from the end, joining them with colons: "A1B2C3D4E5F6"
        // gives pairCount 6 and yields "F6:E5:D4:C3:B2:A1", the break at start 0 stopping before a
        // trailing colon.
        StringBuilder sb = new StringBuilder();
        int end = mac.length();
        int pairCount = mac.length() / 2;
        for (int i = 0; i < pairCount; i++) {
            int start = end - 2;
            sb.append(mac.substring(start, end));
            if (start == 0) {
                break;
            }
            sb.append(":");
            end = start;
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 动态申请READ_EXTERNAL_STORAGE、WRITE_EXTERNAL_STORAGE权限
     * Android 6.0及以上版本才动态申请
     */
    private boolean requestReadWriteExternalStoragePermission() {
        // Below API 23 the permissions are granted at install, so true is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(IntelligentKeyDetailActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(IntelligentKeyDetailActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The stored flag lets only the first call request directly; it is cleared before
                // the request is made.
                boolean firstRequestPermission = (boolean) SPUtil.getInstance(this).get("firstRequestAllPermission", true);
                if (firstRequestPermission) {
                    SPUtil.getInstance(this).put("firstRequestAllPermission", false);
                    ActivityCompat.requestPermissions(
                            (IntelligentKeyDetailActivity.this),
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            0
                    );
                } else {    //直接到应用权限管理里面让用户自己配置权限
                    // When neither permission wants a rationale after an earlier request, this
                    // typically means the user chose not to be asked again, so a dialog leads to
                    // the app's settings page; otherwise the permissions are requested again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(IntelligentKeyDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(IntelligentKeyDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogUtils dialogUtils = new DialogUtils(IntelligentKeyDetailActivity.this);
                        dialogUtils.setTitle(getString(R.string.title_hint));
                        dialogUtils.setContent(getString(R.string.hint_alert_set_permission));
                        dialogUtils.setOkBtnText(getString(R.string.set));
                        dialogUtils.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        dialogUtils.setCancelBtnText(getString(R.string.lockpattern_continue_button_text));
                        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                            @Override
                            public void onCancelClicked() {
                            }
                        });
                        dialogUtils.setOnKeyListener(true);
                        dialogUtils.show();
                    } else {
                        ActivityCompat.requestPermissions(
                                (IntelligentKeyDetailActivity.this),
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                0
                        );
                    }
                }
                // False is returned whether a dialog or a request was shown; the grant result is
                // not awaited here.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
