/*
 * Collects a nickname and a phone number for a new member, then registers that phone if needed,
 * adds the member and authorizes them for the sensor named by the "uuid" extra, using up to three
 * chained server calls. The phone comes back from AddMemberPhoneActivity together with whether it
 * is already registered. onAddClicked checks the input and rejects a phone already in the
 * "memberinfos" extra list, then starts registerUser or addMember. Each call's success starts the
 * next, ending in saveAuthorization, which opens SensorMemberDetailActivity and closes this
 * screen; any failure shows a toast and stops the chain.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddSensorMember2Activity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_nickname)
    EditText tv_nickname;
    @BindView(R.id.tv_phone)
    net.qiujuer.genius.ui.widget.TextView tv_phone;
    @BindView(R.id.tv_phone_open_lock_detail)
    LinearLayout tv_phone_open_lock_detail;
    @BindView(R.id.tv_no_phone_detail)
    TextView tv_no_phone_detail;

    /**
     * Sensor id, replaced in initView by the "uuid" extra and passed on to the authorization call
     * and the detail screen.
     */
    private String mUuid = "";
    /**
     * Read from the "parent" extra only so it can be forwarded to the detail screen.
     */
    private String mParent = "";
    private List<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
    private ToastCommon mToastCommon;
    /**
     * Whether the chosen phone is already registered; it stays true until the phone screen reports
     * otherwise, and true chooses addMember over registerUser.
     */
    private boolean isRegister =  true;
    /**
     * Set by the duplicate-phone check in onAddClicked; it keeps its last value when the member
     * list is empty.
     */
    private boolean isAuthor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_member);

        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mParent = getIntent().getStringExtra("parent");
        // Both detail rows start hidden, and no code in this screen shows them again.
        tv_phone_open_lock_detail.setVisibility(View.GONE);
        tv_no_phone_detail.setVisibility(View.GONE);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddSensorMember2Activity");
        MobclickAgent.onResume(this);

        // Opens the keyboard on the nickname field 998 ms after resuming, only while the field is
        // empty, from the timer's own thread.
        if (tv_nickname.getText().toString().length() == 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) tv_nickname.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(tv_nickname, 0);
                }
            }, 998);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddSensorMember2Activity");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // Only the left title icon is handled; it closes the screen without adding anyone.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                int id = view.getId();
                if (id == R.id.iv_left) {
                    finish();
                }
            }
        });

        tv_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

            }
        });

        mUuid = getIntent().getStringExtra("uuid");

    }

    @OnClick(R.id.rl_user_nickname)
    public void onNicknameClicked() {
    }

    @OnClick(R.id.rl_phone)
    public void onPhoneClicked() {
        Intent intent = new Intent(this, AddMemberPhoneActivity.class);
        // Request code 1002 is matched in onActivityResult to take the chosen phone back.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful 1002 result is read, so a cancelled phone screen leaves the earlier
        // phone and registration flag unchanged. A missing isRegister extra counts as registered.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                String phone = data.getStringExtra("phonenum");
                isRegister = data.getBooleanExtra("isRegister", true);
                tv_phone.setText(phone);
            }
        }
    }

    @OnClick(R.id.btn_add)
    public void onAddClicked() {
        // The checks run in order, and the first failure shows a toast and returns: empty
        // nickname, nickname longer than 8 characters (a 9-character name fails), empty phone.
        if (TextUtils.isEmpty(tv_nickname.getText().toString())) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        if(tv_nickname.getText().length() > 8){
            Toast.makeText(this, "昵称长度不能超过8位", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(tv_phone.getText().toString())) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }


        // Compares the entered phone with each existing member's contact phone; a match sets
        // isAuthor false and stops the loop. Example: with phones A and B and B entered, isAuthor
        // is true after A, then false at B, then break.
        mMemberList = (List<MemberInfo>)getIntent().getSerializableExtra("memberinfos");
        for(int i=0;i<mMemberList.size();i++){
            if(mMemberList.get(i).getContact().getPhone().equals(tv_phone.getText().toString())){
                isAuthor = false;
                break;
            }else{
                isAuthor = true;
            }
        }

        // A new phone goes through registerUser first, whose success calls addMember, so both
        // paths end in the same add-and-authorize chain.
        if(isAuthor){
            if(isRegister){
                addMember();
            } else {
                registerUser();
            }
        } else {
            Toast.makeText(mContext,"绑定信息已存在。",Toast.LENGTH_SHORT).show();
        }
    }

    private void addMember() {
        // Sends the current phone and nickname text with a millisecond timestamp; the fields are
        // read when the request is built, not when it returns.
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER);
        requestParams.put("timestamp", System.currentTimeMillis());
        requestParams.put("phone", tv_phone.getText().toString());
        requestParams.put("nickname", tv_nickname.getText().toString());
        GlobalParam.gHttpMethod.addMember(this, requestParams, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {
                // The first callback value is the created member, whose user id the authorization
                // call needs.
                MemberInfo memberInfo = (MemberInfo) obj[0];
                saveAuthorization(memberInfo);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Both failure paths show the error reported for the errCode.
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }
        });
    }

    private void gotoSetActivity(MemberInfo memberInfo) {
        // Resets the shared current-user role in GlobalParam to 0 before leaving.
        GlobalParam.mCurUserRole = 0;

        Intent intent = new Intent(AddSensorMember2Activity.this, SensorMemberDetailActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("member", memberInfo);
        startActivity(intent);

        // finish removes this screen, so Back from the detail screen skips it.
        finish();
    }

    private void saveAuthorization(final MemberInfo memberInfo) {
        // Grants the member access to the sensor mUuid, using the user id returned by addMember.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/auth/operations/add");
        requestParams.put("uuid", mUuid);
        requestParams.put("userid", memberInfo.getUserid());

        GlobalParam.gHttpMethod.addSensorMember(this, requestParams, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {
                // The success toast is shown before navigation because gotoSetActivity finishes
                // this activity.
                mToastCommon.ToastShow(AddSensorMember2Activity.this, R.drawable.toast_style, -1, "添加门磁成员成功");

                gotoSetActivity(memberInfo);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }
        });
    }

    public void registerUser() {
        // Registers the entered phone with a fixed +86 country code; success continues into
        // addMember, which reads the same field values.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/v1/operations/regist_user");
        requestParams.put("phone",tv_phone.getText().toString());
        requestParams.put("country_code","+86");

        GlobalParam.gHttpMethod.registerOtherUser(this, requestParams, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {
                addMember();
            }

            // Registration failures show the reported error and end the flow.
            @Override
            public void onError(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember2Activity.this, errCode, errMsg);
            }
        });
    }
}
