/*
 * Connects to the lock named by the "uuid" extra over Bluetooth LE, reads its local-alarm settings
 * and door timers, then lets the user change them. Views are never touched from a BLE callback;
 * each callback posts a message code to mHandler, which swaps layouts, updates toggles and labels,
 * and shows the failure dialog. Every stage reads or writes four shared fields: the alarm-feature
 * flag, the alarm-status flag and the two timer values in seconds. onResume must run
 * getLockVoiceSize before any write, because that is where mYDBleManager is assigned.
 * initUI(VIEW_TYPE_CONNECT_LOCK) must run before the spinner starts, because it binds iv_loading.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

import net.qiujuer.genius.ui.widget.Button;

public class LockLocalWarnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that BLE callbacks post to mHandler. handleMessage switches on them, so each
     * value must stay distinct from the other message codes.
     */
    private static final int UI_MSG_LOCK_CONNECT_SUCCESS = 1;
    private static final int UI_MSG_LOCK_CONNECT_FAIL = 2;
    private static final int UI_MSG_LOCK_SET_VOICE_FAIL = 3;
    /**
     * Layout selectors for initUI. They are compared only inside initUI, so sharing values with
     * the message codes does not matter.
     */
    private static final int VIEW_TYPE_CONNECT_LOCK = 1;
    private static final int VIEW_TYPE_SET_VOICE_SIZE = 2;
    private static final int UI_MSG_LOCK_UPDATE_VOICE_SHOW = 4;
    private static final int UI_MSG_LOCK_UPDATE_LOCAL_WARN_SHOW = 5;
    private static final int UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_SUCESS = 6;
    private static final int UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_FAIL = 7;
    private static final int UI_MSG_LOCK_SET_UNLATCH_WARNTIME_SUCESS = 8;
    private static final int UI_MSG_LOCK_SET_UNLATCH_WARNTIME_FAIL = 9;

    // BLE stage code reported when the lock connection fails
    private static final int STAGE_CONNECT_FAIL = 6001;


    /**
     * Views of the connecting screen. They are rebound every time initUI inflates that layout.
     */
    TextView tv_process;
    ImageView iv_loading;
    CustomTitlebar titlebar;
    /**
     * Lock identifier from the launching intent, passed to every BLE call.
     */
    private String mUuid;
    private RelativeLayout mRoot;
    /**
     * Read only once, in onCreate, so the first screen is always the connecting layout.
     */
    private int mViewType = VIEW_TYPE_CONNECT_LOCK;
    private YDBleManager mYDBleManager;
    /**
     * Set to true only by the connect-success message, just before showConnected checks it.
     */
    private boolean mHasConnect;
    private int mLockVoiceSize;
    /**
     * 1 means the feature is on and 2 means it is off; the toggle listener writes these same two
     * values back.
     */
    private int mLockLocalWarnCheck;//读取锁端本地报警功能
    /**
     * Same encoding as the feature flag: 1 turns the status toggle on, 2 turns it off, and any
     * other value leaves the toggle as it is.
     */
    private int mLockLocalWarnStatus;//读取锁端本地报警状态
    RelativeLayout rl_lock_local_warn_status;
    private ToastCommon mToastCommon;
    /**
     * Passed to DingUtils to decide whether each timer row is shown.
     */
    private LockInfo mLockInfo;
    private TextView tv_warn_unclose_time;
    /**
     * Timer in seconds read from the lock or picked in the dialog. Zero leaves the label with its
     * layout text.
     */
    private int mUnCloseWarnTime;
    private TextView tv_warn_unlatched_time;
    private int mUnLatchWarnTime;
    private RelativeLayout rl_lock_local_warn_unclose;
    private RelativeLayout rl_lock_local_warn_unlatched;
    ToggleButton toggle_lock_local_warn_check;
    ToggleButton toggle_lock_local_warn_status;

    /**
     * Built without a Looper, so it is bound to the thread that constructs the activity. Posting
     * here moves all UI work off the BLE callbacks.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UI_MSG_LOCK_CONNECT_SUCCESS:
                    mHasConnect = true;
                    showConnected();
                    break;
                // Re-inflates the connecting screen before showDisConnected, so the failure icon
                // and text land on views that are currently shown.
                case UI_MSG_LOCK_CONNECT_FAIL:
                    resetView();
                    initUI(VIEW_TYPE_CONNECT_LOCK);
                    showDisConnected();
                    // A finishing activity cannot host a new dialog, so the message is dropped
                    // instead of trying to show one.
                    if (isFinishing()){
                        return;
                    }
                    DialogUtils dialogUtils = new DialogUtils(LockLocalWarnActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            // Leaving is the only way out of this dialog; the user retries by
                            // opening the screen again.
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                // Failure path for writes and for the follow-up re-read. Unlike a failed first
                // connect, its OK button starts a new full read instead of closing the screen.
                case UI_MSG_LOCK_SET_VOICE_FAIL:
                    showDisConnected();
                    if (isFinishing()){
                        return;
                    }
                    DialogUtils dialogUtils2 = new DialogUtils(LockLocalWarnActivity.this);
                    dialogUtils2.setTitle(getString(R.string.title_hint));
                    dialogUtils2.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils2.setOkBtnText(getString(R.string.ok));
                    dialogUtils2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            resetView();
                            initUI(VIEW_TYPE_CONNECT_LOCK);
                            // The new read runs the same path as onResume; if it succeeds, the
                            // settings screen is rebuilt.
                            getLockVoiceSize();
                        }
                    });
                    dialogUtils2.show();
                    break;
                // Sent after the alarm feature is switched on, so the status toggle is refreshed
                // from the lock rather than left as it was.
                case UI_MSG_LOCK_UPDATE_VOICE_SHOW:
                    //设置完读取锁端本地报警状态更改UI

                    getLockVoiceSize2();
                    break;
                case UI_MSG_LOCK_UPDATE_LOCAL_WARN_SHOW:
                    //设置完读取锁端本地报警状态更改UI
                    if (mLockLocalWarnStatus == 1){
                        toggle_lock_local_warn_status.setToggleOn();
                    }else if (mLockLocalWarnStatus == 2){
                        toggle_lock_local_warn_status.setToggleOff();
                    }
                    break;
                case UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_SUCESS://设置未关门报警时间成功
                    mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    // The field was already set before the write, so this label shows the value
                    // the user picked.
                    tv_warn_unclose_time.setText(mUnCloseWarnTime + "秒");
                    break;
                case UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_FAIL://设置未关门报警时间失败
                    mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style_red, -1, "设置失败");
                    break;
                case UI_MSG_LOCK_SET_UNLATCH_WARNTIME_SUCESS://设置未上锁报警时间成功
                    mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    tv_warn_unlatched_time.setText(mUnLatchWarnTime + "秒");
                    break;
                case UI_MSG_LOCK_SET_UNLATCH_WARNTIME_FAIL://设置未上锁报警时间失败
                    mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style_red, -1, "设置失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with the title colour before any content is set.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_connect_lock);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        // May be null if the caller sent no lock info; it is used only when the support checks run
        // on the settings screen.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        // Replaces the content view with a fresh inflation and binds the connecting-screen fields.
        initUI(mViewType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the background reconnects and rebuilds the
        // settings screen.
        getLockVoiceSize();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Full read used on entry and retry. It initialises the manager, fetches the lock status, and
     * starts the spinner even when the device lacks BLE, in which case no read is made.
     */
    private void getLockVoiceSize() {
        boolean isSupportBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (isSupportBle) {
            mYDBleManager = YDBleManager.getInstance();
            // Initialises the shared manager for this lock before the read below, and before any
            // later write that reuses mYDBleManager.
            mYDBleManager.initialize4C(LockLocalWarnActivity.this, mUuid);
            mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
                @Override
                public void onProgress(int stage, String error) {
                    // Only stage 6001 counts as a failed connection; other progress stages are
                    // ignored.
                    if (stage == STAGE_CONNECT_FAIL) {
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                    }
                }

                @Override
                public void onSuccess(Object... params) {
                    // The status object arrives as the third callback argument. If it is null, the
                    // fields keep their earlier values and the connect-success message is still
                    // sent.
                    LockStatusInfo lockStatusInfo = (LockStatusInfo) params[2];
                    if (lockStatusInfo != null){
                        mLockLocalWarnCheck = lockStatusInfo.getLocal_warn_check();//读取锁端本地报警功能
                        mLockLocalWarnStatus = lockStatusInfo.getLocal_warn();//读取锁端本地报警状态
                        mUnCloseWarnTime = lockStatusInfo.getUnclosewarntime();//读取锁端未关门报警时间
                        mUnLatchWarnTime = lockStatusInfo.getUnlatchwarntime();//读取锁端未上锁报警时间
                    }
                    // Posted after the fields are filled, so the settings screen built by
                    // showConnected reads the new values.
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                }

                @Override
                public void onError(int code, String message) {
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                }
            });
        }
        // Called after initUI has bound iv_loading; on success showConnected stops it.
        startConnectingAnim();
    }

    /**
     * Lighter re-read used after a successful write. It reuses the existing manager, refreshes
     * only the two alarm flags, and leaves the timers alone.
     */
    private void getLockVoiceSize2() {
        mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onProgress(int stage, String error) {
                if (stage == STAGE_CONNECT_FAIL) {
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                }
            }

            @Override
            public void onSuccess(Object... params) {
                LockStatusInfo lockStatusInfo = (LockStatusInfo) params[2];
                if (lockStatusInfo != null){
                    mLockLocalWarnCheck = lockStatusInfo.getLocal_warn_check();//读取锁端本地报警功能
                    mLockLocalWarnStatus = lockStatusInfo.getLocal_warn();//读取锁端本地报警状态
                }
                // Posts message 5 rather than 1, so only the status toggle is updated and the
                // layout is not swapped.
                mHandler.sendEmptyMessage(UI_MSG_LOCK_UPDATE_LOCAL_WARN_SHOW);
            }

            @Override
            public void onError(int code, String message) {
                // A failed re-read shows the same retry dialog as a failed write.
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
            }
        });
    }


    /**
     * Drops the reference to the current root before initUI inflates and assigns a new one.
     */
    void resetView() {
        mRoot = null;
    }


    /***
     * 界面状态控制
     */
    void initUI(int type) {
        switch (type) {
            case VIEW_TYPE_CONNECT_LOCK:
                // Inflated fresh on each call, so fields bound below always point at the views now
                // on screen.
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);
                setContentView(mRoot);
                tv_process = (TextView) findViewById(R.id.tv_process);
                iv_loading = (ImageView) findViewById(R.id.iv_loading);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                // The back arrow in the title bar closes the screen; other
                                // title-bar clicks are ignored.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                titlebar.setTilte("未关门报警");
                break;
            case VIEW_TYPE_SET_VOICE_SIZE:
                // Settings screen. Each call reinflates it and rebinds its toggles, rows and
                // labels from the current field values.
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_lock_local_warn, null);
                setContentView(mRoot);
                toggle_lock_local_warn_check = (ToggleButton) findViewById(R.id.toggle_lock_local_warn_check);
                toggle_lock_local_warn_status = (ToggleButton) findViewById(R.id.toggle_lock_local_warn_status);
                rl_lock_local_warn_status = (RelativeLayout) findViewById(R.id.rl_lock_local_warn_status);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);

                rl_lock_local_warn_unclose = (RelativeLayout) findViewById(R.id.rl_lock_local_warn_unclose);
                rl_lock_local_warn_unlatched = (RelativeLayout) findViewById(R.id.rl_lock_local_warn_unlatched);
                //判断是否支持未关门,未上锁功能的查看
                if (!DingUtils.isSuportUnCloseWarn(mLockInfo)){
                    // A hidden row keeps its click listener, but it cannot be tapped while it is
                    // GONE.
                    rl_lock_local_warn_unclose.setVisibility(View.GONE);
                }
                if (!DingUtils.isSuportUnLatchWarn(mLockInfo)){
                    rl_lock_local_warn_unlatched.setVisibility(View.GONE);
                }

                rl_lock_local_warn_unclose.setOnClickListener(this);
                rl_lock_local_warn_unlatched.setOnClickListener(this);

                tv_warn_unclose_time = (TextView) findViewById(R.id.tv_warn_unclose_time);
                tv_warn_unlatched_time = (TextView) findViewById(R.id.tv_warn_unlatched_time);
                // A timer of 0 is treated as "not read", so the label keeps its layout default
                // instead of showing 0 seconds.
                if (mUnCloseWarnTime != 0){
                    tv_warn_unclose_time.setText(mUnCloseWarnTime + "秒");
                }
                if (mUnLatchWarnTime != 0){
                    tv_warn_unlatched_time.setText(mUnLatchWarnTime + "秒");
                }

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                titlebar.setTilte("未关门报警");


                // Turning the feature off also hides the status row, because the status only
                // matters while the feature is on.
                if (mLockLocalWarnCheck == 2) {
                    rl_lock_local_warn_status.setVisibility(View.GONE);
                    toggle_lock_local_warn_check.setToggleOff();
                }else if (mLockLocalWarnCheck == 1) {
                    rl_lock_local_warn_status.setVisibility(View.VISIBLE);
                    toggle_lock_local_warn_check.setToggleOn();
                }

                if (mLockLocalWarnStatus == 1) {
                    toggle_lock_local_warn_status.setToggleOn();
                }else if (mLockLocalWarnStatus == 2){
                    toggle_lock_local_warn_status.setToggleOff();
                }

                // Listeners are attached only after the initial setToggleOn/Off calls above, so
                // restoring the saved state does not send writes to the lock.
                toggle_lock_local_warn_check.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if (on) {
                            mLockLocalWarnCheck = 1;
                            rl_lock_local_warn_status.setVisibility(View.VISIBLE);
                        } else {
                            rl_lock_local_warn_status.setVisibility(View.GONE);
                            mLockLocalWarnCheck = 2;
                        }
                        // Write type 3 carries the feature flag. For example, switching it on sets
                        // the field to 1, shows the status row and sends (3, 1).
                        setVoiceSize(3, mLockLocalWarnCheck);
                    }
                });

                toggle_lock_local_warn_status.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if (on) {
                            mLockLocalWarnStatus = 1;
                        } else {
                            mLockLocalWarnStatus = 2;
                        }
                        // Write type 2 carries the status flag, using 1 for on and 2 for off.
                        setVoiceSize(2, mLockLocalWarnStatus);
                    }
                });
                break;
            default:
                break;
        }
    }

    /***
     * 设置锁端本地报警状态
     */
    private void setVoiceSize(final int set_type, final int set_value) {
        // Blocks input while the write runs. Every callback path shown here cancels it except
        // stages other than 6001.
        ProgressUtils.showProgress2(this);
        mYDBleManager.setLockVoiceSize(LockLocalWarnActivity.this, mUuid, set_type, set_value, new YDBleCallback.VoiceSizeCallback() {
            @Override
            public void onStage(int stage, String msg) {
                // A connection failure during the write goes to the retry dialog instead of a
                // toast.
                if (stage == STAGE_CONNECT_FAIL) {
                    ProgressUtils.cancel();
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
                }
            }

            @Override
            public void onSuccess(Object... params) {
                ProgressUtils.cancel();
                // For example, a success for (3, 1) posts message 4, which re-reads the lock
                // through getLockVoiceSize2 and then sets the status toggle via message 5. Values
                // other than 1 or 2 produce no toast.
                if (set_type == 3){
                    if (set_value == 1){
                        // Only enabling the feature triggers the re-read; disabling it just shows
                        // the toast, since the status row is hidden anyway.
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_UPDATE_VOICE_SHOW);
                        mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    }else if (set_value == 2){
                        mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    }
                }else if (set_type == 2){
                    if (set_value == 1){
                        mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    }else if (set_value == 2){
                        mToastCommon.ToastShow(LockLocalWarnActivity.this, R.drawable.toast_style, -1, "设置成功");
                    }
                }
            }
        });
    }


    /**
     * Rotation spinner for the connecting screen. The linear interpolator keeps the speed constant
     * instead of the default ease-in and ease-out.
     */
    private void startConnectingAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (animation != null) {
            iv_loading.startAnimation(animation);
        }
    }

    /**
     * Stops the spinner and marks success. Once mHasConnect is true, it immediately replaces the
     * connecting screen with the settings screen.
     */
    private void showConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");
        // Guards the swap, so this method only changes screens after a connect-success message has
        // set the flag.
        if (mHasConnect) {
            resetView();
            initUI(VIEW_TYPE_SET_VOICE_SIZE);
        }
    }

    /**
     * Leaves the connecting layout in place and shows the failure icon and text on the currently
     * bound views.
     */
    private void showDisConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }


    /***
     * 展示未关门报警时间的弹框
     *
     */
    public void showUncloseTimeDialog() {

        // Bottom-sheet picker with four fixed choices: 10, 15, 20 and 30 seconds.
        final Dialog config_dialog = new Dialog(this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout config_layout = (LinearLayout) inflater.inflate(R.layout.dialog_set_unclose_warntime, null);
        // The oversized minimum width makes the layout as wide as the dialog window allows.
        config_layout.setMinimumWidth(10000);
        Button bt_set_time_10 = (Button) config_layout.findViewById(R.id.bt_set_time_10);
        Button bt_set_time_15 = (Button) config_layout.findViewById(R.id.bt_set_time_15);
        Button bt_set_time_20 = (Button) config_layout.findViewById(R.id.bt_set_time_20);
        Button bt_set_time_30 = (Button) config_layout.findViewById(R.id.bt_set_time_30);
        Button bt_cancel = (Button) config_layout.findViewById(R.id.bt_exitdialog_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the lock is not contacted and the field is not
                // changed.
                config_dialog.dismiss();
            }
        });
        bt_set_time_10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                // Each choice closes the dialog before the write, so the progress indicator is not
                // shown underneath it.
                setUncloseWarnTime(10);
            }
        });
        bt_set_time_15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUncloseWarnTime(15);
            }
        });
        bt_set_time_20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUncloseWarnTime(20);
            }
        });
        bt_set_time_30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUncloseWarnTime(30);
            }
        });

        Window config_window = config_dialog.getWindow();
        WindowManager.LayoutParams config_params = config_window.getAttributes();
        config_params.x = 0;
        config_params.y = -1000;
        // Places the dialog at the bottom of the screen. The attributes are applied before the
        // content is set and the dialog is shown.
        config_params.gravity = Gravity.BOTTOM;
        config_dialog.onWindowAttributesChanged(config_params);
        config_dialog.setContentView(config_layout);
        // Tapping outside closes the dialog without a write, just like Cancel.
        config_dialog.setCanceledOnTouchOutside(true);
        config_dialog.show();
    }

    /***
     * 展示未上锁报警时间的弹框
     *
     */
    public void showUnlatchedTimeDialog() {
        // Same layout logic as the unclose picker, but it inflates the unlatched layout and calls
        // the unlatch setter.
        final Dialog config_dialog = new Dialog(this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout config_layout = (LinearLayout) inflater.inflate(R.layout.dialog_set_unlatched_warntime, null);
        config_layout.setMinimumWidth(10000);
        Button bt_set_time_10 = (Button) config_layout.findViewById(R.id.bt_set_time_10);
        Button bt_set_time_15 = (Button) config_layout.findViewById(R.id.bt_set_time_15);
        Button bt_set_time_20 = (Button) config_layout.findViewById(R.id.bt_set_time_20);
        Button bt_set_time_30 = (Button) config_layout.findViewById(R.id.bt_set_time_30);
        Button bt_cancel = (Button) config_layout.findViewById(R.id.bt_exitdialog_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
            }
        });
        bt_set_time_10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                // As in the unclose dialog, the value passed is the timer in seconds.
                setUnLatchWarnTime(10);
            }
        });
        bt_set_time_15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUnLatchWarnTime(15);
            }
        });
        bt_set_time_20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUnLatchWarnTime(20);
            }
        });
        bt_set_time_30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config_dialog.dismiss();
                setUnLatchWarnTime(30);
            }
        });

        Window config_window = config_dialog.getWindow();
        WindowManager.LayoutParams config_params = config_window.getAttributes();
        config_params.x = 0;
        config_params.y = -1000;
        config_params.gravity = Gravity.BOTTOM;
        config_dialog.onWindowAttributesChanged(config_params);
        config_dialog.setContentView(config_layout);
        config_dialog.setCanceledOnTouchOutside(true);
        config_dialog.show();
    }

    /***
     * 设置未关门报警时间
     * @param warntime 单位秒
     */
    private void setUncloseWarnTime(final int warntime) {
        // The progress indicator is shown first, then the chosen seconds are stored so the success
        // message can print them.
        ProgressUtils.showProgress2(this);
        mUnCloseWarnTime = warntime;
        // Mode 1 selects the door-not-closed timer, while setUnLatchWarnTime uses mode 2 for the
        // same call.
        mYDBleManager.setLockWarnTime(LockLocalWarnActivity.this, mUuid, warntime, 1, new YDBleCallback.LookWarnTimeCallback() {
            @Override
            public void onStage(int stage, String msg) {
                // Any stage report ends the progress indicator; only stage 6001 also opens the
                // retry dialog.
                ProgressUtils.cancel();
                if (stage == STAGE_CONNECT_FAIL) {
                    ProgressUtils.cancel();
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
                }
            }

            @Override
            public void onSuccess(Object... params) {
                ProgressUtils.cancel();
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_SUCESS);
            }

            @Override
            public void onFail(int code, String msg) {
                ProgressUtils.cancel();
                // On failure only a red toast is shown and the label keeps its previous text.
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_UNCLOSE_WARNTIME_FAIL);
            }
        });
    }

    /***
     * 设置未上锁报警时间
     */
    private void setUnLatchWarnTime(final int warntime) {
        // The value from the unlatch dialog (seconds) is stored and later shown with the seconds
        // suffix.
        mUnLatchWarnTime = warntime;
        // Same flow as the unclose setter, with mode 2 and its own success and failure message
        // codes.
        ProgressUtils.showProgress2(this);
        mYDBleManager.setLockWarnTime(LockLocalWarnActivity.this, mUuid, warntime, 2, new YDBleCallback.LookWarnTimeCallback() {
            @Override
            public void onStage(int stage, String msg) {
                // Any stage report closes the progress indicator; stage 6001 also opens the
                // connection-failed dialog.
                ProgressUtils.cancel();
                if (stage == STAGE_CONNECT_FAIL) {
                    ProgressUtils.cancel();
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
                }
            }

            @Override
            public void onSuccess(Object... params) {
                ProgressUtils.cancel();
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_UNLATCH_WARNTIME_SUCESS);
            }

            @Override
            public void onFail(int code, String msg) {
                ProgressUtils.cancel();
                // The label is updated only on success, so after a failure it keeps showing the
                // previous timer.
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_UNLATCH_WARNTIME_FAIL);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two timer rows on the settings screen register this activity as their click
        // listener; any other view id is ignored.
        switch (view.getId()) {
            case R.id.rl_lock_local_warn_unclose:
                showUncloseTimeDialog();
                break;
            case R.id.rl_lock_local_warn_unlatched:
                showUnlatchedTimeDialog();
                break;
            default:
                break;
        }
    }
}
