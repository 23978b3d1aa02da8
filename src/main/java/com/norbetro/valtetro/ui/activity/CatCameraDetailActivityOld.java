/*
 * Runs a live screen for one peer-to-peer camera device. It loads device data over HTTP,
 * pre-connects to the device, and plays, pauses, records, snapshots and talks through the custom
 * video view. It also lists the members authorised on the device. Click handlers and player
 * callbacks on the main thread post blocking player work to mEventHandler, which runs on a
 * background HandlerThread; results come back through mUIHandler on the main looper, which alone
 * touches the views. mPlayerStatus, mWarningAction, mOrientation and mVideoSource are read and
 * written from both threads and decide which actions are allowed. Teardown happens in doExit,
 * reached from onPause when leaving or otherwise from onDestroy.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.CBDevInfo;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.MemberDeviceInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LockMemberRecyclerViewAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.event.ReleaseBVideoEvent;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.gestureUtils.FileUtils;
import com.norbetro.valtetro.view.CustomBVideoView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.qiujuer.genius.ui.widget.Button;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the player listener interfaces so the video view reports preparation, completion,
 * errors, buffering info and recording events here; it also takes single taps from the custom view
 * and gravity readings for auto-rotation.
 */
public class CatCameraDetailActivityOld extends BaseCustomBVideoActivity implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
        BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener,
        BVideoView.OnCompletionWithParamListener,
        BVideoView.OnRecordFinishListener, CustomBVideoView.CustomBVideoViewListener, SensorEventListener {

    private ToastCommon mToastCommon;

    private String TAG = CatCameraDetailActivityOld.class.getSimpleName();
    /**
     * Cleared by startPlay and by the reconnect spinner, and set again whenever the progress bar
     * is closed, so onPlayVideoClicked2 ignores taps while a connection attempt is showing the
     * spinner.
     */
    private boolean canClickPlay = true;

    /**
     * Message codes for mEventHandler; each is handled by one case in EventHandler.handleMessage
     * on the background thread, so player calls that may block never run on the main thread.
     */
    private static final int EVENT_PLAY = 100;
    private static final int EVENT_PAUSE = 101;
    private static final int EVENT_PRE_CONNECT = 102;
    private static final int EVENT_STOP_UPLOAD_VIDEO = 103;
    private static final int EVENT_GET_DEV_INFO = 104;
    private static final int EVENT_GET_BITRATE = 105;
    private static final int EVENT_TAKESNAPSHOT = 106;
    private static final int EVENT_GET_FRAME = 107;
    private static final int EVENT_RECORD_START = 108;
    private static final int EVENT_RECORD_END = 109;
    private static final int EVENT_TAKKING_START = 110;
    private static final int EVENT_TAKKING_STOP = 111;
    private static final int EVENT_CHANGE_RESOLUTION = 112;
    /**
     * Message codes for mUIHandler on the main thread; UI_EVENT_TAKESNAPSHOT has an empty case and
     * UI_EVENT_SDK_ERROR only logs, while the rest update views and may hand work back to
     * mEventHandler.
     */
    private static final int UI_EVENT_TAKESNAPSHOT = 1;
    private static final int UI_EVENT_TALKING = 2;
    private static final int UI_EVENT_TALKING_END = 3;
    private static final int UI_EVENT_RECORDING = 4;
    private static final int UI_EVENT_RECORDING_END = 5;
    private static final int UI_EVENT_PLAY_TIMEOUT = 6;
    private static final int UI_EVENT_CLOSE_PROGRESSBAR = 7;
    private static final int UI_EVENT_REFRESH_BITRATE = 8;
    private static final int UI_EVENT_PLAY_TIMEOUT_FOR_UI = 9;
    private static final int UI_EVENT_RECORDING_TV_REFRESH = 10;
    private static final int UI_EVENT_SDK_ERROR = 11;
    private static final int UI_EVENT_WIFI_SIGNAL = 13;
    private static final int UI_EVENT_BATTERY = 14;
    private static final int UI_EVENT_GET_FRAME = 12;


    /**
     * These views are filled by ButterKnife.bind in onCreate, so every method that touches them
     * must run after that call and on the main thread.
     */
    @BindView(R.id.tv_video_rate)
    TextView tv_video_rate;
    @BindView(R.id.fl_video_container)
    FrameLayout fl_video_container;
    @BindView(R.id.rl_video_view)
    RelativeLayout rl_video_view;
    @BindView(R.id.rl_live_video_info)
    RelativeLayout rl_live_video_info;
    @BindView(R.id.rl_full_screen_control_bar)
    RelativeLayout rl_full_screen_control_bar;
    @BindView(R.id.iv_video_back)
    ImageView iv_video_back;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.iv_full_screen_play_btn)
    ImageView iv_full_screen_play_btn;
    @BindView(R.id.iv_full_screen_record_btn)
    ImageView iv_full_screen_record_btn;
    @BindView(R.id.iv_full_screen_audio)
    ImageView iv_full_screen_audio;
    @BindView(R.id.iv_full_screen_talk_btn)
    ImageView iv_full_screen_talk_btn;
    @BindView(R.id.iv_full_screen_definition)
    ImageView iv_full_screen_definition;
    @BindView(R.id.iv_audio_btn)
    ImageView iv_audio_btn;
    @BindView(R.id.iv_record)
    ImageView iv_record;
    @BindView(R.id.iv_hign_definition)
    ImageView iv_hign_definition;
    @BindView(R.id.iv_talking)
    ImageView iv_talking;
    @BindView(R.id.iv_screenshot)
    ImageView iv_screenshot;
    @BindView(R.id.iv_video_logo)
    ImageView iv_video_logo;
    @BindView(R.id.iv_warning_prompt)
    ImageView iv_warning_prompt;
    @BindView(R.id.iv_wifi_info)
    ImageView iv_wifi_info;
    @BindView(R.id.iv_battery)
    ImageView iv_battery;
    @BindView(R.id.iv_live_play_btn)
    ImageView iv_live_play_btn;
    @BindView(R.id.tv_record)
    TextView tv_record;
    @BindView(R.id.tv_record_2)
    TextView tv_record_2;
    @BindView(R.id.btn_warning_action)
    Button btn_warning_action;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.ll_record)
    LinearLayout ll_record;
    @BindView(R.id.ll_promption)
    LinearLayout ll_promption;
    @BindView(R.id.ll_HD_full)
    LinearLayout ll_HD_full;
    @BindView(R.id.ll_function_area)
    LinearLayout ll_function_area;
    @BindView(R.id.rl_layoutmember)
    RelativeLayout rl_layoutmember;
    @BindView(R.id.rl_history)
    RelativeLayout rl_history;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.rl_live_video_infos)
    RelativeLayout rl_live_video_infos;
    @BindView(R.id.tv_protected_time)
    TextView tv_protected_time;
    @BindView(R.id.textView6)
    TextView textView6;
    @BindView(R.id.ll_member_container)
    RecyclerView ll_member_container;

    /**
     * Set by every manual orientation change so onSensorChanged stops auto-rotating; it is cleared
     * once the phone is physically held the way the screen already shows.
     */
    private boolean everHandClick = false;
    /**
     * Snapshot taken on the event thread when recording starts; onRecordFinish writes it out as
     * the cover image for the finished video.
     */
    private Bitmap frame = null;
    private String AK = "YOUR_BAIDU_AK";
    private String SK = "YOUR_BAIDU_SK";
    /**
     * EVENT_PLAY seeks only when this is positive and then resets it to zero, so a restart does
     * not seek twice.
     */
    private int mLastPos = 0;
    /**
     * Built as the ppcsp2p scheme plus the device hardware uid when a device-info request
     * succeeds; while it is empty startPlay shows a toast and preConnectDev gives up.
     */
    private String mVideoSource = null;
    /**
     * Acquired by startPlay and released by pausePlay, onCompletion, OnCompletionWithParam and
     * onError, so the screen stays on only while a stream is meant to be running.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private static final String POWER_LOCK = "CatCameraDetailActivityOld";
    /**
     * Tracks whether the landscape top and bottom bars are shown, so a single tap on the video
     * hides them or brings them back.
     */
    private boolean isBarShowing = false;
    private HandlerThread mHandlerThread;
    private boolean hasExit = false;
    /**
     * Milliseconds before mFullScreenControlBarRunnable hides the landscape bars; each interaction
     * removes and reposts the runnable so the 5 s count starts again.
     */
    private int CONTROL_BAR_DELAY_MESC = 5000;
    /**
     * If onPrepared has not set PREPARED within 30 000 ms of startPlay, UI_EVENT_PLAY_TIMEOUT
     * stops the player and shows the replay prompt.
     */
    private int PLAY_TIME_OUT = 30000;
    private static final int RESOLUTION_DEFAULT = 2001;
    private static final int RESOLUTION_HIGH_DEFINITION = 2002;
    /**
     * IDLE means no live session; EVENT_PLAY sets PREPARING after start, onPrepared sets PREPARED,
     * and completion, error or a timeout return it to IDLE.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_LOAD_FAILED
    }
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    public CustomBVideoView mVV = null;
    /**
     * EVENT_PLAY waits on this monitor while a previous session is not IDLE; onCompletion and
     * onError notify it so the new start continues once the old session has ended.
     */
    private final Object SYNC_Playing = new Object();//播放等待同步
    AudioManager mAudioManager = null;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static boolean mHasPermission = false;
    private boolean mIsRecording = false;//标记是否正在录制中，用于显示红点
    /**
     * Values used: 0 means no prompt, 1 means the network was lost and the button reconnects, and
     * 2 means loading failed and the button plays again. While it is non-zero, iv_play taps are
     * ignored and the landscape bottom bar is kept hidden.
     */
    private int mWarningAction = 0;//根据状态重试播放还是显示重试按钮
    /**
     * Only showPortraitModel (0) and showLandscapeModel (1) assign it; the talk, record and tap
     * handlers read it to pick which icon or action applies.
     */
    private int mOrientation = 0;//0垂直模式 1水平模式      播放界面横竖状态
    private int realOrientation = 0;//0 竖屏    1 横屏       真实的显示横竖状态
    /**
     * Refreshed by getScreenRotation in every onResume; the gravity sensor is registered only when
     * it is true.
     */
    private boolean systemRotationIsOpen = false;//系统是否开启自动旋转
    private boolean mIsMute = false;//是否静音
    private String mUuid = "";//猫眼设备id
    private boolean mIsOpenVideo = false;//是否立即播放直播

    /**
     * Resting y positions of the landscape top info bar and bottom control bar, captured by getBar
     * and used by animShow as the start or end of each slide.
     */
    private float headY;
    private float bottomY;

    /**
     * The adapter is handed the two lists below; after a network refresh, refreshMemberRecycler
     * passes it the replaced list objects again.
     */
    private LockMemberRecyclerViewAdapter memberAdapter = null;
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    /**
     * Filled by getMemberList with the members that have no device whose uuid equals mUuid, that
     * is, members not yet bound to this camera.
     */
    private List<MemberInfo> mDataList = null;

    private DDMDevice mDevicInfo = null;
    private DeviceInfoManager mDeviceInfoManager;
    private CatCameraInfo mCatCameraInfo;
    public static final int mVV_id = 4001;
    /**
     * Reset by any non-zero reading and by onError, so only back-to-back zero readings move it
     * toward the limit checked in getBitrate.
     */
    private int birZeroTimes = 0;//获取码率0计次 达到8次退出播放
    /**
     * A single worker so pre-connect attempts from repeated resumes run one after another instead
     * of in parallel.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);//预连接时候使用的线程池
    private EventHandler mEventHandler;

    /**
     * Passed both to PPCSConnect in preConnectDev and inside the custom header that EVENT_PLAY
     * sets before starting the stream.
     */
    private String mPPCSParam = "YOUR_PPCS_INIT_STRING";//p2p初始化用参数
    /**
     * Used in the play header until getDeviceLoginPassword succeeds and replaces it with the
     * string in data[1].
     */
    private String mDevPassword = "123456";//设备登陆密码
    /**
     * Toggled by changeResolution between the two RESOLUTION constants, and also decides which
     * icon iv_hign_definition shows.
     */
    private int mResolution = RESOLUTION_DEFAULT;//猫眼分辨率 2001为默认 2002为高清

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in doExit, so doExit must run before the activity
        // is gone.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_cat_camera_detail);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // The uuid extra selects the device for every request and path on this screen; is_open
        // asks onResume to fetch the source and start playing on its own.
        mUuid = getIntent().getStringExtra("uuid");
        mIsOpenVideo = getIntent().getBooleanExtra("is_open", false);

        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        // mCatCameraInfo is read by many methods without a null check, so the device must already
        // be known to DeviceInfoManager under this uuid.
        mCatCameraInfo = mDeviceInfoManager.getCatCameraInfo(mUuid);

        // A power value above 10 shows the normal battery icon and 10 or less shows the warning
        // icon; for example 11 gives normal and 10 gives warning. UI_EVENT_BATTERY applies the
        // same rule to live readings.
        if (mCatCameraInfo.getPower() > 10) {
            iv_battery.setImageResource(R.mipmap.battery);
        } else if (mCatCameraInfo.getPower() <= 10) {
            iv_battery.setImageResource(R.mipmap.battery_warning);
        }else {
            iv_battery.setImageResource(R.mipmap.battery_warning);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps screen and CPU on while held, and ON_AFTER_RELEASE keeps the screen
        // lit briefly after release; startPlay and the stop paths acquire and release it.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

        // getDeviceInfo fills mVideoSource only when its reply arrives; until then a play request
        // ends in the no-address toast.
        if (!TextUtils.isEmpty(mUuid)) {
            getDeviceInfo();
            getDeviceLoginPassword();
        }else {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取设备id失败");
        }
        initView();
        // The thread must be started before getLooper is called, and mEventHandler must exist
        // before onResume posts EVENT_PRE_CONNECT, which is why this happens in onCreate.
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

        // 获取未读消息数
        getUnReadCount();
    }

    /**
     * Runs once from onCreate after binding: it wires the title bar and permission check, creates
     * the video view and talk buttons, and sets up the horizontal member list.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        //返回
                        hasExit = true;
                        finish();

                        break;
                    case R.id.iv_right:
                        //设置
                        Intent intent = new Intent(mContext, CatCameraSettingsActivity.class);
                        intent.putExtra("uuid", mUuid);
                        // The settings page gets the role and the current video path, which is
                        // still null if the device-info reply has not arrived.
                        intent.putExtra("role", mCatCameraInfo.getRole());
                        intent.putExtra("videoPath", mVideoSource);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Runtime permissions exist only from API 23, so older versions skip the prompt for
        // microphone and storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.checkPermission(this, getPermission2Check());
        }

        hideVideoControls();
        iv_video_logo.setVisibility(View.VISIBLE);
        initializeBVideoView();
        // Record, resolution, talk and screenshot stay disabled until startPlay enables them, and
        // pausePlay disables them again.
        iv_record.setEnabled(false);
        iv_hign_definition.setEnabled(false);
        iv_talking.setEnabled(false);
        iv_screenshot.setEnabled(false);
        // Push-to-talk: ACTION_DOWN starts talking only while the stream is playing and PREPARED,
        // and ACTION_UP always sends the stop. Returning true consumes the gesture so the UP event
        // reaches this listener.
        iv_talking.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mVV.isPlaying() && (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED)) {
                            mUIHandler.sendEmptyMessage(UI_EVENT_TALKING);
                        } else {
                            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，非播放状态不能对讲");
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mUIHandler.sendEmptyMessage(UI_EVENT_TALKING_END);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // Same push-to-talk rule as iv_talking, but pressing also cancels the bar auto-hide so the
        // bar stays while talking, and releasing re-arms it for 5 s.
        iv_full_screen_talk_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mVV.isPlaying() && (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED)) {
                            mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
                            mUIHandler.sendEmptyMessage(UI_EVENT_TALKING);
                        } else {
                            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，非播放状态不能对讲");
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
                        mUIHandler.sendEmptyMessage(UI_EVENT_TALKING_END);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Whole days since the device time plus one, so the first day reads as day 1; for example
        // 36 hours is 129 600 000 ms, which divided by 86 400 000 gives 1, plus 1 gives 2.
        long day = ((System.currentTimeMillis() - mCatCameraInfo.getTime()) / (24 * 60 * 60 * 1000)) + 1;

        tv_protected_time.setText("守护中：第" + day + "天");
        // Only the master role sees and manages the member area; showPlayControls keeps it hidden
        // for other roles when toggling the layout.
        if (mCatCameraInfo.getRole() != DeviceInfoManager.ROLE_MASTER) {
            rl_layoutmember.setVisibility(View.GONE);
        }

        // 默认没有成员时元素都为空信息
        memberAdapter = new LockMemberRecyclerViewAdapter(CatCameraDetailActivityOld.this);
        memberAdapter.setIsCatCamera(true);
        memberAdapter.setAuthList(mAuthMemberList);
        memberAdapter.setMemberList(mMemberList);
        memberAdapter.setListener(new LockMemberRecyclerViewAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(int position) {
                enterMemberDetail(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ll_member_container.setLayoutManager(layoutManager);
        ll_member_container.setAdapter(memberAdapter);
    }

    /**
     * Creates the player view through the base class, adds it to rl_video_view and routes the
     * player callbacks to this activity. It must run before any use of mVV, including onResume and
     * the talk handlers.
     */
    public void initializeBVideoView() {
        mVV = getBVideoViewInstance(CatCameraDetailActivityOld.this);
        rl_video_view.addView(mVV);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnCompletionWithParamListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnRecordFinishListener(this);
        mVV.setCustomBVideoViewListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLogger.ddLog(TAG).d("onPause");
        // The sensor is always released here and re-registered in onResume only when system
        // auto-rotate is on.
        disableSensor();
        // When leaving, everything is torn down; otherwise a live stream is paused so it can
        // resume when the page returns.
        if (hasExit) {
            doExit();
        } else {
            if (mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                MyLogger.ddLog(TAG).i("实时视频暂停");
                pausePlay();
            }
        }
        // An idle player has no session to keep, so the pre-connected peer link is dropped;
        // onResume posts EVENT_PRE_CONNECT to rebuild it.
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            BVideoView.PPCSDisconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.ddLog(TAG).d("onResume");
        // Landscape hides the system bars, and they can come back while the page is paused, so
        // they are hidden again.
        if (mOrientation == 1) {
            hideUIMenu();
        }
        // getDeviceInfo2 only refreshes the title; mVideoSource is set by getDeviceInfo or
        // getDeviceInfoThenPlay.
        getDeviceInfo2();
        getScreenRotation(this);
        if (systemRotationIsOpen) {
            enableSensor();
        }

        MyLogger.ddLog(TAG).e("页面刷新onResume, 检查是否需要恢复播放");
        // A session that is not IDLE but not playing was paused, so the logo is hidden over it;
        // otherwise the logo returns unless a warning prompt is on screen.
        if (!mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            iv_video_logo.setVisibility(View.GONE);
        } else {
            if (mWarningAction == 0){
                iv_video_logo.setVisibility(View.VISIBLE);
                rl_live_video_infos.setVisibility(View.INVISIBLE);
            }
        }
        // Sent on every resume; preConnectDev returns at once unless the player is IDLE.
        mEventHandler.sendEmptyMessage(EVENT_PRE_CONNECT);
        getAuthMemberList();
        // getDeviceInfoThenPlay fetches the source again and calls onPlayVideoClicked2 only after
        // mVideoSource is set. mIsOpenVideo stays set, so each later resume repeats this until
        // onNewIntent changes it.
        if (mIsOpenVideo) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDeviceInfoThenPlay();
                }
            }, 300);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the auto-play flag is taken from the new intent; the uuid, and so the device shown,
        // stays as it was.
        mIsOpenVideo = intent.getBooleanExtra("is_open", false);
    }

    /**
     * Releases what onCreate and playback set up: the EventBus registration, the live stream and
     * peer link, queued work on both handlers, the event thread and the pre-connect executor.
     * hasExit decides whether onPause or onDestroy calls it, so each path calls it once.
     */
    private void doExit() {
        MyLogger.ddLog(TAG).d("doExit");
        EventBus.getDefault().unregister(this);
        // Only a non-idle player has a stream and link to close; an idle one had its link dropped
        // in onPause.
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mVV.stopPlayback();
            BVideoView.PPCSDisconnect();
        }
        // Queues are cleared before the thread quits so delayed polls, timeouts and auto-hide
        // runnables cannot run against a player that has been stopped.
        mEventHandler.removeCallbacksAndMessages(null);
        mUIHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mExecutor.shutdown();
    }

    @Override
    protected void onDestroy() {
        MyLogger.ddLog(TAG).d("onDestroy");
        super.onDestroy();
        if (!hasExit)
            doExit();
    }

    @Override
    public void onCompletion() {
        MyLogger.ddLog(TAG).i("sdk.onCompletion");
        // Wakes EVENT_PLAY if it is blocked waiting for this session to end before starting a new
        // one.
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        MyLogger.ddLog(TAG).i("mPlayerStatus >> IDLE");
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    }

    /**
     * Only releases the wake lock and logs the stop type; the status change to IDLE is left to
     * onCompletion.
     */
    @Override
    public void OnCompletionWithParam(int stopType) {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        MyLogger.ddLog(TAG).i("sdk.OnCompletionWithParam：" + stopType);
    }

    @Override
    public boolean onError(int what, int extra) {
        MyLogger.ddLog(TAG).i("sdk.onError what: " + what + " extra: " + extra);

        // Brings the player back to IDLE, wakes a waiting EVENT_PLAY, stops bitrate polling and
        // any recording, and shows the replay prompt through UI_EVENT_PLAY_TIMEOUT_FOR_UI.
        mUIHandler.sendEmptyMessage(UI_EVENT_SDK_ERROR);
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        MyLogger.ddLog(TAG).i("mPlayerStatus >> IDLE");
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

        birZeroTimes = 0;

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // Recording end goes through the UI handler so the record icons and timer reset and
        // EVENT_RECORD_END stops the recorder on the event thread.
        if (mIsRecording) {
            mUIHandler.sendEmptyMessage(UI_EVENT_RECORDING_END);
            mIsRecording = false;
        }

        // Stops the once-per-second bitrate loop so it cannot count zero readings on a dead
        // stream.
        mEventHandler.removeMessages(EVENT_GET_BITRATE);
        mUIHandler.sendEmptyMessage(UI_EVENT_PLAY_TIMEOUT_FOR_UI);
        return true;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Codes 701 and 702 are only logged with the current URL; no state changes here.
        switch (what) {
            case 701: // 开始缓冲
                MyLogger.ddLog(TAG).e("caching start,now playing url : " + mVV.getCurrentPlayingUrl());
                break;
            case 702: // 缓冲结束
                MyLogger.ddLog(TAG).e("caching start,now playing url : " + mVV.getCurrentPlayingUrl());
                break;
        }
        return false;
    }

    @Override
    public void onPlayingBufferCache(int arg0) {
    }

    /**
     * Marks the stream PREPARED, closes the spinner and starts two polling loops on the event
     * thread: bitrate every second and device status every 6 s.
     */
    @Override
    public void onPrepared() {
        MyLogger.ddLog(TAG).i("sdk.onPrepared");
        MyLogger.ddLog(TAG).i("mPlayerStatus >> PREPARED");
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mUIHandler.sendEmptyMessage(UI_EVENT_CLOSE_PROGRESSBAR);
        // The remove before send keeps a single bitrate loop running even if onPrepared fires
        // again.
        mEventHandler.removeMessages(EVENT_GET_BITRATE);
        mEventHandler.sendEmptyMessage(EVENT_GET_BITRATE);
        mEventHandler.sendEmptyMessage(EVENT_GET_DEV_INFO);
    }

    /**
     * Built on the main looper, so every view update from the event thread, the player callbacks
     * and the pre-connect executor is funneled through it. Its pending messages are dropped in
     * doExit.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UI_EVENT_TALKING:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_TALKING");
                    // The icon is changed on whichever talk button belongs to the current layout,
                    // then the event thread starts the talk stream.
                    if (mOrientation == 0) {
                        iv_talking.setImageResource(R.mipmap.icon_talking_end);
                    } else {
                        iv_full_screen_talk_btn.setImageResource(R.mipmap.icon_talking_end);
                    }

                    mEventHandler.sendEmptyMessage(EVENT_TAKKING_START);
                    break;
                case UI_EVENT_TALKING_END:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_TALKING_END");
                    if (mOrientation == 0) {
                        iv_talking.setImageResource(R.mipmap.icon_talking);
                    } else {
                        iv_full_screen_talk_btn.setImageResource(R.mipmap.icon_talking);
                    }

                    mEventHandler.sendEmptyMessage(EVENT_TAKKING_STOP);
                    break;
                case UI_EVENT_TAKESNAPSHOT:
                    break;
                // Fires PLAY_TIME_OUT after startPlay. If onPrepared already came it only clears
                // the spinner; otherwise it stops the player, returns to IDLE and offers a replay.
                case UI_EVENT_PLAY_TIMEOUT:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_PLAY_TIMEOUT");
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_PREPARED) {
                        mVV.stopPlayback();
                        MyLogger.ddLog(TAG).i("mPlayerStatus >> IDLE");
                        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                        iv_warning_prompt.setVisibility(View.VISIBLE);
                        iv_warning_prompt.setImageResource(R.mipmap.warning_loading_failed);
                        btn_warning_action.setVisibility(View.VISIBLE);
                        btn_warning_action.setText("重新播放");
                        iv_play.setImageResource(R.mipmap.icon_play);
                        // With action 2, btn_warning_action calls startPlay again directly instead
                        // of reconnecting.
                        mWarningAction = 2;
                    }

                    canClickPlay = true;
                    progressbar.setVisibility(View.GONE);
                    break;
                case UI_EVENT_CLOSE_PROGRESSBAR:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_CLOSE_PROGRESSBAR");
                    canClickPlay = true;
                    progressbar.setVisibility(View.GONE);
                    break;
                // msg.obj is the text built in getBitrate, such as 512kbps; showing it also
                // reveals the info row hidden while not playing.
                case UI_EVENT_REFRESH_BITRATE:
                    String bitrate = (String) msg.obj;
                    rl_live_video_infos.setVisibility(View.VISIBLE);
                    tv_video_rate.setVisibility(View.VISIBLE);
                    tv_video_rate.setText(bitrate);
                    break;
                // Stops unconditionally and shows the replay prompt; onError and getBitrate use
                // it, unlike UI_EVENT_PLAY_TIMEOUT which first checks the status.
                case UI_EVENT_PLAY_TIMEOUT_FOR_UI:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_PLAY_TIMEOUT_FOR_UI");
                    mVV.stopPlayback();
                    iv_warning_prompt.setVisibility(View.VISIBLE);
                    iv_warning_prompt.setImageResource(R.mipmap.warning_loading_failed);
                    btn_warning_action.setVisibility(View.VISIBLE);
                    btn_warning_action.setText("重新播放");
                    rl_live_video_infos.setVisibility(View.INVISIBLE);
                    iv_play.setImageResource(R.mipmap.icon_play);
                    canClickPlay = true;
                    progressbar.setVisibility(View.GONE);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                    mWarningAction = 2;
                    break;
                case UI_EVENT_RECORDING:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_RECORDING");
                    if (mOrientation == 0) {
                        iv_record.setImageResource(R.mipmap.icon_recording);
                    } else {
                        iv_full_screen_record_btn.setImageResource(R.mipmap.icon_recording);
                    }
                    // ll_record is the red recording marker shown while recording in portrait.
                    ll_record.setVisibility(View.VISIBLE);
                    // 开启终端获取frame的操作
                    mEventHandler.sendEmptyMessage(EVENT_GET_FRAME);
                    // EVENT_GET_FRAME is queued before EVENT_RECORD_START, so the cover snapshot
                    // is taken on the event thread just before recording begins.
                    mEventHandler.sendEmptyMessage(EVENT_RECORD_START);
                    break;
                case UI_EVENT_RECORDING_END: {
                    MyLogger.ddLog(TAG).i("case UI_EVENT_RECORDING_END");
                    if (mOrientation == 0) {
                        iv_record.setImageResource(R.mipmap.icon_record);
                    } else {
                        iv_full_screen_record_btn.setImageResource(R.mipmap.icon_full_screen_record_btn);
                    }
                    tv_record.setText("录像");
                    ll_record.setVisibility(View.GONE);
                    tv_record_2.setText("");
                    // Stops the timer loop that UI_EVENT_RECORDING_TV_REFRESH keeps posting for
                    // itself.
                    removeMessages(UI_EVENT_RECORDING_TV_REFRESH);
                    mEventHandler.sendEmptyMessage(EVENT_RECORD_END);
                    break;
                }
                case UI_EVENT_RECORDING_TV_REFRESH:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_RECORDING_TV_REFRESH");
                    // Elapsed milliseconds since RECORD_TIME, which onRecordPrepared stores; for
                    // example 65 000 ms becomes 65 s for DateUtils.getTimeFromNum. The message
                    // posts itself again every second until removed.
                    int nCurrentTime = (int) (System.currentTimeMillis() - (Long) SPUtil.getInstance(mContext).get("RECORD_TIME", 0L));
                    tv_record.setText(DateUtils.getTimeFromNum(nCurrentTime / 1000));
                    tv_record_2.setText(DateUtils.getTimeFromNum(nCurrentTime / 1000));
                    sendEmptyMessageDelayed(UI_EVENT_RECORDING_TV_REFRESH, 1000);
                    break;
                case UI_EVENT_SDK_ERROR:
                    MyLogger.ddLog(TAG).i("case UI_EVENT_SDK_ERROR");
                    break;
                case UI_EVENT_WIFI_SIGNAL:
                    // Readings of -40 or higher show the full icon, from below -40 down to above
                    // -85 the middle icon, and below -85 the weak icon. Exactly -85 matches no
                    // branch and leaves the previous icon.
                    int wifiSignal = (int) msg.obj;
                    if (wifiSignal >= -40) {
                        iv_wifi_info.setImageResource(R.mipmap.network);
                    } else if (wifiSignal <= -40 && wifiSignal > -85) {
                        iv_wifi_info.setImageResource(R.mipmap.lock_detail_wifi_middle);
                    } else if (wifiSignal < -85) {
                        iv_wifi_info.setImageResource(R.mipmap.lock_detail_wifi_weak);
                    }
                    break;
                case UI_EVENT_BATTERY:
                    // Live battery readings from getDevInfo use the same threshold as onCreate:
                    // above 10 is normal, 10 or less is warning.
                    int battery = (int) msg.obj;
                    if (battery > 10) {
                        iv_battery.setImageResource(R.mipmap.battery);
                    } else if (battery <= 10) {
                        iv_battery.setImageResource(R.mipmap.battery_warning);
                    }else {
                        iv_battery.setImageResource(R.mipmap.battery_warning);
                    }
                    break;
            }
        }
    };

    /**
     * True only when external storage reports the mounted state; any other state, such as
     * read-only, counts as not writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the folder for this user and device under external storage, creating it if missing,
     * or an empty string after a toast when storage is not mounted. Callers treat empty as cannot
     * save. The folder uses the first eight characters of mUuid, so mUuid must be at least that
     * long.
     */
    public String getSavePath() {
        String sdPath = "";
        if (isExternalStorageWritable()) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File file = new File(sdCardDir.toString() + "/ddm/" + GlobalParam.mUserInfo.getPhone() + "/" + mUuid.substring(0,8) + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The returned path ends with a slash, so getCapture can append a file name directly.
            sdPath = sdCardDir.toString() + "/ddm/" + GlobalParam.mUserInfo.getPhone() + "/" + mUuid.substring(0,8) + "/";
            MyLogger.ddLog(TAG).e("save path is: " + sdPath);
        } else {
            Toast.makeText(this, "存储路径设置为空", Toast.LENGTH_LONG).show();
        }
        return sdPath;
    }

    @OnClick(R.id.iv_hign_definition)
    public void onHighDefinitionClicked() {
        // The resolution switch calls the player, so it runs on the event thread rather than in
        // the click.
        mEventHandler.sendEmptyMessage(EVENT_CHANGE_RESOLUTION);
    }

// ####################################################################################### 播放控制

    @OnClick(R.id.iv_full_screen_definition)
    public void onFullScreenClicked() {
        // Marks a manual switch so the gravity sensor does not undo it.
        everHandClick = true;
        int orientation = getRequestedOrientation();
        // Acts only when not already landscape; it runs the portrait setup and then the landscape
        // one, so the final state is landscape with mOrientation 1 and the auto-hide timer
        // running.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            showPortraitModel();
            showLandscapeModel();
        }
    }

    /**
     * Restores the normal page: controls visible, landscape overlays hidden, auto-hide cancelled,
     * orientation locked to portrait and the video area set to 200 dp high.
     */
    private void showPortraitModel() {
        showPlayControls(true);
        iv_video_back.setVisibility(View.INVISIBLE);
        rl_live_video_info.setVisibility(View.INVISIBLE);
        rl_full_screen_control_bar.setVisibility(View.INVISIBLE);
        mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout.LayoutParams mLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(mContext, 200)
                );
        fl_video_container.setLayoutParams(mLayoutParams);
        mOrientation = 0;
        isBarShowing = false;
        showUIMenu();
    }

    /**
     * Hides the page controls, lets the video fill the screen, shows the top bar and (only without
     * a warning) the bottom bar, starts the 5 s auto-hide and enters immersive mode.
     */
    private void showLandscapeModel() {
        showPlayControls(false);
        iv_video_back.setVisibility(View.VISIBLE);
        rl_live_video_info.setVisibility(View.VISIBLE);
        if (mWarningAction == 0) {
            rl_full_screen_control_bar.setVisibility(View.VISIBLE);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LinearLayout.LayoutParams mLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        fl_video_container.setLayoutParams(mLayoutParams);
        mOrientation = 1;
        isBarShowing = true;
        mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
        // The play button shows pause or play to match whether the stream is running at this
        // moment.
        if (mVV.isPlaying()) {
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
        } else {
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
        }
        hideUIMenu();
    }

    /**
     * One shared instance, because removeCallbacks only cancels the same runnable object that was
     * posted.
     */
    private Runnable mFullScreenControlBarRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayControlBar(false);
        }
    };

    @OnClick(R.id.iv_record)
    public void onRecordClicked() {
        // Recording toggles only while the stream plays and is PREPARED, and only when a save path
        // exists.
        if (mVV.isPlaying() && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            // getSavePath also creates the folder as a side effect, so it is ready when the
            // recorder writes.
            if (TextUtils.isEmpty(getSavePath())) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，您的手机没有存储卡，不能录制录像");
                return;
            }

            // Starting cancels the bar auto-hide so the bar stays up while recording, and stopping
            // re-arms it. mIsRecording flips now, before the player confirms through
            // onRecordPrepared or onRecordFinish.
            if (!mIsRecording) {
                mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
                mUIHandler.sendEmptyMessage(UI_EVENT_RECORDING);
                mIsRecording = true;
            } else {
                mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
                mUIHandler.sendEmptyMessage(UI_EVENT_RECORDING_END);
                mIsRecording = false;
            }
        } else {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，非播放状态不能录制录像");
        }
    }

    @OnClick(R.id.iv_screenshot)
    public void onScreenshotClicked() {
        if (mVV.isPlaying() && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            // The snapshot and file write happen in getCapture on the event thread, away from the
            // main thread.
            mEventHandler.sendEmptyMessage(EVENT_TAKESNAPSHOT);
        } else {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，非播放状态不能截屏");
        }
    }

    /**
     * Microphone for push-to-talk and storage for recordings and snapshots.
     */
    protected String[] getPermission2Check() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Since handlePermissionResult here always returns true, any finished request, granted or
        // not, sets mHasPermission.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionHelper.OnPermissionHandleOverListener() {
                    @Override
                    public void onHandleOver(boolean isOkExactly, Map<String, Integer> resultsNotOk) {
                        if (isOkExactly) {
                            mHasPermission = true;
                        } else {
                            if (handlePermissionResult(resultsNotOk)) {
                                mHasPermission = true;
                            }
                        }
                    }
                });
    }

    protected boolean handlePermissionResult(Map<String, Integer> resultsNotOk) {
        return true;
    }


    @Override
    public void onRecordFinish(File file) {
        MyLogger.ddLog(TAG).i("sdk.onRecordFinish");
        // Elapsed time since onRecordPrepared stored RECORD_TIME decides whether the clip is kept.
        int nCurrentTime = (int) (System.currentTimeMillis() - (Long) SPUtil.getInstance(mContext).get("RECORD_TIME", 0L));
        // Clips under 2 s are deleted; for example 1 900 ms divided by 1000 gives 1, which is
        // below 2.
        if (nCurrentTime / 1000 < 2) {
            MyLogger.ddLog(TAG).e("onRecordFinish deleteFile: " + file.delete());
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "录像时间过短不能生成文件");
        } else {
            MyLogger.ddLog(TAG).e("onRecordFinish path: " + file.getAbsolutePath());
            MyLogger.ddLog(TAG).e("onRecordFinish size: " + file.length());
            // The cover snapshot taken at record start is saved under videoPic with the video's
            // base name plus .jpg, so the album can pair them.
            if (frame != null) {
                String videoName = FileUtils.getFileNameNoEx(file.getName());
                String savePath = getSavePath() + File.separator + "videoPic";
                File picDir = new File(savePath);
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }
                FileUtils.saveBitmapToFile(frame, picDir.getPath(), videoName + ".jpg");
            }
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "录像已保存到本地相册");
        }
    }

    @Override
    public void onRecordPrepared() {
        MyLogger.ddLog(TAG).i("sdk.onRecordPrepared");
        // Stored in shared preferences and read by the timer refresh and onRecordFinish to work
        // out the duration.
        SPUtil.getInstance(mContext).put("RECORD_TIME", System.currentTimeMillis());
        mUIHandler.sendEmptyMessage(UI_EVENT_RECORDING_TV_REFRESH);
    }

    @Override
    public void onRecordError(int what) {
        MyLogger.ddLog(TAG).i("sdk.onRecordError");

        // Stops the timer first, then the recorder.
        mUIHandler.removeMessages(UI_EVENT_RECORDING_TV_REFRESH);
        mVV.stopAVRecord();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets overlays to a neutral state with no logo, prompt or spinner, and re-enables iv_play
     * taps.
     */
    private void hideVideoControls() {
        iv_video_back.setVisibility(View.INVISIBLE);
        rl_live_video_infos.setVisibility(View.INVISIBLE);
        iv_video_logo.setVisibility(View.GONE);
        iv_warning_prompt.setVisibility(View.GONE);
        btn_warning_action.setVisibility(View.GONE);
        canClickPlay = true;
        progressbar.setVisibility(View.GONE);
        rl_full_screen_control_bar.setVisibility(View.INVISIBLE);
    }

    /**
     * Center play button: hides itself and the logo, then plays on Wi-Fi, asks first on mobile
     * data, or shows the network-lost prompt with action 1. Unlike iv_play it does not check
     * canClickPlay.
     */
    @OnClick(R.id.iv_live_play_btn)
    public void onPlayVideoClicked() {
        iv_video_logo.setVisibility(View.GONE);
        iv_live_play_btn.setVisibility(View.GONE);
        iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
        if (NetUtils.isConnected(this)) {
            if (NetUtils.isWifi(this)) {
                startPlay();
            } else {
                showNonWifiPrompt();
            }
        } else {
            iv_warning_prompt.setVisibility(View.VISIBLE);
            iv_warning_prompt.setImageResource(R.mipmap.warning_net_disconnect);
            btn_warning_action.setVisibility(View.VISIBLE);
            btn_warning_action.setText("点击重试");
            mWarningAction = 1;
        }
    }

    @OnClick(R.id.iv_play)
    public void onPlayVideoClicked2() {
        // Ignored while a start is in progress or a warning prompt is showing; otherwise it
        // toggles between playing and paused.
        if (canClickPlay && mWarningAction == 0) {
            if (!mVV.isPlaying()) {
                if (NetUtils.isConnected(this)) {
                    if (NetUtils.isWifi(this)) {
                        startPlay();
                    } else {
                        showNonWifiPrompt();
                    }
                } else {
                    iv_warning_prompt.setVisibility(View.VISIBLE);
                    iv_warning_prompt.setImageResource(R.mipmap.warning_net_disconnect);
                    btn_warning_action.setVisibility(View.VISIBLE);
                    btn_warning_action.setText("点击重试");
                    mWarningAction = 1;
                }
            } else {
                pausePlay();
            }
        }
    }

    @OnClick(R.id.btn_warning_action)
    public void onWarningActionBtnClicked() {
        // Reconnect shows a 2 s spinner and retries; if still offline, the prompt comes back after
        // 2 s. Replay starts at once. Both set mWarningAction back to 0.
        if (mWarningAction == 1) {//重新连接
            iv_warning_prompt.setVisibility(View.GONE);
            btn_warning_action.setVisibility(View.GONE);
            MyLogger.ddLog(TAG).e("开始重新连接网络。。。");
            canClickPlay = false;
            progressbar.setVisibility(View.VISIBLE);
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //2秒后
                    canClickPlay = true;
                    progressbar.setVisibility(View.GONE);
                }
            }, 2000);

            if (NetUtils.isConnected(this)) {
                if (NetUtils.isWifi(this)) {
                    startPlay();
                } else {
                    iv_warning_prompt.setVisibility(View.GONE);
                    btn_warning_action.setVisibility(View.GONE);
                    showNonWifiPrompt();
                }
            } else {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //2秒后 仍无网络时重新显示提示
                        iv_warning_prompt.setVisibility(View.VISIBLE);
                        btn_warning_action.setVisibility(View.VISIBLE);
                        iv_play.setImageResource(R.mipmap.icon_pause);
                    }
                }, 2000);
            }
            mWarningAction = 0;
        } else if (mWarningAction == 2) {//重新播放
            iv_warning_prompt.setVisibility(View.GONE);
            btn_warning_action.setVisibility(View.GONE);
            iv_play.setImageResource(R.mipmap.icon_pause);
            startPlay();
            mWarningAction = 0;
        }
    }

    private void startPlay() {
        MyLogger.ddLog(TAG).i("app.startPlay");

        // An empty source returns before any state changes, so the spinner, timeout and wake lock
        // are left untouched.
        if (TextUtils.isEmpty(mVideoSource)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "没有播放地址，请检查后再试");
            return;
        }
        canClickPlay = false;
        progressbar.setVisibility(View.VISIBLE);
        // The older timeout is removed first so each attempt has one 30 s countdown.
        mUIHandler.removeMessages(UI_EVENT_PLAY_TIMEOUT);
        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_PLAY_TIMEOUT, PLAY_TIME_OUT);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        // A running or idle player is restarted: the server is asked to stop uploads, then
        // EVENT_PLAY runs, in that order on the event thread. A paused, non-idle session resumes
        // in place and restarts bitrate polling without reconnecting.
        if (mVV.isPlaying() || mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            mEventHandler.sendEmptyMessage(EVENT_STOP_UPLOAD_VIDEO);
            mEventHandler.sendEmptyMessage(EVENT_PLAY);
        } else {
            MyLogger.ddLog(TAG).i("customBVideoView.resume");
            mVV.resume();
            canClickPlay = true;
            progressbar.setVisibility(View.GONE);
            mEventHandler.removeMessages(EVENT_GET_BITRATE);
            mEventHandler.sendEmptyMessage(EVENT_GET_BITRATE);
        }
        iv_video_logo.setVisibility(View.GONE);
        iv_play.setImageResource(R.mipmap.icon_pause);
        iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
        // Actions are enabled as soon as a start is requested; each handler still checks PREPARED
        // before acting.
        iv_record.setEnabled(true);
        iv_hign_definition.setEnabled(true);
        iv_talking.setEnabled(true);
        iv_screenshot.setEnabled(true);
    }

    /**
     * Disables actions, releases the wake lock, pauses on the event thread and stops both polls.
     * mPlayerStatus is left as it is, so the next startPlay resumes instead of reconnecting.
     */
    private void pausePlay() {
        iv_play.setImageResource(R.mipmap.icon_play);
        iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
        iv_record.setEnabled(false);
        iv_hign_definition.setEnabled(false);
        iv_talking.setEnabled(false);
        iv_screenshot.setEnabled(false);

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        mEventHandler.sendEmptyMessage(EVENT_PAUSE);
        mEventHandler.removeMessages(EVENT_GET_DEV_INFO);
        mEventHandler.removeMessages(EVENT_GET_BITRATE);
    }

    /**
     * Mobile-data confirmation: continue calls startPlay, and cancel puts back the logo and play
     * icon.
     */
    private void showNonWifiPrompt() {
        DialogUtils utils = new DialogUtils(CatCameraDetailActivityOld.this);
        utils.setTitle("目前处在非WI-FI网络下，播放视频会消耗数据流量，是否继续？");
        utils.setOkBtnText("继续播放");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                startPlay();
            }
        });
        utils.setCancelBtnText("取消");
        utils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                iv_video_logo.setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.mipmap.icon_play);
            }
        });
        utils.show();
    }

    private void showPlayControls(boolean flag) {
        int state = flag ? View.VISIBLE : View.GONE;
        titlebar.setVisibility(state);
        ll_promption.setVisibility(state);
        ll_HD_full.setVisibility(state);
        ll_function_area.setVisibility(state);
        rl_history.setVisibility(state);
        // Only the master role gets the member area back when controls are shown, matching the
        // rule in initView.
        if (mCatCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
            rl_layoutmember.setVisibility(state);
        }
    }

    @OnClick(R.id.iv_video_back)
    public void onVideoBackClicked() {
        // Marks a manual switch so the gravity sensor does not rotate straight back to landscape.
        everHandClick = true;
        showPortraitModel();
    }

    @OnClick(R.id.rl_history)
    public void onHistoryClicked() {
        Intent intent = new Intent(CatCameraDetailActivityOld.this, CatCameraAlbumActivity.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts. In landscape, back only returns to portrait; in portrait it
        // sets hasExit and finishes so onPause runs doExit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MyLogger.ddLog(TAG).d("onKeyDown KEYCODE_BACK");
            if (mOrientation == 1) {
                everHandClick = true;
                showPortraitModel();
                return false;
            }
            hasExit = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.rl_video_view)
    public void onVideoViewClicked() {
        MyLogger.ddLog(TAG).i("app.onVideoViewClicked");
        // In portrait, tapping a live stream pauses it directly without disabling buttons or
        // releasing the wake lock, unlike pausePlay; in landscape it toggles the bars.
        if (mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            if (mOrientation == 0) {
                MyLogger.ddLog(TAG).i("实时视频暂停");
                mVV.pause();
                mEventHandler.removeMessages(EVENT_GET_BITRATE);
                iv_video_logo.setVisibility(View.VISIBLE);
            } else if (mOrientation == 1) {
                if (rl_full_screen_control_bar.isShown()) {
                    showPlayControlBar(false);
                } else {
                    showPlayControlBar(true);
                }
            }
        } else {
            // When not playing, a landscape tap can only hide the bars, while the top info row
            // stays visible.
            if (mOrientation == 1) {
                if (rl_full_screen_control_bar.isShown()) {
                    showPlayControlBar(false);
                    rl_live_video_info.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @OnClick(R.id.iv_full_screen_record_btn)
    public void onFullScreenRecordBtnClicked() {
        // Same rules as the portrait record button, including the auto-hide handling.
        onRecordClicked();
    }

    @OnClick(R.id.iv_full_screen_screenshot)
    public void onFullScreenScreenshot() {
        if (mVV.isPlaying() && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            // Restarts the 5 s auto-hide so the bar stays up after the shot.
            mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
            mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
            onScreenshotClicked();
        } else {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "很抱歉，非播放状态不能截屏");
        }
    }

    @OnClick(R.id.iv_full_screen_play_btn)
    public void onFullScreenPlayBtnClicked() {
        // Restarts the auto-hide after the toggle so the bar stays 5 s from this tap.
        onPlayVideoClicked2();
        mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
        mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
    }

    @OnClick(R.id.iv_audio_btn)
    public void onAudioBtnClicked() {
        // Unmuting clears the stream mute only when the music volume reads 0. Muting repeats
        // setStreamMute until the volume reads 0 and updates both icons; if it is already 0 the
        // loop body never runs and the icons stay unchanged.
        if (mIsMute) {
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            mIsMute = false;
            iv_audio_btn.setImageResource(R.mipmap.icon_audio);
            iv_full_screen_audio.setImageResource(R.mipmap.icon_full_audio);
        } else {
            while (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                iv_audio_btn.setImageResource(R.mipmap.icon_audio_close);
                iv_full_screen_audio.setImageResource(R.mipmap.icon_full_audio_close);
            }
            mIsMute = true;
        }
    }

    @OnClick(R.id.iv_full_screen_audio)
    public void onFullScreenAudioClicked() {
        mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
        mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
        onAudioBtnClicked();
    }

    /**
     * Showing also starts the 5 s auto-hide; hiding lets animShow end with both bars invisible.
     */
    private void showPlayControlBar(boolean flag) {
        if (flag) {
            isBarShowing = true;
            animShow(true);
            mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
            mUIHandler.postDelayed(mFullScreenControlBarRunnable, CONTROL_BAR_DELAY_MESC);
        } else {
            isBarShowing = false;
            animShow(false);
        }
    }

    /**
     * 获取设备授权成员
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/device_user_list");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getCatCameraDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

                // The reply replaces the list reference; a non-empty list is sorted by role with
                // ComparatorMember and then the member list is fetched. A null or empty reply
                // stops here, and the adapter keeps its earlier lists.
                mAuthMemberList = (List<AuthMemberInfo>) data[0];
                if (mAuthMemberList != null && mAuthMemberList.size() > 0) {
                    Collections.sort(mAuthMemberList, new ComparatorMember());
                    // 获得设备成员列表
                    getMemberList();
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
            }

            @Override
            public void onWrong(int errno, String errmsg) {
            }
        });
    }

    /**
     * 获取成员列表
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // The timestamp and detail=1 go with the request; the per-member device lists read below
        // come in this reply.
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

                // The adapter is refreshed only when the reply has members, and it receives the
                // auth list already sorted by role.
                mMemberList = (List<MemberInfo>) data[0];
                if (mMemberList != null && mMemberList.size() > 0) {

                    //授权成员列表
                    refreshMemberRecycler();
                }

                //获得用户列表和授权列表，创建新的列表，为过滤授权后的完整用户列表
                List<MemberInfo> valueList = new ArrayList<>();
                if (mMemberList != null && mMemberList.size() > 0) {
                    for (int i = 0; i < mMemberList.size(); i++) {
                        boolean isSame = false;
                        for (int j = 0; j < mMemberList.get(i).getDevices().size(); j++) {
                            if (mMemberList.get(i).getDevices().get(j).getUuid().equals(mUuid)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            valueList.add(mMemberList.get(i));
                        }
                    }
                    mDataList = valueList;
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
            }

            @Override
            public void onWrong(int errno, String errmsg) {
            }
        });
    }

    public void refreshMemberRecycler() {
        // Network callbacks are not assumed to run on the main thread, so adapter updates are
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //授权成员列表
                memberAdapter.setAuthList(mAuthMemberList);
                memberAdapter.setMemberList(mMemberList);
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    public void enterMemberDetail(int position) {
        // The position equal to mAuthMemberList.size() - 1 is the add entry; for example with 4
        // entries, position 3 adds and positions 0 to 2 open details. Adding opens
        // AddCatCameraNewMemberActivity when mMemberList has at least size - 1 entries, otherwise
        // AddCatCameraMembersActivity.
        if (position == mAuthMemberList.size() - 1) {
            if (mMemberList.size() >= mAuthMemberList.size() - 1) {
                Intent intent = new Intent(mContext, AddCatCameraNewMemberActivity.class);
                intent.putExtra("memberinfos", (Serializable) mMemberList);
                intent.putExtra("uuid", mUuid);
                startActivity(intent);
            } else {
                //添加授权人员
                Intent intent = new Intent(mContext, AddCatCameraMembersActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mCatCameraInfo.getParent());
                intent.putExtra("master", mCatCameraInfo.getMaster());
                startActivity(intent);
            }

        } else if (position < mAuthMemberList.size() - 1) {

            // The selected member's role is stored globally before the detail page opens, so that
            // page reads it from GlobalParam.
            GlobalParam.mCurUserRole = mAuthMemberList.get(position).getRole();

            //进入成员详情
            Intent intent = new Intent(mContext, CatCameraMemberDetailActivity.class);
            intent.putExtra("uuid", mUuid);
            intent.putExtra("userid", mAuthMemberList.get(position).getUserid());
            intent.putExtra("member", (Serializable) mAuthMemberList.get(position));
            intent.putExtra("parent", mCatCameraInfo.getParent());
            startActivity(intent);
        }
    }

    /**
     * Asks the server to disconnect the device's uploads; the replies are only logged and nothing
     * waits for them.
     */
    private void stopUploadVideo() {
        RequestParams params = HttpManager.getGeneralParam(CatCameraDetailActivityOld.this, "/api/ddm/v1/disconnect_device");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.stopUploadVideo(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyLogger.ddLog(TAG).i("停止上传录像成功");
            }

            @Override
            public void onError(int errno, String errmsg) {
                MyLogger.ddLog(TAG).i("停止上传录像成功失败" + errmsg);
            }

            @Override
            public void onWrong(int errno, String errmsg) {
                MyLogger.ddLog(TAG).i("停止上传录像成功失败" + errmsg);
            }
        });
    }

    private void getDeviceLoginPassword() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_pd");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.peepholeGetDevicePd(CatCameraDetailActivityOld.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyLogger.ddLog(TAG).i("获取设备登陆密码成功");
                // The password is taken only when the reply has at least two items and the second
                // is a string; otherwise the default stays.
                if (data != null && data.length > 1 && data[1] instanceof String) {
                    mDevPassword = (String) data[1];
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                MyLogger.ddLog(TAG).i("获取设备登陆密码失败 "+ errmsg);
            }

            @Override
            public void onWrong(int errno, String errmsg) {
                MyLogger.ddLog(TAG).i("获取设备登陆密码失败 "+ errmsg);
            }
        });
    }

    private void getDeviceInfo() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getCatCameraDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mDevicInfo = (DDMDevice) data[0];
                if (mDevicInfo != null) {
                    // The play URL is the ppcsp2p scheme followed by the hardware uid, and the
                    // title is shortened by DingUtils.
                    mVideoSource = "ppcsp2p://" + mDevicInfo.getHardware_info().getUid();
                    titlebar.setTilte(DingUtils.getLimitLengthName(mDevicInfo.getNickname()));
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }

            @Override
            public void onWrong(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }
        });
    }
    /**
     * Refreshes only the title, leaving mVideoSource as it was; onResume uses it.
     */
    private void getDeviceInfo2() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getCatCameraDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mDevicInfo = (DDMDevice) data[0];
                if (mDevicInfo != null) {
                    titlebar.setTilte(DingUtils.getLimitLengthName(mDevicInfo.getNickname()));
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }

            @Override
            public void onWrong(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }
        });
    }

    private void getDeviceInfoThenPlay() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getCatCameraDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mDevicInfo = (DDMDevice) data[0];
                if (mDevicInfo != null) {
                    mVideoSource = "ppcsp2p://" + mDevicInfo.getHardware_info().getUid();
                    titlebar.setTilte(DingUtils.getLimitLengthName(mDevicInfo.getNickname()));

                    // Playback is requested only after the source is set, so this path cannot hit
                    // the no-address toast.
                    onPlayVideoClicked2();
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }

            @Override
            public void onWrong(int errno, String errmsg) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "获取播放地址失败");
            }
        });
    }

    //横屏时单击切换控制条显示
    @Override
    public void onCustomBVideoViewSingleTap() {
        // Single taps only toggle the bars in landscape; portrait taps are handled by
        // onVideoViewClicked.
        if (mOrientation == 1) {
            if (isBarShowing) {
                showPlayControlBar(false);
            } else {
                showPlayControlBar(true);
            }
        }
    }

    @Override
    public void onCustomBVideoVideLongPress() {

    }

    @Override
    public void onCustomBVideoViewDoubleTap() {

    }

    protected void hideUIMenu() {
        // API 12 to 18 hide the navigation and status bars; 19 and later add IMMERSIVE_STICKY, so
        // a swipe shows them briefly and they hide again.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected void showUIMenu() {
        // Clears the hide flags; on 19 and later only IMMERSIVE_STICKY remains, which brings both
        // bars back.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 获取当前控制条的y尺寸
     */
    public void getBar() {
        // Read after the bars are laid out in landscape; animShow calls this when bottomY is still
        // 0 or less.
        headY = rl_live_video_info.getY();
        bottomY = rl_full_screen_control_bar.getY();
    }

    /**
     * 动画效果
     *
     * @param isForShow true 显示 false 关闭
     */
    public void animShow(final boolean isForShow) {
        // Landscape only. Hiding slides the top bar up by its height and the bottom bar down by
        // its height over 200 ms, and showing reverses it; for example headY 0 and height 60 gives
        // y from -60 to 0 on show.
        if (mOrientation == 1) {
            if (bottomY <= 0) {
                getBar();
            }
            ObjectAnimator headAnim = null;
            ObjectAnimator bottomAnim = null;
            if (isForShow) {
                MyLogger.ddLog(TAG).i(headY - rl_live_video_info.getHeight() + " to " + headY);
                headAnim = ObjectAnimator.ofFloat(rl_live_video_info, "y", headY - rl_live_video_info.getHeight(), headY);
                bottomAnim = ObjectAnimator.ofFloat(rl_full_screen_control_bar, "y", bottomY + rl_full_screen_control_bar.getHeight(), bottomY);
            } else {
                MyLogger.ddLog(TAG).i(headY + "to" + (headY - rl_live_video_info.getHeight()));
                headAnim = ObjectAnimator.ofFloat(rl_live_video_info, "y", headY, headY - rl_live_video_info.getHeight());
                bottomAnim = ObjectAnimator.ofFloat(rl_full_screen_control_bar, "y", bottomY, bottomY + rl_full_screen_control_bar.getHeight());
            }

            headAnim.setDuration(200);
            headAnim.setInterpolator(new AccelerateInterpolator());
            bottomAnim.setDuration(200);
            bottomAnim.setInterpolator(new AccelerateInterpolator());
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(headAnim).with(bottomAnim);
            // At start both bars are made visible so the slide can be seen, and the bottom one
            // stays hidden while a warning shows. At end the final visibility follows isForShow.
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A running slide cancels the pending auto-hide; showPlayControlBar posts a
                    // new one after starting the show animation.
                    mUIHandler.removeCallbacks(mFullScreenControlBarRunnable);
                    rl_live_video_info.setVisibility(View.VISIBLE);
                    if (mWarningAction == 0) {
                        rl_full_screen_control_bar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isForShow) {
                        rl_live_video_info.setVisibility(View.VISIBLE);
                        if (mWarningAction == 0) {
                            rl_full_screen_control_bar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_live_video_info.setVisibility(View.INVISIBLE);
                        rl_full_screen_control_bar.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animSet.start();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        // Only gravity readings matter; x and y are the gravity parts along the screen's width and
        // height.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            mLastX = event.values[0];
            mLastY = event.values[1];
            mLastZ = event.values[2];

            String log1 = String.valueOf(mLastX);
            String log2 = String.valueOf(mLastY);
            String log3 = String.valueOf(mLastZ);

            if (!everHandClick) {
                // A margin of 8 decides orientation. x exceeding y by more than 8 means held
                // sideways and gives landscape; for example x 9.5 and y 0.8 give 8.7. In-between
                // tilts change nothing.
                if (mLastX - mLastY > 8) {
                    if (mOrientation != 1) {
                        showLandscapeModel();
                    }
                    realOrientation = 1;
                } else if (mLastY - mLastX > 8) {
                    if (mOrientation != 0) {
                        showPortraitModel();
                    }
                    realOrientation = 0;
                }
            }
            // After a manual switch, auto-rotation resumes only once the phone is held the way the
            // screen already shows, which clears everHandClick.
            if ((mLastX - mLastY) > 8 && mOrientation == 1) {
                everHandClick = false;
            } else if ((mLastY - mLastX) > 8 && mOrientation == 0) {
                everHandClick = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The manager is nulled so a later enableSensor fetches a new one and this method does nothing
     * when called twice.
     */
    public void disableSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private Sensor mSensor;
    private SensorManager mSensorManager;

    /**
     * Registers for gravity readings at the normal rate; onResume calls it only when system
     * auto-rotate is on, and onPause releases it.
     */
    public void enableSensor() {
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (mSensorManager == null) {
            MyLogger.ddLog(TAG).i("不支持传感器");
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public boolean getScreenRotation(Context context) {
        systemRotationIsOpen = false;
        try {
            // ACCELEROMETER_ROTATION is 1 when system auto-rotate is on; a missing setting leaves
            // the flag false.
            int flag = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            systemRotationIsOpen = flag == 1 ? true : false;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemRotationIsOpen;
    }

    /**
     * 获取猫眼未读消息数
     */
    public void getUnReadCount() {
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/ddm/v1/unread_video_count");
        // A null parameter set means the request cannot be built, so the unread count is left as
        // it is.
        if (params == null) {
            return;
        }
        params.put("uuid", mCatCameraInfo.getUuid());
        //获取未读数
        GlobalParam.gHttpMethod.getUnReadVideoCount(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // The first reply item is the unread count, shown with the unread label.
                textView6.setText(data[0] + "条未读");
            }

            @Override
            public void onError(int errno, String errmsg) {
            }

            @Override
            public void onWrong(int errno, String errmsg) {
            }
        });
    }

    /**
     * Runs on the event thread via EVENT_TAKESNAPSHOT. The file name is the current time with
     * milliseconds, so quick repeated shots get different names.
     */
    public void getCapture() {
        String path = getSavePath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "手机没有SD卡，无法存储", Toast.LENGTH_SHORT).show();
            return;
        }
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSSS");
        String orgFilePath = path + dateFormat.format(date) + ".jpg";
        Bitmap bitmap = mVV.takeSnapshot();
        boolean saved = false;
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(
                        orgFilePath, false);
                // Full-quality JPEG; saved is set only after flush and close succeed, so any
                // failure ends in the failure toast.
                bitmap.compress(Bitmap.CompressFormat.JPEG,
                        100, fos);
                fos.flush();
                fos.close();
                saved = true;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }
        if (saved) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "截图已保存在本地相册");
        } else {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "截图保存失败");
        }
    }

    /**
     * Sorts members by role in ascending order; equal roles compare as 0, and Collections.sort is
     * stable, so they keep their server order.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {

        @Override
        public int compare(AuthMemberInfo lhs, AuthMemberInfo rhs) {
            return (lhs.getRole() > rhs.getRole()) ? 1 : (lhs.getRole() == rhs.getRole()) ? 0 : -1;
        }
    }

    /**
     * Called every second from EVENT_GET_BITRATE. The rate is divided by 1000 and truncated, so
     * 999 reads as 0 and counts as a zero sample.
     */
    public void getBitrate() {
        int byte_rate = (int) mVV.getCurrentBitrate() / 1000;
        MyLogger.ddLog(TAG).i("" + byte_rate);
        if (byte_rate == 0) {
            // Zero samples one to eight only raise the counter to 8; the ninth in a row stops
            // playback, shows a toast and ends polling, about nine seconds with no data.
            if (birZeroTimes >= 8) {
                MyLogger.ddLog(TAG).i("birZeroTimes 计数8次获得码流为0");
                MyLogger.ddLog(TAG).i("birZeroTimes 清零");
                mUIHandler.sendEmptyMessage(UI_EVENT_PLAY_TIMEOUT_FOR_UI);

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mToastCommon.ToastShow(CatCameraDetailActivityOld.this, R.drawable.toast_style, -1, "网络状态不佳，不能继续播放");
                    }
                });

                birZeroTimes = 0;
                // The next poll was already queued before this call, so removing it here ends the
                // loop.
                mEventHandler.removeMessages(EVENT_GET_BITRATE);
                return;
            }
            birZeroTimes += 1;
            MyLogger.ddLog(TAG).i("birZeroTimes +1 ：" + birZeroTimes);
        } else {
            birZeroTimes = 0;
            String bitrate = ((int) mVV.getCurrentBitrate()) / 1000 + "kbps";
            Message msg = new Message();
            msg.what = UI_EVENT_REFRESH_BITRATE;
            msg.obj = bitrate;
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Runs every 6 s while playing; wifi signal and battery are sent to the UI handler as boxed
     * ints for icon updates.
     */
    public void getDevInfo() {
        info = mVV.getDevInfo();
        if (info != null) {
            int wifiSignal = info.getWifiSignal();
            Message wifiMsg = new Message();
            wifiMsg.what = UI_EVENT_WIFI_SIGNAL;
            wifiMsg.obj = wifiSignal;
            mUIHandler.sendMessage(wifiMsg);
            int battery = info.getBatteryLevel();
            Message batteryMsg = new Message();
            batteryMsg.what = UI_EVENT_BATTERY;
            batteryMsg.obj = battery;
            mUIHandler.sendMessage(batteryMsg);
        }
    }

    private CBDevInfo info;

    /**
     * Runs on mHandlerThread, so player calls that may block (waiting on SYNC_Playing, starting,
     * recording, talking) stay off the main thread. Messages run one at a time in queue order.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY: {
                    MyLogger.ddLog("case EVENT_PLAY");
                    // A previous session must end first, so this thread blocks until onCompletion
                    // or onError notifies; all later event messages wait behind it.
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (SYNC_Playing) {
                            try {
                                SYNC_Playing.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The header is three CRLF-ended lines (init string, device password, uuid)
                    // followed by a blank line.
                    String playStr2 = "PPCSINITSTR:" + mPPCSParam + "\r\n";
                    String playStr3 = "PASSWORD:" + mDevPassword + "\r\n";
                    String playStr4 = "UUID:" + mUuid + "\r\n";
                    String playStr = playStr2 + playStr3 + playStr4 + "\r\n";
                    mVV.setCustomHttpHeader(playStr);
                    mVV.setLogLevel(5);
                    mVV.setVideoPath(mVideoSource);
                    MyLogger.ddLog(TAG).e("mVideoSource : " + mVideoSource);
                    if (mLastPos > 0) {
                        mVV.seekTo(mVV.getCurrentPosition());
                        mLastPos = 0;
                    }
                    mVV.showCacheInfo(true);
                    // Without storage no save path is set, so recording and snapshots have nowhere
                    // to write.
                    String path = getSavePath();
                    if (!TextUtils.isEmpty(path)) {
                        MyLogger.ddLog(TAG).e("存储路径：" + path);
                        mVV.setSavePath(path, 0);
                    } else { // 不存在sd卡则不截图不录像
                        MyLogger.ddLog(TAG).e("没有sd卡，不能存储");
                    }
                    MyLogger.ddLog("customBVideoView.start");
                    mVV.start();
                    MyLogger.ddLog(TAG).i("mPlayerStatus >> PREPARING");
                    // PREPARING lasts until onPrepared sets PREPARED or the 30 s timeout returns
                    // to IDLE.
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                }
                case EVENT_PAUSE:
                    MyLogger.ddLog(TAG).i("实时视频暂停");
                    mVV.pause();
                    break;

                case EVENT_PRE_CONNECT:
                    preConnectDev();
                    break;
                case EVENT_STOP_UPLOAD_VIDEO:
                    stopUploadVideo();
                    break;
                case EVENT_GET_DEV_INFO:
                    getDevInfo();
                    // Device status reposts itself 6 s later, until pausePlay or doExit removes
                    // it.
                    sendEmptyMessageDelayed(EVENT_GET_DEV_INFO, 6000);
                    break;
                case EVENT_GET_BITRATE:
                    // The next poll is queued before getBitrate runs, so getBitrate's
                    // removeMessages can cancel it when it gives up.
                    sendEmptyMessageDelayed(EVENT_GET_BITRATE, 1000);
                    getBitrate();
                    break;
                case EVENT_TAKESNAPSHOT: {
                    getCapture();
                    break;
                }
                case EVENT_GET_FRAME: {
                    frame = mVV.takeSnapshot();
                    break;
                }
                case EVENT_RECORD_START:
                    mVV.startAVRecord();
                    break;
                case EVENT_RECORD_END:
                    mVV.stopAVRecord();
                    break;
                case EVENT_TAKKING_START:
                    mVV.startTalk();
                    break;
                case EVENT_TAKKING_STOP:
                    mVV.stopTalk();
                    break;
                case EVENT_CHANGE_RESOLUTION:
                    changeResolution();
                    break;
            }
        }
    }

    /**
     * 切换分辨率
     */
    private void changeResolution() {
        // Switching to high definition requests 1280 by 720; switching back requests 720 by 480.
        // The icon change is posted to the main thread because this runs on the event thread.
        if (mResolution == RESOLUTION_DEFAULT) {
            mResolution = RESOLUTION_HIGH_DEFINITION;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    //设置为高清图标
                    iv_hign_definition.setImageResource(R.mipmap.icon_high_definition);
                }
            });
            mVV.changeResolution(1280, 720);
        } else {
            mResolution = RESOLUTION_DEFAULT;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    //设置为普通清晰度图标
                    iv_hign_definition.setImageResource(R.mipmap.icon_default_definition);
                }
            });
            mVV.changeResolution(720, 480);
        }
    }

    private void preConnectDev() {
        // Only an idle player gets a new peer link; a live or paused session already has one.
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The source may still be on its way from getDeviceInfo, so it waits once for 500
                // ms and gives up if it is still empty.
                if (TextUtils.isEmpty(mVideoSource)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (TextUtils.isEmpty(mVideoSource)) {
                            return;
                        }
                    }
                }

                // Checked after the wait so a page that has started leaving does not open a new
                // link.
                if (hasExit) {
                    return;
                }
                //连接前关闭猫眼上传开关
                mEventHandler.sendEmptyMessage(EVENT_STOP_UPLOAD_VIDEO);
                // 预连接
                int handle = BVideoView.PPCSConnect(mVideoSource, mPPCSParam, 6000);
                MyLogger.ddLog(TAG).d("PPCS_Connect handle: " + handle);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ReleaseBVideoEvent event) {
        MyLogger.ddLog(TAG).i(" enter stop onEventBus customBVideoView.stopPlayback()");
        // Stops playback on request from elsewhere in the app; mPlayerStatus and the wake lock are
        // not touched here.
        mVV.stopPlayback();
    }
}
