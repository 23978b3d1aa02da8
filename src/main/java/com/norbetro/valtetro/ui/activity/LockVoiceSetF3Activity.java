/*
 * Connects to the lock named by the "uuid" extra, reads its voice volume, and then swaps the
 * connecting screen for a volume-setting screen. getLockVoiceSize starts the read through
 * YDBleManager and spins a loading icon. Its callbacks post messages to mHandler: on success the
 * volume layout is built, and on failure the connect layout comes back with a dialog. On the
 * volume screen, the two toggles and the seek bar write mLockVoiceSize and call setVoiceSize,
 * which sends that value to the lock. mLockVoiceSize is the state every part shares: 0, 7 and 14
 * are levels, 100 is silent and 101 is auto.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

public class LockVoiceSetF3Activity extends BaseActivity {
    private static final int VIEW_TYPE_CONNECT_LOCK = 1;//连接设备界面
    private static final int VIEW_TYPE_SET_VOICE_SIZE = 2;//设置音量界面
    /**
     * Only onCreate reads this, so the first layout is always the connect view; later layout
     * changes call initUI directly.
     */
    private int mViewType = VIEW_TYPE_CONNECT_LOCK;

    /**
     * BLE callbacks post these codes to mHandler rather than touching views themselves.
     */
    private static final int UI_MSG_LOCK_CONNECT_SUCCESS = 1;//连接成功
    private static final int UI_MSG_LOCK_CONNECT_FAIL = 2;//连接失败
    private static final int UI_MSG_LOCK_SET_VOICE_FAIL = 3;//设置音量失败
    private static final int UI_MSG_LOCK_UPDATE_VOICE_SHOW = 4;//设置音量成功

    private RelativeLayout mRoot;
    CustomTitlebar titlebar;

    TextView tv_process;
    ImageView iv_loading;
    SeekBar id_seekBar;
    ToggleButton toggle_app_set_voice;
    FrameLayout framelayout_seekBar;
    RelativeLayout ll_voice_set_f3,ll_voice_set_f3_auto;
    ToggleButton toggle_app_set_voice_auto;

    private YDBleManager mYDBleManager;
    private String mUuid;
    private String mLockModel;
    /**
     * The seek bar maps 0 to progress 100, 7 to 50 and 14 to 0. 100 and 101 are set by the
     * toggles, and any other value leaves the progress as it was.
     */
    private int mLockVoiceSize;//音量  14 低  7 中  0 高

    private ToastCommon mToastCommon;

    /**
     * Only mHandler sets this, on a successful read, and nothing clears it afterwards.
     */
    private boolean mHasConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // initUI below inflates this same layout again and replaces it, binding the widget fields
        // to the new views.
        setContentView(R.layout.activity_connect_lock);
        mToastCommon = ToastCommon.createToastConfig();
        // Both extras are read once. A missing extra leaves the field null, and that null is
        // handed to the BLE calls unchanged.
        mUuid = getIntent().getStringExtra("uuid");
        mLockModel = getIntent().getStringExtra("lock_model");
        initUI(mViewType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground runs a fresh read, so the volume screen is rebuilt from
        // the lock's current value.
        getLockVoiceSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    private void getLockVoiceSize(){
        // Without BLE support no read starts and no message reaches mHandler, so only the spinner
        // runs.
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            mYDBleManager = YDBleManager.getInstance();
            // The manager is initialized for this uuid before getLockInfo is called on it.
            mYDBleManager.initialize4C(this, mUuid);
            mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... args) {
                    // The first result argument is unboxed as an int and stored before the message
                    // is posted, so the handler reads the new value.
                    mLockVoiceSize = (int) args[0];
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                }

                @Override
                public void onError(int code, String msg) {
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);

                }

                @Override
                public void onProgress(final int progress, String msg) {
                    // A progress code of 6001 is handled as a connection failure, the same as
                    // onError; every other progress code is ignored.
                    if (progress == 6001) {
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                    }
                }

            });
        }
        // This relies on iv_loading having been bound by the connect layout in initUI.
        startConnectingAnim();
    }

    /**
     * Only mRoot is cleared; the widget fields keep their old views until initUI binds them again.
     */
    void resetView(){
        mRoot=null;
    }
    /**
     * Each call inflates a whole layout and sets it as content, then binds the fields with
     * findViewById and attaches new listeners. The title bar's left icon finishes the activity.
     */
    void initUI(int viewType){
        switch (viewType){
            case VIEW_TYPE_CONNECT_LOCK:
                // Inflating with a null parent ignores the root's layout params, and the cast
                // needs the layout's root to be a RelativeLayout.
                mRoot = (RelativeLayout) LayoutInflater.from(LockVoiceSetF3Activity.this).inflate(R.layout.activity_connect_lock, null);
                setContentView(mRoot);

                tv_process = (TextView)findViewById(R.id.tv_process);
                iv_loading = (ImageView)findViewById(R.id.iv_loading);

                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()){
                            case R.id.iv_left:
                                finish();
                                break;
                        }
                    }
                });
                titlebar.setTilte("设备音量");

                break;

            case VIEW_TYPE_SET_VOICE_SIZE:
                mRoot = (RelativeLayout) LayoutInflater.from(LockVoiceSetF3Activity.this).inflate(R.layout.activity_lock_voice_set_f3, null);
                setContentView(mRoot);

                id_seekBar = (SeekBar)findViewById(R.id.id_seekBar);
                toggle_app_set_voice = (ToggleButton)findViewById(R.id.toggle_app_set_voice);
                framelayout_seekBar = (FrameLayout)findViewById(R.id.framelayout_seekBar);
                ll_voice_set_f3 = (RelativeLayout)findViewById(R.id.ll_voice_set_f3);
                ll_voice_set_f3_auto = (RelativeLayout)findViewById(R.id.ll_voice_set_f3_auto);
                toggle_app_set_voice_auto = (ToggleButton)findViewById(R.id.toggle_app_set_voice_auto);
                titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()){
                            case R.id.iv_left:
                                finish();
                                break;
                        }
                    }
                });
                titlebar.setTilte("设备音量");

                //显示锁音量
                if (mLockVoiceSize == 100) {//100 无声  101 自动
                    framelayout_seekBar.setVisibility(View.GONE);
                    ll_voice_set_f3_auto.setVisibility(View.GONE);
                    toggle_app_set_voice.setToggleOff();
                }else if(mLockVoiceSize == 101){
                    ll_voice_set_f3_auto.setVisibility(View.VISIBLE);
                    toggle_app_set_voice_auto.setToggleOn();
                    ll_voice_set_f3.setVisibility(View.VISIBLE);
                    framelayout_seekBar.setVisibility(View.VISIBLE);
                    // Disabling also resets the progress to 0, so in auto mode the bar shows an
                    // empty, grayed position.
                    setSeekBarClickable(false);
                } else{
                    setSeekBarClickable(true);
                    framelayout_seekBar.setVisibility(View.VISIBLE);
                    //只有C09的门锁才显示自动音量
                    if(TextUtils.equals(mLockModel, "DSL-C09")){
                        ll_voice_set_f3_auto.setVisibility(View.VISIBLE);
                    }
                    toggle_app_set_voice.setToggleOn();
                    // Example: a stored 7 puts the thumb at progress 50. A value that is not 0, 7
                    // or 14 keeps the layout's default progress.
                    if(mLockVoiceSize == 0){
                        id_seekBar.setProgress(100);
                    }else if(mLockVoiceSize == 7){
                        id_seekBar.setProgress(50);
                    }else if(mLockVoiceSize == 14){
                        id_seekBar.setProgress(0);
                    }
                }
                //打开关闭门锁语音提示
                toggle_app_set_voice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if(on){
                            // Turning voice on always starts again at 14 rather than restoring an
                            // earlier level.
                            mLockVoiceSize = 14;
                            framelayout_seekBar.setVisibility(View.VISIBLE);
                            if(TextUtils.equals(mLockModel, "DSL-C09")){
                                ll_voice_set_f3_auto.setVisibility(View.VISIBLE);
                            }
                        }else{
                            framelayout_seekBar.setVisibility(View.GONE);
                            ll_voice_set_f3_auto.setVisibility(View.GONE);
                            mLockVoiceSize = 100;
                        }
                        // Type 1 makes a successful write post UI_MSG_LOCK_UPDATE_VOICE_SHOW. That
                        // message moves the bar to 0 for level 14 and turns the auto toggle off.
                        setVoiceSize(1);
                    }
                });
                //打开关闭自动音量
                toggle_app_set_voice_auto.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if(on){
                            mLockVoiceSize = 101;
                        }else{
                            // Turning auto off falls back to 14. No update message is posted, but
                            // onSuccess re-enables the bar, which moves it to progress 0.
                            mLockVoiceSize = 14;
                        }
                        setVoiceSize(0);
                    }
                });

                //设置音量滑块
                id_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The progress is banded into three levels, and both 25 and 75 fall into
                        // the middle band. For example, 10 gives 14, 30 gives 7 and 80 gives 0.
                        if(progress < 25){
                            mLockVoiceSize = 14;
                        }else if(progress >= 25 && progress <= 75){
                            mLockVoiceSize = 7;
                        }else if(progress > 75){
                            mLockVoiceSize = 0;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_pressed));
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_default));
                        // The thumb snaps to 0, 50 or 100 and the value is sent once per drag, not
                        // on each change. Snapping calls onProgressChanged again, but 100, 50 and
                        // 0 map back to 0, 7 and 14, so the level stays the same.
                        if(mLockVoiceSize == 0){
                            id_seekBar.setProgress(100);
                        }else if(mLockVoiceSize == 7){
                            id_seekBar.setProgress(50);
                        }else if(mLockVoiceSize == 14){
                            id_seekBar.setProgress(0);
                        }
                        setVoiceSize(0);
                    }
                });
                break;
        }
    }

    //设置音量
    private void setVoiceSize(final int type){
        // Only onSuccess or stage 6001 dismisses this progress dialog.
        ProgressUtils.showProgress2(LockVoiceSetF3Activity.this);
        // mLockVoiceSize is read when the call is made, so the caller must set it first.
        mYDBleManager.setLockVoiceSize(this, mUuid, 1, mLockVoiceSize, new YDBleCallback.VoiceSizeCallback() {
            @Override
            public void onSuccess(Object... args) {
                // Only the main toggle passes type 1; the seek bar is always re-enabled or grayed
                // here from the value just sent.
                if(type == 1)mHandler.sendEmptyMessage(UI_MSG_LOCK_UPDATE_VOICE_SHOW);
                if(mLockVoiceSize == 101){//背景置灰
                    setSeekBarClickable(false);
                }else{
                    setSeekBarClickable(true);
                }
                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockVoiceSetF3Activity.this,R.drawable.toast_style,-1,"门锁音量设置成功");
            }

            @Override
            public void onStage(int type, String msg) {
                // This type parameter shadows setVoiceSize's type. Stage 6001 ends the wait and
                // reports failure, and other stage codes are ignored while the dialog stays up.
                if(type == 6001){
                    ProgressUtils.cancel();
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
                }
            }
        });
    }

    private void startConnectingAnim() {
        // The linear interpolator keeps the rotation at a constant speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        if (animation != null) {
            iv_loading.startAnimation(animation);
        }
    }

    /**
     * The handler sets mHasConnect just before calling this, so the volume layout replaces the
     * connected label each time a read succeeds.
     */
    private void showConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");
        if(mHasConnect){
            resetView();
            initUI(VIEW_TYPE_SET_VOICE_SIZE);
        }
    }

    /**
     * This only changes the connect view's icon and label; it does not switch the layout.
     */
    private void showDisConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }

    /**
     * Passing false grays the thumb and pins the bar at 0 for auto mode (101). Passing true
     * restores the normal thumb and the position that matches the current level.
     */
    private void setSeekBarClickable(boolean tag){
        if(tag){
            id_seekBar.setClickable(true);
            id_seekBar.setEnabled(true);
            id_seekBar.setSelected(true);
            id_seekBar.setFocusable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.lock_voice_set_seekbar_thumb);
            id_seekBar.setThumb(drawable);
            if(mLockVoiceSize == 0){
                id_seekBar.setProgress(100);
            }else if(mLockVoiceSize == 7){
                id_seekBar.setProgress(50);
            }else if(mLockVoiceSize == 14){
                id_seekBar.setProgress(0);
            }
        }else{
            id_seekBar.setClickable(false);
            id_seekBar.setEnabled(false);
            id_seekBar.setSelected(false);
            id_seekBar.setFocusable(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.lock_seekbar_thumbd_disable);
            id_seekBar.setThumb(drawable);
            id_seekBar.setProgress(0);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the activity, the main thread,
     * so handleMessage may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_LOCK_CONNECT_SUCCESS:
                    mHasConnect = true;
                    showConnected();
                    break;
                case UI_MSG_LOCK_CONNECT_FAIL:
                    // The connect layout is rebuilt first, so showDisConnected updates views that
                    // are on screen.
                    resetView();
                    initUI(VIEW_TYPE_CONNECT_LOCK);
                    showDisConnected();
                    // No dialog is shown for an activity that is already closing; otherwise the
                    // dialog's OK button closes the screen.
                    if(isFinishing())return;
                    DialogUtils dialogUtils = new DialogUtils(LockVoiceSetF3Activity.this);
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
                case UI_MSG_LOCK_SET_VOICE_FAIL:
                    // After a failed write, OK goes back to the connect view and runs the read
                    // again to reconnect.
                    showDisConnected();
                    DialogUtils dialogUtils2 = new DialogUtils(LockVoiceSetF3Activity.this);
                    dialogUtils2.setTitle(getString(R.string.title_hint));
                    dialogUtils2.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils2.setOkBtnText(getString(R.string.ok));
                    dialogUtils2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            resetView();
                            initUI(VIEW_TYPE_CONNECT_LOCK);
                            getLockVoiceSize();
                        }
                    });
                    dialogUtils2.show();
                    break;
                case UI_MSG_LOCK_UPDATE_VOICE_SHOW:
                    // This follows a successful main-toggle change. Turning voice on sets 14, so
                    // the bar returns to 0 and the auto toggle is switched off.
                    if(mLockVoiceSize == 14){
                        id_seekBar.setProgress(0);
                    }
                    if(toggle_app_set_voice_auto.isToggleOn())
                        toggle_app_set_voice_auto.setToggleOff(true);
                    break;
            }
        }
    };
}
