/*
 * Shows and edits a camera device's alarm settings: body detection, local voice warning, phone
 * push alarm, push delay, detection sensitivity and screen auto light. On create and on every
 * resume it fetches the device config from the server and copies it into the m* fields. It then
 * posts UI_MSG_UPDATE_TIME, so the main-thread handler redraws every control from those fields;
 * until then the three main toggles show the values cached in SPUtil preferences. A user change
 * updates a field and calls updateDDMDeviceConfig, which always sends the whole field set. On
 * success the fields are cached and a device sync runs on a single background thread; on failure
 * the toggles are redrawn from the cache.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.PPCSManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.HardwareConfigInfo;
import com.valtetro.ydservice.model.VersionInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatCameraLocalSettingActivity extends BaseActivity{
    private static final String TAG = "CatCameraLocalSettingActivity";

    /**
     * Handler message codes. UI_MSG_UPDATE_TIME redraws every control from the fields, not only a
     * time label. Each PHONE_PUSH_TIME code sets the push-delay label to one fixed number of
     * seconds, and only TIME6 has a code value equal to its seconds.
     */
    private static final int UI_MSG_UPDATE_TIME = 1;
    private static final int UI_MSG_UPDATE_PHONE_PUSH_TIME15 = 2;
    private static final int UI_MSG_UPDATE_PHONE_PUSH_TIME30 = 3;
    private static final int UI_MSG_UPDATE_PHONE_PUSH_TIME45 = 4;
    private static final int UI_MSG_UPDATE_AUTO_LIGHT = 5;
    private static final int UI_MSG_UPDATE_PHONE_PUSH_TIME6 = 6;
    private static final int UI_MSG_UPDATE_PHONE_PUSH_TIME10 = 7;

    /**
     * Sent from the sync worker thread just before it connects to the device, so that
     * HttpRequestUtils.stopUploadVideo runs on the main thread.
     */
    private static final int UI_MSG_STOP_UPLOAD_VIDEO = 101;

    /**
     * Device id from the "uuid" extra; it keys the server requests, the device password lookup and
     * the device login. It is null if the extra is absent, since getStringExtra returns null then.
     */
    private String mUuid = "";
    /**
     * Passed to PPCSManager.connect as its first argument when syncing.
     */
    private String mVideoPath;
    @BindView(R.id.elv_detail)
    ExpandableListView elv_detail;
    @BindView(R.id.cat_camera_body_detection_toggle)
    ToggleButton cat_camera_body_detection_toggle;
    @BindView(R.id.cat_camera_local_voice_toggle)
    ToggleButton cat_camera_local_voice_toggle;
    @BindView(R.id.tv_cat_camera_phone_push_time)
    TextView tv_cat_camera_phone_push_time;
    @BindView(R.id.tv_cat_camera_body_detection_sensitivity)
    TextView tv_cat_camera_body_detection_sensitivity;
    @BindView(R.id.cat_camera_phone_alarm_toggle)
    ToggleButton cat_camera_phone_alarm_toggle;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.rl_cat_camera_body_detection_sensitivity)
    RelativeLayout rl_cat_camera_body_detection_sensitivity;
    @BindView(R.id.rl_cat_camera_phone_push_time)
    RelativeLayout rl_cat_camera_phone_push_time;
    @BindView(R.id.cat_camera_screen_auto_light_toggle)
    ToggleButton cat_camera_screen_auto_light_toggle;
    /**
     * Row shown or hidden only when UI_MSG_UPDATE_AUTO_LIGHT is handled, according to
     * mIsShowAutoLight at that moment.
     */
    @BindView(R.id.rl_cat_camera_screen_auto_light)
    RelativeLayout rl_cat_camera_screen_auto_light;

    private ToastCommon mToastCommon;

    /**
     * Settings mirrored from the server config. The toggle listeners write 1 for on and 2 for off.
     * These initial values stand only until the first successful fetch, and every update request
     * sends all of them.
     */
    private int mIsOpenPush = 1;
    /**
     * Push delay in seconds. The dialog offers 6, 10, 15, 30 and 45, and only those values get a
     * label in showDefaultLocalSettings.
     */
    private int mPushAppTime = 15;
    /**
     * Never changed by this screen: copied from the server reply and echoed back unchanged in each
     * update request, as is mIsOpenFaceDetect.
     */
    private int mOpenGesturesRecognition = 1;
    private int mIsOpenDeviceWarn = 1;
    private int mIsOpenFaceDetect = 2;
    private int mOpenBodyDetection = 1;
    /**
     * Sensitivity code: 1 high, 2 middle, 3 low. Code 2 is shown as low when
     * mIsShowCatCameraMiddleSensitivity is false.
     */
    private int mBobySensitivity = 1;
    private int mOpenNearLight = 2;
    /**
     * Whether a successful update shows the success toast. Toggle listeners clear it and dialog
     * choices set it, each right before its request.
     */
    private boolean mIsShowSucessToast = true;
    /**
     * Starts from the serial-number check in onCreate and is replaced by the MCU version check
     * after a fetch that carries version info.
     */
    private boolean mIsShowAutoLight = false;

    /**
     * Set from the reported version numbers after a fetch. It decides whether the sensitivity
     * dialog offers three levels or two, and how code 2 is labelled.
     */
    private boolean mIsShowCatCameraMiddleSensitivity = false;
    private Dialog mPhonePushTimeDialog;
    private Dialog mBodyDetectionSensitivityDialog;
    /**
     * Last hardware config from the server; null until the first successful fetch.
     */
    private HardwareConfigInfo mHardwareConfigInfo;

    /**
     * One worker thread, so device syncs triggered by quick successive changes run one after
     * another and never overlap each other.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /**
     * Connection parameter handed to PPCSManager.connect.
     */
    private String mPPCSParam = "EBGDEJBJKEJLGHJBEDHJFAENGFNCHCNKHKFFBODBALJMLGKCDDAFDDPBGLKFIJLLAINCKJDHPLNEBACKIC";
    /**
     * Login password for the device. The default is replaced in onCreate by
     * DingUtils.getCatCameraDevicePW for this uuid.
     */
    private String mDevPassword = "123456";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_door_mirror_local_setting);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        mVideoPath = getIntent().getStringExtra("videoPath");

        String sn = getIntent().getStringExtra("cat_camera_sn");
        mIsShowAutoLight = DingUtils.isShowCatCameraAutoLight(sn);

        mDevPassword = DingUtils.getCatCameraDevicePW(mContext, mUuid);
        // The fetch answers through a callback, so setLastLocalSettings below shows cached toggle
        // states first. The server values replace them when UI_MSG_UPDATE_TIME arrives. onResume
        // also fetches, so a fresh launch sends two requests.
        getDoorMirrorHardwareInfo();
        initView();
        setLastLocalSettings();
    }

    /**
     * Wires the back button and the four toggle listeners. Each listener maps on to 1 and off to
     * 2, suppresses the success toast and pushes the whole config to the server.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left back icon is handled; other title bar ids fall through.
                switch (view.getId()){
                    case R.id.iv_left://左上角返回键
                        finish();
                        break;
                }
            }
        });

        cat_camera_local_voice_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    mIsOpenDeviceWarn = 1;
                }else{
                    mIsOpenDeviceWarn = 2;
                }
                mIsShowSucessToast = false;
                updateDDMDeviceConfig();
            }
        });

        cat_camera_phone_alarm_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    mIsOpenPush = 1;
                }else{
                    mIsOpenPush = 2;
                }
                mIsShowSucessToast = false;
                updateDDMDeviceConfig();
            }
        });

        cat_camera_body_detection_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    mOpenBodyDetection = 1;
                }else{
                    // Turning body detection off also turns off local voice warning and phone
                    // push, and the redraw posted below shows those two toggles off at once. All
                    // three go out in the same update request.
                    mOpenBodyDetection = 2;
                    mIsOpenDeviceWarn = 2;
                    mIsOpenPush = 2;

                    mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
                }

                mIsShowSucessToast = false;
                updateDDMDeviceConfig();
            }
        });

        cat_camera_screen_auto_light_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    mOpenNearLight = 1;
                }else{
                    mOpenNearLight = 2;
                }
                mIsShowSucessToast = false;
                updateDDMDeviceConfig();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CatCameraLocalSettingActivity");
        MobclickAgent.onResume(this);

        // Re-fetches on every resume, so the controls reflect the server state each time the
        // screen returns to the foreground. A failure only shows an error toast and keeps the
        // current fields.
        getDoorMirrorHardwareInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending full redraw while paused; the next resume fetches again and posts a
        // fresh one.
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);
        MobclickAgent.onPageEnd("CatCameraLocalSettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued or running sync finish but accepts no new one. An execute after
        // shutdown would be rejected, which is why sendSyncCmdToDevice checks isShutdown first.
        mExecutor.shutdown();
    }

    /**
     * While body detection is off (2), this click forces the toggle off and asks the user to
     * enable detection first. Otherwise it flips through toggle(true), leaving the value to the
     * onToggle listener set in initView.
     */
    @OnClick(R.id.cat_camera_local_voice_toggle)
    public void setLocalVoiceAlarm(){
        if(mOpenBodyDetection == 2){
            cat_camera_local_voice_toggle.setToggleOff();
            OpenDeviceWarn();
        }else{
            cat_camera_local_voice_toggle.toggle(true);
        }
    }

    /**
     * Same gate as setLocalVoiceAlarm, applied to the phone push alarm toggle.
     */
    @OnClick(R.id.cat_camera_phone_alarm_toggle)
    public void setPhoneAlarm(){
        if(mOpenBodyDetection == 2){
            cat_camera_phone_alarm_toggle.setToggleOff();
            OpenDeviceWarn();
        }else{
            cat_camera_phone_alarm_toggle.toggle(true);
        }

    }

    /**
     * The push-delay picker opens only while phone push is on (1); taps are ignored otherwise.
     */
    @OnClick(R.id.rl_cat_camera_phone_push_time)
    public void setPhonePushTime(){
        if(mIsOpenPush == 1){
            showPhonePushDialog();
        }
    }

    /**
     * Turning detection off needs confirmation because it also switches off voice warning and
     * push. Turning it on flips directly.
     */
    @OnClick(R.id.cat_camera_body_detection_toggle)
    public void setBodyDetection(){
        if(cat_camera_body_detection_toggle.isToggleOn()){
            showOpenBodyDetectionDialog(cat_camera_body_detection_toggle);
        }else{
            cat_camera_body_detection_toggle.toggle(true);
        }

    }

    /**
     * Sensitivity can be picked only while body detection is on (1).
     */
    @OnClick(R.id.rl_cat_camera_body_detection_sensitivity)
    public void setBodyDetectionSensitivity(){
        if(mOpenBodyDetection == 1) {
            showBodyDetectionSensitivityDialog();
        }
    }

    /**
     * Opposite gating from setBodyDetection: switching auto light off is immediate, while
     * switching it on first asks the user to accept higher power use.
     */
    @OnClick(R.id.cat_camera_screen_auto_light_toggle)
    public void setScreenAutoLight(){
        if(cat_camera_screen_auto_light_toggle.isToggleOn()){
            cat_camera_screen_auto_light_toggle.toggle(true);
        }else{
            showScreenAutoLightDialog(cat_camera_screen_auto_light_toggle);
        }

    }

    /**
     * Redraws every control from the fields, run on the main thread via UI_MSG_UPDATE_TIME. Voice
     * warning and phone push show on only when body detection is also 1; with detection 2 and push
     * 1, the push toggle still shows off.
     */
    private void showDefaultLocalSettings(){
        if(mOpenBodyDetection == 1 && mIsOpenDeviceWarn == 1){
            cat_camera_local_voice_toggle.setToggleOn();
        }else{
            cat_camera_local_voice_toggle.setToggleOff();
        }

        if(mOpenBodyDetection == 1 && mIsOpenPush == 1){
            cat_camera_phone_alarm_toggle.setToggleOn();
        }else{
            cat_camera_phone_alarm_toggle.setToggleOff();
        }

        if(mOpenBodyDetection == 2){
            cat_camera_body_detection_toggle.setToggleOff();
        }else{
            cat_camera_body_detection_toggle.setToggleOn();
        }

        // Only the five offered delays have a label. Any other value, for example 20, leaves the
        // previous text in place.
        if(mPushAppTime == 6){
            tv_cat_camera_phone_push_time.setText("有人停留超过6s后提醒我");
        }else if(mPushAppTime == 10){
            tv_cat_camera_phone_push_time.setText("有人停留超过10s后提醒我");
        }else if(mPushAppTime == 15){
            tv_cat_camera_phone_push_time.setText("有人停留超过15s后提醒我");
        }else if(mPushAppTime == 30){
            tv_cat_camera_phone_push_time.setText("有人停留超过30s后提醒我");
        }else if(mPushAppTime == 45){
            tv_cat_camera_phone_push_time.setText("有人停留超过45s后提醒我");
        }


        // Code 2 is labelled low when the middle level is not offered, matching the two-button
        // dialog where the second button means low. Codes outside 1 to 3 leave the label
        // unchanged.
        if(mBobySensitivity == 1){
            tv_cat_camera_body_detection_sensitivity.setText("灵敏度：高");
        }else if(mBobySensitivity == 2){
            if(mIsShowCatCameraMiddleSensitivity){
                tv_cat_camera_body_detection_sensitivity.setText("灵敏度：中");
            }else{
                tv_cat_camera_body_detection_sensitivity.setText("灵敏度：低");
            }
        }else if(mBobySensitivity == 3){
            tv_cat_camera_body_detection_sensitivity.setText("灵敏度：低");
        }

        if(mOpenNearLight == 1){
            cat_camera_screen_auto_light_toggle.setToggleOn();
        }else {
            cat_camera_screen_auto_light_toggle.setToggleOff();
        }
    }

    /**
     * Restores only the three main toggles from preferences, defaulting each to 1 when nothing is
     * cached; push delay, sensitivity and auto light are left as they are. Used at start-up and to
     * reset the toggles after a failed update.
     */
    private void setLastLocalSettings(){
        int is_open_body_detection = (int) SPUtil.getInstance(this).get("is_open_body_detection", 1);
        int is_open_device_warn = (int) SPUtil.getInstance(this).get("is_open_device_warn", 1);
        int is_open_push = (int) SPUtil.getInstance(this).get("is_open_push", 1);

        if(is_open_body_detection == 1 && is_open_device_warn == 1){
            cat_camera_local_voice_toggle.setToggleOn();
        }else{
            cat_camera_local_voice_toggle.setToggleOff();
        }

        if(is_open_body_detection == 1 && is_open_push == 1){
            cat_camera_phone_alarm_toggle.setToggleOn();
        }else{
            cat_camera_phone_alarm_toggle.setToggleOff();
        }

        if(is_open_body_detection == 2){
            cat_camera_body_detection_toggle.setToggleOff();
        }else{
            cat_camera_body_detection_toggle.setToggleOn();
        }
    }

    /**
     * Caches the three main flags after each successful fetch or update. The next start-up, or a
     * later failure, then falls back to the last state the server accepted or reported.
     */
    private void saveLastLocalSettings(){
        SPUtil.getInstance(this).put("is_open_body_detection", mOpenBodyDetection);
        SPUtil.getInstance(this).put("is_open_device_warn", mIsOpenDeviceWarn);
        SPUtil.getInstance(this).put("is_open_push", mIsOpenPush);
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler is
     * bound to the main looper. Every case here runs on the UI thread, whichever thread sends the
     * message.
     */
    Handler mUIhHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UI_MSG_UPDATE_TIME:
                    showDefaultLocalSettings();
                    break;
                case UI_MSG_UPDATE_PHONE_PUSH_TIME6:
                    tv_cat_camera_phone_push_time.setText("有人停留超过6s后提醒我");
                    break;
                case UI_MSG_UPDATE_PHONE_PUSH_TIME10:
                    tv_cat_camera_phone_push_time.setText("有人停留超过10s后提醒我");
                    break;
                case UI_MSG_UPDATE_PHONE_PUSH_TIME15:
                    tv_cat_camera_phone_push_time.setText("有人停留超过15s后提醒我");
                    break;
                case UI_MSG_UPDATE_PHONE_PUSH_TIME30:
                    tv_cat_camera_phone_push_time.setText("有人停留超过30s后提醒我");
                    break;
                case UI_MSG_UPDATE_PHONE_PUSH_TIME45:
                    tv_cat_camera_phone_push_time.setText("有人停留超过45s后提醒我");
                    break;
                case UI_MSG_UPDATE_AUTO_LIGHT:
                    if(mIsShowAutoLight){
                        rl_cat_camera_screen_auto_light.setVisibility(View.VISIBLE);
                    }else{
                        rl_cat_camera_screen_auto_light.setVisibility(View.GONE);
                    }
                    break;

                case UI_MSG_STOP_UPLOAD_VIDEO:
                    HttpRequestUtils.stopUploadVideo(mContext, mUuid);
                    break;
            }
        }
    };

    /**
     * Builds a fresh bottom-sheet dialog on each open. Each delay button dismisses it, stores the
     * seconds, enables the success toast, sends the full config and posts the matching label
     * message. The label changes right away, and setLastLocalSettings, used on failure, does not
     * touch it.
     */
    private void showPhonePushDialog() {
        mPhonePushTimeDialog = new Dialog(CatCameraLocalSettingActivity.this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.custom_dialog_phone_push_time_layout, null);
        // A minimum width far beyond any screen makes the layout take all the width the dialog
        // window allows.
        layout.setMinimumWidth(10000);

        TextView tv_time_title = (TextView) layout.findViewById(R.id.text);
        tv_time_title.setText("设置手机提醒时间");
        tv_time_title.setTextColor(getResources().getColor(R.color.photo_text_color));

        // The layout ids do not follow the seconds; the listeners below fix the mapping. For
        // example, item_popupwindows_Photo sets 15 and item_popupwindows_camera sets 45.
        Button btn_time_6 = (Button) layout.findViewById(R.id.item_popupwindows_6);
        Button btn_time_10 = (Button) layout.findViewById(R.id.item_popupwindows_10);
        Button btn_time_15 = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
        Button btn_time_30 = (Button) layout.findViewById(R.id.item_popupwindows_medium);
        Button btn_time_45 = (Button) layout.findViewById(R.id.item_popupwindows_camera);
        Button btn_time_cancel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
        btn_time_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPhonePushTimeDialog.dismiss();
                mPushAppTime = 6;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_PHONE_PUSH_TIME6);
            }
        });
        btn_time_10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPhonePushTimeDialog.dismiss();
                mPushAppTime = 10;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_PHONE_PUSH_TIME10);
            }
        });
        btn_time_15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPhonePushTimeDialog.dismiss();
                mPushAppTime = 15;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_PHONE_PUSH_TIME15);
            }
        });
        btn_time_30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mPhonePushTimeDialog.dismiss();
                mPushAppTime = 30;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_PHONE_PUSH_TIME30);
            }
        });
        btn_time_45.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPhonePushTimeDialog.dismiss();
                mPushAppTime = 45;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_PHONE_PUSH_TIME45);
            }
        });
        btn_time_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPhonePushTimeDialog.dismiss();
            }
        });

        Window dialogWindow = mPhonePushTimeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        // Gravity BOTTOM anchors the sheet to the bottom of the screen, with x and y as offsets
        // from that anchor.
        lp.gravity = Gravity.BOTTOM;

        mPhonePushTimeDialog.onWindowAttributesChanged(lp);
        mPhonePushTimeDialog.setContentView(layout);
        // 点击屏幕外部时Dialog消失
        mPhonePushTimeDialog.setCanceledOnTouchOutside(true);
        mPhonePushTimeDialog.show();
    }

    /**
     * Same construction as showPhonePushDialog, for sensitivity. With the middle level offered,
     * the three buttons store 1, 2 and 3. Without it, ll_popupwindows_Photo and
     * view_sensitivity_middle are hidden and the middle button is relabelled low, so picking low
     * stores 2. Labels are set here directly before the request, not through the handler.
     */
    private void showBodyDetectionSensitivityDialog() {

        mBodyDetectionSensitivityDialog = new Dialog(CatCameraLocalSettingActivity.this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_body_detection_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_time_title = (TextView) layout.findViewById(R.id.text);
        tv_time_title.setText("设置人体检测灵敏度");
        tv_time_title.setTextColor(getResources().getColor(R.color.photo_text_color));

        Button btn_time_high = (Button) layout.findViewById(R.id.item_popupwindows_camera);
        Button btn_time_middle = (Button) layout.findViewById(R.id.item_popupwindows_sensitivity_middle);
        Button btn_time_low = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
        Button btn_time_cancel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);

        View view_sensitivity_middle = layout.findViewById(R.id.view_sensitivity_middle);
        LinearLayout ll_popupwindows_Photo = (LinearLayout) layout.findViewById(R.id.ll_popupwindows_Photo);
        if(mIsShowCatCameraMiddleSensitivity){
            ll_popupwindows_Photo.setVisibility(View.VISIBLE);
            view_sensitivity_middle.setVisibility(View.VISIBLE);
        }else{
            btn_time_middle.setText("低");
            ll_popupwindows_Photo.setVisibility(View.GONE);
            view_sensitivity_middle.setVisibility(View.GONE);
        }

        btn_time_high.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_cat_camera_body_detection_sensitivity.setText("灵敏度：高");
                mBobySensitivity = 1;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mBodyDetectionSensitivityDialog.dismiss();
            }
        });
        btn_time_middle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIsShowCatCameraMiddleSensitivity){
                    tv_cat_camera_body_detection_sensitivity.setText("灵敏度：中");
                }else{
                    tv_cat_camera_body_detection_sensitivity.setText("灵敏度：低");
                }

                mBobySensitivity = 2;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mBodyDetectionSensitivityDialog.dismiss();
            }
        });
        btn_time_low.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_cat_camera_body_detection_sensitivity.setText("灵敏度：低");
                mBobySensitivity = 3;
                mIsShowSucessToast = true;
                updateDDMDeviceConfig();
                mBodyDetectionSensitivityDialog.dismiss();
            }
        });

        btn_time_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBodyDetectionSensitivityDialog.dismiss();
            }
        });

        Window dialogWindow = mBodyDetectionSensitivityDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;

        mBodyDetectionSensitivityDialog.onWindowAttributesChanged(lp);
        mBodyDetectionSensitivityDialog.setContentView(layout);
        // 点击屏幕外部时Dialog消失
        mBodyDetectionSensitivityDialog.setCanceledOnTouchOutside(true);
        mBodyDetectionSensitivityDialog.show();
    }

    /**
     * Tells the user to enable body detection first. The OK listener is empty, so confirming
     * changes no setting.
     */
    private void OpenDeviceWarn(){
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("请先开启\"人体监测\"");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });

        dialogUtils.show();
    }

    /**
     * Only the OK listener changes anything here: it flips the button through toggle(true) and
     * then applies setToggleOff.
     */
    private void showOpenBodyDetectionDialog(final ToggleButton tb){
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("关闭人体监测功能后，将同时关闭\"本地语音警告\"和\"报警消息手机提醒\"，是否确认关闭？");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                tb.toggle(true);
                tb.setToggleOff();
            }
        });

        dialogUtils.show();
    }

    /**
     * Counterpart of showOpenBodyDetectionDialog for turning auto light on: on OK it flips through
     * toggle(true) and then applies setToggleOn.
     */
    private void showScreenAutoLightDialog(final ToggleButton tb){
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("打开此功能会增加耗电量，是否继续");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                tb.toggle(true);
                tb.setToggleOn();
            }
        });

        dialogUtils.show();
    }

    /**
     * Sends the complete config, every field in one request, so the server also receives the
     * settings not being changed. On success it may toast, caches the three main flags and starts
     * a device sync. On onError or onWrong it toasts the code and message and redraws the three
     * main toggles from the cache, while the m* fields keep the refused values until the next
     * fetch.
     */
    private void updateDDMDeviceConfig(){
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/update_device_config");
        params.put("uuid", mUuid);
        params.put("is_open_push", mIsOpenPush);
        params.put("push_app_time", mPushAppTime);
        params.put("is_open_device_warn", mIsOpenDeviceWarn);
        params.put("open_gestures_recognition", mOpenGesturesRecognition);
        params.put("open_body_detection", mOpenBodyDetection);
        params.put("is_open_face_detect", mIsOpenFaceDetect);
        params.put("pir_sensitivity", mBobySensitivity);
        params.put("is_open_near_light", mOpenNearLight);

        GlobalParam.gHttpMethod.updateDDMDeviceConfig(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // Suppressed for toggle changes and shown for dialog choices, per the flag set
                // just before the request.
                if(mIsShowSucessToast){
                    mToastCommon.ToastShow(CatCameraLocalSettingActivity.this, R.drawable.toast_style, -1, "状态修改成功啦");
                }
                saveLastLocalSettings();
                // The device is synced only after the server has accepted the new config.
                sendSyncCmdToDevice();
            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity.this, code, msg);
                setLastLocalSettings();
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity.this, code, msg);
                setLastLocalSettings();
            }
        });
    }

    /**
     * Fetches the device record and copies its hardware config into the m* fields; objs[0] must be
     * a DDMDevice. Version info, when present, decides the middle sensitivity level and the
     * auto-light row. UI work is posted to the handler, and the fetched flags are cached for later
     * fallbacks.
     */
    private void getDoorMirrorHardwareInfo(){
        HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                DDMDevice ddmDevice = (DDMDevice) objs[0];
                mHardwareConfigInfo = ddmDevice.getHardware_config();
                mPushAppTime = mHardwareConfigInfo.getApp_push_time();
                mIsOpenPush = mHardwareConfigInfo.getIs_open_push();
                mOpenGesturesRecognition = mHardwareConfigInfo.getOpen_gestures_recognition();
                mIsOpenDeviceWarn = mHardwareConfigInfo.getIs_open_device_warn();
                mOpenBodyDetection = mHardwareConfigInfo.getOpen_body_detection();
                mIsOpenFaceDetect = mHardwareConfigInfo.getIs_open_face_detect();
                mBobySensitivity = mHardwareConfigInfo.getPir_sensitivity();
                mOpenNearLight = mHardwareConfigInfo.getIs_open_near_light();
                VersionInfo versions = ddmDevice.getHardware_info().getVersions();
                // Without version info, the two feature flags keep their earlier values and the
                // auto-light row is not updated.
                if(versions != null){
                    mIsShowCatCameraMiddleSensitivity = DingUtils.isShowCatCameraMiddleSensitivity(versions.getCc3200_version(),
                            versions.getKernel_3518e_version());
                    mIsShowAutoLight = DingUtils.isShowCatCameraAutoLight(versions.getMcu_version());
                    mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_AUTO_LIGHT);
                }

                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
                saveLastLocalSettings();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure, the fields and controls keep whatever they held before.
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity.this, code, msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity.this, code, msg);
            }
        });
    }

    // sync device when setting some params
    private void sendSyncCmdToDevice(){
        // A reply that arrives after onDestroy finds the executor shut down.
        if (mExecutor.isShutdown()) {
            return;
        }
        // Each run first queues the upload-stop message, then connects with a timeout argument of
        // 10000, logs in as admin and calls devSync. The first negative return goes to
        // handleError, which disconnects and ends the run; a full success disconnects at the end.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mUIhHandler.sendEmptyMessage(UI_MSG_STOP_UPLOAD_VIDEO);
                if (PPCSManager.connect(mVideoPath, mPPCSParam, 10000) < 0) {
                    handleError("连接猫眼设备失败！");
                    return;
                }

                if (PPCSManager.login("admin", mDevPassword, mUuid) < 0) {
                    handleError("登陆猫眼设备失败！");
                    return;
                }

                if(PPCSManager.devSync() < 0){
                    handleError("同步猫眼设备失败，请稍后重试！");
                    return;
                }

                PPCSManager.disconnect();
            }

            // Runs on the worker thread: it disconnects there, then posts the toast through
            // mUIhHandler so that it is shown from the main thread.
            private void handleError(final String errMsg) {
                PPCSManager.disconnect();

                mUIhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity.this, -1, errMsg);
                    }
                });
            }
        });
    }
}
