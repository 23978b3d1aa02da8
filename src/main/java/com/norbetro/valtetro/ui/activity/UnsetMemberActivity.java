/*
 * Shows a not-yet-activated member: the "nickname" and "phonenum" intent extras are written into
 * two text views with fixed prefixes. The title bar's left icon closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

import net.qiujuer.genius.ui.widget.TextView;

/**
 * 成员：未激活成员
 */

public class UnsetMemberActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.tv_phone_num)
    TextView tv_phone_num;
    private String mNickname;
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_unset_member);

        // Has to run after setContentView so the annotated views exist when the fields are filled.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() ==  R.id.iv_left){
                    finish();
                }

            }
        });

        mNickname = getIntent().getStringExtra("nickname");
        // The extra is concatenated directly, so a missing nickname shows the prefix followed by
        // the text "null"; the phone number below behaves the same way.
        tv_user_name.setText("新成员"+mNickname);

        mPhoneNum = getIntent().getStringExtra("phonenum");
        tv_phone_num.setText("账号 "+mPhoneNum);
    }
}
