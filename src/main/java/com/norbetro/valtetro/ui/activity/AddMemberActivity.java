/*
 * Collects a nickname and, for phone unlocking, a phone number, then adds that person as a member
 * and authorizes them on the lock named by the "uuid" extra. The "add_open_type" extra picks the
 * title and which hint panel shows. It also picks where the flow goes after authorization: member
 * details for phone, fingerprint enrollment, NFC card or smart key setup, or simply closing for
 * password. onAddClicked validates the input and checks the existing member list, then sends
 * registered numbers straight to addMember and unregistered ones through registerUser first.
 * addMember's result feeds saveAuthorization, whose success callback dispatches on mOpenType.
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
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingNetUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.qiujuer.genius.ui.widget.Button;

public class AddMemberActivity extends BaseActivity {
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
    @BindView(R.id.btn_add)
    Button btn_add;
    /**
     * Read from the "uuid" extra in initView; sent with every authorization request and forwarded
     * to each follow-up screen.
     */
    private String mUuid="";
    /**
     * Passed through unchanged to the follow-up screens; addPwd also compares it with "GOD" to
     * decide whether the lock-match check applies.
     */
    private String mParent="";
    /**
     * Replaced on every add click by the "memberinfos" extra; only used for the duplicate-phone
     * check.
     */
    private List<MemberInfo> mMemberList=new ArrayList<MemberInfo>();
    //添加的用户是否注册
    private boolean isRegister =true;
    /**
     * One of the LockDetailActivity OPEN_TYPE_ constants, or -1 when the extra is missing. With
     * -1, initView changes neither title nor panels, and a successful authorization triggers no
     * follow-up.
     */
    private int mOpenType;
    /**
     * Cleared when the entered phone matches an existing member, which blocks the add; recomputed
     * by the loop on each add click.
     */
    private boolean isAuthor=true;
    private YDBleManager mYDBleManager;
    private ToastCommon mToastCommon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_member);
        ButterKnife.bind(this);

        mYDBleManager = YDBleManager.getInstance();
        mToastCommon=ToastCommon.createToastConfig();
        mParent=getIntent().getStringExtra("parent");
        mOpenType = getIntent().getIntExtra("add_open_type",-1);

        // Must come after mOpenType is read, since initView branches on it.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only with an empty nickname, the keyboard is raised once after 998 ms; the task cancels
        // its own timer so the timer's thread stops after that single run.
        if(tv_nickname.getText().toString().length()==0)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) tv_nickname.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(tv_nickname, 0);
                    timer.cancel();
                }
            }, 998);
        }
    }

    private void initView() {
        // Each open type sets its own title; phone unlocking alone shows the phone-unlock panel,
        // and every other listed type shows the no-phone hint instead.
        if(mOpenType==LockDetailActivity.OPEN_TYPE_BLE)//添加手机开锁
        {
            titlebar.setTilte("添加手机开锁");
            tv_phone_open_lock_detail.setVisibility(View.VISIBLE);
            tv_no_phone_detail.setVisibility(View.GONE);
        }else if(mOpenType == LockDetailActivity.OPEN_TYPE_PWD)//添加密码开锁
        {
            titlebar.setTilte("添加密码到新成员");
            tv_phone_open_lock_detail.setVisibility(View.GONE);
            tv_no_phone_detail.setVisibility(View.VISIBLE);
        }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_FP)//添加指纹开锁
        {
            titlebar.setTilte("添加指纹到新成员");
            tv_phone_open_lock_detail.setVisibility(View.GONE);
            tv_no_phone_detail.setVisibility(View.VISIBLE);
        }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_INTELLIGENT_KEY)//添加智能钥匙开锁
        {
            titlebar.setTilte("添加纽扣蓝牙钥匙到新成员");
            tv_phone_open_lock_detail.setVisibility(View.GONE);
            tv_no_phone_detail.setVisibility(View.VISIBLE);
        }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_NFCCARD)//添加NFC门卡开锁
        {
            titlebar.setTilte("添加NFC门卡开锁");
            tv_phone_open_lock_detail.setVisibility(View.GONE);
            tv_no_phone_detail.setVisibility(View.VISIBLE);
        }
        // Only the left icon is handled; it closes the screen without setting a result.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });


        tv_nickname.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mUuid=getIntent().getStringExtra("uuid");

    }

    @OnClick(R.id.rl_user_nickname)
    public void onNicknameClicked() {
    }

    @OnClick(R.id.rl_phone)
    public void onPhoneClicked() {
        // Request code 1002 routes the picker's reply to the matching branch in onActivityResult.
        Intent intent=new Intent(this,AddMemberPhoneActivity.class);
        startActivityForResult(intent,1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous phone text and isRegister value are kept.
        if(resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case 1002:
                    String phone = data.getStringExtra("phonenum");
                    isRegister=data.getBooleanExtra("isRegister", true);//添加手机时，查询该手机是否被注册
                    tv_phone.setText(phone);

                    break;
            }
        }
    }

    @OnClick(R.id.btn_add)
    public void onAddClicked() {
        // Checks stop at the first failure: empty nickname, then a nickname over 8 characters (9
        // fails, 8 passes), then an empty phone, which blocks only phone unlocking; other types
        // may proceed without a phone.
        if(TextUtils.isEmpty(tv_nickname.getText().toString()))
        {
            Toast.makeText(this,"请填写昵称",Toast.LENGTH_SHORT).show();
            return;
        }
        if(tv_nickname.getText().length()>8){
            Toast.makeText(this,"昵称长度不能超过8位",Toast.LENGTH_SHORT).show();
            return;
        }
        if(mOpenType == LockDetailActivity.OPEN_TYPE_BLE&&TextUtils.isEmpty(tv_phone.getText().toString()))//添加手机开锁
        {
            Toast.makeText(this,"请填写手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // The loop stops at the first member whose contact phone equals the entered text and marks
        // the add as a duplicate; otherwise isAuthor ends true. With an empty list the body never
        // runs and isAuthor keeps its current value.
        mMemberList = (List<MemberInfo>) getIntent().getSerializableExtra("memberinfos");
        for (int i = 0; i < mMemberList.size(); i++) {
            if(mMemberList.get(i).getContact().getPhone().equals(tv_phone.getText().toString())){
                isAuthor=false;
                break;
            }else{
                isAuthor=true;
            }
        }
        if(isAuthor){

//            如果是注册用户的手机号
            if(isRegister){
                addMember(tv_phone.getText().toString());
            }else{
                registerUser();
//            没有注册，则将电话号作为用户名注册用户

            }
        }else{
            Toast.makeText(mContext, "绑定信息已存在。", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 根据号码添加
     * @param userid 号码
     */
    private void addMember(String userid) {
        // The argument is sent as the phone parameter and omitted when empty, so for types without
        // a phone only nickname and the fixed +86 country code go out. On success the first
        // callback argument is the created MemberInfo, passed straight to the MemberInfo overload
        // of saveAuthorization.
        RequestParams params= HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER);
        if (!TextUtils.isEmpty(userid)){
            params.put("phone",userid);
        }
        params.put("nickname",tv_nickname.getText().toString().trim());
        params.put("country_code","+86");
        GlobalParam.gHttpMethod.addMember(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                MemberInfo memberInfo = (MemberInfo) args[0];
                saveAuthorization(memberInfo);
            }

            @Override
            public void onError(int code,final String str) {
                    // Every error or wrong response shows the error reported for its code.
                    DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,code,str);
            }

            @Override
            public void onWrong(int code, final String error) {
                    DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,code,error);
            }
        });


    }

    /**
     * Resets the global current-user role to 0 and opens member details with the entered phone and
     * nickname plus the given user id, then finishes so back navigation skips this screen.
     */
    private void gotoSetActivity(String userid) {
        GlobalParam.mCurUserRole=0;
        Intent intent=new Intent(this,MemberDetailActivity.class);
        intent.putExtra("phonenum",tv_phone.getText().toString());
        intent.putExtra("nickname",tv_nickname.getText().toString());
        intent.putExtra("parent",mParent);
        intent.putExtra("userid",userid);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
        finish();
    }
    /**
     * 用户授权
     * @param userId
     * @param str
     */
    private void saveAuthorization(final String userId, String str) {
        // Enables fingerprint and password for the user on the lock; ble_on is false only when str
        // is exactly "NO_PHONE", so a null str still enables it. Success always leads to member
        // details, whatever mOpenType is.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER_4_DEVICE);
        params.put("uuid", mUuid);
        params.put("userid", userId);
        params.put("fp_on", true);
        params.put("pwd_on", true);
        params.put("ble_on", !TextUtils.equals(str, "NO_PHONE"));
        GlobalParam.gHttpMethod.addMember4Device(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                Toast.makeText(mContext, "添加成员成功", Toast.LENGTH_SHORT).show();
                gotoSetActivity(userId);
            }

            @Override
            public void onError(int code,String error) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,code,error);
            }

            @Override
            public void onWrong(int code,String error) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,code,error);
            }
        });
    }

    /**
     * 注册其他用户
     */
    public void registerUser(){
        // Registers the entered phone as a new user under +86; success yields the new user id as a
        // String, which is then added as a member, so a registration chains into two more
        // requests: add member, then authorize.
        String url = "/api/v1/operations/regist_user";
        RequestParams params = HttpManager.getGeneralParam(this, url);
        params.put("phone",tv_phone.getText().toString());
        params.put("country_code","+86");
        GlobalParam.gHttpMethod.registerOtherUser(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                String userid = (String) args[0];
                addMember(userid);
            }

            @Override
            public void onError(int errCode, String str) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,errCode,str);
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,code,msg);
            }
        });
    }

    /**
     * 根据号码添加成员
     * @param memberInfo
     */
    private void saveAuthorization(final MemberInfo memberInfo) {
        // Sends the same authorization request as the String overload, but the user id and the
        // "NO_PHONE" test come from the returned member, and success branches on mOpenType.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER_4_DEVICE);
        params.put("uuid", mUuid);
        params.put("userid", memberInfo.getUserid());
        params.put("fp_on", true);
        params.put("pwd_on", true);
        params.put("ble_on", !TextUtils.equals(memberInfo.getContact().getPhone(), "NO_PHONE"));
        GlobalParam.gHttpMethod.addMember4Device(this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... args) {
                // Phone unlocking shows a custom toast and opens member details carrying the whole
                // MemberInfo. Fingerprint defers to addFp, which may keep this screen open, and
                // password just closes. Smart key and NFC hand off to their setup screens and
                // report RESULT_OK to the caller. An unknown type leaves the screen open.
                if(mOpenType ==LockDetailActivity.OPEN_TYPE_BLE){ //根据号码添加


                    mToastCommon.ToastShow(AddMemberActivity.this,R.drawable.toast_style,-1,"添加手机开锁成功");

                    GlobalParam.mCurUserRole=0;
                    Intent intent=new Intent(mContext,MemberDetailActivity.class);
                    intent.putExtra("uuid", mUuid);
                    intent.putExtra("member",memberInfo);
                    intent.putExtra("userid",memberInfo.getUserid());
                    intent.putExtra("parent",mParent);
                    startActivity(intent);
                    finish();
                }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_FP){ //添加指纹
                    addFp(memberInfo);
                }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_PWD){  //添加密码
                    finish();
                }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_INTELLIGENT_KEY){  //添加智能钥匙
                    addIntelligentKey(memberInfo.getUserid());
                }else if(mOpenType ==LockDetailActivity.OPEN_TYPE_NFCCARD){  //添加NFC门卡
                    AddNfcCardPrepareActivity.toJumpAddNfcActivty(mContext,mUuid,memberInfo.getUserid(),mParent);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(int errCode,String str) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,errCode,str);

            }

            @Override
            public void onWrong(int errCode,String str) {
                DingUtils.showErrorAndWrongToastCommon(AddMemberActivity.this,errCode,str);
            }
        });
    }


    /**
     * 添加指纹
     */
    public void addFp(MemberInfo mMemberInfo) {
        // The lock-match check runs before the network check, so an unmatched lock shows the
        // configure-lock toast even when offline; the match is tested with the logged-in user's
        // phone, not the new member's.
        boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);

        //添加指纹前判断 app本地是否与锁端匹配
        if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this,R.drawable.toast_style,-1,"请先去配置门锁");
            return;
        }

        if(networkAvailable){

            Intent intent = new Intent(this,AddFpActivity.class);
            intent.putExtra("device_id", mUuid);
            intent.putExtra("user_id", mMemberInfo.getUserid());
            intent.putExtra("user_name", mMemberInfo.getNickname());
            MyLogger.ddLog("TAG").e("username2:" + mMemberInfo.getNickname());
            intent.putExtra("parent",mParent);
            intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
            intent.putExtra("is_danger", getIntent().getIntExtra("is_danger",0));
            // The add button is disabled before enrollment starts; lock model and is_danger
            // (default 0) are forwarded from this screen's own intent, and the caller gets
            // RESULT_OK.
            btn_add.setEnabled(false);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }else{
            // Offline, a dialog whose OK handler does nothing is shown and the screen stays open,
            // while the member is already authorized on the server.
            DialogUtils dialog=new DialogUtils(this);
            dialog.setTitle("当前网络不可用，无法添加指纹！");
            dialog.setOkBtnText("确定");
            dialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
            dialog.show();
        }
    }

    /**
     * 添加密码
     */
    public void addPwd(MemberInfo mMemberInfo) {
        // Unlike addFp, the lock-match check applies only when mParent equals "GOD" in any letter
        // case; a null mParent skips it. Online it opens the password sender with is_enter_details
        // set and closes without setting a result.
        boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);

        //只有超级用户登陆时,添加密码才判断 app本地是否与锁端匹配
        if (mParent != null && mParent.equalsIgnoreCase("GOD") && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this,R.drawable.toast_style,-1,"请先去配置门锁");
            return;
        }

        if(networkAvailable){

            Intent intent = new Intent(this,SendMemberPwdActivity.class);
            intent.putExtra("device_id", mUuid);
            intent.putExtra("user_id", mMemberInfo.getUserid());
            intent.putExtra("user_name", mMemberInfo.getNickname());
            intent.putExtra("parent",mParent);
            intent.putExtra("is_enter_details",true);
            startActivity(intent);
            finish();
        }else{
            DialogUtils dialog=new DialogUtils(this);
            dialog.setTitle("当前网络不可用，无法添加密码！");
            dialog.setOkBtnText("确定");
            dialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
            dialog.show();
        }
    }

    private void addIntelligentKey(String user_id) {
        //添加智能钥匙
        Intent intent = new Intent(this, AddIntelligentKeyPrepareActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("user_id",user_id);
        intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
        startActivity(intent);
        // Runs after the next screen is started but before finish, while this window can still
        // report its focused view.
        hideSoftInput();
        setResult(RESULT_OK);
        finish();
    }

    private void hideSoftInput() {
        // Hides the keyboard through the window token of the currently focused view, only while
        // the input method reports itself active.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
