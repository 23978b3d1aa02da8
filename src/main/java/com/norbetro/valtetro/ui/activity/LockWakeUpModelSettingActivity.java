/*
 * Lets the user choose how a lock's screen wakes up, by infrared or by touch, over Bluetooth LE.
 * Each onResume reads the lock's status through YDBleManager.getLockInfo while a spinner turns on
 * the connect layout. The callbacks post messages to mUIHandler, which swaps to the selection
 * layout on success or shows a failure dialog. Tapping an option highlights it, writes the new
 * mode with setLockVoiceSize and reports the result by toast. mWakeUpModel is the shared state:
 * the read fills it, initUI uses it to pick the highlighted option, and each write overwrites it.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

public class LockWakeUpModelSettingActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LockWakeUpModelSettingActivity";

    // 锁参数设置类型
    private final static int LOCK_TYPR_SET_WAKEUP_MODEL = 8;

    // Message
    private final static int UI_MSG_LOCK_CONNECT_SUCCESS = 1;
    private final static int UI_MSG_LOCK_CONNECT_FAIL = 2;
    private final static int SET_WAKEUP_MODEL_FAIL = 3;
    private final static int SET_WAKEUP_MODEL_SUCESS = 4;

    // 视图转变
    private final static int VIEW_TYPE_CONNECT_LOCK = 1;
    private final static int VIEW_TYPE_SET_WAKEUP_MODEL = 2;

    /**
     * Lock identifier taken from the launching intent's "uuid" extra and passed to both the read
     * and the write; it is null when the extra is absent.
     */
    private String mUuid;
    /**
     * Never reassigned, so onCreate always starts on the connect screen.
     */
    private int mViewType = VIEW_TYPE_CONNECT_LOCK;

    CustomTitlebar titlebar;
    ImageView iv_loading;
    TextView tv_process;
    private ToastCommon mToastCommon;

    private ImageView iv_wakeup_infrared;
    private ImageView iv_wakeup_hand;

    // SDK相关
    private YDBleManager mYDBleManager;
    /**
     * Wake-up mode last read from or written to the lock: 0 until a read supplies a status, then 1
     * for infrared or 2 for touch as defined below; any other value leaves both options
     * unhighlighted in initUI.
     */
    private int mWakeUpModel;
    private DialogUtils dialogUtils;
    private static final int WAKEUP_MODEL_Infrared = 1;// 红外唤醒
    private static final int WAKEUP_MODEL_Hand = 2;// 触摸屏唤醒

    /**
     * Created on the main thread together with the activity, so every layout swap, dialog and
     * result toast posted from the Bluetooth callbacks runs on the UI thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_LOCK_CONNECT_SUCCESS://连接成功
                    //调用关闭动画
                    showConnected();
                    break;
                case UI_MSG_LOCK_CONNECT_FAIL:
                    // Restores the connect layout first, because the success path may already have
                    // replaced it, and showDisConnected needs the iv_loading and tv_process looked
                    // up from that layout.
                    initUI(VIEW_TYPE_CONNECT_LOCK);
                    showDisConnected();

                    // No dialog is built for a screen that is already closing.
                    if (LockWakeUpModelSettingActivity.this.isFinishing()) {
                        return;
                    }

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
                case SET_WAKEUP_MODEL_SUCESS:
                    // Sent after the write callback has already shown its own mode-specific toast,
                    // so a successful write shows two toasts in turn.
                    mToastCommon.ToastShow(LockWakeUpModelSettingActivity.this, R.drawable.toast_style, -1, "设置成功");
                    break;
                case SET_WAKEUP_MODEL_FAIL:
                    mToastCommon.ToastShow(LockWakeUpModelSettingActivity.this, R.drawable.toast_style_red, -1, "设置失败");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_connect_lock);
        mToastCommon = ToastCommon.createToastConfig();

        Intent intent = getIntent();
        mUuid = intent.getStringExtra("uuid");

        dialogUtils = new DialogUtils(this);

        // Inflates the connect layout again through initUI so that tv_process, iv_loading and
        // titlebar are looked up; startConnectingAnim in onResume depends on iv_loading being set
        // here.
        initUI(mViewType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reconnects and rereads the mode instead
        // of relying on the stored value.
        getLockWakeUpModel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getLockWakeUpModel() {
        // Without Bluetooth LE no manager is obtained and no callback ever fires, so the spinner
        // keeps turning on the connect layout.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mYDBleManager = YDBleManager.getInstance();
            mYDBleManager.initialize4C(this, mUuid);
            // 1. 连接蓝牙
            mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... data) {
                    // The status is expected at index 2 of the callback data; when it is null
                    // mWakeUpModel keeps its previous value, 0 on a first read, and the selection
                    // layout then shows neither option selected.
                    LockStatusInfo lockStatusInfo = (LockStatusInfo) data[2];
                    if (lockStatusInfo != null) {
                        mWakeUpModel = lockStatusInfo.getWakeupmodel();
                    }
                    mUIHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                }

                @Override
                public void onError(int errorCode, String desc) {
                    mUIHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                }

                @Override
                public void onProgress(int stage, String msg) {
                    // Progress stage 6001 is handled like onError and sends the same
                    // connection-failure message.
                    if (stage == 6001) {
                        mUIHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                    }
                }
            });
        }
        startConnectingAnim();
    }

    /**
     * 初始化UI
     */
    void initUI(int type) {
        // Each call inflates a fresh layout and replaces the whole content view, so any view field
        // used afterwards must be looked up again here; fields not looked up in a branch keep
        // pointing at views of the replaced layout, for example iv_loading after switching to type
        // 2.
        switch (type) {
            case VIEW_TYPE_CONNECT_LOCK:
                RelativeLayout rlContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);
                setContentView(rlContent);
                tv_process = (TextView) findViewById(R.id.tv_process);
                iv_loading = (ImageView) findViewById(R.id.iv_loading);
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
                titlebar.setTilte("屏幕唤醒方式");
                break;
            case VIEW_TYPE_SET_WAKEUP_MODEL:
                RelativeLayout rel_connect_succeed = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_lock_wakeup_model, null);
                setContentView(rel_connect_succeed);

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
                iv_wakeup_infrared = (ImageView) findViewById(R.id.iv_wakeup_infrared);
                iv_wakeup_hand = (ImageView) findViewById(R.id.iv_wakeup_hand);

                iv_wakeup_infrared.setOnClickListener(this);
                iv_wakeup_hand.setOnClickListener(this);

                // Example: mWakeUpModel 1 selects the infrared image and clears the touch image, 2
                // does the reverse, and any other value, such as 0 before a status was read,
                // leaves both with their layout backgrounds.
                if (mWakeUpModel == WAKEUP_MODEL_Infrared) {
                    iv_wakeup_infrared.setBackgroundResource(R.mipmap.wakeupmodel_select);
                    iv_wakeup_hand.setBackgroundResource(R.mipmap.wakeupmodel_unselect);
                } else if (mWakeUpModel == WAKEUP_MODEL_Hand) {
                    iv_wakeup_hand.setBackgroundResource(R.mipmap.wakeupmodel_select);
                    iv_wakeup_infrared.setBackgroundResource(R.mipmap.wakeupmodel_unselect);
                }
                titlebar.setTilte("屏幕唤醒方式");
                break;
            default:
                break;
        }
    }

    /**
     * 开启连接锁动画
     */
    private void startConnectingAnim() {
        // The linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each cycle.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (animation != null) {
            iv_loading.startAnimation(animation);
        }
    }

    private void showConnected() {
        // The spinner is updated before initUI swaps to the selection layout, which then takes
        // these views off the screen.
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");
        initUI(VIEW_TYPE_SET_WAKEUP_MODEL);
    }

    private void showDisConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }

    /**
     * 设置唤醒模式为红外唤醒
     */
    private void setWakeUpModelWithInfrared() {
        MyLogger.ddLog(TAG).e("----setWakeUpModelWithInfrared----");
        // The mode changes before the lock answers; the success callback sets it again, and a
        // failed write leaves it changed until the next resume rereads the lock.
        mWakeUpModel = WAKEUP_MODEL_Infrared;
        // Type 8 tells the shared setter which lock parameter to write.
        setLockWakeUpModel(LOCK_TYPR_SET_WAKEUP_MODEL, WAKEUP_MODEL_Infrared);
    }

    /**
     * 设置唤醒模式为触摸屏唤醒
     */
    private void setWakeUpModelWithHand() {
        MyLogger.ddLog(TAG).e("----setWakeUpModelWithHand----");
        mWakeUpModel = WAKEUP_MODEL_Hand;
        setLockWakeUpModel(LOCK_TYPR_SET_WAKEUP_MODEL, WAKEUP_MODEL_Hand);
    }

    /**
     * Shows a progress dialog and sends status as lock parameter lock_status_set_type. On success
     * the mode is stored and named in a toast, with any status other than 1 stored as touch;
     * onStage hides the progress for every code but reports failure only for 6052.
     */
    private void setLockWakeUpModel(final int lock_status_set_type, final int status) {
        ProgressUtils.showProgress2(this);
        mYDBleManager.setLockVoiceSize(LockWakeUpModelSettingActivity.this, mUuid, lock_status_set_type, status, new YDBleCallback.VoiceSizeCallback() {
            @Override
            public void onSuccess(Object... data) {
                ProgressUtils.cancel();
                if (status == WAKEUP_MODEL_Infrared) {
                    mWakeUpModel = WAKEUP_MODEL_Infrared;
                    mToastCommon.ToastShow(LockWakeUpModelSettingActivity.this, R.drawable.toast_style, -1, "设置屏幕唤醒为红外唤醒");
                } else {
                    mWakeUpModel = WAKEUP_MODEL_Hand;
                    mToastCommon.ToastShow(LockWakeUpModelSettingActivity.this, R.drawable.toast_style, -1, "设置屏幕唤醒为触摸屏唤醒");
                }
                mUIHandler.sendEmptyMessage(SET_WAKEUP_MODEL_SUCESS);
            }

            @Override
            public void onStage(int errorCode, String msg) {
                ProgressUtils.cancel();
                if (errorCode == 6052) {
                    mUIHandler.sendEmptyMessage(SET_WAKEUP_MODEL_FAIL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The highlight moves at once, before the write completes; a failed write is reported by
        // toast and the new highlight stays in place.
        switch (v.getId()) {
            case R.id.iv_wakeup_infrared:
                iv_wakeup_infrared.setBackgroundResource(R.mipmap.wakeupmodel_select);
                iv_wakeup_hand.setBackgroundResource(R.mipmap.wakeupmodel_unselect);
                setWakeUpModelWithInfrared();
                break;
            case R.id.iv_wakeup_hand:
                iv_wakeup_hand.setBackgroundResource(R.mipmap.wakeupmodel_select);
                iv_wakeup_infrared.setBackgroundResource(R.mipmap.wakeupmodel_unselect);
                setWakeUpModelWithHand();
                break;
            default:
                break;
        }
    }
}
