/*
 * Records a short voice message for a lock: the user holds a button to record, releases it to keep
 * or discard the take, then replays it, names and saves it, or deletes it. Pressing the record
 * button starts a CyberAudioRecord into a per-user temp directory and a 10 ms timer that advances
 * mCurrentTime, draws voice bars and stops everything at 5000 ms. Releasing after more than 1000
 * ms keeps the take, and a shorter hold resets to the ready state. The recorder's finish listener
 * supplies the ogg and raw files that replay, save and delete depend on, so those actions work
 * only after it has fired. mCurrentTime, timer and endTime are shared by the recording timer, the
 * replay timer and the UI thread.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.CyberAudioRecord;
import com.baidu.cyberplayer.utils.VersionManager;
import com.valtetro.ydservice.GlobalParam;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.CheckAudioPermission;
import com.norbetro.valtetro.utils.MediaPlayerEx;
import com.norbetro.valtetro.utils.PathUtil;
import com.norbetro.valtetro.utils.RecordUtil;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.wave.HorizontalScaleView;
import com.norbetro.valtetro.view.wave.OnValueChangeListener;
import com.norbetro.valtetro.view.wave.WaveView;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @function 录制锁语音留言
 */
public class LockAudioRecordActivity extends BaseActivity {
    /**
     * The views below are injected by ButterKnife.bind in onCreate, so they stay null until
     * setContentView and bind have run.
     */
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.iv_record)
    ImageView iv_record;
    @BindView(R.id.iv_complete)
    ImageView iv_complete;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.rl_play_gather)
    RelativeLayout rl_play_gather;
    @BindView(R.id.rl_complete_gather)
    RelativeLayout rl_complete_gather;
    @BindView(R.id.rl_record_gather)
    RelativeLayout rl_record_gather;
    @BindView(R.id.tv_record_start)
    TextView tv_record_start;
    @BindView(R.id.tv_record_complete)
    TextView tv_record_complete;
    @BindView(R.id.iv_replay)
    ImageView iv_replay;
    @BindView(R.id.tv_play)
    TextView tv_play;
    /**
     * Time scale with voice bars; it takes time in seconds through setScallViewTime and bar
     * heights through addVoice.
     */
    @BindView(R.id.horizontal_scale_view)
    HorizontalScaleView horizontalScaleView;
    @BindView(R.id.wave_view)
    WaveView waveView;

    private static final String TAG = "LockAudioRecordActivity";

    /**
     * The same code is passed to both requestPermissions calls and matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUESTCODE = 8; // 请求码
    RecordUtil mRecordUtil;

    private String mUuid; // 锁uuid

    /**
     * Length in ms of the kept take, set wherever recording stops; timerReplay stops counting when
     * mCurrentTime reaches it, so a 2370 ms take replays for 237 ticks.
     */
    private float endTime = 0;

    private ToastCommon mToastCommon;


    /**
     * These four are written only by mOnRecordFinishListener; the names are joined with dir for
     * rename and delete, and mOggFile is used for existence checks and playback.
     */
    private String mOggFileName; //ogg文件名
    private String mRawFileName;
    private File mOggFile;
    private File mRawFile;
    private String mRename;
    /**
     * Elapsed milliseconds, shared by recording and replay. A value of 0 means nothing has been
     * recorded, which decides whether a press starts a new take and whether back exits without
     * asking.
     */
    private float mCurrentTime;
    private float mAddTime;

    /**
     * Temp directory ending in "/": the recorder's save path and the base for every rename and
     * delete.
     */
    private String dir;
    // 录制
    private CyberAudioRecord mCyberAudioRecord;

    private MediaPlayerEx mediaPlayerEx;

    // 波形图数据集合
    private ArrayList<Integer> ampArray;
    private static final int VOICE_AMP_MAX = 2000;
    private int amp;

    /**
     * The single active Timer, either recording or replay; code that stops timing cancels it and
     * sets it to null.
     */
    Timer timer = null;
    /**
     * Guards the recording tick's time increment against the reset to 0 on a short hold, so a tick
     * already running cannot push time past zero after the reset.
     */
    private final Object mTimerLock = new Object();

    //播放器相关
    private BVideoView mVV;

    /**
     * Created on the main thread, so message 0, sent when playback completes, restores the idle
     * play button on the UI thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                iv_replay.setImageResource(R.drawable.lock_audio_play_selector);
                iv_replay.setEnabled(true);
                tv_play.setText("播放");
            }
        }
    };

    /**
     * Starts a daemon Timer ticking every 10 ms with no delay. recordTimer captures this
     * particular Timer so that a tick can tell when it has been cleared or replaced.
     */
    public void timerRecord() {
        timer = new Timer(true);
        final Timer recordTimer = timer;
        TimerTask task = new TimerTask() {
            public void run() {
                // Reads the field once into a local, because the UI thread may null
                // mCyberAudioRecord between the check and the call.
                CyberAudioRecord record = mCyberAudioRecord;
                if (record != null) {
                    // The raw amplitude is divided by 10 and then capped at VOICE_AMP_MAX. The cap
                    // matches setVoiceMax(VOICE_AMP_MAX) in onCreate, so bars never exceed the
                    // view's scale.
                    amp = record.getMaxAmplitude() / 10;
                    MyLogger.ddLog(TAG).e("amp no limit:" + amp);
                } else {
                    amp = 0;
                }
                if (amp > VOICE_AMP_MAX) {
                    amp = VOICE_AMP_MAX;
                }
                // 不断保存振幅
                ampArray.add(amp);

                synchronized (mTimerLock) {
                    // If the finger-up path has cleared the timer, the tick returns before adding
                    // time, so mCurrentTime stays at the value set there.
                    if (timer != recordTimer) {
                        return;
                    }
                    mCurrentTime += 10;
                }

                // Time grows by 10 per tick, so this holds on every 10th tick (100, 200, ... 5000
                // ms), adding one bar per 100 ms, which is 50 bars for a full 5 s take.
                if (mCurrentTime % 100 == 0) {
                    MyLogger.ddLog("addVoice mCurrentTime:" + mCurrentTime);
                    final int voice = amp;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScaleView.addVoice(voice);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Float division gives seconds; for example, 1230 ms shows as "1.23".
                        horizontalScaleView.setScallViewTime(Float.valueOf(mCurrentTime / 1000));
                        tv_time.setText("" + String.format("%.2f", (mCurrentTime / 1000)));
                    }
                });

                // 定时器到5秒时，停止录音
                if (mCurrentTime >= 5000) {
                    // The 5 s cap: endTime becomes 5000 and the recorder is stopped from the timer
                    // thread. Nulling it makes the later finger-up and back paths skip a second
                    // stop.
                    endTime = mCurrentTime;
                    if (mCyberAudioRecord != null) {
                        try {
                            mCyberAudioRecord.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mCyberAudioRecord = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCompleteView();
                        }
                    });
                    // cancel() ends this task and timer.cancel() ends the Timer thread; clearing
                    // timer marks that no timing is active.
                    cancel();
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                }
            }
        };
        timer.schedule(task, 0, 10);
    }

    // 回放时的计时器
    public void timerReplay() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                mCurrentTime += 10;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScaleView.setScallViewTime(Float.valueOf(mCurrentTime / 1000));
                        tv_time.setText("" + String.format("%.2f", (mCurrentTime / 1000)));
                    }
                });
                MyLogger.ddLog(TAG).i("mCurrentTime :" + mCurrentTime);
                MyLogger.ddLog(TAG).i("endTime :" + endTime);

                // Stops at the recorded length; the next check also caps the count at 5000 ms.
                if (mCurrentTime >= endTime) {
                    cancel();
                    timer.cancel();
                    timer = null;
                }
                // 定时器到5秒时，停止
                if (mCurrentTime >= 5000) {
                    cancel();
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                }
            }
        };
        timer.schedule(task, 0, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_audio_record);
        ButterKnife.bind(this);

        // The lock uuid is only passed on to VoiceMessageSettingActivity after a save.
        mUuid = getIntent().getStringExtra("uuid");

        mRecordUtil = new RecordUtil(this);

        // The player is built in code rather than bound from the layout and is used here to play
        // the ogg file.
        mVV = new BVideoView(this);
        mToastCommon = ToastCommon.createToastConfig();

        // 新建路径录音文件
        dir = PathUtil.getDirPath(this, getString(R.string.sdcard_dir_temp)) + GlobalParam.mUserInfo.getPhone() + "/";
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }

        // The 0..5 range matches the 5000 ms recording cap.
        horizontalScaleView.setRange(0, 5);
        horizontalScaleView.setVoiceMax(VOICE_AMP_MAX);
        MyLogger.ddLog(TAG).e("version:" + VersionManager.getInstance().getCurrentVersion());


        horizontalScaleView.setOnValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
            }
        });

        // The title bar's left icon follows the same rule as the back key in onKeyDown.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                int vid = view.getId();
                if (vid == R.id.iv_left) {
                    // 返回键：录音为0，直接finish；不为0，则出现弹框
                    if(mCurrentTime == 0) {
                        finish();
                    } else {
                        showBackDialog();
                    }
                }
            }
        });
        setReadyRecordView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the activity, including coming back from the app settings page
        // opened by requestCameraPermissions.
        if (!CheckAudioPermission.isHasPermission(this)) {
            View mCameraView = new View(this);
            requestCameraPermissions(mCameraView);
        }
    }

    /**
     * Press-and-hold recording. A new take starts only when mCurrentTime is 0, so pressing after a
     * kept take only changes the icon. Returning true for every event keeps the gesture with this
     * view so ACTION_UP arrives.
     */
    @OnTouch(R.id.iv_record)
    public boolean onTouch(View v, MotionEvent event) {
        MyLogger.ddLog(TAG).e("event.getAction():" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //第一次录制音频
            if (mCurrentTime == 0) {
                //初始化
                mCurrentTime = 0;
                ampArray = new ArrayList<>();

                // create a new audio recorder
                mCyberAudioRecord = new CyberAudioRecord(this);
                // set on record finish listener
                mCyberAudioRecord.setOnRecordFinishListener(mOnRecordFinishListener);
                // set save path
                mCyberAudioRecord.setSavePath(dir);
                // prepare to record
                mCyberAudioRecord.prepareSync();
                try {
                    // start record
                    mCyberAudioRecord.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // If start fails, the method returns before the recording view and timer are
                    // set up, leaving the ready state in place.
                    return true;
                }

                setRecordingView();

                timerRecord();
            }

            iv_record.setImageResource(R.mipmap.lock_audio_recording_pressed);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            iv_record.setImageResource(R.mipmap.lock_audio_recording_default);

            // The comparison is strict, so a hold of exactly 1000 ms is discarded as too short.
            if (mCurrentTime > 1000) {
                setCompleteView();
                if (mCyberAudioRecord != null) {
                    try {
                        mCyberAudioRecord.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return true;
                    }
                    mCyberAudioRecord = null;
                }
                // The timer is already null if the 5 s tick ended the take; endTime was set there
                // instead.
                if (timer != null) {
                    endTime = mCurrentTime;
                    timer.cancel();
                    timer = null;
                }
            } else {
                // Under the lock, the timer thread cannot add 10 ms after the reset. The reset to
                // 0 lets the next press begin a fresh take and lets back exit directly.
                synchronized (mTimerLock) {
                    if (timer != null) {
                        endTime = mCurrentTime;
                        timer.cancel();
                        timer = null;
                    }
                    // 不足1秒，提示太短
                    mCurrentTime = 0;
                }
                setReadyRecordView();
                if (mCyberAudioRecord != null) {
                    try {
                        mCyberAudioRecord.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return true;
                    }
                    mCyberAudioRecord = null;
                }
                mToastCommon.ToastShowImage(this, R.mipmap.lock_audio_record_too_short, "说话时间太短");
                // Clears the bars and time so the next attempt starts from an empty scale.
                horizontalScaleView.resetVoiceArr();
                horizontalScaleView.setScallViewTime(0.0F);
            }
        }

        return true;
    }

    // 播放录制的音频
    @OnClick(R.id.iv_replay)
    public void replaySound() {
        if (mOggFile != null && mOggFile.exists()) {
            //播放
            if (mVV.isPlaying()) {
                mVV.stopPlayback();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                iv_replay.setImageResource(R.mipmap.lock_audio_playing_icon);
                // The button stays disabled until completion sends message 0 to mUIHandler or the
                // back dialog resets it.
                iv_replay.setEnabled(false);
                tv_play.setText("播放中");
                playLocal(mOggFile.getAbsolutePath());
            }
        } else {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "文件不存在");
        }
    }

    // 完成录制
    @OnClick(R.id.iv_complete)
    public void complete() {
        // Saving is offered only once the recorder has reported a file that still exists on disk.
        if (mOggFile != null && mOggFile.exists()) {
            showSaveDialog();
        } else {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "未检测到录音文件");
        }
    }

    /**
     * Playback needs the RECORD_AUDIO grant here and requests it instead of playing when it is
     * missing.
     */
    private void playLocal(String filePath) {
        MyLogger.ddLog(TAG).e("filePath:" + filePath);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            View mCameraView = new View(this);
            requestCameraPermissions(mCameraView);
            return;
        }
        // Time is reset before timerReplay so the label counts up from 0 alongside the audio.
        playIndex = 0;
        mCurrentTime = 0;
        timerReplay();
        mVV.setOnCompletionListener(new BVideoView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The callback hands the button reset to mUIHandler so the view work runs on the
                // main thread.
                mUIHandler.sendEmptyMessage(0);
                mVV.stopPlayback();
            }
        });

        Uri uri = Uri.parse(filePath);
        String mVideoPath;
        if (null != uri) {
            // A plain absolute path parses with no scheme, so getPath returns it unchanged; a path
            // with a scheme is passed as the full URI string.
            if (uri.getScheme() == null) {
                mVideoPath = uri.getPath();
            } else {
                mVideoPath = uri.toString();
            }
        } else {
            mVideoPath = "";
        }
        mVV.setVideoPath(mVideoPath);
        mVV.start();
    }


    private void playLocal(File file) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            View mCameraView = new View(this);
            requestCameraPermissions(mCameraView);
            return;
        }
        if (mediaPlayerEx != null) {
            mediaPlayerEx.release();
        }
        mediaPlayerEx = new MediaPlayerEx();//获取多媒体播放器实例
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            mediaPlayerEx.setDataSource(fis.getFD());
            mediaPlayerEx.prepare();
            mediaPlayerEx.start();
            mediaPlayerEx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayerEx.release();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // 录音完成后的回调
    private CyberAudioRecord.OnRecordFinishListener mOnRecordFinishListener = new CyberAudioRecord.OnRecordFinishListener() {
        @Override
        public void onRecordFinish(CyberAudioRecord recorder, File oggFile, File rawFile) {
            Log.d(TAG, "on audio record finish, path: " + oggFile.getAbsolutePath());
            mOggFileName = oggFile.getName();
            mOggFile = oggFile.getAbsoluteFile();
            mRawFileName = rawFile.getName();
            mRawFile = rawFile.getAbsoluteFile();
        }
    };

    // 保存录音文件
    private void showSaveDialog() {
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("保存录音");
        dialogUtils.setOkBtnText("确定");

        dialogUtils.setInputOkListener(new DialogUtils.InputOkListener() {
            @Override
            public void inputOkClicked(String name) {
                // 保存修改名称
                if (name.contains("&")) {
                    mToastCommon.ToastShow(LockAudioRecordActivity.this, R.drawable.toast_style_red, -1, "&是非法字符，请重新输入");
                    return;
                }
                if (name.length() > 32) {
                    mToastCommon.ToastShow(LockAudioRecordActivity.this, R.drawable.toast_style_red, -1, "输入的字数不能超过32");
                    return;
                }
                if (name.length() == 0) {
                    mToastCommon.ToastShow(LockAudioRecordActivity.this, R.drawable.toast_style_red, -1, "名称不能为空");
                    return;
                }
                renameAudioFile(name);
            }
        });

        dialogUtils.setCancelBtnText("删除");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                MyLogger.ddLog(TAG).e("删除文件");
                abandonAudioFile();
            }
        });

        dialogUtils.showInputDialog("请输入名称");
    }


    //重命名音频文件名
    public void renameAudioFile(String name) {
        String newOggAudioPath = dir + mOggFileName;
        File oggFile = new File(newOggAudioPath);
        oggFile.renameTo(new File(dir + name + ".ogg"));

        String newRawAudioPath = dir + mRawFileName;
        File rawFile = new File(newRawAudioPath);
        rawFile.renameTo(new File(dir + name + ".spx"));

        // 保存语音成功之后，进入语音设置界面
        Intent intent = new Intent(this, VoiceMessageSettingActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("file_path", dir + name + ".spx"); // 文件路径
        intent.putExtra("role", getIntent().getIntExtra("role", 2));
        startActivity(intent);
        this.finish();
    }

    // 删除录音文件
    private void abandonAudioFile() {
        String newOggAudioPath = dir + mOggFileName;
        MyLogger.ddLog(TAG).e("newOggAudioPath:" + newOggAudioPath);
        File oggFile = new File(newOggAudioPath);
        oggFile.delete();

        String newRawAudioPath = dir + mRawFileName;
        File rawFile = new File(newRawAudioPath);
        rawFile.delete();
        this.finish();
    }

    /**
     * One of three screen states: ready, with only the record group and its start hint shown.
     */
    private void setReadyRecordView() {
        rl_play_gather.setVisibility(View.GONE);
        rl_record_gather.setVisibility(View.VISIBLE);
        rl_complete_gather.setVisibility(View.GONE);
        tv_record_start.setVisibility(View.VISIBLE);
        tv_record_complete.setVisibility(View.INVISIBLE);
    }

    /**
     * Recording state. rl_record_gather keeps the visibility set by the ready state, so the held
     * button stays on screen.
     */
    private void setRecordingView() {
        rl_play_gather.setVisibility(View.GONE);
        rl_complete_gather.setVisibility(View.GONE);
        tv_record_start.setVisibility(View.INVISIBLE);
        tv_record_complete.setVisibility(View.VISIBLE);
    }

    /**
     * Complete state: hides the record group, shows the play and save groups, and resets the play
     * button to idle.
     */
    private void setCompleteView() {
        rl_play_gather.setVisibility(View.VISIBLE);
        rl_record_gather.setVisibility(View.GONE);
        rl_complete_gather.setVisibility(View.VISIBLE);
        tv_record_start.setVisibility(View.GONE);
        tv_record_complete.setVisibility(View.GONE);
        iv_replay.setImageResource(R.drawable.lock_audio_play_selector);
        iv_replay.setEnabled(true);
        tv_play.setText("播放");
    }


    // 申请录音权限
    protected void requestCameraPermissions(View v) {
        Log.d(TAG, "是否应该弹窗" + ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO));
        boolean isFirst = (boolean) SPUtil.getInstance(LockAudioRecordActivity.this)
                .get("firstRequestAudioPermission", true);
        if (isFirst) { // 第一次申请
            SPUtil.getInstance(LockAudioRecordActivity.this).put("firstRequestAudioPermission", false);
            ActivityCompat.requestPermissions(LockAudioRecordActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUESTCODE);
        } else {
            boolean isShould = ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO);
            if (isShould) { // 再次申请
                ActivityCompat.requestPermissions(LockAudioRecordActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUESTCODE);
            } else { // 跳转到设置页面
                final DialogUtils dialogUtils = new DialogUtils(this);
                dialogUtils.setTitle("“安居”想使用您的录音功能");
                dialogUtils.setContent(getString(R.string.hint_alert_audio_permission));

                dialogUtils.setOkBtnText("好");
                dialogUtils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        i.setData(uri);
                        startActivity(i);
                    }
                });
                dialogUtils.setCancelBtnText("不允许");
                dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                dialogUtils.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE: {
                // An empty result array or a denial shows a toast and closes the screen.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-安居助手-权限中设置");
                    finish();
                }
            }
        }
    }

    /**
     * Before asking, a take longer than 1 s that is still recording is stopped and kept, and
     * active playback is stopped with the play button reset. Confirming then finishes the activity
     * without deleting any files, and cancelling leaves the screen as it is.
     */
    private void showBackDialog() {
        if (mCurrentTime > 1000 && iv_record.isEnabled()) {
            setCompleteView();
            if (mCyberAudioRecord != null) {
                try {
                    mCyberAudioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mCyberAudioRecord = null;
                if (timer != null) {
                    endTime = mCurrentTime;
                    timer.cancel();
                    timer = null;
                }
            }
        }


        // 播放中停止播放
        if (mVV.isPlaying()) {
            mVV.stopPlayback();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            iv_replay.setImageResource(R.drawable.lock_audio_play_selector);
            iv_replay.setEnabled(true);
            tv_play.setText("播放");
        }

        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("留言未完成，确定要返回吗？");
        dialogUtils.setTitleTextSize(16); //title字体大小
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // 停止播放
                if (mVV != null && mVV.isPlaying()) {
                    mVV.stopPlayback();
                }
                finish();
            }
        });
        dialogUtils.show();
    }

    /**
     * Both branches return true, so the system's default back handling never runs for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键：录音为0，直接finish；不为0，则出现弹框
            if(mCurrentTime == 0) {
                finish();
            } else {
                showBackDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Position in ampArray for stepping through the saved amplitudes; playLocal resets it to 0
     * before each replay.
     */
    int playIndex = 0;
    private Runnable mPollPlayTask = new Runnable() {
        public void run() {
            if (ampArray != null && ampArray.size() > 0 && playIndex < ampArray.size()) {
                int nowVoice = ampArray.get(playIndex++);
                waveView.setAmplitude(nowVoice);
                mUIHandler.postDelayed(mPollPlayTask, 200);

                mCurrentTime += 200;
                float second = Float.valueOf(mCurrentTime / 1000);
                horizontalScaleView.setScallViewTime(second);
                tv_time.setText("" + second);

                if (mCurrentTime >= 5000) {
                    mUIHandler.removeCallbacks(mPollPlayTask);
                }
            }
        }
    };

    private Runnable mPollTask = new Runnable() {
        public void run() {
            int amp;
            if (mCyberAudioRecord != null) {
                amp = mCyberAudioRecord.getMaxAmplitude() / 10;
            } else {
                amp = 0;
            }
            if (amp > 180) {
                amp = 180;
            }
            MyLogger.ddLog(TAG).e("amp:" + amp);
            waveView.setAmplitude(amp);
            ampArray.add(amp);
            mUIHandler.postDelayed(mPollTask, 10);

            mCurrentTime += 10;
            float second = Float.valueOf(mCurrentTime / 1000);
            horizontalScaleView.setScallViewTime(second);
            MyLogger.ddLog(TAG).i("second:" + String.format("%.2f", second));
            tv_time.setText("" + String.format("%.2f", second));
            // 满5秒时停止录音
            if (mCurrentTime >= 5000) {
                if (mCyberAudioRecord != null) {
                    mCyberAudioRecord.stop();
                    mCyberAudioRecord = null;
                }
                setCompleteView();
                mUIHandler.removeCallbacks(mPollTask);
            }

        }
    };

}
