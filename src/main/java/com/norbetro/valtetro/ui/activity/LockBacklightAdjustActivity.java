/*
 * Shows a lock's backlight level over Bluetooth LE and lets the user change it, in two screens
 * that share one activity. On each resume, getLockVoiceSize reads the lock status and starts a
 * spinner. Its callbacks post codes to mHandler. On success the handler swaps in the adjust
 * screen, which is built from the level last read. On failure it rebuilds the connect screen and
 * shows a dialog. Toggle and seek bar changes write mLockBackLightSize first and then call
 * setVoiceSize, which sends that field to the lock.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

/**
 * 门锁背光调节
 */

public class LockBacklightAdjustActivity extends BaseActivity
{
    /**
     * Layout selectors for initUI: the connecting screen with a spinner, or the adjust screen with
     * a toggle and a seek bar.
     */
    private static final int VIEW_TYPE_CONNECT_LOCK = 1;
    private static final int VIEW_TYPE_SET_VOICE_SIZE = 2;

    /**
     * Codes posted to mHandler by the Bluetooth callbacks so that screen changes run through the
     * handler rather than directly inside the callback.
     */
    private static final int UI_MSG_LOCK_CONNECT_SUCCESS = 1;             //门锁连接成功
    private static final int UI_MSG_LOCK_CONNECT_FAIL = 2;                 //门锁连接失败
    private static final int UI_MSG_LOCK_SET_VOICE_FAIL= 3;                //门锁设置失败
    private static final int UI_MSG_LOCK_UPDATE_VOICE_SHOW = 4;           //亮度级别更新

    private RelativeLayout mRoot;                           // 根布局元素
    TextView tv_process;
    ImageView iv_loading;
    CustomTitlebar titlebar;

    SeekBar id_seekBar;                                               //进度条
    ToggleButton toggle_app_back_light_adjust;                        //开关背光按钮
    FrameLayout fl_seekBar_back_light_adjust;
    RelativeLayout ll_back_light_adjust;

    private ToastCommon mToastCommon;                       // Toast

    private YDBleManager mYDBleManager;                     //蓝牙操作对象

    private String mUuid;                                   //门锁标识

    /**
     * Backlight level, shared by the toggle, the seek bar and the write to the lock: 0 goes with
     * the toggle shown on and a locked seek bar, and 1 to 4 map to seek bar positions 0, 40, 80
     * and 120.
     */
    private int mLockBackLightSize;                         //门锁背光亮度

    /**
     * Set only on a successful read; showConnected swaps screens only when it is true.
     */
    private boolean mHasConnect;                             //蓝牙是否连接

    private int mViewType = VIEW_TYPE_CONNECT_LOCK;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * branch below runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case UI_MSG_LOCK_CONNECT_SUCCESS:

                    // The flag must be set before showConnected, which checks it before building
                    // the adjust screen.
                    mHasConnect = true;

                    showConnected();

                    break;

                case UI_MSG_LOCK_CONNECT_FAIL: // 蓝牙连接失败
                    resetView();

                    initUI(VIEW_TYPE_CONNECT_LOCK);

                    showDisConnected();

                    // Building a dialog for an activity that is already closing is skipped; the
                    // connect screen has already been reset above.
                    if(isFinishing()) {
                        return;
                    }

                    DialogUtils utils = new DialogUtils(LockBacklightAdjustActivity.this);

                    utils.setTitle(getString(R.string.title_hint));
                    utils.setContent("蓝牙连接失败，请返回重试");

                    utils.setOkBtnText(getString(R.string.ok));
                    utils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {

                            // Confirming a failed connection closes the screen rather than
                            // retrying.
                            finish();
                        }
                    });
                    utils.show();


                    break;
                case UI_MSG_LOCK_SET_VOICE_FAIL: { // 门锁亮度设置失败

                    resetView();

                    initUI(VIEW_TYPE_CONNECT_LOCK);

                    showDisConnected();

                    DialogUtils failUtils = new DialogUtils(LockBacklightAdjustActivity.this);

                    failUtils.setTitle(getString(R.string.title_hint));
                    failUtils.setContent("蓝牙连接失败，请返回重试");

                    failUtils.setOkBtnText(getString(R.string.ok));
                    // Unlike a failed connection, confirming a failed write rebuilds the connect
                    // screen and reads the lock again.
                    failUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            resetView();

                            initUI(VIEW_TYPE_CONNECT_LOCK);
                            // 重新读取门锁信息
                            getLockVoiceSize();
                        }
                    });
                    failUtils.show();

                    break;
                }

                case UI_MSG_LOCK_UPDATE_VOICE_SHOW:
                    // Only level 2 is handled here, and only the toggle-off path sends this code;
                    // it sets level 2, so the bar moves to 40.
                    if (mLockBackLightSize == 2) {
                        id_seekBar.setProgress(40);
                    }

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(LockBacklightAdjustActivity.this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_connect_lock);
        mToastCommon = ToastCommon.createToastConfig();

        // Lock id, passed to every Bluetooth call; a missing extra is passed on as null.
        mUuid = getIntent().getStringExtra("uuid");

        // Builds the connecting screen once more, replacing the layout set just above with a new
        // inflation whose views are then looked up.
        initUI(mViewType);

    }

    @Override
    protected void onResume() {
        // The read runs on every resume, not only the first.
        super.onResume();

        // 读取门锁信息
        getLockVoiceSize();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Reads the lock status and stores its backlight value; the outcome arrives only through
     * mHandler. On a device without Bluetooth LE support nothing is read, mYDBleManager stays
     * unset and only the spinner starts.
     */
    private void getLockVoiceSize() {
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            mYDBleManager = YDBleManager.getInstance();
            mYDBleManager.initialize4C(this, mUuid);

            mYDBleManager.getLockInfo(LockBacklightAdjustActivity.this, mUuid, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // The status is taken from the third result element; a null status posts
                    // nothing, so the connecting screen stays as it is.
                    LockStatusInfo array = (LockStatusInfo)result[2];

                    if(array != null) {
                        mLockBackLightSize = array.getBack_light();

                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg){
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                }

                @Override
                public void onProgress(int stage, String errorMsg) {

                    // Stage 6001 is handled the same as onError, with the connect-failure code.
                    if(stage == 6001) {
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                    }
                }
            });
        }

        // Runs on every call, including the retry after a failed write.
        startConnectingAnim();

    }

    /**
     * Only drops the root reference; the old views go away when initUI calls setContentView with a
     * newly inflated layout.
     */
    void resetView() {
        mRoot = null;
    }

    /**
     * Each call inflates a new layout and looks up the view fields again, so fields found for the
     * other screen keep pointing at views that are no longer shown.
     */
    void initUI(int type) {

        switch (type) {
            case VIEW_TYPE_CONNECT_LOCK :
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_connect_lock, null);

                setContentView(mRoot);

                tv_process = (TextView)findViewById(R.id.tv_process);
                iv_loading = (ImageView)findViewById(R.id.iv_loading);

                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId())
                        {
                            case R.id.iv_left:{

                                finish();
                                break;

                            }
                            default:
                                break;
                        }
                    }
                });

                titlebar.setTilte("背光调节");

                break;

            case VIEW_TYPE_SET_VOICE_SIZE:
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_lock_back_light_adjust, null);

                setContentView(mRoot);


                id_seekBar = (SeekBar) findViewById(R.id.id_seekBar);
                toggle_app_back_light_adjust = (ToggleButton) findViewById(R.id.toggle_app_back_light_adjust);
                fl_seekBar_back_light_adjust = (FrameLayout) findViewById(R.id.fl_seekBar_back_light_adjust);
                ll_back_light_adjust = (RelativeLayout) findViewById(R.id.ll_back_light_adjust);


                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                                       @Override
                                       public void performAction(View view) {
                                           switch (view.getId()) {
                                               case R.id.iv_left: {

                                                   finish();
                                                   break;

                                               }
                                               default:
                                                   break;
                                           }
                                       }
                                   }
                );

                titlebar.setTilte("背光调节");

                // 拖动进度条并不是立即设置，而是抬手时设置
                if (mLockBackLightSize == 0) {
                    // Initial state comes from the level read from the lock, for example level 3
                    // gives an enabled bar at 80 with the toggle off.
                    setSeekBarClickable(false);
                    toggle_app_back_light_adjust.setToggleOn();
                } else {
                    setSeekBarClickable(true);
                    toggle_app_back_light_adjust.setToggleOff();
                    if (mLockBackLightSize == 1){
                        id_seekBar.setProgress(0);
                    } else if (mLockBackLightSize == 2){
                        id_seekBar.setProgress(40);
                    } else if (mLockBackLightSize == 3){
                        id_seekBar.setProgress(80);
                    } else if (mLockBackLightSize == 4){
                        id_seekBar.setProgress(120);
                    }
                }
                // 背光开关按钮
                toggle_app_back_light_adjust.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    // The toggle only picks a level, 0 for on and 2 for off, and the result is
                    // sent at once; the seek bar state changes only after the lock confirms.
                    @Override
                    public void onToggle(boolean booleanValue) {
                        if (booleanValue) { // 开
                            mLockBackLightSize = 0;
                        } else { // 关
                            mLockBackLightSize = 2;
                        }

                        setVoiceSize(1);

                    }
                });

                //seekbar调节
                id_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_default));

                        // Snaps the thumb to the stop for the level set while dragging, for
                        // example a release at 55 gives level 2 and a position of 40, before the
                        // write.
                        if (mLockBackLightSize == 1){
                            id_seekBar.setProgress(0);
                        } else if (mLockBackLightSize == 2){
                            id_seekBar.setProgress(40);
                        } else if (mLockBackLightSize == 3){
                            id_seekBar.setProgress(80);
                        } else if (mLockBackLightSize == 4){
                            id_seekBar.setProgress(120);
                        }

                        setVoiceSize(0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_pressed));

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Maps positions to levels: 0 to 20 is level 1, 21 to 60 is 2, 61 to 100
                        // is 3, and above 100 is 4. It also fires on programmatic setProgress
                        // calls, not only on user drags.
                        if (progress <= 20) {
                            mLockBackLightSize = 1;
                        } else if (progress > 20 && progress <= 60) {
                            mLockBackLightSize = 2;
                        } else if (progress > 60 && progress <= 100) {
                            mLockBackLightSize = 3;
                        } else if (progress > 100) {
                            mLockBackLightSize = 4;
                        }


                    }
                });


                break;
        }

    }


    /**
     * Sends mLockBackLightSize to the lock with a progress dialog shown; type 1 marks a toggle
     * change and 0 a seek bar release. Only the adjust screen calls it, and that screen exists
     * only after a read succeeded, so mYDBleManager is set by then.
     */
    private void setVoiceSize(final int type) {
        ProgressUtils.showProgress2(LockBacklightAdjustActivity.this);
        mYDBleManager.setLockVoiceSize(LockBacklightAdjustActivity.this, mUuid, 4, mLockBackLightSize, new YDBleCallback.VoiceSizeCallback() {
            @Override
            public void onSuccess(Object... result) {

                // The seek bar is moved only for toggle changes, because after a drag the bar
                // already sits at the snapped stop.
                if (type == 1) { // 通过开关设置

                    mHandler.sendEmptyMessage(UI_MSG_LOCK_UPDATE_VOICE_SHOW);
                }

                // Level 0 locks the seek bar and any other level unlocks it, matching the toggle
                // state.
                if (mLockBackLightSize == 0) {

                    setSeekBarClickable(false);
                } else {

                    setSeekBarClickable(true);
                }

                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockBacklightAdjustActivity.this, R.drawable.toast_style, -1, "门锁亮度设置成功");
            }

            @Override
            public void onStage(int stage, String errorMsg){

                // Stage 6001 here closes the progress dialog and reports a failed write; no other
                // stage changes the UI.
                if(stage == 6001) {

                    ProgressUtils.cancel();
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);

                }

            }

        });
    }

    /**
     * Spins the loading image from the most recent connect-screen lookup with a linear rotate
     * animation.
     */
    private void startConnectingAnim() {

        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        if (loadingAnimation != null) {
            iv_loading.startAnimation(loadingAnimation);
        }
    }

    /**
     * Shows success on the connect screen, then replaces it with the adjust screen once a read has
     * succeeded.
     */
    private void showConnected() {

        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");

        if (mHasConnect) {
            resetView();
            initUI(VIEW_TYPE_SET_VOICE_SIZE);
        }
    }

    /**
     * Stops the spinner and shows the failure icon and text on whatever views were last looked up
     * on the connect screen.
     */
    private void showDisConnected() {

        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }

    /**
     * Enables or disables every kind of input on the bar and swaps its thumb image. When enabled,
     * the bar is also moved to the stop for the current level.
     */
    private void setSeekBarClickable(boolean clickable) {
        if (clickable) {

            id_seekBar.setClickable(true);
            id_seekBar.setEnabled(true);
            id_seekBar.setSelected(true);
            id_seekBar.setFocusable(true);

            Drawable drawable = getResources().getDrawable(R.drawable.lock_voice_set_seekbar_thumb);
            id_seekBar.setThumb(drawable);

            if (mLockBackLightSize == 1){
                id_seekBar.setProgress(0);
            } else if (mLockBackLightSize == 2){
                id_seekBar.setProgress(40);
            } else if (mLockBackLightSize == 3){
                id_seekBar.setProgress(80);
            } else if (mLockBackLightSize == 4){
                id_seekBar.setProgress(120);
            }

        } else {

            id_seekBar.setClickable(false);
            id_seekBar.setEnabled(false);
            id_seekBar.setSelected(false);
            id_seekBar.setFocusable(false);

            Drawable drawable = getResources().getDrawable(R.mipmap.lock_seekbar_thumbd_disable);
            id_seekBar.setThumb(drawable);

            // setProgress(0) fires onProgressChanged, which would overwrite the level with 1, so a
            // level of 0 is saved and put back to keep the toggle-on state.
            int size = mLockBackLightSize;
            id_seekBar.setProgress(0);
            mLockBackLightSize = size;
        }
    }

}
