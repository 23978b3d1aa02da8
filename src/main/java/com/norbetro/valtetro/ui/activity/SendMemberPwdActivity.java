/*
 * Adds a password for a member to a lock, then opens the member detail screen once the lock or the
 * server confirms it. onCreate reads the lock, member and password from the launching intent and
 * calls connectAndSandPwd, which takes one of two routes. When "parent" equals "GOD" (ignoring
 * case), it connects over Bluetooth through YDBleManager and writes the password once the manager
 * reports progress. Otherwise it fetches a crypt secret, posts the AES-encrypted password to the
 * server and polls for the result on a background thread. Both routes pass their outcome to
 * mUIHandler as messages, and initUI swaps between the connect, six-digit entry and naming
 * layouts.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.norbetro.valtetro.utils.DingUtils;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class SendMemberPwdActivity extends BaseActivity implements View.OnClickListener, XNumberKeyboardView.IOnKeyboardListener {

    // 动画效果用到的变量----------------------------------
    float interval;
    /**
     * Index of the digit now spinning in the random-code animation, from 0 to 6, computed as
     * interval / intervalPerBit; 6 means all six digits are fixed. The timer thread writes it and
     * mUIHandler reads it.
     */
    int stage;
    /**
     * Stage that interval falls in after the latest tick; update() compares it with stage to
     * detect the move to the next digit.
     */
    int newStage;
    double intervalPerBit = 400; // 每位数字滚动的时长(毫秒)
    /**
     * Tick period in milliseconds, 400 / ((6 - stage) * 6) truncated to a long: stage 0 gives 11
     * ms and stage 5 gives 66 ms, so the spin slows as digits lock.
     */
    long timerinterval;
    /**
     * textTmepK holds the first K locked digits. During each stage it is overwritten on every
     * refresh, so the value from the last refresh of that stage becomes the prefix for the next
     * stage.
     */
    private String textTmep1;
    private String textTmep2;//两位
    private String textTmep3;
    private String textTmep4;
    private String textTmep5;
    private String textTmep6;
    // --------------------------------------------------------------
    private ImageView iv_loading;
    /**
     * Created as a daemon Timer, so it does not keep the process alive; modifyPwdAuto cancels it
     * and makes a new one at each stage change.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Static handle to the live screen. onDestroy clears it only while it still points at this
     * instance, so a newer instance is not cleared when an older one is destroyed.
     */
    public static Activity instance = null;
    /**
     * Layout choices for initUI: connection progress, six-digit entry and naming the password.
     */
    private static final int VIEW_TYPE_NORMAL = 0x01;
    private static final int VIEW_TYPE_ADD_PWD = 0x02;
    private static final int VIEW_TYPE_NAME_PWD = 0x03;

    /**
     * Success message for the Bluetooth route. It shares mUIHandler's switch with the UI_MSG_*
     * values, so all of them must stay distinct or the switch will not compile.
     */
    private static final int UI_ADD_SUCCESS = 3;

    // ui
    private int mViewType = VIEW_TYPE_NORMAL;
    private RelativeLayout mRoot;
    private TextView tv_generate_random_pwd;
    private CodeInput codeInput;
    private TextView tv_input_pwd_hint;
    private RelativeLayout rl_input_pwd;
    private CustomTitlebar titlebar;
    private XNumberKeyboardView keyboardView;
    private Button btn_start_add;
    /**
     * Guards showConnected so the password is written only once, although progress codes 6002 and
     * 6030 both lead there.
     */
    private boolean isShowConnect = false;
    private LockInfo mLockInfo;
    private String mPwdText;
    private String mPwdName;
    private Button btn_ok;
    private YDBleManager mYDBleManager;
    /**
     * Password record sent to the lock over Bluetooth by startAddGatewayLess.
     */
    private LockPasswordInfo mAddLockPassword;
    private DeviceInfoManager mDeviceInfoManager;
    public static final int UI_MSG_REFRESH_NUM = 1;
    private static final int UI_MSG_GENERATE_PWD_FAIL = 7;
    private static final int UI_MSG_SHOW_CAN_SEND_COMMAND = 8;
    /**
     * Id given to the latest Bluetooth password, copied from the shared YDBleManager.PWD_ID
     * counter.
     */
    private int pwdId;
    private String mUserId;
    private String mUserName;
    /**
     * Role from the intent's "role" extra, default 0; backDialogInGenerating restores it into
     * GlobalParam.mCurUserRole.
     */
    private int mRole;
    /**
     * Password built for the server route. It is set before getSecret and read in that call's
     * success callback.
     */
    private LockPasswordInfo pwdInfo;
    private HttpMethod4C mHttpMethod4C;
    /**
     * Background thread of checkAddPwdSendResult that polls the server for whether the password
     * took effect.
     */
    private Thread checkThread;
    /**
     * Polls left before timing out. The polling thread, its callbacks and onDestroy all write it,
     * and setting it to 0 ends the loop.
     */
    private int addPwdTime;//密码生效次数
    /**
     * Makes sure the failure for error 5104 is posted at most once per polling run.
     */
    private boolean mHasShowAddFail;
    /**
     * Set when the server route succeeds, or in onDestroy, so later poll successes post no second
     * success message.
     */
    private boolean hasSuccess;
    /**
     * Picks the back dialog: true once sending has started, and showAddFailDialog resets it to
     * false.
     */
    private boolean hasConfirm;

    private TextView tv_pwd_value;
    private EditText edit_pwd_name;
    private ImageView iv_clear;

    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 2;
    private static final int UI_MSG_DISCONNECT = 4;
    private static final int UI_MSG_ADD_GATEWAY_PWD_SUCCESS = 5;
    private static final int UI_MSG_UPDATE_TIME = 6;
    public static final String TAG = "SendMemberPwdActivity";
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler is
     * bound to the main looper. Timer and polling threads post here to reach the views.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_UPDATE_TIME:
                    // Reschedules itself before anything else, so the countdown ticks each second
                    // until sendPwdFailDialog or onDestroy removes it.
                    mUIHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME, 1000);
                    // Start time in seconds that addPwdGateway saved under "add_pwd_refresh_time"
                    // plus the password name; the default is 0.
                    long startTime = (long) SPUtil.getInstance(SendMemberPwdActivity.this).get("add_pwd_refresh_time" + mPwdName, new Long(0));
                    long curTime = System.currentTimeMillis() / 1000;
                    // For example, a start of 1000 s and a now of 1030 s give 120 - 30 = 90, shown
                    // as "90秒". 120 s matches the 20 polls, 6 s apart, in checkAddPwdSendResult.
                    int leftTime = (int) (120 - (curTime - startTime));
                    btn_ok.setText(leftTime + "秒");
                    btn_ok.setClickable(false);
                    break;
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    showConnected();
                    break;
                case UI_MSG_SHOW_CAN_SEND_COMMAND:
                    showConnected();
                    break;
                case UI_MSG_ADD_GATEWAY_PWD_SUCCESS:
                    // Marks success before starting the next screen, so the polling thread does
                    // not post this message again.
                    hasSuccess = true;
                    mToastCommon.ToastShow(SendMemberPwdActivity.this, R.drawable.toast_style, -1,
                            "添加密码成功");
                    // The member is given role 1 when their id equals the logged-in user's phone,
                    // and 0 otherwise.
                    if (GlobalParam.mUserInfo.getPhone().equals(mUserId)) {
                        GlobalParam.mCurUserRole = 1;
                    } else {
                        GlobalParam.mCurUserRole = 0;
                    }
                    Intent tenantIntent = new Intent(mContext, MemberDetailActivity.class);
                    tenantIntent.putExtra("uuid", uuid);
                    tenantIntent.putExtra("parent", mParent);
                    tenantIntent.putExtra("userid", mUserId);
                    tenantIntent.putExtra("wherefrom", "sendMemberPwd");
                    // CLEAR_TOP plus request code 1234, which onActivityResult watches to close
                    // this screen too when the detail screen returns RESULT_OK.
                    tenantIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(tenantIntent, 1234);
                    break;
                // Same steps as the server-route success, but hasSuccess is not set here, since
                // the Bluetooth route runs no polling thread.
                case UI_ADD_SUCCESS:
                    mToastCommon.ToastShow(SendMemberPwdActivity.this, R.drawable.toast_style, -1,
                            "添加密码成功");
                    if (GlobalParam.mUserInfo.getPhone().equals(mUserId)) {
                        GlobalParam.mCurUserRole = 1;
                    } else {
                        GlobalParam.mCurUserRole = 0;
                    }
                    Intent intent1 = new Intent(mContext, MemberDetailActivity.class);
                    intent1.putExtra("uuid", uuid);
                    intent1.putExtra("parent", mParent);
                    intent1.putExtra("userid", mUserId);
                    intent1.putExtra("wherefrom", "sendMemberPwd");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent1, 1234);
                    break;
                case UI_MSG_DISCONNECT:
                    //防止多线程的情况， Activity 已经被回收了
                    if (isFinishing()) {
                        return;
                    }
                    // The disconnect dialog appears only while this screen is in front, matched by
                    // its fully qualified class name; otherwise the message is dropped.
                    if (DingUtils.activityIsForeground(SendMemberPwdActivity.this, "com.norbetro.valtetro.ui.activity.SendMemberPwdActivity")) {
                        DialogUtils dialogUtils = new DialogUtils(SendMemberPwdActivity.this);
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
                    }
                    break;
                case UI_MSG_GENERATE_PWD_FAIL:
                    // msg.obj carries the error text from a Bluetooth onError, a 5104 poll error
                    // or the poll timeout; the screen always closes after the toast.
                    String str = (String) msg.obj;
                    mToast.showText(str);
                    finish();
                    break;
                case UI_MSG_REFRESH_NUM://刷新密码数字
                    // Stage 0 shows six new random digits. Stage k shows the locked prefix
                    // textTmepk plus 6 - k new digits, and records that prefix plus the next
                    // digit. For example, at stage 2 with prefix "38" and random "5017", the code
                    // shows "385017" and textTmep3 becomes "385".
                    switch (stage) {
                        case 0:
                            pwd = getRandomPwd(6);
                            textTmep1 = pwd.substring(0, 1);
                            codeInput.setText(pwd);
                            break;
                        case 1:
                            pwd = getRandomPwd(5);
                            codeInput.setText(textTmep1 + pwd);
                            textTmep2 = textTmep1 + pwd.substring(0, 1);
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
                        // Nothing changes at stage 6; the code keeps the last digits shown at
                        // stage 5.
                        case 6:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Random random;
    private String pwd;
    private ToastCommon mToastCommon;
    private String uuid;
    private String mParent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // This layout is replaced at once by initUI, which inflates the same layout into mRoot and
        // wires its views.
        setContentView(R.layout.activity_connect_lock);
        instance = this;
        // Extras read here: "device_id" is the lock uuid; "pwd_name" and "pwd_text" are the
        // password's name and value, later used by both routes.
        uuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        mUserId = getIntent().getStringExtra("user_id");
        mUserName = getIntent().getStringExtra("user_name");
        mRole = getIntent().getIntExtra("role", 0);
        mPwdName = getIntent().getStringExtra("pwd_name");
        mPwdText = getIntent().getStringExtra("pwd_text");
        mToastCommon = ToastCommon.createToastConfig();
        mHttpMethod4C = new HttpMethod4C();

        mDeviceInfoManager = DeviceInfoManager.getInstance(SendMemberPwdActivity.this);
        // Uses the app's own DeviceInfoManager, named in full because the library class of the
        // same simple name is imported for the line above.
        mLockInfo = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(SendMemberPwdActivity.this).getLockerInfo(uuid);
        // Both branches show the connection view.
        if (null != mParent && mParent.equalsIgnoreCase("GOD")) {
            initUI(VIEW_TYPE_NORMAL);
        } else {
            initUI(VIEW_TYPE_NORMAL);
        }
        // Sending begins right away, without any input on this screen.
        connectAndSandPwd();
    }

    void resetView() {
        mRoot = null;
    }

    /**
     * Each case inflates a fresh root with setContentView, then rebinds titlebar and that layout's
     * views, so views from an earlier layout no longer apply.
     */
    void initUI(int uiType) {

        switch (uiType) {
            case VIEW_TYPE_NAME_PWD:
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_generate_pwd_name, null);
                setContentView(mRoot);
                titlebar = findViewById(R.id.titlebar);
                titlebar.setTilte("设置名称");
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    public static final int MIN_CLICK_DELAY_TIME = 2000;
                    private long lastClickTime = 0;

                    @Override
                    public void performAction(View view) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.iv_left:
                                backDiaglog();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // initNamePwdUI reads codeInput, so the naming view needs the entry view to have
                // been shown earlier in this activity.
                initNamePwdUI();
                break;
            case VIEW_TYPE_ADD_PWD:
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_send_pwd, null);
                setContentView(mRoot);
                codeInput = (CodeInput) findViewById(R.id.input_pwd);
                tv_input_pwd_hint = (TextView) findViewById(R.id.tv_input_pwd_hint);
                rl_input_pwd = (RelativeLayout) findViewById(R.id.rl_input_pwd);
                rl_input_pwd.setOnClickListener(this);
                tv_generate_random_pwd = (TextView) findViewById(R.id.tv_generate_random_pwd);
                tv_generate_random_pwd.setOnClickListener(this);

                titlebar = findViewById(R.id.titlebar);
                titlebar = findViewById(R.id.titlebar);
                // Left icon closes the screen; the right action moves to naming only when the code
                // is six digits long.
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    public static final int MIN_CLICK_DELAY_TIME = 2000;
                    private long lastClickTime = 0;

                    @Override
                    public void performAction(View view) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.iv_left:
                                finish();
                                break;
                            case R.id.tv_right:
                                long currentTime = System.currentTimeMillis();
                                // Debounce: with clicks at 0 ms and 1500 ms the second is ignored,
                                // while one at 2001 ms gets through.
                                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                                    lastClickTime = currentTime;
                                    if (checkPwdIsAvailable()) {
                                        initUI(VIEW_TYPE_NAME_PWD);
                                    }
                                }
                                break;
                        }
                    }
                });
                titlebar.setTilte("设置密码");
                keyboardView = findViewById(R.id.view_keyboard);
                keyboardView.setIOnKeyboardListener(this);

                break;
            case VIEW_TYPE_NORMAL:
                resetView();
                // Connection view: spinner, start button and progress text.
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);
                setContentView(mRoot);

                iv_loading = (ImageView) findViewById(R.id.iv_loading);
                btn_start_add = (Button) findViewById(R.id.btn_start_add);
                btn_start_add.setOnClickListener(this);

                titlebar = findViewById(R.id.titlebar);
                titlebar = findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.iv_left:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                titlebar.setTilte("添加密码");

                TextView tv_connect_hint = findViewById(R.id.tv_connect_hint);
                TextView tv_process = findViewById(R.id.tv_process);

                // When the parent is set and is not "GOD", only the waiting text is shown. With a
                // null parent, the hint and start button stay visible.
                if (null != mParent && !mParent.equalsIgnoreCase("GOD")) {
                    tv_process.setText("密码下发中，请稍候...");
                    tv_connect_hint.setVisibility(View.INVISIBLE);
                    btn_start_add.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }


    void initNamePwdUI() {
        tv_pwd_value = (TextView) findViewById(R.id.tv_pwd_value);
        // Shows the entered code so it can be confirmed before naming.
        tv_pwd_value.setText(codeInput.getStr());

        edit_pwd_name = (EditText) findViewById(R.id.edit_pwd_name);

        iv_clear = (ImageView) findViewById(R.id.iv_clear);


        btn_ok = (Button) findViewById(R.id.btn_ok);
        // The OK button starts out not clickable.
        btn_ok.setClickable(false);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Linear interpolation keeps the rotation at a steady speed.
     */
    void startConnectingAnim() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        if (null != anim) {
            iv_loading.startAnimation(anim);
        }
    }

    /**
     * Runs on the main thread through mUIHandler. It swaps the spinner for the success image and
     * starts writing the password to the lock.
     */
    void showConnected() {
        if (!isShowConnect) {
            isShowConnect = true;
            MyLogger.ddLog(TAG).i("showConnected -- start");
            iv_loading.clearAnimation();
            iv_loading.setImageResource(R.mipmap.loading_success);
            startAddGatewayLess(mPwdName);
            btn_start_add.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_add:
                startAddGatewayLess(mPwdName);
                break;
            case R.id.btn_ok:
                // Checks mPwdName and mPwdText, the values from the intent. An empty name or a
                // password longer than 32 characters stops here with a toast, and either one being
                // null would throw.
                if (mPwdName.length() <= 0) {
                    mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                            "请输入密码名称!");
                    return;
                }
                if (mPwdText.length() > 32) {
                    mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                            "输入的字数不能超过32!");
                    return;
                }

                // Same two routes as connectAndSandPwd, but the Bluetooth route first switches
                // back to the connection view.
                if (null != mParent && mParent.equalsIgnoreCase("GOD")) {
                    initUI(VIEW_TYPE_NORMAL);
                    mYDBleManager = YDBleManager.getInstance();
                    mYDBleManager.initialize4C(this, uuid);
                    mYDBleManager.addPwd(this, uuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                        @Override
                        public void onStage(int errorCode, Object... args) {
                            switch (errorCode) {
                                case 6001: // 蓝牙断开
                                    mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onProgress(int progressCode, String message) {
                            switch (progressCode) {
                                case 6002: // 已连接
                                    MyLogger.ddLog(TAG).i("sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS)");
                                    mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                                    break;
                                case 6030: // 可以发送指令
                                    MyLogger.ddLog(TAG).i("sendEmptyMessage(UI_MSG_SHOW_CAN_SEND_COMMAND)");
                                    mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CAN_SEND_COMMAND);
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(Object... args) {
                            MyLogger.ddLog(TAG).i("addPwd.OnSuccess");
                            String msg = (String) args[0];
                            if (msg.equals("添加密码成功")) {
                                if (null != SendMemberPwdActivity.this && !isFinishing()) {
                                    ProgressUtils.cancel();
                                }
                                uploadAddress();
                                mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Message message = new Message();
                            message.what = UI_MSG_GENERATE_PWD_FAIL;
                            message.obj = errorMessage;
                            mUIHandler.sendMessage(message);
                        }
                    });
                    startConnectingAnim();
                } else {
                    pwdInfo = new LockPasswordInfo();
                    pwdInfo.setName(mPwdName);
                    pwdInfo.setIs_default(2);
                    pwdInfo.setStatus(1);
                    pwdInfo.setPwdValue(mPwdText);
                    pwdInfo.setNotify(1);
                    getSecret();
                }
                // From here on the back key offers the "keep generating" dialog.
                hasConfirm = true;
                break;
            case R.id.rl_input_pwd:
                rl_input_pwd.requestFocus();
                break;
            case R.id.tv_generate_random_pwd:
                generateRandomPwd();
                break;
            default:
                break;
        }
    }


    public void startAddGatewayLess(String name) {
        mAddLockPassword = new LockPasswordInfo();
        // PWD_ID is a static counter shared through YDBleManager. Incrementing before reading
        // gives each call in the process a new id.
        YDBleManager.PWD_ID++;
        pwdId = YDBleManager.PWD_ID;
        mAddLockPassword.setId(pwdId);
        mAddLockPassword.setPwdValue(mPwdText);
        mAddLockPassword.setIs_default(2);
        mAddLockPassword.setStatus(1);
        mAddLockPassword.setPwd_state(2);
        mAddLockPassword.setUserid(mUserId);
        mAddLockPassword.setName(name);
        mAddLockPassword.setNotify(2);
        mAddLockPassword.setOperation(1);
        // Time is in milliseconds, unlike the seconds saved for the server countdown.
        mAddLockPassword.setTime(System.currentTimeMillis());
        YDPermission permission = new YDPermission();
        permission.setStatus(1);
        // Permission status 1 with begin and end both 0.
        permission.setBegin(0);
        permission.setEnd(0);
        mAddLockPassword.setPermission(permission);
        MyLogger.ddLog(TAG).i("addPwd2Lock -start");
        // The progress dialog is cancelled by the addPwd success callback, or by error 6023 in
        // syncLockPwdList2Server.
        if (!isFinishing()) {
            ProgressUtils.showProgress2(this);
        }
        // Needs mYDBleManager set up by the Bluetooth route. The result comes back through the
        // addPwd callback registered there.
        mYDBleManager.addPwd2Lock(mAddLockPassword);

    }

    /**
     * sync data to server
     */
    private void syncLockPwdList2Server() {
        MyLogger.ddLog(TAG).e("start syncLockPwdList2Server");
        // Only error 6023 is handled: it drops the progress dialog and shows the error. Every
        // other outcome is ignored.
        mYDBleManager.updatePasswords2Server(this, uuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int errorCode, Object... args) {
            }

            @Override
            public void onProgress(int progressCode, String message) {

            }

            @Override
            public void onSuccess(Object... args) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 6023) {
                    // show error
                    if (null != SendMemberPwdActivity.this && !isFinishing()) {
                        ProgressUtils.cancel();
                    }
                    DingUtils.showErrorAndWrongToastCommon(SendMemberPwdActivity.this, errorCode, errorMessage);
                }
            }
        });
    }


    public void addPwdGateway(final LockPasswordInfo pwd, String uuid, String phone, String country_code, String userId) {

        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(this, "/api/lock/v1/pwd/operations/add");
        paramMap.put("uuid", uuid);
        try {
            // Encrypts with the secret getSecret stored in YDBleManager. If encryption throws, a
            // dialog is shown and no request is sent.
            paramMap.put("password", AesUtil.cbcEncrypt(pwd.getPwdValue(), YDBleManager.getInstance().getCryptSecret()));
        } catch (Exception e) {
            e.printStackTrace();
            showAddFailDialog("添加密码失败");
            return;
        }
        // Appending "" turns a null value into the text "null" rather than leaving it out.
        paramMap.put("name", pwd.getName() + "");
        paramMap.put("phone", phone + "");
        paramMap.put("country_code", country_code + "");
        paramMap.put("userid", userId + "");
        MyLogger.ddLog(TAG).e("start issue pwd");
        RequestParams requestParams = new RequestParams(paramMap);
        HttpMethod4C.addPwd(this, requestParams, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... args) {
                // args[1] is the service id, the key for the later status polls.
                String serviceId = (String) args[1];
                // Saves the submit time in seconds, read by the countdown in mUIHandler.
                SPUtil.getInstance(SendMemberPwdActivity.this).put("add_pwd_refresh_time" + pwd.getName(), System.currentTimeMillis() / 1000);
                checkAddPwdSendResult(serviceId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).e("onErroe for issue pwd");
                mToast.showText(errorMessage);
                // A network error closes the screen, while onWrong below keeps it open with a
                // dialog.
                finish();
            }

            @Override
            public void onWrong(String errorMessage) {
                MyLogger.ddLog(TAG).e("onWrong for issue pwd");
                showAddFailDialog(errorMessage);
            }
        });
    }


    private void checkAddPwdSendResult(final String serviceId) {
        mHasShowAddFail = false;
        hasSuccess = false;
        // 20 polls, each after a 6 s sleep, give up after about 120 s.
        addPwdTime = 20;
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (addPwdTime > 0) {
                    try {
                        // Sleeps before each request, so the first check comes 6 s after
                        // submitting. An interruption is only logged and polling goes on.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> paramters = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/check");
                    // If the common parameters cannot be built, the thread ends without posting
                    // any message.
                    if (paramters == null) {
                        return;
                    }
                    paramters.put("serviceid", serviceId + "");
                    paramters.put("uuid", uuid + "");
                    RequestParams requestParams = new RequestParams(paramters);
                    HttpMethod4C.addPwdCheck(mContext, requestParams, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... args) {
                            // Setting the counter to 0 makes the while condition fail, which ends
                            // the loop.
                            addPwdTime = 0;
                            int state = (int) args[0];
                            String nodeId = (String) args[1];
                            MyLogger.ddLog(TAG).e("密码已生效" + addPwdTime);
                            if (!hasSuccess) {
                                Message message = new Message();
                                message.what = UI_MSG_ADD_GATEWAY_PWD_SUCCESS;
                                mUIHandler.sendMessage(message);
                            }
                            uploadAddress();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Only error 5104 stops polling early. Other errors and onWrong leave
                            // the loop running until the counter runs out.
                            if (errorCode == 5104 && !mHasShowAddFail) {
                                mHasShowAddFail = true;
                                addPwdTime = 0;
                                Message message = new Message();
                                message.what = UI_MSG_GENERATE_PWD_FAIL;
                                message.obj = errorMessage;
                                mUIHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onWrong(String errorMessage) {
                        }
                    });
                    addPwdTime--;
                    // When the 20th poll passes without a result, the timeout text is posted as a
                    // failure and the screen closes.
                    if (addPwdTime == 0) {
                        Message message = new Message();
                        message.what = UI_MSG_GENERATE_PWD_FAIL;
                        message.obj = "请确认网关和门锁是否正常连接";
                        mUIHandler.sendMessage(message);
                    }
                }
            }
        });
        checkThread.start();
    }

    /**
     * Stops the countdown, then writes to btn_ok, which exists only after the naming view has been
     * set up.
     */
    void sendPwdFailDialog(String str) {
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        if (isFinishing()) {
            return;
        }
        btn_ok.setText("生成失败");
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("密码生效失败");
        dialogUtils.setContent(str);
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }


    //generate random password
    void generateRandomPwd() {
        // Restarts the animation from digit 0 with an empty code.
        interval = 0;
        pwd = "";
        modifyPwdAuto();
    }


    void modifyPwdAuto() {
        // Cancels the running timer and task before making new ones, so only one ticker runs at a
        // time.
        stage = (int) (interval / intervalPerBit);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // 六位数字都已确定
        if (stage == 6) {
            return;
        }
        // For example, stage 0 gives 400 / 36 = 11 ms and stage 3 gives 400 / 18 = 22 ms per tick.
        timerinterval = (long) (intervalPerBit / ((6 - stage) * 6));
        timer = new Timer(true);
        timerTask = new MyTimerTask();
        // Fixed-rate ticks with no initial delay, so the first refresh comes at once.
        timer.scheduleAtFixedRate(timerTask, 0, timerinterval);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread and posts the refresh before advancing interval. The
            // handler reads stage when it runs on the main thread.
            mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_NUM);
            update();
        }

    }

    /**
     * Worked example at stage 0: after 36 ticks of 11 ms, interval is 396 and still in stage 0.
     * The 37th tick makes it 407, so newStage is 1 and modifyPwdAuto restarts at 13 ms. The last
     * step, past 2400, reaches stage 6 and stops.
     */
    void update() {
        stage = (int) (interval / intervalPerBit);
        timerinterval = (long) (intervalPerBit / ((6 - stage) * 6));
        // 更新时间
        interval = interval + timerinterval;
        newStage = (int) (interval / intervalPerBit);
        if (newStage == stage + 1) {
            modifyPwdAuto();
        }
    }

    //get random numbers
    public static String getRandomPwd(int n) {
        int randoms[] = new int[n];
        String str = "";
        for (int i = 0; i < n; i++) {
            // Each character is one uniformly chosen digit from 0 to 9; n = 0 returns an empty
            // string.
            int number = new SecureRandom().nextInt(10);
            str += String.valueOf(number);
            randoms[i] = number;
        }
        return str;
    }


    public Boolean checkPwdIsAvailable() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before checking the length.
        inputMethodManager.hideSoftInputFromWindow(codeInput
                .getWindowToken(), 0);
        String s = codeInput.getStr();
        // Accepts only exactly six characters, as entered through the number keyboard.
        if (s.length() == 6) {
            return true;
        }
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
                "请输入6位数字密码!");
        return false;
    }


    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        // Drops pending handler work, including the countdown and any queued success or failure
        // message.
        mUIHandler.removeCallbacksAndMessages(null);
        // Ends the polling loop at its next check. hasSuccess = true blocks a late success message
        // from that thread.
        addPwdTime = 0;
        hasSuccess = true;
    }

    @Override
    public void onBackPressed() {
        // Calls the default back handling first, then shows the dialog only in the naming view.
        super.onBackPressed();
        if (mViewType == VIEW_TYPE_NAME_PWD) {
            backDiaglog();
        }
    }

    /**
     * Offered once sending has started. Confirming goes back to member details, but only when the
     * "is_enter_details" extra is true, then closes this screen.
     */
    void backDialogInGenerating() {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("将返回到成员详情页继续为您生成");
            dialogUtils.setCancelBtnText("取消");
            dialogUtils.setOkBtnText("返回");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    if (getIntent().getBooleanExtra("is_enter_details", false)) {
                        GlobalParam.mCurUserRole = mRole;
                        Intent intent = new Intent(mContext, MemberDetailActivity.class);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("parent", mParent);
                        intent.putExtra("userid", mUserId);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            dialogUtils.show();
    }

    /**
     * Shown before sending has started; confirming just closes the screen.
     */
    void backDialogBeforeGenerating() {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("是否确认返回");
            dialogUtils.setOkBtnText("确定");
            dialogUtils.setCancelBtnText("点错了");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    finish();
                }
            });
            dialogUtils.show();
    }


    void backDiaglog() {
        if (hasConfirm) {
            backDialogInGenerating();
        } else {
            backDialogBeforeGenerating();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes RESULT_OK up and closes, so the screen that opened this one learns the password
        // was added.
        if (resultCode == RESULT_OK && requestCode == 1234) {
            setResult(RESULT_OK);
            finish();
        }
    }

    void getSecret() {
        MyLogger.ddLog(TAG).e(("getSecret"));
        // Without common parameters, the method returns quietly and nothing is sent.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog(TAG).e(("start getSecret before issue pwd"));
        MyLogger.ddLog(TAG).e(("getSecretv params:") + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // args[1] is the secret used to encrypt the password in addPwdGateway.
                String cryptSecret = (String) args[1];
                // Goes on only if the device reports Bluetooth LE. Otherwise the callback does
                // nothing and the screen stays as it is.
                if (SendMemberPwdActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog(TAG).e("cryptSecret received");
                    // mUserId is passed both as the phone and as the user id, with country code
                    // "+86".
                    addPwdGateway(pwdInfo, uuid, mUserId, "+86", mUserId);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).e("onErroe for issue pwd");
                mToast.showText(errorMessage);
                finish();
            }

            @Override
            public void onWrong(int errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).e("onWrong for issue pwd");
                mToast.showText(errorMessage);
                finish();
            }
        });

    }


    private void showAddFailDialog(String msg) {
        // Resets hasConfirm, so the back key asks for plain confirmation again.
        hasConfirm = false;
        // That one message shows no dialog; any other text is shown with an OK button that only
        // closes the dialog.
        if ("签名错误".equals(msg)) {
        } else {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent(msg);
            dialogUtils.setOkBtnText("确定");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {

                }
            });
            dialogUtils.show();
        }
    }

    @Override
    public void onInsertKeyEvent(String text) {
        // Number-keyboard keys go straight into the code field.
        codeInput.inputNumber(text);
    }

    @Override
    public void onDeleteKeyEvent() {
        codeInput.deleteNumber();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key opens a back dialog instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the back key as handled here, so this method does not pass it
            // to the default handling.
            backDiaglog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void uploadAddress() {
        // Posts the lock uuid, the position saved under "user_position" (an empty string if unset)
        // and type "3". The log line prints GlobalParam.gAddress, which is not what is sent.
        RequestParams p = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (p == null) {
            return;
        }

        p.put("uuid", uuid);
        String userPosition = (String) SPUtil.getInstance(mContext).get("user_position", "");
        p.put("position", userPosition);
        MyLogger.ddLog(TAG).e("经纬度：" + GlobalParam.gAddress);
        p.put("type", "3");
        // Outcomes other than the success log are ignored, so this upload never changes the
        // screen.
        GlobalParam.gHttpMethod.uploadAddress(p, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                MyLogger.ddLog(TAG).e("上传经纬度成功");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onWrong(int errorCode, String errorMessage) {
            }
        });
    }

    private void connectAndSandPwd() {
        if (null != mParent && mParent.equalsIgnoreCase("GOD")) {
            mYDBleManager = YDBleManager.getInstance();
            // The manager is initialized for this lock before addPwd registers the callbacks that
            // drive showConnected.
            mYDBleManager.initialize4C(this, uuid);
            mYDBleManager.addPwd(this, uuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                @Override
                public void onStage(int errorCode, Object... args) {
                    switch (errorCode) {
                        case 6001: // 蓝牙断开
                            mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onProgress(int progressCode, String message) {
                    switch (progressCode) {
                        case 6002: // 已连接
                            MyLogger.ddLog(TAG).i("sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS)");
                            mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                            break;
                        case 6030: // 可以发送指令
                            MyLogger.ddLog(TAG).i("sendEmptyMessage(UI_MSG_SHOW_CAN_SEND_COMMAND)");
                            mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CAN_SEND_COMMAND);
                            break;
                    }
                }

                @Override
                public void onSuccess(Object... args) {
                    MyLogger.ddLog(TAG).i("addPwd.OnSuccess");
                    String msg = (String) args[0];
                    if (msg.equals("添加密码成功")) {
                        if (null != SendMemberPwdActivity.this && !isFinishing()) {
                            ProgressUtils.cancel();
                        }
                        uploadAddress();
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Message message = new Message();
                    message.what = UI_MSG_GENERATE_PWD_FAIL;
                    message.obj = errorMessage;
                    mUIHandler.sendMessage(message);
                }
            });
            startConnectingAnim();
        } else {
            // Same password fields as the server branch of onClick.
            pwdInfo = new LockPasswordInfo();
            pwdInfo.setName(mPwdName);
            pwdInfo.setIs_default(2);
            pwdInfo.setStatus(1);
            pwdInfo.setPwdValue(mPwdText);
            pwdInfo.setNotify(1);
            getSecret();
            startConnectingAnim();
        }
        // Set for both routes, so the back key offers the "keep generating" dialog while sending.
        hasConfirm = true;
    }

}
