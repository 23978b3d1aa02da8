/*
 * Binds a Bluetooth door lock through YDBleOpenApi and shows each stage of the bind on screen.
 * onCreate shows the starting layout and posts a message that starts bindLock 2000 ms later. The
 * SDK callbacks only post messages to MainHandler, which switches to the process layout, ticks the
 * step rows, or shows an error with a retry button. After a successful bind, wifiConfig sends the
 * SSID and password from the intent. Once the lock connects, or the config fails before
 * connecting, jumpRenamePage opens the rename screen, and its result finishes this activity with
 * RESULT_OK. mViewType records which layout is inflated, and deviceRegistFinishRes carries the
 * bind result to the later steps.
 */
package com.norbetro.valtetro.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.ui.activity.DeviceRenameActivity;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.openapi.YDBleOpenApi;
import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.openapi.YDCode;
import com.norbetro.ydblesdk.openapi.YDStage;

import java.lang.ref.WeakReference;

public class BindLockActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "BindLockActivity";
    private CustomTitlebar titlebar;
    private TextView mTvBindLock;
    private TextView mTvBindLockHint;
    /**
     * The step and error methods read this flag to decide whether to inflate the process layout
     * first, because their view fields are bound only when that layout is inflated.
     */
    private int mViewType = VIEW_TYPE_NORMAL; // 0:默认界面 1：绑定过程界面
    private String mBindDeviceName;
    ToastCommon mToastCommon;

    private LinearLayout llFoundDeviceMessage;
    private ProgressBar pbFoundDeviceMessage;
    private ImageView ivFoundDeviceMessageComplete;
    private TextView tvFoundDeviceMessage;
    private LinearLayout llRegisterDevice;
    private ProgressBar pbRegisterDevice;
    private ImageView ivRegisterDeviceComplete;
    private TextView tvRegisterDevice;
    private LinearLayout llErrorTips;
    private TextView tvErrorDes;
    private TextView tvRetry;

    /**
     * onDestroy sets this to null, and every SDK callback checks for null before posting, so
     * callbacks that arrive after destruction post nothing.
     */
    private MainHandler mMainHandler;
    private boolean mProgressCanCancel;
    /**
     * Set in the bind success callback before UI_EVENT_BIND_LOCK_STEP_FOURTH is posted, so the
     * handler's later steps can read the uuid. jumpRenamePage and bleConnectLogin dereference it
     * without a null check and so need a bind to have succeeded first.
     */
    private DeviceRegistFinishRes deviceRegistFinishRes;
    /**
     * Set to true when the handler switches to the process layout. From then on, the back key asks
     * for confirmation through quit() instead of leaving at once.
     */
    private boolean hasResetView = false;
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_PROCESS = 1;
    /**
     * These are message.what codes for MainHandler. Codes without a case in handleMessage, such as
     * UPDATE_STEP, STEP_SECOND and STEP_THIRD, reach the handler and change nothing on screen.
     */
    public static final int UI_EVENT_RESETVIEW = 1;
    public static final int UI_EVENT_UPDATE_STEP = 2;
    public static final int UI_EVENT_BIND_LOCK_STEP_FIRST = 3;
    public static final int UI_EVENT_BIND_LOCK_STEP_SECOND = 4;
    public static final int UI_EVENT_BIND_LOCK_STEP_THIRD = 5;
    public static final int UI_EVENT_BIND_LOCK_STEP_FOURTH = 6;
    public static final int UI_EVENT_BIND_LOCK_WIFI_CONFIG_START = 7;
    public static final int UI_EVENT_BIND_LOCK_WIFI_CONFIG_SUCCESS = 8;
    public static final int UI_EVENT_BIND_ERROR = 9;
    public static final int UI_EVENT_DISCONNECT = 10;
    public static final int UI_EVENT_DELAYED_BIND_LOCK = 11;
    public static final int UI_EVENT_WIFI_CONFIG_FAIL = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // Keeps the display awake for the whole bind, which can run through scanning, binding and
        // Wi-Fi config without the user touching the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mToastCommon = ToastCommon.createToastConfig();
        mBindDeviceName  = getIntent().getStringExtra("bind_device_name");
        // The handler must exist before the delayed message is posted and before any SDK callback
        // can post to it. It is created on the main thread, so every handled message updates views
        // on that thread.
        mMainHandler = new MainHandler(this);
        // The SDK is initialized here so that bindLock, which runs 2 seconds later from the
        // delayed message, finds it ready.
        initBleSdk();
        initUI(VIEW_TYPE_NORMAL); // 初始化界面
        // 延时开始绑定
        mMainHandler.sendEmptyMessageDelayed(UI_EVENT_DELAYED_BIND_LOCK, 2000);
    }

    /**
     * Initializes the SDK with the server URL plus the username and access token from
     * GlobalParam.mUserInfo. It is also called again after a bind failure with code -1, and the
     * early return makes that call do nothing if the SDK already reports itself initialized.
     */
    private void initBleSdk() {
        // 如果已经初始化了，就不用在初始化了
        if (YDBleOpenApi.getInstance().isInitialize()) {
            return;
        }
        // 初始化蓝牙门锁SDK
        YDBleOpenApi.getInstance().initialize(this, HttpCommonUrl.getSaasServerUrl(), GlobalParam.mUserInfo.getUsername(), GlobalParam.mUserInfo.getAccessToken(), "", "", new YDCallback.CommonCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onStage(int stage, String msg) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }

            @Override
            public void onWrong(String msg) {

            }
        });
    }

    private void bindLock() {
        // The device id comes from the intent extra "bind_device_pid". A missing extra is passed
        // on to the SDK as null.
        String deviceId = getIntent().getStringExtra("bind_device_pid");
        YDBleOpenApi.getInstance().bindLock(deviceId, new YDCallback.BleCallback<DeviceRegistFinishRes, YDStage<Integer>>() {

            @Override
            public void onSuccess(DeviceRegistFinishRes object) {
                MyLogger.ddLog(TAG).e("bindLock onSuccess: " + object);
                // 绑定成功
                deviceRegistFinishRes = object;
                if (mMainHandler != null) {
                    mMainHandler.sendEmptyMessage(UI_EVENT_BIND_LOCK_STEP_FOURTH);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                MyLogger.ddLog(TAG).e("bindLock onFailure errCode: " + errCode);
                // A disconnect gets its own event with fixed error text. Every other code is
                // turned into a UI_EVENT_BIND_ERROR message whose obj carries the text that
                // bindErrorUI shows.
                if (errCode == YDCode.BLE_ERROR_DISCONNECTED) {
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessage(UI_EVENT_DISCONNECT);
                    }
                } else {
                    // Worked example: BLE_ERROR_DEVICE_NOT_FIND sets obj to the not-found text,
                    // the handler casts obj to String, and passes it to bindErrorUI, which puts it
                    // in tvErrorDes.
                    Message message = new Message();
                    message.what = UI_EVENT_BIND_ERROR;
                    if (errCode == YDCode.BLE_ERROR_DEVICE_NOT_FIND) {
                        message.obj = "未找到该设备";
                    } else if (errCode == YDCode.NET_ERROR_BIND_TIMEOUT) {
                        message.obj = "";
                    } else if (errCode == YDCode.NET_ERROR_DEVICE_HAS_BIND) {
                        message.obj = "设备已被绑定";
                    } else if (errCode == YDCode.BLE_ERROR_BLE_DISABLE) {
                        message.obj = "";
                    } else if (errCode == YDCode.BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH) {
                        message.obj = "上次通信未完成";
                        // Besides showing the error, this code also interrupts the SDK's
                        // unfinished BLE operation.
                        YDBleOpenApi.getInstance().interruptBleOperation();
                    } else if (errCode == -1) {
                        message.obj = "";
                        // Re-runs SDK initialization; because of the isInitialize check, this has
                        // an effect only when the SDK reports itself uninitialized.
                        initBleSdk();
                    } else {
                        message.obj = "";
                    }
                    if (mMainHandler != null) {
                        mMainHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onStage(YDStage<Integer> object) {
                MyLogger.ddLog(TAG).e("bindLock onStage=====" + YDStage.toString(object));
                if (mMainHandler == null) {
                    return;
                }
                // Maps SDK stages to UI events. BLE_STAGE_FOUND rebuilds the process layout, and
                // BLE_STAGE_CONNECTED marks the connect row done. Stages not listed post nothing.
                if (object.code == YDStage.BLE_STAGE_FOUND) {
                    mMainHandler.sendEmptyMessage(UI_EVENT_RESETVIEW);
                } else if (object.code == YDStage.BLE_STAGE_CONNECTED) {
                    // 已连接至设备
                    mMainHandler.sendEmptyMessage(UI_EVENT_BIND_LOCK_STEP_FIRST);
                } else if (object.code == YDStage.BIND_STAGE_BINDING) {
                    mMainHandler.sendEmptyMessage(UI_EVENT_BIND_LOCK_STEP_SECOND);
                } else if (object.code == YDStage.BIND_STAGE_SYNCHRONIZING_DATA) {
                    mMainHandler.sendEmptyMessage(UI_EVENT_BIND_LOCK_STEP_THIRD);
                }
            }
        });
    }

    /**
     * Selects the bound lock by its uuid and mac, then logs in to it. The outcome is shown only as
     * a green or red toast.
     */
    private void bleConnectLogin() {
        // 选择锁
        YDBleOpenApi.getInstance().switchLock(deviceRegistFinishRes.getData().getUuid(), deviceRegistFinishRes.getData().getMac());
        // The lock just bound is the one to log in to; its uuid comes with the bind result.
        YDBleOpenApi.getInstance().bleLogin(deviceRegistFinishRes.getData().getUuid(), new YDCallback.BleCallback<Void, YDStage>() {
            @Override
            public void onSuccess(Void object) {
                mToastCommon.ToastShow(BindLockActivity.this, R.drawable.toast_style, -1, "");
            }

            @Override
            public void onStage(YDStage object) {

            }

            @Override
            public void onFailure(int errCode, String msg) {
                mToastCommon.ToastShow(BindLockActivity.this, R.drawable.toast_style_red, -1, "");
            }
        });
    }

    /**
     * wifi配置
     */
    private void wifiConfig() {
        // wifi配置
        YDBleOpenApi.getInstance().setWifiConfig(getIntent().getStringExtra("wifi_ssid"), getIntent().getStringExtra("wifi_password"), new YDCallback.BleCallback<Integer, YDStage>() {
            // Nothing happens on success; moving on to the rename page is driven by the CONNECTED
            // stage in onStage instead.
            @Override
            public void onSuccess(Integer object) {

            }

            // Belongs to this one callback object, so each wifiConfig call starts with false. It
            // records whether the CONNECTED stage came before a failure.
            private boolean connected;

            @Override
            public void onStage(YDStage object) {
                // Reaching the lock starts the rename step at once, before the Wi-Fi config itself
                // reports success or failure.
                if (object.code == YDStage.BLE_STAGE_CONNECTED) {
                    connected = true;
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessage(UI_EVENT_BIND_LOCK_WIFI_CONFIG_START);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The lock is bound already: the failure is told and, unless the connection was made
                // (the rename page is open then), the rename step still follows.
                if (mMainHandler != null) {
                    // Worked example: a failure before any CONNECTED stage sends arg1 = 0, so the
                    // handler shows the failure toast and then opens the rename page. A failure
                    // after connecting sends arg1 = 1, and only the toast is shown.
                    mMainHandler.obtainMessage(UI_EVENT_WIFI_CONFIG_FAIL, connected ? 1 : 0, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Reads a stored value under the SharedPreferences key that NewPrivacyManager builds for type
     * 2 and the user's phone. It passes that value with the new uuid to
     * NewPrivacyManager.markDown, then opens DeviceRenameActivity with the name, icon, uuid and
     * rename type 2. Request code 1 is the one onActivityResult checks for.
     */
    private void jumpRenamePage() {

        String value = (String) SPUtil.getInstance(BindLockActivity.this).get(NewPrivacyManager.getSPKey(2, GlobalParam.mUserInfo.getPhone(), null), "");
        NewPrivacyManager.markDown(GlobalParam.mUserInfo.getPhone(), 2, deviceRegistFinishRes.getData().getUuid(), value);
        Intent intent = new Intent(BindLockActivity.this, DeviceRenameActivity.class);
        intent.putExtra("bind_device_name", getIntent().getStringExtra("bind_device_name"));
        intent.putExtra("bind_device_icon", getIntent().getStringExtra("bind_device_icon"));
        intent.putExtra("device_uuid", deviceRegistFinishRes.getData().getUuid());
        intent.putExtra("device_rename_type", 2);
        startActivityForResult(intent, 1);

    }

    /**
     * Each call replaces the content view with a freshly inflated layout and rebinds that layout's
     * view fields. Calling it again with VIEW_TYPE_PROCESS, as RESETVIEW does on retry, therefore
     * resets both step rows and hides the error area.
     */
    void initUI(int type) {
        mViewType = type;
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        switch (type) {
            case VIEW_TYPE_NORMAL: // 默认界面
                view = layoutInflater.inflate(R.layout.activity_bind_lock, null);
                setContentView(view);
                ViewCompat.requestApplyInsets(view);
                StatusBarCompat.setRootViewFitsSystemWindows(this, true);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        // On the starting layout, the back arrow interrupts any BLE operation and
                        // closes at once with no confirmation.
                        if (view.getId() == R.id.iv_left) {
                            YDBleOpenApi.getInstance().interruptBleOperation();
                            finish();
                        }
                    }
                });

                mTvBindLockHint = (TextView) findViewById(R.id.tv_bind_lock_hint);
                mTvBindLock = (TextView) findViewById(R.id.tv_bind_lock);
                mTvBindLock.setText(mBindDeviceName);
                mTvBindLockHint.setText(getString(R.string.bind_f3s_press_p_key));
                break;
            case VIEW_TYPE_PROCESS: // 绑定过程界面
                view = layoutInflater.inflate(R.layout.activity_bind_device_process, null);
                setContentView(view);
                ViewCompat.requestApplyInsets(view);
                StatusBarCompat.setRootViewFitsSystemWindows(this, true);
                // 标题栏
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left) {
                            // On the process layout, the back arrow goes through quit(), which
                            // asks for confirmation first.
                            quit();
                        }
                    }
                });
                // 寻找设备的内容
                llFoundDeviceMessage = (LinearLayout) findViewById(R.id.ll_found_device_message);
                pbFoundDeviceMessage = (ProgressBar) findViewById(R.id.pb_found_device_message);
                ivFoundDeviceMessageComplete = (ImageView) findViewById(R.id.iv_found_device_message_complete);
                tvFoundDeviceMessage = (TextView) findViewById(R.id.tv_found_device_message);
                // 登记设备的内容
                llRegisterDevice = (LinearLayout) findViewById(R.id.ll_register_device);
                pbRegisterDevice = (ProgressBar) findViewById(R.id.pb_register_device);
                ivRegisterDeviceComplete = (ImageView) findViewById(R.id.iv_register_device_complete);
                tvRegisterDevice = (TextView) findViewById(R.id.tv_register_device);
                // 错误信息区域
                llErrorTips = (LinearLayout) findViewById(R.id.ll_error_tips);
                tvErrorDes = (TextView) findViewById(R.id.tv_error_des);
                tvRetry = (TextView) findViewById(R.id.tv_retry);

                // 显示手机正在连接门锁
                tvFoundDeviceMessage.setText(R.string.phone_connecting_lock);

                // The reset is only queued, so it runs after this click handler returns, that is,
                // after bindLock has already been started again.
                tvRetry.setOnClickListener(v -> {
                    // 重新开始绑定
                    mMainHandler.sendEmptyMessage(UI_EVENT_RESETVIEW);
                    bindLock();
                });

                break;
        }
    }

    /**
     * Hides both step rows and shows the error area with the given text and the retry button. It
     * inflates the process layout first if the starting layout is showing, because these fields
     * are null until then.
     */
    private void bindErrorUI(String message) {
        // 说明当前界面是初始界面, 隐藏初始界面
        if (mViewType == VIEW_TYPE_NORMAL) {
            initUI(VIEW_TYPE_PROCESS);
        }

        // 副标题
        llRegisterDevice.setVisibility(View.GONE);
        llFoundDeviceMessage.setVisibility(View.GONE);
        // 错误界面
        llErrorTips.setVisibility(View.VISIBLE);
        tvFoundDeviceMessage.setVisibility(View.VISIBLE);
        tvErrorDes.setText(message);
        tvRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the phone-to-lock connection as done and starts the progress spinner on the
     * registration row.
     */
    private void phoneConnectDeviceSuccessUI() {
        // 说明当前界面是初始界面, 隐藏初始界面
        if (mViewType == VIEW_TYPE_NORMAL) {
            initUI(VIEW_TYPE_PROCESS);
        }

        // 寻找设备
        pbFoundDeviceMessage.setVisibility(View.GONE);
        ivFoundDeviceMessageComplete.setVisibility(View.VISIBLE);
        tvFoundDeviceMessage.setText(getString(R.string.connecting_device_success));

        // 登记设备
        llRegisterDevice.setVisibility(View.VISIBLE);
        pbRegisterDevice.setVisibility(View.VISIBLE);
        ivRegisterDeviceComplete.setVisibility(View.GONE);
        tvRegisterDevice.setText(getString(R.string.device_binding_account));
    }

    /**
     * Shows both the connection row and the registration row as complete. The handler calls this
     * just before starting Wi-Fi config.
     */
    private void bindSuccessUI() {
        // 说明当前界面是初始界面, 隐藏初始界面
        if (mViewType == VIEW_TYPE_NORMAL) {
            initUI(VIEW_TYPE_PROCESS);
        }

        // 寻找设备
        pbFoundDeviceMessage.setVisibility(View.GONE);
        ivFoundDeviceMessageComplete.setVisibility(View.VISIBLE);
        tvFoundDeviceMessage.setText(getString(R.string.connecting_device_success));

        // 登记设备
        llRegisterDevice.setVisibility(View.VISIBLE);
        pbRegisterDevice.setVisibility(View.GONE);
        ivRegisterDeviceComplete.setVisibility(View.VISIBLE);
        tvRegisterDevice.setText(getString(R.string.device_bind_success));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename page uses request code 1. Whatever result it returns, this activity
        // reports RESULT_OK and closes.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressCanCancel) {
            ProgressUtils.cancel();
            mProgressCanCancel = false;
        }
        // Removing all messages also drops the delayed bind start if the activity is destroyed
        // within its first 2 seconds. Setting the field to null stops SDK callbacks from posting
        // anything afterwards.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed:" + hasResetView);
        // Once the process layout has been shown, back asks for confirmation. Before that, it
        // interrupts BLE work and leaves with the default back behaviour.
        if (hasResetView) {
            quit();
        } else {
            YDBleOpenApi.getInstance().interruptBleOperation();
            super.onBackPressed();
        }
    }

    /**
     * Shows a confirmation dialog. OK interrupts BLE work, sets result code 1001 and finishes;
     * cancel leaves everything running.
     */
    void quit() {
        DialogUtils dlgDelDev = new DialogUtils(this);
        dlgDelDev.setTitle(getString(R.string.title_hint));
        dlgDelDev.setContent("门锁绑定进行中，是否确定退出？");
        dlgDelDev.setCancelBtnText("");
        dlgDelDev.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dlgDelDev.setOkBtnText("");
        dlgDelDev.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                YDBleOpenApi.getInstance().interruptBleOperation();
                setResult(1001);
                finish();
            }
        });
        dlgDelDev.show();
    }

    /**
     * Static and holding only a weak reference, so queued or delayed messages do not keep a
     * destroyed activity reachable.
     */
    private static class MainHandler extends Handler {

        private WeakReference<BindLockActivity> wrfActivity;

        public MainHandler(BindLockActivity bindLockActivity) {
            wrfActivity = new WeakReference<>(bindLockActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BindLockActivity bindLockActivity = wrfActivity.get();
            // Messages that arrive after the activity is gone, finishing or destroyed are dropped,
            // so no view is touched after teardown.
            if (bindLockActivity == null || bindLockActivity.isFinishing() || bindLockActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case UI_EVENT_BIND_ERROR:
                    bindLockActivity.bindErrorUI((String) msg.obj);
                    break;
                case UI_EVENT_BIND_LOCK_STEP_FIRST:
                    bindLockActivity.phoneConnectDeviceSuccessUI();
                    break;
                case UI_EVENT_RESETVIEW:
                    // 切换到绑定过程界面
                    bindLockActivity.hasResetView = true;
                    bindLockActivity.initUI(VIEW_TYPE_PROCESS);
                    break;
                case UI_EVENT_DISCONNECT:
                    // 刷新画面到蓝牙连接已断开时的状态
                    bindLockActivity.bindErrorUI("蓝牙连接断开");
                    break;
                case UI_EVENT_DELAYED_BIND_LOCK:
                    bindLockActivity.bindLock();
                    break;
                case UI_EVENT_BIND_LOCK_STEP_FOURTH:
                    // 变更为正确的状态
                    bindLockActivity.bindSuccessUI();
                    // 配网
                    bindLockActivity.wifiConfig();
                    break;
                case UI_EVENT_BIND_LOCK_WIFI_CONFIG_START:
                    // 重命名
                    bindLockActivity.jumpRenamePage();
                    break;
                case UI_EVENT_WIFI_CONFIG_FAIL:
                    // The failure toast is always shown. arg1 then decides whether the rename page
                    // still needs opening here or was already opened by the CONNECTED stage.
                    bindLockActivity.mToastCommon.ToastShow(bindLockActivity, R.drawable.toast_style_red, -1, "门锁Wi-Fi配置失败");
                    if (msg.arg1 == 0) {
                        bindLockActivity.jumpRenamePage();
                    }
                    break;
            }
        }
    }
}
