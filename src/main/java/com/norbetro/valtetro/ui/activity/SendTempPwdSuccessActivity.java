/*
 * Shows the screen that follows a sent temporary password. It reads the password from the starting
 * intent under "pwd" and displays it with wide letter spacing. The title bar's right icon closes
 * the screen, and taps on two rows go to handlers that each show a short toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.LetterSpacingTextView;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class SendTempPwdSuccessActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.lstv_pwd)
    LetterSpacingTextView lstv_pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_send_temp_pwd_success);
        // Binding must follow setContentView so the annotated fields can be found, and initView
        // relies on them being non-null.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the right icon is handled; taps on any other title bar view do nothing.
                switch (view.getId()) {
                    case R.id.iv_right:
                        finish();
                        break;
                }
            }
        });

        String pwd = getIntent().getStringExtra("pwd");

        lstv_pwd.setText(pwd);
        lstv_pwd.setLetterSpacing(25);
    }

    @OnClick(R.id.ll_send_msg)
    public void onSendPwdClicked() {
        Toast.makeText(this, "快马加鞭中。。。", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.ll_copy_pwd)
    public void onCopyPwdClicked() {
        Toast.makeText(this, "快马加鞭中。。。", Toast.LENGTH_SHORT).show();
    }
}
