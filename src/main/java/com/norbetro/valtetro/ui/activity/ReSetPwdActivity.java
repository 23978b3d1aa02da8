/*
 * Checks the account's current password before the user goes on to ModifyPwdActivity. The title
 * bar's right text is enabled only while the field holds at least six characters. Tapping it runs
 * getOriPwd, which asks the server for a key using the access token. vertifyPwd then sends the MD5
 * of that key followed by the typed password. On success the next screen opens with the plain old
 * password and this one finishes; any failure is shown in a dialog by loginError.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.security.MD5Util;

public class ReSetPwdActivity extends BaseActivity {

    @BindView(R.id.ct_resetactivity_titilebar)
    CustomTitlebar mCtResetactivityTitilebar;
    @BindView(R.id.et_mysetting_password)
    EditText mEtMysettingPassword;
    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    @BindView(R.id.tv_right)
    TextView tv_right;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is tinted before the content view is set.
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_re_set_pwd);
        ButterKnife.bind(this);
        // Toast helper used only for the empty-input message in getOriPwd.
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, so the analytics library
        // records the time spent on this screen.
        MobclickAgent.onPageStart("ReSetPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReSetPwdActivity");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        colseActivity();
        // The field starts empty, so the confirm action starts disabled and grey.
        tv_right.setClickable(false);
        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
        mEtMysettingPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputPwd = s.toString();

                if(TextUtils.isEmpty(inputPwd)){
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                }else {
                    // The threshold is inclusive with no upper limit: "12345" keeps the action
                    // disabled, and "123456" or longer enables it.
                    if(inputPwd.length() >= 6 ){
                        tv_right.setClickable(true);
                        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_press_color));
                    }else {
                        tv_right.setClickable(false);
                        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                    }
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }


            }
        });
        // Asks for the soft keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    private void colseActivity() {
        mCtResetactivityTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left: // 返回
                        finish();
                        break;
                    case R.id.tv_right: // 更改密码
                        getOriPwd();
                        break;
                }
            }
        });
    }

    public void getOriPwd() {
        // Only emptiness is checked here; the six-character rule is applied only through the
        // watcher's enabling of the title bar.
        if(TextUtils.isEmpty(mEtMysettingPassword.getText())){
            mToastCommon.ToastShow(this, R.drawable.toast_style_red, -1, "输入框内容不能为空");
        }else{
            RequestParams params = new RequestParams();
            // The first request carries only the access token; its success callback passes the
            // server's key as the first argument.
            params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
            GlobalParam.gHttpMethod.vertifyPwd1(params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... args) {
                    String key = (String)args[0];
                    // A null or empty key is treated as a failed check, and the second request is
                    // not sent.
                    if(!TextUtils.isEmpty(key)){//原始密码加密
                        vertifyPwd(key);
                    }else {
                        loginError("密码验证失败");
                    }

                }

                @Override
                public void onError(int code, String error) {
                    loginError(error);
                }

                @Override
                public void onWrong(int code, String error) {
                    loginError(error);
                }
            });
        }
    }

    private void vertifyPwd(String key){
        String oldPwd = mEtMysettingPassword.getText().toString();
        RequestParams params = new RequestParams();
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        // Hashes the key and the typed password joined in that order. For example, key "k1" and
        // password "abc123" hash "k1abc123". getBytes uses the platform's default charset.
        params.put("Password", MD5Util.toMd5((key+oldPwd).getBytes(), false));
        GlobalParam.gHttpMethod.vertifyPwd2(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                //密码校验是否通过
                Intent intent = new Intent(ReSetPwdActivity.this, ModifyPwdActivity.class);
                // The plain old password is passed on under "oldpwd" for the modify screen.
                intent.putExtra("oldpwd", mEtMysettingPassword.getText().toString());
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int code, String error) {
                loginError(error);
            }

            // Error responses show the server's text, while a wrong password shows a fixed
            // message.
            @Override
            public void onWrong(int code, String error) {
                loginError("密码输入错误");
            }
        });
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked(){
        mEtMysettingPassword.setText("");
    }

    /**
     * 登录失败提示
     */
    private void loginError(String error) {
        // The OK listener does nothing and finish is not called, so the screen stays open for
        // another try.
        DialogUtils dialog = new DialogUtils(ReSetPwdActivity.this);
        dialog.setTitle(getString(R.string.title_hint));
        dialog.setContent(error);
        dialog.setOkBtnText(getString(R.string.ok));
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialog.show();
    }
}
