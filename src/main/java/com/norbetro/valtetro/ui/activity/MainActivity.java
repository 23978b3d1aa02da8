/*
 * Hosts the app's three bottom-tab screens and runs a queue of device-sharing prompts built from
 * the server's device list. On each resume it clears that queue, fetches the device list, merges
 * the state records into the lock, sensor, center and cat camera models, caches them in the
 * DeviceInfoManager and drops BLE keys for locks no longer listed. The HTTP callbacks never touch
 * the UI directly; they post message codes to mUIHandler, whose handleMessage shows toasts,
 * dismisses the prompt popup and advances the queue. After each successful list load, devices
 * whose accepted flag is 1 are offered one at a time in a popup, and a summary of every cached
 * device is sent for advertisement lookup. It also registers connectivity and screen-off receivers
 * and forwards permission results to the visible fragment.
 */
package com.norbetro.valtetro.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.manager.impl.NetAppManager;
import com.valtetro.ydservice.model.Author;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.advertisementMode.DeviceAdvertiseInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.AppManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.event.AcceptAuthEvent;
import com.norbetro.valtetro.ui.fragment.account.ValtetroFourFragment;
import com.norbetro.valtetro.ui.fragment.home.MainHomeFragment;
import com.norbetro.valtetro.ui.fragment.home.NewValtetroFirstFragment;
import com.norbetro.valtetro.ui.fragment.list.ValtetroSecondFragment;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.BottomBar;
import com.norbetro.valtetro.view.BottomBarTab;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import net.qiujuer.genius.ui.widget.Button;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends SupportActivity {
    private static final String TAG = "MainActivity";
    /**
     * 更新设备、获取设备列表成功
     */
    private static final int UI_MSG_GET_DEVICE_LIST_SUCCESS = 0;
    /**
     * 接受授权的设备成功
     */
    private static final int UI_MSG_ACCEPT_SUCCESS = 1;
    /**
     * 拒绝授权的设备成功
     */
    private static final int UI_MSG_REFUSE_SUCCESS = 2;
    /**
     * 网络错误
     */
    private static final int UI_MSG_NET_PROBLEM = 3;
    /**
     * 接受拒绝授权，服务器返回错误
     */
    private static final int UI_MSG_ACCEPT_OR_REFUSE_WRONG = 4;
    public static final int REQUESTCODE = 0x8;
    public String mHeadUrl;
    private BottomBar mBottomBar;

    /**
     * Slots are indexed by FIRST to FOURTH, one per bottom tab. loadFragment fills FIRST to THIRD.
     */
    private SupportFragment[] mFragments = new SupportFragment[4];

    private HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    /**
     * Working copies of the cached device lists; updateAcceptList replaces these references with
     * the DeviceInfoManager's own lists on each pass, so the initial empty lists matter only
     * before the first pass.
     */
    private ArrayList<LockInfo> lockInfos = new ArrayList<>();
    private ArrayList<SensorInfo> sensorInfos = new ArrayList<>();
    private ArrayList<CatCameraInfo> catCameraInfos = new ArrayList<>();
    /**
     * Queue of devices awaiting an accept or refuse decision; index 0 is the entry shown in the
     * popup, and handleMessage removes it after each successful answer.
     */
    private ArrayList<DeviceBaseInfo> needAcceptDeviceInfos = new ArrayList<>();
    /**
     * UUIDs already queued, used by updateAcceptList to skip a device that appears again on a
     * later list load; onResume clears it together with the queue so the two stay in step.
     */
    private ArrayList<String> needAcceptUuids = new ArrayList<>();

    /**
     * Static reference assigned in onCreate to the most recently created MainActivity.
     */
    public static MainActivity instance = null;

    /**
     * App-side cache of locks, centers, sensors and cat cameras; getUserDeviceList overwrites its
     * lists, and updateAcceptList and initAdvertisementInfo read them afterwards.
     */
    private com.norbetro.valtetro.Manager.DeviceInfoManager mDeviceInfoManager;
    /**
     * BLE-side manager holding stored BLE keys; it is only assigned on devices with Bluetooth LE,
     * so it stays null elsewhere and its use in getUserDeviceList checks for null first.
     */
    private com.norbetro.ydbleapi.manager.DeviceInfoManager mBleDeviceInfoManager;

    /**
     * The current authorization prompt; showPopupWindow replaces it on each call and handleMessage
     * dismisses whichever one is current.
     */
    private PopupWindow popupWindow;

    private ToastCommon mToastCommon;

    /**
     * Picks a toast background from alertType and shows alertString: 1 gives the red style, 2 the
     * yellow one, and any other value, for example 0 or -1, the default style. Does nothing if
     * called before onCreate has created mToastCommon.
     */
    public void ydShowToast(int alertType, String alertString){
        int toastStyle = -1;
        switch (alertType){
            case 1:
            {
                toastStyle = R.drawable.toast_style_red;
                break;
            }
            case 2:
            {
                toastStyle = R.drawable.toast_style_yellow;
                break;
            }
            default:
            {
                toastStyle = R.drawable.toast_style;
            }
        }
        if (mToastCommon != null) {
            mToastCommon.ToastShow(MainActivity.this, toastStyle, -1, alertString);
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread. Every HTTP callback in this class reports through it, so all popup, toast and
     * fragment work happens here in handleMessage.
     */
    Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case UI_MSG_GET_DEVICE_LIST_SUCCESS:
                    // 重新授权后隐藏授权界面
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    //弹出待授权设备进行授权
                    updateAcceptList();
                    // Runs after updateAcceptList; both read the lists that getUserDeviceList has
                    // just stored in mDeviceInfoManager.
                    initAdvertisementInfo();
                    break;
                case UI_MSG_ACCEPT_SUCCESS:
                    MyLogger.ddLog(TAG).e("接受成功:" + needAcceptDeviceInfos.size());
                    mToastCommon.ToastShow(MainActivity.this, R.drawable.toast_style, -1, "已接受设备授权");
                    // The answered device is still the queue head at this point; it is removed
                    // next and the following entry, if any, gets a fresh popup. With three queued
                    // devices, the first accept leaves two and shows the second; only the third
                    // accept empties the queue.
                    popupWindow.dismiss();
                    // 接受后去开始下一个授权
                    if (needAcceptDeviceInfos.size() > 0)
                        needAcceptDeviceInfos.remove(0);
                    if (needAcceptDeviceInfos.size() > 0)
                        showPopupWindow(null, needAcceptDeviceInfos.get(0));
                    // 移除所有需要接受授权的设备后更新界面
                    if (needAcceptDeviceInfos.size() == 0) {
                        ((ValtetroSecondFragment) mFragments[SECOND]).onRefresh(0);
                        // Reached only when the last queued device has been accepted: the device
                        // tab is asked to reload and AcceptAuthEvent subscribers are told once per
                        // emptied queue.
                        EventBus.getDefault().post(new AcceptAuthEvent());
                    }
                    break;
                case UI_MSG_REFUSE_SUCCESS:
                    MyLogger.ddLog(TAG).e("拒绝授权:" + needAcceptDeviceInfos.size());
                    mToastCommon.ToastShow(MainActivity.this, R.drawable.toast_style, -1, "已拒绝设备授权");
                    popupWindow.dismiss();
                    // Same queue advance as an accept, but a queue emptied by a refusal triggers
                    // no tab refresh and no event.
                    if (needAcceptDeviceInfos.size() > 0)
                        needAcceptDeviceInfos.remove(0);
                    if (needAcceptDeviceInfos.size() > 0)
                        showPopupWindow(null, needAcceptDeviceInfos.get(0));
                    break;
                case UI_MSG_NET_PROBLEM:
                    // Sent for transport failures from accept or refuse; the popup stays open and
                    // the queue is unchanged, so the user can press the button again.
                    mToastCommon.ToastShow(MainActivity.this, R.drawable.toast_style, -1, "网络错误，请检查网络");
                    break;
                case UI_MSG_ACCEPT_OR_REFUSE_WRONG:
                    // msg.obj carries the server's error text from onWrong; unlike a network
                    // failure this closes the popup, while the device stays at the queue head
                    // until the next list load rebuilds the queue.
                    String errorInfo = (String) msg.obj;
                    mToastCommon.ToastShow(MainActivity.this, R.drawable.toast_style, -1, errorInfo);
                    popupWindow.dismiss();
                    break;
                default:
                    break;

            }

        }
    };
    /**
     * Registered only on devices with Bluetooth LE; when the screen turns off it asks YDBleManager
     * to stop connecting.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                MyLogger.ddLog(TAG).e("screen off");
                YDBleManager.getInstance().stopConnect();
            }
        }
    };
    private BroadcastReceiver mNetworkChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores a flag under home_showing_not_network_dialog: false only when an active
            // network exists and is connected; true when there is none, it is disconnected, or the
            // ConnectivityManager is unavailable.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    SPUtil.getInstance(MainActivity.this).put("home_showing_not_network_dialog", false);
                } else {
                    SPUtil.getInstance(MainActivity.this).put("home_showing_not_network_dialog", true);
                }
            } else {
                SPUtil.getInstance(MainActivity.this).put("home_showing_not_network_dialog", true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_main);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered on every creation and unregistered unconditionally in onDestroy, so the two
        // calls must stay paired.
        registerNetWorkChange();

        mDeviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(MainActivity.this);
        // The BLE manager and the screen-off receiver exist only with the Bluetooth LE feature;
        // onDestroy repeats this same check before unregistering, and the two conditions must stay
        // identical because unregisterReceiver throws for a receiver that was never registered.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mBleDeviceInfoManager = com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(MainActivity.this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(broadcastReceiver, intentFilter);
        }

        AppManager.getAppManager().addActivity(this);
        mToastCommon = ToastCommon.createToastConfig();
        instance = this;
        // Fetches the BLE crypt secret asynchronously; nothing later in onCreate waits for it.
        getSecret();
        // On a fresh start the three tab fragments are created; after a restore the fragment
        // manager already holds them, so they are looked up by class instead of being added a
        // second time.
        if (savedInstanceState == null) {
            loadFragment();
        } else {
            mFragments[FIRST] = findFragment(MainHomeFragment.class);
            mFragments[SECOND] = findFragment(ValtetroSecondFragment.class);
            mFragments[THIRD] = findFragment(ValtetroFourFragment.class);
        }
        // Must follow the fragment setup because the tab listener indexes mFragments directly.
        initView();

        // Reads the push device id from the BLE library's own SPUtil store, defaulting to an empty
        // string when none is stored, and registers it with NetAppManager.
        String aliDeviceId = (String)com.norbetro.ydbleapi.util.SPUtil.getInstance(MainActivity.this).get("ali_device_id", "");
        NetAppManager.getInstance().registerPushInfo(aliDeviceId, null);

        // Stores the phone's current location string under user_position on every creation.
        String userPosition = DingUtils.getPhoneCurrentLocation(MainActivity.this);
        SPUtil.getInstance(MainActivity.this).put("user_position", userPosition);
    }

    /**
     * Switches tabs through the Fragmentation base class, then reloads the fragment being shown.
     * Fragments are matched by their simple class name as a string, so renaming one of these
     * classes stops its refresh on tab switch without any compile error.
     */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        super.showHideFragment(showFragment, hideFragment);
        if (showFragment.getClass().getSimpleName().equals("NewValtetroFirstFragment")) {
            ((NewValtetroFirstFragment) showFragment).onRefresh(1);
        }
        if (showFragment.getClass().getSimpleName().equals("ValtetroSecondFragment")) {
            ((ValtetroSecondFragment) showFragment).onRefresh(1);
        }
        if (showFragment.getClass().getSimpleName().equals("ValtetroFourFragment")) {
            ((ValtetroFourFragment) showFragment).onRefresh();
        }

    }

    /**
     * Rebuilds the authorization queue from scratch on every resume: both queue lists are cleared
     * before the device list is fetched again, so a device still flagged for acceptance is offered
     * again after returning to this screen.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
        MyLogger.ddLog(TAG).e("MainActivity onResume");
        needAcceptUuids.clear();
        needAcceptDeviceInfos.clear();
        getUserDeviceList();
    }

    /**
     * Ends the page timing begun by onPageStart in onResume; the two calls are kept paired across
     * the lifecycle.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Appends every lock, sensor and cat camera whose accepted flag is 1 and whose UUID is not yet
     * queued, tagging them 102, 103 and 104 so showPopupWindow and acceptBleKey know which model
     * and endpoint to use. Example: two locks with flag 1 and one sensor with flag 0 add two
     * entries, and the first is shown after a one-second delay.
     */
    private void updateAcceptList() {
        // Takes the manager's lists directly, replacing the field references on every pass.
        lockInfos = mDeviceInfoManager.getmLockers();
        sensorInfos = mDeviceInfoManager.getmSensors();
        catCameraInfos = mDeviceInfoManager.getCatCameras();
        //门锁
        for (LockInfo lockInfo : lockInfos) {
            MyLogger.ddLog(TAG).e("uuid:" + lockInfo.getUuid() + "lockInfo accept:" + lockInfo.getAccepted());
            // The UUID check keeps a device from being queued twice when the list loads again
            // while it is still pending.
            if (lockInfo.getAccepted() == 1 && !needAcceptUuids.contains(lockInfo.getUuid())) {
                DeviceBaseInfo deviceInfo = new DeviceBaseInfo();
                deviceInfo.setDeviceType("102");
                deviceInfo.setDeviceObj(lockInfo);
                needAcceptDeviceInfos.add(deviceInfo);
                //拿到uuid 存起来
                needAcceptUuids.add(lockInfo.getUuid());
            }
        }
        //检测器
        for (SensorInfo sensorInfo : sensorInfos) {
            MyLogger.ddLog(TAG).e("uuid:" + sensorInfo.getUuid() + "sensorInfo accept:" + sensorInfo.getAccepted());
            if (sensorInfo.getAccepted() == 1 && !needAcceptUuids.contains(sensorInfo.getUuid())) {
                DeviceBaseInfo deviceInfo = new DeviceBaseInfo();
                deviceInfo.setDeviceType("103");
                deviceInfo.setDeviceObj(sensorInfo);
                needAcceptDeviceInfos.add(deviceInfo);
                //拿到uuid 存起来
                needAcceptUuids.add(sensorInfo.getUuid());
            }
        }

        //猫眼
        for (CatCameraInfo cateyeInfo : catCameraInfos) {
            MyLogger.ddLog(TAG).e("uuid:" + cateyeInfo.getUuid() + "catCameraInfo accept:" + cateyeInfo.getAccepted());
            if (cateyeInfo.getAccepted() == 1 && !needAcceptUuids.contains(cateyeInfo.getUuid())) {
                DeviceBaseInfo deviceInfo = new DeviceBaseInfo();
                deviceInfo.setDeviceType("104");
                deviceInfo.setDeviceObj(cateyeInfo);
                needAcceptDeviceInfos.add(deviceInfo);
                //拿到uuid 存起来
                needAcceptUuids.add(cateyeInfo.getUuid());
            }
        }
        //显示授权需要的界面
        MyLogger.ddLog(TAG).e("needAcceptDeviceInfos.size():" + needAcceptDeviceInfos.size());
        if (needAcceptDeviceInfos.size() > 0) {
            // The head is captured now, so the delayed popup shows this entry even if the queue
            // changes during the second; onDestroy removes this runnable if it has not yet run.
            final DeviceBaseInfo needAcceptDeviceInfo = needAcceptDeviceInfos.get(0);
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(null, needAcceptDeviceInfo);
                }
            }, 1000);

        }

    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return super.onCreateFragmentAnimator();
    }

    private void initView() {
        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);

        // Tab order must match the mFragments slots, home at 0, devices at 1 and the user page at
        // 2, because the listener uses tab positions as array indexes.
        mBottomBar.addItem(new BottomBarTab(this, R.mipmap.icon_home_grey, R.mipmap.icon_home_color, "首页"))
                .addItem(new BottomBarTab(this, R.mipmap.icon_device_grey, R.mipmap.icon_device_color, "设备"))
                .addItem(new BottomBarTab(this, R.mipmap.icon_user_grey, R.mipmap.icon_user_color, "我的"));

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // position and prePosition are used directly as indexes into mFragments.
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                SupportFragment currentFragment = mFragments[position];
                int count = currentFragment.getChildFragmentManager().getBackStackEntryCount();
            }
        });
    }


    @Override
    public void onBackPressedSupport() {
        // Gives any MainHomeFragment held by the fragment manager the first chance to consume the
        // back press; only when none returns true does the default handling run.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainHomeFragment) {
                // 如果MainHomeFragment的回退事件已处理,则不执行
                if (((MainHomeFragment) fragment).onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            unregisterReceiver(broadcastReceiver);
        }
        unregisterReceiver(mNetworkChangeBroadcastReceiver);
        // Dismissing here keeps the popup window from outliving the activity.
        if (popupWindow != null)
            popupWindow.dismiss();
        // Drops pending handler messages and the delayed popup runnable so none of them runs
        // against a destroyed activity.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    public void openUserSet() {
        Intent intent = new Intent(this, UserSettingActivity.class);
        // Starts the settings screen for a result with request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * 获取app的密钥
     */
    void getSecret() {
        MyLogger.ddLog("111").e("getSecret");

        // When getGeneralParam returns null, no request is sent and the BLE library never receives
        // a secret from this call.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null)
            return;
        MyLogger.ddLog("111").e("getSecretv params:" + params.toString());

        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onWrong(int errorCode, String errorString) {

            }

            @Override
            public void onSuccess(java.lang.Object... obj) {
                // The secret is the second callback argument; it is passed to YDBleManager only on
                // devices with Bluetooth LE. onWrong and onError ignore failures, so there is no
                // retry.
                final String cryptSecret = (String) obj[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("111").e("cryptSecret set");
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
            }
        });

    }


    /**
     * 弹出窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showPopupWindow(View parent, final DeviceBaseInfo deviceBaseInfo) {
        // Inflates a fresh prompt for one queued device: the owner's name and the device nickname
        // fill the two text views, and both buttons send the device UUID, the signed-in user's
        // name and the type tag to acceptBleKey or refuseBleKey.
        View contentView = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.accepted_blekey_layout, null);
        TextView tv_master_name = (TextView) contentView.findViewById(R.id.tv_master_name);
        TextView tv_lock_name = (TextView) contentView.findViewById(R.id.tv_lock_name);
        if (deviceBaseInfo.getDeviceType() == "102") {
            final LockInfo lockInfo = (LockInfo) deviceBaseInfo.getDeviceObj();
            tv_master_name.setText(lockInfo.getMaster());
            tv_lock_name.setText(lockInfo.getSettings().getNickname());
            Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A click only sends the request; the popup is dismissed later from
                    // handleMessage when the result arrives.
                    acceptBleKey(lockInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });

            Button btn_refuse = (Button) contentView.findViewById(R.id.btn_refuse);
            btn_refuse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refuseBleKey(lockInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });
        } else if (deviceBaseInfo.getDeviceType() == "103") {
            final SensorInfo sensorInfo = (SensorInfo) deviceBaseInfo.getDeviceObj();
            tv_master_name.setText(sensorInfo.getMaster());
            tv_lock_name.setText(sensorInfo.getSettings().getNickname());
            Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    acceptBleKey(sensorInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });

            Button btn_refuse = (Button) contentView.findViewById(R.id.btn_refuse);
            btn_refuse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    refuseBleKey(sensorInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });
        } else if (deviceBaseInfo.getDeviceType() == "104") {
            final CatCameraInfo catCameraInfo = (CatCameraInfo) deviceBaseInfo.getDeviceObj();
            tv_master_name.setText(catCameraInfo.getMaster());
            tv_lock_name.setText(catCameraInfo.getSettings().getNickname());
            Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    acceptBleKey(catCameraInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });

            Button btn_refuse = (Button) contentView.findViewById(R.id.btn_refuse);
            btn_refuse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refuseBleKey(catCameraInfo.getUuid(), GlobalParam.mUserInfo.getName(), deviceBaseInfo.getDeviceType());
                }
            });
        }

        // The constructor's focusable flag is overridden just below by setFocusable(false), and
        // outside touches are turned off, so a tap outside does not dismiss the prompt; in this
        // class it is closed only from handleMessage and onDestroy.
        popupWindow = new PopupWindow(
                contentView, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Anchored to the top edge of this activity's decor view with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }


    /**
     * 获取设备列表
     */
    private void getUserDeviceList() {
        // Requests the full device list with detail set to 1; a null parameter set means no
        // request, so the cache and the prompt queue stay as they were.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/device");
        if (params == null)
            return;
        params.put("detail","1");
        HttpMethods.getUserDeviceList(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onWrong(int errorCode, String errorString) {

            }

            @Override
            public void onSuccess(Object... obj) {
                // The callback arguments are positional: locks, centers, state records, sensors
                // and cat cameras at indexes 0 to 4.
                ArrayList<LockInfo> lockInfos = (ArrayList<LockInfo>) obj[0];
                ArrayList<CenterInfo> centerInfos = (ArrayList<CenterInfo>) obj[1];
                ArrayList<DeviceStates> deviceStates = (ArrayList<DeviceStates>) obj[2];
                ArrayList<SensorInfo> sensorInfos = (ArrayList<SensorInfo>) obj[3];
                ArrayList<CatCameraInfo> catCameraInfos = (ArrayList<CatCameraInfo>) obj[4];

                // Each state record is matched to a model by case-insensitive UUID, and its online
                // flag, power, parent and, for locks, lock status are copied onto that model.
                // Example: a lock with UUID AB12 and a state record with ab12 match, so the lock
                // takes that record's power value.
                for (int i = 0; i < lockInfos.size(); i++) {
                    for (int j = 0; j < deviceStates.size(); j++) {
                        if (lockInfos.get(i).getUuid().equalsIgnoreCase(deviceStates.get(j).getUuid())) {
                            // A lock arriving without hardware info keeps the value from the
                            // cached copy; this must run before replaceLockList below overwrites
                            // the cache.
                            if (lockInfos.get(i).getHardwareInfo() == null) {
                                com.norbetro.valtetro.Manager.DeviceInfoManager deviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(MainActivity.this);
                                LockInfo tmpLockerInfo = deviceInfoManager.getLockerInfo(lockInfos.get(i).getUuid());
                                if (tmpLockerInfo != null) {
                                    lockInfos.get(i).setHardwareInfo(tmpLockerInfo.getHardwareInfo());
                                }
                            }
                            //根据请求到的设备状态信息在进行修正列表数据
                            lockInfos.get(i).setOnoff_line(deviceStates.get(j).getOnoff_line());
                            lockInfos.get(i).setPower(deviceStates.get(j).getPower());
                            lockInfos.get(i).setLockStatus(deviceStates.get(j).getLocker_status());
                            lockInfos.get(i).setParent(deviceStates.get(j).getParent());
                        }
                    }
                }
                for (int i = 0; i < sensorInfos.size(); i++) {
                    for (int j = 0; j < deviceStates.size(); j++) {
                        if (sensorInfos.get(i).getUuid().equalsIgnoreCase(deviceStates.get(j).getUuid())) {
                            //根据请求到的设备状态信息在进行修正列表数据
                            sensorInfos.get(i).setOnoff_line(deviceStates.get(j).getOnoff_line());
                            sensorInfos.get(i).setPower(deviceStates.get(j).getPower());
                            sensorInfos.get(i).setParent(deviceStates.get(j).getParent());
                        }
                    }
                }
                // Centers take only the online flag from their state record; a null center list
                // skips the merge and is still passed to replaceCenterList.
                if (centerInfos != null) {
                    for (int i = 0; i < centerInfos.size(); i++) {
                        for (int j = 0; j < deviceStates.size(); j++) {
                            if (centerInfos.get(i).getUuid().equalsIgnoreCase(deviceStates.get(j).getUuid())) {
                                //根据请求到的设备状态信息在进行修正列表数据
                                centerInfos.get(i).setOnoff_line(deviceStates.get(j).getOnoff_line());
                            }
                        }
                    }
                }
                for (int i = 0; i < catCameraInfos.size(); i++) {
                    for (int j = 0; j < deviceStates.size(); j++) {
                        if (catCameraInfos.get(i).getUuid().equalsIgnoreCase(deviceStates.get(j).getUuid())) {
                            //猫眼的在线状态固定设为3
                            catCameraInfos.get(i).setOnoff_line(3L);
                            catCameraInfos.get(i).setPower(deviceStates.get(j).getPower());
                            catCameraInfos.get(i).setParent(deviceStates.get(j).getParent());
                        }

                    }
                }

                // 更新设备列表
                mDeviceInfoManager.replaceLockList(lockInfos);
                mDeviceInfoManager.replaceCenterList(centerInfos);
                mDeviceInfoManager.replaceSensorList(sensorInfos);
                mDeviceInfoManager.replaceCatCameraList(catCameraInfos);
                // Collects the UUIDs of the locks just stored so the stored BLE keys can be
                // checked against the current lock set.
                ArrayList<String> mylockerUuids = new ArrayList<String>();
                for (int i = 0; i < lockInfos.size(); i++) {
                    mylockerUuids.add(lockInfos.get(i).getUuid());
                }
                if (mBleDeviceInfoManager != null) {
                    //检查app中的蓝牙钥匙
                    ArrayList<BleKeyInfo> bleKeys = mBleDeviceInfoManager.getmBleKeyList();
                    // A stored BLE key whose UUID is not among the listed locks is cleared from
                    // the BLE manager.
                    for (int i = 0; i < bleKeys.size(); i++) {
                        //如果蓝牙钥匙不在发来的门锁uuid列表里面就清除蓝牙钥匙
                        if (!mylockerUuids.contains(bleKeys.get(i).getUuid())) {
                            String uuid = bleKeys.get(i).getUuid();
                            mBleDeviceInfoManager.clearUpBleKey(uuid);
                            MyLogger.ddLog(TAG).e("清除blekey:" + uuid);
                        }
                    }
                }

                // Sent only after the cache is replaced, so handleMessage's updateAcceptList and
                // initAdvertisementInfo read the new lists.
                mUIHandler.sendEmptyMessage(UI_MSG_GET_DEVICE_LIST_SUCCESS);
                //添加友盟统计
                if (lockInfos.size() > 0) {
                    MobclickAgent.onEvent(MainActivity.this, "catpeople");
                }
                if (catCameraInfos.size() > 0) {
                    MobclickAgent.onEvent(MainActivity.this, "lockpeople");

                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
            }
        });
    }


    /**
     * 接收授权功能
     */
    private void acceptBleKey(final String uuid, String userkey, final String deviceType) {

        // Each type tag selects its own endpoint; a tag other than 102, 103 or 104 sends no
        // request and the popup stays open.
        if (deviceType.equalsIgnoreCase("102")) {
            //门锁接受授权
            GlobalParam.gHttpMethod.accept(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    // Server-side failure: the error text travels as msg.obj to the handler, which
                    // shows it and closes the popup.
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    // Only result 0 advances the queue and posts an Author event with its flag set
                    // to true; any other result sends no message, so the popup stays open.
                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        mUIHandler.sendEmptyMessage(UI_MSG_ACCEPT_SUCCESS);
                        Author author = new Author();
                        author.setAuthur(true);
                        EventBus.getDefault().post(author);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    // Transport failure: the handler shows a network toast but leaves the popup
                    // and the queue unchanged.
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        } else if (deviceType.equalsIgnoreCase("103")) {
            //检测器接受授权
            GlobalParam.gHttpMethod.acceptSensor(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        mUIHandler.sendEmptyMessage(UI_MSG_ACCEPT_SUCCESS);
                        Author author = new Author();
                        author.setAuthur(true);
                        EventBus.getDefault().post(author);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        } else if (deviceType.equalsIgnoreCase("104")) {
            //猫眼接受授权
            GlobalParam.gHttpMethod.acceptCatCamera(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        // Cat cameras also request their device login password for this UUID
                        // before the shared success handling.
                        HttpRequestUtils.getCatCameraDeviceLoginPassword(MainActivity.this, uuid);
                        mUIHandler.sendEmptyMessage(UI_MSG_ACCEPT_SUCCESS);
                        Author author = new Author();
                        author.setAuthur(true);
                        EventBus.getDefault().post(author);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        }
    }

    /**
     * 拒绝授权
     */
    private void refuseBleKey(String uuid, String userkey, String deviceType) {

        // Mirrors acceptBleKey with the refuse endpoints; success sends UI_MSG_REFUSE_SUCCESS and
        // posts no Author event.
        if (deviceType.equalsIgnoreCase("102")) {
            //门锁拒绝授权
            GlobalParam.gHttpMethod.refuse(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        mUIHandler.sendEmptyMessage(UI_MSG_REFUSE_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        } else if (deviceType.equalsIgnoreCase("103")) {
            //检测器拒绝授权
            GlobalParam.gHttpMethod.refuseSensor(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        mUIHandler.sendEmptyMessage(UI_MSG_REFUSE_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        } else if (deviceType.equalsIgnoreCase("104")) {
            //猫眼拒绝授权
            GlobalParam.gHttpMethod.refuseCatCamera(MainActivity.this, uuid, userkey, new HttpInterface.GeneralCallback() {

                @Override
                public void onWrong(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = UI_MSG_ACCEPT_OR_REFUSE_WRONG;
                    msg.obj = errorString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(java.lang.Object... obj) {

                    int result = ((Integer) obj[0]).intValue();
                    if (result == 0) {
                        mUIHandler.sendEmptyMessage(UI_MSG_REFUSE_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    mUIHandler.sendEmptyMessage(UI_MSG_NET_PROBLEM);
                }
            });
        }
    }

    /**
     * Adds the home, device and "mine" fragments as roots in fl_container, showing the home one.
     */
    private void loadFragment() {
        mFragments[FIRST] = MainHomeFragment.newInstance();
        mFragments[SECOND] = ValtetroSecondFragment.newInstance();
        mFragments[THIRD] = ValtetroFourFragment.newInstance();
        // FIRST is the index of the fragment shown at start; the other roots are added hidden in
        // the same container.
        loadMultipleRootFragment(R.id.fl_container, FIRST, mFragments[FIRST], mFragments[SECOND], mFragments[THIRD]);
    }

    private void registerNetWorkChange() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeBroadcastReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to the first visible fragment and stops there; the request-code
        // handling below runs only when no fragment is visible.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }

            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Code 18 counts as granted only if the array is non-empty and every entry is granted.
        // Example: results GRANTED, DENIED stop the loop at index 1 and show the failure toast; an
        // empty array, as after a cancelled dialog, skips the loop but fails the length check, so
        // the failure toast shows as well.
        switch (requestCode) {
            case 18:
                boolean has_permission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d("jzhao", permissions[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        has_permission = false;
                        break;
                    }
                }
                if (grantResults.length > 0 && has_permission) {
                    Toast.makeText(MainActivity.this, "授权成功", Toast.LENGTH_LONG).show();
                    Log.i("saveUserIcon", "3");
                } else {
                    Toast.makeText(MainActivity.this, "很抱歉，本应用没有得到授权，不能正确运行，请授权后再使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Slot indexes into mFragments, equal to the bottom-bar tab positions.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;

    /**
     * Builds one sn-and-model entry per cached lock, cat camera, center and sensor, in that order,
     * skipping any list that is null, then serializes them with Gson and requests advertisements
     * for the signed-in user's phone number. Example: one lock and one center give a two-element
     * JSON array with the lock first.
     */
    private void initAdvertisementInfo() {
        List<DeviceAdvertiseInfo> deviceAdvertiseInfos = new ArrayList<>();
        List<LockInfo> lockInfoList = mDeviceInfoManager.getmLockers();
        List<CatCameraInfo> catCameraInfoList = mDeviceInfoManager.getCatCameras();
        List<CenterInfo> centerInfoList = mDeviceInfoManager.getmCenters();
        List<SensorInfo> sensorInfoList = mDeviceInfoManager.getmSensors();
        //门锁
        if(lockInfoList!=null) {
            for (int i = 0; i < lockInfoList.size(); i++) {
                DeviceAdvertiseInfo deviceAdvertiseInfo = new DeviceAdvertiseInfo();
                deviceAdvertiseInfo.setSn(lockInfoList.get(i).getSn());
                deviceAdvertiseInfo.setDeviceType(lockInfoList.get(i).getModel());
                deviceAdvertiseInfos.add(deviceAdvertiseInfo);
            }
        }
        //猫眼
        if(catCameraInfoList!=null) {
            for (int i = 0; i < catCameraInfoList.size(); i++) {
                DeviceAdvertiseInfo deviceAdvertiseInfo = new DeviceAdvertiseInfo();
                deviceAdvertiseInfo.setSn(catCameraInfoList.get(i).getSn());
                deviceAdvertiseInfo.setDeviceType(catCameraInfoList.get(i).getModel());
                deviceAdvertiseInfos.add(deviceAdvertiseInfo);
            }
        }
        //网关
        if(centerInfoList!=null) {
            for (int i = 0; i < centerInfoList.size(); i++) {
                DeviceAdvertiseInfo deviceAdvertiseInfo = new DeviceAdvertiseInfo();
                deviceAdvertiseInfo.setSn(centerInfoList.get(i).getSn());
                deviceAdvertiseInfo.setDeviceType(centerInfoList.get(i).getModel());
                deviceAdvertiseInfos.add(deviceAdvertiseInfo);
            }
        }
        //传感器
        if(sensorInfoList!=null) {
            for (int i = 0; i < sensorInfoList.size(); i++) {
                DeviceAdvertiseInfo deviceAdvertiseInfo = new DeviceAdvertiseInfo();
                deviceAdvertiseInfo.setSn(sensorInfoList.get(i).getSn());
                deviceAdvertiseInfo.setDeviceType(sensorInfoList.get(i).getModel());
                deviceAdvertiseInfos.add(deviceAdvertiseInfo);
            }
        }
        // An empty cache still produces a request, carrying an empty JSON array.
        String deviceList = GlobalParam.mGson.toJson(deviceAdvertiseInfos);
        HttpRequestUtils.getAdvertisementList(MainActivity.this, GlobalParam.mUserInfo.getPhone(), deviceList);
    }
}
