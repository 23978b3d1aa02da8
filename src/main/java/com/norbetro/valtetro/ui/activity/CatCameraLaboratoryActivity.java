/*
 * Shows the face recognition setting of a cat camera device and lets the user switch it. onCreate
 * reads the uuid and video path from the intent, looks up the device password and requests the
 * device info. The reply to that request fills the config fields, the serial number and the
 * toggle. A tap on the toggle either turns it off directly or turns it on after the user accepts a
 * privacy dialog. Both paths post the full config to the server; once that succeeds, a
 * single-thread executor connects to the device over PPCS, logs in and asks it to sync, and a
 * failed upload flips the toggle back.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.PPCSManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.HardwareConfigInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatCameraLaboratoryActivity extends BaseActivity {

    private static final String TAG = CatCameraLaboratoryActivity.class.getSimpleName();
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.cat_camera_laboratory_toggle)
    ToggleButton cat_camera_laboratory_toggle;
    private ToastCommon mToastCommon;
    private DialogUtils mCancelAuthorizationDialog;

    private HardwareConfigInfo mHardwareConfigInfo;
    private String mSn;
    private String mUuid;
    private String mVideoPath;

    /**
     * These defaults hold until get_device_info returns. updateDDMDeviceConfig sends every one of
     * them, so the toggle is ignored until then.
     */
    private int mIsOpenPush = 1;
    private int mIsReportOpen = 1;
    private int mReportTime = 45;
    private int mPushAppTime = 15;
    private int mOpenGesturesRecognition = 1;
    private int mIsOpenDeviceWarn = 1;
    private int mOpenBodyDetection = 1;
    // 1 = face recognition on, 2 = off
    private int mIsOpenFaceDetect = 2;
    private int mBobySensitivity = 1;

    /**
     * One worker thread, so device sync tasks run one at a time in the order they are submitted;
     * it is shut down in onDestroy.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    // PPCS connection init string used to reach the device
    private String mPPCSParam = "EBGDEJBJKEJLGHJBEDHJFAENGFNCHCNKHKFFBODBALJMLGKCDDAFDDPBGLKFIJLLAINCKJDHPLNEBACKIC";
    /**
     * Overwritten in onCreate by the password DingUtils returns for this uuid, before any login
     * uses it.
     */
    private String mDevPassword = "123456";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_laboratory_settings);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        // mUuid must be read before the password lookup and the device info request, because both
        // use it.
        mUuid = getIntent().getStringExtra("uuid");
        mVideoPath = getIntent().getStringExtra("videoPath");
        mDevPassword = DingUtils.getCatCameraDevicePW(mContext, mUuid);
        getDoorMirrorHardwareInfo();

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }


    @OnClick(R.id.cat_camera_laboratory_toggle)
    public void setFaceRecognition() {
        // Null until get_device_info succeeds. The serial number used below is set in the same
        // callback, so it is present whenever this check passes.
        if (mHardwareConfigInfo == null) {
            return;
        }

        // The toggle changes before the request is sent. onError and onWrong put the switch and
        // flag back to their previous state.
        if (cat_camera_laboratory_toggle.isToggleOn()) {
            // Turning off needs no consent, so the flag and the switch change and the request goes
            // out at once.
            mIsOpenFaceDetect = 2;
            cat_camera_laboratory_toggle.toggle(false);
            updateDDMDeviceConfig();
        } else {
            // Turning on requires the user to accept the privacy notice first
            showPPDlg(new OkLisctener() {
                @Override
                public void onClick() {
                    // Records the user's acceptance against the device serial before the setting
                    // changes. Declining runs the empty cancel listener and leaves the flag and
                    // the switch unchanged.
                    PrivacyManager.getInstance().markDownWithSubtype(mContext, "40", mSn,"41");
                    mIsOpenFaceDetect = 1;
                    cat_camera_laboratory_toggle.toggle(true);
                    updateDDMDeviceConfig();
                }
            });
        }

    }

    private void showPPDlg(final OkLisctener okLisctener){
        // A dialog still showing from an earlier tap is dismissed first, so only one consent
        // dialog is open at a time.
        if (mCancelAuthorizationDialog != null && mCancelAuthorizationDialog.isShowing()) {
            mCancelAuthorizationDialog.disMiss();
        }
        mCancelAuthorizationDialog = new DialogUtils(CatCameraLaboratoryActivity.this);
        mCancelAuthorizationDialog.setTitle("人脸识别服务提示");
        mCancelAuthorizationDialog.setContent("为了向你提供人脸识别功能，示例科技有限公司（联系方式：privacy@vendor.example）和合作方北京百度网讯科技有限公司（联系方式：http://help.baidu.com/newadd?prod_id=212）将收集、读取和分析视频中的人脸照片。"+"\n\n"+
                "未备注的人脸信息30天内会自动删除，已备注的人脸信息需在绑定的猫眼设备-设置-实验室-人脸识别已备注成员中手动删除。更多信息请在云存储服务说明页面查看。");
        mCancelAuthorizationDialog.setCancelBtnText("不同意");
        mCancelAuthorizationDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        mCancelAuthorizationDialog.setOkBtnText("同意并继续");
        mCancelAuthorizationDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The caller's action runs only on the OK button.
                okLisctener.onClick();
            }
        });
        mCancelAuthorizationDialog.show();
    }

    interface OkLisctener{
        void onClick();
    }

    private void getDoorMirrorHardwareInfo() {

        HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The first callback argument is taken as the DDMDevice. Every config field is
                // then overwritten with the server's values, so a later update sends them back
                // unchanged; report_time takes its value from phone_push_time.
                DDMDevice mDdmDevice = (DDMDevice) objects[0];
                mSn = mDdmDevice.getHardware_info().getSn();
                mHardwareConfigInfo = mDdmDevice.getHardware_config();
                mReportTime = mHardwareConfigInfo.getPhone_push_time();
                mPushAppTime = mHardwareConfigInfo.getApp_push_time();
                mIsReportOpen = mHardwareConfigInfo.getIs_report_open();
                mIsOpenPush = mHardwareConfigInfo.getIs_open_push();
                mOpenGesturesRecognition = mHardwareConfigInfo.getOpen_gestures_recognition();
                mIsOpenDeviceWarn = mHardwareConfigInfo.getIs_open_device_warn();
                mOpenBodyDetection = mHardwareConfigInfo.getOpen_body_detection();
                mIsOpenFaceDetect = mHardwareConfigInfo.getIs_open_face_detect();
                // Only the value 1 shows the switch as on; any other value, including 2, shows it
                // off.
                if(mIsOpenFaceDetect == 1){
                    cat_camera_laboratory_toggle.setToggleOn();
                }else{
                    cat_camera_laboratory_toggle.setToggleOff();
                }
                mBobySensitivity = mHardwareConfigInfo.getPir_sensitivity();
            }

            @Override
            public void onError(int i, String s) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLaboratoryActivity.this, i, s);
            }

            @Override
            public void onWrong(int i, String s) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLaboratoryActivity.this, i, s);
            }
        });
    }

    private void updateDDMDeviceConfig() {

        // All nine settings are sent together, so each field must hold the device's current value;
        // only mIsOpenFaceDetect has been changed by the user here.
        RequestParams mParams = HttpManager.getGeneralParam(this, "/api/ddm/v1/update_device_config");
        mParams.put("uuid", mUuid);
        mParams.put("is_open_push", mIsOpenPush);
        mParams.put("is_report_open", mIsReportOpen);
        mParams.put("report_time", mReportTime);
        mParams.put("push_app_time", mPushAppTime);
        mParams.put("is_open_device_warn", mIsOpenDeviceWarn);
        mParams.put("open_gestures_recognition", mOpenGesturesRecognition);
        mParams.put("open_body_detection", mOpenBodyDetection);
        mParams.put("is_open_face_detect", mIsOpenFaceDetect);
        mParams.put("pir_sensitivity", mBobySensitivity);
        GlobalParam.gHttpMethod.updateDDMDeviceConfig(this, mParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The device sync starts only after the server has accepted the new config.
                HttpRequestUtils.stopUploadVideo(mContext, mUuid);
                sendSyncCmdToDevice();
            }

            @Override
            public void onError(int i, String s) {
                revertFaceDetect();
                DingUtils.showErrorAndWrongToastCommon(CatCameraLaboratoryActivity.this, i, s);
            }

            @Override
            public void onWrong(int i, String s) {
                revertFaceDetect();
                DingUtils.showErrorAndWrongToastCommon(CatCameraLaboratoryActivity.this, i, s);
            }
        });
    }

    private void revertFaceDetect() {
        // Undoes the change made before the request: 1 becomes 2 and 2 becomes 1, and the switch
        // follows. For example, a failed turn-on sets the flag back to 2 and shows the switch off.
        mIsOpenFaceDetect = mIsOpenFaceDetect == 1 ? 2 : 1;
        cat_camera_laboratory_toggle.toggle(mIsOpenFaceDetect == 1);
    }

    // Tells the device over PPCS to pull the updated config
    private void sendSyncCmdToDevice() {

        // A reply that arrives after onDestroy finds the executor shut down.
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each step returns a negative number on failure, which stops the sequence.
                // connect uses the video path and the PPCS init string, with 20000 as its third
                // argument.
                int result = PPCSManager.connect(mVideoPath, mPPCSParam, 20000);
                if (result < 0) {
                    handleError("连接猫眼设备失败！");
                    return;
                }
                result = PPCSManager.login("admin", mDevPassword, mUuid);
                if (result < 0) {
                    handleError("登陆猫眼设备失败！");
                    return;
                }
                result = PPCSManager.devSync();
                if (result < 0) {
                    handleError("同步猫眼设备失败，请稍后重试！");
                    return;
                }
                // Disconnect runs here on success and through handleError on every failure path,
                // so the connection is closed after each attempt.
                PPCSManager.disconnect();
            }

            private void handleError(final String errMsg) {
                // Failures are only logged; the user sees no message for a failed device sync.
                Log.e("CCLocalSettingActivity", "otaUpgrade test faile! " + errMsg);
                PPCSManager.disconnect();
            }
        });
    }


    @OnClick(R.id.rl_members)
    public void onMembersClicked() {
        Intent intent = new Intent(this, CatCameraRemarkMemberActivity.class);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already queued sync task finish but refuses new ones, and
        // sendSyncCmdToDevice checks for that before submitting.
        mExecutor.shutdown();
        super.onDestroy();
    }


}
