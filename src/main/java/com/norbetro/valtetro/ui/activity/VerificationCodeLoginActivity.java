/*
 * Runs login by SMS code. The user enters an 11-digit phone number and requests a code, which
 * disables the request link behind a two-minute countdown, then submits a 6-digit code once the
 * agreement checkbox is ticked. The success callback of the SMS request stores mSecretPrefix, and
 * the confirm step refuses to run until it is set, so the code must be requested before
 * confirming. A successful login goes through loginSuccess, which saves the user, sets up BLE and
 * push, clears stored consent keys, and calls enterRnMainActivity to fetch the user's devices and
 * open the React Native main screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.constants.DingError;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.PushUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.List;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

/**
 * mToastCommon, mContext and ydShowToast used below are inherited, as this class does not declare
 * them.
 */
public class VerificationCodeLoginActivity extends BaseActivity {

    @BindView(R.id.et_phone_num)
    EditText et_phone_num;
    @BindView(R.id.et_verify_code)
    EditText et_verify_code;
    @BindView(R.id.tv_verify_code)
    TextView tv_verify_code;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.checkbox_verification_code)
    CheckBox checkbox_verification_code;

    /**
     * Written only by the success callback of sendVerifySms and read only as a non-empty check in
     * onRegisterClicked; it is not passed to loginWithSms.
     */
    private String mSecretPrefix;
    /**
     * Filled asynchronously by getPrivacy; it stays null until that callback arrives, or if
     * PrivacyManager reports onWrong, so the agreement handlers fall back to the locally stored
     * copy.
     */
    private PPInfo mPPInfo;
    /**
     * Kept so onDestroy can cancel a countdown that is still running; otherwise onTick would keep
     * updating tv_verify_code after the activity is gone.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_verification_code_login);
        // Binding must come before initView, which reads the bound fields. Binding also calls
        // setOnClickListener on btn_confirm, which makes it clickable, so the check in initView
        // has to run afterwards to set the real state.
        ButterKnife.bind(this);
        initView();
        // The privacy request runs asynchronously, so mPPInfo can still be null when the user taps
        // an agreement link.
        getPrivacy();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    public void initView() {
        // The fields start empty, so this first call leaves btn_confirm non-clickable with the
        // disabled background.
        checkLoginBtnClickable();
        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so deleting the last digit disables the button
                // again.
                checkLoginBtnClickable();
            }
        });
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginBtnClickable();
            }
        });
        // A CheckBox toggles its checked state before its click listener runs, so isChecked() here
        // already returns the new state.
        checkbox_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginBtnClickable();
            }
        });
    }

    @OnClick(R.id.iv_left)
    public void onCloseClicked() {
        finish();
    }

    @OnClick(R.id.et_phone_num)
    public void onPhoneFocus() {
        // Moves the cursor to the end on each tap. For example, with text "1380" the selection
        // becomes 4.
        et_phone_num.setSelection(et_phone_num.getText().toString().length());
    }

    @OnClick(R.id.et_verify_code)
    public void onCodeFocus() {
        et_verify_code.setSelection(et_verify_code.getText().toString().length());
    }

    @OnClick(R.id.tv_password_login)
    public void onPasswordLoginClicked() {
        // LoginActivity opens on top of this activity, which is not finished and stays in the back
        // stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_user_agreement)
    public void onUserAgreementClicked() {
        // If the fetched PPInfo has not arrived, the local copy from PrivacyManager is used and
        // cached for later taps.
        if (mPPInfo == null) {
            mPPInfo = PrivacyManager.getInstance().getGlobalLocalPPInfo(this);
        }
        HttpRequestUtils.toHtmlPage(this, mPPInfo.userAgreementHtmlUrl, mPPInfo.userAgreementPdfUrl,
                mPPInfo.agreeName + ".pdf", getResources().getString(R.string.user_agreement));
    }

    @OnClick(R.id.tv_privacy_policy)
    public void onPrivacyPolicyClicked() {
        if (mPPInfo == null) {
            mPPInfo = PrivacyManager.getInstance().getGlobalLocalPPInfo(this);
        }
        HttpRequestUtils.toHtmlPage(this, mPPInfo.privacyPolicyHtmlUrl, mPPInfo.privacyPolicyPdfUrl,
                mPPInfo.priName + ".pdf", getResources().getString(R.string.privacy_policy));
    }

    @OnClick(R.id.tv_verify_code)
    public void onVerifyClicked() {
        // Checks run in order and stop at the first failure. For example, a 10-digit entry passes
        // the empty check, then shows the correct-phone toast, and no SMS is sent.
        if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.please_input_phone));
            return;
        }
        if (et_phone_num.getText().toString().length() != 11) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.please_input_correct_phone));
            return;
        }
        // The link is disabled before the network call, so further taps cannot send another SMS
        // while the countdown runs.
        tv_verify_code.setEnabled(false);
        // Counts 120000 ms in total and calls onTick about once per second.
        final CountDownTimer timer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds come from integer division. For example, millisUntilFinished 45300
                // gives 45, so the text ends in "45s".
                tv_verify_code.setText(getResources().getString(R.string.get_again) +
                        millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
            }
        };
        timer.start();
        // mTimer is only there for onDestroy. The callbacks below cancel the local final timer,
        // which refers to the same object.
        mTimer = timer;
        GlobalParam.gHttpMethod.sendVerifySms(et_phone_num.getText().toString(), new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The first result object is expected to be a String. Storing it is what later
                // allows onRegisterClicked to proceed.
                mSecretPrefix = (String) objects[0];
            }

            @Override
            public void onError(int i, String s) {
                // On failure the countdown stops and the link is restored at once, the same end
                // state that onFinish reaches after two minutes.
                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                DingUtils.showErrorAndWrongToastCommon(VerificationCodeLoginActivity.this, i, s);
            }

            @Override
            public void onWrong(int i, String s) {
                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                DingUtils.showErrorAndWrongToastCommon(VerificationCodeLoginActivity.this, i, s);
            }
        });

    }

    @OnClick(R.id.btn_confirm)
    public void onRegisterClicked() {
        // These checks repeat and extend checkLoginBtnClickable. The 6-character length and the
        // requirement that a code was requested are only enforced here.
        if (!checkbox_verification_code.isChecked()) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.please_select_user_agreement_and_privacy_policy));
            return;
        }
        if (TextUtils.isEmpty(et_verify_code.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.please_input_verification_code));
            return;
        }

        if (et_verify_code.getText().toString().length() != 6) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.verification_code_length_limit_6));
            return;
        }

        // Empty until a sendVerifySms call has succeeded, so confirming without requesting a code
        // shows a toast instead of calling loginWithSms.
        if (TextUtils.isEmpty(mSecretPrefix)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                    getResources().getString(R.string.please_get_verification_code));
            return;
        }
        GlobalParam.gHttpMethod.loginWithSms(et_phone_num.getText().toString(),
                et_verify_code.getText().toString(), new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // A null user object is treated as a failed login and produces a toast;
                        // only a non-null one proceeds.
                        UserInfoBean userInfo = (UserInfoBean) objects[0];
                        if (userInfo != null) {
                            // The global is set before loginSuccess, because loginSuccess and the
                            // device callback in enterRnMainActivity read the phone from
                            // GlobalParam.mUserInfo.
                            GlobalParam.mUserInfo = userInfo;
                            loginSuccess(userInfo);
                        } else {
                            mToastCommon.ToastShow(VerificationCodeLoginActivity.this, R.drawable.toast_style,
                                    -1, getResources().getString(R.string.no_user_information_was_obtained));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // DingError turns the error code and server text into the message shown;
                        // onWrong does the same.
                        String errorMessage = DingError.getErrorMessage(i, s);
                        mToastCommon.ToastShow(VerificationCodeLoginActivity.this, R.drawable.toast_style,
                                -1, errorMessage);
                    }

                    @Override
                    public void onWrong(int i, String s) {
                        String errorMessage = DingError.getErrorMessage(i, s);
                        mToastCommon.ToastShow(VerificationCodeLoginActivity.this, R.drawable.toast_style,
                                -1, errorMessage);
                    }
                });
    }

    /**
     * The button becomes clickable only when both fields are non-empty and the checkbox is ticked.
     * Lengths are not checked here. Clickability and background always change together.
     */
    public void checkLoginBtnClickable() {
        if (TextUtils.isEmpty(et_phone_num.getText().toString()) ||
                TextUtils.isEmpty(et_verify_code.getText().toString()) || !checkbox_verification_code.isChecked()) {
            btn_confirm.setClickable(false);
            btn_confirm.setBackgroundResource(R.drawable.login_button_style_disable);
        } else {
            btn_confirm.setClickable(true);
            btn_confirm.setBackgroundResource(R.drawable.login_button_style_enable);
        }
    }

    /**
     * Shows a one-button hint dialog with msg as its content. The OK listener body is empty.
     */
    private void loginError(String msg) {
        final DialogUtils dialogUtils = new DialogUtils(VerificationCodeLoginActivity.this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent(msg);
        dialogUtils.setOkBtnText(getString(R.string.ok));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }

    /**
     * Asks PrivacyManager for the privacy info using fixed arguments "01" and "not_update". The
     * result replaces mPPInfo, and onWrong leaves mPPInfo unchanged.
     */
    private void getPrivacy() {
        PrivacyManager.getInstance().checkAppPrivacy(this, "01",
                "", "not_update", "", new PrivacyManager.Callback() {
                    @Override
                    public void onResult(String s, PPInfo ppInfo) {
                        mPPInfo = ppInfo;
                    }

                    @Override
                    public void onWrong() {

                    }
                });
    }

    /**
     * Routes login by the server's logout status: "0" calls loginSuccess directly, and any other
     * string shows logoutServerStatusDialog, which calls loginSuccess once OK is pressed. Errors
     * only show a toast, and no login follows.
     */
    private void checkLogoutStatus(final UserInfoBean userInfoBean) {
        HttpRequestUtils.getLogoutServerStatus(this, 2, "", new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String logoutStatus = (String) objects[0];
                if (logoutStatus.equals("0")) {
                    loginSuccess(userInfoBean);
                } else {
                    logoutServerStatusDialog(userInfoBean);
                }
            }

            @Override
            public void onError(int i, String s) {
                ydShowToast(1, s);
            }

            @Override
            public void onWrong(int i, String s) {
                ydShowToast(1, s);
            }
        });
    }

    private void loginSuccess(UserInfoBean userInfo) {
        // The whole user object is stored as JSON under "loginInfo" in the ydbleapi SPUtil store.
        SPUtil.getInstance(mContext).put("loginInfo", GlobalParam.mGson.toJson(userInfo));
        // The BLE access token and phone are handed to YDBleManager only on devices reporting
        // Bluetooth LE support.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            YDBleManager.getInstance().setAccessToken4C(this, userInfo.getAccessToken());
            YDBleManager.getInstance().setPhoneNum(this, userInfo.getPhone());
            SPUtil.getInstance(this).put("valtetro_phone", userInfo.getPhone());
        }
        PushUtils.startPush(getApplicationContext());
        // RESULT_OK reaches a caller that started this activity for a result.
        setResult(RESULT_OK);
        // This call only starts the asynchronous device request. The rest of this method,
        // including finish(), runs right away, and the main screen is launched later from that
        // request's callback.
        enterRnMainActivity();
        // This flag and the key below use com.norbetro.valtetro.utils.SPUtil, a different store from
        // the ydbleapi SPUtil used above.
        boolean upload = (boolean) com.norbetro.valtetro.utils.SPUtil.getInstance(this).get("upload_pp", false);
        // When the stored "upload_pp" flag is true, consent "agree" is reported for "01", and the
        // response is ignored.
        if (upload) {
            HttpRequestUtils.setPrivacyStatus(this, "01",
                    "", "agree", new HttpInterface.SuccessCallback() {
                        @Override
                        public void onSuccess(Object... objects) {

                        }
                    });
        }
        // Removes the per-user consent key. For a phone P the key is "global-PriAgre_" followed by
        // P. Then the upload flag is cleared.
        com.norbetro.valtetro.utils.SPUtil.getInstance(this).remove("global" + "-" + "PriAgre" + "_" + GlobalParam.mUserInfo.getPhone());
        com.norbetro.valtetro.utils.SPUtil.getInstance(this).remove("upload_pp");
        finish();
    }

    /**
     * Shows a fixed notice whose OK button dismisses the dialog and then completes the login
     * through loginSuccess.
     */
    private void logoutServerStatusDialog(final UserInfoBean userInfoBean) {
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("该账号已申请注销，正在审批中。注销申请通过后，云端数据将被全部清空。");
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                dialogUtils.disMiss();
                loginSuccess(userInfoBean);
            }
        });
        dialogUtils.show();
    }

    /**
     * The React Native host is rebuilt before the device request, so the screen launched from the
     * callback starts on a new host.
     */
    private void enterRnMainActivity(){
        ((ValtetroApplication) getApplication()).recreateReactNativeHost();
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean b, Object o) {
                if (b) {
                    UserDevicesEntity entity = (UserDevicesEntity) o;
                    List<CommonDevice> list = entity.getData();
                    if (list.size() > 0) {
                        // prefer the device saved as the user's first plugin device, else the first one
                        String defaultUuid = (String) SPUtil.getInstance(VerificationCodeLoginActivity.this).get(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", "");
                        CommonDevice defaultDevice = list.get(0);
                        // The loop has no break, so the last device with a matching uuid wins. If
                        // none matches, the first device in the list stays the default.
                        for (CommonDevice device : list) {
                            if (device.getUuid().equals(defaultUuid)) {
                                defaultDevice = device;
                            }
                        }
                        String mac = defaultDevice.getMac();
                        // reverse the byte order of the MAC and join the bytes with colons
                        StringBuffer macSB = new StringBuffer();
                        // Walks the string backwards in two-character steps. For example,
                        // "112233445566" becomes "66:55:44:33:22:11". No colon follows the pair
                        // that ends at index 1.
                        for (int i = mac.length() - 1; i >= 0; i -= 2) {
                            macSB.append(mac.charAt(i - 1));
                            macSB.append(mac.charAt(i));
                            if (i != 1) {
                                macSB.append(":");
                            }
                        }
                        // The config handed to the React Native bundle is copied from the chosen
                        // default device.
                        RnBundleManager.RnBaseBundleInitConfig rnBaseBundleInitConfig = new RnBundleManager.RnBaseBundleInitConfig();
                        rnBaseBundleInitConfig.device_name = defaultDevice.getNickname();
                        rnBaseBundleInitConfig.bindtime = defaultDevice.getBindTime();
                        rnBaseBundleInitConfig.device_mac = macSB.toString();
                        rnBaseBundleInitConfig.device_uuid = defaultDevice.getUuid();
                        rnBaseBundleInitConfig.device_model = defaultDevice.getModel();
                        rnBaseBundleInitConfig.identifier = defaultDevice.getId();
                        rnBaseBundleInitConfig.device = defaultDevice;
                        Logger.getInstance().i("卡屏页跳转", "有设备");
                        VerificationCodeLoginActivity activity = VerificationCodeLoginActivity.this;
                        Intent intent = new Intent(VerificationCodeLoginActivity.this, MainActivityFrameLayoutRn.class);
                        intent.putExtra("device_empty", false);
                        // FLAG_ACTIVITY_CLEAR_TOP is set in all three branches, so an existing
                        // instance of the main screen has the activities above it cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The bundle name is chosen from the default device's model.
                        RnBundleManager.getInstance().startChannelRnActivity(activity,intent,rnBaseBundleInitConfig,RnBundleManager.getInstance().getBundleNameByModel(defaultDevice.getModel()));
                    } else {
                        Logger.getInstance().i("卡屏页跳转", "零设备");
                        VerificationCodeLoginActivity activity = VerificationCodeLoginActivity.this;
                        Intent intent = new Intent(VerificationCodeLoginActivity.this, MainActivityFrameLayoutRn.class);
                        intent.putExtra("device_empty", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // With no devices, an empty config and the "demo" bundle are used, and
                        // "device_empty" is true.
                        RnBundleManager.getInstance().startChannelRnActivity(activity,intent,new RnBundleManager.RnBaseBundleInitConfig(),"demo");
                    }
                } else {
                    // A failed request opens the same screen as the zero-device case, then also
                    // shows a network-failure toast.
                    Logger.getInstance().i("卡屏页跳转", "请求失败");
                    VerificationCodeLoginActivity activity = VerificationCodeLoginActivity.this;
                    Intent intent = new Intent(VerificationCodeLoginActivity.this, MainActivityFrameLayoutRn.class);
                    intent.putExtra("device_empty", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RnBundleManager.getInstance().startChannelRnActivity(activity,intent,new RnBundleManager.RnBaseBundleInitConfig(),"demo");
                    mToastCommon.ToastShow(VerificationCodeLoginActivity.this, R.drawable.toast_style, -1, VerificationCodeLoginActivity.this.getResources().getString(R.string.network_request_fail));
                }
            }
        });
    }
}
