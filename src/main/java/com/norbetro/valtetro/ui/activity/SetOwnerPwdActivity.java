/*
 * Collects a six-character owner password and hands it on to AddLockStep2Activity. onCreate reads
 * the lock-type extra, inflates the layout and calls initUI. initUI forces the soft keyboard open,
 * focuses the password field and wires the title bar. Tapping the right title action runs
 * checkPwdIsAvailable, and only when that passes is a LockPasswordInfo built from the typed text
 * and sent on as a serializable extra. The left icon just closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class SetOwnerPwdActivity extends BaseActivity {
    private EditText mEditInputOwnerPwd;
    private CustomTitlebar titlebar;
    private ToastCommon mToastCommon;
    private String mBindLockType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        mBindLockType = getIntent().getStringExtra("bind_locker_type");
        setContentView(R.layout.activity_set_owner_pwd);
        mToastCommon = ToastCommon.createToastConfig();
        initUI();
    }

    void initUI() {
        mEditInputOwnerPwd = (EditText)findViewById(R.id.edit_pwd);
        // Keeps the keyboard open as the screen appears, since the password field is the only
        // input here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        // Validation hides the keyboard whether or not it passes, so a rejected
                        // entry leaves the toast visible above a closed keyboard.
                        if (checkPwdIsAvailable()) {
                            Intent intent = new Intent(SetOwnerPwdActivity.this, AddLockStep2Activity.class);

                            // Packs the entry as a default, enabled password with an enabled
                            // permission. The id 999 and the name are fixed values; only the
                            // password value comes from the field.
                            LockPasswordInfo info = new LockPasswordInfo();
                            info.setId(999);
                            info.setIs_default(1);
                            info.setStatus(1);
                            YDPermission permission = new YDPermission();
                            permission.setStatus(1);
                            info.setPermission(permission);
                            info.setName("初始密码");
                            info.setPwdValue(mEditInputOwnerPwd.getText().toString());

                            // Sent as one serializable extra plus the int extra "back_from". This
                            // screen is not finished, so going back returns here.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("need_set_owner_pwd", info);
                            intent.putExtras(bundle);
                            intent.putExtra("back_from", 2);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
        titlebar.setTilte("设置密码");
        mEditInputOwnerPwd.setFocusable(true);
        mEditInputOwnerPwd.requestFocus();
    }

    /**
     * Hides the keyboard first, then accepts only text of exactly six characters. For example,
     * "123456" passes, while "12345" or "1234567" shows a toast and returns false. Only the length
     * is checked here.
     */
    public Boolean checkPwdIsAvailable() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditInputOwnerPwd.getWindowToken(), 0); // 强制隐藏键盘

        if (mEditInputOwnerPwd.getText().toString().length() == 6) {
            return true;
        }

        mToastCommon.ToastShow(SetOwnerPwdActivity.this, R.drawable.toast_style,
                -1, "请输入6位密码!");

        return false;
    }
}
