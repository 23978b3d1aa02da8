/*
 * Plays one cloud-stored camera clip in a CustomBVideoView, alongside a horizontal strip of the
 * same day's clips, a download ring that saves the clip under external storage, a share button
 * that hands a saved file to WeChat, face-remark entry points, and portrait/landscape switching by
 * buttons or the gravity sensor. onCreate reads the intent extras and computes the day window.
 * initView restores download state from the local file and the CloudVideoDao row, and
 * initRecycleView pages in the day's clips on both sides of the launch time. Play requests run on
 * EventHandler's background HandlerThread, while player callbacks and download callbacks report
 * through mUIHandler, which drives view updates, the progress loop and the banners. mVideoInfo,
 * mVideo_id, mUuid and mVideoSource name the current clip and are swapped together when a strip
 * item is tapped, and mPlayerStatus and mOrientation steer most click and tap handling.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CalendarDate;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.m7.imkfsdk.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.CatCameraTodayAdapter;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomBezierView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.LooperLoadingView;
import com.norbetro.valtetro.customview.UltimateBar;
import com.norbetro.valtetro.event.ReleaseBVideoEvent;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.utils.AnimUtil;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.ScreenUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.utils.Util;
import com.norbetro.valtetro.utils.WXShareUtil;
import com.norbetro.valtetro.utils.gestureUtils.FileUtils;
import com.norbetro.valtetro.view.CustomBVideoView;
import com.norbetro.valtetro.view.MyProgressBarView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.refreshlayout.HorizontalRefreshLayout;
import com.norbetro.valtetro.view.refreshlayout.RefreshCallBack;
import com.norbetro.valtetro.view.refreshlayout.refreshhead.LoadingRefreshHeader;
import com.norbetro.valtetro.view.swipeview.CustomRecycleView;
import com.norbetro.valtetro.view.swipeview.RecyclerViewNoBugLinearLayoutManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

import org.greenrobot.eventbus.EventBus;

/**
 * The player interfaces let mVV call back into this activity for prepare, completion, error, info
 * and tap events. SensorEventListener feeds gravity-driven rotation, and RefreshCallBack receives
 * the strip's edge pulls. initializeBVideoView registers this activity as each of the player
 * listeners.
 */
public class CatCameraRecordActivity extends BaseCustomBVideoActivity implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, BVideoView.OnCompletionWithParamListener,
        CustomBVideoView.CustomBVideoViewListener,
        SensorEventListener, RefreshCallBack {


    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    /**
     * The download ring. The share and download clicks read its state (STATE_UNSTART,
     * STATE_DOWNLOADING, STATE_DONE) to decide whether a download may start, so each path that
     * starts, finishes or fails a download also sets it.
     */
    @BindView(R.id.pb)
    MyProgressBarView myProgressBar;
    /**
     * custom_download and custom_looper get the same 0..1 fraction as the ring. When a downloaded
     * file exists, both are drawn full (1) in translucent orange without their background circle.
     */
    @BindView(R.id.custom_download)
    CustomBezierView custom_download;
    @BindView(R.id.custom_looper)
    LooperLoadingView custom_looper;

    @BindView(R.id.tv_record_total_time)
    TextView tv_record_total_time;
    @BindView(R.id.tv_record_played_time)
    TextView tv_record_played_time;
    @BindView(R.id.tv_record_full_screen_total_time)
    TextView tv_record_full_screen_total_time;
    @BindView(R.id.tv_record_full_screen_played_time)
    TextView tv_record_full_screen_played_time;
    @BindView(R.id.record_seekbar)
    SeekBar record_seekbar;
    @BindView(R.id.line)
    View line;

    /**
     * Tag given to PowerManager.newWakeLock in onCreate.
     */
    private static final String POWER_LOCK = "CatCameraRecordActivity";

    /**
     * Codes for mUIHandler. They share its what-space with the UI_EVENT_* codes further down, so
     * 100–106 must stay clear of 1–19. EVENT_PLAY and EVENT_PAUSE go to EventHandler, a different
     * handler, so they may overlap these.
     */
    private static final int REFRESH_UI_DOWNLOAD = 100;
    private static final int REFRESH_UI_FINISH_DOWNLOAD = 101;
    private static final int REFRESH_UI_FAIL_DOWNLOAD = 102;
    private static final int REFRESH_UI_PROGRESS_BAR = 103;
    private static final int REFRESH_UI_PLAY_FINISH = 104;
    private static final int REFRESH_UI_VIDEO_TIME = 105;
    private static final int REFRESH_UI_VIDEO_TIME_END = 106;
    @BindView(R.id.tv_kbps)
    TextView tv_kbps;
    @BindView(R.id.fl_video_container)
    FrameLayout fl_video_container;
    @BindView(R.id.iv_video_logo)
    ImageView iv_video_logo;
    @BindView(R.id.customrecyclerView)
    CustomRecycleView customrecyclerView;
    @BindView(R.id.ll_loading)
    LinearLayout ll_loading;
    @BindView(R.id.rl_record_video_info)
    RelativeLayout rl_record_video_info;
    @BindView(R.id.rl_full_screen_control_bar)
    RelativeLayout rl_full_screen_control_bar;
    @BindView(R.id.iv_record_audio)
    ImageView iv_record_audio;
    @BindView(R.id.rl_record_function_area)
    RelativeLayout rl_record_function_area;
    @BindView(R.id.rl_empty)
    RelativeLayout rl_empty;
    @BindView(R.id.iv_full_screen_play_btn)
    ImageView iv_full_screen_play_btn;
    @BindView(R.id.iv_record_play_btn)
    ImageView iv_record_play_btn;
    @BindView(R.id.record_full_screen_seekbar)
    SeekBar record_full_screen_seekbar;
    @BindView(R.id.iv_full_screen_audio)
    ImageView iv_full_screen_audio;
    @BindView(R.id.iv_record_play_btn_inner)
    ImageView iv_record_play_btn_inner;

    @BindView(R.id.rl_video_view)
    RelativeLayout rl_video_view;

    @BindView(R.id.iv_video_back)
    ImageView iv_video_back;

    @BindView(R.id.relay_background)
    RelativeLayout relay_background;


    @BindView(R.id.refresh)
    HorizontalRefreshLayout refreshLayout;

    @BindView(R.id.btn_remark)
    Button btn_remark;
    @BindView(R.id.civ_member_portrait)
    CircleImageView civ_member_portrait;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.iv_record_full_screen)
    ImageView iv_record_full_screen;
    @BindView(R.id.iv_record_half_screen)
    ImageView iv_record_half_screen;
    @BindView(R.id.iv_share_btn)
    ImageView iv_share_btn;
    @BindView(R.id.ll_promption)
    LinearLayout ll_promption;
    @BindView(R.id.rl_download_video)
    RelativeLayout rl_download_video;
    @BindView(R.id.rl_face_distinguish)
    RelativeLayout rl_face_distinguish;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_backup_prompt)
    TextView tv_backup_prompt;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_video_title)
    TextView tv_video_title;

    private ToastCommon mToastCommon;
    private String mUuid;
    private DeviceInfoManager mDeviceInfoManager;
    private CloudVideoDao mCloudVideoDao;
    /**
     * DAO row for the clip on screen. Strip clicks replace it, and so does checkVideoIsUpdate when
     * the server returns a newer copy. Most methods dereference it without a null check, so it has
     * to be loaded before they run.
     */
    private VideoInfo mVideoInfo;
    private String mVideo_id;
    /**
     * The launch clip's time from the intent. With mDayStartTime and mDayEndTime it splits the
     * history query: older pages cover day start up to this time, newer pages cover this time up
     * to day end.
     */
    private long mCurrentVideoTime;
    private long mDayStartTime;
    private long mDayEndTime;
    /**
     * Folder appended to the external storage root. Downloads are saved as root + /ddm/ + video_id
     * + .mp4, and share copies as root + /ddm/ + title + _ + yyyyMMddHHmm + .mp4.
     */
    private String localPath = "/ddm/";
    /**
     * Byte counts from the last download progress callback. REFRESH_UI_DOWNLOAD divides them:
     * 512,000 of 2,048,000 gives 25 for the ring and 0.25 for the two circles.
     */
    private double fileSize = 0.0;
    private double hasDownloadSize = 0.0;
    /**
     * mFirstPlayRunnable clears this, so only the first onResume after creation schedules the
     * automatic start.
     */
    private boolean isFirstComeIn = true;
    private boolean mIsShowNotWifiNotification = true;
    private int realOrientation;

    /**
     * Runs on the UI thread from the progress loop and from the finish and end messages. Position
     * and duration come straight from mVV and are fed to the seekbars and the HH:MM:SS labels in
     * the same units, so seekTo can take a seekbar's progress back unchanged.
     */
    public void updateVideoPlayedTime() {

        int currentPosition = mVV.getCurrentPosition();

        String s = DateUtils.convertHHMMSS(currentPosition);

        MyLogger.ddLog(TAG).e("curPosition is: " + currentPosition + "  progress is: " + currentPosition + " getCurrentPosition is: " + mVV.getCurrentPosition());
        tv_record_played_time.setText(s);
        tv_record_full_screen_played_time.setText(s);


        MyLogger.ddLog(TAG).i("customBVideoView.getDuration" + mVV.getDuration());
        // While the player still reports 0, total keeps its previous value, so labels and seekbar
        // max don't fall to zero before preparation completes.
        if (mVV.getDuration() > 0) {
            MyLogger.ddLog(TAG).i("customBVideoView.getDuration" + mVV.getDuration());
            total = mVV.getDuration();
        }
        // Max is set before progress because a SeekBar clamps progress to its current max. In the
        // other order the thumb would be pinned at the old total when the new clip is longer.
        record_seekbar.setMax(total);
        record_full_screen_seekbar.setMax(total);
        record_seekbar.setProgress(currentPosition);
        record_full_screen_seekbar.setProgress(currentPosition);


        tv_record_total_time.setText(DateUtils.convertHHMMSS(total));
        tv_record_full_screen_total_time.setText(DateUtils.convertHHMMSS(total));


    }

    // 播放器状态
    private enum PLAYER_STATUS {
        /**
         * IDLE at start and after completion, error or EVENT_PAUSE. PREPARING once EVENT_PLAY has
         * started the view. PREPARED once onPrepared runs. Any non-IDLE value makes the play
         * button call resume instead of reloading the source.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    public static final String TAG = "CatCameraRecordActivity";
    private IWXAPI api;
    private int mTargetScene = 0;  //分享到聊天界面


    // UI处理事件
    private static final int UI_EVENT_TAKESNAPSHOT = 1;
    private static final int UI_EVENT_TALKING = 2;

    private static final int UI_EVENT_TALKING_END = 3;

    private static final int UI_EVENT_RECORDING = 4;
    private static final int UI_EVENT_RECORDING_END = 5;

    private static final int UI_EVENT_HIDE_NOTIFICATION = 16; //隐藏提示信息
    private static final int UI_EVENT_SHOW_NOT_NET_NOTIFICATION = 17;
    private static final int UI_EVENT_PLAY_BTN_HIDE = 18; //隐藏播放按钮
    private static final int UI_EVENT_PLAY_BAR_HIDE = 19; //隐藏控制栏


    private int mLastPos = 0;
    private String mVideoSource = null;

    private EventHandler mEventHandler;
    private HandlerThread mHandlerThread;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so every case here may touch views. The background EventHandler and the player and
     * download callbacks reach the UI only by sending codes here.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_UI_DOWNLOAD:
                    // A zero fileSize gives a non-finite ratio here. Progress callbacks set both
                    // counts together, so the first message normally carries the real total.
                    int percent = (int) ((hasDownloadSize / fileSize) * 100);
                    myProgressBar.setPercentage(percent);
                    custom_looper.setPercent((float) (hasDownloadSize / fileSize));
                    custom_download.setPercent((float) (hasDownloadSize / fileSize));
                    break;
                case REFRESH_UI_FAIL_DOWNLOAD:
                    myProgressBar.setPercentage(0.0f);
                    myProgressBar.setState(MyProgressBarView.STATE_UNSTART);
                    break;
                case REFRESH_UI_FINISH_DOWNLOAD:
                    finishDownload();
                    break;
                case REFRESH_UI_PROGRESS_BAR:
                    updateVideoPlayedTime();
                    // Bitrate is shown in thousands: 850,000 becomes 850kbps.
                    String s = mVV.getCurrentBitrate() / 1000 + "kbps";
                    tv_kbps.setText(s);
                    // Self-rescheduling every 500 ms. The loop runs until something removes this
                    // code: pausing, a seekbar drag, completion, error, onPause, or doExit
                    // clearing the handler.
                    mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_PROGRESS_BAR,
                            500);
                    break;
                case REFRESH_UI_PLAY_FINISH:
                    // Sent 1 s after onCompletion. It resets the controls only when the player
                    // then reports duration 0, and it also stops the progress loop and the pending
                    // button fade.
                    if (mVV.getDuration() == 0) {
                        iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
                        iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_btn);
                        // mOrientation 0 is portrait and 1 is landscape. The inner button has
                        // separate artwork for each, so every icon change picks by it.
                        if (mOrientation == 0) {

                            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn);
                        } else {
                            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn_full);

                        }

                        iv_record_play_btn_inner.setVisibility(View.VISIBLE);
                        tv_kbps.setText("");
                        mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
                        mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
                        updateVideoPlayedTime();
                    }
                    break;
                case REFRESH_UI_VIDEO_TIME:
                    // Arrives from onPrepared and also 2 s after EVENT_PLAY. It hides the logo and
                    // spinner, sizes both seekbars to the duration and starts the progress loop 1
                    // s later.
                    if (mVV.getDuration() > 0) {
                        total = mVV.getDuration();
                    }
                    MyLogger.ddLog(TAG).e("REFRESH_UI_VIDEO_TIME seekbar set total:" + mVV.getDuration());
                    iv_video_logo.setVisibility(View.GONE);
                    record_seekbar.setMax(total);
                    record_full_screen_seekbar.setMax(total);
                    MyLogger.ddLog(TAG).e("customBVideoView.getDuration is:" + mVV.getDuration());
                    tv_record_total_time.setText(DateUtils.convertHHMMSS(total));
                    tv_record_full_screen_total_time.setText(DateUtils.convertHHMMSS(total));
                    ll_loading.setVisibility(View.INVISIBLE);
                    mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_PROGRESS_BAR,
                            1000);
                    break;
                case REFRESH_UI_VIDEO_TIME_END:
                    // Sent 1 s after onError. It restores the play icons and the logo and stops
                    // the progress loop, but leaves the seekbars at the last position.
                    iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
                    iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_btn);
                    if (mOrientation == 0) {

                        iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn);
                    } else {

                        iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn_full);

                    }
                    iv_video_logo.setVisibility(View.VISIBLE);
                    mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
                    updateVideoPlayedTime();
                    break;

                case UI_EVENT_HIDE_NOTIFICATION:
                    // msg.obj carries the banner view that showNotificationBarThenHide inflated,
                    // so each banner is hidden on its own schedule.
                    View view = (View) msg.obj;
                    hideNotificationBar(view);
                    break;
                case UI_EVENT_SHOW_NOT_NET_NOTIFICATION:
                    // When getNetWorkState returns NETWORK_MOBILE, the data-usage notice shows once. The flag
                    // then suppresses it until a check sees any other state, which re-arms it.
                    if (NetUtils.getNetWorkState(CatCameraRecordActivity.this) == NetUtils.NETWORK_MOBILE && mIsShowNotWifiNotification) {
                        showNotificationBarThenHide("你正在使用手机3G/4G流量观看，请注意流量消耗");
                        mIsShowNotWifiNotification = false;
                    } else {
                        mIsShowNotWifiNotification = true;
                    }
                    break;
                case UI_EVENT_PLAY_BTN_HIDE:
                    // Queued by showPlayBtn 3 s after the inner button appears, and removed when
                    // playback pauses or finishes.
                    hideAnimPlayBtn();
                    break;
                case UI_EVENT_PLAY_BAR_HIDE:
                    // Auto-hide for the landscape bars, queued by showPlayControlBar(true).
                    showPlayControlBar(false);
                    break;

            }
        }
    };

    // 直接通过 HTTP 下载视频到本地
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                connection = (HttpURLConnection) new URL(urlstr).openConnection();
                String dirPath = Environment.getExternalStorageDirectory() + localPath;
                inputStream = connection.getInputStream();
                fileSize = connection.getContentLength();
                File file = new File(dirPath, mVideo_id + ".mp4");
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                mCloudVideoDao.update(mVideoInfo);
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    hasDownloadSize += read;
                    mVideoInfo.setHasDownloadSize((int) hasDownloadSize);
                    mCloudVideoDao.update(mVideoInfo);
                    mUIHandler.sendEmptyMessage(REFRESH_UI_DOWNLOAD);
                }
                mVideoInfo.setIs_read("3");
                mCloudVideoDao.update(mVideoInfo);
                mUIHandler.sendEmptyMessage(REFRESH_UI_FINISH_DOWNLOAD);
                FileUtils.updateVideoToAlbum(file.getAbsolutePath(), CatCameraRecordActivity.this, Long.parseLong(mVideoInfo.getVideo_date_time()) * 1000);
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                mVideoInfo.setIs_read("5");
                mCloudVideoDao.update(mVideoInfo);
                mUIHandler.sendEmptyMessage(REFRESH_UI_FAIL_DOWNLOAD);
                e.printStackTrace();
            } finally {
                try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) {}
                try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
                if (connection != null) connection.disconnect();
            }
        }
    };

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Monitor that onCompletion and onError both notify, so any thread waiting on it wakes when
     * playback ends either way.
     */
    private final Object SYNC_Playing = new Object();
    private boolean mIsRecording = false;

    private CustomBVideoView mVV = null;
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Starts true so a play click before onPrepared or a buffer-end report does not show the inner
     * play button.
     */
    private boolean mIsBuffering = true;
    /**
     * Set by onPrepared and never cleared, so double-tap toggling works from the first successful
     * preparation onward.
     */
    private boolean mIsPrepared;

    AudioManager mAudioManager = null;
    /**
     * 0 until onError sets 2. After that, animShow no longer makes the full-screen bar visible
     * when it animates the bars in.
     */
    private int mWarningAction = 0;
    /**
     * 0 portrait, 1 landscape. Only showPortraitModel and showLandscapeModel write it.
     */
    private int mOrientation = 0;
    private boolean mIsMute = false;
    private OssServiceManager mOssServiceManager;
    private CatCameraInfo mCatCameraInfo;
    /**
     * Set when the user picks an orientation by button or back key. While set, onSensorChanged
     * does not rotate the screen automatically.
     */
    private boolean everHandClick = false;

    /**
     * Order matters here. ButterKnife binds before initView touches views, CloudVideoDao exists
     * before initView reads the clip row, and the event thread starts last. That is enough because
     * nothing sends EVENT_PLAY until onResume's delayed runnable or a click.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted on the default EventBus before the layout and player are built, so subscribers
        // elsewhere see it first.
        EventBus.getDefault().post(new ReleaseBVideoEvent());
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_cat_camera_record);
        ButterKnife.bind(this);
        //微信SDK
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        mToastCommon = ToastCommon.createToastConfig();
        // initView calls getRole on mCatCameraInfo without a null check, so DeviceInfoManager must
        // know this uuid.
        mUuid = getIntent().getStringExtra("uuid");
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mCatCameraInfo = mDeviceInfoManager.getCatCameraInfo(mUuid);
        localPath = "/ddm/";
        mFrom = getIntent().getStringExtra("from");
        String video_date_time = getIntent().getStringExtra("video_date_time");
        isFristLook = true;
        // Day window. A clip time inside a day gives mDayStartTime at that day's midnight from
        // DateUtil, and mDayEndTime 86,400,000 ms (24×3600×1000) later. Without the extra, all
        // three stay 0 and are sent as-is by the history queries. A non-numeric extra throws
        // NumberFormatException here.
        if (!TextUtils.isEmpty(video_date_time)) {
            long beginTime = Long.parseLong(video_date_time);
            mCurrentVideoTime = beginTime;
            CalendarDate calendarDate = DateUtils.getCalendarDate(beginTime);
            int year = Integer.parseInt(calendarDate.getYear());
            int month = Integer.parseInt(calendarDate.getMonth());
            int day = Integer.parseInt(calendarDate.getDay());
            mDayStartTime = DateUtil.getDateZeroPointMills(year, month, day);
            mDayEndTime = mDayStartTime + 24 * 3600 * 1000;
        }

        mCloudVideoDao = new CloudVideoDao(this);
        // Token setup is asynchronous. mOssServiceManager is filled only on success, errors are
        // ignored, and startDownload calls getInstance itself if the field is still null.
        OssServiceManager.initialize(this, mUuid, new OssServiceManager.OssGetTokenCallback() {
            @Override
            public void onSuccess() {
                mOssServiceManager = OssServiceManager.getInstance(CatCameraRecordActivity.this, mUuid);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });

        //设置顶部状态栏颜色
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setColorBar(getResources().getColor(R.color.black_bg2), 0);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Created but not acquired. Playback start acquires it, and pause, completion, error and
        // exit release it.
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                POWER_LOCK);

        mVideoSource = "http://videos.example/sample/video";
        initView();
        initRecycleView();

        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

    }

    View buildingPile = null; //构建分享通道提示

    /**
     * Loads the clip named by the intent's video_id and video_url. It restores the download
     * widgets from the local file and DAO state, wires the title bar, seekbars and share button,
     * adds the player view, and sets the mute icons from the current music volume.
     */
    public void initView() {
        iv_video_back.setVisibility(View.GONE);
        rl_full_screen_control_bar.setVisibility(View.INVISIBLE);
        mVideo_id = getIntent().getStringExtra("video_id");
        mVideoSource = getIntent().getStringExtra("video_url");
        // Precondition: the DAO must hold this video_id. isEverDownload and the reset branch both
        // read mVideoInfo without a null check.
        mVideoInfo = mCloudVideoDao.getVideoInfo(mVideo_id);
        //初始化下载界面maker
        if (!TextUtils.isEmpty(isEverDownload())) {
            myProgressBar.setState(MyProgressBarView.STATE_DONE);
            custom_looper.setExistBgCircle(false);
            custom_looper.setColor(0x19FF8C00);
            custom_looper.setPercent(1);
            custom_download.setExistBgCircle(false);
            custom_download.setColor(0x19FF8C00);
            custom_download.setPercent(1);
        } else if (mVideoInfo != null && TextUtils.equals(mVideoInfo.getIs_read(), "4")) {
            myProgressBar.setState(MyProgressBarView.STATE_DOWNLOADING);
        } else {
            myProgressBar.setState(MyProgressBarView.STATE_UNSTART);
            custom_download.setPercent(0);
            custom_looper.setPercent(0);
            mVideoInfo.setIs_read("1");
            mVideoInfo.setHasDownloadSize(0);
            mCloudVideoDao.update(mVideoInfo);
        }

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    // hasExit is set before finish so onPause runs doExit and returns before the
                    // pause-only logic, and onDestroy then skips a second doExit.
                    case R.id.iv_left:
                        hasExit = true;
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case R.id.tv_right:
                        deleteHistoryDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        //设置窗口背景颜色
        titlebar.setBackgroundColor(getResources().getColor(R.color.black_bg2));
        iv_left.setBackgroundColor(getResources().getColor(R.color.black_bg2));
        iv_right.setBackgroundColor(getResources().getColor(R.color.black_bg2));
        tv_left.setBackgroundColor(getResources().getColor(R.color.black_bg2));
        tv_right.setBackgroundColor(getResources().getColor(R.color.black_bg2));

        relay_background.setBackgroundColor(getResources().getColor(R.color.black_bg2));
        line.setBackgroundColor(getResources().getColor(R.color.black));

        // Only the master role sees the delete action in the title bar.
        if (mCatCameraInfo.getRole() != DeviceInfoManager.ROLE_MASTER) {
            tv_right.setVisibility(View.INVISIBLE);
        }

        initializeBVideoView();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The progress loop is stopped during a drag so its 500 ms updates don't move the
                // thumb under the user's finger.
                mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dropped thumb position goes to the player unchanged, and the loop restarts
                // 500 ms later.
                mVV.seekTo(seekBar.getProgress());
                mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_PROGRESS_BAR, 500);
            }
        });

        record_full_screen_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVV.seekTo(seekBar.getProgress());
                mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_PROGRESS_BAR, 500);
            }

        });


        // Taps on the share icon land here. This listener replaces the one ButterKnife attached
        // during bind.
        iv_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without sharing when storage permission is missing. Granting it does not
                // resume the share, so the user taps again.
                if (!requestReadWriteExternalStoragePermission()) return;
                // STATE_DOWNLOADING is set while a download runs, and sharing waits until that download
                // ends.
                if (myProgressBar.getState() == MyProgressBarView.STATE_DOWNLOADING)
                    return;
                isEverDownloadOrShare();
                String downloadUrl = isEverDownload();
                String shareUrl = isEverShare();

                // An existing download is copied to the share name, an existing share file is used
                // directly, and only when neither exists does a share-only download run.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    shareWX(downloadUrl, false);
                } else if (!TextUtils.isEmpty(shareUrl)) {
                    shareWX(shareUrl, true);

                } else {
                    // Only this branch checks for the WeChat package before acting. shareWX
                    // repeats the same check for the first two branches.
                    if (!checkApkExist(mContext, "com.tencent.mm")) {
                        Toast.makeText(mContext, "未检测到微信程序，请先安装微信", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The banner view is kept in buildingPile so the download callbacks can slide
                    // it away on success or failure.
                    buildingPile = showNotificationBar("正在构建分享通道……");

                    startDownload(true);

                }
            }
        });


        ll_loading.setVisibility(View.VISIBLE);
        iv_video_logo.setVisibility(View.VISIBLE);

        // The mute state is read from STREAM_MUSIC: volume 0 starts muted, anything else unmuted,
        // and both audio icons follow.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            mIsMute = false;
            iv_full_screen_audio.setImageResource(R.mipmap.icon_has_voice_btn);
            iv_record_audio.setImageResource(R.mipmap.icon_has_voice_btn);
        } else {
            mIsMute = true;
            iv_full_screen_audio.setImageResource(R.mipmap.icon_no_voice_btn);
            iv_record_audio.setImageResource(R.mipmap.icon_no_voice_btn);

        }
    }

    /**
     * Sets up the horizontal clip strip, its click handling and both pull edges, then starts the
     * first history fetch.
     */
    private void initRecycleView() {
        if (cameraTodayAdapter == null) {
            cameraTodayAdapter = new CatCameraTodayAdapter(this);
        }

        // The fetch callbacks cast this manager to LinearLayoutManager for
        // scrollToPositionWithOffset, so it must stay a subclass of it.
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        customrecyclerView.setLayoutManager(layoutManager);
        customrecyclerView.setAdapter(cameraTodayAdapter);
        cameraTodayAdapter.setSelectVoideId(mVideo_id);
        refreshLayout.setRefreshCallback(this);
        // A header is set for both edges, START and END, so either side can be pulled.
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(this), HorizontalRefreshLayout.START);
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(this), HorizontalRefreshLayout.END);

        // A strip tap makes the tapped clip current: it swaps every field naming the clip,
        // refreshes its server state, resets the download widgets for it, and restarts playback.
        cameraTodayAdapter.setOnItemClickListener(new CatCameraTodayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyLogger.ddLog(TAG).e("----position=" + position);
                // position indexes mCatDayData, the concatenation the fetch callbacks last built,
                // so it lines up with what the adapter shows.
                if (mCatDayData != null) {
                    VideoInfo videoInfo = mCatDayData.get(position);
                    MyLogger.ddLog(TAG).e("----info=" + videoInfo.getVideo_id());
                    if (videoInfo != null) {


                        // The playback URL comes from the OSS bucket and video_key of the tapped
                        // item, not from the DAO row.
                        mVideoSource = OssServiceManager.getInstance(CatCameraRecordActivity.this, videoInfo.getUuid()).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(),
                                videoInfo.getOss_detail().getVideo_key());
                        mVideo_id = videoInfo.getVideo_id();
                        mUuid = videoInfo.getUuid();
                        // mVideoInfo is re-read from the DAO because the fetch callbacks added or
                        // updated a row for each listed clip.
                        mVideoInfo = mCloudVideoDao.getVideoInfo(mVideo_id);
                        // checkVideoIsUpdate may replace mVideoInfo again when its response
                        // arrives, and it redraws the face panel for the new clip.
                        checkVideoIsUpdate(mUuid, mVideoInfo.getVideo_time());
                        setVideoRead();
                        MyLogger.ddLog(TAG).e("-----mVideoInfo.getIs_read()=" + mVideoInfo.getIs_read());
                        // Same three-way download state as initView, except that the reset branch
                        // also restores both background circles, which a previous clip's finished
                        // state had removed.
                        if (!TextUtils.isEmpty(isEverDownload())) {
                            myProgressBar.setState(MyProgressBarView.STATE_DONE);
                            custom_looper.setExistBgCircle(false);
                            custom_looper.setColor(0x19FF8C00);
                            custom_looper.setPercent((float) 1);
                            custom_download.setExistBgCircle(false);
                            custom_download.setColor(0x19FF8C00);
                            custom_download.setPercent((float) 1);
                        } else if (mVideoInfo != null && TextUtils.equals(mVideoInfo.getIs_read(), "4")) {
                            myProgressBar.setState(MyProgressBarView.STATE_DOWNLOADING);
                        } else {
                            myProgressBar.setState(MyProgressBarView.STATE_UNSTART);
                            custom_download.setPercent(0);
                            custom_looper.setPercent(0);
                            custom_download.setExistBgCircle(true);
                            custom_looper.setExistBgCircle(true);
                            mVideoInfo.setIs_read("1");
                            mVideoInfo.setHasDownloadSize(0);
                            mCloudVideoDao.update(mVideoInfo);
                        }

                    }
                    // Both the old and the new selection are redrawn so the highlight moves
                    // without rebinding the whole strip.
                    cameraTodayAdapter.setSelectVoideId(videoInfo.getVideo_id());
                    cameraTodayAdapter.notifyItemChanged(cameraTodayAdapter.getlastSelectPosition());
                    cameraTodayAdapter.notifyItemChanged(position);

                }
                customrecyclerView.smoothToCenter(position);
                onRecordPlayOther();

            }
        });

        // Page 1 of the older side. While isFristLook is still true, its callback chains the newer
        // side.
        getCatCameraHistoryVideoSortRight(1);
    }


    /**
     * Restarts playback for the newly selected clip. The offline check only shows a toast and does
     * not stop the attempt.
     */
    private void onRecordPlayOther() {
        if (!NetUtils.isConnected(CatCameraRecordActivity.this)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");
        }

        mUIHandler.sendEmptyMessage(REFRESH_UI_PROGRESS_BAR);

        // The current stream is stopped here on the UI thread, then EVENT_PLAY loads mVideoSource
        // on the event thread.
        mVV.stopPlayback();
        mUIHandler.sendEmptyMessage(REFRESH_UI_PROGRESS_BAR);
        mEventHandler.sendEmptyMessage(EVENT_PLAY);


        // The wake lock is reference-counted, so it is acquired only when not held. A single
        // release in pause or exit then frees it.
        if (null != mWakeLock && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_pause_btn);
        iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
        // mIsBuffering still holds the previous clip's value. When it is false, the inner button
        // shows and fades after 3 s.
        if (!mIsBuffering) {
            showPlayBtn(true, true);
        }

        if (mOrientation == 0) {

            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn);
        } else {

            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn_full);

        }
    }


    /**
     * Creates the player view through the base class, attaches it to rl_video_view and registers
     * this activity for each callback. It also sets the snapshot folder when external storage is
     * mounted.
     */
    public void initializeBVideoView() {

        mVV = getBVideoViewInstance(this);
        rl_video_view.addView(mVV);

        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnCompletionWithParamListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setCustomBVideoViewListener(this);
        mVV.showCacheInfo(false);
        mVV.setRetainLastFrame(true);

        // getSavePath returns "" when storage isn't mounted, and only a non-empty path is passed
        // to the player.
        String savePath = getSavePath();
        if (!TextUtils.isEmpty(savePath)) {
            MyLogger.ddLog(TAG).e("存储路径：" + savePath);
            mVV.setSavePath(savePath, 0);
        } else {
            MyLogger.ddLog(TAG).e("没有sd卡，不能存储");
        }


        // Runs the mobile-data check once at setup. onInfo repeats it each time buffering starts.
        mUIHandler.sendEmptyMessage(UI_EVENT_SHOW_NOT_NET_NOTIFICATION);
    }

    /**
     * Tapping the ring or the download row starts a download only when no file exists and the ring
     * is in STATE_UNSTART. The offline check only shows a toast.
     */
    @OnClick({R.id.pb, R.id.rl_download_video})
    public void setPercentage() {

        if (!requestReadWriteExternalStoragePermission()) return;
        if (!NetUtils.isConnected(CatCameraRecordActivity.this)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");
        }


        // Any other ring state, or an existing file, makes the tap do nothing, so a running or
        // finished download is not started again.
        if (TextUtils.isEmpty(isEverDownload()) && myProgressBar.getState() == MyProgressBarView.STATE_UNSTART) {
            com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).i("startDownload");
            startDownload(false);
        }
    }

    private boolean mIsDownloadSucess = false;
    private String urlstr;

    /**
     * Starts an OSS download of the current clip to the download path. isToShare true means the
     * file is for sharing only: the ring shows no progress, and on success the file is handed to
     * shareWX instead of being kept as a download.
     */
    public void startDownload(final boolean isToShare) {
        myProgressBar.setState(MyProgressBarView.STATE_DOWNLOADING);
        mIsDownloadSucess = false;
        if (mOssServiceManager == null) {
            mOssServiceManager = OssServiceManager.getInstance(CatCameraRecordActivity.this, mUuid);
        }
        // Callbacks use this captured reference, so they update the clip that was downloading even
        // if a strip tap replaces mVideoInfo meanwhile.
        final VideoInfo downloadInfo = mVideoInfo;
        urlstr = mVideoInfo.getVideo_url();
        // The same path isEverDownload checks, so a finished file switches the widgets to the done
        // state on the next check.
        final String savePath = Environment.getExternalStorageDirectory() + localPath + mVideoInfo.getVideo_id() + ".mp4";
        // "4" is saved before the request starts, so leaving and reopening the screen shows the
        // ring as downloading.
        mVideoInfo.setIs_read("4");
        mCloudVideoDao.update(mVideoInfo);
        // The OSS call takes the bucket and video_key from the clip's OSS details and the byte
        // count stored on the row as its starting size. That count is 0 after a reset, so a reset
        // row downloads from the beginning.
        mOssServiceManager.downloadBreakPointAfterGetLength(mCatCameraInfo.getUuid(), mVideoInfo.getOss_detail().getBucket(),
                mVideoInfo.getOss_detail().getVideo_key(),
                mVideoInfo.getHasDownloadSize(), savePath, new OssServiceManager.OssDownloadCallBack() {
                    @Override
                    public void onSuccess() {
                        // Set before anything else so a later onFailure for the same run is
                        // ignored.
                        mIsDownloadSucess = true;
                        if (!isToShare) {
                            downloadInfo.setIs_read("3");
                            mCloudVideoDao.update(downloadInfo);
                            mUIHandler.sendEmptyMessage(REFRESH_UI_FINISH_DOWNLOAD);
                            FileUtils.updateVideoToAlbum(savePath, CatCameraRecordActivity.this, Long.parseLong(downloadInfo.getVideo_date_time()) * 1000);
                            try {
                                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), savePath, downloadInfo.getVideo_id(), "哈哈哈");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)));
                        } else {
                            // A share-only download is saved as "2" and the ring goes back to
                            // STATE_UNSTART. The file is then moved to the share name and no longer
                            // counts as downloaded.
                            downloadInfo.setIs_read("2");
                            mCloudVideoDao.update(downloadInfo);
                            myProgressBar.setState(MyProgressBarView.STATE_UNSTART);
                            if (buildingPile != null) {
                                // Posted to mUIHandler because the banner animation must run on
                                // the main thread, whichever thread delivers this callback.
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideNotificationBar(buildingPile);
                                        buildingPile = null;
                                    }
                                });
                            }
                            isEverShare();
                            // isDelete true makes shareWX move the file to the share name instead
                            // of copying it.
                            shareWX(savePath, true);
                            isDelete = true;
                        }
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        // Only kept downloads feed the ring. Share-only runs write the byte counts
                        // neither to the fields nor to the row.
                        if (!isToShare) {
                            hasDownloadSize = currentSize;
                            fileSize = totalSize;
                            downloadInfo.setHasDownloadSize((int) hasDownloadSize);
                            mCloudVideoDao.update(downloadInfo);
                            mUIHandler.sendEmptyMessage(REFRESH_UI_DOWNLOAD);

                        }

                    }

                    @Override
                    public void onFailure() {
                        // The failure path marks the row "5" and puts the ring back to
                        // STATE_UNSTART through REFRESH_UI_FAIL_DOWNLOAD. For a share-only run it
                        // also swaps the building banner for a failure banner.
                        if (mIsDownloadSucess) return;
                        downloadInfo.setIs_read("5");
                        mCloudVideoDao.update(downloadInfo);
                        mUIHandler.sendEmptyMessage(REFRESH_UI_FAIL_DOWNLOAD);
                        if (isToShare) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (buildingPile != null) {
                                        hideNotificationBar(buildingPile);
                                    }
                                    showNotificationBarThenHide("构建分享通道失败");
                                }
                            });
                        }

                    }

                    @Override
                    public void onException(String error) {
                        // Exceptions mark the row "5" and reset the ring the same way, but do not
                        // touch any share banner.
                        downloadInfo.setIs_read("5");
                        mCloudVideoDao.update(downloadInfo);
                        mUIHandler.sendEmptyMessage(REFRESH_UI_FAIL_DOWNLOAD);

                    }
                });


    }

    /**
     * Runs on the UI thread through REFRESH_UI_FINISH_DOWNLOAD. The 1 s delay lets the last
     * progress update draw before the ring switches to done and the completion banner slides in.
     */
    public void finishDownload() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //按钮初始化到下载完成状态
                myProgressBar.setState(MyProgressBarView.STATE_DONE);
                custom_looper.setExistBgCircle(false);
                custom_looper.setColor(0x19FF8C00);
                custom_looper.setPercent(1);
                custom_download.setExistBgCircle(false);
                custom_download.setColor(0x19FF8C00);
                custom_download.setPercent(1);
                showNotificationBarThenHide("云录像下载完成");

            }
        }, 1000);


    }

    private String mFrom;
    /**
     * Last known clip duration. It is only overwritten by a positive value from the player, so it
     * survives reports of 0.
     */
    private int total = 0;

    /**
     * Tells the server the current clip has been seen. The logged is_read comes from the DAO row,
     * which must exist for this id. Results are only logged.
     */
    public void setVideoRead() {
        VideoInfo videoInfo = mCloudVideoDao.getVideoInfo(mVideo_id);
        MyLogger.ddLog(TAG).e("setVideoRead() " + videoInfo.getIs_read());
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/video_read");
        params.put("uuid", mUuid);
        List<String> list = new ArrayList<>();
        list.add(mVideo_id);
        // video_ids is a JSON array holding one id, e.g. ["v1"]. The delete endpoint takes the
        // same shape.
        params.put("video_ids", new Gson().toJson(list));
        GlobalParam.gHttpMethod.setVideoRead(CatCameraRecordActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... success) {
                MyLogger.ddLog(TAG).i("设置 " + mVideo_id + "视频 为已查看 成功");

            }

            @Override
            public void onError(int error, String errMsg) {
                MyLogger.ddLog(TAG).i("设置 " + mVideo_id + "视频 为已查看 失败" + errMsg);

            }

            @Override
            public void onWrong(int error, String errMsg) {
                MyLogger.ddLog(TAG).i("设置 " + mVideo_id + "视频 为已查看 失败");

            }
        });
    }

    /**
     * Stops the sensor and a pending auto-start on every pause. On exit it tears down fully.
     * Otherwise it stops a running stream and releases the wake lock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyLogger.ddLog(TAG).d("onPause");
        MyLogger.ddLog(TAG).e("AAA--onPause");
        // Removes a queued auto-start so a quick leave within 600 ms of resume doesn't start
        // playback in the background.
        mUIHandler.removeCallbacks(mFirstPlayRunnable);
        disableSensor();
        if (hasExit) {
            MyLogger.ddLog(TAG).e("AAA--1--onPause");
            doExit();
            return;
        }

        // mPlayerStatus is left as it is, so onResume sees a non-IDLE, non-playing player and
        // calls resume on it.
        if (mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
            mIsBuffering = false;
            iv_record_play_btn_inner.setEnabled(true);
            ll_loading.setVisibility(View.INVISIBLE);
            mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
            if (null != mWakeLock && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * True until the first pull on either edge. It decides whether the older-side callback chains
     * the newer side and whether new pages go before or after what is already listed.
     */
    private boolean isFristLook;

    /**
     * Acts like a tap on the play button and then disarms the first-entry start.
     */
    private final Runnable mFirstPlayRunnable = new Runnable() {
        @Override
        public void run() {
            onRecordPlayBtnClicked();
            isFirstComeIn = false;
        }
    };

    /**
     * On each resume this re-hides system bars in landscape, refreshes the clip's server state,
     * re-registers the sensor if auto-rotate is on, resumes a stopped non-idle player, schedules
     * the first-entry start, marks the clip read and resizes the video box.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.ddLog(TAG).d("onResume");

        // Landscape requests immersive mode again on return, since the system may have shown its
        // bars while the activity was away.
        if (mOrientation == 1) {
            hideUIMenu();
        }

        checkVideoIsUpdate(mUuid, mVideoInfo.getVideo_time());

        // getScreenRotation stores the system auto-rotate switch. The sensor is registered only
        // when it is on, so rotation follows the device only when the user allows it system-wide.
        getScreenRotation(this);
        if (systemRotationIsOpen) {//开启了旋转
            enableSensor();
        }


        MyLogger.ddLog(TAG).e("页面刷新onResume");
        MyLogger.ddLog(TAG).e("页面刷新, 检查是否需要恢复播放");
        if (!mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mVV.resume();
            mUIHandler.sendEmptyMessage(REFRESH_UI_PROGRESS_BAR);
            if (null != mWakeLock && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }

        // The 600 ms delay gives the freshly added player view time before playback starts.
        if (isFirstComeIn) {
            mUIHandler.postDelayed(mFirstPlayRunnable, 600);

        }

        // The clip is marked read on every resume, not only the first.
        setVideoRead();

        // The video box takes width/1.8 as its height: 1080 px wide gives 600 px. A reported width
        // of 0 falls back to 200 dp.
        int width = ScreenUtil.getScreenWidth(this);
        mScreenWidth = width;

        LinearLayout.LayoutParams linearParams;
        if ((float) width != 0) {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width / 1.8));
        } else {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 200));
        }

        fl_video_container.setLayoutParams(linearParams);
    }

    /**
     * Stops a non-idle stream, releases the wake lock, empties both handlers and quits the event
     * thread, then stops the ring's drawing. After the quit, sends to mEventHandler are no longer
     * delivered.
     */
    private void doExit() {
        MyLogger.ddLog(TAG).d("doExit");
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
        }

        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // Clearing both queues drops pending play requests, the progress loop, auto-hides and
        // banner hides, so none of them run against a finishing activity.
        mEventHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mUIHandler.removeCallbacksAndMessages(null);


        myProgressBar.stop();
    }

    /**
     * The first back press in landscape only returns to portrait and marks the choice as manual.
     * In portrait it exits with RESULT_OK. Repeated key events and other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MyLogger.ddLog(TAG).d("onKeyDown KEYCODE_BACK");
            if (mOrientation == 1) {
                everHandClick = true;
                showPortraitModel();
                return false;
            } else {
                hasExit = true;
                setResult(RESULT_OK);
                finish();
                return true;
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * hasExit tells onPause and onDestroy that doExit has already run or will run for a
     * user-initiated exit.
     */
    private boolean hasExit = false;
    private boolean isDelete = false;

    /**
     * Before teardown, the title shown in the face panel is written to the DAO row when that panel
     * is visible, and cleared otherwise. doExit still runs here if no explicit exit came first.
     */
    @Override
    protected void onDestroy() {
        VideoInfo videoInfo1 = mCloudVideoDao.getVideoInfo(mVideo_id);
        if (videoInfo1 != null) {
            if (rl_face_distinguish.getVisibility() == View.VISIBLE) {
                videoInfo1.setVideo_title(tv_video_title.getText().toString());
            } else {
                videoInfo1.setVideo_title(null);
            }
            mCloudVideoDao.update(videoInfo1);
        }


        MyLogger.ddLog(TAG).d("onDestroy");
        super.onDestroy();
        if (!hasExit) {
            doExit();
        }

    }

    /**
     * Ends playback: wakes waiters, releases the lock and marks the player idle, so the next play
     * tap reloads the source. The control reset follows 1 s later.
     */
    @Override
    public void onCompletion() {
        MyLogger.ddLog(TAG).e("onCompletion");

        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_PLAY_FINISH, 1000);
    }

    /**
     * This callback only releases the wake lock and logs its parameter.
     */
    @Override
    public void OnCompletionWithParam(int i) {
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        MyLogger.ddLog(TAG).e("OnCompletionWithParam-i==" + i);
    }

    /**
     * A playback error marks the player idle and restores the idle controls after 1 s. Returning
     * true reports the error as handled.
     */
    @Override
    public boolean onError(int what, int extra) {
        MyLogger.ddLog(TAG).e("play error...");
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

        mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_VIDEO_TIME_END, 1000);
        // From here on, animShow never makes the full-screen bar visible while it shows the bars.
        mWarningAction = 2;
        return true;
    }

    /**
     * Two info codes are acted on. 701 shows the spinner, disables the video box and the inner
     * button, and runs the mobile-data check. 702 restores them. Every code returns false.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            case 701: {// 开始缓冲
                MyLogger.ddLog(TAG).e(
                        "caching start,now playing url : " + mVV.getCurrentPlayingUrl());
                mUIHandler.sendEmptyMessage(UI_EVENT_SHOW_NOT_NET_NOTIFICATION);
                // View changes are posted to mUIHandler so they run on the main thread whatever
                // thread reports buffering. mIsBuffering is set directly, before the posted work
                // runs.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_loading.setVisibility(View.VISIBLE);
                        fl_video_container.setEnabled(false);
                        iv_record_play_btn_inner.setVisibility(View.INVISIBLE);
                        iv_record_play_btn_inner.setEnabled(false);
                    }
                });

                mIsBuffering = true;
                break;
            }
            case 702: {// 缓冲结束
                MyLogger.ddLog(TAG).e(
                        "caching end,now playing url : " + mVV.getCurrentPlayingUrl());
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_loading.setVisibility(View.INVISIBLE);
                        fl_video_container.setEnabled(true);
                        iv_record_play_btn_inner.setEnabled(true);
                    }
                });
                mIsBuffering = false;
                break;
            }
        }
        return false;
    }

    @Override
    public void onPlayingBufferCache(int percent) {

    }


    /**
     * Marks the player ready and not buffering, then lets REFRESH_UI_VIDEO_TIME show the duration
     * and start the progress loop.
     */
    @Override
    public void onPrepared() {
        MyLogger.ddLog(TAG).i("onPrepared");
        mIsPrepared = true;
        mIsBuffering = false;
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mUIHandler.sendEmptyMessage(REFRESH_UI_VIDEO_TIME);
    }

    /**
     * Runs on mHandlerThread's looper, so the potentially slow setVideoPath and start calls stay
     * off the main thread. Results reach the UI only through mUIHandler.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY:
                    // A non-idle player is stopped first, so switching clips never leaves the old
                    // stream running under the new path.
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        mVV.stopPlayback();
                    }
                    mVV.setLogLevel(Log.WARN);
                    mVV.setVideoPath(mVideoSource);
                    MyLogger.ddLog(TAG).e("AAA total--- : " + mVV.getDuration() + "--" + mVideoSource);
                    // Duration is usually still 0 right after setVideoPath, so total is kept
                    // unless a positive value is already known.
                    if (mVV.getDuration() > 0) {
                        total = mVV.getDuration();
                    }
                    MyLogger.ddLog(TAG).e("mVideoSource : " + mVideoSource);
                    mVV.start();
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    // Besides onPrepared, this delayed message also shows the duration and hides
                    // the loading views 2 s after start.
                    mUIHandler.sendEmptyMessageDelayed(REFRESH_UI_VIDEO_TIME,2000);
                    break;
                case EVENT_PAUSE:
                    // Pausing through the event thread marks the player idle, so the next play tap
                    // reloads the source instead of resuming.
                    mVV.pause();
                    mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
                    mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                    break;
                default:
                    break;
            }
        }

    }

    private final static int EVENT_PLAY = 0;
    private final static int EVENT_PAUSE = 10;

    /**
     * True only for MEDIA_MOUNTED. A read-only mount counts as not writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the absolute path of the /ddm/ folder under external storage, creating it if
     * missing, or "" when storage isn't mounted.
     */
    public String getSavePath() {
        if (isExternalStorageWritable()) {
            File file = new File(Environment.getExternalStorageDirectory().toString()
                    + "/ddm/");
            if (!file.exists()) {
                file.mkdirs();
            }
            String path = file.getAbsolutePath();
            MyLogger.ddLog(TAG).e("save path is: " + path);
            return path;
        }
        return "";
    }


    /**
     * The inner button on the video and the full-screen play button share the toolbar button's
     * toggle.
     */
    @OnClick(R.id.iv_record_play_btn_inner)
    public void onInnerPlayBtnClicked() {
        onRecordPlayBtnClicked();
    }

    /**
     * Toggles playback. Pausing stops the loop and fade, releases the lock and shows play icons.
     * Playing resumes a non-idle player or queues EVENT_PLAY for an idle one, then takes the lock
     * and shows pause icons.
     */
    @OnClick(R.id.iv_record_play_btn)
    public void onRecordPlayBtnClicked() {
        if (mVV.isPlaying()) {
            mVV.pause();
            mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
            mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);

            if (null != mWakeLock && mWakeLock.isHeld()) {
                mWakeLock.release();
            }

            iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_btn);
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
            if (mOrientation == 0) {

                iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn);
            } else {

                iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn_full);

            }
        } else {
            if (!NetUtils.isConnected(CatCameraRecordActivity.this)) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");
            }

            // Idle means completed, errored or never started, and those need the source loaded
            // again on the event thread.
            if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                mVV.resume();
                mUIHandler.sendEmptyMessage(REFRESH_UI_PROGRESS_BAR);
            } else {
                mEventHandler.sendEmptyMessage(EVENT_PLAY);
            }

            if (null != mWakeLock && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_pause_btn);
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
            // While buffering, the inner button stays hidden and onInfo's buffer-end handling
            // makes it usable again.
            if (!mIsBuffering) {
                showPlayBtn(true, true);
            }

            if (mOrientation == 0) {
                iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn);
            } else {
                iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn_full);
            }
        }
    }


    /**
     * Toggles between muted and audible on STREAM_MUSIC and keeps both audio icons in step with
     * mIsMute.
     */
    @OnClick(R.id.iv_record_audio)
    public void onAudioClicked() {
        if (mIsMute) {
            // Unmuting repeats until the stream reports a non-zero volume. If clearing the mute
            // still leaves it at 0, the volume is set to half the maximum.
            while (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    // With a maximum of 15, the restored volume is 15/2 = 7.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
                }
            }
            mIsMute = false;
            iv_full_screen_audio.setImageResource(R.mipmap.icon_has_voice_btn);
            iv_record_audio.setImageResource(R.mipmap.icon_has_voice_btn);
        } else {
            // Muting repeats until the stream reports volume 0, and sets the muted icons on each
            // pass.
            while (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                iv_full_screen_audio.setImageResource(R.mipmap.icon_no_voice_btn);
                iv_record_audio.setImageResource(R.mipmap.icon_no_voice_btn);
            }
            mIsMute = true;
        }

    }

    /**
     * Decides by the orientation this activity requested, not the device's. Either landscape value
     * switches to portrait, and anything else switches to landscape.
     */
    @OnClick(R.id.iv_record_full_screen)
    public void onFullScreenBtnClicked() {
        everHandClick = true;

        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showPortraitModel();
        } else {
            showLandscapeModel();
        }
    }

    /**
     * Same toggle as the full-screen button, so either control flips the current mode.
     */
    @OnClick(R.id.iv_record_half_screen)
    public void onHalfScreenBtnClicked() {

        everHandClick = true;

        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showPortraitModel();
        } else {

            showLandscapeModel();
        }
    }

    /**
     * Portrait layout: portrait orientation, title bar and function area shown, full-screen bar
     * hidden, face panel per the clip's state, video box back to width/1.8, bars hidden and system
     * UI restored.
     */
    private void showPortraitModel() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        showPlayControls(true);

        if (mVV.isPlaying()) {
            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn);
        } else {
            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn);
        }


        iv_video_back.setVisibility(View.GONE);
        rl_full_screen_control_bar.setVisibility(View.INVISIBLE);


        MyLogger.ddLog(TAG).e("----showPortraitModel---mVideoInfo.getIs_detect_face()=" + mVideoInfo.getIs_detect_face());

        // is_detect_face 0 or 1 hides the face panel. Any other value shows it, matching what
        // checkVideoIsUpdate drew for values 2 and 3.
        if (mVideoInfo.getIs_detect_face() == 1 || mVideoInfo.getIs_detect_face() == 0) {
            rl_face_distinguish.setVisibility(View.INVISIBLE);
        } else {
            rl_face_distinguish.setVisibility(View.VISIBLE);
        }


        LinearLayout.LayoutParams linearParams;
        if (mScreenWidth == 0) {
            mScreenWidth = ScreenUtil.getScreenWidth(this);
        }
        // Uses the width remembered by onResume, measured now if still 0, with the same width/1.8
        // or 200 dp rule.
        if ((float) mScreenWidth != 0) {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth / 1.8));
        } else {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 200));
        }
        fl_video_container.setLayoutParams(linearParams);
        mOrientation = 0;

        MyLogger.ddLog(TAG).i("showPlayControlBar 1");
        // animShow does nothing in portrait, so this only clears the flag and the pending
        // auto-hide. The bar was already made invisible above.
        showPlayControlBar(false);
        isBarShowing = false;

        showUIMenu();
    }

    /**
     * Landscape layout: portrait chrome and face panel removed, full-screen bar shown at once,
     * landscape orientation requested, video box fills the parent, icons matched to the play state
     * and system bars hidden.
     */
    private void showLandscapeModel() {
        showPlayControls(false);
        if (mVV.isPlaying()) {
            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_pause_btn_full);
        } else {
            iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn_full);
        }
        rl_full_screen_control_bar.setVisibility(View.VISIBLE);
        rl_face_distinguish.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fl_video_container.setLayoutParams(linearParams);
        mOrientation = 1;
        // isBarShowing is set without animating because the bar was just made visible directly.
        isBarShowing = true;
        MyLogger.ddLog(TAG).i("showPlayControlBar 2");
        if (mVV.isPlaying()) {
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_pause);
        } else {
            iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
        }


        hideUIMenu();
    }

    /**
     * GONE rather than INVISIBLE, so in landscape the video box can take the space these views
     * used.
     */
    private void showPlayControls(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;

        titlebar.setVisibility(visibility);
        rl_record_function_area.setVisibility(visibility);
        rl_empty.setVisibility(visibility);
    }


    private boolean isBarShowing = false;
    private int CONTROL_BAR_DELAY_MESC = 3000;

    /**
     * Shows or hides the landscape top and bottom bars with a slide. Showing also restarts a 3 s
     * auto-hide, and hiding cancels it.
     */
    private void showPlayControlBar(boolean isShow) {

        if (isShow) {
            isBarShowing = true;
            rl_record_video_info.setVisibility(View.VISIBLE);
            rl_full_screen_control_bar.setVisibility(View.VISIBLE);
            animShow(true);
            mUIHandler.removeMessages(UI_EVENT_PLAY_BAR_HIDE);
            mUIHandler.sendEmptyMessageDelayed(UI_EVENT_PLAY_BAR_HIDE, CONTROL_BAR_DELAY_MESC);
        } else {
            isBarShowing = false;
            mUIHandler.removeMessages(UI_EVENT_PLAY_BAR_HIDE);
            animShow(false);
        }
    }

    /**
     * Shows the inner play button at full opacity. With isFade it queues a fade after 3 s,
     * replacing any earlier one. Hiding is immediate and cancels a queued fade.
     */
    private void showPlayBtn(boolean isShow, boolean isFade) {

        if (isShow) {

            iv_record_play_btn_inner.setAlpha(1);
            iv_record_play_btn_inner.setVisibility(View.VISIBLE);
            if (isFade) {
                mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_PLAY_BTN_HIDE, CONTROL_BAR_DELAY_MESC);
            }
        } else {
            mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
            iv_record_play_btn_inner.setVisibility(View.GONE);
        }
    }

    ValueAnimator mLivePlayBtnAnim;

    /**
     * Fades the inner button from its current alpha to 0 over 500 ms on a linear curve.
     */
    public void hideAnimPlayBtn() {
        float mCurrentAlpha = iv_record_play_btn_inner.getAlpha();
        mLivePlayBtnAnim = AnimUtil.getValueAnimatorOfFloat(new float[]{mCurrentAlpha, 0}, 500, 0, -1, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                iv_record_play_btn_inner.setAlpha((Float) animation.getAnimatedValue());
                iv_record_play_btn_inner.invalidate();
                // Below 0.1 the button is made invisible and the fade stops. Alpha goes back to 1
                // so the next showPlayBtn starts fully opaque.
                if (iv_record_play_btn_inner.getAlpha() < 0.1f) {
                    iv_record_play_btn_inner.setVisibility(View.INVISIBLE);
                    if (mLivePlayBtnAnim != null)
                        mLivePlayBtnAnim.cancel();
                    mLivePlayBtnAnim = null;
                    iv_record_play_btn_inner.setAlpha(1);
                }

            }
        });
        mLivePlayBtnAnim.start();
    }


    @OnClick(R.id.iv_video_back)
    public void onVideoBackClicked() {
        showPortraitModel();
    }


    /**
     * A tap on the video area. In portrait it pauses a playing, non-idle clip. In landscape it
     * toggles the bars whether or not the clip is playing.
     */
    @OnClick(R.id.rl_video_view)
    public void onVideoViewClicked() {
        if (mVV.isPlaying() && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            if (mOrientation == 0) {
                mVV.pause();
                mUIHandler.removeMessages(UI_EVENT_PLAY_BTN_HIDE);
                mUIHandler.removeMessages(REFRESH_UI_PROGRESS_BAR);
                if (null != mWakeLock && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                iv_record_play_btn.setImageResource(R.mipmap.icon_record_play_btn);
                iv_full_screen_play_btn.setImageResource(R.mipmap.icon_full_screen_play_btn);
                iv_record_play_btn_inner.setImageResource(R.mipmap.icon_live_play_btn);

            } else if (mOrientation == 1) {
                if (rl_full_screen_control_bar.isShown()) {
                    MyLogger.ddLog(TAG).i("showPlayControlBar 4");
                    showPlayControlBar(false);
                } else {
                    MyLogger.ddLog(TAG).i("showPlayControlBar 5");
                    showPlayControlBar(true);
                }
            }
        } else {
            if (mOrientation == 1) {
                if (rl_full_screen_control_bar.isShown()) {
                    MyLogger.ddLog(TAG).i("showPlayControlBar 6");
                    showPlayControlBar(false);
                } else {
                    MyLogger.ddLog(TAG).i("showPlayControlBar 7");
                    showPlayControlBar(true);
                }
            }
        }

    }

    @OnClick(R.id.iv_full_screen_play_btn)
    public void onFullScreenPlayBtnClicked() {
        onRecordPlayBtnClicked();
    }

    @OnClick(R.id.iv_full_screen_audio)
    public void onFullScreenAudioClicked() {
        onAudioClicked();
    }

    /**
     * Single tap from the player view. Landscape toggles bars and button together. Portrait
     * toggles only the inner button, and only while playing and not buffering.
     */
    @Override
    public void onCustomBVideoViewSingleTap() {
        if (mOrientation == 1) {
            if (!mIsBuffering && mVV.isPlaying()) {
                // isBarShowing is read before showPlayControlBar flips it, so the button follows
                // the bars' new state, not the old one.
                showPlayBtn(!isBarShowing, true);
            }
            showPlayControlBar(!isBarShowing);
        } else {
            if (!mIsBuffering && mVV.isPlaying()) {
                showPlayBtn(!iv_record_play_btn_inner.isShown(), mVV.isPlaying());
            }
        }
    }

    @Override
    public void onCustomBVideoVideLongPress() {
    }

    /**
     * Ignored until the first onPrepared. It shows the inner button, fading it only when the tap
     * is about to start playback, then toggles playback.
     */
    @Override
    public void onCustomBVideoViewDoubleTap() {
        if (mIsPrepared) {
            if (mOrientation == 1) {
                if (!mIsBuffering) {
                    showPlayBtn(true, !mVV.isPlaying());
                }
                if (!isBarShowing) {
                    showPlayControlBar(true);
                }
            } else {
                if (!mIsBuffering) {
                    showPlayBtn(true, !mVV.isPlaying());
                }

            }

            onRecordPlayBtnClicked();
        }
    }


    /**
     * Auto-rotation from gravity readings. A manual choice blocks automatic switches until the
     * device is physically held in the manually chosen orientation, which clears the block.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == null) {
            return;
        }

        // Only TYPE_GRAVITY events are read. They carry the x, y and z gravity components in m/s².
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            mLastX = event.values[0];
            mLastY = event.values[1];
            mLastZ = event.values[2];

            String mLastXString = String.valueOf(mLastX);
            String mLastyString = String.valueOf(mLastY);
            String mLastzString = String.valueOf(mLastZ);

            if (!everHandClick) {
                // The 8 m/s² margin stops rotation near diagonal holds. x=9.5 and y=0.5 give 9.0,
                // so it switches to landscape, while x=6 and y=4 give 2 and nothing changes.
                if (mLastX - mLastY > 8 && mOrientation != 1) {//重力值更偏向x

                    //横屏
                    showLandscapeModel();
                } else if (mLastY - mLastX > 8 && mOrientation != 0) {//重力值更偏向y

                    //竖屏
                    showPortraitModel();
                }

            }

            // Once the device matches the mode the user chose, everHandClick clears and sensor
            // switching takes over again.
            if (mLastX - mLastY > 8 && mOrientation == 1) {//重力值更偏向x

                //横屏
                everHandClick = false;
            } else if (mLastY - mLastX > 8 && mOrientation == 0) {//重力值更偏向y

                //竖屏
                everHandClick = false;
            }
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    // 横竖屏切换用的重力传感器数据
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Nulling the manager makes repeated calls harmless and forces enableSensor to fetch it again.
     */
    public void disableSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    /**
     * Registers this activity for gravity updates at SENSOR_DELAY_NORMAL. onResume calls it only
     * when auto-rotate is on, and onPause's disableSensor undoes it.
     */
    public void enableSensor() {
        mSensorManager = (SensorManager)
                getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (mSensorManager == null) {
            MyLogger.ddLog(TAG).i("不支持传感器");
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    //系统旋转转开关
    private boolean systemRotationIsOpen = false;

    /**
     * Reads the system ACCELEROMETER_ROTATION setting into systemRotationIsOpen and returns it. 1
     * means on. A missing setting counts as off.
     */
    public boolean getScreenRotation(Context context) {
        systemRotationIsOpen = false;
        try {
            int value = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (value == 1) {
                systemRotationIsOpen = true;
            } else {
                systemRotationIsOpen = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemRotationIsOpen;
    }

    /**
     * API 12–18 hides the navigation and status bars with the older flags. From API 19,
     * IMMERSIVE_STICKY is added so the bars come back only briefly on a swipe.
     */
    protected void hideUIMenu() {

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }


    }


    /**
     * Restores system bars. Before API 19 all flags are cleared, since View.VISIBLE is 0. From API
     * 19 only IMMERSIVE_STICKY remains, which drops fullscreen and hide-navigation.
     */
    protected void showUIMenu() {

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }


    }

    //隐藏动画
    private float headY;
    private float bottomY;

    /**
     * Caches the bars' resting Y positions. animShow reads them only while bottomY is still unset
     * or 0, so the first landscape layout fixes them.
     */
    public void getBar() {
        headY = rl_record_video_info.getY();
        bottomY = rl_full_screen_control_bar.getY();
    }

    /**
     * Slides the landscape bars in or out together over 200 ms with an accelerating curve. In
     * portrait nothing happens.
     */
    public void animShow(final boolean isForShow) {

        if (mOrientation == 1) {
            //获取topbar和BottomBar的位置
            if (bottomY <= 0) {
                MyLogger.ddLog(TAG).i("getBar");
                getBar();
            }
            ValueAnimator headAnim;
            ValueAnimator bottomAnim;

            if (isForShow) {//显示
                MyLogger.ddLog(TAG).i("headAnim:" + (headY - rl_record_video_info.getHeight()) + " to " + headY);
                // Showing starts each bar one height off-screen. A top bar at y=0 with height 120
                // moves from -120 to 0, and a bottom bar at 900 with height 150 moves from 1050 to
                // 900.
                headAnim = ObjectAnimator.ofFloat(rl_record_video_info, "y", headY - rl_record_video_info.getHeight(), headY);
                MyLogger.ddLog(TAG).i("bottomAnim" + (bottomY + rl_full_screen_control_bar.getHeight()) + " to " + bottomY);
                bottomAnim = ObjectAnimator.ofFloat(rl_full_screen_control_bar, "y", bottomY + rl_full_screen_control_bar.getHeight(), bottomY);

            } else {
                MyLogger.ddLog(TAG).i(headY + "to" + (headY - rl_record_video_info.getHeight()));
                headAnim = ObjectAnimator.ofFloat(rl_record_video_info, "y", headY, headY - rl_record_video_info.getHeight());
                MyLogger.ddLog(TAG).i("bottomAnim" + bottomY + " to " + (bottomY + rl_full_screen_control_bar.getHeight()));
                bottomAnim = ObjectAnimator.ofFloat(rl_full_screen_control_bar, "y", bottomY, bottomY + rl_full_screen_control_bar.getHeight());

            }


            headAnim.setDuration(200);
            headAnim.setInterpolator(new AccelerateInterpolator());
            bottomAnim.setDuration(200);
            bottomAnim.setInterpolator(new AccelerateInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.play(headAnim).with(bottomAnim);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mUIHandler.removeMessages(CONTROL_BAR_DELAY_MESC);
                    rl_record_video_info.setVisibility(View.VISIBLE);
                    // Both bars become visible when the slide starts, so a hide also begins from
                    // visible. After an error, the bottom bar is left out.
                    if (mWarningAction == 0) {
                        rl_full_screen_control_bar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isForShow) {//显示
                        rl_record_video_info.setVisibility(View.VISIBLE);
                        if (mWarningAction == 0) {
                            rl_full_screen_control_bar.setVisibility(View.VISIBLE);
                        }
                    } else {//隐藏
                        // Hiding ends with both bars INVISIBLE, which
                        // rl_full_screen_control_bar.isShown() then reports to the video-area
                        // click handler.
                        rl_record_video_info.setVisibility(View.INVISIBLE);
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
            set.start();
        }
    }


    //删除历史视频
    public void deleteHistory() {
        // Deletes the current clip on the server. A launch from FamilyRecordActivity uses the
        // single-video endpoint with video_id and video_time, and any other caller the list
        // endpoint. Success finishes with RESULT_OK.
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/del_one_video");
        if (params == null) return;
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals(FamilyRecordActivity.class.getName())) {
            params.put("uuid", mUuid);
            params.put("video_id", mVideo_id);
            params.put("video_time", mVideoInfo.getVideo_time());
            GlobalParam.gHttpMethod.deleteOneVideo(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... success) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "删除成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int error, String errMsg) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, errMsg);
                }

                @Override
                public void onWrong(int error, String errMsg) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, errMsg);
                }
            });
        } else {
            params.put("uuid", mUuid);
            List<String> list = new ArrayList<>();
            list.add(mVideo_id);
            params.put("video_ids", new Gson().toJson(list));
            GlobalParam.gHttpMethod.deleteVideos(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... success) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "删除成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int error, String errMsg) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, errMsg);
                }

                @Override
                public void onWrong(int error, String errMsg) {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, errMsg);
                }
            });
        }


    }

    private void showNonWifiPrompt() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("");
        dialogUtils.setOkBtnText("继续播放");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                iv_video_logo.setVisibility(View.VISIBLE);
            }
        });
        dialogUtils.show();
    }

    /**
     * Confirmation dialog for the title bar's delete action. Only the OK button calls
     * deleteHistory.
     */
    private void deleteHistoryDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("确定要删除吗？");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("删除");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                deleteHistory();
            }
        });
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        dialogUtils.show();
    }


    //通知栏抽屉
    private View viewRecordNotification;
    private List<View> mNotificationView = new ArrayList<>();

    /**
     * Shows a banner without the leading icon and sends it to UI_EVENT_HIDE_NOTIFICATION 3.5 s
     * later. It calls showNotificationBar, so it must run on the main thread.
     */
    public void showNotificationBarThenHide(String msg) {
        View v = showNotificationBar(msg);
        v.findViewById(R.id.iv_protected).setVisibility(View.GONE);
        Message message = new Message();
        message.what = UI_EVENT_HIDE_NOTIFICATION;
        message.obj = v;
        mUIHandler.sendMessageDelayed(message, 3500);
    }

    //通知栏抽屉

    public View showNotificationBar(String msg) {
        // Inflates a banner into rl_empty with the message and slides it down from just above
        // ll_promption to ll_promption's Y over 500 ms. It returns the view so callers can hide it
        // later.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_notification_cat_camera, rl_empty, false);
        ((TextView) view.findViewById(R.id.tv_protected_time)).setText(msg);
        mNotificationView.add(view);
        rl_empty.addView(view);

        view.setVisibility(View.INVISIBLE);
        // Positions are taken from ll_promption the first time, while barHideY is still -1. With
        // ll_promption at y=300 and 80 px tall, banners travel from 220 to 300.
        if (barHideY < 0) {
            getNotificationBarTopBottomm();
        }

        AnimUtil.getValueAnimatorOfFloat(new float[]{barHideY, barOriginalY}, 500, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE_DECELERATE,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setY((Float) animation.getAnimatedValue());
                    }
                }

        ).start();
        return view;
    }

    /**
     * Slides a banner back up from its resting Y to the hidden Y over 500 ms. A null view is
     * ignored.
     */
    private void hideNotificationBar(final View view) {
        if (view == null) return;
        // Positions are measured again if the cached hidden Y is 1000 or more.
        if (barHideY >= 1000) {
            getNotificationBarTopBottomm();
        }
        ValueAnimator valueAnimatorOfFloat = AnimUtil.getValueAnimatorOfFloat(new float[]{barOriginalY, barHideY}, 500, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE_DECELERATE,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        view.setY((Float) animation.getAnimatedValue());
                    }
                }
        );
        valueAnimatorOfFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // buildingPile is cleared when any banner finishes hiding, not only the building
                // one.
                buildingPile = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimatorOfFloat.start();
    }

    /**
     * Both start at -1, meaning not yet measured. getNotificationBarTopBottomm fills them from
     * ll_promption.
     */
    private float barHideY = -1;
    private float barOriginalY = -1;

    /**
     * The hidden position is one measured height above ll_promption, and the resting position is
     * ll_promption's own Y.
     */
    public void getNotificationBarTopBottomm() {
        barHideY = ll_promption.getY() - ll_promption.getMeasuredHeight();
        barOriginalY = ll_promption.getY();
    }

    public void shareWX(String videoPath) {//分享视频到微信
        //初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = mOssServiceManager.getUrl(mCatCameraInfo.getUuid(), mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getPic_key());
        //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = "鹿客-猫眼";
        msg.description = mVideoInfo.getVideo_title();
        //缩略图设置
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_door_mirror);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    /**
     * Puts the clip under its share name and opens WXShareUtil's share intent for that file.
     * isDelete true moves videoPath to the share name, false copies it. A path already equal to
     * the share name is used as-is.
     */
    public void shareWX(String videoPath, boolean isDelete) {//分享视频到微信
        if (!checkApkExist(mContext, "com.tencent.mm")) {
            Toast.makeText(mContext, "未检测到微信程序，请先安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).i("shareWX  path:" + videoPath + " isDelete:" + isDelete);
        File file = new File(videoPath);
        String title = "有人出现在门口";
        // The title is the clip's own title when set. Otherwise push_type 0, 1, 11, 12 or 13 picks
        // a fixed default, and any other push_type keeps the first default. isEverShare derives
        // the same name, so the two must change together.
        int push_type = mVideoInfo.getPush_type();
        if (push_type == 0) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人出现在门口";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 1) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人在门口停留";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 11) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人在门口长时间停留";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 12) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "猫眼被撬";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 13) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "猫眼一键报警";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        }
        // The share name is the title plus video_time formatted as yyyyMMddHHmm. Two clips with
        // the same title in the same minute map to the same file.
        String savePath = Environment.getExternalStorageDirectory() + localPath + title + "_" +
                DateUtils.getDateFromNum(Long.parseLong(mVideoInfo.getVideo_time()), "yyyyMMddHHmm") + ".mp4";
        File file1 = new File(savePath);


        // After a move or copy, the new file is registered with the album, using video_date_time
        // times 1000.
        if (isDelete && !videoPath.equals(savePath)) {
            boolean b = file.renameTo(file1);
            FileUtils.updateVideoToAlbum(savePath, this, Long.parseLong(mVideoInfo.getVideo_date_time()) * 1000);
        } else if (!videoPath.equals(savePath)) {
            FileUtils.copyFile(videoPath, savePath);
            FileUtils.updateVideoToAlbum(savePath, this, Long.parseLong(mVideoInfo.getVideo_date_time()) * 1000);

        }
        // The share intent always points at the share-name file, whichever branch ran.
        startActivity(WXShareUtil.getGoToWXShareIntent(mContext, file1.getAbsolutePath()));

    }

    //判断微信是否安装
    public boolean checkApkExist(Context context, String packageName) {
        // Null or empty package names return false without asking PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data
            // kept. Only NameNotFoundException counts as absent.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 缩放图片
     *
     * @param bit 源图
     * @param dw  新宽
     * @param dh  新高
     * @return
     */
    public Bitmap compressImg(Bitmap bit, double dw, double dh) {
        Bitmap bmp;
        float width = bit.getWidth();
        float height = bit.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) dw / width, (float) dh / height);
        bmp = Bitmap.createBitmap(bit, 0, 0, (int) width, (int) height, matrix, true);//得到新的图片
        return bmp;
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns true when both storage permissions are held or the API is below 23. Otherwise it
     * asks once, asks again while the system still shows a rationale, or offers the app settings
     * screen, and returns false in every such case.
     */
    private boolean requestReadWriteExternalStoragePermission() {
        // Runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.
                checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // The SPUtil flag defaults to true and is set false before the first request, so later
            // calls can tell a permanent denial from a first ask.
            boolean firstRequestAllPermission = (boolean) SPUtil.getInstance(this).get("firstRequestAllPermission", true);
            if (firstRequestAllPermission) {
                SPUtil.getInstance(this).put("firstRequestAllPermission", false);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                DialogUtils dialogUtils = new DialogUtils(this);
                dialogUtils.setTitle(getString(R.string.title_hint));
                dialogUtils.setContent(getString(R.string.hint_alert_set_permission));
                dialogUtils.setOkBtnText(getString(R.string.set));
                dialogUtils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
                dialogUtils.setCancelBtnText(getString(R.string.giveup));
                dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                dialogUtils.setOnKeyListener(true);
                dialogUtils.show();
            }
            // Callers treat false as a stop and abandon the action.
            return false;
        }
        return true;
    }

    /**
     * Request code 0 is the one requestReadWriteExternalStoragePermission uses. A grant needs a
     * non-empty result with every entry granted, and a denial shows a hint toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (grantResults.length > 0 && granted) {

                } else {
                    mToastCommon.ToastShow(this, R.drawable.toast_style_yellow, -1, getString(R.string.hint_alert_set_permission));
                }
                break;
        }

    }

    /**
     * mCatDayDataRight holds the older side, mCatDayDataLeft the newer side, and mCatDayData is
     * rebuilt from right then left after each fetch for the adapter.
     */
    private List<VideoInfo> mCatDayData = new ArrayList<>();
    private List<VideoInfo> mCatDayDataLeft = new ArrayList<>();
    private List<VideoInfo> mCatDayDataRight = new ArrayList<>();
    private CatCameraTodayAdapter cameraTodayAdapter;

    /**
     * Returns the download path when that file exists, else the share-name path when it exists,
     * else "".
     */
    public String isEverDownloadOrShare() {
        String downloadUri1 = isEverDownload();
        String shareUrl1 = isEverShare();
        if (!TextUtils.isEmpty(downloadUri1)) {
            return downloadUri1;
        }
        if (!TextUtils.isEmpty(shareUrl1)) {
            return shareUrl1;
        }
        return "";
    }

    /**
     * Checks root + /ddm/ + video_id + .mp4 and returns that path if the file exists, otherwise
     * "".
     */
    public String isEverDownload() {
        String downloadUri = Environment.getExternalStorageDirectory() + localPath + mVideoInfo.getVideo_id() + ".mp4";
        MyLogger.ddLog(TAG).e("------uri1===" + downloadUri);
        File file = new File(downloadUri);
        if (file.exists()) {
            MyLogger.ddLog(TAG).i("uri1 isExist :" + new File(downloadUri).exists());
            return downloadUri;
        }
        return "";
    }

    /**
     * Checks the share-name path, built from the title and minute the same way as shareWX, and
     * returns it if the file exists, otherwise "".
     */
    public String isEverShare() {
        String title = "有人出现在门口";
        int push_type = mVideoInfo.getPush_type();
        if (push_type == 0) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人出现在门口";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 1) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人在门口停留";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 11) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "有人在门口长时间停留";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 12) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "猫眼被撬";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        } else if (mVideoInfo.getPush_type() == 13) {
            if (mVideoInfo.getVideo_title() == null) {
                title = "猫眼一键报警";
            } else {
                title = mVideoInfo.getVideo_title();
            }
        }

        String shareUrl = Environment.getExternalStorageDirectory() + localPath + title + "_" + DateUtils.getDateFromNum(Long.parseLong(mVideoInfo.getVideo_time()), "yyyyMMddHHmm") + ".mp4";
        File file1 = new File(shareUrl);
        if (file1.exists()) {

            return shareUrl;
        }
        return "";
    }

    /**
     * A pull on the start edge fetches the next older page through
     * getCatCameraHistoryVideoSortRight.
     */
    @Override
    public void onLeftRefreshing() {
        isFristLook = false;
        MyLogger.ddLog(TAG).e("-AAA-onLeftRefreshing--");
        getCatCameraHistoryVideoSortRight(pageRightNo);
    }

    /**
     * A pull on the end edge fetches the next newer page through getCatCameraHistoryVideoSortLeft.
     */
    @Override
    public void onRightRefreshing() {
        isFristLook = false;
        MyLogger.ddLog(TAG).e("-AAA-onRightRefreshing--");
        getCatCameraHistoryVideoSortLeft(pageLeftNo);
    }


    /**
     * is_detect_face 3 checks the person count before choosing a screen, and 2 opens the
     * reset-remark screen directly. Other values do nothing.
     */
    @OnClick(R.id.btn_remark)
    public void onRemarkClicked() {
        if (mVideoInfo.getIs_detect_face() == 3) {
            addPerson();
        } else if (mVideoInfo.getIs_detect_face() == 2) {
            Intent intent = new Intent(this, CatCameraResetRemarkMemberActivity.class);
            intent.putExtra("video_info", mVideoInfo);
            startActivity(intent);
        }
    }

    private void addPerson() {
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/face/person_count");
        if (params == null) return;
        params.put("uuid", mVideoInfo.getUuid());
        GlobalParam.gHttpMethod.getCameraPersonNum(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... success) {
                // A count of 0 opens the add-member screen with from=1. Any other count opens the
                // reset-remark screen with the clip.
                int person_count = (int) success[0];
                if (person_count == 0) {//0人
                    Intent intent = new Intent(mContext, CatCameraAddRemarkMemberActivity.class);
                    intent.putExtra("uuid", mUuid);
                    intent.putExtra("video_id", mVideoInfo.getVideo_id());
                    intent.putExtra("from", 1);
                    intent.putExtra("info", mVideoInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CatCameraResetRemarkMemberActivity.class);
                    intent.putExtra("video_info", mVideoInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int error, String errMsg) {
                mToast.showError(errMsg);
            }

            @Override
            public void onWrong(int error, String errMsg) {
                mToast.showError(errMsg);
            }
        });
    }

    /**
     * Asks the server about the clip at video_time. 1 and 3 only toast. 2 replaces mVideoInfo with
     * the server copy, saves it and redraws the face panel. Every success then shows the remark
     * button to the master role only.
     */
    private void checkVideoIsUpdate(final String uuid, String video_time) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/check_vidoe_is_update");
        if (params == null) return;
        params.put("uuid", uuid);
        params.put("video_time", video_time);
        GlobalParam.gHttpMethod.checkVideoIsUpdate(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... success) {
                int result = (int) success[0];
                if (result == 1) {//录像尚未上传
                    mToast.showText("录像尚未上传，请稍候再试");

                } else if (result == 2) {
                    mVideoInfo = (VideoInfo) success[1];
                    if (mVideoInfo != null) {
                        mCloudVideoDao.update(mVideoInfo);
                        // For values 2 and 3, the panel shows the clip title and a portrait loaded
                        // from the OSS face_key URL. Only the prompt and button texts differ, and
                        // any other value hides the panel.
                        if (mVideoInfo.getIs_detect_face() == 1) {
                            rl_face_distinguish.setVisibility(View.INVISIBLE);
                        } else if (mVideoInfo.getIs_detect_face() == 2) {
                            rl_face_distinguish.setVisibility(View.VISIBLE);
                            OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(),
                                    mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getFace_key(), new OssServiceManager.GetUrlCallback() {
                                        @Override
                                        public void onSuccess(String url) {
                                            ImageLoader.getInstance().displayImage(url, civ_member_portrait);

                                        }

                                        @Override
                                        public void onError(int error, String errMsg) {

                                        }
                                    }
                            );
                            tv_video_title.setText(mVideoInfo.getVideo_title());
                            tv_backup_prompt.setText("识别身份不匹配？重新备注名称吧");
                            btn_remark.setText("重新备注");
                        } else if (mVideoInfo.getIs_detect_face() == 3) {
                            rl_face_distinguish.setVisibility(View.VISIBLE);
                            OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(),
                                    mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getFace_key(), new OssServiceManager.GetUrlCallback() {
                                        @Override
                                        public void onSuccess(String url) {
                                            ImageLoader.getInstance().displayImage(url, civ_member_portrait);

                                        }

                                        @Override
                                        public void onError(int error, String errMsg) {

                                        }
                                    }
                            );
                            tv_video_title.setText(mVideoInfo.getVideo_title());
                            tv_backup_prompt.setText("门口人员备注名称，猫眼以后就能认识ta了");
                            btn_remark.setText("备注");

                        } else {
                            rl_face_distinguish.setVisibility(View.INVISIBLE);
                        }


                    }
                } else if (result == 3) {//过期
                    mToast.showText("录像已过期");
                }
                // Device info is read again so a missing record also hides the remark button.
                CatCameraInfo catCameraInfo = mDeviceInfoManager.getCatCameraInfo(mUuid);
                if (catCameraInfo != null) {
                    if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        btn_remark.setVisibility(View.VISIBLE);
                    } else {
                        btn_remark.setVisibility(View.INVISIBLE);
                    }

                } else {
                    btn_remark.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(int error, String errMsg) {


            }

            @Override
            public void onWrong(int error, String errMsg) {

            }
        });
    }

    private int pageStart = 1;
    /**
     * Page numbers for each side start at 1 and advance only after a non-empty page, so an empty
     * reply makes the next pull ask for the same page again.
     */
    private int pageRightNo = 1;
    private int pageLeftNo = 1;


    public void getCatCameraHistoryVideos(final int page) {
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/get_device_videos");
        if (!TextUtils.isEmpty(mUuid)) {
            long nowTime = System.currentTimeMillis();
            final CalendarDate calendarDate = DateUtils.getCalendarDate(nowTime);
            params.put("uuid", mUuid);
            params.put("start_time", mDayStartTime);
            params.put("end_time", mDayEndTime);
            params.put("page_start", page);
            params.put("page_size", 10);
            GlobalParam.gHttpMethod.getDeviceVideos(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... success) {
                    refreshLayout.onRefreshComplete();
                    List<VideoInfo> videoInfoList = null;
                    videoInfoList = (List<VideoInfo>) success[0];
                    if (videoInfoList != null) {
                        if (videoInfoList.size() > 0) {
                            pageStart += 1;
                        }


                        mCatDayDataLeft.addAll(videoInfoList);
                        for (VideoInfo info : videoInfoList) {
                            mCatDayData.add(info);

                            VideoInfo videoInfo = mCloudVideoDao.getVideoInfo(info.getVideo_id());
                            if (videoInfo != null) {
                                MyLogger.ddLog(TAG).e("----VideoInfo-isread=" + videoInfo.getIs_read());
                                videoInfo.setIs_read(info.getIs_read());
                                mCloudVideoDao.update(videoInfo);
                            } else {
                                mCloudVideoDao.add(info);
                            }
                        }
                    }

                    cameraTodayAdapter.addData(mCatDayData);
                    cameraTodayAdapter.notifyDataSetChanged();

                    LinearLayoutManager layoutManager = (LinearLayoutManager) customrecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(6, -20);
                }

                @Override
                public void onError(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);
                }

                @Override
                public void onWrong(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);

                }
            });
        }


    }

    /**
     * Index the older-side callback scrolls to: the last item of the newest page. 10 new items
     * give 9.
     */
    private int scroolPosition;

    /**
     * Fetches one page of ten older clips between day start and the launch time. It reverses the
     * page, merges it into the older side and stores each clip in the DAO. It then chains the
     * newer side on the first load, or redraws the strip on later pulls.
     */
    public void getCatCameraHistoryVideoSortRight(final int page) {
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/get_device_videos");
        if (!TextUtils.isEmpty(mUuid)) {
            long nowTime = System.currentTimeMillis();
            final CalendarDate calendarDate = DateUtils.getCalendarDate(nowTime);
            params.put("uuid", mUuid);
            params.put("start_time", mDayStartTime);
            params.put("end_time", mCurrentVideoTime);
            params.put("page_start", page);
            params.put("page_size", 10);
            GlobalParam.gHttpMethod.getDeviceVideos(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... success) {
                    // mCatDayData is cleared before rebuilding because it is always recreated as
                    // right plus left.
                    mCatDayData.clear();
                    refreshLayout.onRefreshComplete();
                    List<VideoInfo> videoInfoList = null;
                    videoInfoList = (List<VideoInfo>) success[0];

                    if (videoInfoList != null && videoInfoList.size() > 0) {
                        scroolPosition = videoInfoList.size() - 1;
                        Collections.reverse(videoInfoList);//将服务器返回的结果倒序
                        // On the first load the page simply fills the older side. On later pulls
                        // the new page goes in front, since it holds clips earlier than those
                        // already listed.
                        if (isFristLook) {
                            mCatDayDataRight.addAll(videoInfoList);
                        } else {
                            videoInfoList.addAll(mCatDayDataRight);
                            mCatDayDataRight.clear();
                            mCatDayDataRight.addAll(videoInfoList);
                        }
                        if (videoInfoList.size() > 0) {
                            pageRightNo += 1;
                        }

                        // A clip already in the DAO only takes the server's is_read, and other
                        // fields stay local. Unknown clips are added whole.
                        for (VideoInfo info : videoInfoList) {
                            VideoInfo videoInfo = mCloudVideoDao.getVideoInfo(info.getVideo_id());
                            if (videoInfo != null) {
                                MyLogger.ddLog(TAG).e("----VideoInfo-isread=" + videoInfo.getIs_read());
                                videoInfo.setIs_read(info.getIs_read());
                                mCloudVideoDao.update(videoInfo);

                            } else {
                                mCloudVideoDao.add(info);
                            }
                        }
                    } else {

                        scroolPosition = 0;
                    }

                    if (isFristLook) {
                        getCatCameraHistoryVideoSortLeft(1);
                    } else {
                        // After a pull, the strip lands on the last new item, just before the
                        // previously first one, so the view doesn't jump to the start.
                        MyLogger.ddLog(TAG).e("lsit==mCatDayDataRight.size=" + mCatDayDataRight.size() + "-mCatDayDataLeft.size==" + mCatDayDataLeft.size());
                        mCatDayData.addAll(mCatDayDataRight);
                        mCatDayData.addAll(mCatDayDataLeft);
                        cameraTodayAdapter.addData(mCatDayData);
                        cameraTodayAdapter.notifyDataSetChanged();

                        LinearLayoutManager layoutManager = (LinearLayoutManager) customrecyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(scroolPosition, 0);
                    }
                }

                @Override
                public void onError(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);
                }

                @Override
                public void onWrong(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);

                }
            });
        }
    }

    /**
     * Fetches one page of ten newer clips between the launch time and day end with
     * video_time_sort_type 1. It appends them to the newer side, stores them in the DAO and
     * redraws the strip.
     */
    public void getCatCameraHistoryVideoSortLeft(final int page) {
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/get_device_videos");
        if (!TextUtils.isEmpty(mUuid)) {
            long nowTime = System.currentTimeMillis();
            final CalendarDate calendarDate = DateUtils.getCalendarDate(nowTime);
            params.put("uuid", mUuid);
            params.put("start_time", mCurrentVideoTime);
            params.put("end_time", mDayEndTime);
            params.put("page_start", page);
            params.put("page_size", 10);
            params.put("video_time_sort_type", 1);
            GlobalParam.gHttpMethod.getDeviceVideoSort(mContext, params, new HttpInterface.GeneralCallback() {


                @Override
                public void onSuccess(Object... success) {
                    mCatDayData.clear();
                    refreshLayout.onRefreshComplete();
                    List<VideoInfo> videoInfoList = null;
                    videoInfoList = (List<VideoInfo>) success[0];

                    if (videoInfoList != null && videoInfoList.size() > 0) {

                        mCatDayDataLeft.addAll(videoInfoList);
                        if (videoInfoList.size() > 0) {
                            pageLeftNo += 1;
                        }

                        for (VideoInfo info : videoInfoList) {
                            VideoInfo videoInfo = mCloudVideoDao.getVideoInfo(info.getVideo_id());
                            if (videoInfo != null) {
                                MyLogger.ddLog(TAG).e("----VideoInfo-isread=" + videoInfo.getIs_read());
                                videoInfo.setIs_read(info.getIs_read());
                                mCloudVideoDao.update(videoInfo);

                            } else {
                                mCloudVideoDao.add(info);
                            }
                        }
                    }

                    // On the first load the strip is centred on the last older-side item, but only
                    // when the older side has more than one item.
                    if (isFristLook) {
                        mCatDayData.addAll(mCatDayDataRight);
                        mCatDayData.addAll(mCatDayDataLeft);
                        MyLogger.ddLog(TAG).e("list==mCatDayDataRight.size=" + mCatDayDataRight.size() + "-mCatDayDataLeft.size==" + mCatDayDataLeft.size());
                        cameraTodayAdapter.addData(mCatDayData);
                        cameraTodayAdapter.notifyDataSetChanged();

                        if (mCatDayDataRight.size() > 1) {
                            soomtoCenter(mCatDayDataRight.size() - 1);
                        }

                    } else {
                        mCatDayData.addAll(mCatDayDataRight);
                        mCatDayData.addAll(mCatDayDataLeft);
                        cameraTodayAdapter.addData(mCatDayData);
                        cameraTodayAdapter.notifyDataSetChanged();
                        // After a pull, the strip scrolls to the item just before the new page.
                        // With 25 items and 10 new, scroll is 25 − 10 − 1 = 14, and values of 1 or
                        // less don't scroll.
                        int scroll = mCatDayData.size() - (videoInfoList == null ? 0 : videoInfoList.size()) - 1;
                        if (scroll > 1) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) customrecyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(scroll, 0);

                        }
                    }


                }

                @Override
                public void onError(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);
                }

                @Override
                public void onWrong(int error, String errMsg) {
                    mToastCommon.ToastShow(CatCameraRecordActivity.this, R.drawable.toast_style_red, -1, errMsg);

                }
            });
        }
    }

    private Rect rect;
    private int changeX;
    private int childWidth;
    private View childAt;

    /**
     * This jumps to the given position and then, once layout has run, tries to center that item using
     * half the visible window width.
     */
    private void soomtoCenter(final int position) {
        // Runs after the adapter has new data. The delayed part reads child views, so it needs
        // layout to have happened.
        try {
            ((LinearLayoutManager) customrecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Half the visible frame width. A frame whose right edge is 1080 gives 540.
            final int width = rect.right / 2;
            MyLogger.ddLog(TAG).e("soomtoCenter--trim=" + position);
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLogger.ddLog(TAG).e("soomtoCenter--getChildCount=" + customrecyclerView.getChildCount());
                    // Child indices count laid-out views only, so a position past the last child
                    // falls back to the first child.
                    if (position > customrecyclerView.getChildCount() - 1) {
                        childAt = customrecyclerView.getChildAt(0);
                    } else {
                        MyLogger.ddLog(TAG).e("soomtoCenter--getChildCount=" + customrecyclerView.getChildCount());
                        childAt = customrecyclerView.getChildAt(position);
                    }
                    if (childAt == null)
                        return;
                    changeX = (int) childAt.getX();
                    childWidth = childAt.getWidth() / 2;
                    MyLogger.ddLog(TAG).e("soomtoCenter--getChildCount=" + customrecyclerView.getChildCount());
                    MyLogger.ddLog(TAG).e("soomtoCenter-changeX=" + changeX + "-width-" + width + "-childWidth=" + childWidth);
                    // Only a child at x 0 is scrolled by x − (half frame − half child). A 200 px
                    // child gives 0 − (540 − 100) = −440, and any other x re-applies the jump to
                    // the position.
                    if (changeX == 0) {
                        customrecyclerView.smoothScrollBy(changeX - (width - childWidth), 0);
                    } else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) customrecyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen width cached by onResume and reused for the portrait height.
     */
    private int mScreenWidth;

    /**
     * ButterKnife attaches this during bind, but initView's setOnClickListener on the same view
     * replaces it, so share taps run initView's handler.
     */
    @OnClick(R.id.iv_share_btn)
    public void onViewClicked() {
    }
}
