/*
 * Runs the sign-up screen: the user requests an SMS verification code for a phone number, then
 * submits an encrypted password and is logged in automatically. The three text fields drive
 * whether the register button is enabled, re-checked after every edit. The flow needs a set order
 * of calls: onVerifyClicked must succeed first, because its callback stores the server prefix in
 * mSecretPrefix, and onRegisterClicked refuses to build the request without it. A successful
 * registration chains registerRequest, then autoLogin (fetch login key, then Login), and any
 * failure in that chain falls back to the login screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingError;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.security.AESUtil;
import com.norbetro.ydbleapi.security.MD5Util;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.et_phone_num)
    EditText et_phone_num;

    @BindView(R.id.et_password)
    EditText et_password;

    @BindView(R.id.et_verify_code)
    EditText et_verify_code;

    @BindView(R.id.tv_verify_code)
    TextView tv_verify_code;


    @BindView(R.id.tv_show_pwd)
    ImageView tv_show_pwd;


    @BindView(R.id.btn_register)
    Button btn_register;

    /**
     * Set only by a successful sendVerifyCode callback (params[0]) and never cleared, so any
     * earlier successful request lets registration proceed.
     */
    private String mSecretPrefix;
    /**
     * Starts at a value other than "显示", so the first tap on the eye icon takes the else branch
     * and reveals the password. After that the value alternates between "显示" and "隐藏".
     */
    private String isShow="展示";
    /**
     * Holds the countdown so onDestroy can cancel it. Each new code request replaces it.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind. Binding attaches click listeners, which makes
        // btn_register clickable, and initView then applies the real enabled state.
        initView();

    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


    public void initView(){

        // Keeps the keyboard up whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Sets the initial disabled state, since all fields start empty.
        checkLoginBtnClickable();

        // Each watcher re-evaluates the button after any edit, so deleting characters can disable
        // it again.
        et_phone_num.addTextChangedListener(new TextWatcher() {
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

        et_password.addTextChangedListener(new TextWatcher() {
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
    }




    @OnClick(R.id.iv_left)
    public void onCloseClicked(){

        this.finish();
    }

    @OnClick(R.id.et_password)
    public void onPasswordFocus(){

        // A tap on the field moves the cursor to the end of the existing text instead of where the
        // user tapped.
        et_password.setSelection(et_password.getText().toString().length());
    }

    @OnClick(R.id.et_phone_num)
    public void onPhoneFocus(){

        et_phone_num.setSelection(et_phone_num.getText().toString().length());
    }

    @OnClick(R.id.et_verify_code)
    public void onCodeFocus(){
        et_verify_code.setSelection(et_verify_code.getText().toString().length());
    }

    @OnClick(R.id.tv_show_pwd)
    public void onShowPwdClicked(){

        // "显示" means the password is currently visible, so this branch masks it again and shows
        // the closed-eye icon.
        if(isShow.equals("显示")){
            tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
            isShow="隐藏";

            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else{
            tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
            isShow="显示";

            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the transformation method is swapped.
        et_password.setSelection(et_password.getText().toString().length());
    }



    @OnClick(R.id.tv_verify_code)
    public void onVerifyClicked(){

        if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_phone));
            return;
        }

        // Only the character count is checked. For example, "1380013800" (10 digits) is rejected,
        // and any 11 characters pass.
        if (et_phone_num.getText().toString().length() != 11){
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_correct_phone));
            return;
        }

        // The button is disabled before the request is sent, so repeated taps cannot start
        // overlapping timers or requests while one is pending.
        tv_verify_code.setEnabled(false);
        // 1000 * 60 * 2 = 120000 ms, a two-minute lockout with a tick every second.
        final CountDownTimer timer = new CountDownTimer(1000 * 60 * 2, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds. For example, 59500 ms remaining shows the
                // get_again text followed by "59s".
                tv_verify_code.setText(getResources().getString(R.string.get_again) + String.valueOf(millisUntilFinished / 1000)+"s");
            }

            @Override
            public void onFinish() {

                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
            }
        };
        timer.start();
        mTimer = timer;

        RequestParams requestParams = new RequestParams();
        requestParams.put("UserName",et_phone_num.getText().toString());
        requestParams.put("VerifyMethod","SMS");
        // The server responds asynchronously. Success only records the prefix, leaving the
        // countdown running.
        GlobalParam.gHttpMethod.sendVerifyCode(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {

                //发送验证码成功
                mSecretPrefix = (String) params[0];
            }

            @Override
            public void onError(int retCode, String retMsg) {

                // On either failure callback the countdown is stopped and the button restored at
                // once, so the user can retry without waiting two minutes.
                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                mToastCommon.ToastShow(RegisterActivity.this,R.drawable.toast_style,-1,retMsg);
            }

            @Override
            public void onWrong(int retCode, String retMsg) {

                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                mToastCommon.ToastShow(RegisterActivity.this,R.drawable.toast_style,-1,retMsg);
            }
        });
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClicked(){

        if(TextUtils.isEmpty(et_phone_num.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_phone));
            return;
        }

        if(TextUtils.isEmpty(et_verify_code.getText().toString())){
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_verification_code));
            return;
        }

        // A code that is not exactly 4 characters is rejected before any network call. For
        // example, "123" or "12345".
        if(et_verify_code.getText().toString().length() != 4){
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.verification_code_length_limit_4));
            return;
        }

        // Blocks registration until a code request has succeeded, because the prefix is part of
        // the encryption input below.
        if (TextUtils.isEmpty(mSecretPrefix)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_get_verification_code));
            return;
        }


        // the password is sent AES-encrypted, keyed with the server prefix plus the verification code
        String encryptPassword = "";
        try {
            // The plaintext is the code followed by the password. For example, code "1234" and
            // password "abcdefgh" encrypt "1234abcdefgh". The result is sent as a hex string.
            encryptPassword = DingUtils.bytesToHexString( AESUtil.encrypt("AES_KEY_16_BYTES", mSecretPrefix + et_verify_code.getText().toString(), (et_verify_code.getText().toString() + et_password.getText().toString()).getBytes()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception above leaves encryptPassword empty, and this check turns it into a
        // register_fail toast.
        if (TextUtils.isEmpty(encryptPassword)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1,getResources().getString(R.string.register_fail));
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("UserName", et_phone_num.getText().toString());
        // The verification code itself is not sent. The server can only check it by decrypting the
        // password with the matching prefix and code.
        requestParams.put("NewPassword", encryptPassword);

        registerRequest(requestParams);

    }

    public void checkLoginBtnClickable(){

        // The button is enabled only when the phone and code are non-empty and the password has at
        // least 8 characters. For example, a 7-character password keeps it disabled.
        if(TextUtils.isEmpty(et_password.getText().toString()) || et_password.getText().length()<8 || TextUtils.isEmpty(et_phone_num.getText().toString()) || TextUtils.isEmpty(et_verify_code.getText().toString())){
            btn_register.setClickable(false);
            btn_register.setBackgroundResource(R.drawable.login_button_style_disable);
        }else {
            btn_register.setClickable(true);
            btn_register.setBackgroundResource(R.drawable.login_button_style_enable);
        }

    }

    /**
     * Shows a one-button hint dialog with the given text. Tapping OK does nothing extra.
     */
    private void registerError(String info){
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent(info);
        dialogUtils.setOkBtnText(getString(R.string.ok));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }
    /**
     * Only the message "用户已存在" gets dialog content. Any other message is shown as a toast, and the
     * dialog is still shown.
     */
    private void logoutServerStatusDialog(int retCode, String retMsg) {
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        if (retMsg.equals("用户已存在")){
            dialogUtils.setContent("该手机号已注册示例账号，请勿重复注册。");
        }else {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, retMsg);
        }

        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

                dialogUtils.disMiss();
            }
        });
        dialogUtils.show();
    }

    private void registerRequest(RequestParams requestParams){

        // On success the account exists, so the user is logged in straight away. Errors are mapped
        // by DingError to a display message and shown as a toast, leaving the form open for
        // another try.
        GlobalParam.gHttpMethod.register(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                mToastCommon.ToastShow(RegisterActivity.this, R.drawable.toast_style, -1, getResources().getString(R.string.register_success));
                autoLogin();
            }

            @Override
            public void onError(int retCode, String retMsg) {

                String show_message = DingError.getErrorMessage(retCode, retMsg);
                RegisterActivity.this.mToastCommon.ToastShow(RegisterActivity.this,R.drawable.toast_style,-1,show_message);

            }

            @Override
            public void onWrong(int retCode, String retMsg) {

                String show_message = DingError.getErrorMessage(retCode, retMsg);
                RegisterActivity.this.mToastCommon.ToastShow(RegisterActivity.this,R.drawable.toast_style,-1,show_message);
            }
        });

    }

    private void autoLogin(){

        // Two-step login. First a server-provided value is fetched for this phone number, then the
        // hashed password is submitted with the device's OS id.
        GlobalParam.gHttpMethod.getLoginKey(et_phone_num.getText().toString(), new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                String method = (String) params[0];
                String data = (String) params[1];

                // The login hash is MD5 over the server value followed by the plain password. The
                // boolean passed is false, since parseBoolean("false") returns false.
                String pwd = MD5Util.toMd5((data+et_password.getText().toString()).getBytes(),Boolean.parseBoolean("false"));
                String os_id = DingUtils.getOsId();

                GlobalParam.gHttpMethod.Login(et_phone_num.getText().toString(), pwd, os_id, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... params) {

                        UserInfoBean userInfoBean = (UserInfoBean) params[0];

                        // Only a non-null user object counts as logged in. It becomes the global
                        // current user before the finish screen opens.
                        if(userInfoBean != null){

                            GlobalParam.mUserInfo = userInfoBean;
                            startActivity(new Intent(RegisterActivity.this,RegisterFinishActivity.class));
                            // Reports success to whichever screen started this one for a result,
                            // then closes the form.
                            RegisterActivity.this.setResult(RESULT_OK);
                            RegisterActivity.this.finish();

                        }else {
                            // Registration has already succeeded here, so every login failure
                            // sends the user to manual login instead of showing an error.
                            enterLogin();
                        }
                    }

                    @Override
                    public void onError(int retCode, String retMsg) {

                        enterLogin();
                    }

                    @Override
                    public void onWrong(int retCode, String retMsg) {

                        enterLogin();
                    }
                });

            }



            @Override
            public void onError(int retCode, String retMsg) {

                enterLogin();
            }

            @Override
            public void onWrong(int retCode, String retMsg) {

                enterLogin();
            }
        });

    }

    /**
     * Opens LoginActivity and closes this screen, so Back does not return to the registration
     * form.
     */
    private void enterLogin(){

        startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
        RegisterActivity.this.finish();
    }

    private void getPrivacy() {
        // Any result is ignored. Only the onWrong callback has an effect, a network error toast.
        PrivacyManager.getInstance().checkAppPrivacy(RegisterActivity.this, "01", "", "not_update", "", new PrivacyManager.Callback() {
            @Override
            public void onResult(String result, PPInfo info) {
            }

            @Override
            public void onWrong() {
                ydShowToast(1, "网络错误，请检查网络");
            }

        });
    }
}
