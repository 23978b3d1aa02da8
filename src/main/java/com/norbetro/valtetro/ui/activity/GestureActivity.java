/*
 * Asks the user to re-enter their account password before gesture setup. The title bar's done text
 * becomes active once the field holds at least six characters, and tapping it starts a two-step
 * server check. enterSetGesture fetches a random string using the access token, and vertifyPwd
 * hashes that string joined with the typed password and sends the digest. On success the screen
 * opens LockGestureActivity and closes, and any failure in either step shows a one-button dialog
 * through loginError. The screen also finishes whenever it stops, so it does not stay on the back
 * stack.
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

/**
 * 页面名字：解锁密码验证页面
 * 完成功能：点击右上角“完成”按钮，进入手势设置页面
 * 网络请求：1.调的 服务器 获取一个密码 随机数接口
 * 2.调服务器验证密码接口
 */

public class GestureActivity extends BaseActivity {
    @BindView(R.id.ct_resetactivity_titilebar)
    CustomTitlebar mCtResetactivityTitilebar;
    /**
     * Password input. Its text is read again in each request step, so edits made while the first
     * request is in flight change what gets hashed.
     */
    @BindView(R.id.tv_mysetting_pwd)
    EditText mTvMysettingPwd;
    /**
     * The title bar's right-hand done text. The text watcher toggles its clickable flag and its
     * colour.
     */
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_gesture);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GestureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GestureActivity");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // Title bar taps are routed by view id: the right text starts verification and the left
        // icon closes the screen.
        mCtResetactivityTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_right:
                        enterSetGesture();
                        break;
                    case R.id.iv_left:
                        finish();
                        break;

                }
            }
        });
        // Starts disabled because the field is empty at first, and the watcher only reacts to
        // later edits.
        tv_right.setClickable(false);
        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
        mTvMysettingPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                if (TextUtils.isEmpty(phone)) {
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                } else {
                    // Six characters is the threshold. With 5 typed, done stays disabled in the
                    // default colour; the sixth character enables it and switches to the pressed
                    // colour.
                    if (phone.length() >= 6) {
                        tv_right.setClickable(true);
                        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_press_color));
                    } else {
                        tv_right.setClickable(false);
                        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                    }

                    // The clear icon shows for any non-empty text, even below six characters.
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }
            }
        });
        //始终显示键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked() {
        // Setting empty text fires the watcher, which disables done and hides this icon again.
        mTvMysettingPwd.setText("");
    }

    private void enterSetGesture() {
        String pwdStr = mTvMysettingPwd.getText().toString();

        // Only empty input is rejected here. The six-character rule exists only in the watcher's
        // enabled state.
        if (TextUtils.isEmpty(pwdStr)) {
            return;
        }
        RequestParams params = new RequestParams();
        // The access token comes from the shared user info, so a user must already be logged in
        // when this screen is used.
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        GlobalParam.gHttpMethod.vertifyPwd1(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The first callback argument is taken as the random string. An empty one is
                // treated as a failed verification and is not retried.
                String random = (String) args[0];
                if (!TextUtils.isEmpty(random)) {
                    vertifyPwd(random);
                } else {
                    loginError("密码验证失败");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loginError(errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                loginError(errorMsg);
            }
        });
    }


    private void vertifyPwd(String random) {
        //参数：AccessToken、Password
        String pwdStr = mTvMysettingPwd.getText().toString();
        // The server receives the MD5 of random followed by the password, not the password itself.
        // For example, random "abc" and password "123456" hash the bytes of "abc123456" in the
        // platform default charset. The random string comes from the preceding call, so this must
        // only run from that call's success callback.
        String pwdStrMd5 = MD5Util.toMd5((random + pwdStr).getBytes(), false);

        RequestParams params = new RequestParams();
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        params.put("Password", pwdStrMd5);

        GlobalParam.gHttpMethod.vertifyPwd2(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... args) {
                // Only after the server accepts the password does the user reach gesture setup,
                // and this screen is closed behind it.
                Intent intent = new Intent(GestureActivity.this, LockGestureActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loginError(errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                // A wrong result shows a fixed wrong-password message, while onError passes the
                // server's text through.
                loginError("密码输入错误");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because the screen finishes on stop, switching away or locking the phone discards it,
        // and the password must be entered again afterwards.
        finish();
    }

    /**
     * 登录错误时提醒
     *
     * @param msg
     */
    private void loginError(String msg) {
        // Each call builds a new dialog showing the given message; the OK listener adds no further
        // action.
        DialogUtils dialogUtils = new DialogUtils(this);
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

}
