/*
 * Screen for adding a permanent password for one device member. The device uuid, parent and master
 * come from the intent. When "from" is 2, tapping the user row opens SelectMembersActivity and
 * onActivityResult fills in the chosen member; otherwise the member's id and name also come from
 * the intent and the row is fixed. Two text watchers tint the title bar's right action only while
 * both the name and password fields hold text. That action runs generatePwd, which checks the
 * member, name and six-character password, forwards them to SendMemberPwdActivity and closes this
 * screen with RESULT_OK.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.SoftInputUtils;

import java.security.SecureRandom;

/**
 * 添加常用密码时使用
 */
public class PermanentPwdActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.rl_user_name)
    RelativeLayout rl_user_name;
    @BindView(R.id.et_pwd_text)
    EditText et_pwd_text;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.et_pwd_name)
    EditText et_pwd_name;
    @BindView(R.id.iv_right_arrow)
    ImageView iv_right_arrow;
    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    @BindView(R.id.iv_del_name)
    ImageView iv_del_name;

    private String  mUuid           = "";                           //设备uuid
    private String  mParent         = "";                           //设备parent
    private String  mMaster         = "";                           //设备master
    /**
     * Member id sent as "user_id"; set from the intent in fixed mode, or from the picker's result
     * in mode 2.
     */
    private String mUserId = "";
    private String  mUserNickname   = "";                           //用户昵称
    private int     mRole           = 0;                            //用户角色
    /**
     * Selects the mode: 2 means the member is picked on this screen, any other value means the
     * member is given by the caller.
     */
    private int     mFrom           = 0;
    /**
     * Request code that onActivityResult compares against to recognise the picker's reply.
     */
    private int REQUEST_SEL_MEMBER_PWD = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permanent_pwd);
        ButterKnife.bind(this);
        // getStringExtra returns null when the extra is absent, so these fields can lose their ""
        // defaults.
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");
        // A missing "from" extra reads as 0, which takes the fixed-member branch below.
        mFrom = getIntent().getIntExtra("from",0);
        if(mFrom == 2){
            // The click listener is attached only in mode 2, so in fixed mode tapping the row does
            // nothing.
            rl_user_name.setOnClickListener(new View.OnClickListener() {//选择用户
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,SelectMembersActivity.class);
                    intent.putExtra("uuid",mUuid);
                    intent.putExtra("parent",mParent);
                    intent.putExtra("master",mMaster);
                    // Tells the picker that the member is being chosen for the password open type.
                    intent.putExtra("add_open_type",LockDetailActivity.OPEN_TYPE_PWD);
                    startActivityForResult(intent,REQUEST_SEL_MEMBER_PWD);
                }
            });
        }else {
            mUserId = getIntent().getStringExtra("user_id");
            mUserNickname = getIntent().getStringExtra("user_name");
            // In fixed mode the arrow is made INVISIBLE, which still keeps its space, and the name
            // gets a 15 dp right margin converted to pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_user_name.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dp2px(this,15);
            tv_user_name.setLayoutParams(layoutParams);
            tv_user_name.setText(mUserNickname);
            iv_right_arrow.setVisibility(View.INVISIBLE);
        }

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The left icon closes the screen without saving; the right text starts validation
                // and submission.
                switch (view.getId()){
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        generatePwd();
                        break;
                }
            }
        });


        et_pwd_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The colour depends on both fields: for example a name with an empty password
                // stays grey. It is only a visual cue, because generatePwd repeats the checks. The
                // clear icon follows this field alone.
                if (TextUtils.isEmpty(editable.toString())){
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.tab_unselect));
                    iv_del_name.setVisibility(View.INVISIBLE);
                }else {
                    if (TextUtils.isEmpty(et_pwd_text.getText().toString())){
                        titlebar.setTvRightTextColor(getResources().getColor(R.color.tab_unselect));
                    }else {
                        titlebar.setTvRightTextColor(getResources().getColor(R.color.colorValtetro));
                    }
                    iv_del_name.setVisibility(View.VISIBLE);
                }
            }
        });

        et_pwd_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the name watcher, with the two fields swapped.
                if (TextUtils.isEmpty(editable.toString())){
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.tab_unselect));
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                }else {
                    if (TextUtils.isEmpty(et_pwd_name.getText().toString())){
                        titlebar.setTvRightTextColor(getResources().getColor(R.color.tab_unselect));
                    }else {
                        titlebar.setTvRightTextColor(getResources().getColor(R.color.colorValtetro));
                    }
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the soft keyboard as soon as the screen is set up.
        SoftInputUtils.showSoftKeyboard(this);
    }

    /**
     * 清除密码
     */
    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked(){
        et_pwd_text.setText("");
    }

    /**
     * 清除密码名称
     */
    @OnClick(R.id.iv_del_name)
    public void onDelNameClicked(){
        et_pwd_name.setText("");
    }

    /**
     * Fills the password field with six random digits.
     */
    @OnClick(R.id.tv_generate_random_pwd)
    public void onGenerageClicked(){
        String randomPwd = getRandomPwd(6);
        et_pwd_text.setText(randomPwd);
        // Puts the caret after the last generated digit.
        et_pwd_text.setSelection(randomPwd.length());
    }

    /**
     * 获取随机数
     *
     * @param pwd_Len 密码长度
     * @return 如：683439
     */
    public static String getRandomPwd(int pwd_Len) {
        // Appends one SecureRandom digit (0 to 9) per position, so leading zeros are kept, for
        // example "034817". A length of 0 returns "", and a negative length makes the array
        // allocation throw NegativeArraySizeException.
        String result = "";
        int[] num = new int[pwd_Len];
        for (int i = 0; i < pwd_Len; i++) {
            int num_i = new SecureRandom().nextInt(10);
            result += String.valueOf(num_i);
            num[i] = num_i;
        }
        return result;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored. With RESULT_OK, the picker's
        // user_id and user_name replace the current member and the shown name.
        if(resultCode == RESULT_OK && requestCode == REQUEST_SEL_MEMBER_PWD ){
            mUserId = data.getStringExtra("user_id");
            mUserNickname = data.getStringExtra("user_name");
            tv_user_name.setText(mUserNickname);
        }
    }

    private void generatePwd(){
        // The check reads the displayed name, so in mode 2 it fails until the picker has returned
        // a member.
        if (TextUtils.isEmpty(tv_user_name.getText().toString())){
            mToast.showText("请选择成员");
            return;
        }
        // All spaces are stripped before the emptiness test, and the stripped text is what gets
        // sent: "   " is rejected, and "Front door" is sent as "Frontdoor".
        String text = et_pwd_name.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(text)){
            mToast.showText("请填写密码名称");
            return;
        }
        if (TextUtils.isEmpty(et_pwd_text.getText().toString())){
            mToast.showText("请输入密码");
            return;
        }
        // Only the character count is checked here: "12345" and "1234567" are rejected, and
        // "123456" passes.
        if (et_pwd_text.getText().length() != 6){
            mToast.showText("请输入6位数字密码!");
            return;
        }

        // The device uuid is forwarded under the key "device_id", together with the member, the
        // name and the plain password.
        Intent intent = new Intent(this,SendMemberPwdActivity.class);
        intent.putExtra("device_id",mUuid);
        intent.putExtra("user_id",mUserId);
        intent.putExtra("user_name",mUserNickname);
        intent.putExtra("parent", mParent);
        intent.putExtra("is_enter_details", true);
        intent.putExtra("pwd_name",text);
        intent.putExtra("pwd_text",et_pwd_text.getText().toString());
        startActivityForResult(intent,1234);
        // After the sender screen has been launched, this screen reports RESULT_OK to its own
        // caller and closes.
        setResult(RESULT_OK);
        finish();
    }
}
