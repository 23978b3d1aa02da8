/*
 * Shows a lock's basic settings screen: it reads the lock status over Bluetooth through the
 * YDBleManager singleton, then lets the user flip the chaotic-password toggle or open the wake-up,
 * backlight and voice screens, each given the lock uuid. The Bluetooth callbacks post message
 * codes to mUIHandler, and handleMessage turns each code into one view state for showBackLockView,
 * which keeps widget changes in one place. mLockChaoticPassword is written by the status read and
 * read when the toggle is drawn. mNotFirstConnect chooses which failure text appears.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

public class LockBasicsSettingActivity extends BaseActivity{

    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;
    @BindView(R.id.rl_lock_back_light)
    RelativeLayout rl_lock_back_light;
    @BindView(R.id.rl_lock_chaotic_password)
    RelativeLayout rl_lock_chaotic_password;
    @BindView(R.id.progress_lock_chaotic_password)
    ProgressBar progress_lock_chaotic_password;
    @BindView(R.id.tv_lock_chaotic_password_fail)
    TextView tv_lock_chaotic_password_fail;
    @BindView(R.id.toggle_lock_chaotic_password)
    ToggleButton toggle_lock_chaotic_password;
    @BindView(R.id.fl_toggle_lock_chaotic_password)
    FrameLayout fl_toggle_lock_chaotic_password;
    @BindView(R.id.progress_lock_chaotic_password_toggle_right)
    ProgressBar progress_lock_chaotic_password_toggle_right;
    @BindView(R.id.progress_lock_chaotic_password_toggle_left)
    ProgressBar progress_lock_chaotic_password_toggle_left;
    @BindView(R.id.tv_lock_chaotic_password_fail_to_right)
    LinearLayout tv_lock_chaotic_password_fail_to_right;

    /**
     * Lock identifier taken from the launching intent's "uuid" extra; it is passed to every
     * YDBleManager call and to each sub-screen.
     */
    private String mUuid;
    /**
     * Set to true by the first successful status read and never reset here, so a read failure
     * after that shows state 2 rather than state 1.
     */
    private boolean mNotFirstConnect = false;
    /**
     * Message codes for mUIHandler; handleMessage maps each one to a single showBackLockView
     * state.
     */
    private static final int UI_MSG_GET_LOCK_STATUS_SUCCESS = 4;
    private static final int UI_MSG_GET_LOCK_STATUS_FAILED = 5;
    private static final int UI_MSG_SET_LOCK_STATUS_SUCCESS = 6;
    private static final int UI_MSG_SET_LOCK_STATUS_FAILED = 7;
    private static final int UI_MSG_CONNECT_LOCK = 9;

    /**
     * Chaotic-password value read from the lock: 2 draws the toggle off and any other value draws
     * it on. It stays at 2 if the first read returns no LockStatusInfo.
     */
    private int mLockChaoticPassword = 2;//乱序密码 默认是关闭

    private ToastCommon mToastCommon;
    private YDBleManager mYDBleManager;
    /**
     * Taken from the "lockinfo" extra and used only to decide whether the wake-up row is shown.
     */
    private LockInfo mLockInfo;
    @BindView(R.id.rl_set_wakeup_model)
    RelativeLayout rl_set_wakeup_model;

    /**
     * 更新UI
     */
    private Handler mUIHandler = new Handler(){
        // The Handler is built with the no-argument constructor while the activity is constructed,
        // so it is bound to the main looper, and view updates requested from BLE callbacks run
        // there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_GET_LOCK_STATUS_SUCCESS://获取门锁信息成功
                    showBackLockView(3);
                    break;
                case UI_MSG_GET_LOCK_STATUS_FAILED:
                    // Example: the screen opens and the read fails, giving state 1; a retry
                    // succeeds; a later retry fails, giving state 2.
                    if(mNotFirstConnect){
                        showBackLockView(2);
                    }else{
                        showBackLockView(1);
                    }
                    break;
                case UI_MSG_SET_LOCK_STATUS_SUCCESS://配置门锁数据成功
                    showBackLockView(4);

                    break;
                case UI_MSG_SET_LOCK_STATUS_FAILED://配置门锁数据失败
                    // A failed write falls back to state 2, which hides the toggle, so the user
                    // must redo the status read before changing the setting again.
                    showBackLockView(2);

                    break;
                case UI_MSG_CONNECT_LOCK://开始连接门锁
                    showBackLockView(0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_basics_setting);
        // Binding must happen after setContentView and before initView, because initView and the
        // first status read already touch bound views.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        mYDBleManager = YDBleManager.getInstance();
        // Set up with this lock's uuid before initView starts the first status read.
        mYDBleManager.initialize4C(this,mUuid);

        initView();
    }


    private void initView(){
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        if(DingUtils.showSetWakeUptype(mLockInfo)){
            rl_set_wakeup_model.setVisibility(View.VISIBLE);
        }else {
            rl_set_wakeup_model.setVisibility(View.GONE);
        }
        mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; other title-bar actions do nothing here.
                int id = view.getId();
                if (id == R.id.iv_left) {
                    finish();
                }
            }
        });
        // First status read; it shows the connecting state at once.
        getLockStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 进入wakeup设置
     */
    @OnClick(R.id.rl_set_wakeup_model)
    public void  enterLockWakeUpModel(){
        Intent intent = new Intent(this, LockWakeUpModelSettingActivity.class);
        intent.putExtra("uuid",mUuid);
        startActivity(intent);
    }
    /**
     * 进入门锁背光调节页面
     */
    @OnClick(R.id.rl_lock_back_light)
    public void enterLockBackLight(){
        Intent intent = new Intent(this, LockBacklightAdjustActivity.class);
        intent.putExtra("uuid",mUuid);
        startActivity(intent);
    }
    /**
     * 设置门锁音量
     */
    @OnClick(R.id.rl_set_lock_voice)
    public void setLockVoiceSize(){
        Intent intent = new Intent(this, LockVoiceSetF3Activity.class);
        intent.putExtra("uuid",mUuid);
        // Forwards the lock_model extra this screen was started with, which is null if that extra
        // is absent.
        intent.putExtra("lock_model",getIntent().getStringExtra("lock_model"));
        startActivity(intent);
    }
    /**
     * 设置乱序密码
     */
    @OnClick(R.id.toggle_lock_chaotic_password)
    public void setLockChaoticPassword(){
        // No write to the lock happens here; writes are made in the OnToggleChanged listener
        // attached in state 3.
        toggle_lock_chaotic_password.toggle(true);
    }
    /**
     * 点击重新去门锁的基础配置
     */
    @OnClick({R.id.tv_lock_chaotic_password_fail,R.id.tv_lock_chaotic_password_fail_to_right})
    public void getBackStatus(){
        // Both retry views land here and rerun the full read, starting again from the connecting
        // state.
        getLockStatus();
    }

    /**
     * 获取门锁信息
     */
    private void getLockStatus(){
        // Posted before the request, so the row shows the connecting spinner while the read is
        // pending.
        mUIHandler.sendEmptyMessage(UI_MSG_CONNECT_LOCK);
        mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... value) {
                mNotFirstConnect = true;
                // Expects a LockStatusInfo as the third callback value; an array shorter than
                // three throws, and a null info keeps the previous setting.
                LockStatusInfo info = (LockStatusInfo) value[2];
                if(info!=null){
                    mLockChaoticPassword = info.getChaotic_password();//乱序密码
                }
                mUIHandler.sendEmptyMessage(UI_MSG_GET_LOCK_STATUS_SUCCESS);
            }

            @Override
            public void onProgress(int stage, String msg) {
                // Stage 6001 is the only progress stage treated as a failure; other stages are
                // ignored.
                if(stage==6001){
                    mUIHandler.sendEmptyMessage(UI_MSG_GET_LOCK_STATUS_FAILED);
                }
            }

            @Override
            public void onError(int error_code, String error_msg) {
                // Every error code posts the same failure message, so the text shown depends only
                // on mNotFirstConnect.
                mUIHandler.sendEmptyMessage(UI_MSG_GET_LOCK_STATUS_FAILED);
            }
        });
    }

    /**
     * 更新门锁设置界面的UI
     * 0无状态，刚进入，或者开始连接门锁
     * 1门锁不在附近，需要点击重新去获取门锁信息
     * 2门锁蓝牙连接失败，需要重新连接
     * 3门锁蓝牙连接成功，可以配置数据了
     * 4设置门锁回音或背光成功
     * 5无操作状态
     */
    private void showBackLockView(int status){
        // Each state first checks that the chaotic-password row is visible and changes nothing
        // when it is hidden. States 0 to 2 hide the toggle and show the tappable retry text in
        // different wording and colour. State 3 shows the toggle. State 4 hides only the spinners.
        // State 5 and any other value fall through with no effect.
        switch (status){
            case 0:
                if(rl_lock_chaotic_password.getVisibility()==View.VISIBLE) {
                    progress_lock_chaotic_password.setVisibility(View.VISIBLE);
                    tv_lock_chaotic_password_fail_to_right.setVisibility(View.VISIBLE);
                    tv_lock_chaotic_password_fail.setVisibility(View.VISIBLE);
                    fl_toggle_lock_chaotic_password.setVisibility(View.GONE);
                    toggle_lock_chaotic_password.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail.setText("连接门锁蓝牙");
                    tv_lock_chaotic_password_fail.setTextColor(getResources().getColor(R.color.text_color_black1));
                }
                break;
            case 1:
                if(rl_lock_chaotic_password.getVisibility()==View.VISIBLE) {
                    progress_lock_chaotic_password.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail_to_right.setVisibility(View.VISIBLE);
                    tv_lock_chaotic_password_fail.setVisibility(View.VISIBLE);
                    fl_toggle_lock_chaotic_password.setVisibility(View.GONE);
                    toggle_lock_chaotic_password.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail.setText("门锁不在附近");
                    tv_lock_chaotic_password_fail.setTextColor(getResources().getColor(R.color.text_color_yellow));
                }
                break;
            case 2:
                if(rl_lock_chaotic_password.getVisibility()==View.VISIBLE) {
                    progress_lock_chaotic_password.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail_to_right.setVisibility(View.VISIBLE);
                    tv_lock_chaotic_password_fail.setVisibility(View.VISIBLE);
                    fl_toggle_lock_chaotic_password.setVisibility(View.GONE);
                    toggle_lock_chaotic_password.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail.setText("连接断开，点击重试");
                    tv_lock_chaotic_password_fail.setTextColor(getResources().getColor(R.color.text_color_yellow));
                }
                break;
            case 3:
                if(rl_lock_chaotic_password.getVisibility()==View.VISIBLE) {
                    progress_lock_chaotic_password.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail_to_right.setVisibility(View.GONE);
                    tv_lock_chaotic_password_fail.setVisibility(View.GONE);
                    fl_toggle_lock_chaotic_password.setVisibility(View.VISIBLE);
                    toggle_lock_chaotic_password.setVisibility(View.VISIBLE);
                    progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                    // Example: a value of 2 sets the toggle off, while 1, or any other value such
                    // as 0, sets it on.
                    if (mLockChaoticPassword == 2) toggle_lock_chaotic_password.setToggleOff();
                    else toggle_lock_chaotic_password.setToggleOn();

                    // The listener is set again on every successful read. On calls
                    // setLockBackStatus(5,1) and shows the right spinner; off calls (5,2) and
                    // shows the left spinner. A later state 4 or state 2 removes the spinner.
                    toggle_lock_chaotic_password.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                        @Override
                        public void onToggle(boolean on) {
                            if (on) {
                                setLockBackStatus(5,1);
                                progress_lock_chaotic_password_toggle_right.setVisibility(View.VISIBLE);
                                progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                            } else {
                                setLockBackStatus(5,2);
                                progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                                progress_lock_chaotic_password_toggle_left.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
                break;
            case 4:
                if(rl_lock_chaotic_password.getVisibility()==View.VISIBLE) {
                    // After a successful write the toggle keeps its new position and only the
                    // pending spinner is hidden; mLockChaoticPassword is not updated until the
                    // next read.
                    progress_lock_chaotic_password_toggle_right.setVisibility(View.GONE);
                    progress_lock_chaotic_password_toggle_left.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 设置回音 或背光
     * @param lock_status_set_type
     * 5 t_lock_chaotic_password    乱序密码 1开启 2关闭
     */
    private void setLockBackStatus(final int lock_status_set_type,final int status){

        // This callback overrides only onStage and onSuccess, so the spinner stays up until either
        // stage 6001 reports a failure or the write succeeds.
        mYDBleManager.setLockVoiceSize(this, mUuid,lock_status_set_type ,status, new YDBleCallback.VoiceSizeCallback() {

            @Override
            public void onStage(int stage, String msg) {

                if(stage==6001){
                    mUIHandler.sendEmptyMessage(UI_MSG_SET_LOCK_STATUS_FAILED);
                }
            }

            @Override
            public void onSuccess(Object... value) {
                // The toast is shown directly from the callback before the success message is
                // posted, and only for type 5; its text follows the requested status.
                if(lock_status_set_type==5){
                    if(status==1){
                        mToastCommon.ToastShow(LockBasicsSettingActivity.this,R.drawable.toast_style,-1,"乱序密码开启成功");
                    }else{
                        mToastCommon.ToastShow(LockBasicsSettingActivity.this,R.drawable.toast_style,-1,"乱序密码关闭成功");
                    }
                }
                mUIHandler.sendEmptyMessage(UI_MSG_SET_LOCK_STATUS_SUCCESS);
            }
        });

    }
}
