/*
 * Guides the phone through handing home Wi-Fi credentials to a peephole camera and binding it to
 * the account. The user picks an SSID and password, which are saved through WifiDao. Once the
 * phone is on the camera's hotspot, a TcpClient socket to the hotspot gateway carries a header
 * plus the SSID, the password and a server-issued registration ID. A zero result starts a worker
 * thread that polls the server every six seconds for a uuid; the device is then registered, or its
 * reset confirmed, and the detail page opens. Worker results reach the screen as mUIHandler
 * messages, and initUI swaps whole layouts.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.Manager.WifiAdmin;
import com.norbetro.valtetro.Manager.WifiAutoConnectManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.sql.WifiDao;
import com.norbetro.valtetro.tcp.SocketTransceiver;
import com.norbetro.valtetro.tcp.TcpClient;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.PxUtils;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.qiujuer.genius.ui.widget.Button;

/**
 * 猫眼设备配网Activity
 */
public class ConfigWifiActivity extends BaseActivity {

    private static final String TAG = "ConfigWifiActivity";

    // 设备已被绑定
    private static final int MSG_HAS_BIND = 0X1;
    // 绑定成功
    private static final int MSG_BIND_SUCCESS = 0X2;
    // 绑定超时
    private static final int MSG_BIND_TIME_OUT = 0X3;
    // 绑定失败
    private static final int MSG_BIND_ERROR = 0X4;
    // 请求注册ID失败
    private static final int MSG_REQUEST_ERROR = 0X5;
    // 打开wifi
    private static final int MSG_OPEN_WIFI = 0X6;

    // 第一次进页面
    private boolean mIsFirstCome = true;

    public static final int VIEW_TYPE_NORMAL = 0X0;  // 配网输入界面
    /**
     * initUI does not write this type into mViewType, so while it is shown, back-key and timeout
     * handling still see whatever type was stored before.
     */
    public static final int VIEW_TYPE_PROCESS = 0X1;  // 绑定过程
    public static final int VIEW_TYPE_BIND_PROCESS = 0X2;  // 绑定过程
    public static final int VIEW_TYPE_BIND_FAIL = 0X3;  // 绑定失败
    public static final int VIEW_TYPE_HAS_BIND_FAIL = 0X4;  // 设备已被绑定

    // 发给UI线程
    private static final int UI_MSG_DELAY_SET_TV_PROGRESS = 10;
    /**
     * The three bind-step messages set mBindStep to 1, 2 and 3 and move the progress ring to 25,
     * 75 and 100 percent; mBindStep then decides which exit dialog the back key and title bar
     * open.
     */
    private static final int UI_MSG_BIND_CAT_CAMERA_FIRST = 11;
    private static final int UI_MSG_BIND_CAT_CAMERA_SECOND = 12;
    private static final int UI_MSG_BIND_CAT_CAMERA_THIRD = 13;

    // 进行中
    private RelativeLayout mRoot;
    /**
     * Only assigned in the VIEW_TYPE_BIND_PROCESS case of initUI, so it stays null until that
     * screen has been shown once.
     */
    private CirclePercentView mCirclePercentView;
    private TextView mTvProcess;
    // 普通wifi界面
    private Button btn_next_step;
    private EditText edit_wifi_pwd;
    private CustomTitlebar titlebar;
    private Button btn_start_add;

    /**
     * Returned by the register request in getRegistID. toNext refuses to contact the device while
     * it is null or empty; it is sent to the device in convertPwd and polled for in registCheck
     * and resetWifiCheck.
     */
    private String registID;
    private ToastCommon mToastCommon;
    /**
     * Both are rewritten on every connect(): the host is the hotspot gateway address reported by
     * WifiAdmin and the port is parsed from a fixed string.
     */
    private String hostIP;
    private int port;
    private ImageView iv_arrow1;

    private TextView tv_name;
    private ImageView iv_hide;
    /**
     * Visibility toggle state for the password field. It starts as a third value, so the first tap
     * takes the else branch, shows the password as plain text and stores "显示"; the next tap hides
     * it again.
     */
    private String isShow = "展示";
    private TextView iv_arrow;
    private TextView tv_bind_peephole;

    /**
     * Scan results shown in the popup. The adapter holds this same list object, and the item click
     * handler and the EventHandler merge both read it, with changes made inside runnables posted
     * to mUIHandler.
     */
    private List<ScanResult> list;
    private WifiAdmin mWifiAdmin;

    /**
     * Snapshot of the phone's current connection, taken in toNext only to test whether its SSID
     * contains the hotspot prefix.
     */
    private WifiInfo mValtetroWifiinfo;

    private ScanResult mCurScanResult;
    /**
     * Assigned only in connectAp; when the device answers with result 0 and this is non-null, the
     * phone is pointed back at this network.
     */
    private WifiConfiguration mUserWifiConfiguration;

    /**
     * Set once the socket to the device opens; nothing in this class clears it again.
     */
    private boolean hasConnectAp = false;
    /**
     * Cleared when the user confirms the network has no password, after which toNext lets an empty
     * password through; nothing sets it back to true.
     */
    private boolean needPwd = true;

    /**
     * A fresh thread and handler are created each time the popup opens; the thread is quit when
     * the popup is dismissed or the activity is destroyed, which ends the three-second rescans.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    private PopupWindow popupWindow;
    private boolean mPupShowFlag = false; //当前提示框是否显示

    /**
     * Handled by EventHandler on the background looper: REFRESH rescans and reschedules itself,
     * STOP drops every pending message on that handler.
     */
    private static final int EVENT_SCAN_WIFI_REFRESH = 1000;
    private static final int EVENT_SCAN_WIFI_STOP = 1001;

    /**
     * The screen type that back-key handling and MSG_BIND_TIME_OUT consult; written by the NORMAL,
     * BIND_FAIL, HAS_BIND_FAIL and BIND_PROCESS cases of initUI.
     */
    private int mViewType = 0;

    /**
     * Updated only by the NORMAL, PROCESS and BIND_PROCESS cases of initUI, which shift the
     * current type into lastViewType before replacing it.
     */
    private int lastViewType = -1;
    private int curentViewType = -1;

    /**
     * Filled by a successful poll callback. After a polling loop ends, a non-empty value moves the
     * flow on and an empty one sends MSG_BIND_TIME_OUT; jump2CatCameraDetailPage and uploadAddress
     * also send or match it.
     */
    private String uuid = "";

    private WifiAutoConnectManager wifiautoconnect; //自动连接wifi
    private WifiListAdapter wifiListAdapter;

    /**
     * mUserSSID holds the SSID as WifiAdmin returns it, captured in connectAp. mCurSSID is the
     * bare home SSID later sent to the device, taken from the current connection, the last saved
     * entry or a popup pick.
     */
    private String mUserSSID;
    private String mCurSSID;
    private Timer timer;
    /**
     * Password captured by toNext; onConnect replaces null with an empty string before it is sent.
     */
    private String mCurPwd;
    /**
     * Counts down once per 400 ms tick of startCountTime, so 90 ticks take 36 seconds before the
     * timeout dialog.
     */
    private int countTime = 90;

    private int mBindCatCameraType = 0;// 0:新增猫眼，1：重置猫眼连接

    /**
     * Shared between the polling threads, their HTTP callbacks, onConnectFailed, onDestroy and the
     * countdown. Any value of zero or less ends a polling loop at its next test; registCheck and
     * resetWifiCheck restart it at 10.
     */
    private int waitTimes = 20; // 循环次数

    /**
     * Set just before the system Wi-Fi settings are opened; onResume consumes it once and calls
     * toNext again.
     */
    private boolean mIsAutoConnect = false;

    // 是否是first绑定
    private boolean mIsFirstBind;

    // wifi列表替换位置
    private int replaceTo;
    private int replaceFrom;

    // 绑定猫眼第一次提示框退出
    private boolean mQuitBind = false;

    /**
     * mStatus steps through these stages: connectAp sets CONNECTING_CAT_WIFI, onConnect sets
     * REGISTERING, and a zero reply from the device sets SAFE_SCANNING.
     */
    private enum CONFIG_STATUS {
        CONFIG_CONNECTING_CAT_WIFI,
        CONFIG_REGISTERING,
        CONFIG_SAFE_SCANNING,
    }

    // UI线程Handler
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the activity has started finishing are dropped, so no
            // branch updates views or starts activities from a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case UI_MSG_BIND_CAT_CAMERA_FIRST:
                    mBindStep = 1;
                    mTvProcess.setText("正在连接猫眼网络...");
                    mCirclePercentView.setPercent(25);
                    break;
                case UI_MSG_BIND_CAT_CAMERA_SECOND:
                    mBindStep = 2;
                    mTvProcess.setText("正在注册设备信息...");
                    mCirclePercentView.setPercent(75);
                    break;
                case UI_MSG_BIND_CAT_CAMERA_THIRD:
                    mBindStep = 3;
                    mTvProcess.setText("正在安全扫描...");
                    mCirclePercentView.setPercent(100);
                    break;
                // Carries the message text from the onError or onWrong callback of getRegistID; it
                // is shown as a red toast and any progress dialog is cancelled.
                case MSG_REQUEST_ERROR:
                    String error = (String) msg.obj;
                    mToastCommon.ToastShow(ConfigWifiActivity.this,
                            R.drawable.toast_style_red, -1, error);
                    ProgressUtils.cancel();

                    break;
                case MSG_HAS_BIND:
                    initUI(ConfigWifiActivity.VIEW_TYPE_HAS_BIND_FAIL);
                    break;
                case MSG_BIND_ERROR: // 连接猫眼设备失败
                    // The error page opens only when this activity is in the foreground, so a
                    // failure while the user is in system settings starts nothing.
                    if (DingUtils.activityIsForeground(ConfigWifiActivity.this,
                            ConfigWifiActivity.class.getName())) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CatCameraBindErrorActivity.class);
                        startActivity(intent);
                    }
                    break;
                case MSG_BIND_SUCCESS:
                    // The toast text depends on mBindCatCameraType; the jump to the detail page
                    // waits 3000 ms so the toast can be read, while uploadAddress is sent at once.
                    if (mBindCatCameraType == 0) {
                        mToastCommon.ToastShow(ConfigWifiActivity.this,
                                R.drawable.toast_style, -1, "设备已添加");
                    } else {
                        mToastCommon.ToastShow(ConfigWifiActivity.this,
                                R.drawable.toast_style, -1, "重置WI-FI成功");
                    }
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jump2CatCameraDetailPage();
                        }
                    }, 3000);
                    uploadAddress();
                    break;
                case MSG_BIND_TIME_OUT:
                    // A timeout never overwrites the already-bound screen. For example, a poll
                    // error marked by the code 15104 sends MSG_HAS_BIND; when the loop then exits
                    // with an empty uuid, its MSG_BIND_TIME_OUT lands here and is ignored.
                    if (mViewType != VIEW_TYPE_HAS_BIND_FAIL) {
                        initUI(ConfigWifiActivity.VIEW_TYPE_BIND_FAIL);
                    }
                    break;
                case MSG_OPEN_WIFI:
                    // Sent by getRegistID when Wi-Fi is off; only Wi-Fi is switched on, and
                    // registID stays null until toNext calls getRegistID again.
                    mWifiAdmin.openWifi();
                    break;
                    default:
                        break;
            }
        }
    };

    private CONFIG_STATUS mStatus = null;

    /**
     * Each callback posts its work onto mUIHandler, so fields and views are touched on the main
     * thread whichever thread the socket layer calls from.
     */
    private TcpClient client = new TcpClient() {
        @Override
        public void onReceive(SocketTransceiver transceiver, final String msg) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLogger.ddLog(TAG).i(msg);
                }
            });
        }

        @Override
        public void onReceive(SocketTransceiver transceiver, final byte[] b) {
            //主要是收到了0的包
            byte[] bytes = new byte[4];
            // Bytes 12 to 15 of the packet are read as an int by BytesUtilsBE.getInt; a packet
            // shorter than 16 bytes makes arraycopy throw ArrayIndexOutOfBoundsException.
            System.arraycopy(b, 12, bytes, 0, 4);
            final int result = BytesUtilsBE.getInt(bytes, false);
            MyLogger.ddLog(TAG).e("result:" + result);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a zero result advances the flow; any other value is logged above and
                    // otherwise ignored.
                    if (result == 0) {
                        mStatus = CONFIG_STATUS.CONFIG_SAFE_SCANNING;
                        // 恢复用户之前连接的wifi
                        if (mUserWifiConfiguration != null) {
                            MyLogger.ddLog(TAG).e(
                                    "连接用户之前wifi" + mUserWifiConfiguration.SSID);
                            mWifiAdmin
                                    .connectConfiguration(mUserWifiConfiguration);
                        }

                        mUIHandler
                                .sendEmptyMessage(UI_MSG_BIND_CAT_CAMERA_SECOND);
                        // When the user has confirmed an exit dialog, the step message still goes
                        // out but no polling thread is started.
                        if (!mQuitBind) {
                            if (mBindCatCameraType == 0) {
                                registCheck(registID);
                            } else if (mBindCatCameraType == 1) {
                                resetWifiCheck(registID);
                            }
                        }

                        Log.i(TAG, "onReceive mBindCatCameraType:"
                                + mBindCatCameraType);
                    }
                }
            });
        }

        @Override
        public void onConnect(SocketTransceiver transceiver) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onConnect mBindCatCameraType:"
                            + mBindCatCameraType);
                    hasConnectAp = true;
                    if (!mQuitBind) {
                        // Both fields belong to the input layout, which initUI has already
                        // replaced, so clearing them changes views no longer on screen.
                        tv_name.setText("");
                        edit_wifi_pwd.setText("");
                    }

                    MyLogger.ddLog(TAG).i("连接成功");
                    mStatus = CONFIG_STATUS.CONFIG_REGISTERING;
                    // A null password would otherwise reach constructInfo; an empty string is sent
                    // instead, matching the no-password case.
                    if (mCurPwd == null) {
                        mCurPwd = "";
                    }
                    convertPwd(mCurSSID, mBindCatCameraType, mCurPwd);
                }
            });

        }

        @Override
        public void onConnectFailed() {
            // After a one-second delay, waitTimes is set to zero so that no polling loop keeps
            // running, and MSG_BIND_TIME_OUT shows the failure screen unless the already-bound
            // screen is up.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitTimes = 0;
                    Message msg = new Message();
                    msg.what = MSG_BIND_TIME_OUT;
                    msg.obj = "连接猫眼失败";
                    mUIHandler.sendMessage(msg);
                }
            }, 1000);
        }

        @Override
        public void onDisconnect(SocketTransceiver transceiver) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife binds to this first inflation, but initUI below inflates the same layout
        // again and every view field used later comes from that second copy.
        setContentView(R.layout.activity_config_wifi);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();

        // A missing extra defaults to 0, which takes the add path; 1 takes the Wi-Fi reset path in
        // onReceive, MSG_BIND_SUCCESS and uploadAddress.
        mBindCatCameraType = getIntent()
                .getIntExtra("bindCatCameraType", 0);

        mWifiAdmin = new WifiAdmin(this);
        WifiConfiguration wifiConfig0 = mWifiAdmin.getCuurentConfiguration();

        if (wifiConfig0 != null)
            mWifiAdmin.getSecurity(wifiConfig0);


        // mViewType is still VIEW_TYPE_NORMAL here, so the input screen is built; the registration
        // ID request is fired right after.
        initUI(mViewType);
        //获取注册ID
        getRegistID();

    }

    /**
     * Drops the reference to the previous root before the next inflate, so no view of the old
     * layout can be reached through mRoot.
     */
    void resetView() {
        mRoot = null;
    }

    /**
     * Each case inflates a new layout with no parent, sets it as content and re-finds its views.
     * Fields a case does not reassign, such as tv_name on the progress screens, keep pointing at
     * views of the earlier layout.
     */
    void initUI(int type) {
        switch (type) {
            case VIEW_TYPE_NORMAL:
                mViewType = VIEW_TYPE_NORMAL;
                lastViewType = curentViewType;
                curentViewType = VIEW_TYPE_NORMAL;
                resetView();
                setContentView(mRoot = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.activity_config_wifi, null));
                titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);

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
                iv_arrow = (TextView) mRoot.findViewById(R.id.iv_arrow);
                iv_arrow1 = (ImageView) mRoot.findViewById(R.id.iv_arrow1);
                iv_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupWindow(iv_arrow);
                    }
                });

                tv_name = (TextView) mRoot.findViewById(R.id.tv_name);
                btn_next_step = (Button) mRoot.findViewById(R.id.btn_next_step);
                edit_wifi_pwd = (EditText) mRoot.findViewById(R.id.edit_wifi_pwd);
                edit_wifi_pwd.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String contents = s.toString();
                        // Eight characters is the threshold: "abc123" keeps the button grey and
                        // unclickable, while "abc12345" turns it white on the coloured style.
                        if ((!TextUtils.isEmpty(contents)) && contents.length() >= 8) {
                            btn_next_step.setClickable(true);
                            btn_next_step.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.login_button_style_color));
                            btn_next_step.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn_next_step.setClickable(false);
                            btn_next_step.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.login_button_style_grey));
                            btn_next_step.setTextColor(Color.parseColor("#e8e8e8"));
                        }

                    }
                });
                // WifiAdmin reports the SSID in quotes, so the first and last characters are
                // stripped: "\"HomeNet\"" becomes "HomeNet". A value shorter than two characters
                // would make substring throw.
                if (mWifiAdmin.isWifiOpen()) {
                    mCurSSID = mWifiAdmin.getSSID()
                            .substring(1, mWifiAdmin.getSSID().length() - 1);
                    tv_name.setText(mCurSSID);
                    tv_name.setTextColor(getResources().getColor(R.color.text_color_black1));
                    WifiDao wifiDao = new WifiDao(ConfigWifiActivity.this);
                    List<com.valtetro.ydservice.model.WifiInfo> list = wifiDao.queryForAll();
                    // There is no break, so when several saved rows share the SSID the last one
                    // returned by queryForAll supplies the password.
                    for (com.valtetro.ydservice.model.WifiInfo wifiInfo : list) {
                        if (wifiInfo.getSsid().equals(mCurSSID)) {
                            edit_wifi_pwd.setText(wifiInfo.getPwd());
                        }
                    }

                } else {
                    WifiDao wifiDao = new WifiDao(ConfigWifiActivity.this);
                    List<com.valtetro.ydservice.model.WifiInfo> wifiList = wifiDao.queryForAll();
                    com.valtetro.ydservice.model.WifiInfo wifiInfo = null;
                    // With Wi-Fi off, the newest row, meaning the last in queryForAll order, is
                    // offered. With no rows the placeholder text is shown, and toNext refuses to
                    // continue while that text is present.
                    if (wifiList.size() >= 1) {
                        wifiInfo = wifiList.get(wifiList.size() - 1);
                    }
                    if (wifiInfo != null) {
                        tv_name.setText(wifiInfo.getSsid());
                        mCurSSID = wifiInfo.getSsid();
                        edit_wifi_pwd.setText(wifiInfo.getPwd());
                    } else {
                        tv_name.setTextColor(getResources().getColor(R.color.grey_400));
                        tv_name.setText("请连接Wi-Fi网络");
                    }
                }
                iv_hide = (ImageView) mRoot.findViewById(R.id.iv_hide);
                iv_hide.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isShow.equals("显示")) {
                            // 隐藏
                            iv_hide.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.close_password));
                            isShow = "隐藏";
                            edit_wifi_pwd
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        } else {
                            // 显示
                            iv_hide.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.show_password));
                            isShow = "显示";
                            edit_wifi_pwd
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        }
                    }
                });
                btn_next_step.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears any pending refresh before toNext, as the other callers of toNext
                        // also do.
                        mUIHandler.removeMessages(EVENT_SCAN_WIFI_REFRESH);
                        toNext();
                    }
                });
                break;

            // Leaves mViewType unchanged, unlike the other cases.
            case VIEW_TYPE_PROCESS:
                lastViewType = curentViewType;
                curentViewType = VIEW_TYPE_PROCESS;
                resetView();
                setContentView(mRoot = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.activity_add_peephole_process, null));
                titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);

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
                break;
            case VIEW_TYPE_BIND_FAIL:
                mViewType = VIEW_TYPE_BIND_FAIL;
                resetView();
                setContentView(mRoot = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.activity_connect_peephole, null));
                titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);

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
                // On the failure screen this button only closes the activity; a new attempt starts
                // from a fresh launch.
                btn_start_add = (Button) mRoot.findViewById(R.id.btn_start_add);
                btn_start_add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case VIEW_TYPE_HAS_BIND_FAIL:
                mViewType = VIEW_TYPE_HAS_BIND_FAIL;
                resetView();
                setContentView(mRoot = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.activity_connect_peephole_has_exit, null));
                titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);

                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                // RESULT_OK is reported only from the already-bound screen and the
                                // later-step exit dialog.
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                });
                break;
            case VIEW_TYPE_BIND_PROCESS:
                mViewType = VIEW_TYPE_BIND_PROCESS;
                lastViewType = curentViewType;
                curentViewType = VIEW_TYPE_BIND_PROCESS;
                resetView();
                setContentView(mRoot = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.activity_add_peephole_process, null));
                titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                // Steps 2 and 3 ask to leave the activity entirely, while step 1
                                // offers a return to the input screen; any other step value does
                                // nothing.
                                if (mBindStep == 2 || mBindStep == 3) {
                                    showSecondAndThirdBackDialog();
                                } else if (mBindStep == 1) {
                                    showFirstBackDialog();
                                }
                                break;
                        }
                    }
                });
                // Looked up through the activity rather than mRoot; both work because mRoot has
                // just been set as the content view.
                mTvProcess = (TextView) findViewById(R.id.tv_bind_lock_process_hint);
                mCirclePercentView = (CirclePercentView) findViewById(R.id.circle_percent_view_bind_lock_process);
                mCirclePercentView.setPercent(0);
                break;
        }

    }

    /**
     * Returns the first 2.4 GHz scan result whose SSID is longer than eight characters and whose
     * first eight characters equal the prefix literal ignoring case, or null when none does.
     */
    private ScanResult getCatCameraAp() {
        List<ScanResult> list = mWifiAdmin.getWifiList_2_4G();

        for (ScanResult sr : list) {
            // The length test keeps substring(0, 8) from throwing on short SSIDs; an SSID of
            // exactly eight characters is skipped.
            if (sr.SSID.length() > 8) {
                if (sr.SSID.substring(0, 8).equalsIgnoreCase("Valtetro-C1")) {
                    return sr;
                }
            }
        }

        return null;
    }

    /**
     * The OK button does nothing but close the dialog; the cancel argument only decides whether a
     * cancel button appears, and its label is always "取消".
     */
    public void showTips(String content, String ok, String cancel) {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");

        dialog.setContent(content);
        dialog.setOkBtnText(ok);
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });

        if (cancel != null && cancel.length() > 0) {
            dialog.setCancelBtnText("取消");
        }
        dialog.show();
    }

    /**
     * Confirming clears needPwd and retries toNext, so the empty-password check lets the user
     * through from then on.
     */
    public void showTipsNoPwd() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("确定此Wi-Fi没有设置密码?");
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                needPwd = false;
                mUIHandler.removeMessages(EVENT_SCAN_WIFI_REFRESH);
                toNext();
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.show();
    }

    /**
     * Records the user's current SSID and configuration, then looks for the camera hotspot in a
     * fresh scan. When it is found, the progress screen opens and WifiAutoConnectManager joins it
     * with a fixed password and the scanned security type; connect() follows ten seconds after the
     * join succeeds.
     */
    private void connectAp() {
        mUserSSID = mWifiAdmin.getSSID();
        mUserWifiConfiguration = mWifiAdmin.getCuurentConfiguration();
        mWifiAdmin.startScan();
        ScanResult sr = getCatCameraAp();
        if (sr == null) {
            mToastCommon.ToastShow(ConfigWifiActivity.this,
                    R.drawable.toast_style, -1, "未找到设备");
            return;
        }

        initUI(VIEW_TYPE_BIND_PROCESS);
        mStatus = CONFIG_STATUS.CONFIG_CONNECTING_CAT_WIFI;
        mUIHandler.sendEmptyMessage(UI_MSG_BIND_CAT_CAMERA_FIRST);
        mBindStep = 1;

        wifiautoconnect = new WifiAutoConnectManager(ConfigWifiActivity.this);
        wifiautoconnect
                .setListenner(new WifiAutoConnectManager.WifiConnectListenner() {
                    @Override
                    public void connectSuc() {
                        Log.e(TAG,
                                "isWifiConnected:"
                                        + mWifiAdmin
                                        .isWifiConnected(ConfigWifiActivity.this)
                                        + ", isNetworkAvailable:"
                                        + mWifiAdmin
                                        .isNetworkAvailable(ConfigWifiActivity.this));

                        // 用while循环检查 wifi 网络是否可用，只有wifi网络可用时才可请求接口
                        while (!mWifiAdmin
                                .isWifiConnected(ConfigWifiActivity.this)) {
                            try {
                                Thread.sleep(1000);
                                System.out.println("wifi已经打开");
                            } catch (InterruptedException e) {
                                continue;
                            }
                        }

                        // 5 * 2000 gives a 10,000 ms pause after Wi-Fi connects before the socket
                        // to the hotspot is opened.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        }, 5 * 2000);
                    }

                    @Override
                    public void connectFail() {
                        Log.e(TAG, "wifiautoconnect setListenner connectFail");
                    }
                });

        int pwdType = mWifiAdmin.getWifiSecretType(sr);
        // The security type read from the scan result selects how WifiAutoConnectManager applies
        // the fixed password.
        wifiautoconnect.connect(sr, "12345678", pwdType);

    }

    /**
     * 开始连接猫眼
     */
    private void connect() {
        // Acts as a toggle: with a socket already open it only disconnects and does not reconnect,
        // so a second call is needed to open a fresh connection.
        Log.e(TAG, "connect()------------" + client.isConnected());
        if (client.isConnected()) {
            client.disconnect();
        } else {
            try {

                // The gateway address of the current Wi-Fi link is used as the device host, so the
                // phone must already be on the hotspot.
                hostIP = mWifiAdmin.getApAddress();
                port = Integer.parseInt("22270");
                client.connect(hostIP, port);

            } catch (NumberFormatException e1) {
                MyLogger.ddLog(TAG).i("端口错误");
                e1.printStackTrace();
            }
        }
    }

    //发送猫眼wifi名称和密码
    public void convertPwd(String ssid, int type, String pwd) {
        // Without an SSID nothing is sent and the bind screen stays until a timeout path fires.
        if (ssid == null) {
            return;
        }
        // The header is built from 180, the bind type (0 add, 1 reset) and 0, then merged in front
        // of the info block that carries the SSID, password and registID.
        byte[] head = TcpClient.constructAPHead(180, type, 0);
        final int security = getWifiSecurity(ssid);
        if (security == -1) {
            return;
        }

        byte[] info = client
                .constructInfo(180, 3, ssid, pwd, registID);
        final byte[] result = BytesUtilsBE.mergeArray(head, info);
        MyLogger.ddLog(TAG).e("registID of constructInfo:" + registID);
        MyLogger.ddLog(TAG).e("SSID of constructInfo:" + ssid);
        // 密码不写入日志，只记录长度
        MyLogger.ddLog(TAG).e("pwd length of constructInfo:" + (pwd == null ? 0 : pwd.length()));
        MyLogger.ddLog(TAG).e(
                "hex data:" + result.length);
        // The send runs on a new thread because Android forbids network I/O on the main thread,
        // and this method is reached from a runnable posted to mUIHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.getTransceiver().send(result);
            }
        }).start();
    }

    /**
     * Turns Wi-Fi on, scans, and shows the results in a drop-down whose adapter shares the list
     * object. A background HandlerThread then rescans every three seconds and merges new networks
     * in until the popup is dismissed.
     */
    public void showPopupWindow(View view) {
        iv_arrow1.setImageResource(R.mipmap.more_arrow_down);
        // 一个自定义的布局，作为显示的内容
        mPupShowFlag = true;
        mWifiAdmin.openWifi();
        mWifiAdmin.startScan();
        list = mWifiAdmin.getWifiListAllType();
        View contentView = LayoutInflater.from(ConfigWifiActivity.this)
                .inflate(
                        R.layout.wifi_list,
                        null);

        ListView lv_wifilist = (ListView) contentView
                .findViewById(R.id.lv_wifilist);
        wifiListAdapter = new WifiListAdapter(this, list);
        lv_wifilist.setAdapter(wifiListAdapter);
        lv_wifilist.setDivider(null);
        lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only entries below 3000 MHz are accepted: a network at 2437 MHz is selected and
                // closes the popup, while a tap on one at 5180 MHz changes nothing.
                mCurScanResult = list.get(position);

                if (mCurScanResult.frequency < 3000) {
                    mCurSSID = mCurScanResult.SSID;
                    tv_name.setText(mCurSSID);
                    if (!mQuitBind) {
                        edit_wifi_pwd.setText("");
                    }

                    WifiDao wifiDao = new WifiDao(ConfigWifiActivity.this);
                    List<com.valtetro.ydservice.model.WifiInfo> list = wifiDao.queryForAll();
                    // Unlike the lookup in initUI, this loop stops at the first saved row with the
                    // same SSID; TextUtils.equals also tolerates a null SSID in the table.
                    for (com.valtetro.ydservice.model.WifiInfo wifiInfo : list) {
                        if (TextUtils
                                .equals(wifiInfo.getSsid(), mCurSSID)) {
                            edit_wifi_pwd.setText(wifiInfo.getPwd());
                            break;
                        }
                    }
                    dispearPopWindow();
                }
            }

        });

        // Height is 315 dp converted to pixels for this screen; passing true makes the popup
        // focusable, so it takes key and touch input first.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dpToPx(315, this), true);
        popupWindow.setTouchable(true);  //使其聚集
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.psts_background_tab));
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(true);

        // 动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);

        // Dismissal restores the arrow icon and quits the scan thread, which discards its pending
        // refresh messages.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow1.setImageResource(R.mipmap.icon_right_arrow);
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                }
            }
        });

        // A new thread is started on every open; the previous one has already been quit by the
        // dismiss listener.
        mHandlerThread = new HandlerThread(
                "event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        // The first refresh is sent without delay; each refresh then schedules the next one
        // itself.
        mEventHandler.sendEmptyMessage(EVENT_SCAN_WIFI_REFRESH);

    }

    /**
     * wifi的listview适配器
     */
    public class WifiListAdapter extends BaseAdapter {
        /**
         * The same list object the activity mutates, so entries added or removed there appear
         * after notifyDataSetChanged.
         */
        private List<ScanResult> mList;
        private LayoutInflater mInflater;

        ViewHolder holder = null;

        public WifiListAdapter(Context context, List<ScanResult> list) {

            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the ScanResult; the click handler reads the
            // activity's list directly instead of using getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the ViewHolder stored in their tag, so each item layout is
            // inflated and searched once.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();

                convertView.setTag(holder);
                holder.mTvWifiName = (TextView) convertView
                        .findViewById(R.id.tv_wifiname);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTvWifiName.setText(mList.get(position).SSID);
            // 2.4G与5G网络以不同颜色显示
            MyLogger.ddLog(TAG).i("position :" + position + "|| ssid:"
                    + mList.get(position).SSID + "||frequency:"
                    + mList.get(position).frequency);

            // 3000 MHz splits the bands: 2.4 GHz networks get the darker colour, 5 GHz networks
            // the lighter one.
            if (mList.get(position).frequency < 3000) {
                holder.mTvWifiName.setTextColor(getResources().getColor(R.color.black_alpha_208));
            } else if (mList.get(position).frequency >= 3000) {
                holder.mTvWifiName.setTextColor(getResources().getColor(R.color.black_alpha_64));
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView mTvWifiName;
        }
    }

    /**
     * Runs on mHandlerThread, so scanning and reading results stay off the main thread; every
     * change to the shown list is posted back to mUIHandler.
     */
    @SuppressWarnings("unchecked")
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_SCAN_WIFI_REFRESH:
                    mWifiAdmin.startScan();
                    final List<ScanResult> newRetList = mWifiAdmin
                            .getWifiListAllType();
                    // The shown list is read and changed only on the UI thread.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                    // Each new result is matched by SSID against the current list. A name already
                    // present is left untouched, and so are its signal and frequency fields,
                    // unless the replacement rule below applies.
                    for (int i = 0; i < newRetList.size(); i++) {

                        final ScanResult newResult = newRetList.get(i);
                        MyLogger.ddLog(TAG).i(
                                "newResult " + newResult.SSID + "||"
                                        + newResult.frequency);
                        replaceTo = -1;
                        replaceFrom = -1;
                        boolean find = false;
                        for (int j = 0; j < list.size(); j++) {
                            ScanResult srInList = list.get(j);
                            // Replacement rule: a listed 5 GHz entry is swapped for a new 2.4 GHz
                            // one with the same SSID. Example: "Home" at 5180 MHz listed at index
                            // 2 and found at 2412 MHz at new index 0 gives replaceFrom 0 and
                            // replaceTo 2; with several matches the last j wins.
                            if (srInList.SSID.equals(newResult.SSID)
                                    && (srInList.frequency >= 3000)
                                    && (newResult.frequency < 3000)) {
                                MyLogger.ddLog(TAG).i(
                                        "replace wifi info : ssid-"
                                                + newResult.SSID + "  frequency-"
                                                + newResult.frequency);
                                replaceFrom = i;
                                replaceTo = j;

                                find = true;
                            } else if (srInList.SSID.equals(newResult.SSID)) {
                                find = true;
                            }
                        }

                        final int replaceFrom2 = replaceFrom;
                        final int replaceTo2 = replaceTo;

                        if (!find) {
                            MyLogger.ddLog(TAG).i(
                                    "add wifi info : ssid-" + newResult.SSID
                                            + "  frequency-"
                                            + newResult.frequency);
                            // Unseen 2.4 GHz networks go to the top and unseen 5 GHz ones to the
                            // bottom, each in its own posted runnable that runs after this loop
                            // returns.
                            if (newResult.frequency < 3000) {
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.add(0, newResult);
                                        wifiListAdapter
                                                .notifyDataSetChanged();
                                    }
                                });
                            } else {
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.add(newResult);
                                        wifiListAdapter
                                                .notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        //用2.4G的ap替换同名的5G ap
                        if (replaceTo2 != -1) {
                            // The entry is captured as an object rather than an index, so prepends
                            // queued earlier in this pass cannot shift which entry gets removed.
                            final ScanResult replaced = list.get(replaceTo2);
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.remove(replaced);
                                    list.add(0, newRetList.get(replaceFrom2));
                                    wifiListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                        }
                    });

                    // The next rescan is queued three seconds later on this handler; the cycle
                    // ends only when the looper quits or STOP clears the queue.
                    sendEmptyMessageDelayed(EVENT_SCAN_WIFI_REFRESH, 3000);
                    break;
                case EVENT_SCAN_WIFI_STOP:
                    removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * dismiss() also fires the dismiss listener, which quits the scan thread; the flag is cleared
     * so onBackPressed won't dismiss again.
     */
    private void dispearPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            iv_arrow1.setImageResource(R.mipmap.icon_right_arrow);
            mPupShowFlag = false;
        }

    }

    /**
     * Starts at 1 and is set to 1, 2 or 3 by the bind-step messages and connectAp; the back key
     * and title bar read it to pick an exit dialog.
     */
    private int mBindStep = 1;

    /**
     * Every 400 ms the main thread sets the ring to (90 - countTime) * 10 / 9 percent, then counts
     * down. countTime 45 gives 50 percent and 0 gives 100. At zero the timer is cancelled and a
     * timeout dialog shows, unless waitTimes is zero or the activity is finishing.
     */
    private void startCountTime() {

        if (timer == null) {
            timer = new Timer();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCirclePercentView.setPercent(((90 - countTime) * 10) / 9);
                        if (countTime > 0) {
                            countTime--;
                        } else {
                            timer.cancel();
                            //绑定超时

                            if (waitTimes == 0 || ConfigWifiActivity.this == null) {
                                return;
                            }
                            if (ConfigWifiActivity.this.isFinishing()) {
                                return;
                            }
                            DialogUtils dialog = new DialogUtils(ConfigWifiActivity.this);
                            dialog.setTitle("绑定失败");
                            dialog.setContent("绑定超时");

                            dialog.setOkBtnText("确定");
                            dialog.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                    finish();
                                }
                            });

                            dialog.show();
                        }
                    }
                });
            }
        };

        // Fixed-rate scheduling with no initial delay, so the first tick shows 0 percent
        // immediately.
        timer.scheduleAtFixedRate(task, 0, 400);
    }

    /**
     * 获取注册ID
     */
    private void getRegistID() {
        // With Wi-Fi off, nothing is requested; Wi-Fi is switched on 500 ms later through
        // MSG_OPEN_WIFI and registID stays unset.
        if (!mWifiAdmin.isWifiOpen()) {
            mUIHandler.sendEmptyMessageDelayed(MSG_OPEN_WIFI, 500);
            return;
        }
        RequestParams requestParams = HttpManager
                .getGeneralParam(getApplicationContext(),
                        "/api/ddm/v1/register");
        // When HttpManager cannot build parameters, the method returns with no message to the
        // user.
        if (requestParams == null) {
            return;
        }

        GlobalParam.gHttpMethod.getPeepholeRegistID(requestParams,
                new HttpInterface.GeneralCallback() {

                    @Override
                    public void onSuccess(Object... values) {
                        // values[0] is the result code and values[1] the ID; any non-zero code
                        // leaves registID and mIsFirstCome unchanged.
                        int resCode = (Integer) values[0];
                        if (resCode == 0) {
                            registID = (String) values[1];

                            // The first successful request only stores the ID; later ones, started
                            // by toNext when the ID was missing, resume toNext. Example: tapping
                            // next before the onCreate request returns calls getRegistID, and its
                            // success runs toNext again.
                            if (!mIsFirstCome) {
                                mUIHandler.removeMessages(EVENT_SCAN_WIFI_REFRESH);
                                toNext();
                            }
                            mIsFirstCome = false;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Both failure callbacks hand their message to MSG_REQUEST_ERROR, which
                        // shows it as a red toast.
                        Message msg = new Message();
                        msg.what = MSG_REQUEST_ERROR;
                        msg.obj = message;
                        mUIHandler.sendMessage(msg);
                    }

                    @Override
                    public void onWrong(int code, String message) {
                        Message msg = new Message();
                        msg.what = MSG_REQUEST_ERROR;
                        msg.obj = message;
                        mUIHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 新增猫眼设备轮询
     */
    private void registCheck(final String registId) {
        // Polls the check-register path for up to 10 rounds with a six-second sleep before each,
        // about one minute in all, then either registers the returned uuid or reports a timeout.
        Log.e(TAG, "registCheck:" + registId);
        waitTimes = 10;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A callback that sets waitTimes to zero ends the loop at its next test even after
                // the decrement below takes it to -1; otherwise each round uses up one count.
                while (waitTimes > 0) {
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    RequestParams requestParams = HttpManager
                            .getGeneralParam(getApplicationContext(),
                                    "/api/ddm/v1/check_register");
                    // Missing parameters end the thread at once, with no timeout message sent to
                    // the screen.
                    if (requestParams == null) {
                        return;
                    }
                    requestParams.put("regist_id", registId);
                    GlobalParam.gHttpMethod.peepholeRegistCheck(
                            ConfigWifiActivity.this, requestParams,
                            new HttpInterface.GeneralCallback() {

                                @Override
                                public void onWrong(int code, String message) {

                                }

                                @Override
                                public void onSuccess(Object... values) {
                                    MyLogger.ddLog(TAG).e("RegistCheck success");
                                    waitTimes = 0;
                                    uuid = (String) values[1];
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    // Any error code other than 15104 is tolerated until fewer
                                    // than two rounds remain: an error with waitTimes at 1 stops
                                    // polling and sends MSG_BIND_TIME_OUT at once.
                                    if (errorCode == 15104) {
                                        // 已绑定
                                        waitTimes = 0;
                                        Message msg = new Message();
                                        msg.what = MSG_HAS_BIND;
                                        msg.obj = message;
                                        mUIHandler.sendMessage(msg);
                                    } else {
                                        if (waitTimes < 2) {
                                            waitTimes = 0;
                                            Message msg = new Message();
                                            msg.what = MSG_BIND_TIME_OUT;
                                            msg.obj = message;
                                            mUIHandler.sendMessage(msg);
                                        }
                                    }
                                    MyLogger.ddLog(TAG).e(
                                            "RegistCheck failed, code is:"
                                                    + errorCode
                                                    + " error is:"
                                                    + message);
                                }
                            });
                    waitTimes--;
                }
                // A non-empty uuid moves the ring to step three and registers the device;
                // otherwise the timeout screen is requested.
                if (!uuid.isEmpty()) {
                    mUIHandler
                            .sendEmptyMessage(UI_MSG_BIND_CAT_CAMERA_THIRD);
                    poopholeRegist(uuid);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_BIND_TIME_OUT;
                    mUIHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Reloads the account's device list and refreshes the cached camera list. For the camera whose
     * uuid matches, it records a PrivacyManager entry and opens the main page with the detail page
     * on top. When no camera matches, or the request fails, nothing happens.
     */
    public void jump2CatCameraDetailPage() {
        RequestParams requestParams = HttpManager
                .getGeneralParam(this, HttpUrl.METHOD_GET_DEVICES);
        if (requestParams == null) {
            return;
        }
        // A current timestamp is added to every list request.
        requestParams.put("timestamp", System.currentTimeMillis());
        HttpMethods.getUserDeviceList(this, requestParams,
                new HttpInterface.GeneralCallback() {

                    @Override
                    public void onWrong(int code, String message) {
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object... values) {
                        ArrayList lockInfoList = (ArrayList) values[0];
                        ArrayList centerInfoList = (ArrayList) values[1];
                        ArrayList sensorInfoList = (ArrayList) values[3];
                        ArrayList<CatCameraInfo> list = (ArrayList<CatCameraInfo>) values[4];

                        ArrayList<DeviceBaseInfo> deviceList = new ArrayList<DeviceBaseInfo>();
                        deviceList.clear();

                        // Every camera is wrapped as a DeviceBaseInfo with type "104", so the uuid
                        // search below casts each device object back to CatCameraInfo.
                        for (int i = 0; i < list.size(); i++) {
                            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                            deviceBaseInfo
                                    .setDeviceType("104");
                            deviceBaseInfo.setDeviceObj(list.get(i));
                            deviceList.add(deviceBaseInfo);
                        }
                        // The cache is replaced before the search, so it reflects the new list
                        // even when no uuid matches.
                        DeviceInfoManager.getInstance(mContext)
                                .replaceCatCameraList(list);
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (uuid
                                    .equals(((CatCameraInfo) deviceList
                                            .get(i)
                                            .getDeviceObj())
                                            .getUuid())) {
                                PrivacyManager.getInstance()
                                        .markDown(ConfigWifiActivity.this,
                                                "40", ((CatCameraInfo) deviceList
                                                        .get(i)
                                                        .getDeviceObj()).getSn(),
                                                ((CatCameraInfo) deviceList
                                                        .get(i)
                                                        .getDeviceObj()).getModel(), true, "");
                                Intent intent = new Intent(mContext,
                                        MainActivity.class);
                                // NEW_TASK with CLEAR_TASK clears the existing task, this activity
                                // included; startActivities then places the detail page above the
                                // main page, so back from details lands on the main page.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Intent intent2 = new Intent();
                                intent2.setClass(mContext,
                                        CatCameraDetailActivity.class);
                                intent2.putExtra("is_first_bind", mIsFirstBind);

                                // 专门针对绑定猫眼使用
                                if (mBindCatCameraType == 0) {
                                    intent2.putExtra("is_bind_enter", true);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("uuid",
                                        ((CatCameraInfo) deviceList
                                                .get(i)
                                                .getDeviceObj()).getUuid());
                                intent2.putExtras(bundle);
                                startActivities(new Intent[]{intent,
                                        intent2});
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
    }

    /**
     * 重置猫眼WiFi轮询
     */
    private void resetWifiCheck(final String registId) {
        // Same polling scheme as registCheck against the check-set-wifi path, but success skips
        // device registration and sends MSG_BIND_SUCCESS directly; errors here are not logged.
        Log.e(TAG, "resetWifiCheck:" + registId);
        waitTimes = 10;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (waitTimes > 0) {
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    RequestParams requestParams = HttpManager
                            .getGeneralParam(getApplicationContext(),
                                    "/api/ddm/v1/check_set_wifi");
                    if (requestParams == null) {
                        return;
                    }
                    requestParams.put("regist_id", registId);
                    GlobalParam.gHttpMethod.catCameraResetWifiCheck(
                            ConfigWifiActivity.this, requestParams,
                            new HttpInterface.GeneralCallback() {

                                @Override
                                public void onWrong(int code, String message) {
                                }

                                @Override
                                public void onSuccess(Object... values) {
                                    MyLogger.ddLog(TAG).e(
                                            "resetWifiCheck success");
                                    waitTimes = 0;
                                    uuid = (String) values[1];
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (errorCode == 15104) {
                                        // 已绑定
                                        waitTimes = 0;
                                        Message msg = new Message();
                                        msg.what = MSG_HAS_BIND;
                                        msg.obj = message;
                                        mUIHandler.sendMessage(msg);
                                    } else {
                                        if (waitTimes < 2) {
                                            waitTimes = 0;
                                            Message msg = new Message();
                                            msg.what = MSG_BIND_TIME_OUT;
                                            msg.obj = message;
                                            mUIHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            });
                    waitTimes--;
                }
                if (!uuid.isEmpty()) {
                    mUIHandler.sendEmptyMessage(MSG_BIND_SUCCESS);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_BIND_TIME_OUT;
                    mUIHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Called from the polling thread once a uuid is known. On success, values[0] is the first-bind
     * flag and the device login password is fetched before success is announced. onWrong and
     * onError show the timeout screen.
     */
    private void poopholeRegist(final String uuid) {
        RequestParams requestParams = HttpManager
                .getGeneralParam(getApplicationContext(),
                        "/api/ddm/v1/register");
        if (requestParams == null) {
            return;
        }
        // Posts to the same register path as getRegistID, with the polled uuid as its one added
        // parameter.
        requestParams.put("uuid", uuid);
        GlobalParam.gHttpMethod.registerPeephole(
                ConfigWifiActivity.this, requestParams,
                new HttpInterface.GeneralCallback() {

                    @Override
                    public void onWrong(int code, String message) {
                        Message msg = new Message();
                        msg.what = MSG_BIND_TIME_OUT;
                        msg.obj = message;
                        mUIHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object... values) {
                        // values[0] is unboxed into a boolean, so a null there would throw
                        // NullPointerException before MSG_BIND_SUCCESS is sent.
                        mIsFirstBind = (Boolean) values[0];
                        // 猫眼设备获取登录信息
                        HttpRequestUtils.getCatCameraDeviceLoginPassword(mContext, uuid);

                        mUIHandler.sendEmptyMessage(MSG_BIND_SUCCESS);

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Message msg = new Message();
                        msg.what = MSG_BIND_TIME_OUT;
                        msg.obj = message;
                        mUIHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Finds the saved configuration whose quoted SSID matches ignoring case, with the last match
     * winning, and maps its WifiAdmin security value: 2 or 3 give 3, 1 gives 2, and anything else
     * gives 1. An unsaved SSID keeps -1 and so returns 1; the result is always 1, 2 or 3.
     */
    public int getWifiSecurity(String ssid) {
        int selectedSecurity = -1;
        List<WifiConfiguration> configs = mWifiAdmin.getConfiguration();
        for (WifiConfiguration config : configs) {
            if (config.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                selectedSecurity = mWifiAdmin.getSecurity(config);
            }
        }
        if (selectedSecurity == 2
                || selectedSecurity == 3) {
            selectedSecurity = 3;
        } else if (selectedSecurity == 1) {
            selectedSecurity = 2;
        } else {
            selectedSecurity = 1;
        }
        return selectedSecurity;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The popup is dismissed after the default back handling has run.
        if (mPupShowFlag) {
            dispearPopWindow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket, zeroes waitTimes so polling threads stop at their next test, drops
        // queued UI messages including the delayed detail-page jump, and quits the scan thread and
        // countdown timer.
        client.disconnect();
        waitTimes = 0;
        mUIHandler.removeCallbacksAndMessages(null);
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Checks the input, saves the SSID and password, then contacts the device only if registID is
     * known and the phone is on the camera hotspot. Otherwise it asks the user to join the hotspot
     * in system settings, or requests registID again.
     */
    public void toNext() {
        // The placeholder text stands for "no network chosen", so the method returns silently.
        if (tv_name.getText().toString().equals("请连接Wi-Fi网络")) {
            return;
        }
        if ((edit_wifi_pwd.getText().length() == 0) && needPwd) {
            showTipsNoPwd();
            return;
        }
        mCurPwd = edit_wifi_pwd.getText().toString();
        com.valtetro.ydservice.model.WifiInfo wifiInfo = new com.valtetro.ydservice.model.WifiInfo();
        wifiInfo.setSsid(tv_name.getText().toString());
        wifiInfo.setPwd(mCurPwd);
        WifiDao dao = new WifiDao(ConfigWifiActivity.this);
        // A row is added on every call, so the saved table can hold several rows for one SSID; the
        // lookups in initUI and the popup handle that case differently.
        dao.add(wifiInfo);

        if (registID != null && !registID.isEmpty()) {
            mValtetroWifiinfo = mWifiAdmin.getCurrentWifiInfo();
            // getSSID may return the name in quotes, so a contains test is used rather than an
            // equality test.
            if (mValtetroWifiinfo.getSSID().contains("Valtetro-C1")) {
                // Cleared so an attempt made after an earlier exit dialog can again start polling
                // when the device replies.
                mQuitBind = false;
                initUI(VIEW_TYPE_BIND_PROCESS);
                mUIHandler.sendEmptyMessage(UI_MSG_BIND_CAT_CAMERA_FIRST);
                connect();
            } else {
                jump2SystemWifiDialog();
            }
        } else {
            getRegistID();
            MyLogger.ddLog(TAG).i("REGISTID为空");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before toNext, so toNext runs only on the first resume after the
        // user came back from system settings.
        if (mIsAutoConnect) {
            mIsAutoConnect = false;
            mUIHandler.removeMessages(EVENT_SCAN_WIFI_REFRESH);
            toNext();
        }
    }

    public void jump2SystemWifiDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("连接猫眼热点");
        dialog.setContent("请连接名称为Loock-C1-XXXX的猫眼热点，连接成功后返回");
        dialog.setTitleTextSize(16);
        dialog.setOkBtnText("去连接");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The flag is set before the settings screen opens so that onResume picks it up on
                // return; cancelling leaves it unset.
                mIsAutoConnect = true;
                //跳转到wifi连接界面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.showTitleBold();
    }

    public void showSecondAndThirdBackDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("确定退出设备添加？");
        dialog.setTitleTextSize(16);
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The flag keeps a later device reply from starting polling; a polling thread
                // already running stops when onDestroy zeroes waitTimes.
                mQuitBind = true;
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.show();
    }

    public void showFirstBackDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("确定退出设备添加？");
        dialog.setTitleTextSize(16);
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Returns to the input screen without closing the socket; a reply that arrives
                // later still runs onReceive, but the flag keeps it from starting a poll.
                mQuitBind = true;
                // 切换到初始化界面
                initUI(VIEW_TYPE_NORMAL);
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回键
            if (mViewType == VIEW_TYPE_BIND_PROCESS) {
                if (mBindStep == 2 || mBindStep == 3) {
                    showSecondAndThirdBackDialog();
                } else if (mBindStep == 1) {
                    showFirstBackDialog();
                }
                return true;
            } else if (mViewType == VIEW_TYPE_HAS_BIND_FAIL) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the uuid, the stored "user_position" preference (empty when unset) and type "4" for
     * add or "5" for reset; the success and failure results are only logged or ignored.
     */
    public void uploadAddress() {
        RequestParams requestParams = HttpManager.getGeneralParam(this,
                "/api/v1/member/nickname");
        if (requestParams == null) {
            return;
        }
        requestParams.put("uuid", uuid);
        requestParams.put("position", (String) SPUtil
                .getInstance(mContext).get("user_position", ""));
        // The logged value comes from GlobalParam, while the position parameter sent above comes
        // from SPUtil.
        MyLogger.ddLog(TAG).e("经纬度：" + GlobalParam.gAddress);

        if (mBindCatCameraType == 0) {
            requestParams.put("type", "4");
        } else {
            requestParams.put("type", "5");
        }
        GlobalParam.gHttpMethod.uploadAddress(requestParams,
                new HttpInterface.GeneralCallback() {

                    @Override
                    public void onWrong(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(Object... values) {
                        MyLogger.ddLog(TAG).e("上传经纬度成功");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
    }

}
