/*
 * Drives a password reset in two server calls. Tapping the code view sends the phone number to
 * request an SMS code, locks that view for 120 seconds, and stores the string the server returns
 * as mSecretPrefix. The confirm button checks the code, encrypts the code and new password under a
 * key built from that prefix and the code, and submits the result; success opens the login screen.
 * Text watchers on all three fields keep the confirm button's clickable state in step with what
 * has been typed.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingError;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.security.AESUtil;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class ForgetPwdActivity extends BaseActivity {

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
    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    /**
     * Set only by a successful code request and empty until then; onRegisterClicked refuses to
     * submit without it, and a later request overwrites it.
     */
    private String mSecretPrefix;
    /**
     * Toggle state for password visibility; the starting value differs from the string tested in
     * onShowPwdClicked, so the first tap takes the else branch and reveals the password.
     */
    private String isShow = "展示";
    /**
     * Latest countdown started, kept so onDestroy can stop it; the code view stays disabled while
     * one runs, so only one counts down at a time.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    public void initView(){
        // Runs after binding because attaching a click listener makes the button clickable; this
        // first check sets its real state before anything is typed.
        checkLoginBtnClickable();
        // Each watcher re-evaluates after every edit, so the confirm button enables or disables as
        // soon as any of the three fields changes.
        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginBtnClickable();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginBtnClickable();
            }
        });
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginBtnClickable();
            }
        });
    }
    @OnClick(R.id.iv_left)
    public void onCloseClicked(){
        finish();
    }

    /**
     * A click moves the cursor to the end of the field's text; the phone and code fields below do
     * the same.
     */
    @OnClick(R.id.et_password)
    public void onPasswordFocus(){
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
        if(isShow.equals("显示")){
            tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
            isShow = "隐藏";
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else {
            tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
            isShow = "显示";
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Switching the transformation method can move the cursor, so it is put back at the end of
        // the text.
        et_password.setSelection(et_password.getText().toString().length());
    }
    @OnClick(R.id.tv_verify_code)
    public void onVerifyClicked(){
        // Only emptiness is checked here; the number's format is left to the server.
        if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_phone));
            return;
        }
        // The view is disabled and the countdown started before the request goes out, so repeated
        // taps cannot send duplicate requests while one is in flight.
        tv_verify_code.setEnabled(false);
        final CountDownTimer timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: with 119500 ms left the label shows the
                // get-again text followed by 119s.
                tv_verify_code.setText(getResources().getString(R.string.get_again)+millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
            }
        };
        timer.start();
        mTimer = timer;

        RequestParams params = new RequestParams();
        params.put("UserName", et_phone_num.getText().toString());
        params.put("VerifyMethod", "SMS");
        GlobalParam.gHttpMethod.sendFindPwdVerifyCode(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // The first callback value is cast to String and becomes the key prefix used on
                // confirm.
                mSecretPrefix = (String) obj[0];
            }

            @Override
            public void onError(int errCode, String msg) {
                // The local timer is cancelled and the view re-enabled at once, so a failed
                // request lets the user try again without waiting out the 120 seconds.
                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                mToastCommon.ToastShow(ForgetPwdActivity.this, R.drawable.toast_style, -1, msg);
            }

            @Override
            public void onWrong(int errCode, String msg) {
                timer.cancel();
                tv_verify_code.setText(getResources().getString(R.string.get_again));
                tv_verify_code.setEnabled(true);
                mToastCommon.ToastShow(ForgetPwdActivity.this, R.drawable.toast_style, -1, msg);
            }
        });
    }
    @OnClick(R.id.btn_confirm)
    public void onRegisterClicked(){
        // Checks run in order: code present, code exactly 4 characters, prefix received; each
        // failure stops with a toast or dialog before any encryption, e.g. code 12345 fails the
        // length check.
        if (TextUtils.isEmpty(et_verify_code.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_input_verification_code));
            return;
        }
        if (et_verify_code.getText().toString().length() != 4) {
            registerError("验证码长度是4位，请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(mSecretPrefix)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources().getString(R.string.please_get_verification_code));
            return;
        }
        // Stays empty if encryption throws, which the check below turns into an error dialog; e.g.
        // code 1234 and password abcdefgh encrypt the 12 bytes of 1234abcdefgh under the key
        // formed by the prefix plus 1234.
        String resetPsw = "";
        try {
            // The constant is the IV; the server-issued prefix plus the code forms the key; the code plus the new password is encrypted
            resetPsw = DingUtils.bytesToHexString(AESUtil.encrypt("AES_KEY_16_CHARS",
                    mSecretPrefix + et_verify_code.getText().toString(),
                    (et_verify_code.getText().toString() + et_password.getText().toString()).getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(resetPsw)) {
            registerError("重置密码失败");
            return;
        }
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("UserName", et_phone_num.getText().toString());
        // The code is not sent as a separate field; it travels only inside the encrypted value.
        mRequestParams.put("NewPassword", resetPsw);
        GlobalParam.gHttpMethod.submitPwd(mRequestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                mToastCommon.ToastShow(ForgetPwdActivity.this, R.drawable.toast_style, -1, getResources().getString(R.string.reset_password_success));
                // The login screen is opened and this activity finished, so Back does not return
                // to the reset form.
                startActivity(new Intent(ForgetPwdActivity.this,LoginActivity.class));
                finish();
            }

            @Override
            public void onError(int errCode, String msg) {
                // Both failure paths pass the code and server message through DingError and show
                // the result in a dialog, leaving the typed fields intact for a retry.
                String errMsg = DingError.getErrorMessage(errCode, msg);
                registerError(errMsg);
            }

            @Override
            public void onWrong(int errCode, String msg) {
                String errMsg = DingError.getErrorMessage(errCode, msg);
                registerError(errMsg);
            }
        });
    }
    public void checkLoginBtnClickable(){
        // Enabled only when the password has at least 8 characters and the phone and code fields
        // are non-empty; a 7-character password keeps it disabled whatever the others hold, and
        // code length is checked only on submit.
        if (!TextUtils.isEmpty(et_password.getText().toString())&&et_password.getText().length() >= 8
                && !TextUtils.isEmpty(et_phone_num.getText().toString())
                && !TextUtils.isEmpty(et_verify_code.getText().toString())) {
            // The background is swapped together with the clickable state so the button's look
            // matches whether it responds.
            btn_confirm.setClickable(true);
            btn_confirm.setBackgroundResource(R.drawable.login_button_style_enable);
        } else {
            btn_confirm.setClickable(false);
            btn_confirm.setBackgroundResource(R.drawable.login_button_style_disable);
        }
    }
    /**
     * Shows a dialog with a fixed title, the given message and an OK button whose listener takes
     * no extra action.
     */
    private void registerError(String msg) {
        DialogUtils mMessageDialog = new DialogUtils(this);
        mMessageDialog.setTitle(getString(R.string.title_hint));
        mMessageDialog.setContent(msg);
        mMessageDialog.setOkBtnText(getString(R.string.ok));
        mMessageDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        mMessageDialog.show();
    }
}
