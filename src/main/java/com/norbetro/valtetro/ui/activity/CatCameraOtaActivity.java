/*
 * Checks and starts an over-the-air update for a peephole camera device identified by a uuid
 * passed in the launching Intent. Each time the screen resumes, it asks the server for the
 * device's update status and new version and stores the status in mOTAStatus. The update button
 * then either says the device is current or asks for confirmation. On confirmation, a background
 * task connects to the device, logs in and sends the upgrade command, and the result comes back
 * through mUIHandler on the main thread. A result meaning a new version is installing opens the
 * progress screen, and an OK result from that screen closes this one.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.PPCSManager;
import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.DDMneedOta;
import com.valtetro.ydservice.model.OTAInfo;
import com.loopj.android.http.RequestParams;
import com.p2p.pppp_api.PPCS_APIs;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.tcp.TcpClient;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.qiujuer.genius.ui.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猫眼OTA
 */
public class CatCameraOtaActivity extends BaseActivity {

    public static final String TAG = "CatCameraOtaActivity";
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.btn_update)
    Button btn_update;
    @BindView(R.id.tv_cur_version)
    TextView tv_cur_version;
    @BindView(R.id.tv_new_version)
    TextView tv_new_version;

    /**
     * Device id from the "uuid" extra; used for the server check, the device login, the stored
     * password lookup and the stop-upload request.
     */
    private String mUuid;
    /**
     * Connection target read from the "videoPath" extra and passed unchanged to
     * PPCSManager.connect.
     */
    private String mVideoPath;
    private ToastCommon mToastCommon;
    /**
     * First holds the server status (1 current, 2 or 4 upgradable, 3 upgrading, matching the
     * handler's toasts), then is overwritten from device results: 3 after a new version is found,
     * 1 when current, 4 after a failed check; it starts at 0 until the first check.
     */
    private int mOTAStatus;

    /**
     * Device result codes carried in arg1 of UI_OTA_CHECK_RESULT; they are not mOTAStatus values,
     * though 1 means current in both.
     */
    private static final int OTA_CHECK_HAS_NEW_VERSION = 0;//OTA有新版本
    private static final int OTA_CHECK_IS_NEWEST = 1;//OTA是新版本
    private static final int OTA_CHECK_FAILED = 2;//OTA检测失败
    private static final int OTA_CHECK_LOW_POWER = 3;//电量低

    private static final int UI_MSG_HAS_OTA = 1;//有OTA升级
    private static final int UI_CHECK_OTA_ERROR = 2;//检测出错
    private static final int UI_OTA_CHECK_RESULT = 3;//OTA执行结果
    private static final int UI_STOP_UPLOAD_VIDEO = 4;//停止上传视频
    private static final int UI_MSG_OTA_INFO = 5;//OTA信息


    /**
     * A single worker thread, so upgrade tasks run one at a time in the order they were queued.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    /**
     * Built during activity construction on the main thread, so every message is handled on the UI
     * thread, where toasts, dialogs and view changes are allowed.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (CatCameraOtaActivity.this == null) {
                MyLogger.ddLog(TAG).i("CatCameraOtaActivity  null  return");
                return;
            }


            // Drops messages that arrive after finish(), so no dialog or toast appears over a
            // closing screen.
            if (CatCameraOtaActivity.this.isFinishing()) {
                MyLogger.ddLog(TAG).i("CatCameraOtaActivity  is finishing  return");
                return;
            }

            switch (msg.what) {
                case UI_MSG_HAS_OTA:
                    // Server status string; only "1" to "4" give a toast, and any other value is
                    // ignored.
                    String status = (String) msg.obj;
                    if (status.equalsIgnoreCase("1")) {
                        //无升级OTA
                        mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "无升级OTA");
                    } else if (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("4")) {
                        //有可升级OTA
                        mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "有可升级OTA");
                    } else if (status.equalsIgnoreCase("3")) {
                        //正在OTA
                        mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "正在OTA");
                    }
                    break;
                case UI_CHECK_OTA_ERROR:
                    String errMessage = (String) msg.obj;
                    DialogUtils dialogUtils2 = new DialogUtils(CatCameraOtaActivity.this);
                    dialogUtils2.setTitle("提示");
                    dialogUtils2.setContent(errMessage);
                    dialogUtils2.setOkBtnText("确定");
                    // Dismissing the error dialog also closes the screen.
                    dialogUtils2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils2.show();
                    break;
                case UI_MSG_OTA_INFO:
                    // When the device is current, the new-version label repeats the current
                    // version; a message without an OTAInfo leaves the label unchanged otherwise.
                    if (mOTAStatus != OTA_CHECK_IS_NEWEST) {
                        OTAInfo otaInfo = (OTAInfo) msg.obj;
                        if (otaInfo != null) {
                            tv_new_version.setText(otaInfo.getShow_version());
                        }
                    } else {
                        tv_new_version.setText(tv_cur_version.getText().toString());
                    }
                    break;
                case UI_OTA_CHECK_RESULT:
                    int code = msg.arg1;
                    switch (code) {
                        case OTA_CHECK_HAS_NEW_VERSION:
                            // Status 3 is the value enterUpgradeProcess needs before it opens the
                            // progress screen.
                            mOTAStatus = 3;
                            mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "检测到新版本，正在升级");
                            enterUpgradeProcess();
                            break;
                        case OTA_CHECK_IS_NEWEST:
                            mOTAStatus = OTA_CHECK_IS_NEWEST;
                            showOTAVersionDialog();
                            break;
                        case OTA_CHECK_FAILED:
                            // Status 4 lets the update button offer the upgrade again.
                            mOTAStatus = 4;
                            mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "检测失败，请重试");
                            break;
                        // Low power changes no status, so the button keeps acting on the previous
                        // value.
                        case OTA_CHECK_LOW_POWER:
                            mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "设备电量过低，请及时充电");
                            break;
                    }
                    break;
                case UI_STOP_UPLOAD_VIDEO:
                    // Runs on the UI thread as the first step of each upgrade task, before the
                    // device connection is opened.
                    HttpRequestUtils.stopUploadVideo(mContext, mUuid);
                    break;
            }
        }
    };
    /**
     * Connection parameter string passed unchanged to PPCSManager.connect.
     */
    private String mPPCSParam = "EBGDEJBJKEJLGHJBEDHJFAENGFNCHCNKHKFFBODBALJMLGKCDDAFDDPBGLKFIJLLAINCKJDHPLNEBACKIC";
    /**
     * Default password; onCreate replaces it with the stored one for this uuid before any login
     * can happen.
     */
    private String mDevPassword = "123456";

    /**
     * 监听OTA点击事件
     */
    @OnClick(R.id.btn_update)
    public void otaCheck() {
        // Only statuses 1, 2 and 4 react; while the status is 0 (not yet checked) or 3
        // (upgrading), a tap does nothing.
        if (mOTAStatus == OTA_CHECK_IS_NEWEST) {
            showOTAVersionDialog();
        } else if (mOTAStatus == 2 || mOTAStatus == 4) {
            shwOTAVersionUpgradeDialog();
        }
    }

    private void sendUpdateOTA() {

        mExecutor.execute(new Runnable() {

            // Shared failure path for the task below: it closes the device connection, then shows
            // errMsg in a dialog whose OK finishes the screen.
            private void handleError(String errMsg) {
                Log.e(TAG, "otaUpgrade test faile! " + errMsg);
                PPCSManager.disconnect();
                Message message = mUIHandler.obtainMessage(UI_CHECK_OTA_ERROR, errMsg);
                mUIHandler.sendMessage(message);
            }

            @Override
            public void run() {
                //先停止猫眼视频
                mUIHandler.sendEmptyMessage(UI_STOP_UPLOAD_VIDEO);

                // 20000 is passed as the connection timeout; any negative return ends the task
                // through handleError.
                int result = PPCSManager.connect(mVideoPath, mPPCSParam, 20000);
                if (result < 0) {
                    handleError("设备连接失败");
                    return;
                }

                // Logs in as admin with the password loaded in onCreate.
                result = PPCSManager.login("admin", mDevPassword, mUuid);
                if (result < 0) {
                    handleError("登陆猫眼设备失败！");
                    return;
                }

                // A non-negative reply is one of the OTA_CHECK_* codes; for example, 0 means a new
                // version is being installed.
                result = PPCSManager.otaUpgrade();
                if (result < 0) {
                    handleError("发送设备升级命令失败，请稍后重试！");
                    return;
                }


                // The code travels in arg1, and the handler maps it to a toast, the up-to-date
                // dialog or the progress screen.
                Message message = mUIHandler.obtainMessage(UI_OTA_CHECK_RESULT, result, 0);
                mUIHandler.sendMessage(message);
                PPCSManager.disconnect();
            }

        });


    }

    private void checkOTA(String uuid) {
        // Builds the common request parameters for the check endpoint and then adds the device
        // uuid.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/ddm/v1/check_ota");
        requestParams.put("uuid", uuid);
        GlobalParam.gHttpMethod.peepholeCheckOTA(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // object[1] is the status string, and object[2], when present, is the OTAInfo.
                String status = (String) object[1];
                if (object.length >= 3) {
                    OTAInfo otaInfo = (OTAInfo) object[2];
                    Message message = new Message();
                    message.what = UI_MSG_OTA_INFO;
                    message.obj = otaInfo;
                    mUIHandler.sendMessage(message);
                } else {
                    // Without an OTAInfo the message has a null obj, so the handler only fills the
                    // label when the device is current.
                    Message message = new Message();
                    message.what = UI_MSG_OTA_INFO;
                    mUIHandler.sendMessage(message);
                }

                // A non-numeric status makes Integer.parseInt throw NumberFormatException.
                mOTAStatus = Integer.parseInt(status);
            }

            // Both failure callbacks show the same error dialog, which closes the screen when
            // dismissed.
            @Override
            public void onWrong(int errorCode, String msg) {
                Message message = new Message();
                message.what = UI_CHECK_OTA_ERROR;
                message.obj = msg;
                mUIHandler.sendMessage(message);

            }

            @Override
            public void onError(int errorCode, String msg) {
                Message message = new Message();
                message.what = UI_CHECK_OTA_ERROR;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peep_hole_ota);
        ButterKnife.bind(this);
        // Missing extras leave these fields null.
        mUuid = getIntent().getStringExtra("uuid");
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Replaces the default password before any upgrade task can log in.
        mDevPassword = DingUtils.getCatCameraDevicePW(mContext, mUuid);
        MyLogger.ddLog(TAG).e("mUuid:" + mUuid);
        mToastCommon = ToastCommon.createToastConfig();
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        String cur_ota_version = getIntent().getStringExtra("ota_current_version");
        tv_cur_version.setText(cur_ota_version);

        // Defaults to 2 when the extra is absent; only 3, meaning an upgrade is already running,
        // jumps straight to the progress screen.
        int status = getIntent().getIntExtra("ota_upgrade_status", 2);
        if (status == 3) {
            mOTAStatus = 3;
            enterUpgradeProcess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the server each time the screen returns, including after the progress screen
        // comes back without RESULT_OK, so the status and label are current.
        checkOTA(mUuid);
    }

    /**
     * The confirmation dialog; OK queues sendUpdateOTA, then saves the start time in milliseconds
     * and the shown new version under the cat_camera_ota_* keys.
     */
    private void shwOTAVersionUpgradeDialog() {
        DialogUtils dialogUtils = new DialogUtils(CatCameraOtaActivity.this);
        dialogUtils.setTitle("升级过程需要几分钟（与网速有关）；请确保猫眼设备不要断电断网！并等待升级完成后再使用设备。");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                sendUpdateOTA();
                SPUtil.getInstance(mContext).put("cat_camera_ota_progress_start_time", System.currentTimeMillis());
                SPUtil.getInstance(mContext).put("cat_camera_ota_version", tv_new_version.getText().toString());
            }
        });
        dialogUtils.show();
    }

    /**
     * Informational only; its OK listener does nothing beyond closing the dialog.
     */
    private void showOTAVersionDialog() {
        DialogUtils dialogUtils = new DialogUtils(CatCameraOtaActivity.this);
        dialogUtils.setTitle("当前已是最新版本");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }


    /**
     * Session handle from PPCS_Connect in test(); onDestroy closes it only when it is positive.
     */
    private int mHandleSession;
    /**
     * onDestroy calls PPCS_DeInitialize only when this equals 0.
     */
    private int mInitRet = -1;

    /**
     * Sends a need-OTA request over a raw session: a 16-byte header built from the JSON length,
     * then the JSON. It then reads a 16-byte reply header and a body of the length that header
     * gives, and shows a toast when the body's result is ok.
     */
    void test() {
        Log.d(TAG, "nRet:" + PPCS_APIs.PPCS_Initialize("EBGDEJBJKEJLGHJBEDHJFAENGFNCHCNKHKFFBODBALJMLGKCDDAFDDPBGLKFIJLLAINCKJDHPLNEBACKIC".getBytes()));
        mHandleSession = PPCS_APIs.PPCS_Connect("DDMPP-000004-WLMHE", (byte) 0x00, 0);
        Log.d(TAG, "handleSession:" + mHandleSession);

        DDMneedOta needOta = new DDMneedOta();
        needOta.setChannel("1");
        String jsonStr = new Gson().toJson(needOta);
        byte[] head = TcpClient.constructHead(jsonStr.getBytes().length);
        byte[] videoData = BytesUtilsBE.mergeArray(head, TcpClient.constructOTAInfo(jsonStr));

        // The write length is the 16-byte header plus the JSON byte count.
        int writeResult = PPCS_APIs.PPCS_Write(mHandleSession, (byte) 0x00, videoData, 16 + jsonStr.getBytes().length);
        Log.d(TAG, "writeResult:" + writeResult);

        // 先读出16字节的头
        byte[] pAVData = new byte[65536];
        int[] pData = new int[1];
        // The one-element array is in/out; it asks the read for 16 bytes.
        pData[0] = 16;
        PPCS_APIs.PPCS_Read(mHandleSession, (byte) 0x00, pAVData, pData, 0xffffffff);
        Log.d(TAG, "pAVData:" + DingTextUtils.convertToHexString(pAVData));

        //先读出返回数据的长度
        byte[] data = new byte[4];
        // Bytes 12 to 15 of the reply header hold the body length, read big-endian: 00 00 00 1A
        // gives 26.
        System.arraycopy(pAVData, 12, data, 0, 4);
        int infoLen = BytesUtilsBE.bytesToInt(data, 0);
        MyLogger.ddLog(TAG).e("result info length:" + infoLen);

        // 再根据长度读出返回的数据
        byte[] infoData = new byte[65536];
        int[] infoResult = new int[1];
        infoResult[0] = infoLen;
        PPCS_APIs.PPCS_Read(mHandleSession, (byte) 0x00, infoData, infoResult, 0xffffffff);
        Log.d(TAG, "infoData:" + DingTextUtils.convertToHexString(infoData));

        // A declared length above 65536 makes arraycopy throw, and a negative one makes the array
        // allocation throw.
        byte[] data2 = new byte[infoLen];
        System.arraycopy(infoData, 0, data2, 0, infoLen);
        String resultStr1 = new String(data2);
        MyLogger.ddLog(TAG).e("resultStr1:" + resultStr1);

        // The session and the library are released before parsing, so a JSON error leaves neither
        // open.
        PPCS_APIs.PPCS_Close(mHandleSession);
        PPCS_APIs.PPCS_DeInitialize();
        if (resultStr1.isEmpty()) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resultStr1);
            String result = jsonObject.getString("result");
            if (result.equalsIgnoreCase("ok")) {
                mToastCommon.ToastShow(CatCameraOtaActivity.this, R.drawable.toast_style, -1, "OTA命令发送成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 shows the up-to-date dialog, and 3 opens the progress screen with request code
     * 3002; any other value does nothing.
     */
    private void enterUpgradeProcess() {
        if (mOTAStatus == 1) {//已是最新的版本
            showOTAVersionDialog();
        } else if (mOTAStatus == 3) {
            Intent intent = new Intent(this, CatCameraOTAUpgradeProcessActivity.class);
            intent.putExtra("uuid", mUuid);
            intent.putExtra("tv_new_version", tv_new_version.getText().toString());
            startActivityForResult(intent, 3002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the progress screen ends this screen; any other result returns here,
        // and onResume checks again.
        if (requestCode == 3002 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only what test() may have opened, then stops the worker; shutdown still lets an
        // already queued upgrade task finish but accepts no new ones.
        if (mHandleSession > 0) {
            PPCS_APIs.PPCS_Close(mHandleSession);
        }
        if (mInitRet == 0) {
            PPCS_APIs.PPCS_DeInitialize();
        }
        mExecutor.shutdown();

    }
}
