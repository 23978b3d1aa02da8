/*
 * Scans a barcode with the camera through ZBar, checks the decoded serial with the server, binds
 * that gateway to the current user, and then opens the sensor or lock setup screen. onCreate opens
 * the camera and attaches a CameraPreview that feeds frames to previewCb and drives the autofocus
 * loop. onPause gives the camera back and onResume opens it again. A decoded code goes through
 * register_check, user_device and register_finish, then showBindCenterSuccess, which names the
 * gateway and refreshes the shared device lists. Server refusals reach mUIHandler as Messages; it
 * shows a dialog and finishes the activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.SerialNumber;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CameraPreview;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.IOException;
import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CameraActivity";
    private CustomTitlebar titlebar;
    private TextView mTvScanHint;
    private TextView mTvScanError;
    private DeviceInfoManager mDeviceInforManager;
    private ToastCommon mToastCommon;
    /**
     * Compared with ChooseCenterActivity.JUMP_FROM_ADD_SENSOR to choose between the sensor flow
     * and the lock flow. It is 0 when the intent has no "jump_from" extra.
     */
    private int mFrom;
    private String mCenterId = "";
    private String mDeviceId = "";
    private String mBindLockType;

    private CameraPreview mPreview;
    private Camera mCamera;
    private ImageScanner scanner;

    private Handler autoFocusHandler;

    /**
     * True while frames should be decoded and the autofocus loop should keep running.
     * releaseCamera and a successful scan clear it, and each change is also passed to
     * mPreview.setmIsRelease.
     */
    private boolean previewing = true;
    // Set when onPause gives back a camera that was scanning, so that onResume opens it again.
    private boolean mReopenOnResume = false;

    static {
        // Runs once, when the class is initialised, so the library is loaded before initData
        // creates the ZBar ImageScanner.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_camera);

        // initData must run after setContentView, because it looks up the cameraPreview
        // FrameLayout to attach the preview view.
        initData();
        initUI();
    }

    private void initData() {

        mDeviceInforManager = DeviceInfoManager.getInstance(this);
        mToastCommon = ToastCommon.createToastConfig();
        mFrom = getIntent().getIntExtra("jump_from", 0);
        mCenterId = this.getIntent().getStringExtra("center_id");
        mBindLockType = this.getIntent().getStringExtra("bind_locker_type");

        autoFocusHandler = new Handler();
        // If the open fails, getCameraInstance has already shown the permission dialog and returns
        // null, and that null is what the preview receives.
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // A ZBar density of n scans every nth pixel row or column, so 3 trades some sensitivity
        // for a third of the work on each axis.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        mPreview.setmIsRelease(previewing);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);
    }

    private void initUI() {

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                // Only the left title icon reacts, and it leaves the scanner.
                if (v.getId() == R.id.iv_left)
                    CameraActivity.this.finish();
            }
        });

        mTvScanHint = (TextView) findViewById(R.id.tv_scan_hint);

        mTvScanError = (TextView) findViewById(R.id.tv_scan_error);
        mTvScanError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InputSnActivity.class);
                // Manual serial entry takes over the same flow: "add_device" is 2 for the sensor
                // path and 1 for the lock path, and only the lock path carries the lock type on.
                if (mFrom == ChooseCenterActivity.JUMP_FROM_ADD_SENSOR) {
                    intent.putExtra("add_device", 2);
                } else {
                    intent.putExtra("add_device", 1);
                    intent.putExtra("bind_locker_type", mBindLockType);
                }
                startActivity(intent);
                CameraActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        playBeep = true;
        /* 非正常响铃模式时不播放Beep */
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, whether silent or vibrate, turns the sound off for
        // this visit, while vibration stays enabled.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound builds the player only once, so resuming with playBeep true reuses the
        // existing player.
        initBeepSound();
        vibrate = true;
        // The camera given back in onPause is opened again, with a new preview, as initData does.
        if (mReopenOnResume) {
            mReopenOnResume = false;
            mCamera = getCameraInstance();
            previewing = true;
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // The old preview still holds the released camera, so it is removed before a preview
            // for the new camera is added.
            preview.removeView(mPreview);
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            mPreview.setmIsRelease(previewing);
            preview.addView(mPreview);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is given back while the screen is away, so that other apps can use it. A
        // queued focus attempt is dropped so that it cannot reach the camera opened on resume.
        mReopenOnResume = previewing && mCamera != null;
        autoFocusHandler.removeCallbacks(doAutoFocus);
        // releaseCamera clears previewing and mCamera, so the reopen flag above has to be read
        // before this call. After a scan has stopped the preview, previewing is false, and resume
        // does not restart scanning.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onPause has already released the camera. The beep player lives until here
        // and is not released on pause.
        if (mCamera != null) {
            releaseCamera();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Message codes for mUIHandler. Server-side codes such as 4018 and 4007 also arrive as
     * msg.what, because onWrong passes its code through unchanged.
     */
    private static final int UI_MSG_SUCCESS = 1000;
    private static final int UI_MSG_ERROR = 1001;
    private static final int UI_MSG_ERROR2 = 1002;

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Camera.open picks the first back-facing camera and throws when the camera is busy or access
     * is denied. That case returns null and shows a dialog whose OK finishes the activity.
     */
    public Camera getCameraInstance() {
        Camera temp = null;
        try {
            temp = Camera.open();
        } catch (Exception e) {
            showRequestCameraPermissionsDialog();
        }
        return temp;
    }

    /**
     * The preview callback is removed before release so that no queued frame reaches previewCb
     * with a dead camera. Calling it twice is harmless because of the null check.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            if (mPreview != null) {
                mPreview.setmIsRelease(previewing);
            }
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Created by the field initialiser on the main thread, so messages sent from network callbacks
     * are handled on the UI thread. A finishing activity shows no dialog.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CameraActivity.this == null) {
                MyLogger.ddLog(TAG).i("CameraActivity is null  >>  return");
                return;
            }
            if (CameraActivity.this.isFinishing()) {
                MyLogger.ddLog(TAG).i("CameraActivity is finishing >> return ");
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Sending a success code only runs the finishing check and shows nothing.
                case UI_MSG_SUCCESS:
                    break;

                case 4018:
                case 4007:
                // Both branches show msg.obj as the dialog text. When OK is pressed, code 4018 or
                // 4007 first passes a fixed message to DingUtils.hintReLogin, and then every code
                // finishes the activity.
                case UI_MSG_ERROR:
                    DialogUtils dia = new DialogUtils(CameraActivity.this);
                    dia.setTitle(getString(R.string.title_hint));
                    dia.setContent((String) msg.obj);

                    final int code = msg.what;
                    dia.setOkBtnText(getString(R.string.ok));
                    dia.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            if (code == 4018) {
                                DingUtils.hintReLogin(CameraActivity.this, "您的登录已经过期，请重新登录");
                            } else if (code == 4007) {
                                DingUtils.hintReLogin(CameraActivity.this, "您的设备在另一设备登录，如非您本人操作，请及时更改密码 !");
                            }
                            CameraActivity.this.finish();
                        }
                    });
                    dia.show();
                    break;
                default:
                    // Reached by any server code that bindUserDevice or registFinish forwards
                    // through onWrong, so the same dialog and finish apply to it.
                    DialogUtils dia2 = new DialogUtils(CameraActivity.this);
                    dia2.setTitle(getString(R.string.title_hint));
                    dia2.setContent((String) msg.obj);
                    final int code2 = msg.what;
                    dia2.setOkBtnText(getString(R.string.ok));
                    dia2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            if (code2 == 4018) {
                                DingUtils.hintReLogin(CameraActivity.this, "您的登录已经过期，请重新登录");
                            } else if (code2 == 4007) {
                                DingUtils.hintReLogin(CameraActivity.this, "您的设备在另一设备登录，如非您本人操作，请及时更改密码 !");
                            }
                            CameraActivity.this.finish();
                        }
                    });
                    dia2.show();
                    break;
            }
        }
    };

    /**
     * Runs only while previewing is true. Once previewing is cleared no new focus is requested, so
     * autoFocusCB is not called again and the loop ends.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        // Camera delivers frames on the looper of the thread that called Camera.open, here the
        // main thread, so the dialogs and requests below start on the UI thread.
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null == camera) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // ZBar reads the frame as 8-bit greyscale of the preview's width and height. The first
            // width*height bytes of the camera frame are its luminance plane.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols it found. On the first frame that has any,
            // scanning stops for good: the flag is cleared, frames are unhooked and the preview is
            // stopped before the network work begins.
            if (scanner.scanImage(barcode) != 0) {
                previewing = false;
                if (mPreview != null) {
                    mPreview.setmIsRelease(previewing);
                }
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    // Each decoded symbol beeps and vibrates once and starts its own check,
                    // although the invalid-serial branch returns at the first code that does not
                    // parse.
                    playBeepSoundAndVibrate();

                    String resultString = sym.getData();
                    Log.d(TAG, "resultString:" + resultString);
                    SerialNumber central = new SerialNumber();
                    central = SerialNumber.parseCenter(resultString);
                    // A code that SerialNumber.parseCenter rejects shows the invalid-serial
                    // dialog, whose OK leaves the screen without contacting the server.
                    if (null == central) {
                        hintSnInvalide(resultString);
                        return;
                    }
                    RequestParams params = HttpManager.getGeneralParam(CameraActivity.this, "/api/gateway/v1/operations/register_check");
                    params.add("sn", "" + resultString);
                    HttpMethods.bindCenterRegisterCheck(params, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... objects) {

                            int code = (int) objects[0];
                            // Code 0 means the gateway is free, so binding starts with the
                            // returned uuid. Codes 5041 and 15102 also carry the current owner's
                            // phone. Any other code gives no visible reaction.
                            if (code == 0) {
                                String uuid = (String) objects[1];
                                bindUserDevice(uuid);
                            } else if (code == 5041 || code == 15102) {
                                String uuid = (String) objects[1];
                                String phone = (String) objects[2];
                                hintHasBinded(uuid, phone);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            DingUtils.showErrorAndWrongToastCommon(CameraActivity.this, code, message);
                        }

                        @Override
                        public void onWrong(int code, String message) {
                            // The check's refusals always go out as UI_MSG_ERROR, so the server's
                            // own code is not kept, unlike in bindUserDevice and registFinish.
                            Message toast = new Message();
                            toast.what = UI_MSG_ERROR;
                            toast.obj = message;
                            mUIHandler.sendMessage(toast);
                        }
                    });
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus result, whether it succeeded or not, schedules the next attempt 1500 ms
            // later. A focus that finishes at 0 ms therefore triggers the next one at 1500 ms, as
            // long as previewing is still true.
            autoFocusHandler.postDelayed(doAutoFocus, 1500);
        }
    };

    private static final float BEEP_VOLUME = 0.10f; // Beep声音
    private static final long VIBRATE_DURATION = 200L; // 震动时间

    private boolean playBeep; // Beep标记
    private boolean vibrate; // vibrate标记
    private MediaPlayer mediaPlayer; // Beep播放对象

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each playback lets the next start() play the beep from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 初始化Beep播放器
     */
    private void initBeepSound() {
        /* 如果查询准备播放Beep */
        if (playBeep && mediaPlayer == null) {
            // While this activity is in front, the hardware volume keys act on the music stream,
            // the same stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);/* 设置声音流 */
            mediaPlayer.setOnCompletionListener(beepListener);/* 播放声音正常结束 */
            /* 读入beep文件 */
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                /* 配置播放资料 */
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close(); // 关闭文件

                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);// beep音量
                mediaPlayer.prepare(); // 准备

            } catch (IOException e) {
                // With the player left null, playBeepSoundAndVibrate skips the sound but can still
                // vibrate.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放Beep声音和震动
     */
    private void playBeepSoundAndVibrate() {
        /* 如果查询准备播放Beep */
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();// 播放Beep声音
        }

        /* 如果查询准备震动 */
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);/* 得到振动器对象 */
            vibrator.vibrate(VIBRATE_DURATION);// 震动
        }
    }

    private void hintSnInvalide(String sn) {
        // The scanned text is put into the localized message, so the user sees exactly what was
        // read.
        String content = getString(R.string.hint_sn_invalide, sn);
        DialogUtils dia = new DialogUtils(this);
        dia.setTitle(getString(R.string.title_error));
        dia.setContent(content);
        dia.setOkBtnText(getString(R.string.ok));
        dia.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                CameraActivity.this.finish();
            }
        });
        dia.show();
    }

    /**
     * Second step of binding, run after register_check returns code 0. On success it moves on to
     * registFinish with the same uuid. If the general parameters cannot be built, the flow stops
     * and shows nothing.
     */
    private void bindUserDevice(final String uuid) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/gateway/v1/user_device");
        if (null == params) {
            return;
        }
        params.put("uuid", "" + uuid);
        GlobalParam.gHttpMethod.bindCenterUserDevice(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                registFinish(uuid);
            }

            @Override
            public void onError(int code, String message) {
                DingUtils.showErrorAndWrongToastCommon(CameraActivity.this, code, message);
            }

            @Override
            public void onWrong(int code, String message) {
                Message toast = new Message();
                toast.what = code;
                toast.obj = message;
                // The raw server code becomes msg.what, so 4018 and 4007 pick their own branch in
                // mUIHandler and any other code goes to the default branch.
                mUIHandler.sendMessage(toast);
            }
        });
    }

    /**
     * Last server step; on success the gateway counts as newly bound, so it gets a generated
     * nickname.
     */
    private void registFinish(final String uuid) {
        RequestParams params = HttpManager.getGeneralParam(CameraActivity.this, "/api/gateway/v1/operations/register_finish");
        if (null == params) {
            return;
        }
        params.put("uuid", "" + uuid);
        HttpMethods.registCenterFinish(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                showBindCenterSuccess(uuid, false);
            }

            @Override
            public void onError(int code, String message) {
                DingUtils.showErrorAndWrongToastCommon(CameraActivity.this, code, message);
            }

            @Override
            public void onWrong(int code, String message) {
                Message toast = new Message();
                toast.what = code;
                toast.obj = message;
                mUIHandler.sendMessage(toast);
            }
        });
    }

    protected void hintHasBinded(String uuid, final String phone) {
        // When the existing owner's phone matches the logged-in user, case-insensitively, the
        // gateway is treated as already this user's and goes straight to success without renaming.
        if (GlobalParam.mUserInfo.getPhone().equalsIgnoreCase(phone)) {
            showBindCenterSuccess(uuid, true);
        } else {
            // 隐藏手机号中间四位
            String content = getString(R.string.center_has_bind, phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            DialogUtils dia = new DialogUtils(CameraActivity.this);
            dia.setTitle(getString(R.string.title_hint));
            dia.setContent(content);
            dia.setOkBtnText(getString(R.string.ok));
            dia.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    CameraActivity.this.finish();
                }
            });
            dia.show();
        }
    }

    protected void showBindCenterSuccess(final String uuid, boolean hasBinded) {
        if (!hasBinded) {
            // Picks the next free number after the default nickname prefix. The prefix is five
            // characters, so substring(5) is the number part. For centers named prefix+"2" and
            // prefix+"7" the loop ends with no = 7 and the new name is prefix+"8". With no
            // matching center the new name is prefix+"1".
            ArrayList<CenterInfo> inforList = mDeviceInforManager.getmCenters();
            int no = 0;
            for (int i = 0; i < inforList.size(); i++) {
                if (inforList.get(i).getSettings().getNickname().startsWith("家里的网关") && inforList.get(i).getSettings().getNickname().length() >= 6 &&
                        DingUtils.isNumeric(inforList.get(i).getSettings().getNickname().substring(5))) {
                    int order = Integer.parseInt(inforList.get(i).getSettings().getNickname().substring(5));
                    if (no <= order) {
                        no = order;
                    }
                }
            }
            no++;
            String nickName = "家里的网关" + no;

            // The rename runs in the background. On success it refreshes the shared device lists,
            // and its failures are ignored. It does not hold up the navigation below.
            GlobalParam.gHttpMethod.modifyCenterNickName(CameraActivity.this, uuid, nickName, new HttpInterface.GeneralCallback() {

                @Override
                public void onSuccess(Object... objects) {
                    getUserDeviceList();
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onWrong(int code, String message) {
                }
            });
        }
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "网关绑定成功");
        // Both paths hand over the bound gateway's uuid as "center_id" and close the scanner. The
        // lock path also passes on the lock type from the launching intent.
        if (mFrom == ChooseCenterActivity.JUMP_FROM_ADD_SENSOR) {
            Intent intent = new Intent(this, AddNewSensorStep1Activity.class);
            intent.putExtra("center_id", uuid);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, AddLockStep2Activity.class);
            intent.putExtra("jump_from", DingConstants.JUMP_FROM_CENTER_ADD);
            intent.putExtra("bind_locker_type", mBindLockType);
            intent.putExtra("center_id", uuid);
            startActivity(intent);
            this.finish();
        }
    }

    protected void showSensorBindCenterSuccess(final String uuid) {
        DialogUtils dia = new DialogUtils(CameraActivity.this);
        dia.setTitle(getString(R.string.title_hint));
        dia.setContent("网关添加成功");

        dia.setOkBtnText("继续添加门磁");
        dia.setCancelBtnText("返回");

        // Only the OK button has a listener here, and it opens lock setup step 2 for this gateway.
        dia.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent(CameraActivity.this, AddLockStep2Activity.class);
                intent.putExtra("center_id", uuid);
                CameraActivity.this.startActivity(intent);
                CameraActivity.this.finish();
            }
        });
        dia.show();
    }

    private void getUserDeviceList() {

        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/device");
        // "detail" = "1" requests the full listing that onSuccess unpacks below as four lists:
        // locks, centers, device states and sensors.
        params.put("detail", "1");
        HttpMethods.getUserDeviceList(this, params, new HttpInterface.GeneralCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... objects) {
                ArrayList<LockInfo> locks = (ArrayList<LockInfo>) objects[0];
                ArrayList<CenterInfo> centers = (ArrayList<CenterInfo>) objects[1];
                ArrayList<DeviceStates> devices = (ArrayList<DeviceStates>) objects[2];
                ArrayList<SensorInfo> sensors = (ArrayList<SensorInfo>) objects[3];

                // Copies live state from the device-state list onto each lock and sensor by
                // matching uuid, case-insensitively, with a nested scan of every pair. If a uuid
                // appears twice in the device states, the later entry wins.
                for (int i = 0; i < locks.size(); i++) {
                    for (int j = 0; j < devices.size(); j++) {
                        if (locks.get(i).getUuid().equalsIgnoreCase(devices.get(j).getUuid())) {
                            locks.get(i).setOnoff_line(devices.get(j).getOnoff_line());
                            locks.get(i).setPower(devices.get(j).getPower());
                            locks.get(i).setLockStatus(devices.get(j).getLocker_status());
                        }
                    }
                }

                for (int i = 0; i < sensors.size(); i++) {
                    for (int j = 0; j < devices.size(); j++) {
                        if (sensors.get(i).getUuid().equalsIgnoreCase(devices.get(j).getUuid())) {
                            sensors.get(i).setOnoff_line(devices.get(j).getOnoff_line());
                            sensors.get(i).setPower(devices.get(j).getPower());
                            sensors.get(i).setParent(devices.get(j).getParent());
                        }
                    }
                }
                // The refreshed lists replace the manager's stored ones, so other screens that
                // read DeviceInfoManager see the new gateway. Failures leave the stored lists as
                // they were.
                mDeviceInforManager.replaceLockList(locks);
                mDeviceInforManager.replaceCenterList(centers);
                mDeviceInforManager.replaceSensorList(sensors);
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onWrong(int code, String message) {
            }
        });

    }

    private void showRequestCameraPermissionsDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("无法使用摄像头，请检查'示例应用'是否有访问摄像头的权限");
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Without a camera the scanner has nothing to do, so confirming closes it.
                finish();
            }
        });

        dialog.show();
    }

    /**
     * The activity does no surface work in these callbacks; the preview view it builds in initData
     * is given the camera and both camera callbacks.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
