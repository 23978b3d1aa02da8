/*
 * Changes the logged-in user's password in two server round trips. The user types the new password
 * twice; the reset button becomes clickable only when both fields hold at least 8 characters, and
 * setPwd then checks that they match. submitPwd sends change_pw1 to obtain a secret prefix, verify
 * code and secret. setNewPassword2 uses these to encrypt the new password, hash the old one (read
 * from the "oldpwd" Intent extra) and sign the request before calling submitPwd2. Every failure
 * path shows an OK-only dialog through registerError; success shows a toast and closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.VerifyCodeInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingError;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.security.AESUtil;
import com.norbetro.ydbleapi.security.MD5Util;

import net.qiujuer.genius.ui.widget.Button;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitlebar mCt_modifypwdactivity_titilebar;
    private Button mBtMysettingResetPwd;
    private EditText mEtMysettingRepassword;
    private EditText tv_modifypwdactivity_password;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_pwd);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        mCt_modifypwdactivity_titilebar = (CustomTitlebar) findViewById(R.id.ct_modifypwdactivity_titilebar);
        mBtMysettingResetPwd = (Button) findViewById(R.id.bt_mysetting_resetpwd);
        mEtMysettingRepassword = (EditText) findViewById(R.id.et_mysetting_repassword);
        tv_modifypwdactivity_password = (EditText) findViewById(R.id.tv_modifypwdactivity_password);

        // The title bar's own click reaches onClick, which has no case for it; the back arrow is
        // handled by the action listener set in colseActivity.
        mCt_modifypwdactivity_titilebar.setOnClickListener(this);
        mBtMysettingResetPwd.setOnClickListener(this);
        colseActivity();  // 退出

        // Runs once before any typing, so the button starts unclickable and grey while both fields
        // are empty.
        checkLoginBtnClickable();
        mEtMysettingRepassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to either field re-evaluates the button state.
                checkLoginBtnClickable();
            }
        });

        tv_modifypwdactivity_password.addTextChangedListener(new TextWatcher() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_mysetting_resetpwd:
                //重置密码
                setPwd();
                break;
            default:
                break;
        }
    }


    private void setPwd () {
        String pwd = tv_modifypwdactivity_password.getText().toString();
        String repwd = mEtMysettingRepassword.getText().toString();

        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
            registerError("输入框内容不能为空");
            return;
        }
        // Plain string equality, so case and spaces must match exactly.
        if (pwd.equals(repwd)) {
            submitPwd(pwd);
        } else {
            registerError("输入密码不一致,请重新输入");
        }
    }


    /**
     * 第一步change_pw1 获取secret_prefix, verify_code, secret后进入第二步;
     * @param newPwd 新密码
     */
    private void submitPwd (final String newPwd) {
        // The first request carries only the general parameters for change_pw1. Username and old
        // password are captured now for step two; oldPwd is null if the Intent lacks "oldpwd".
        RequestParams params = HttpManager.getGeneralParam(this, "change_pw1");
        final String username = GlobalParam.mUserInfo.getUsername();
        final String oldPwd = getIntent().getStringExtra("oldpwd");
        GlobalParam.gHttpMethod.submitPwd1(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // The first result is cast to VerifyCodeInfo; a null info leaves all three values
                // empty, which leads to the failure dialog below.
                VerifyCodeInfo info = (VerifyCodeInfo) obj[0];
                String secretPrefix = "";
                String verifyCode = "";
                String secret = "";
                if(info!=null){
                    secretPrefix = info.getSecretPrefix();
                    verifyCode =  info.getVerifyCode();
                    secret = info.getSecret();
                }
                // All three values are needed in step two: prefix and verify code for encryption,
                // and secret for hashing the old password.
                if(TextUtils.isEmpty(secretPrefix) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(secret)){
                    registerError("密码设置失败");
                    return ;
                }
                setNewPassword2(username, oldPwd, newPwd, secretPrefix, verifyCode, secret);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                String error = DingError.getErrorMessage(errCode, errMsg);
                registerError(error);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                String error = DingError.getErrorMessage(errCode, errMsg);
                registerError(error);
            }
        });
    }

    /**
     * 第二步 提交Password, NewPassword;
     * 其中NewPassword需要加密
     * @param username 用户名
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    private void setNewPassword2(String username, String oldPwd, String newPwd, String secretPrefix, String verifyCode, String secret) {

        String newPw = "";
        try {
            // The plaintext is the verify code followed by the new password. With verify code
            // "1234" and password "abcdefgh", "1234abcdefgh" is encrypted, with secretPrefix +
            // verifyCode as the second argument, and the bytes are hex-encoded.
            newPw = DingUtils.bytesToHexString(AESUtil.encrypt("YOUR_AES_KEY_16B", secretPrefix
                    + verifyCode, (verifyCode + newPwd).getBytes()));
        } catch (Exception e) {
            // Any exception leaves newPw empty, which the next check turns into the same failure
            // dialog.
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(newPw)) {
            registerError("密码设置失败");
            return;
        }
        final String accessToken = GlobalParam.mUserInfo.getAccessToken();
        // The signature is the MD5 of "username:accessToken:/change_pw1"; user "u1" with token
        // "t1" hashes "u1:t1:/change_pw1".
        final String hashStr = username + ":" + accessToken + ":/change_pw1";
        final String firstHash = DingUtils.toMd5(hashStr);
        // A bare RequestParams is used here instead of getGeneralParam, so only these four fields
        // are sent.
        RequestParams params = new RequestParams();
        params.put("AccessToken", accessToken);
        params.put("Sign", firstHash);
        // The old password is sent as the MD5 of the secret immediately followed by the old
        // password.
        params.put("Password", MD5Util.toMd5((secret+oldPwd).getBytes(),false));
        params.put("NewPassword", newPw);
        GlobalParam.gHttpMethod.submitPwd2(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                mToastCommon.ToastShow(ModifyPwdActivity.this, R.drawable.toast_style, -1, "恭喜你，密码设置成功");
                finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                String error = DingError.getErrorMessage(errCode, errMsg);
                registerError(error);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                String error = DingError.getErrorMessage(errCode, errMsg);
                registerError(error);
            }
        });
    }


    /**
     * Handles only the back arrow, which closes the screen without saving.
     */
    private void colseActivity() {
        mCt_modifypwdactivity_titilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:    //点击了返回按钮
                        //关闭当前Activity
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * 提交按钮可点击规则
     */
    public void checkLoginBtnClickable () {
        // Both fields need at least 8 characters, so the isEmpty checks are already covered by the
        // length test. Otherwise setClickable(false) blocks clicks, and the grey background with
        // pale text shows the disabled state.
        if (!TextUtils.isEmpty(mEtMysettingRepassword.getText().toString()) && mEtMysettingRepassword.getText().length() >= 8) {
            if (!TextUtils.isEmpty(tv_modifypwdactivity_password.getText().toString())&&tv_modifypwdactivity_password.getText().length() >= 8) {
                //两次输入的密码都不少于8位时可点
                mBtMysettingResetPwd.setClickable(true);
                mBtMysettingResetPwd.setBackgroundResource(R.drawable.login_button_style_color);
                mBtMysettingResetPwd.setTextColor(getResources().getColor(R.color.white));
            } else {
                mBtMysettingResetPwd.setClickable(false);
                mBtMysettingResetPwd.setBackgroundResource(R.drawable.login_button_style_grey);
                mBtMysettingResetPwd.setTextColor(Color.parseColor("#e8e8e8"));
            }
        } else {
            mBtMysettingResetPwd.setClickable(false);
            mBtMysettingResetPwd.setBackgroundResource(R.drawable.login_button_style_grey);
            mBtMysettingResetPwd.setTextColor(Color.parseColor("#e8e8e8"));
        }
    }

    private void registerError (String error) {
        // Builds a new dialog on each call; its OK listener is empty, so OK triggers no further
        // action.
        DialogUtils du = new DialogUtils(this);
        du.setTitle(getString(R.string.title_hint));
        du.setContent(error);
        du.setOkBtnText(getString(R.string.ok));
        du.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        du.show();
    }
}
