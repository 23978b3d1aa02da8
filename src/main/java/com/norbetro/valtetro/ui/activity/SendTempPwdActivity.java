/*
 * Lets a user issue a temporary six-digit lock password with a name, a validity period and an
 * optional phone number. onCreate first opens SendPwdActivity for a result, and a returned
 * password (result code 1000) switches to the add-password form, where onSendPwd validates the
 * input and builds a LockPasswordInfo with a YDPermission time window. Locks with no central
 * parent are written directly over Bluetooth, and the library's callbacks become messages for
 * mUIHandler, which drives the connect screen, the result dialogs and the optional SMS. Other
 * locks fetch a crypt secret first and then go through addTempPwd on the server. Either success
 * path opens TempPwdListActivity with request code 1234, and a RESULT_OK return from it finishes
 * this activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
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

import net.qiujuer.genius.ui.widget.Button;

/**
 * Screen state switches between two inflated layouts through initUI, while pwd, permission and
 * mAddLockPassword carry the form's data on to the Bluetooth, gateway and SMS calls.
 */
public class SendTempPwdActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = "SendMemberPwdActivity";
    /**
     * View types are only passed to initUI and message codes only to mUIHandler, so equal numbers
     * across the two groups (2 and 3) do not collide.
     */
    private static final int VIEW_TYPE_NORMAL = 1;   //添加密码之前
    private static final int VIEW_TYPE_ADD_PWD = 2;               //添加密码之后
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 2;     //连接成功
    private static final int UI_ADD_SUCCESS = 3;                  //添加密码成功
    private static final int UI_MSG_DISCONNECT = 4;               //断开连接
    private static final int UI_MSG_ADD_GATEWAY_PWD_SUCCESS = 5;             //添加密码成功
    private static final int UI_MSG_ADD_GATEWAYLESS_PWD_FAIL = 6;  //添加密码失败
    private static final int VIEW_GENERATE_PWD = 3;               //随机生成密码
    /**
     * Loaded from the app's own DeviceInfoManager, not from the Bluetooth library's class of the
     * same name that mDeviceInfoManager holds.
     */
    private LockInfo mLockInfo;    //门锁信息
    /**
     * Built only by onSendPwd; showConnected and the start button dereference it, so they rely on
     * a send having happened first.
     */
    private LockPasswordInfo mAddLockPassword;     //要添加的密码
    private ToastCommon mToastCommon;
    private String uuid;
    private String mParent;
    private HttpMethod4C mHttpMethod4C;
    /**
     * When true, the password goes straight to the lock over Bluetooth; otherwise it goes through
     * getSecret and addPwdGateway.
     */
    private boolean mIsNoCenter;        //有无中心

    private TextView tv_change;
    private RelativeLayout rl_period_of_validity;
    private RelativeLayout mRoot;
    private CodeInput input_pwd;
    private CustomTitlebar titlebar;
    private TextView edit_pwd;
    private Button btn_send;
    private View view4;
    private ToggleButton toggle_notify;
    private EditText edit_phone_num;
    private EditText edit_pwd_name;
    private TextView tv_validity_time;
    private int mViewType = VIEW_TYPE_NORMAL;
    private Button btn_start_add;
    private ImageView iv_loading;                //连接中的图片
    private YDBleManager mYDBleManager;
    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Initial password returned by SendPwdActivity under the pwd extra; it is shown in edit_pwd,
     * where the change link can replace it.
     */
    private String pwd;     //密码
    /**
     * Taken from the static counter YDBleManager.PWD_ID, so ids keep rising across every user of
     * that field in the process.
     */
    private int pwdId;   //密码id
    /**
     * One popup instance is reused, and each opening of the validity picker replaces its content
     * view.
     */
    private PopupWindow mPopupWindow;   //有效期
    /**
     * Kept as a field because sendSms serializes it to JSON after the add has succeeded.
     */
    private YDPermission permission;  //权限
    /**
     * Bluetooth callbacks post here so that toasts, dialogs and view changes run on the main
     * thread this handler was created on. Messages that arrive once the activity is finishing are
     * logged and dropped, so no dialog opens on a closing window.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            String msgData;
            switch (msg.what) {
                case UI_MSG_SHOW_CONNECT_SUCCESS:   //连接成功
                    showConnected();
                    break;

                case UI_ADD_SUCCESS:    //添加密码成功
                    mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style, -1, "添加密码成功");
                    // The SMS is sent only when a phone number was entered, and only after a fresh
                    // crypt secret is fetched, because sendSms encrypts the password with it.
                    if (!TextUtils.isEmpty(edit_phone_num.getText().toString())) {
                        getSecretForSms();
                    }
                    // Dismisses the progress shown by showConnected or the start button before the
                    // screen leaves for the list.
                    ProgressUtils.cancel();
                    Intent intent = new Intent(SendTempPwdActivity.this, TempPwdListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("device_id", uuid);
                    intent.putExtra("parent", mParent);
                    boolean is_lock_detail = getIntent().getBooleanExtra("is_lock_detail", false);
                    intent.putExtra("is_lock_detail", is_lock_detail);
                    // Request code 1234 lets onActivityResult finish this screen when the list
                    // returns.
                    startActivityForResult(intent, 1234);
                    break;

                case UI_MSG_ADD_GATEWAY_PWD_SUCCESS:
                    mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style, -1, "添加密码成功");
                    finish();
                    break;

                // Sent when the library reports stage 6001 during the direct add; confirming the
                // dialog closes the screen.
                case UI_MSG_DISCONNECT:
                    final DialogUtils utils4 = new DialogUtils(SendTempPwdActivity.this);
                    utils4.setTitle(SendTempPwdActivity.this.getString(R.string.title_hint));
                    utils4.setContent("蓝牙连接失败，请返回重试");
                    utils4.setOkBtnText(SendTempPwdActivity.this.getString(R.string.ok));
                    utils4.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    utils4.show();
                    break;
                case UI_MSG_ADD_GATEWAYLESS_PWD_FAIL:
                    // msg.obj carries the error text that onError received.
                    msgData = (String) msg.obj;
                    final DialogUtils utils6 = new DialogUtils(SendTempPwdActivity.this);
                    utils6.setTitle("添加密码失败");
                    utils6.setContent(msgData);
                    utils6.setOkBtnText(SendTempPwdActivity.this.getString(R.string.ok));
                    utils6.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });

                    utils6.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_connect_lock);
        mDeviceInfoManager = DeviceInfoManager.getInstance(SendTempPwdActivity.this);
        uuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        mLockInfo = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(this).getLockerInfo(uuid);
        // A missing parent counts as no center too, because TextUtils.isEmpty accepts null and
        // short-circuits before equalsIgnoreCase is reached.
        if (TextUtils.isEmpty(mParent) || mParent.equalsIgnoreCase("GOD")) {
            mIsNoCenter = true;
        } else {
            mIsNoCenter = false;
        }
        mPopupWindow = new PopupWindow(this);
        mToastCommon = ToastCommon.createToastConfig();
        mHttpMethod4C = new HttpMethod4C();
        Intent intent = new Intent(this, SendPwdActivity.class);
        // The password is chosen in SendPwdActivity first, and this screen builds its own form
        // only after onActivityResult receives result code 1000.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 carries the chosen password and opens the form; any code other than 1000, 1001
        // and -1 (RESULT_OK) finishes with -1. RESULT_OK and 1001 go on to the request-code check
        // (1001 after finishing), where a return from the list (1234) finishes with -1.
        if (resultCode == 1000) {
            pwd = data.getStringExtra("pwd");
            initUI(VIEW_TYPE_ADD_PWD);
            return;
        } else if (resultCode == 1001) {
            finish();
        } else if (resultCode != -1) {
            setResult(-1);
            finish();
            return;
        }
        if (requestCode == 1234) {
            setResult(-1);
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired under the same TAG, so analytics record this screen as
        // SendMemberPwdActivity.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * 释放资源，切换界面时
     */
    void resetView() {

        // Drops the reference to the previous root so the old layout can be released before initUI
        // inflates the next one.
        mRoot = null;

    }

    /**
     * 加载不同的view
     */
    void initUI(int viewType) {
        // Each case inflates its layout and makes it the content view before looking up views,
        // because findViewById searches the current content; fields that belong to the other
        // layout keep their old references.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:   //发送密码时 连接锁端密码
                resetView();
                // Used only on the direct Bluetooth path: iv_loading and btn_start_add are
                // assigned here, so startConnectingAnim and showConnected need this case to have
                // run first.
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
                        if (view.getId() == R.id.iv_left)
                            finish();
                    }
                });
                titlebar.setTilte("连接门锁");
                break;

            case VIEW_TYPE_ADD_PWD:   //设置密码
                resetView();
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_add_temp_pwd, null);
                setContentView(mRoot);
                view4 = findViewById(R.id.view4);
                edit_phone_num = (EditText) findViewById(R.id.edit_phone_num);
                tv_change = (TextView) findViewById(R.id.tv_change);
                tv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the password with six fresh random digits from getRandomPwd.
                        edit_pwd.setText(getRandomPwd(6));
                    }
                });
                tv_validity_time = (TextView) findViewById(R.id.tv_validity_time);
                tv_validity_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelValidPeroidClicked();
                    }
                });
                // The whole row and its label both open the same picker, so either tap selects the
                // validity.
                rl_period_of_validity = (RelativeLayout) findViewById(R.id.rl_period_of_validity);
                rl_period_of_validity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelValidPeroidClicked();
                    }
                });

                edit_pwd_name = (EditText) findViewById(R.id.edit_pwd_name);
                // Focus starts on the name field, since the password arrives already filled in.
                edit_pwd_name.requestFocus();
                // Despite its name this is a TextView; it holds the password that
                // checkPwdIsAvailable, onSendPwd and sendSms read.
                edit_pwd = (TextView) findViewById(R.id.edit_pwd);
                edit_pwd.setText(pwd);
                SpannableString ss = new SpannableString("请输入六位开锁密码");
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
                ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toggle_notify = (ToggleButton) findViewById(R.id.toggle_notify);
                btn_send = (Button) findViewById(R.id.btn_send);
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSendPwd();
                    }
                });

                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left)
                            finish();
                    }
                });
                titlebar.setTilte("发放其他密码");
                break;

        }

    }

    /**
     * 门锁开始扫描、连接动画
     */
    void startConnectingAnim() {
        // The linear interpolator keeps the rotation at a constant speed. iv_loading comes from
        // the connect layout, so initUI(VIEW_TYPE_NORMAL) must run first.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null) {
            iv_loading.startAnimation(rotate);
        }
    }


    /**
     * 显示已连接，开始添加密码
     */
    void showConnected() {
        // Runs on UI_MSG_SHOW_CONNECT_SUCCESS after stage 6002: it stops the spinner, shows the
        // success image, then writes the password to the lock under a new id. The progress stays
        // up until UI_ADD_SUCCESS cancels it.
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        // Pre-increment: if PWD_ID is 7, both the counter and pwdId become 8.
        pwdId = ++YDBleManager.PWD_ID;
        mAddLockPassword.setId(pwdId);
        //添加密码
        mYDBleManager.addPwd2Lock(mAddLockPassword);
        ProgressUtils.showProgress2(this);
        // Hiding the start button keeps the user from starting a second add while this one runs.
        btn_start_add.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_add:      //添加密码
                // Manual start, using the same steps as showConnected without the image change.
                // mYDBleManager is set only on the no-center path, and this button's listener is
                // registered only by initUI(VIEW_TYPE_NORMAL), which runs only on that path.
                pwdId = ++YDBleManager.PWD_ID;
                mAddLockPassword.setId(pwdId);
                //添加密码
                mYDBleManager.addPwd2Lock(mAddLockPassword);
                ProgressUtils.showProgress2(this);

                break;
        }
    }


    /**
     * 点击 发送
     */

    public void onSendPwd() {
        // Hides the keyboard and requires exactly six characters in edit_pwd.
        if (!checkPwdIsAvailable()) {//检测密码是否可用
            return;
        }
        //添加权限
        permission = new YDPermission();
        permission.setStatus(2);
        long time = System.currentTimeMillis();
        // The validity label's text selects the window, so it must match the picker's strings
        // exactly. Times are Unix seconds: a start of 1,700,000,000,000 ms gives a begin of
        // 1,700,000,000 and, for 24 hours, an end of 1,700,086,400.
        if (tv_validity_time.getText().toString().equals("一次性")) {
            Toast.makeText(this, "暂不支持一次性密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (tv_validity_time.getText().toString().equals("24小时")) {
            permission.setBegin(time / 1000);
            time += 24 * 60 * 60 * 1000;
            long endTime = time / 1000;
            permission.setEnd(endTime);
        } else if (tv_validity_time.getText().toString().equals("7天")) {
            permission.setBegin(time / 1000);
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which fits in an int before it is added to
            // the long, so the end is the begin plus 604,800 seconds.
            time += 7 * 24 * 60 * 60 * 1000;
            long endTime = time / 1000;
            permission.setEnd(endTime);
        } else {
            // Any other label returns without a message.
            return;
        }
        // Empty names and names containing & are rejected with a toast, and nothing is sent.
        if (TextUtils.isEmpty(edit_pwd_name.getText().toString())) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();

        } else if (edit_pwd_name.getText().toString().contains("&")) {
            Toast.makeText(this, "名字中不能有&", Toast.LENGTH_SHORT).show();
        } else {
            // A fresh object is built for each send; on the direct path its id is assigned later
            // by showConnected or the start button.
            mAddLockPassword = new LockPasswordInfo();
            mAddLockPassword.setName(edit_pwd_name.getText().toString());
            mAddLockPassword.setPwdValue(edit_pwd.getText().toString());
            mAddLockPassword.setIs_default(2);
            mAddLockPassword.setStatus(1);
            mAddLockPassword.setPwd_state(2);
            mAddLockPassword.setNotify(1);
            mAddLockPassword.setOperation(1); //   operation; //用来记录是添加密码，还是 删除密码
            mAddLockPassword.setTime(System.currentTimeMillis());
            mAddLockPassword.setPermission(permission);

            Log.i("mAddLockPassword", mAddLockPassword.getName());
            // Direct path: switch to the connect screen, bind the manager to this lock before
            // addPwd, and start the spinner once the callbacks are registered.
            if (mIsNoCenter) {
                initUI(VIEW_TYPE_NORMAL);
                mYDBleManager = YDBleManager.getInstance();
                mYDBleManager.initialize4C(this, uuid);
                // These callbacks only post messages. Stage 6002 in onProgress means connected and
                // stage 6001 in onStage means disconnected. onSuccess acts only when data[0]
                // equals the success text exactly, and then the location upload and UI_ADD_SUCCESS
                // follow.
                mYDBleManager.addPwd(this, uuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                    @Override
                    public void onProgress(int stage, String msg) {
                        MyLogger.ddLog(TAG).i("stage =" + stage + "||msg" + msg);
                        if (stage == 6002) {
                            mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                        }

                    }

                    @Override
                    public void onStage(int stage, Object... data) {
                        MyLogger.ddLog(TAG).i("stage =" + stage + "||data" + data.toString());
                        if (stage == 6001) {
                            mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                        }
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        MyLogger.ddLog(TAG).i("data[0]" + data[0].toString());
                        if (((String) data[0]).equals("添加密码成功")) {
                            uploadAddress();
                            mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        MyLogger.ddLog(TAG).i("code =" + code + "||error" + error.toString());
                        // The error text travels in msg.obj so that the failure dialog can show
                        // it.
                        Message msg = new Message();
                        msg.what = UI_MSG_ADD_GATEWAYLESS_PWD_FAIL;
                        msg.obj = error;
                        mUIHandler.sendMessage(msg);

                    }
                });
                startConnectingAnim();
            } else {
                // Gateway path: the crypt secret is fetched first, and addPwdGateway runs only
                // from that fetch's success callback.
                getSecret();
            }
        }
    }

    /**
     * Called only after getSecretForSms has stored a fresh secret, because the password is AES-CBC
     * encrypted with YDBleManager's current crypt secret. If encryption throws, the request is
     * still sent, just without a password field.
     */
    public void sendSms() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/send_sms");
        params.put("uuid", uuid);
        params.put("phone", edit_phone_num.getText().toString());
        try {
            String encriptPwd = AesUtil.cbcEncrypt(edit_pwd.getText().toString(), YDBleManager.getInstance().getCryptSecret());
            params.put("password", encriptPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gson serializes the permission so that the validity window from onSendPwd goes with the
        // SMS; the outcome of the request is only logged.
        params.put("permission", new Gson().toJson(permission));
        GlobalParam.gHttpMethod.sendSms(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyLogger.ddLog(TAG).i("send Sms  Success");
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                MyLogger.ddLog(TAG).i("send Sms  Error1--statusCode:" + statusCode + " -- errorMsg:" + errorMsg);
            }

            @Override
            public void onWrong(int code, String error) {
                MyLogger.ddLog(TAG).i("send Sms  Wrong-- code:" + code + " -- errorMsg:" + error);
            }
        });
    }

    /**
     * Asks the Bluetooth manager to push this lock's password list to the server; every callback
     * is empty, so the outcome is ignored.
     */
    private void syncLockPwdList2Server() {
        MyLogger.ddLog(TAG).e("start syncLockPwdList2Server");
        mYDBleManager.updatePasswords2Server(this, uuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onProgress(int stage, String msg) {

            }

            @Override
            public void onStage(int stage, Object... data) {

            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }

    /**
     * Adds the password through the server, passing the phone number with a fixed +86 prefix.
     * Failures show a red toast, with the server's own text for onWrong.
     */
    public void addPwdGateway() {
        YDBleManager.getInstance().addTempPwd(uuid, mAddLockPassword, edit_phone_num.getText().toString(), "+86", new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... data) {
                Log.i("addTempPwdSuccess", "!!!");
                uploadAddress();
                // The key includes the password name, so two passwords with the same name share
                // one timestamp entry, stored in seconds.
                SPUtil.getInstance(SendTempPwdActivity.this).put("add_pwd_refresh_time" + mAddLockPassword.getName(), System.currentTimeMillis() / 1000);
                Intent intent = new Intent(SendTempPwdActivity.this, TempPwdListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("device_id", uuid);
                intent.putExtra("parent", mParent);
                boolean is_lock_detail = getIntent().getBooleanExtra("is_lock_detail", false);
                intent.putExtra("is_lock_detail", is_lock_detail);

                startActivityForResult(intent, 1234);
            }

            @Override
            public void onError(int code, String error) {
                mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style_red, -1, "添加密码失败");
            }

            @Override
            public void onWrong(String error) {
                mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style_red, -1, error);
            }
        });
    }

    /**
     * 选择有效期
     */

    public void onSelValidPeroidClicked() {
        // Each call inflates new content for the shared popup. Tapping the container outside the
        // options dismisses it, and each option writes the exact label that onSendPwd compares
        // against.
        View v = LayoutInflater.from(this).inflate(R.layout.public_select_popupwnd, null);
        LinearLayout ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
        TextView tv_only_once = (TextView) v.findViewById(R.id.tv_only_once);
        TextView tv_24_hour = (TextView) v.findViewById(R.id.tv_24_hour);
        TextView tv_seven_days = (TextView) v.findViewById(R.id.tv_seven_days);
        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        tv_only_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("一次性");
                closeWnd();
            }
        });
        tv_24_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("24小时");
                closeWnd();
            }
        });
        tv_seven_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("7天");
                closeWnd();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWnd();
            }
        });
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that the focusable PopupWindow can handle outside
        // touches and dismiss itself.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(v);
        mPopupWindow.showAtLocation(SendTempPwdActivity.this.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.update();
        //添加pop窗口关闭事件
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Dims the whole window to 60% while the picker is open.
        setBackgroundAlpha(0.6f);//设置屏幕透明度

    }

    /**
     * Closes the picker and restores full window opacity.
     */
    public void closeWnd() {
        mPopupWindow.dismiss();
        setBackgroundAlpha(1f);

    }

    /**
     * The alpha applies to the whole activity window: 1f is opaque and 0.6f dims it.
     */
    public void setBackgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }


    /**
     * Draws each digit on its own from 0 to 9 with SecureRandom and appends it as text, so leading
     * zeros stay: the digits 0,3,9,1,1,5 give 039115, still six characters for
     * checkPwdIsAvailable. A digCount of 0 returns an empty string.
     */
    public static String getRandomPwd(int digCount) {
        int[] rands = new int[digCount];
        String pwd = "";
        for (int i = 0; i < digCount; i++) {
            int rand = new SecureRandom().nextInt(10);
            pwd += String.valueOf(rand);
            rands[i] = rand;
        }
        return pwd;
    }

    /**
     * 点击发送后  检测密码是否可用
     */
    public Boolean checkPwdIsAvailable() {

        // The keyboard is hidden whatever the result of the check.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_pwd.getWindowToken(), 0);
        // Only the length is checked, not whether the characters are digits.
        if (edit_pwd.getText().length() == 6) {
            return true;
        } else {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请输入6位密码!");
            return false;
        }

    }

    /**
     * A null params object ends the fetch silently. On success, data[1] is the secret; it is
     * stored and addPwdGateway runs only when the device reports Bluetooth LE, and otherwise
     * nothing further happens.
     */
    void getSecret() {
        MyLogger.ddLog("111").e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog("111").e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                String cryptSecret = (String) data[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("111").e("cryptSecret fetched");
                    addPwdGateway();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style_red, -1, "添加密码失败");
            }

            @Override
            public void onWrong(int code, String error) {
                mToastCommon.ToastShow(SendTempPwdActivity.this, R.drawable.toast_style_red, -1, error);
            }
        });
    }

    /**
     * Same fetch as getSecret, but it goes on to sendSms. Failures are ignored, so a failed fetch
     * simply means no SMS is sent.
     */
    public void getSecretForSms() {
        MyLogger.ddLog("111").e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog("111").e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                String cryptSecret = (String) data[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("111").e("cryptSecret fetched");
                    sendSms();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }

            @Override
            public void onWrong(int code, String error) {

            }
        });
    }

    /**
     * Posts the position saved under user_position (empty if none) for this lock with type 3. The
     * log line prints GlobalParam.gAddress, not the uploaded value, and every result other than
     * success is ignored.
     */
    public void uploadAddress() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) {
            return;
        }
        params.put("uuid", uuid);
        String address = (String) SPUtil.getInstance(mContext).get("user_position", "");
        params.put("position", address);
        MyLogger.ddLog(TAG).e("经纬度：" + GlobalParam.gAddress);
        params.put("type", "3");
        GlobalParam.gHttpMethod.uploadAddress(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyLogger.ddLog(TAG).e("上传经纬度成功");
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }
}
