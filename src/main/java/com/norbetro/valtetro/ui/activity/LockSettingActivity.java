/*
 * Draws everything from one LockInfo. onCreate reads it from the intent, and showLockInfo shows
 * names, role-dependent rows, the back-lock toggle and the firmware version from it. getBackStatus
 * replaces that LockInfo with a fresh copy from the server and draws again, while mUuid and mModel
 * are read only once in onCreate. onResume adds what can change while other screens are open: the
 * local temporary-password count and the phone's GPS and Wi-Fi state. The remaining methods open
 * other screens, show explanations, post server switches, write alarm settings over BLE, or
 * unbind.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.AnotationPopupWnd;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Settings hub of one smart lock, opened from the lock page with the lock as a serialized LockInfo
 * under "lockinfo". Its rows open the lock's other screens (temporary passwords, bluetooth and NFC
 * keys, history data, stress fingerprints, voice message and volume, theme, basics, local alarm,
 * telephone alarm, OTA, warranty, about, legal information) and switch the settings the server
 * keeps (back lock, record sharing, notifications); the wrong-attempt alarm count is written to the
 * lock over BLE. Unbinding asks for confirmation first. After an OTA the progress screen comes back
 * here with CLEAR_TOP and SINGLE_TOP and no extras; onNewIntent then reloads the lock from the
 * server.
 */
public class LockSettingActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to take the new name back.
     */
    private static final int REQUEST_MODIFY_NAME = 1000;

    /**
     * Set by the ButterKnife.bind call in onCreate; nothing here assigns them, so they must not be
     * used before that call.
     */
    CustomTitlebar titlebar;
    TextView tv_lock_name;
    TextView tv_center_name;
    RelativeLayout rl_temp_pwd;
    RelativeLayout rl_intelligent_key;
    RelativeLayout rl_nfc_key;
    TextView tv_nfc_key_count;
    RelativeLayout rl_history_data;
    TextView tv_pwd_count;
    TextView tv_intelligent_key_count;
    TextView rl_unbind;
    RelativeLayout rl_connect_type;
    ToggleButton toggle_notify;
    RelativeLayout rl_stress_fp;
    TextView tv_geo_hint;
    TextView tv_gps_msg;
    TextView tv_inet_hint;
    TextView tv_wifi_msg;
    LinearLayout rl_gps_msg;
    LinearLayout rl_wifi_msg;
    RelativeLayout rl_family_record;
    RelativeLayout rl_quality_guarantee;
    TextView tv_stress_fp_state;
    TextView tv_stress_fp_warn;
    RelativeLayout rl_voice_message;
    net.qiujuer.genius.ui.widget.TextView tv_voice_message_fail;
    RelativeLayout rl_set_lock_voice;
    RelativeLayout rl_set_back_lock;
    ProgressBar progress_back_lock;
    TextView tv_back_lock_fail;
    ToggleButton toggle_back_lock;
    FrameLayout fl_toggle_back_lock;
    ProgressBar progress_back_lock_toggle_right;
    ProgressBar progress_back_lock_toggle_left;
    LinearLayout tv_back_lock_fail_to_right;
    ImageView img_oval_ota_lock;
    TextView tv_ota_up_to_date;
    RelativeLayout rl_lock_ota;
    RelativeLayout rl_set_lock_local_warn_new;
    RelativeLayout rl_set_lock_local_warn;
    ProgressBar progress_local_warn;
    TextView tv_local_warn_fail;
    ToggleButton toggle_local_warn;
    FrameLayout fl_toggle_local_warn;
    ProgressBar progress_local_warn_toggle_right;
    ProgressBar progress_local_warn_toggle_left;
    LinearLayout tv_local_warn_fail_to_right;
    ImageView iv_msg_anotation;
    ImageView iv_electronic_locked;
    RelativeLayout rl_telephone_alarm;
    View view_lock_setting_line;
    RelativeLayout rl_value_added_services;
    RelativeLayout rl_lock_theme_set;
    RelativeLayout rl_lock_basics_set;
    RelativeLayout rl_set_lock_error_warn;
    TextView tv_error_num;
    RelativeLayout rl_set_cat_opendoor;
    ImageView iv_electronic_cat;
    TextView tv_cat_opendoor_fail;
    FrameLayout fl_toggle_cat_opendoor;
    ToggleButton toggle_cat_opendoor;
    ProgressBar progress_cat_opendoor_toggle_right;
    ProgressBar progress_cat_opendoor;
    RelativeLayout rl_set_cat_opendoor_local;
    ImageView iv_electronic_cat_local;
    TextView tv_cat_opendoor_fail_local;
    FrameLayout fl_toggle_cat_opendoor_local;
    ToggleButton toggle_cat_opendoor_local;
    ProgressBar progress_cat_opendoor_local_toggle_right;
    ProgressBar progress_cat_opendoor_local;
    ImageView iv_lock_error_warn_arrow;
    LinearLayout ll_error_warn_fail_to_right;
    TextView tv_error_warn_fail;
    ProgressBar progress_error_warn;
    ImageView iv_share_record;
    ToggleButton toggle_share_record;
    RelativeLayout rl_share_record;
    TextView tv_lock_error_warn;

    /**
     * Replaced when getBackStatus reloads successfully; mUuid and mModel below are not refreshed
     * with it.
     */
    private LockInfo mLockInfo;
    private String mUuid;
    private String mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_setting);
        // Must follow setContentView, because binding looks the views up in the content that was
        // just set.
        ButterKnife.bind(this);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        // The toggle already shows the new state when this fires; setNotifyStatus only turns it
        // back if the request fails.
        toggle_notify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setNotifyStatus(on);
            }
        });

        // The extra is required: mLockInfo is dereferenced at once, so a missing "lockinfo"
        // throws.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        mUuid = mLockInfo.getUuid();
        mModel = mLockInfo.getModel();
        showLockInfo();
    }

    /**
     * The OTA screens return here with CLEAR_TOP and SINGLE_TOP and no extras, so the lock kept
     * from onCreate is reloaded from the server to show its new versions.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getBackStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so changes made in other screens or in system settings show
        // on return.
        showCounts();
        showGeoAndWifi();
    }

    private void showLockInfo() {
        if (mLockInfo.getSettings() != null) {
            tv_lock_name.setText(DingUtils.getLimitLengthName(mLockInfo.getSettings().getNickname()));
        } else {
            tv_lock_name.setText(DingUtils.getLimitLengthName(mLockInfo.getNickname()));
        }
        String parent = mLockInfo.getParent();
        // A parent that is empty or "GOD" in any letter case means no gateway;
        // onConnectTypeClicked uses the same test.
        boolean noCenter = TextUtils.isEmpty(parent) || parent.equalsIgnoreCase("GOD");
        tv_center_name.setText(noCenter ? "蓝牙直连" : "网关");

        // Rows that change the lock or its users are for the administrator only.
        int adminRows = mLockInfo.getRole() == DeviceInfoManager.ROLE_MASTER ? View.VISIBLE : View.GONE;
        rl_temp_pwd.setVisibility(adminRows);
        rl_intelligent_key.setVisibility(adminRows);
        rl_nfc_key.setVisibility(DingUtils.isShowNfcCard(mLockInfo) ? adminRows : View.GONE); // NFC models, as the member page
        rl_history_data.setVisibility(adminRows);
        rl_stress_fp.setVisibility(adminRows);
        rl_lock_ota.setVisibility(adminRows);
        rl_lock_basics_set.setVisibility(adminRows);
        rl_lock_theme_set.setVisibility(adminRows);
        rl_set_lock_error_warn.setVisibility(adminRows);
        rl_set_lock_local_warn_new.setVisibility(adminRows);

        if (mLockInfo.getLockStatus() != null) {
            // Only the back-lock toggle is drawn from the lock status, with backlock 1 meaning on;
            // a null status leaves the toggle as it is.
            setToggle(toggle_back_lock, mLockInfo.getLockStatus().getBacklock() == 1);
        }
        if (mLockInfo.getHardwareInfo() != null && mLockInfo.getHardwareInfo().getVersions() != null) {
            // The version text keeps its previous value when hardware info or versions are
            // missing.
            tv_ota_up_to_date.setText(mLockInfo.getHardwareInfo().getVersions().getApp_version());
        }
        // The dot beside 固件升级 tells an administrator that the cloud offers the lock a newer firmware.
        img_oval_ota_lock.setVisibility(View.GONE);
        if (mLockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
            // Sent again every time showLockInfo runs, including after each reload. Errors leave
            // the dot hidden, because it was hidden just above.
            GlobalParam.gHttpMethod.getLockOtaInfo(this, mUuid, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    // objs[0] is expected to be an Integer; 1 shows the dot and any other value
                    // hides it.
                    img_oval_ota_lock.setVisibility((int) objs[0] == 1 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onWrong(int code, String msg) {
                }
            });
        }
    }

    private void showCounts() {
        int count = 0;
        // Counts only the temporary passwords among those DeviceInfoManager returns for this lock.
        for (LockPasswordInfo info : DeviceInfoManager.getInstance(this).syncPwdFromFile(mUuid)) {
            if (TempPwdListActivity.isTempPwd(info)) {
                count++;
            }
        }
        // Zero shows as empty text rather than "0".
        tv_pwd_count.setText(count > 0 ? String.valueOf(count) : "");
    }

    private void showGeoAndWifi() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off, just as a missing ConnectivityManager or
        // missing Wi-Fi info counts as not connected.
        boolean gpsOn = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        tv_gps_msg.setText(gpsOn ? "已开启" : "未开启");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiOn = wifi != null && wifi.isConnected();
        tv_wifi_msg.setText(wifiOn ? "已连接" : "未连接");
        tv_geo_hint.setText(getString(R.string.hint_set_geo_and_inet));
    }

    /**
     * Sets the shown state directly; used both to draw state from the server and to undo a flip
     * that failed.
     */
    private static void setToggle(ToggleButton toggle, boolean on) {
        if (on) {
            toggle.setToggleOn();
        } else {
            toggle.setToggleOff();
        }
    }

    //============================================================================================
    // 入口
    //============================================================================================

    public void toTempPwdListActivity() {
        // Screens differ in their key for the lock id: "device_id" here and in the key and history
        // screens, "uuid" for most others.
        Intent intent = new Intent(this, TempPwdListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("lock_model", mModel);
        intent.putExtra("lock_app_version", appVersion());
        intent.putExtra("is_lock_detail", true);
        startActivity(intent);
    }

    public void toIntelligentKeyListActivity() {
        Intent intent = new Intent(this, IntelligentKeyListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("lock_model", mModel);
        startActivity(intent);
    }

    public void toNfcKeyListActivity() {
        Intent intent = new Intent(this, NfcKeyListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        startActivity(intent);
    }

    public void toTempFpListActivity() {
        // Opens the history-data screen with the lock id and its parent.
        Intent intent = new Intent(this, HistoryDataActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        startActivity(intent);
    }

    public void enterStressFp() {
        Intent intent = new Intent(this, StressFpSetting1Activity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        startActivity(intent);
    }

    public void onFamilyRecordClicked() {
        // Starts without any lock extras, unlike the other entries.
        startActivity(new Intent(this, FamilyRecordActivity.class));
    }

    public void onQualityGuaranteeClicked() {
        Intent intent = new Intent(this, GuaranteeActivity.class);
        // The screens that receive "lockinfo" get the copy current at click time, which
        // getBackStatus may already have replaced.
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    public void enterVoiceMessage() {
        Intent intent = new Intent(this, VoiceMessageActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("role", mLockInfo.getRole());
        intent.putExtra("offline", mLockInfo.getOnoff_line());
        startActivity(intent);
    }

    /**
     * F3-family locks have their own volume screen; the others use the three-step one.
     */
    public void setLockVoiceSize() {
        Intent intent;
        if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, mModel)) {
            intent = new Intent(this, LockVoiceSetF3Activity.class);
            // Only the F3 screen receives the model; both screens receive the uuid.
            intent.putExtra("lock_model", mModel);
        } else {
            intent = new Intent(this, LockVoiceSetActivity.class);
        }
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    public void onLockOtaClicked() {
        Intent intent = new Intent(this, LockOtaInfoActivity.class);
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    public void setLocalWarnNew() {
        Intent intent = new Intent(this, LockLocalWarnActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    public void enterTelephoneAlarm() {
        Intent intent = new Intent(this, TelephoneAlarmActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("lock_model", mModel);
        startActivity(intent);
    }

    public void valueAddadServicesActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("intent_type", 8);
        intent.putExtra("sn", sn());
        intent.putExtra("lock_model", mModel);
        startActivity(intent);
    }

    public void enterLockThemeSet() {
        Intent intent = new Intent(this, LockThemeSetActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("sn", sn());
        startActivity(intent);
    }

    public void enterLockBasicsSet() {
        Intent intent = new Intent(this, LockBasicsSettingActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("lock_model", mModel);
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    public void onNameClicked() {
        Intent intent = new Intent(this, ModifyDeviceNameActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("name", tv_lock_name.getText().toString());
        // Started for a result so the edited name comes back under REQUEST_MODIFY_NAME.
        startActivityForResult(intent, REQUEST_MODIFY_NAME);
    }

    public void onAboutClicked() {
        Intent intent = new Intent(this, AboutLockActivity.class);
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    public void enterLegalInformationClicked() {
        Intent intent = new Intent(this, LegalIformationActivity.class);
        intent.putExtra("privacy_policy_uuid", mUuid);
        intent.putExtra("device_name", tv_lock_name.getText().toString());
        intent.putExtra("privacy_policy_model", mModel);
        intent.putExtra("privacy_policy_sn", sn());
        intent.putExtra("privacy_policy_role", mLockInfo.getRole());
        intent.putExtra("privacy_policy_type", "11");
        startActivity(intent);
    }

    public void setGeo() {
        // Opens the system location settings; onResume reads the GPS state again on return.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void setWifi() {
        // Opens the system Wi-Fi settings; onResume reads the Wi-Fi state again on return.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data updates the label, through the same length limit used on
        // load; mLockInfo itself is not changed.
        if (requestCode == REQUEST_MODIFY_NAME && resultCode == RESULT_OK && data != null) {
            tv_lock_name.setText(DingUtils.getLimitLengthName(data.getStringExtra("lockname")));
        }
    }

    //============================================================================================
    // 说明
    //============================================================================================

    public void onConnectTypeClicked() {
        // Uses the same no-gateway test as showLockInfo, so the notice matches the 蓝牙直连 or 网关
        // label.
        showNotice(TextUtils.isEmpty(mLockInfo.getParent()) || mLockInfo.getParent().equalsIgnoreCase("GOD")
                ? "门锁未连接网关，手机需在门锁附近通过蓝牙操作门锁。"
                : "门锁已连接网关，可远程查看门锁状态和接收消息。");
    }

    public void onMsgClicked() {
        // These short explanations use a popup, while showNotice uses a dialog that needs a tap to
        // close.
        new AnotationPopupWnd(this).showAnotation("开启后，门锁被打开时您将收到消息通知。");
    }

    public void onElectroncClicked() {
        new AnotationPopupWnd(this).showAnotation("开启电子反锁后，门锁上锁即自动反锁，室外普通用户无法开门。");
    }

    public void onEleCatOpen() {
        new AnotationPopupWnd(this).showAnotation("防猫眼开门：开启后，需先按下室内把手上的解锁键才能从室内开门，防止通过猫眼孔开门。");
    }

    public void onEleMetalCatOpen() {
        new AnotationPopupWnd(this).showAnotation("机械防猫眼：拨动室内面板上的防猫眼开关即可开启或关闭。");
    }

    public void onShareRecord() {
        new AnotationPopupWnd(this).showAnotation("开启后，门锁的其他成员也能查看全部开门记录。");
    }

    private void showNotice(String text) {
        // final so the OK listener can dismiss this same dialog.
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent(text);
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                dialogUtils.disMiss();
            }
        });
        dialogUtils.show();
    }

    //============================================================================================
    // 开关
    //============================================================================================

    /**
     * Reloads the lock from the server and shows its state again. Every failure text calls this,
     * so it is also the "retry" of the switches.
     */
    public void getBackStatus() {
        // Hides all three failure texts before reloading; if the reload fails, only the back-lock
        // text comes back.
        tv_back_lock_fail.setVisibility(View.GONE);
        tv_local_warn_fail.setVisibility(View.GONE);
        tv_error_warn_fail.setVisibility(View.GONE);
        progress_back_lock.setVisibility(View.VISIBLE);
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                progress_back_lock.setVisibility(View.GONE);
                // A null LockInfo keeps the current one and nothing is redrawn.
                LockInfo lockInfo = (LockInfo) objs[0];
                if (lockInfo != null) {
                    mLockInfo = lockInfo;
                    showLockInfo();
                }
            }

            @Override
            public void onError(int code, String msg) {
                progress_back_lock.setVisibility(View.GONE);
                tv_back_lock_fail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWrong(int code, String msg) {
                progress_back_lock.setVisibility(View.GONE);
                tv_back_lock_fail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Switches the electronic back lock on the server ("enable_ele_rsvlock"); the toggle shows the
     * new state only once the server has accepted it.
     */
    public void setBackStatus() {
        // The toggle is not flipped here; on is the requested state, which postSwitch applies once
        // the answer arrives.
        final boolean on = !toggle_back_lock.isToggleOn();
        postSwitch(HttpUrl.METHOD_POST_SET_BACK_LOCK, "enable", on, toggle_back_lock,
                progress_back_lock_toggle_right, tv_back_lock_fail);
    }

    public void shareRecordEnable() {
        final boolean on = !toggle_share_record.isToggleOn();
        // Record sharing has no spinner or failure text, so null is passed for both.
        postSwitch(HttpUrl.METHOD_PUT_SHARE_RECORD, "is_on", on, toggle_share_record, null, null);
    }

    /**
     * Posts uuid and key set to 1 or 0 to SERVER_URL + path, then sets the toggle from the answer.
     * ErrNo 0 shows the requested state. Any other value, including a body that does not parse,
     * shows the opposite state and toasts ErrMsg or "设置失败". progress and failView may be null.
     */
    private void postSwitch(String path, String key, final boolean on, final ToggleButton toggle,
                            final ProgressBar progress, final TextView failView) {
        RequestParams params = HttpManager.getGeneralParam(this, path);
        params.put("uuid", mUuid);
        params.put(key, on ? 1 : 0);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        HttpManager.post(HttpUrl.SERVER_URL + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // These defaults make an unreadable body count as a failure with a generic
                // message.
                int errNo = -1;
                String errMsg = "设置失败";
                try {
                    JSONObject json = new JSONObject(new String(body, "UTF-8"));
                    errNo = json.optInt("ErrNo", -1);
                    errMsg = json.optString("ErrMsg", errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (errNo == 0) {
                    setToggle(toggle, on);
                } else {
                    setToggle(toggle, !on);
                    ydShowToast(1, errMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // A network failure also shows the failure text when one was given; getBackStatus
                // hides it again on retry.
                setToggle(toggle, !on);
                if (failView != null) {
                    failView.setVisibility(View.VISIBLE);
                }
                ydShowToast(1, getString(R.string.network_request_fail));
            }
        });
    }

    /**
     * On success nothing happens, because the toggle already shows the new state.
     */
    private void setNotifyStatus(final boolean status) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/auth/notify");
        params.put("uuid", mUuid);
        // The user is identified by the phone number in GlobalParam.mUserInfo.
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        // 1 for on, 2 for off, as on the member page.
        params.put("is_on", status ? 1 : 2);
        params.put("way", 1);
        GlobalParam.gHttpMethod.setNofifyStatus(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
            }

            @Override
            public void onError(int code, String msg) {
                setToggle(toggle_notify, !status);
                // Reverts the toggle and shows the shared error toast; onWrong below does the
                // same.
                DingUtils.showErrorAndWrongToastCommon(LockSettingActivity.this, code, msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                setToggle(toggle_notify, !status);
                DingUtils.showErrorAndWrongToastCommon(LockSettingActivity.this, code, msg);
            }
        });
    }

    /**
     * Local alarm on writes a 60 s door-unclosed alarm to the lock over BLE, off writes 0.
     */
    public void setLocalWarn() {
        // As with the server switches, the toggle changes only after the lock answers.
        final boolean on = !toggle_local_warn.isToggleOn();
        tv_local_warn_fail.setVisibility(View.GONE);
        progress_local_warn.setVisibility(View.VISIBLE);
        // 60 or 0 goes in as the third argument. The callbacks change views only inside
        // runOnUiThread, and stage reports are ignored.
        YDBleManager.getInstance().setLockWarnTime(this, mUuid, on ? 60 : 0, 1, new YDBleCallback.LookWarnTimeCallback() {
            @Override
            public void onStage(int stage, String msg) {
            }

            @Override
            public void onSuccess(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_local_warn.setVisibility(View.GONE);
                        setToggle(toggle_local_warn, on);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the toggle keeps its old state and only the failure text
                        // appears.
                        progress_local_warn.setVisibility(View.GONE);
                        tv_local_warn_fail.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Picks how many wrong fingerprint attempts in a row make the lock raise its alarm, and writes
     * the number to the lock over BLE.
     */
    public void toSetLockWarnErrorNum() {
        // Index-aligned with the labels: tapping "5次" gives which 1, so 5 is written.
        final int[] nums = {3, 5, 10};
        new AlertDialog.Builder(this)
                .setTitle("指纹试错报警次数")
                .setItems(new String[]{"3次", "5次", "10次"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        writeWarnNum(nums[which]);
                    }
                })
                .show();
    }

    /**
     * Hides the failure text and shows a spinner, then writes num to the lock. The shown count
     * changes only after the lock confirms; a failure shows the failure text and the lock's
     * message instead.
     */
    private void writeWarnNum(final int num) {
        tv_error_warn_fail.setVisibility(View.GONE);
        progress_error_warn.setVisibility(View.VISIBLE);
        YDBleManager.getInstance().setLockWarnNum(this, mUuid, num, new YDBleCallback.LookWarnNumCallback() {
            @Override
            public void onSuccess(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_error_warn.setVisibility(View.GONE);
                        tv_error_num.setText(num + "次");
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_error_warn.setVisibility(View.GONE);
                        tv_error_warn_fail.setVisibility(View.VISIBLE);
                        ydShowToast(1, msg);
                    }
                });
            }
        });
    }

    //============================================================================================
    // 解绑
    //============================================================================================

    public void onUnbind() {
        BottomPopupWnd popupWnd = new BottomPopupWnd(this);
        popupWnd.showWnd("解绑后，您将不能在APP中管理当前门锁。如需彻底清除门锁内的指纹和密码，请在解绑后重置门锁。",
                "确认解绑", "", new BottomPopupWnd.actionListener() {
                    @Override
                    public void onActionClicked() {
                        // Before unbinding, asks HttpRequestUtils.getLogoutServerStatus about this
                        // sn. A first value of "1" stops the flow with the privacy notice; any
                        // other value goes on to unbindLock. Errors only toast and do not unbind.
                        HttpRequestUtils.getLogoutServerStatus(LockSettingActivity.this, 3, sn(), new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                if ("1".equals(objects[0])) {
                                    showNotice("您已申请撤销对当前设备隐私政策的同意，无需再解绑该设备。");
                                } else {
                                    unbindLock();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                ydShowToast(1, errorMsg);
                            }

                            @Override
                            public void onWrong(int errorCode, String errorMsg) {
                                ydShowToast(1, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onSecondActionClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
    }

    private void unbindLock() {
        RequestParams rp = HttpManager.getGeneralParam(getApplicationContext(), "register_check");
        // A null parameter set ends the unbind without any message.
        if (rp == null) {
            return;
        }
        rp.put("uuid", "" + mUuid);
        GlobalParam.gHttpMethod.unBindLock(this, rp, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(LockSettingActivity.this, R.drawable.toast_style, -1, "解除成功");
                Intent intent = new Intent(LockSettingActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and closes this screen and those
                // above it; finish covers the case where none was below.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LockSettingActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LockSettingActivity.this, errorCode, errorMsg);
            }
        });
    }

    /**
     * "" when hardware info is missing; the result goes to the value-added, theme, legal and
     * unbind flows.
     */
    private String sn() {
        return mLockInfo.getHardwareInfo() == null ? "" : mLockInfo.getHardwareInfo().getSn();
    }

    /**
     * Also "" when the versions are missing; only the temporary-password screen receives this
     * value.
     */
    private String appVersion() {
        if (mLockInfo.getHardwareInfo() == null || mLockInfo.getHardwareInfo().getVersions() == null) {
            return "";
        }
        return mLockInfo.getHardwareInfo().getVersions().getApp_version();
    }
}
