/*
 * Runs the screen that adds a fingerprint to a Bluetooth lock, or replaces one when the modify_fp
 * extra is set. onCreate opens the lock link through YDBleManager.addFp, whose callback turns lock
 * events into messages for mUIHandler; the handler drives two layouts, a connecting view and an
 * enrollment progress view, both built by initUI. After connecting, the guide screen opens, and a
 * new intent carrying is_start_add calls startAdd, which begins enrollment. A successful result
 * saves the new id locally and syncs it. The flow then either opens the naming screen and uploads
 * the named list from onNewIntent, or, in modify mode, uploads the record under the old name and
 * deletes the original fingerprint. mFingerPrintId, mIsModify, is_danger and mHasConnect carry
 * state between these steps.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;

import net.qiujuer.genius.ui.widget.Button;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 指纹录入界面
 */
public class AddFpActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddFpActivity";

    /**
     * View fields hold whichever layout initUI inflated last; fields belonging to the other layout
     * still point at views that are no longer on screen.
     */
    TextView tv_process;
    ImageView iv_loading,iv_add_fingerprint_bg,iv_add_fingerprint,iv_f3p_add_fp_indicate;
    GifImageView giv_add_fp;
    FrameLayout fl_f3p_add_fp;
    TextView tv_add_fingerprint_hint;
    TextView tv_add_fingerprint_step;
    Button btn_start_add;
    CustomTitlebar titlebar;
    /**
     * Shared singleton; the same instance runs connect, enrollment, save and delete, and quit()
     * stops its connection.
     */
    private YDBleManager mYDBleManager;
    GifDrawable gifDrawable;
    /**
     * Read from the starting intent's extras in onCreate; uuid keys every local fingerprint list
     * and settings lookup.
     */
    private String uuid, mUserId, mUserName, mParent;
    private RelativeLayout mRoot;
    /**
     * Passed to initUI only once, in onCreate; it is never reassigned, so the first layout is
     * always the connecting view.
     */
    private int mViewType = 1;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_ADD_FP_PRICESS = 2;
    /**
     * Set true by the handler when the connect message arrives and false directly in the callback
     * on the disconnect stage; the guide screen is opened only while it is true.
     */
    private boolean mHasConnect = false;
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 1; // 显示蓝牙连接成功
    private static final int UI_MSG_SHOW_STEP = 2;            // 显示第几次按压
    private static final int UI_MSG_ADD_FP_FAIL = 3;          // 录入指纹失败
    private static final int UI_MSG_DISCONNECT = 5;           // 蓝牙断开连接
    private static final int UI_MSG_SYNC_FP_LIST_SUCESS = 4;  // 同步指纹列表成功
    private static final int UI_MSG_TRANSKEY_ERROR = 6;       // 蓝牙传输校验失败 手机蓝牙和门锁签名错误
    private static final int UI_MSG_ADD_FP_AFTER_SYNC_LIST_FAIL = 7;   // 录入指纹后 同步指纹列表失败

    /**
     * Lock details from the app-level manager, used here only for the serial number and the
     * press-count check in the step mapping.
     */
    private LockInfo mLockInfo;
    /**
     * The Bluetooth library's manager, a different class from the one used for mLockInfo; it
     * stores and reads the per-lock fingerprint list that is uploaded.
     */
    private DeviceInfoManager mDeviceInfoManager;

    // 录入指纹返回的指纹id
    private int mFingerPrintId;
    // 指纹名称
    private String mFingerPrintName;

    /**
     * Timestamp taken from the successful result stage and handed to saveFpAndSync2Server with the
     * new record.
     */
    private long mLastTime;

    private String mLockModel;
    private Vibrator mVibrator; //手机硬件震动

    /**
     * Starts from the intent extra with a default of 0 and is overwritten by onNewIntent; the
     * alarm number is kept only when it equals 1.
     */
    private int is_danger;
    /**
     * Assigned only in onNewIntent, so on the modify path it still holds its initial value when
     * uploadModifiedFp2Server reads it.
     */
    private String mAlarmCall;

    private ToastCommon mToastCommon;

    private boolean mIsModify = false; // 是否为修改指纹流程

    private String mOriginFpName = ""; // 原指纹名称
    /**
     * Id of the fingerprint to delete after a modify upload; it is -1 when the fp_id extra is
     * absent.
     */
    private int mOriginFpId;

    private boolean mHasRestView = false; // 是否加载了自定义布局
    /**
     * Cleared on the non-modify success path just before the naming screen opens, so a later
     * disconnect no longer resets the layout or shows the dialog.
     */
    private boolean mCanShowDisconnectDialog = true;  // 是否可以显示断开连接的dialog
    private PowerManager mPowerManager = null;
    /**
     * Acquired in onResume and released in onPause, so the screen stays bright only while this
     * screen is in front.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Set true right before the enrolled record is saved and synced, which makes the addFp onError
     * callback show the sync-failure dialog; errors that arrive earlier are ignored.
     */
    private boolean mIsHintSyncFpListFail = false; // 是否提示同步指纹列表失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // This layout is inflated again and replaced by initUI(mViewType) a few lines below.
        setContentView(R.layout.activity_connect_lock);
        uuid = getIntent().getStringExtra("device_id");
        mUserId = getIntent().getStringExtra("user_id");
        mUserName = getIntent().getStringExtra("user_name");
        MyLogger.ddLog(TAG).e("mUserName3:" + mUserName);
        mParent = getIntent().getStringExtra("parent");
        mLockModel = getIntent().getStringExtra("lock_model");
        is_danger = getIntent().getIntExtra("is_danger", 0);
        mIsModify = getIntent().getBooleanExtra("modify_fp",false);
        mOriginFpName = getIntent().getStringExtra("fp_name");
        // Stays -1 unless the caller is replacing an existing fingerprint.
        mOriginFpId = getIntent().getIntExtra("fp_id",-1);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mToastCommon = ToastCommon.createToastConfig();

        // 唤醒锁屏 最终结果同自动打开屏幕
        mPowerManager = (PowerManager) AddFpActivity.this.getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the screen on and bright while held; it is only created here, and
        // the lifecycle methods take and drop it.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeLock");

        // Reset on every creation so an earlier run cannot make the first error show the
        // sync-failure dialog.
        mIsHintSyncFpListFail = false;

        // The connecting layout must exist before startConnectingAnim and the handler touch
        // iv_loading, tv_process and btn_start_add.
        initUI(mViewType);
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mLockInfo = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(AddFpActivity.this).
                getLockerInfo(uuid);
        mYDBleManager = YDBleManager.getInstance();
        // The manager is prepared for this lock before addFp is called with the callback that
        // receives every later connection and enrollment event.
        mYDBleManager.initialize4C(AddFpActivity.this,uuid);
        // The callback only starts the connection; enrollment itself is started later by startAdd
        // through addFp2Lock.
        mYDBleManager.addFp(AddFpActivity.this, uuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperateFpCallback() {
            @Override
            public void onProgress(int process, String content) {
                // Progress codes other than this one are ignored.
                if(process == 6002) // 蓝牙连接成功
                    mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
            }

            @Override
            public void onSuccess(Object... objects) {

                // In modify mode the naming screen is skipped and the record keeps the original
                // name.
                if(mIsModify){ //传输指纹列表到服务器
                    MyLogger.ddLog(TAG).e("修改指纹中，第一步添加指纹完成，接下来使用原名称保存至服务器");
                    uploadModifiedFp2Server();
                }
                else{
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "指纹录入成功");
                    // Disconnect dialogs are suppressed from here on, because losing the link
                    // after a successful enrollment should not send the user back to the
                    // connecting view.
                    mCanShowDisconnectDialog = false;

                    Intent intent = new Intent(AddFpActivity.this, NameFpActivity.class);
                    intent.putExtra("fp_name_type",0);
                    intent.putExtra("is_danger",is_danger);
                    intent.putExtra("parent", mParent);
                    intent.putExtra("lock_model", mLockModel);
                    // Passes the id recorded on the result stage, so that stage must come before
                    // onSuccess.
                    intent.putExtra("mFingerPrintId", mFingerPrintId);
                    intent.putExtra("uuid",uuid);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Only errors after the save step are reported to the user; earlier errors are
                // dropped without a message.
                if(mIsHintSyncFpListFail){
                    mUIHandler.sendEmptyMessage(UI_MSG_ADD_FP_AFTER_SYNC_LIST_FAIL);
                }
            }

            @Override
            public void onStage(int state, Object... objects) {

                // Every UI change is forwarded to mUIHandler as a message, with the value in arg1,
                // rather than changing views inside the callback.
                switch (state) {
                    case 6001: // 蓝牙断开连接
                        mHasConnect = false;
                        mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                        break;
                    case 6017: // 录入指纹步骤
                        // That one model guides the user on the lock's own screen, so its step
                        // events are not shown; its progress layout shows fixed text instead.
                        if(!TextUtils.equals(mLockModel,"DSL-C09")){
                            // The stage's objects carry the total count at index 0 and the
                            // completed step at index 1; only the step is used.
                            int totalCount = (int) objects[0];
                            int realStep = (int) objects[1];
                            MyLogger.ddLog(TAG).e("---YD_BLE_PROGRESS_CODE_ADD_FP_STEP--" + realStep);

                            Message m = new Message();
                            m.what = UI_MSG_SHOW_STEP;
                            int step = realStep;
                            // Locks that need 8 presses skip the second-press screens of the
                            // 12-step display. For example, realStep 5 becomes 6, which shows the
                            // lower-area first press, and realStep 8 becomes 12, which shows
                            // completion; steps 1 to 4 pass through unchanged.
                            if(DingUtils.isAddFp8Count(mLockInfo)){ // 按压8次的锁需转换步骤
                                if(realStep == 4)
                                    step = 4;
                                else if(realStep == 5)
                                    step = 6;
                                else if(realStep == 6)
                                    step = 8;
                                else if(realStep == 7)
                                    step = 10;
                                else if(realStep == 8)
                                    step = 12;
                            }
                            m.arg1 = step;
                            mUIHandler.sendMessage(m);
                        }
                        break;
                    case 6018: // 录入指纹结果
                        // On success the objects hold the flag, a long timestamp at index 1 and
                        // the int id at index 2; on failure the error code is at index 3.
                        boolean bSuccess = (boolean) objects[0];
                        if (bSuccess) {
                            mLastTime = (long) objects[1];
                            mFingerPrintId = (int) objects[2];
                            MyLogger.ddLog(TAG).e("mFingerPrintId:" + mFingerPrintId + "mFingerPrintName:"
                                    + mFingerPrintName + "mUserId:" + mUserId);

                            // The record has no name yet; the name is added later by
                            // replaceFingerPrint in onNewIntent or uploadModifiedFp2Server.
                            FingerPrint fingerPrint = new FingerPrint();
                            fingerPrint.setId(mFingerPrintId);
                            fingerPrint.setNotify(1);
                            fingerPrint.setUserid(mUserId);
                            fingerPrint.setUsername(mUserName);

                            MyLogger.ddLog(TAG).i("beforeSaveFP:" + new Gson().toJson(fingerPrint));
                            // Must be set before the save call so that a failure it reports
                            // through onError produces the dialog.
                            mIsHintSyncFpListFail = true;
                            mYDBleManager.saveFpAndSync2Server(fingerPrint,mLastTime);

                        } else {
                            // A failed result is posted as a failure message with the error code in
                            // arg1, so the failure dialog is shown.
                            int errorCode = (int) objects[3];
                            Message m = new Message();
                            m.what = UI_MSG_ADD_FP_FAIL;
                            m.arg1 = errorCode;
                            mUIHandler.sendMessage(m);
                        }
                        break;
                    case 6019: // 录入指纹失败
                        // Same failure handling as an unsuccessful result stage: the code goes in
                        // arg1 and the handler maps it to a message.
                        int errorCode = (int) objects[3];
                        Message m = new Message();
                        m.what = UI_MSG_ADD_FP_FAIL;
                        m.arg1 = errorCode;
                        mUIHandler.sendMessage(m);
                        break;
                    case 6020: // 同步指纹列表成功
                        mUIHandler.sendEmptyMessageDelayed(UI_MSG_SYNC_FP_LIST_SUCESS, 1000);
                        break;
                    case 6023: // 传输密钥错误
                        mUIHandler.sendEmptyMessage(UI_MSG_TRANSKEY_ERROR);
                        break;
                    default:

                        break;
                }
            }
        });
        startConnectingAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-shot flag in shared preferences: when it is set, it is cleared and this screen
        // closes as soon as it returns to the front.
        Boolean isClose = (Boolean) SPUtil.getInstance(AddFpActivity.this).get("add_fp_activity_is_close",false);
        if(isClose){
            SPUtil.getInstance(AddFpActivity.this).put("add_fp_activity_is_close",false);
            finish();
        }

        if(mWakeLock != null){
            // Paired with the release in onPause; acquire has no timeout, so each acquire relies
            // on that release.
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mWakeLock != null){
            mWakeLock.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MyLogger.ddLog(TAG).e("onNewIntent:" + intent.getBooleanExtra("is_start_add", false));

        // Two callers reach this method: one asks to start enrollment, the other returns with the
        // chosen name, or with none.
        if (intent.getBooleanExtra("is_start_add", false)) {
            //开始添加指纹
            startAdd();
        } else {
            // A missing or empty name skips the upload and goes straight to the member detail
            // screen.
            mFingerPrintName = intent.getStringExtra("fp_name");

            MyLogger.ddLog(TAG).e("onNewIntent:mFingerPrintName:" + mFingerPrintName);

            // 上传当前经纬度
            uploadAddress();

            // The name supplied here, together with the id from the result stage, completes the
            // record saved earlier without a name.
            if (!TextUtils.isEmpty(mFingerPrintName)) {
                mAlarmCall = intent.getStringExtra("alarm_call");
                is_danger = intent.getIntExtra("is_danger", 0);
                MyLogger.ddLog(TAG).e("mFingerPrintId:" + mFingerPrintId + "mFingerPrintName:"
                        + mFingerPrintName + "mUserId:" + mUserId);
                FingerPrint fingerPrint = new FingerPrint();
                fingerPrint.setId(mFingerPrintId);
                fingerPrint.setName(mFingerPrintName);
                fingerPrint.setNotify(1);
                fingerPrint.setUserid(mUserId);
                fingerPrint.setUsername(mUserName);
                fingerPrint.setIs_danger(is_danger);
                // An alarm number is stored only for a record flagged 1; every other value stores
                // an empty string.
                if(is_danger == 1)
                    fingerPrint.setAlarm_call(mAlarmCall);
                else
                    fingerPrint.setAlarm_call("");

                // 保存至本地
                mDeviceInfoManager.replaceFingerPrint(uuid,mFingerPrintId,fingerPrint);
                // 获取全部指纹列表
                ArrayList<FingerPrint> fingerPrints = mDeviceInfoManager.syncFingerPrintListFromFile(uuid);
                // 上次同步指纹列表尾戳，没有则使用当前时间
                long last_time = System.currentTimeMillis() / 1000;
                // The stored sync time is in seconds and defaults to the current time in seconds.
                // The key uses uuid from index 10 onward, so uuid must have at least 10 characters
                // or substring throws.
                last_time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("pfp_local_last_time" + uuid.substring(10),last_time);

                // Converts seconds to milliseconds; for example, a stored 1500 becomes 1500000.
                uploadFpList2Server4C(fingerPrints,last_time * 1000);
            } else {
                // 跳转至成员详情界面
                if (GlobalParam.mUserInfo.getPhone().equals(mUserId))
                    GlobalParam.mCurUserRole = 1;
                else
                    GlobalParam.mCurUserRole = 0;

                // mCurUserRole has just been set to 1 when the enrolled user's id equals the
                // logged-in phone and to 0 otherwise. CLEAR_TOP removes any activities above an
                // existing member detail screen in the task, and finish closes this one.
                Intent it = new Intent(mContext, MemberDetailActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("uuid", uuid);
                it.putExtra("parent", mParent);
                it.putExtra("userid", mUserId);
                startActivity(it);
                finish();
            }
        }
    }

    void resetView() {
        // Only the root reference is dropped; initUI replaces the whole content view with a newly
        // inflated root.
        mRoot = null;
    }

    /**
     * Each branch inflates a new root and calls setContentView, so every view used by that layout
     * has to be looked up again afterwards.
     */
    void initUI(int type) {
        switch (type) {
            case VIEW_TYPE_NORMAL:
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);
                setContentView(mRoot);
                tv_process = (TextView) findViewById(R.id.tv_process);
                iv_loading = (ImageView) findViewById(R.id.iv_loading);
                btn_start_add = (Button) findViewById(R.id.btn_start_add);
                // The start button routes to onClick, which opens the guide only while connected.
                btn_start_add.setOnClickListener(this);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                // On the connecting layout the back arrow closes immediately, with
                                // no confirmation.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                titlebar.setTilte("添加指纹");
                break;
            case VIEW_TYPE_ADD_FP_PRICESS:
                // Stays true for the rest of this activity's life, so from now on both back paths
                // ask for confirmation through quit().
                mHasRestView = true;
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_add_finger_print, null);
                setContentView(mRoot);
                iv_add_fingerprint_bg = (ImageView) findViewById(R.id.iv_add_fingerprint_bg);
                iv_add_fingerprint = (ImageView) findViewById(R.id.iv_add_fingerprint);
                tv_add_fingerprint_step = (TextView) findViewById(R.id.tv_add_fingerprint_step);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                quit();
                                break;
                            default:
                                break;
                        }
                    }
                });
                titlebar.setTilte("添加指纹");
                tv_add_fingerprint_hint = (TextView) findViewById(R.id.tv_add_fingerprint_hint);
                giv_add_fp = (GifImageView) findViewById(R.id.giv_add_fp);
                gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                // In this GIF library a loop count of 0 means the animation repeats forever.
                gifDrawable.setLoopCount(0);

                fl_f3p_add_fp = (FrameLayout) findViewById(R.id.fl_f3p_add_fp);
                iv_f3p_add_fp_indicate = (ImageView) findViewById(R.id.iv_f3p_add_fp_indicate);

                // The lock guides that model itself, so its view shows fixed text and a looping
                // alpha animation instead of per-step GIFs.
                if(TextUtils.equals(mLockModel, "DSL-C09")){ // F3P有特殊文案
                    tv_add_fingerprint_hint.setText("指纹录入中");
                    tv_add_fingerprint_step.setText("请依照门锁屏幕的提示依次录入");
                    tv_add_fingerprint_step.setTextSize(15);
                    giv_add_fp.setVisibility(View.GONE);
                    fl_f3p_add_fp.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.lock_f3p_add_fp_alpha_anim);
                    animation.setInterpolator(new LinearInterpolator());
                    iv_f3p_add_fp_indicate.startAnimation(animation);
                }
                else{
                    giv_add_fp.setVisibility(View.VISIBLE);
                    fl_f3p_add_fp.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the 1000 ms delayed runnables, so none of them touch views
        // after the screen is destroyed.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始连接动画
     */
    void startConnectingAnim() {
        // The rotation keeps running until showConnected or showDisConnected clears it.
        Animation anim = AnimationUtils.loadAnimation(AddFpActivity.this, R.anim.rotate);
        anim.setInterpolator(new LinearInterpolator());
        if (anim != null)
            iv_loading.startAnimation(anim);
    }

    /**
     * 蓝牙连接成功
     */
    void showConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");
        Log.e(TAG, "showConnected----mHasConnect:" + mHasConnect);
        // Always true on the handler path, because the connect message sets the flag just before
        // this call.
        if (mHasConnect) {
            Intent intent = new Intent(AddFpActivity.this, AddFpGuideActivity.class);
            intent.putExtra("device_id", uuid);
            intent.putExtra("lock_model", mLockModel);
            intent.putExtra("sn", mLockInfo.getSn());
            startActivity(intent);
        }
        // Hidden once connected; showDisConnected shows it again.
        btn_start_add.setVisibility(View.INVISIBLE);
    }

    /**
     * 蓝牙断开连接
     */
    void showDisConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
        btn_start_add.setVisibility(View.VISIBLE);
    }

    /**
     * 开始添加指纹
     */
    public void startAdd() {
        // The lock is told to start first, then the layout is swapped. Because this runs on the
        // main thread, step messages posted to mUIHandler are handled only after the progress
        // views exist.
        mYDBleManager.addFp2Lock();
        resetView();
        initUI(VIEW_TYPE_ADD_FP_PRICESS);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity; every view change from the lock callbacks goes through it.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the screen is closing are dropped, so no dialog is
            // attached to a finishing window.
            if (AddFpActivity.this.isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            // Stays empty for failure codes outside 1102 to 1108, so the failure dialog then shows
            // only its title.
            String hint = "";
            switch (msg.what) {
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    mHasConnect = true;
                    showConnected();
                    break;
                case UI_MSG_DISCONNECT:
                    // The check is made by fully qualified class name, so the string must change
                    // if this class is renamed or moved.
                    if (!DingUtils.activityIsForeground(AddFpActivity.this, "com.norbetro.valtetro.ui.activity.AddFpActivity")) {
                        // 如果AddFpActivity在后台，不提示蓝牙已断开
                        break;
                    }
                    if(mCanShowDisconnectDialog){
                        // Swaps back to the connecting layout so that showDisConnected has its
                        // views to update.
                        resetView();
                        initUI(VIEW_TYPE_NORMAL);
                        showDisConnected();

                        DialogUtils dialogUtils = new DialogUtils(AddFpActivity.this);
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
                case UI_MSG_SHOW_STEP:
                    // The step view is null until initUI has built the progress layout; messages
                    // that arrive before then are ignored.
                    if (tv_add_fingerprint_step == null)
                        return;
                    // arg1 counts presses already made and the text asks for the next one. For
                    // example, step 1 asks for the second press, step 3 starts the center area
                    // and, after 1000 ms, switches to the next looping GIF, and step 12 reports
                    // completion.
                    switch (msg.arg1) {
                        case 1:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim2);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第二次");
                            // Each accepted press also vibrates the phone for 500 ms.
                            mVibrator.vibrate(500);
                            break;
                        case 2:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim3);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第三次");
                            mVibrator.vibrate(500);
                            break;
                        case 3:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim4);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("请按压指纹中间区域，第一次");
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giv_add_fp.setImageResource(R.mipmap.fp_anim5);
                                    gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                                    gifDrawable.start();

                                    gifDrawable.setLoopCount(0);
                                }
                            },1000);
                            mVibrator.vibrate(500);
                            break;
                        case 4:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim6);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第二次");
                            mVibrator.vibrate(500);
                            break;
                        case 5:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim7);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第三次");
                            mVibrator.vibrate(500);
                            break;
                        case 6:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim8);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("请按压指纹下边区域，第一次");
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giv_add_fp.setImageResource(R.mipmap.fp_anim9);
                                    gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                                    gifDrawable.start();

                                    gifDrawable.setLoopCount(0);
                                }
                            },1000);
                            mVibrator.vibrate(500);
                            break;
                        case 7:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim10);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第二次");
                            mVibrator.vibrate(500);
                            break;
                        case 8:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim11);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("请按压指纹左侧区域，第一次");
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giv_add_fp.setImageResource(R.mipmap.fp_anim12);
                                    gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                                    gifDrawable.start();

                                    gifDrawable.setLoopCount(0);
                                }
                            },1000);
                            mVibrator.vibrate(500);
                            break;
                        case 9:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim13);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第二次");
                            mVibrator.vibrate(500);
                            break;
                        case 10:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim14);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("请按压指纹右侧区域，第一次");
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giv_add_fp.setImageResource(R.mipmap.fp_anim15);
                                    gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                                    gifDrawable.start();

                                    gifDrawable.setLoopCount(0);
                                }
                            },1000);
                            mVibrator.vibrate(500);
                            break;
                        case 11:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim16);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("按压第二次");
                            mVibrator.vibrate(500);
                            break;
                        case 12:
                            giv_add_fp.setImageResource(R.mipmap.fp_anim17);
                            gifDrawable = (GifDrawable) giv_add_fp.getDrawable();
                            gifDrawable.start();
                            tv_add_fingerprint_hint.setText("录制完成");
                            mVibrator.vibrate(500);
                            break;
                        default:
                            break;
                    }
                    break;
                case UI_MSG_ADD_FP_FAIL:
                    // Translates the lock's enrollment error codes into user messages; any other
                    // code leaves the hint empty.
                    switch (msg.arg1) {
                        case 1102:
                            hint = "指纹生成特征失败";
                            break;
                        case 1103:
                            hint = "指纹库已满";
                            break;
                        case 1104:
                            hint = "指纹已存在";
                            break;
                        case 1105:
                            hint = "指纹注册超时";
                            break;
                        case 1106:
                            hint = "指纹传感器错误";
                            break;
                        case 1107:
                            hint = "指纹传感器忙，请抬起手指重试！";
                            break;
                        case 1108:
                            hint = "指纹ID号超出范围";
                            break;
                        default:
                            break;
                    }
                    // The failure dialog appears only while this screen is in front; otherwise the
                    // failure is not shown here.
                    if (DingUtils.activityIsForeground(AddFpActivity.this, "com.norbetro.valtetro.ui.activity.AddFpActivity")) {
                        DialogUtils dialogUtils = new DialogUtils(AddFpActivity.this);
                        dialogUtils.setTitle(getString(R.string.hint_add_fingerprint_fail));
                        dialogUtils.setContent(hint);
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
                case UI_MSG_TRANSKEY_ERROR:
                    // Unlike the failure and disconnect dialogs, this one is shown without a
                    // foreground check.
                    DialogUtils dialogUtils = new DialogUtils(AddFpActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent("签名错误");
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                case UI_MSG_ADD_FP_AFTER_SYNC_LIST_FAIL:
                    if (AddFpActivity.this.isFinishing())
                        return;

                    DialogUtils dialog = new DialogUtils(AddFpActivity.this);
                    // Only a title and an OK button are set; confirming closes the screen.
                    dialog.setTitle(getString(R.string.add_fp_after_sync_fp_list_fail));
                    dialog.setTitleTextSize(16);
                    dialog.setOkBtnText(getString(R.string.ok));
                    dialog.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start_add) {
            Log.e(TAG, "onClick----mHasConnect:" + mHasConnect);
            // Does nothing while disconnected; the guide receives the user, danger and model
            // extras needed later in the flow.
            if (mHasConnect) {
                Intent intent = new Intent(AddFpActivity.this, AddFpGuideActivity.class);
                intent.putExtra("device_id", uuid);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("user_name", mUserName);
                intent.putExtra("parent", mParent);
                intent.putExtra("is_danger", is_danger);
                intent.putExtra("sn", mLockInfo.getSn());
                intent.putExtra("lock_model", mLockModel);
                startActivity(intent);
            }
        }
    }

    /**
     * 播放矢量动画
     */
    private void animateImage(int imageId) {
        // Plays an animated vector only when the fingerprint image exists and the screen is in
        // front; API 21 and later use the platform class, older versions use the compat class.
        if (iv_add_fingerprint != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (DingUtils.activityIsForeground(AddFpActivity.this, "com.norbetro.valtetro.ui.activity.AddFpActivity")) {
                    AnimatedVectorDrawable vectorDrawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(getApplication(), imageId);
                    iv_add_fingerprint.setImageDrawable(vectorDrawable);
                    if (vectorDrawable != null)
                        vectorDrawable.start();
                }
            } else {
                if (DingUtils.activityIsForeground(AddFpActivity.this, "com.norbetro.valtetro.ui.activity.AddFpActivity")) {
                    AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(AddFpActivity.this, imageId);
                    iv_add_fingerprint.setImageDrawable(drawable);
                    if (null != iv_add_fingerprint.getDrawable()) {
                        MyLogger.ddLog(TAG).e("iv_add_fingerprint.getDrawable():" + iv_add_fingerprint.getDrawable());

                        Drawable drawable1 = iv_add_fingerprint.getDrawable();
                        if (drawable1 instanceof Animatable) {
                            ((Animatable) drawable1).start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once the progress layout has been shown, back asks for confirmation instead of closing.
        if (mHasRestView)
            // 录入指纹界面
            quit();
        else
            //蓝牙连接界面
            super.onBackPressed();
    }

    void quit() {
        DialogUtils dialogUtils = new DialogUtils(AddFpActivity.this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("确定要放弃添加指纹吗？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dialogUtils.setOkBtnText("确定 ");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The lock connection is stopped before closing, so no further enrollment events
                // arrive.
                mYDBleManager.stopConnect();
                finish();
            }
        });
        dialogUtils.show();
    }

    /**
     * 上传到服务器
     * @param fingerPrints
     */
    private void uploadFpList2Server4C(ArrayList<FingerPrint> fingerPrints,long time) {
        // 最后的同步时间若为0，则写上当前时间
        if (time == 0)
            time = System.currentTimeMillis();
        // The whole local list is sent with its sync time in milliseconds; a time of 0 is replaced
        // with the current time first.
        GlobalParam.gHttpMethod.syncFingerPrintList(mContext, fingerPrints, uuid, time,
                new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... obj) {
                        // 修改指纹流程：添加指纹完成后删除原指纹
                        if(mIsModify){
                            MyLogger.ddLog(TAG).e("修改指纹中，第一步添加指纹结束");
                            // In modify mode the original fingerprint is removed only after the
                            // new list has synced, so a failed upload leaves the original on the
                            // lock.
                            mYDBleManager.deleteFp(mContext, uuid, GlobalParam.mUserInfo.getPhone(), mOriginFpId, new YDBleCallback.OperateFpCallback() {
                                @Override
                                public void onSuccess(Object... objects) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    MyLogger.ddLog(TAG).e("deleteFp onError code:" + i + "error:" + s);
                                    // The toast is posted through the handler instead of being
                                    // shown directly from the callback.
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "删除原指纹失败");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int process, String content) {
                                    // Only this progress code ends the modify flow; the new id is
                                    // returned to the caller as fp_id.
                                    if(process == 6026){
                                        MyLogger.ddLog(TAG).e("修改指纹中，第二步无网关删除指纹正常");
                                        Intent intent = new Intent();
                                        intent.putExtra("fp_id",mFingerPrintId);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onStage(int i, Object... objects) {

                                }


                            });
                        }
                        else{
                            // A record flagged 0 returns to member detail; any other flag just
                            // reports RESULT_OK to the caller.
                            if (is_danger == 0) {
                                if (GlobalParam.mUserInfo.getPhone().equals(mUserId))
                                    GlobalParam.mCurUserRole = 1;
                                else
                                    GlobalParam.mCurUserRole = 0;

                                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("uuid", uuid);
                                intent.putExtra("parent", mParent);
                                intent.putExtra("userid", mUserId);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                setResult(RESULT_OK);
                                finish();
                            }

                            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "指纹名称设置成功");
                        }

                    }

                    @Override
                    public void onError(int error, String msg) {
                        // Only modify mode reports an upload error to the user; otherwise it is
                        // only logged.
                        if(mIsModify){
                            mUIHandler.sendEmptyMessage(UI_MSG_ADD_FP_AFTER_SYNC_LIST_FAIL);
                        }
                        MyLogger.ddLog(TAG).e("uploadFpList2Server4C  onError code:" + error + "error:" + msg);
                    }

                    @Override
                    public void onWrong(String msg) {
                        MyLogger.ddLog(TAG).e("uploadFpList2Server4C  onWrong error:" + msg);
                    }
                });
    }

    /**
     * 将修改的指纹上传到服务器
     */
    private void uploadModifiedFp2Server(){
        // The record keeps the new id with the original name and is marked revised, so it replaces
        // the old entry under the same name.
        FingerPrint fingerPrint = new FingerPrint();
        fingerPrint.setId(mFingerPrintId);
        fingerPrint.setName(mOriginFpName);
        fingerPrint.setNotify(1);
        fingerPrint.setUserid(mUserId);
        fingerPrint.setUsername(mUserName);
        fingerPrint.setIs_danger(is_danger);
        if(is_danger == 1)
            fingerPrint.setAlarm_call(mAlarmCall);
        else
            fingerPrint.setAlarm_call("");
        fingerPrint.setRevised(1);

        // 保存至本地
        mDeviceInfoManager.replaceFingerPrint(uuid,mFingerPrintId,fingerPrint);
        // 获取全部指纹列表
        ArrayList<FingerPrint> fingerPrints = mDeviceInfoManager.syncFingerPrintListFromFile(uuid);
        // 上次同步指纹列表尾戳
        long last_time = 0;
        last_time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("pfp_local_last_time" + uuid.substring(10),last_time);
        uploadFpList2Server4C(fingerPrints,last_time * 1000);
    }
    public void uploadAddress() {
        // Returns without uploading when the common request parameters cannot be built.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) {
            return;
        }
        params.put("uuid", uuid);
        // Sends the position saved in preferences, defaulting to an empty string; the logged
        // global address is not part of the request.
        params.put("position", (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("user_position", ""));
        MyLogger.ddLog(TAG).e("经纬度：" + GlobalParam.gAddress);
        String uploadType = "2";
        params.put("type", uploadType);
        // Success is only logged; errors and wrong responses are ignored and do not affect the
        // enrollment flow.
        GlobalParam.gHttpMethod.uploadAddress(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                MyLogger.ddLog(TAG).e("上传经纬度成功");
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int code, String error) {
            }
        });
    }
}
