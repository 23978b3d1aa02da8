/*
 * Lets the user add a member to the device given by the "uuid" extra. The user enters a nickname
 * and picks a phone number on AddMemberPhoneActivity, which also says whether that number is
 * already registered. The add button checks the input and rejects a number already held by a
 * member in the "memberinfos" extra. It then runs a chain of requests, each started from the
 * previous one's success callback: registerUser (only for unregistered numbers), then addMember,
 * then saveDoorMirrorMember, which binds the new member to the device. Any failure along the chain
 * shows a toast through DingUtils and stops the chain.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;

import java.util.List;

public class CatCameraAddMemberActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_no_phone_detail)
    android.widget.TextView tvNoPhoneDetail;
    @BindView(R.id.tv_phone_open_lock_detail)
    LinearLayout tvPhoneOpenLockDetail;
    @BindView(R.id.tv_member_nikename)
    net.qiujuer.genius.ui.widget.TextView tvMemberNikename;
    @BindView(R.id.tv_nickname)
    EditText tv_nickname;
    @BindView(R.id.rl_user_nickname)
    RelativeLayout rlUserNickname;
    @BindView(R.id.iv_right_arrow3)
    ImageView ivRightArrow3;
    @BindView(R.id.tv_phone)
    net.qiujuer.genius.ui.widget.TextView tv_phone;
    @BindView(R.id.rl_phone)
    RelativeLayout rlPhone;
    @BindView(R.id.btn_add)
    net.qiujuer.genius.ui.widget.Button btnAdd;
    /**
     * Device identifier read once in onCreate and sent as "uuid" when the new member is bound to
     * the device.
     */
    private String mUuid;
    /**
     * Recomputed on each add click: true when the chosen phone matches no existing member's
     * contact phone.
     */
    private boolean isAuthor;
    /**
     * Set only from the phone screen's result and decides between registering first or adding
     * directly; before any result it holds the field default false.
     */
    private boolean isRegister;
    /**
     * Re-read from the intent on every add click rather than cached from onCreate.
     */
    private List<MemberInfo> mMemberList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("uuid");
    }

    @OnClick(R.id.rl_phone)
    public void onPhoneClicked() {
        Intent intent = new Intent(this, AddMemberPhoneActivity.class);
        // Request code 1002 is the one onActivityResult checks before reading the returned phone
        // data.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone screen returns the number and whether it is already registered.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            // A missing "isRegister" extra counts as registered, so the flow skips registerUser
            // and adds the number directly.
            isRegister = data.getBooleanExtra("isRegister", true);
            tv_phone.setText(data.getStringExtra("phonenum"));
        }
    }

    @OnClick(R.id.btn_add)
    public void onAddClicked() {
        // Checks run in order (nickname empty, nickname too long, phone empty) and the first
        // failure shows its toast and returns.
        if (TextUtils.isEmpty(tv_nickname.getText().toString())) {
            Toast.makeText(this,"请填写昵称",Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Length counts the raw text, including spaces, while addMember sends the trimmed
            // text; e.g. " abcdefgh" is 9 characters and is rejected even though it trims to 8.
            if (tv_nickname.getText().length() > 8) {
                Toast.makeText(this,"昵称长度不能超过8位",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(tv_phone.getText().toString())) {
            Toast.makeText(this,"请填写手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller must supply the current member list under "memberinfos"; the duplicate check
        // below iterates it directly.
        mMemberList = (List<MemberInfo>) getIntent().getSerializableExtra("memberinfos");
        isAuthor = true;
        // A phone number already present among the members may not be added again
        for (int i = 0; i < mMemberList.size(); i ++) {
            // Exact string equality on the displayed phone text; with an empty list the loop never
            // runs and isAuthor stays true.
            if (mMemberList.get(i).getContact().getPhone().equals(tv_phone.getText().toString())) {
                isAuthor = false;
                break;
            } else
                isAuthor = true;
        }
        // A registered number is sent as the phone directly, while an unregistered one goes
        // through registerUser, whose success callback calls addMember with the new user id.
        if (isAuthor) {
            if (isRegister) {
                addMember(tv_phone.getText().toString());
            } else {
                registerUser();
            }
        } else {
            Toast.makeText(mContext, "绑定信息已存在。", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The argument is either the phone text from onAddClicked or the user id returned by
     * registerUser; either way it is sent as "phone", and an empty value leaves that parameter
     * out.
     */
    private void addMember(String userid) {
        RequestParams param = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER);
        if (!TextUtils.isEmpty(userid)) {
            param.put("phone", userid);
        }
        param.put("nickname", tv_nickname.getText().toString().trim());
        // The country code is fixed, so every number is sent as a +86 number.
        param.put("country_code", "+86");
        // On success the returned member's userid is bound to the device. Both failure paths show
        // the error reported for the code.
        GlobalParam.gHttpMethod.addMember(CatCameraAddMemberActivity.this, param, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // The success payload's first element is the created member, whose userid becomes
                // the device binding's subject.
                MemberInfo memberInfo = (MemberInfo) params[0];
                saveDoorMirrorMember(memberInfo.getUserid());
            }

            @Override
            public void onError(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, errorCode, msg);
            }

            @Override
            public void onWrong(int wrongCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, wrongCode, msg);
            }
        });
    }

    /**
     * Binds userId to the device in mUuid, sending the same id as both "userid" and
     * "target_userid"; on success it shows a confirmation toast and calls gotoMemberDetailActivity
     * with that id.
     */
    private void saveDoorMirrorMember(final String userId) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/user_device");
        params.put("uuid", mUuid);
        params.put("userid", userId);
        params.put("target_userid", userId);
        GlobalParam.gHttpMethod.addDoorMirrorMemberToDevice(CatCameraAddMemberActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                Toast.makeText(mContext, "添加成员成功", Toast.LENGTH_SHORT).show();
                gotoMemberDetailActivity(userId);
            }

            @Override
            public void onError(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, errorCode, msg);
            }

            @Override
            public void onWrong(int wrongCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, wrongCode, msg);
            }
        });
    }

    /**
     * Registers the entered phone under +86 and, on success, passes the returned user id (the
     * first payload element) to addMember.
     */
    public void registerUser() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/operations/regist_user");
        params.put("phone", tv_phone.getText().toString());
        params.put("country_code", "+86");
        GlobalParam.gHttpMethod.registerOtherUser(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                String userid = (String) objs[0];
                addMember(userid);
            }

            @Override
            public void onError(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, errorCode, msg);
            }

            @Override
            public void onWrong(int wrongCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraAddMemberActivity.this, wrongCode, msg);
            }
        });
    }

    private void gotoMemberDetailActivity(String userId) {
    }

}
