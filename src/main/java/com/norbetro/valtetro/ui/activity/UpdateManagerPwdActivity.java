/*
 * Lets the user change a lock password, choosing between two paths by the "parent" intent extra.
 * When it equals "GOD" (case ignored), onCreate opens a Bluetooth session through YDBleManager and
 * shows a spinner. A stage callback then either reveals the start button or a disconnect dialog.
 * Both paths then use the same screens: a 6-digit entry screen (custom keyboard or animated random
 * fill), then a confirm screen. There, btn_ok writes the password to the lock or posts it to the
 * server. Background callbacks reach the UI only through mUIHandler messages.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.XNumberKeyboardView;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CodeInput;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class UpdateManagerPwdActivity extends BaseActivity implements View.OnClickListener, XNumberKeyboardView.IOnKeyboardListener{

    /**
     * Log tag passed to MyLogger in this activity.
     */
    public static final String TAG = "SendMemberPwdActivity";
    private ToastCommon mToastCommon;

    private ImageView iv_loading;
    private Button btn_start_add;
    private String uuid;
    private String mParent;
    private DeviceInfoManager mDeviceInfoManager;
    private LockInfo mLockInfo;
    private String mUserId;
    private String mUserName;
    private YDBleManager mYDBleManager;
    /**
     * Set once the gateway-add success message is handled; stops the polling callback from posting
     * that success twice.
     */
    private boolean hasSuccess;
    /**
     * Starts as the "pwdid" intent extra (0 if absent) and picks the stored record in
     * startUpdateGateway; startAddGatewayLess replaces it with a new id.
     */
    private int pwdId;
    private LockPasswordInfo mAddLockPassword;

    /**
     * Screen states passed to initUI; each one inflates its own layout.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_ADD_PWD = 2;
    private static final int VIEW_TYPE_NAME_PWD = 3;
    private int mViewType = VIEW_TYPE_NORMAL;
    private RelativeLayout mRoot;
    private CustomTitlebar titlebar;
    private EditText edit_pwd_name;
    private RelativeLayout rl_input_pwd;
    private Button btn_ok;
    private ImageView iv_clear;
    private TextView tv_pwd_value;
    private CodeInput codeInput;
    private HttpMethod4C mHttpMethod4C;

    /**
     * Handler message codes; UI_MSG_REFRESH_NUM (1), declared further down, shares the same
     * handler, so new codes must not reuse 1 to 7.
     */
    private static final int UI_ADD_SUCCESS = 3;
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 0x02;
    private static final int UI_MSG_DISCONNECT = 4;
    private static final int UI_MSG_ADD_GATEWAY_PWD_SUCCESS = 5;
    private static final int UI_MSG_UPDATE_TIME = 6;
    private static final int UI_MSG_GENERATE_PWD_FAIL = 7;

    private String mPwdName;
    /**
     * Countdown of remaining server checks, written by the polling thread, its callbacks and
     * onDestroy; setting it to 0 or below ends the polling loop.
     */
    private int addPwdTime;
    private Thread checkThread;

    /**
     * Reads the launch extras, then chooses a path: the Bluetooth path opens a session and waits
     * for connection stages, the other goes straight to password entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_connect_lock);
        uuid = getIntent().getStringExtra("uuid");
        pwdId = getIntent().getIntExtra("pwdid",0);
        mParent = getIntent().getStringExtra("parent");
        mUserId = getIntent().getStringExtra("user_id");
        mUserName = getIntent().getStringExtra("user_name");
        mToastCommon = ToastCommon.createToastConfig();
        mHttpMethod4C =  new HttpMethod4C();
        // The Bluetooth library's DeviceInfoManager, used by startUpdateGateway to find stored
        // password records.
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        // A different, app-level class with the same simple name, hence the fully qualified call.
        mLockInfo = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(this).getLockerInfo(uuid);
        mYDBleManager = YDBleManager.getInstance();

        // mParent comes straight from the intent extra and is compared without a null check, so
        // callers must always pass "parent".
        if (mParent.equalsIgnoreCase("GOD")){
            initUI(VIEW_TYPE_NORMAL);
            mYDBleManager.initialize4C(this, uuid);
            // Registers the callback that receives this session's results; the initial-password
            // branch also stores the current Unix seconds as the refresh time before closing.
            mYDBleManager.addPwd(this, uuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                @Override
                public void onSuccess(Object... obj) {
                    String hint = (String) obj[0];
                    // Only these two hint strings end the wait; any other success hint leaves the
                    // progress dialog showing.
                    if (hint.equals("添加密码成功")) {
                        ProgressUtils.cancel();
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                    }else if(hint.equals("修改密码成功")){
                        ProgressUtils.cancel();
                        SPUtil.getInstance(UpdateManagerPwdActivity.this).put("add_pwd_refresh_time"+"初始密码", System.currentTimeMillis() / 1000);
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                    }
                }

                @Override
                public void onStage(int stage, Object... obj) {
                    // 连接失败
                    if (stage == 6001) {
                        mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                    }
                }

                @Override
                public void onProgress(int stage, String hint) {
                    // 连接成功
                    if (stage == 6002) {
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                    }
                }

                // The lock refused the write: the wait ends and the refusal is told.
                @Override
                public void onError(int code, final String hint) {
                    ProgressUtils.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style_red, -1, hint);
                        }
                    });
                }
            });
            // Runs after initUI(VIEW_TYPE_NORMAL) because the spinner view iv_loading exists only
            // in that layout.
            startConnectingAnim();
        }else {
            initUI(VIEW_TYPE_ADD_PWD);
        }

    }

    /**
     * Drops the reference to the previous root so each initUI case starts with a fresh inflated
     * layout.
     */
    void resetView(){
        mRoot = null;
    }

    /**
     * Every case calls setContentView with a newly inflated layout, so view fields from an earlier
     * screen no longer point at visible views. codeInput is the exception: it keeps the entry
     * screen's CodeInput, which the confirm screen reads later.
     */
    void initUI(int type){
        switch (type){
            case VIEW_TYPE_NORMAL:
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);
                setContentView(mRoot);

                iv_loading = (ImageView) findViewById(R.id.iv_loading);
                btn_start_add = (Button) findViewById(R.id.btn_start_add);
                btn_start_add.setOnClickListener(this);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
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
                titlebar.setTilte("添加密码");
                break;
            case VIEW_TYPE_ADD_PWD:
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_send_pwd, null);
                setContentView(mRoot);

                codeInput = (CodeInput) findViewById(R.id.input_pwd);
                codeInput.requestFocus();
                tv_input_pwd_hint = (TextView) findViewById(R.id.tv_input_pwd_hint);
                rl_input_pwd = (RelativeLayout) findViewById(R.id.rl_input_pwd);
                rl_input_pwd.setOnClickListener(this);
                tv_generate_random_pwd = (TextView) findViewById(R.id.tv_generate_random_pwd);
                tv_generate_random_pwd.setOnClickListener(this);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

                    // Debounce state belongs to this listener instance, so each time the entry
                    // screen is rebuilt the first tap always passes (lastClickTime starts at 0).
                    private long lastClickTime=0;
                    public final static int MIN_CLICK_DELAY_TIME=2000;

                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                finish();
                                break;
                            case R.id.tv_right:
                                long currentTime = System.currentTimeMillis();
                                // Ignores taps within 2000 ms of the last accepted one, so a
                                // double tap cannot build the confirm screen twice.
                                if(currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
                                    lastClickTime=currentTime;
                                    if(checkPwdIsAvailable()){
                                        initUI(VIEW_TYPE_NAME_PWD);
                                    }
                                }
                                break;
                        }
                    }
                });
                titlebar.setTilte("修改密码");

                //安全键盘
                keyboardView = (XNumberKeyboardView) findViewById(R.id.view_keyboard);
                //设置输入回调
                keyboardView.setIOnKeyboardListener(this);
                break;
            case VIEW_TYPE_NAME_PWD:
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_generate_pwd_name, null);
                setContentView(mRoot);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setTilte("确认");

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

                    private long lastClickTime=0;
                    public final static int MIN_CLICK_DELAY_TIME=2000;

                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                finish();
                                break;
                        }
                    }
                });

                // Must run after setContentView above, because its findViewById calls look in the
                // confirm layout.
                initNamePwdUI();

                break;
        }

    }

    /**
     * Copies the entered digits from the entry screen's CodeInput into tv_pwd_value; that TextView
     * is the value both btn_ok paths send.
     */
    void initNamePwdUI() {
        tv_pwd_value = (TextView) findViewById(R.id.tv_pwd_value);
        tv_pwd_value.setText(codeInput.getStr());

        edit_pwd_name = (EditText) findViewById(R.id.edit_pwd_name);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        rl_input_pwd = (RelativeLayout) findViewById(R.id.rl_input_pwd);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        rl_input_pwd.setVisibility(View.INVISIBLE);
        // setOnClickListener on the next line sets the view clickable again, so the button accepts
        // taps once this method returns.
        btn_ok.setClickable(false);
        btn_ok.setOnClickListener(this);
    }

    /**
     *  转圈效果
     */
    void startConnectingAnim() {

        // The interpolator makes the rotation turn at constant speed instead of easing in and out.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null){
            iv_loading.startAnimation(rotate);
        }
    }

    /**
     * Stops the spinner and shows the start button that leads to password entry.
     */
    void showConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        btn_start_add.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_start_add:
                initUI(VIEW_TYPE_ADD_PWD);
                break;
            case R.id.rl_input_pwd:
                rl_input_pwd.requestFocus();
                break;
            case R.id.btn_ok:
                // Same "GOD" test as onCreate: the Bluetooth path writes the new value to the
                // lock, the other updates it on the server.
                if (mParent.equalsIgnoreCase("GOD")){
                    startUpdateGateway();
                }else{
                    updateManagerPwd();
                }
                break;
            case R.id.tv_generate_random_pwd:
                generateRandomPwd();
                break;
        }

    }

    /**
     * Builds a fresh password record from the entered digits, with pwdStr as its name. Its id
     * comes from incrementing the shared static YDBleManager.PWD_ID, so every call uses a new id.
     * The record is then sent to the lock.
     */
    public void startAddGatewayLess(String pwdStr) {
        mAddLockPassword = new LockPasswordInfo();
        int id = ++ YDBleManager.PWD_ID;
        pwdId = id;
        mAddLockPassword.setId(id);
        mAddLockPassword.setPwdValue(codeInput.getStr());
        mAddLockPassword.setIs_default(2);
        mAddLockPassword.setStatus(1);
        mAddLockPassword.setPwd_state(2);
        mAddLockPassword.setUserid(mUserId);
        mAddLockPassword.setName(pwdStr);
        mAddLockPassword.setNotify(2);
        mAddLockPassword.setOperation(1);
        mAddLockPassword.setTime(System.currentTimeMillis());

        mYDBleManager.addPwd2Lock(mAddLockPassword);
        ProgressUtils.showProgress2(this);
    }



    /**
     * Looks up the existing record by lock uuid and pwdId and swaps in the confirmed value.
     * findPwd's result is used without a null check, so pwdId must match a stored password.
     */
    public void startUpdateGateway() {
        LockPasswordInfo lockPasswordInfo = mDeviceInfoManager.findPwd(uuid, pwdId);
        Log.i("cen", "pwd id:" + lockPasswordInfo.getId() + ", pwdValue:***");
        lockPasswordInfo.setPwdValue(tv_pwd_value.getText().toString());
        mYDBleManager.addPwd2Lock(lockPasswordInfo);
        // The progress dialog is cancelled by onSuccess or onError in the callback registered in
        // onCreate.
        ProgressUtils.showProgress2(this);
    }

    /**
     * Sends the confirmed value AES-CBC encrypted with the Bluetooth manager's secret. If
     * encryption throws, the request still goes out, only without the "password" field.
     */
    public void updateManagerPwd() {
        RequestParams requestParams = HttpManager.getGeneralParam(UpdateManagerPwdActivity.this, "/api/lock/v1/pwd/operations/update");
        requestParams.put("uuid", uuid);
        requestParams.put("passwordid", pwdId);
        try {
            requestParams.put("password", AesUtil.cbcEncrypt(tv_pwd_value.getText().toString(), YDBleManager.getInstance().getCryptSecret()));
        }catch (Exception e){
        }

        // Permission status 1 with begin and end both 0 is sent with every update.
        YDPermission ydPermission = new YDPermission();
        ydPermission.setStatus(1);
        ydPermission.setBegin(0L);
        ydPermission.setEnd(0L);
        requestParams.put("permission", new Gson().toJson(ydPermission));
        //更新网络密码，修改成功并更新的情况下，修改提醒倒计时时间
        GlobalParam.gHttpMethod.updatePwd(UpdateManagerPwdActivity.this, requestParams, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style, -1, "修改门锁初始密码成功");
                // The key is the refresh-time prefix plus the fixed initial-password name, the
                // same key written on the Bluetooth success path.
                SPUtil.getInstance(UpdateManagerPwdActivity.this).put("add_pwd_refresh_time"+"初始密码", System.currentTimeMillis() / 1000);
                finish();
            }

            @Override
            public void onError(int errCode, String hint) {
                mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style_red, -1, "修改门锁初始密码失败");
            }

            @Override
            public void onWrong(int errCode, String hint) {
                mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style_red, -1, "修改门锁初始密码失败");
            }
        });
    }


    /**
     * Pushes the lock's password list to the server; every callback is empty, so its outcome is
     * not reported to the user.
     */
    private void syncLockPwdList2Server() {
        MyLogger.ddLog(TAG).e("start syncLockPwdList2Server");
        mYDBleManager.updatePasswords2Server(this, uuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onSuccess(Object... obj) {
            }

            @Override
            public void onStage(int stage, Object... obj) {
            }

            @Override
            public void onProgress(int stage, String hint) {
            }

            @Override
            public void onError(int code, String hint) {
            }
        });
    }

    /**
     * Registers a password through the server. On success it stores the current seconds under a
     * key built from the password name, starts polling the returned service id, and starts the
     * once-a-second countdown.
     */
    public void addPwdGateway(final LockPasswordInfo info, String uuid, String account, String type, String userid) {

        HashMap<String, String> mMapParams = HttpManager.getGeneralParamMap(this, "/api/lock/v1/pwd/operations/add");
        mMapParams.put("uuid", uuid);
        try {
            mMapParams.put("password", AesUtil.cbcEncrypt(info.getPwdValue(), YDBleManager.getInstance().getCryptSecret()));
        }catch (Exception e){
            e.printStackTrace();
        }
        mMapParams.put("name", "" + info.getName());
        mMapParams.put("phone", "" + account);
        mMapParams.put("country_code", "" + type);
        mMapParams.put("userid", "" + userid);

        RequestParams addPwdGatewayParams = new RequestParams(mMapParams);
        HttpMethod4C.addPwd(this, addPwdGatewayParams, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                // objects[1] is the service id that checkAddPwdSendResult sends back to the check
                // endpoint.
                String serviceId = (String) objects[1];
                // 记录更新密码的时间
                SPUtil.getInstance(UpdateManagerPwdActivity.this).put("add_pwd_refresh_time"+info.getName(), System.currentTimeMillis() / 1000);
                checkAddPwdSendResult(serviceId);
                mUIHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
            }

            @Override
            public void onError(int errCode, String hint) {
            }

            @Override
            public void onWrong(String hint) {
            }
        });
    }

    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after finish() has been called, since most cases touch
            // views or start activities.
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            switch (msg.what) {
                // Each tick redraws the code with a growing prefix fixed and the rest random. For
                // example, stage 0 shows "482913" and keeps "4", and stage 1 shows "4" plus five
                // new digits. Stage 5 draws the final digit, so one more digit locks in about
                // every 400 ms.
                case UI_MSG_REFRESH_NUM:
                    switch (stage) {
                        case 0:
                            pwd = getRandomPwd(6);
                            textTmep1 = pwd.substring(0, 1);//记录第一个数字
                            codeInput.setText(pwd);
                            break;
                        case 1:
                            pwd = getRandomPwd(5);
                            codeInput.setText(textTmep1 + pwd);//将第一个数字放在最前面
                            textTmep2 = textTmep1 + pwd.substring(0, 1);//记录前两个数字
                            break;
                        case 2:
                            pwd = getRandomPwd(4);
                            codeInput.setText(textTmep2 + pwd);
                            textTmep3 = textTmep2 + pwd.substring(0, 1);
                            break;
                        case 3:
                            pwd = getRandomPwd(3);
                            codeInput.setText(textTmep3 + pwd);
                            textTmep4 = textTmep3 + pwd.substring(0, 1);
                            break;
                        case 4:
                            pwd = getRandomPwd(2);
                            codeInput.setText(textTmep4 + pwd);
                            textTmep5 = textTmep4 + pwd.substring(0, 1);
                            break;
                        case 5:
                            pwd = getRandomPwd(1);
                            codeInput.setText(textTmep5 + pwd);
                            break;
                    }
                    break;
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    showConnected();
                    break;
                // finish() only schedules closing, so the server sync below still runs.
                case UI_ADD_SUCCESS:
                    mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style, -1, "修改密码成功");
                    finish();
                    syncLockPwdList2Server();
                    break;
                case UI_MSG_DISCONNECT:
                    final DialogUtils dialogUtils = new DialogUtils(UpdateManagerPwdActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                case UI_MSG_ADD_GATEWAY_PWD_SUCCESS:
                    hasSuccess = true;
                    // Marks the current user role as 1, then opens the member detail screen for
                    // the same lock, parent and user.
                    GlobalParam.mCurUserRole = 1;
                    mToastCommon.ToastShow(UpdateManagerPwdActivity.this, R.drawable.toast_style, -1, "添加密码成功");

                    Intent intent = new Intent(UpdateManagerPwdActivity.this.mContext, MemberDetailActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("parent", mParent);
                    intent.putExtra("userid", mUserId);
                    startActivity(intent);

                    finish();
                    break;
                // Reposts itself every second until removed. It shows 120 minus the seconds since
                // the stored refresh time: if the time stored is 1000 and now is 1030, it shows
                // "90秒".
                case UI_MSG_UPDATE_TIME:
                    mUIHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME,1000);
                    long refresh_time = (Long) SPUtil.getInstance(UpdateManagerPwdActivity.this).get("add_pwd_refresh_time"+mPwdName, new Long(0L));
                    int showRefreshTime = (int) (120 - (((System.currentTimeMillis() / 1000) - refresh_time)));
                    btn_ok.setText(showRefreshTime +"秒");
                    break;
                case UI_MSG_GENERATE_PWD_FAIL:
                    String hint = (String) msg.obj;
                    sendPwdFailDialog(hint);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the countdown before showing the failure, otherwise the next tick would overwrite the
     * button text.
     */
    void sendPwdFailDialog(String hint){
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        btn_ok.setText("生成失败");
        DialogUtils dialogUtils = new DialogUtils(UpdateManagerPwdActivity.this);
        dialogUtils.setTitle("密码生效失败");
        dialogUtils.setContent(hint);
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    /**
     * Polls the check endpoint every 6 s, at most 20 times (about 120 s, matching the countdown).
     * A success reply or error 5104 stops the loop by setting addPwdTime to 0. When all checks run
     * out, a failure message is posted.
     */
    private void checkAddPwdSendResult(final String serviceId){
        hasSuccess = false;
        addPwdTime = 20;
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (addPwdTime > 0){
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> params = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/check");
                    // A null parameter map ends polling at once, with no failure message.
                    if (params == null) {
                        return;
                    }
                    params.put("serviceid", ""+serviceId);
                    params.put("uuid", ""+uuid);
                    RequestParams requestParams = new RequestParams(params);
                    HttpMethod4C.addPwdCheck(mContext, requestParams,new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            addPwdTime = 0;
                            int errCode = (Integer) objects[0];
                            final String hint = (String) objects[1];
                            MyLogger.ddLog(TAG).e("密码已生效"+addPwdTime);
                            mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
                            btn_ok.setText("生成成功");
                            // Checks hasSuccess so that a late reply after success was handled
                            // does not open the member screen again.
                            if (!hasSuccess) {
                                Message msg = new Message();
                                msg.what = UI_MSG_ADD_GATEWAY_PWD_SUCCESS;
                                mUIHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(int errCode, String hint) {
                            if (errCode == 5104){
                                addPwdTime = 0;
                                sendPwdFailDialog(hint);
                            }
                        }

                        @Override
                        public void onWrong(String hint) {

                        }
                    });

                    // The decrement runs right after each request is sent, not after its reply. A
                    // reply that sets addPwdTime to 0 makes it negative instead of 0, so no
                    // timeout message follows a success.
                    addPwdTime--;
                    if (addPwdTime == 0){
                        Message msg = new Message();
                        msg.what = UI_MSG_GENERATE_PWD_FAIL;
                        msg.obj = "请确认网关和门锁是否正常连接";
                        mUIHandler.sendMessage(msg);
                    }

                }

            }
        });
        checkThread.start();
    }

    /**
     * SecureRandom makes the generated digits hard to predict.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * pwd holds the latest random tail; textTmep1 to textTmep5 hold the fixed prefixes of one to
     * five digits that the refresh handler builds up.
     */
    private String pwd,textTmep1,textTmep2,textTmep3,textTmep4,textTmep5,textTmep6;
    int stage,newStage;
    long timerinterval;
    float interval = 0;
    public static final int UI_MSG_REFRESH_NUM = 1;
    /**
     * Milliseconds each digit spends shuffling before it is fixed; six digits take about 2400 ms.
     */
    double intervalPerBit = 400;
    private Timer timer;
    private TimerTask timerTask;

    private TextView tv_generate_random_pwd;
    private TextView tv_input_pwd_hint;
    private XNumberKeyboardView keyboardView;

    /**
     * Resets elapsed time so the animation restarts from stage 0 even if a previous run is still
     * ticking.
     */
    void generateRandomPwd(){
        interval = 0;
        pwd = "";
        modifyPwdAuto();
    }

    /**
     * Replaces any running timer with one for the current stage and stops at stage 6. The period
     * is 400/((6-stage)*6) ms, truncated: 11 ms at stage 0 and 66 ms at stage 5, so shuffling
     * slows as digits fix.
     */
    void modifyPwdAuto(){
        stage = (int) (interval/intervalPerBit);
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        if(stage == 6)
            return ;
        timerinterval =  (long) (intervalPerBit /((6-stage)*6)) ;

        timer =  new Timer(true);
        timerTask = new MyTimerTask();
        timer. scheduleAtFixedRate(timerTask, 0, timerinterval);
    }

    /**
     * Runs on the timer thread after each tick. It adds one period to the elapsed time and
     * reschedules when that crosses into the next stage. At stage 0 the 37th tick makes it 407, so
     * stage 1 starts with a 13 ms period.
     */
    void update(){
        stage =(int) (interval/intervalPerBit);
        timerinterval =  (long) (intervalPerBit /((6-stage)*6)) ;
        interval += timerinterval;
        newStage = (int) (interval/intervalPerBit);

        if(newStage == stage+1){
            modifyPwdAuto();
        }
    }
    class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            // The message is posted before update() advances the stage, so each redraw belongs to
            // the stage being shuffled.
            mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_NUM);
            update();
        }
    }

    /**
     * Returns digit decimal characters, each drawn on its own from 0 to 9; digit 0 gives "".
     */
    public static String getRandomPwd(int digit){
        String pwd  ="";
        int tmp[] = new int[digit];
        for(int i=0 ;i<digit ;i++){
            int mat = RANDOM.nextInt(10);
            pwd += String.valueOf(mat);
            tmp[i] = mat;
        }
        return pwd;
    }

    /**
     *  检查密码是否符合规则
     */
    public Boolean checkPwdIsAvailable(){
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the system keyboard; digits come from the on-screen XNumberKeyboardView.
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        // Only the length is checked; the entry control supplies the digits.
        if (codeInput.getStr().length() == 6) {
            return true;
        }
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请输入6位数字密码!");
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message, including the self-reposting countdown, so no handler
        // work runs on destroyed views.
        mUIHandler.removeCallbacksAndMessages(null);
        // Ends the polling loop; the thread leaves after its current sleep and at most one more
        // request.
        addPwdTime = 0;
    }

    /**
     * 监听手机或虚拟返回键
     */
    @Override
    public void onBackPressed() {
        // finish() after super ensures the activity closes even if the base class handles back
        // without finishing.
        super.onBackPressed();
        finish();
    }

    /**
     * Confirms before leaving while a password is still being generated; OK finishes the activity.
     */
    void backDialog(){
        DialogUtils dialogUtils = new DialogUtils(UpdateManagerPwdActivity.this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("返回后，密码将显示在其他密码列表继续生成");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }



    /**
     * 判断Activity是否存在且未在结束中
     * @param activity
     * @return true,未在结束中
     */
    private static boolean isLiving(Activity activity) {
        // Treats a null activity and one that is finishing alike: both count as not living.
        if (activity == null) {
            MyLogger.ddLog(TAG).d("activity == null");
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            MyLogger.ddLog("activity is finishing");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onInsertKeyEvent(String text) {
        // Works only after the entry screen has set codeInput; these keyboard callbacks write into
        // it.
        codeInput.inputNumber(text);
    }

    @Override
    public void onDeleteKeyEvent() {
        codeInput.deleteNumber();
    }
}
