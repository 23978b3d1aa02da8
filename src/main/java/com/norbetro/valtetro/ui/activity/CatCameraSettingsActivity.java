/*
 * Shows the name from the cached camera list at once, then on every resume fetches the device
 * record and, for the owner, the OTA status. Both results go to mUIHandler so the views update on
 * the main thread. The fetched DDMDevice also fills the extras of the setting screens, so a row
 * opened before it arrives passes fewer extras. Renames come back through onActivityResult.
 * Unbinding stops the video upload, asks the server, prunes the local camera list and restarts
 * MainActivity in a fresh task.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DDMDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings hub of one camera, opened from the live page with "uuid", "role" and "videoPath". Each
 * row opens the screen of that setting; the owner (role 1) also sees the security settings, the
 * member management and the firmware row. Unbinding removes the camera and returns to the main
 * screen.
 */
public class CatCameraSettingsActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult for the rename screen.
     */
    private static final int REQUEST_MODIFY_NAME = 1000;
    private static final int UI_MSG_DEVICE_INFO = 1;
    private static final int UI_MSG_OTA_STATUS = 2;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.container)
    LinearLayout layout;
    @BindView(R.id.ll_security_settings)
    LinearLayout ll_security_settings;
    @BindView(R.id.rl_remind)
    RelativeLayout rl_remind;
    @BindView(R.id.rl_local_setting)
    RelativeLayout rl_local_setting;
    @BindView(R.id.rl_video_cloud_service)
    RelativeLayout rl_video_cloud_service;
    @BindView(R.id.rl_connect_type)
    RelativeLayout rl_connect_type;
    @BindView(R.id.rl_upgrade)
    RelativeLayout rl_upgrade;
    @BindView(R.id.rl_unbind)
    RelativeLayout rl_unbind;
    @BindView(R.id.rl_cat_camera_member)
    RelativeLayout rl_cat_camera_member;
    @BindView(R.id.rl_quality_guarantee)
    RelativeLayout rl_quality_guarantee;
    @BindView(R.id.tv_cat_camera_name)
    TextView tv_cat_camera_name;
    @BindView(R.id.tv_video_cloud_service)
    TextView tv_video_cloud_service;
    @BindView(R.id.tv_center_name)
    TextView tv_center_name;
    @BindView(R.id.tv_upgrade)
    TextView tv_upgrade;

    private String mUuid;
    private int mRole;
    private String mVideoPath;
    private CatCameraInfo mCatCameraInfo;
    /**
     * Null until the first device-info reply; most row handlers check it before reading from it.
     */
    private DDMDevice mDdmDevice;
    /** Server OTA status: 1 newest, 2 new version, 3 upgrading, 4 check failed. */
    private int mOtaStatus = 2;

    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can land after finish; they are dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Sent only after mDdmDevice has been set, so it is not null here; an empty
                // nickname leaves the current name.
                case UI_MSG_DEVICE_INFO:
                    if (mDdmDevice.getSettings() != null && !TextUtils.isEmpty(mDdmDevice.getSettings().getNickname())) {
                        tv_cat_camera_name.setText(DingUtils.getLimitLengthName(mDdmDevice.getSettings().getNickname()));
                    }
                    break;
                case UI_MSG_OTA_STATUS:
                    if (mOtaStatus == 1) {
                        tv_upgrade.setText("已是最新版本");
                    } else if (mOtaStatus == 3) {
                        tv_upgrade.setText("升级中");
                    } else if (mOtaStatus == 4) {
                        tv_upgrade.setText("检查更新失败");
                    } else {
                        // 2 and any value other than 1, 3 and 4 show the new-version text, and
                        // that is also what the row holds before the check answers.
                        tv_upgrade.setText("有新版本");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_cat_camera_settings);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        mRole = getIntent().getIntExtra("role", 0);
        mVideoPath = getIntent().getStringExtra("videoPath");
        // May be null when the camera is not in the cache; the name row then stays empty until the
        // device info arrives.
        mCatCameraInfo = DeviceInfoManager.getInstance(this).getCatCameraInfo(mUuid);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        titlebar.setTilte("设置");

        if (mCatCameraInfo != null && mCatCameraInfo.getSettings() != null) {
            tv_cat_camera_name.setText(DingUtils.getLimitLengthName(mCatCameraInfo.getSettings().getNickname()));
        }
        tv_video_cloud_service.setText("云存储");

        // Only the owner changes the camera's security settings, members and firmware.
        if (mRole != 1) {
            ll_security_settings.setVisibility(View.GONE);
            rl_cat_camera_member.setVisibility(View.GONE);
            rl_upgrade.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from a setting screen refreshes the name and the OTA
        // text.
        getDoorMirrorHardwareInfo();
        // Only the owner checks OTA, matching the upgrade row that is hidden for everyone else.
        if (mRole == 1) {
            checkOTA();
        }
    }

    private void getDoorMirrorHardwareInfo() {
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // A null record keeps the previous mDdmDevice; errors are ignored and the screen
                // keeps what it already has.
                if (objs[0] != null) {
                    mDdmDevice = (DDMDevice) objs[0];
                    mUIHandler.sendEmptyMessage(UI_MSG_DEVICE_INFO);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {
            }
        });
    }

    private void checkOTA() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/ddm/v1/check_ota");
        if (requestParams == null) {
            return;
        }
        requestParams.put("uuid", mUuid);
        GlobalParam.gHttpMethod.peepholeCheckOTA(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                try {
                    // object[1] holds the status as text; text that is not a number counts as a
                    // failed check (4).
                    mOtaStatus = Integer.parseInt((String) object[1]);
                } catch (NumberFormatException e) {
                    mOtaStatus = 4;
                }
                mUIHandler.sendEmptyMessage(UI_MSG_OTA_STATUS);
            }

            @Override
            public void onError(int code, String msg) {
                // Any failure of the request shows as a failed check.
                mOtaStatus = 4;
                mUIHandler.sendEmptyMessage(UI_MSG_OTA_STATUS);
            }

            @Override
            public void onWrong(int code, String msg) {
                mOtaStatus = 4;
                mUIHandler.sendEmptyMessage(UI_MSG_OTA_STATUS);
            }
        });
    }

    // 提醒设置
    @OnClick(R.id.rl_remind)
    public void enterRemind() {
        Intent intent = new Intent(this, CatCameraRemindActivity.class);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    // 本地设置
    @OnClick(R.id.rl_local_setting)
    public void enterLocalSetting() {
        Intent intent = new Intent(this, CatCameraLocalSettingActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("videoPath", mVideoPath);
        // The serial is sent only once the device record has its hardware info.
        if (mDdmDevice != null && mDdmDevice.getHardware_info() != null) {
            intent.putExtra("cat_camera_sn", mDdmDevice.getHardware_info().getSn());
        }
        startActivity(intent);
    }

    // 云存储服务
    @OnClick(R.id.rl_video_cloud_service)
    public void enterCloudService() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("intent_type", 4);
        intent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
        // The device type is empty text when the record has not loaded yet.
        intent.putExtra("device_type", mDdmDevice != null ? mDdmDevice.getDevice_type() : "");
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    // 连接方式：网络诊断与更换Wi-Fi
    @OnClick(R.id.rl_connect_type)
    public void enterConnectType() {
        Intent intent = new Intent(this, CatCameraChangeWifiActivity.class);
        intent.putExtra("cat_camera_uuid", mUuid);
        intent.putExtra("videoPath", mVideoPath);
        intent.putExtra("bindCatCameraType", 1);
        // its network as the cloud has it (get_device_info): the Wi-Fi it joined and its address there, and its MAC
        if (mDdmDevice != null && !TextUtils.isEmpty(mDdmDevice.getInet())) {
            try {
                // inet is JSON text; optString gives empty text for a missing key, and JSON that
                // does not parse leaves both extras out.
                JSONObject inet = new JSONObject(mDdmDevice.getInet());
                intent.putExtra("get_service_wifi_name", inet.optString("ssid"));
                intent.putExtra("get_service_ip_name", inet.optString("ip"));
            } catch (JSONException e) {
                // not known: the page shows them empty
            }
        }
        if (mDdmDevice != null && mDdmDevice.getHardware_info() != null) {
            intent.putExtra("get_service_mac_name", mDdmDevice.getHardware_info().getMac());
        }
        startActivity(intent);
    }

    // 固件升级
    @OnClick(R.id.rl_upgrade)
    public void enterUpgrade() {
        Intent intent = new Intent(this, CatCameraOtaActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("videoPath", mVideoPath);
        // The current version is sent only when every level of the record is present.
        if (mDdmDevice != null && mDdmDevice.getHardware_info() != null
                && mDdmDevice.getHardware_info().getVersions() != null) {
            intent.putExtra("ota_current_version", mDdmDevice.getHardware_info().getVersions().getShow_version());
        }
        // The status goes as last set; before a check answers it is the field's start value 2.
        intent.putExtra("ota_upgrade_status", mOtaStatus);
        startActivity(intent);
    }

    // 家人管理
    @OnClick(R.id.rl_cat_camera_member)
    public void addCatCameraMember() {
        Intent intent = new Intent(this, CatCameraManagerMemberActivity.class);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    // 质保信息
    @OnClick(R.id.rl_quality_guarantee)
    public void onQualityClicked() {
        Intent intent = new Intent(this, CatCameraGuaranteeActivity.class);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    // 猫眼名称
    @OnClick(R.id.rl_device_name)
    public void enterModifyDoorMirrorName() {
        Intent intent = new Intent(this, ModifyCatCameraNameActivity.class);
        intent.putExtra("uuid", mUuid);
        // The name shown now is passed as the starting text.
        intent.putExtra("nickname", tv_cat_camera_name.getText().toString());
        // The new name returns in onActivityResult under cat_camera_name.
        startActivityForResult(intent, REQUEST_MODIFY_NAME);
    }

    // 关于猫眼
    @OnClick(R.id.rl_about)
    public void enterAbout() {
        Intent intent = new Intent(this, AboutCatCameraActivity.class);
        intent.putExtra("uuid", mUuid);
        // May be null if the record has not loaded; the cast selects the Serializable overload of
        // putExtra.
        intent.putExtra("ddmdevice", (Serializable) mDdmDevice);
        startActivity(intent);
    }

    // 法律信息
    @OnClick(R.id.rl_legal_information)
    public void enterLegalInformationClicked() {
        Intent intent = new Intent(this, LegalIformationActivity.class);
        intent.putExtra("privacy_policy_uuid", mUuid);
        if (mDdmDevice != null && mDdmDevice.getHardware_info() != null) {
            intent.putExtra("privacy_policy_sn", mDdmDevice.getHardware_info().getSn());
            intent.putExtra("privacy_policy_model", mDdmDevice.getHardware_info().getModel());
        }
        intent.putExtra("privacy_policy_role", mRole);
        intent.putExtra("privacy_policy_type", "40");
        intent.putExtra("device_name", tv_cat_camera_name.getText().toString());
        intent.putExtra("videoPath", mVideoPath);
        startActivity(intent);
    }

    // 实验室功能
    @OnClick(R.id.rl_laboratory_setting)
    public void enterLaboratory() {
        Intent intent = new Intent(this, CatCameraLaboratoryActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("videoPath", mVideoPath);
        startActivity(intent);
    }

    // 用户帮助
    @OnClick(R.id.rl_user_help)
    public void onUserHelpClicked() {
        startActivity(new Intent(this, CatCameraUserHelperActivity.class));
    }

    // 维修申请
    @OnClick(R.id.rl_repair_apply)
    public void onRepairApplyClicked() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("intent_type", 7);
        startActivity(intent);
    }

    // 重启：猫眼平时休眠，需在设备上手动重启
    @OnClick(R.id.rl_restart)
    public void reStartDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("重启猫眼");
        dialogUtils.setContent("请取下猫眼室内机电池，等待10秒后重新装上，猫眼即完成重启。");
        dialogUtils.setOkBtnText("我知道了");
        // The OK listener is empty: the dialog only explains how to restart by hand.
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialogUtils.show();
    }

    // 删除猫眼
    @OnClick(R.id.rl_unbind)
    public void onUnbind() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("为了保护您的个人隐私，猫眼解绑后，将会为您自动清除卡内录像等所有数据");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("删除");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Offline: a toast is shown, and nothing is stopped or sent.
                if (!NetUtils.isConnected(mContext)) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");
                } else {
                    // The upload for this camera is stopped first, whether or not the server then
                    // accepts the unbind.
                    HttpRequestUtils.stopUploadVideo(mContext, mUuid);
                    unbindDoorMirror();
                }
            }
        });
        dialogUtils.show();
    }

    private void unbindDoorMirror() {
        GlobalParam.gHttpMethod.unBindDoorMirror(this, GlobalParam.mUserInfo.getPhone(), mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // Removes the first entry with this uuid from the returned list and stores the
                // list back; the loop stops after one removal, so the shifted indexes are never
                // read.
                ArrayList<CatCameraInfo> cameras = DeviceInfoManager.getInstance(mContext).getCatCameras();
                for (int index = 0; index < cameras.size(); index++) {
                    if (mUuid.equals(cameras.get(index).getUuid())) {
                        cameras.remove(index);
                        break;
                    }
                }
                DeviceInfoManager.getInstance(mContext).replaceCatCameraList(cameras);
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "猫眼已删除");
                // NEW_TASK with CLEAR_TASK drops every screen of the old task, this camera's pages
                // included, and leaves MainActivity as the only one.
                Intent intent = new Intent(CatCameraSettingsActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // Failures only show a toast; the camera and the screen stay.
                DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data updates the name; cancelling keeps the old one.
        if (requestCode == REQUEST_MODIFY_NAME && resultCode == Activity.RESULT_OK && data != null) {
            tv_cat_camera_name.setText(DingUtils.getLimitLengthName(data.getStringExtra("cat_camera_name")));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending replies so none run after destroy.
        mUIHandler.removeCallbacksAndMessages(null);
    }
}
