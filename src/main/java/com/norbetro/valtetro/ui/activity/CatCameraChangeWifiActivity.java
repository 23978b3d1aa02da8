/*
 * Shows the cat camera's network details passed in the intent, the strength of the phone's own
 * connection on an arc gauge, and two quality grades. The camera-to-server grade comes from an
 * HTTP check, and the camera-to-phone grade from timing a P2P connection. Each onResume starts
 * both checks and registers a broadcast receiver and a signal listener, and onPause removes them.
 * The HTTP callbacks and the worker thread reach the views only through mUIhHandler messages.
 * mIsGetNetWork limits the gauge to one refresh per resume. The change Wi-Fi button opens the
 * add-camera flow, or shows a prompt when Wi-Fi is off.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.P2PConnectInfo;
import com.baidu.cyberplayer.core.PPCSManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.ColorArcProgressBar;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Description : 猫眼切换网络界面
 */

public class CatCameraChangeWifiActivity extends BaseActivity {
    public static final String TAG = "CatCameraChangeWifiActivity";
    private static final int mSignalStrengthMaxValue = 95; //信号强度最大值
    /**
     * These message codes are the only values mUIhHandler acts on. Any other value falls through
     * to its default branch.
     */
    private static final int UI_MSG_CAT_CAMERA_TO_SERVER_RESULT = 0;
    private static final int UI_MSG_CAT_CAMERA_TO_PHONE_RESULT = 1;
    private static final int UI_MSG_STOP_UPLOAD_VIDEO = 101;


    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_wifi_name)
    TextView tv_wifi_name;
    @BindView(R.id.tv_ip_name)
    TextView tv_ip_name;
    @BindView(R.id.tv_mac_name)
    TextView tv_mac_name;
    @BindView(R.id.btn_change_wifi)
    Button btn_change_wifi;
    @BindView(R.id.tv_network_cat_and_phone)
    TextView tv_network_cat_and_phone;
    @BindView(R.id.tv_network_cat_and_server)
    TextView tv_network_cat_and_server;
    @BindView(R.id.rl_network_cat_and_server)
    RelativeLayout rl_network_cat_and_server;
    @BindView(R.id.rl_network_cat_and_phone)
    RelativeLayout rl_network_cat_and_phone;
    @BindView(R.id.custom_color_arc_progress_bar)
    ColorArcProgressBar custom_color_arc_progress_bar;

    private ToastCommon mToastCommon;

    //重新配网相关
    private WifiManager mWifiManager;
    //获取手机网络相关
    public TelephonyManager mTelephonyManager;
    private NetWorkBroadCastReciver mNetWorkBroadCastReciver;
    public PhoneStatListener mListener;
    public int mGsmSignalStrength;
    /**
     * Set true in onResume and cleared by getNetWorkInfo itself, so only the first qualifying
     * network or signal event after each resume redraws the gauge.
     */
    private boolean mIsGetNetWork;

    private String mUuid;
    private String mCatCameraToServiceResult;
    /**
     * Connection time from the P2P probe. 4000 stands for a failed connect or login, which maps to
     * the worst grade.
     */
    private int mCatCameraToPhoneResult = 0;
    private String mVideoPath;  //视频路径
    /**
     * A single thread, so P2P probes from repeated resumes run one after another rather than at
     * the same time.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /**
     * Passed unchanged as the second argument to PPCSManager.connect.
     */
    private String mPPCSParam = "EBGDEJBJKEJLGHJBEDHJFAENGFNCHCNKHKFFBODBALJMLGKCDDAFDDPBGLKFIJLLAINCKJDHPLNEBACKIC";
    /**
     * Replaced in onCreate by the value DingUtils stores for this camera's uuid.
     */
    private String mDevPassword = "123456";


    /**
     * Created on the main thread during construction, so messages posted from the HTTP callbacks
     * and the executor thread are handled where views may be changed.
     */
    private Handler mUIhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_CAT_CAMERA_TO_SERVER_RESULT:
                    // Grades come from the server's text: for example, "good" shows 良. Null, an
                    // unknown word, or an error callback that leaves the field unset all show 差.
                    if (TextUtils.equals(mCatCameraToServiceResult, "best")) {
                        tv_network_cat_and_server.setText("优");
                    } else if (TextUtils.equals(mCatCameraToServiceResult, "good")) {
                        tv_network_cat_and_server.setText("良");
                    } else if (TextUtils.equals(mCatCameraToServiceResult, "normal")) {
                        tv_network_cat_and_server.setText("中");
                    } else if (TextUtils.equals(mCatCameraToServiceResult, "worst")) {
                        tv_network_cat_and_server.setText("差");
                    } else {
                        tv_network_cat_and_server.setText("差");
                    }
                    break;
                case UI_MSG_CAT_CAMERA_TO_PHONE_RESULT:
                    // Bands by connection time: 0–999 is 優, 1000–1999 is 良, 2000–3999 is 中, and
                    // 4000 or more is 差. For example, 1500 shows 良 and the failure value 4000
                    // shows 差. A negative value also shows 差.
                    if (mCatCameraToPhoneResult >= 0 && mCatCameraToPhoneResult < 1000) {
                        tv_network_cat_and_phone.setText("优");
                    } else if (mCatCameraToPhoneResult >= 1000 && mCatCameraToPhoneResult < 2000) {
                        tv_network_cat_and_phone.setText("良");
                    } else if (mCatCameraToPhoneResult >= 2000 && mCatCameraToPhoneResult < 4000) {
                        tv_network_cat_and_phone.setText("中");
                    } else if (mCatCameraToPhoneResult >= 4000) {
                        tv_network_cat_and_phone.setText("差");
                    } else {
                        tv_network_cat_and_phone.setText("差");
                    }
                    break;
                case UI_MSG_STOP_UPLOAD_VIDEO:
                    //通知服务器不要上传视频
                    HttpRequestUtils.stopUploadVideo(mContext, mUuid);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_catcamera_change_wifi);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // The three detail texts are shown exactly as passed in the intent. A missing extra leaves
        // the view empty.
        tv_wifi_name.setText(getIntent().getStringExtra("get_service_wifi_name"));
        tv_ip_name.setText(getIntent().getStringExtra("get_service_ip_name"));
        tv_mac_name.setText(getIntent().getStringExtra("get_service_mac_name"));
        mUuid = getIntent().getStringExtra("cat_camera_uuid");
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Requires mUuid, so it must come after the uuid extra is read.
        mDevPassword = DingUtils.getCatCameraDevicePW(mContext, mUuid);

        // Uses the application context to get WifiManager, while getNetWorkInfo later gets it the
        // same way for RSSI.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mListener = new PhoneStatListener();
        mNetWorkBroadCastReciver = new NetWorkBroadCastReciver();
    }

    @OnClick(R.id.btn_change_wifi)
    public void enterChangeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            MyLogger.ddLog(TAG).i("Wi-Fi已打开") ;
            //跳转到添加猫眼界面
            Intent intent = new Intent(mContext, AddCatCameraStep1Activity.class);
            // Passes the bind type through to the add-camera flow, defaulting to 1 when the caller
            // sent none.
            intent.putExtra("bindCatCameraType", getIntent().getIntExtra("bindCatCameraType", 1));
            mContext.startActivity(intent);
        } else {
            MyLogger.ddLog(TAG).i("Wi-Fi未打开") ;
            //弹出提示开启网络弹框
            showWifiUnableDialog();
        }
    }

    public void showWifiUnableDialog() {
        DialogUtils utils = new DialogUtils(this);
        utils.setTitle("提示");
        utils.setContent("请开启手机Wi-Fi");
        utils.setOkBtnText("确定");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        utils.show();
    }

    /**
     * Covers connectivity, Wi-Fi connection state, Wi-Fi on/off and RSSI changes. Any of these can
     * trigger the single gauge refresh allowed per resume.
     */
    private void registerNetWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        registerReceiver(mNetWorkBroadCastReciver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the gauge before the listener and receiver are attached, so their first events
        // can update it.
        mIsGetNetWork = true;
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        registerNetWorkReceiver();
        // Both checks rerun on every resume, so the grades refresh each time the screen returns to
        // the foreground.
        getNetwrokCatCameraToService();
        sendSyncCmdToDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listener and receiver are removed here to match the registrations in onResume.
        // Unregistering without a prior register would throw.
        mIsGetNetWork = false;
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(mNetWorkBroadCastReciver);
    }

    //判断是否是4G(LTE)网络
    private boolean isFastMobileNetwork() {
        return mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    private void getNetWorkInfo() {
        // Cleared first, so later broadcasts and signal callbacks are ignored until the next
        // onResume.
        mIsGetNetWork = false;
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active or available network sets the gauge to 0.
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    if (isFastMobileNetwork()) {
                        // On LTE, the last reading from PhoneStatListener is used, capped at 95.
                        // For example, the unknown-value 99 becomes 95.
                        if (mGsmSignalStrength > mSignalStrengthMaxValue) {
                            //更新手机信号
                            mGsmSignalStrength = mSignalStrengthMaxValue;
                        }
                    } else {
                        // On other mobile types, the gauge shows a random value from 5 to 34,
                        // because nextInt(30) returns 0–29.
                        int num = new Random().nextInt(30) + 5;
                        mGsmSignalStrength = num;
                    }
                    setArcProgress(mGsmSignalStrength);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    //获取信号强度
                    WifiInfo info = wm.getConnectionInfo();
                    // Shifts RSSI up by 120. For example, -60 dBm gives 60, which is drawn in the
                    // low-signal colour. -20 dBm gives 100, which the cap lowers to 95.
                    int rssiLevel = info.getRssi() + 120;
                    //更新信号强度
                    if (rssiLevel > mSignalStrengthMaxValue) {
                        rssiLevel = mSignalStrengthMaxValue;
                    }
                    setArcProgress(rssiLevel);
                    break;
                default:
                    break;
            }
        } else {
            setArcProgress(0);
        }
    }

    private void setArcProgress(int progress) {
        //更新信号值
        custom_color_arc_progress_bar.setCurrentValues(100);
        custom_color_arc_progress_bar.setEndValue(progress + "");
        if (progress <= 60) {
            //信号小于等于60时切换指针颜色
            custom_color_arc_progress_bar.setEndColorShowType(1);
        } else {
            custom_color_arc_progress_bar.setEndColorShowType(0);
        }
    }

    //获取猫眼跟服务器的连接
    private void getNetwrokCatCameraToService() {
        // Builds the common request parameters for this API path and adds the camera uuid.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/ddm/v1/check_device_network");
        requestParams.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getNetwrokCatCameraToService(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // The first callback object is read as the grade string. Error and wrong callbacks
                // leave the previous value, so the view shows the last grade or 差 if there was
                // none.
                mCatCameraToServiceResult = (String) objs[0];
                mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_SERVER_RESULT);
            }

            @Override
            public void onError(int httpCode, String errMsg) {
                mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_SERVER_RESULT);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_SERVER_RESULT);
            }
        });
    }

    private void sendSyncCmdToDevice() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Sent before connecting, so the stop-upload request is queued on the main thread
                // ahead of the probe.
                mUIhHandler.sendEmptyMessage(UI_MSG_STOP_UPLOAD_VIDEO);
                // Connects to mVideoPath with the third argument 3 * 2000 = 6000. A negative
                // return ends the probe with the 4000 failure value.
                int ret = PPCSManager.connect(mVideoPath, mPPCSParam, 3 * 2000);
                if (ret < 0) {
                    mCatCameraToPhoneResult = 4000;
                    mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_PHONE_RESULT);
                    return;
                }
                // Logs in as admin with the stored device password. A failure disconnects first,
                // so the connection is not left open, and then reports 4000.
                ret = PPCSManager.login("admin", mDevPassword, mUuid);
                if (ret < 0) {
                    PPCSManager.disconnect();
                    mCatCameraToPhoneResult = 4000;
                    mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_PHONE_RESULT);
                    return;
                }
                P2PConnectInfo connectInfo = PPCSManager.getP2PConnectInfo();
                // For example, a connect time of 1500 is shown as 良. The handler is messaged
                // before disconnect, so the grade can appear while teardown is still running.
                mCatCameraToPhoneResult = connectInfo.getConnectTime();
                mUIhHandler.sendEmptyMessage(UI_MSG_CAT_CAMERA_TO_PHONE_RESULT);
                PPCSManager.disconnect();
            }

            private void handleError(final String errMsg) {
                PPCSManager.disconnect();
                mUIhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DingUtils.showErrorAndWrongToastCommon(CatCameraChangeWifiActivity.this, -1, errMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the executor from accepting new probes. A probe already running still finishes and
        // messages the handler.
        mExecutor.shutdown();
        super.onDestroy();
    }

    private class PhoneStatListener extends PhoneStateListener {
        public PhoneStatListener() {
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Stored on every callback, even while the gauge is not armed, so the LTE branch of
            // getNetWorkInfo always has the latest reading.
            mGsmSignalStrength = signalStrength.getGsmSignalStrength();
            if (mIsGetNetWork) {
                // A zero reading does not use up the one refresh allowed per resume.
                if (mGsmSignalStrength != 0) {
                    getNetWorkInfo();
                }
            }
        }
    }

    class NetWorkBroadCastReciver extends BroadcastReceiver {
        public NetWorkBroadCastReciver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered broadcast action is handled the same way: it re-reads the active
            // network, but only while the gauge is armed.
            if (mIsGetNetWork) {
                getNetWorkInfo();
            }
        }
    }

}
