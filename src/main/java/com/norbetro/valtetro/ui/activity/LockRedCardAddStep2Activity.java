/*
 * Drives the second stage of adding a lock: reading the lock's versions and identifiers over
 * Bluetooth, checking its activation status on the server, registering and binding it to the user,
 * activating it, then opening its detail page. Every step is a message code sent to one UI
 * handler. Each asynchronous callback (Bluetooth or HTTP) stores its result in a field and posts
 * the next code, so later steps depend on fields filled by earlier ones. Any failure goes through
 * HandErrorMessage to the same handler, which shows a failure dialog that finishes the activity.
 * initUI swaps the whole content view between the ready, progress, already-activated, go-bind and
 * error layouts, and back handling depends on which one is showing.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDYinghuaBleCallBack;
import com.norbetro.ydbleapi.manager.YDRedCardBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Each bind stage runs on the main thread, driven by mUIHandler messages; nothing here runs the
 * stages in a loop or in parallel.
 */
public class LockRedCardAddStep2Activity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "LockRedCardAddStep2Activity";
    /**
     * Layout selectors passed to initUI; only the value stored in Current_view_flag affects
     * back-button behaviour.
     */
    public static final int VIEW_TYPE_NORMAL       =0;
    public static final int VIEW_TYPE_PROCESS      =1;
    public static final int VIEW_TYPE_ERROR        =2;
    public static final int VIEW_TYPE_HAS_ACTIVATED=3;
    public static final int VIEW_TYPE_GOBIND       =4;

    /**
     * Message codes for mUIHandler. The two HANDLER_WHAT codes switch layouts, the LOCK_BIND_STEP
     * codes advance the bind chain, and LOCK_BIND_ERROR carries a message string in Message.obj.
     */
    public static final int HANDLER_WHAT_PROCESS         = 7;
    public static final int HANDLER_WHAT_HAS_ACTIVATED   = 8;
    public static final int LOCK_BIND_STEP_BEGIN         = 9;
    public static final int LOCK_BIND_STEP_GET_CPUID     = 10;
    public static final int LOCK_BIND_STEP_POST_VERSION  = 11;
    public static final int LOCK_BIND_STEP_SYN_INFO      = 12;
    public static final int LOCK_BIND_STEP_DOBIND        = 13;
    public static final int LOCK_BIND_STEP_ACTIVATE      = 14;
    public static final int LOCK_BIND_STEP_SYN_INFO_SUCESS      = 15;
    public static final int LOCK_BIND_STEP_CHECK_HASBIND = 16;
    public static final int LOCK_BIND_STEP_END           = 17;
    public static final int LOCK_BIND_STEP_SUCESS        = 18;
    public static final int LOCK_BIND_STEP_CHANGE_STATE_TO_ACTIVATED    = 19;
    public static final int LOCK_BIND_STEP_GO_DETAIL     = 20;
    public static final int LOCK_BIND_ERROR              = 21;

    private int  mViewType  = VIEW_TYPE_NORMAL;
    /**
     * Set by initUI for every layout except VIEW_TYPE_NORMAL; onBackPressed reads it to choose
     * between returning to the already-activated page and asking to quit.
     */
    private int  Current_view_flag = VIEW_TYPE_NORMAL;
    private boolean hasResetView = false;

    private ImageView mIvLock;
    private TextView mTvBindLockHint;
    private CirclePercentView mCirclePercentView;
    private CustomTitlebar titlebar;
    private TextView bind_step_msg;
    private RelativeLayout mRoot;

    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Filled by the Bluetooth callbacks (versions in getLockVersionInfo, the other three in getSn)
     * and read by later steps; they stay empty strings until then.
     */
    private String cpuid="";
    private String activate_code ="";
    private String lockversion="";
    private String bleversion="";
    private String sn="";
    /**
     * Activation status from the server: 0 means not yet activated and 1 means already activated.
     * DoActivateLock reads it again later to decide whether the server-side activation call is
     * still needed.
     */
    private int mStatus;
    /**
     * Server-assigned device id from postDeviceInfo; used for registration, binding, and for
     * picking the new lock out of the device list at the end.
     */
    private String mUuid;
    private List<DeviceBaseInfo> mDeviceList = new ArrayList<DeviceBaseInfo>();


    YDRedCardBleManager instance;

    private boolean mProgressCanCancel;
    private HttpMethod4C mHttpMethod4C;

    ToastCommon mToastCommon;

    /**
     * Shows the ready layout and keeps the screen on during the bind, then prepares the Bluetooth
     * manager and HTTP helpers before the chain starts. The first step is posted with a 2000 ms
     * delay, and onDestroy drops it if the page closes first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mToastCommon = ToastCommon.createToastConfig();
        initUI(mViewType);

        instance = YDRedCardBleManager.getInstance();
        instance.init(this);
        mHttpMethod4C = new HttpMethod4C();
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);

        mUIHandler.sendEmptyMessageDelayed(LOCK_BIND_STEP_BEGIN,2000);

    }

    /**
     * Second Bluetooth step: the success callback receives cpuid, activation code and serial
     * number in that order, stores them, and moves on to the server activation check.
     */
    private void getSn(){
        instance.getSnFromLock(new YDYinghuaBleCallBack.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog(TAG).e(objects.toString());
                cpuid = (String) objects[0];
                activate_code = (String) objects[1];
                sn = (String) objects[2];
                mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_CHECK_HASBIND);
            }

            @Override
            public void onError(int i, String s) {
                MyLogger.ddLog(TAG).e("code="+i+"---error="+s);
                HandErrorMessage(s);
            }

            @Override
            public void onProgress(int stage, String message) {
                HandErrorMessage(message);
                MyLogger.ddLog(TAG).e("code="+stage+"---msg="+message);
            }
        });
    }
    void resetView()
    {
        mRoot = null;
    }
    /**
     * Replaces the entire content view on each call, so view fields such as titlebar,
     * bind_step_msg and mCirclePercentView point into the most recently set layout. Steps that
     * update progress must therefore run after VIEW_TYPE_PROCESS has been set up.
     */
    void initUI(int viewtype)
    {
        switch(viewtype)
        {
            // Shown after the user confirms an already-activated lock: going back returns to the
            // already-activated page, and the bind button starts the progress flow. mStatus is
            // still 1 on this path, so DoActivateLock later skips the server activation call.
            case VIEW_TYPE_GOBIND:
                Current_view_flag = VIEW_TYPE_GOBIND;
                hasResetView = true;
                setContentView(R.layout.activity_lock_redcard_gobind);

                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);

                Button btn_go_bind = (Button) findViewById(R.id.btn_go_onbind);

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                mUIHandler.sendEmptyMessage(HANDLER_WHAT_HAS_ACTIVATED);
                                break;
                        }
                    }
                });

                btn_go_bind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUIHandler.sendEmptyMessage(HANDLER_WHAT_PROCESS);

                    }
                });
                break;
            // Reached when the server reports the lock as already activated. One button moves on
            // to the go-bind page and the other shows the error layout; the title back arrow asks
            // whether to quit.
            case VIEW_TYPE_HAS_ACTIVATED:
                Current_view_flag = VIEW_TYPE_HAS_ACTIVATED;
                hasResetView = true;
                setContentView(R.layout.activity_lock_redcard_has_activated);

                Button know_btn = (Button) findViewById(R.id.btn_know_has_activated);
                Button buy_new_lock = (Button) findViewById(R.id.btn_buy_newlock);
                know_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initUI(VIEW_TYPE_GOBIND);
                    }
                });

                buy_new_lock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initUI(VIEW_TYPE_ERROR);
                    }
                });

                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                quit();
                                break;
                        }
                    }
                });


                break;
            // Error layout: back returns to the already-activated page, and its button finishes
            // this activity and opens MainActivity.
            case VIEW_TYPE_ERROR:
                Current_view_flag = VIEW_TYPE_ERROR;
                hasResetView = true;
                setContentView(R.layout.activity_redcard_add_lock_process);

                Button btn_know = (Button)findViewById(R.id.btn_know);

                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view)
                    {
                       switch (view.getId())
                       {
                           case R.id.iv_left:
                               mUIHandler.sendEmptyMessage(HANDLER_WHAT_HAS_ACTIVATED);
                               break;
                       }
                    }
                });
                btn_know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = new Intent(LockRedCardAddStep2Activity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                mCirclePercentView = (CirclePercentView)findViewById(R.id.circle_percent_view_bind_lock_process);

                break;
            // Progress layout for the network steps; bind_step_msg and mCirclePercentView are
            // updated from here on at 25, 50, 75 and 100 percent.
            case VIEW_TYPE_PROCESS:
                hasResetView = true;
                Current_view_flag = VIEW_TYPE_PROCESS;
                setContentView(R.layout.activity_add_lock_process);

                TextView textView = (TextView)findViewById(R.id.tv_bind_lock);
                bind_step_msg = (TextView)findViewById(R.id.tv_bind_lock_process_hint);
                textView.setText("第二步：绑定门锁");

                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view)
                    {
                        switch (view.getId())
                        {
                            case R.id.iv_left:
                                LockRedCardAddStep2Activity.this.quit();
                                break;
                        }
                    }
                });
                mCirclePercentView = (CirclePercentView)findViewById(R.id.circle_percent_view_bind_lock_process);

                break;

            // Initial layout shown while the first Bluetooth reads run; it sets the step text and
            // title and clears the right-hand title text.
            case VIEW_TYPE_NORMAL:
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_add_lock_step2, null);

                setContentView(R.layout.activity_add_lock_redcard_step2);
                TextView textView2 = (TextView)findViewById(R.id.tv_bind_lock);
                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
                textView2.setText("第一步：准备绑定");
                titlebar.setTvRight("");
                titlebar.setTilte("添加K1");

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view)
                    {
                        switch (view.getId())
                        {
                            case R.id.iv_left:
                                LockRedCardAddStep2Activity.this.quit();
                                break;
                        }

                    }
                });

                mIvLock = (ImageView)findViewById(R.id.iv_lock);
                mTvBindLockHint = (TextView)findViewById(R.id.tv_bind_lock_hint);
                mIvLock.setImageResource(R.mipmap.lock_redcard_bg);
                break;

        }


    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View view)
    {
        view.getId();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Cleanup order matters: removing all pending messages and nulling mUIHandler stops the
     * delayed steps (the 2000 ms start and the 4000 ms jump), and HandErrorMessage checks for the
     * null handler. Stopping the Bluetooth connection and scan ends the lock session.
     */
    @Override
    protected  void onDestroy()
    {

        super.onDestroy();
        if (mProgressCanCancel)
        {
            ProgressUtils.cancel();
            mProgressCanCancel = false;
        }


        if (mUIHandler != null)
        {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }

        if (instance != null) {
            instance.stopConnect();
            instance.stopScan();
        }
    }

    /**
     * On the error or go-bind layouts, back returns to the already-activated page instead of
     * leaving; on any other layout it asks for confirmation through quit.
     */
    @Override
    public void onBackPressed()
    {
        MyLogger.ddLog(TAG).e("-----onBackPressed-----");
        switch(Current_view_flag)
        {
            case VIEW_TYPE_ERROR:
            case VIEW_TYPE_GOBIND:
                mUIHandler.sendEmptyMessage(HANDLER_WHAT_HAS_ACTIVATED);
                break;
            default:
                quit();
        }

    }



    /**
     * Confirmation dialog: the cancel button does nothing, so the dialog closes and binding
     * continues, while the OK button finishes the activity.
     */
    void quit() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("门锁绑定进行中，是否确定退出？");
        dialogUtils.setCancelBtnText("按错了");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });

        dialogUtils.setOkBtnText("退出");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    /**
     * Failure dialog for every LOCK_BIND_ERROR message; the server or Bluetooth message is shown
     * with a retry hint appended, and confirming finishes the activity.
     */
    public void error(String msg)
    {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("绑定失败");
        dialogUtils.setContent(msg+"请返回重试");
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
     * Server check that sends cpuid and activation code; the sn parameter is accepted but not
     * added to the request. The result in objects[0] chooses the branch: 1 shows the
     * already-activated page, 0 starts the bind progress, and 2 shows the failure dialog.
     */
    public void SearchActivated_Status(String cpuid,String sn,String activate_code)
    {
        MyLogger.ddLog(TAG).e("------SearchActivated_Status---0-");
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_DEVICE_NAME);
        // If no general params are available, an error is posted and the bind flow ends with the
        // error dialog.
        if (params == null) {
            HandErrorMessage("请求参数获取失败，");
            return;
        }
        MyLogger.ddLog(TAG).e("------SearchActivated_Status---1-");
        params.put("cpuid", cpuid);
        params.put("activate_code", activate_code);

        GlobalParam.gHttpMethod.SearchActivated_Status(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

                // Kept in the field because DoActivateLock reads it again after the lock has been
                // bound.
                mStatus = (Integer) objects[0];

                if(mStatus==1)//has activated
                {
                    mUIHandler.sendEmptyMessage(HANDLER_WHAT_HAS_ACTIVATED);
                }
                else if(mStatus == 0)//normal
                {
                    mUIHandler.sendEmptyMessage(HANDLER_WHAT_PROCESS);
                }
                else if(mStatus ==2)
                {
                    HandErrorMessage("门锁激活状态异常");
                }
            }

            @Override
            public void onError(int errorCode, String msg) {

                HandErrorMessage(msg);


            }

            @Override
            public void onWrong(int errorCode, String msg) {

                HandErrorMessage(msg);

            }
        });
    }

    /**
     * Server-side activation, reached only when mStatus was 0. Success continues to the final
     * registration step. If no general request params can be built, nothing is posted and the
     * chain stops without an error dialog.
     */
    private void Activate_Lock_RedCard()
    {
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_DEVICE_NAME);
        if (params == null) {
            return;
        }
        params.put("cpuid",cpuid);
        params.put("activate_code",activate_code);
        GlobalParam.gHttpMethod.Activate_Lock_RedCard(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_END);

            }

            @Override
            public void onError(int errorCode, String msg) {

                HandErrorMessage(msg);


            }

            @Override
            public void onWrong(int errorCode, String msg) {

                HandErrorMessage(msg);

            }
        });

    }
    /**
     * Sends the lock's versions and serial number to get a server uuid, which the callback takes
     * from objects[1]. An error code of -1 leads to the re-login hint instead of the failure
     * dialog.
     */
    private void postDeviceInfo(LockerInfo info)
    {
        MyLogger.ddLog(TAG).e("---postDeviceInfo--"+info.getApp_version()+info.getBle_version());
        mHttpMethod4C.getServerUuid_redcard(mContext, info, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                mUuid = (String) objects[1];
                MyLogger.ddLog(TAG).e("----getServerUuid_redcard---"+mUuid);
                mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_SYN_INFO_SUCESS);

            }

            @Override
            public void onError(int errorCode, String msg)
            {
                // -1: login expired
                if(errorCode==-1)
                {
                    DingUtils.hintReLogin(LockRedCardAddStep2Activity.this, "您的登录已经过期，请重新登录");
                }
                else
                {
                    HandErrorMessage(msg);
                }
            }

            @Override
            public void onWrong(String msg) {

                HandErrorMessage(msg);
            }
        });

    }

    /**
     * Reports registration state for the uuid. The same call is used twice: "ok" after the uuid is
     * obtained, which continues to binding, and "finish" at the end, which continues to the
     * success step. Any state other than "ok" leads to success.
     */
    private void SynDeviceInfoSucess(String uuid,final String state)
    {
        MyLogger.ddLog(TAG).e("----SynDeviceInfoSucess---uuid="+uuid+"-state="+state);
        mHttpMethod4C.deviceRegisterOk(mContext, uuid, state, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                if("ok".equals(state))
                {
                    mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_DOBIND);
                }
                else
                {
                    mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_SUCESS);
                }
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                HandErrorMessage(msg);
            }

            @Override
            public void onWrong(String msg) {

                HandErrorMessage(msg);
            }
        });
    }

    /**
     * Binds the registered uuid to the current user, then continues to the Bluetooth activation
     * step.
     */
    private void BindLockWithUser(String uuid)
    {
        mHttpMethod4C.bindUserLock(mContext, uuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {

                mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_ACTIVATE);

            }

            @Override
            public void onError(int errorCode, String msg)
            {
                HandErrorMessage(msg);
            }

            @Override
            public void onWrong(String msg) {

                HandErrorMessage(msg);
            }
        });
    }



    /**
     * First Bluetooth step: objects[0] is stored as the lock version and objects[1] as the
     * Bluetooth version, then the serial-number read follows.
     */
    private void getLockVersionInfo()
    {
        instance.getVersionInfo(new YDYinghuaBleCallBack.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                bleversion = (String) objects[1];
                lockversion = (String) objects[0];
                mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_GET_CPUID);

            }

            @Override
            public void onError(int i, String s)
            {
                HandErrorMessage(s);
            }

            @Override
            public void onProgress(int i, String s)
            {
                HandErrorMessage(s);

            }
        });

    }

    /**
     * Every failure path ends here. If onDestroy has already nulled the handler, the error is
     * dropped. Otherwise the text travels in Message.obj to the LOCK_BIND_ERROR case.
     */
    private void HandErrorMessage(String s)
    {
        if (mUIHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = LOCK_BIND_ERROR;
        msg.obj = s;
        mUIHandler.sendMessage(msg);
    }

    /**
     * Bluetooth activation of the lock. For a fresh lock (mStatus 0), the server must also be told
     * through Activate_Lock_RedCard. For an already-activated lock, the chain goes straight to the
     * final "finish" registration.
     */
    private void DoActivateLock()
    {
        instance.ActivateLock(new YDYinghuaBleCallBack.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                if(mStatus==0)
                {
                    mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_CHANGE_STATE_TO_ACTIVATED);
                }
                else
                {
                    mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_END);
                }

            }

            @Override
            public void onError(int i, String s)
            {
                HandErrorMessage(s);
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * Chain for a fresh lock: BEGIN → GET_CPUID → CHECK_HASBIND → HANDLER_WHAT_PROCESS →
     * POST_VERSION → SYN_INFO_SUCESS → DOBIND → ACTIVATE → CHANGE_STATE_TO_ACTIVATED → END →
     * SUCESS → GO_DETAIL. For an already-activated lock, the same chain runs from
     * HANDLER_WHAT_PROCESS but skips CHANGE_STATE_TO_ACTIVATED.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 使用之前确定Activity没有被结束
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }

            switch (msg.what) {
                // POST_VERSION is queued before initUI runs, but it is only handled after this
                // message returns, so the progress layout and mCirclePercentView are in place by
                // the time it is used.
                case HANDLER_WHAT_PROCESS:
                    mUIHandler.sendEmptyMessage(LOCK_BIND_STEP_POST_VERSION);
                    initUI(VIEW_TYPE_PROCESS);
                    break;
                case HANDLER_WHAT_HAS_ACTIVATED:
                     initUI(VIEW_TYPE_HAS_ACTIVATED);
                    break;
                case LOCK_BIND_ERROR:

                    String msgs = (String)msg.obj;
                    error(msgs);

                    break;

                case LOCK_BIND_STEP_BEGIN: //开始绑定
                        getLockVersionInfo();
                    break;
                case LOCK_BIND_STEP_POST_VERSION: //发送版本号
                    // Uses lock version, Bluetooth version and sn from the two Bluetooth steps;
                    // super-user and factory-state flags are sent as 0.
                    mCirclePercentView.setPercent(25);

                    LockerInfo info = new LockerInfo();
                    info.setApp_version(lockversion);
                    info.setBle_version(bleversion);
                    info.setSn(sn);
                    info.setHas_super(0);
                    info.setFactory_state(0);

                    postDeviceInfo(info);
                    break;
                case LOCK_BIND_STEP_GET_CPUID: //获取cpuid
                    getSn();
                    break;

                case LOCK_BIND_STEP_ACTIVATE://激活过程
                    DoActivateLock();
                    break;

                case LOCK_BIND_STEP_CHECK_HASBIND:
                    SearchActivated_Status(cpuid,sn,activate_code);
                    break;

                case LOCK_BIND_STEP_CHANGE_STATE_TO_ACTIVATED:
                    Activate_Lock_RedCard();
                    break;

                case LOCK_BIND_STEP_SYN_INFO_SUCESS:
                    bind_step_msg.setText("正在注册设备信息");
                    mCirclePercentView.setPercent(50);
                    SystemClock.sleep(500);
                    MyLogger.ddLog(TAG).e("----LOCK_BIND_STEP_SYN_INFO_SUCESS---");
                    SynDeviceInfoSucess(mUuid,"ok");
                    break;

                case LOCK_BIND_STEP_DOBIND:
                    mCirclePercentView.setPercent(75);
                    bind_step_msg.setText("正在绑定");
                    SystemClock.sleep(500);
                    BindLockWithUser(mUuid);
                    break;

                case LOCK_BIND_STEP_END:
                    SynDeviceInfoSucess(mUuid,"finish");
                    break;
                // The 4000 ms delay keeps the 100 percent state on screen before leaving; it is
                // dropped if the activity is destroyed in the meantime.
                case LOCK_BIND_STEP_SUCESS:
                    mCirclePercentView.setPercent(100);
                    mUIHandler.sendEmptyMessageDelayed(LOCK_BIND_STEP_GO_DETAIL,4000);
                    break;

                // finish() runs right after the device-list request is started, so the request
                // completes after this activity is finishing. Any error it posts is ignored by the
                // isFinishing check above, and no dialog appears.
                case LOCK_BIND_STEP_GO_DETAIL:

                    bind_step_msg.setText(" 绑定成功");
                    jump2LockDetailPage();
                    finish();
                    break;

            }
        }

         };


    /**
     * Reloads the user's device list so the new lock's detail page opens with current data. The
     * activities to open are chosen by matching mUuid. If the params are missing or no entry
     * matches, no activity is started.
     */
    private void jump2LockDetailPage()
    {

        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICES);
        if (requestParams == null) {
            return;
        }
        requestParams.put("timestamp", System.currentTimeMillis());
        HttpMethods.getUserDeviceList(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The callback provides locks in objects[0] and their live states in objects[2].
                // Every lock is compared with every state by case-insensitive uuid, so 3 locks and
                // 3 states give 9 comparisons.
                ArrayList<LockInfo> lockInfoArrayList = (ArrayList<LockInfo>) objects[0];
                ArrayList<DeviceStates> deviceStatesArrayList = (ArrayList<DeviceStates>) objects[2];

                for (int i = 0; i < lockInfoArrayList.size(); i++) {
                    for (int j = 0; j < deviceStatesArrayList.size(); j++) {
                        if (lockInfoArrayList.get(i).getUuid().equalsIgnoreCase(deviceStatesArrayList.get(j).getUuid())) {

                            // If the server entry has no hardware info, it is filled from the
                            // locally cached lock with the same uuid, when such a lock exists.
                            if (lockInfoArrayList.get(i).getHardwareInfo() == null) {
                                LockInfo lockerInfo = DeviceInfoManager.getInstance(LockRedCardAddStep2Activity.this).getLockerInfo(lockInfoArrayList.get(i).getUuid());

                                if (lockerInfo != null) {
                                    lockInfoArrayList.get(i).setHardwareInfo(lockerInfo.getHardwareInfo());
                                }
                            }

                            lockInfoArrayList.get(i).setOnoff_line(deviceStatesArrayList.get(j).getOnoff_line());
                            lockInfoArrayList.get(i).setPower(deviceStatesArrayList.get(j).getPower());
                            lockInfoArrayList.get(i).setLockStatus(deviceStatesArrayList.get(j).getLocker_status());
                        }
                    }
                }

                // The merged list replaces the cached lock list before being wrapped into
                // DeviceBaseInfo entries for the detail page.
                mDeviceInfoManager.replaceLockList(lockInfoArrayList);

                mDeviceList.clear();

                for (int i = 0; i < lockInfoArrayList.size(); i++) {
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("102");
                    deviceBaseInfo.setDeviceObj(lockInfoArrayList.get(i));
                    mDeviceList.add(deviceBaseInfo);
                }

                // Only the first entry whose uuid equals mUuid (case-sensitive here, unlike the
                // merge above) is used. The loop breaks after starting activities, so at most one
                // detail page opens.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (!mUuid.equals(((LockInfo) mDeviceList.get(i).getDeviceObj()).getUuid())) {
                        continue;
                    }
                    //首次添加成功打开mark功能

                    PrivacyManager.getInstance().markDown(mContext, "11",((LockInfo) mDeviceList.get(i).getDeviceObj()).getSn(),((LockInfo) mDeviceList.get(i).getDeviceObj()).getModel()
                            ,true,"");


                    //主页列表
                    Intent intent1 = new Intent(mContext, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //主页卡片页
                    Intent intent2 = new Intent(mContext, LockRedCardDetailActivity.class);

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("deviceobj", (Serializable) mDeviceList.get(i));
                    intent2.putExtras(bundle2);

                    // startActivities puts MainActivity below the detail page, so backing out of
                    // the detail page lands on the main list.
                    Intent[] intents = {intent1, intent2};
                    startActivities(intents);
                    break;
                }


            }

            @Override
            public void onError(int errorCode, String msg) {

                HandErrorMessage(msg);

            }

            @Override
            public void onWrong(int errorCode, String msg) {

                HandErrorMessage(msg);

            }
        });



    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
