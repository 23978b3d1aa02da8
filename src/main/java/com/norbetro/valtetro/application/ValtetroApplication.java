/*
 * Sets up the app process at startup. It installs the default EventBus, wires HTTP error handlers
 * that clear the stored login, and, in the main process only, starts image loading, crash capture,
 * customer-service, push and analytics SDKs. It also plugs native page navigation into the React
 * Native host. The static mInstance and mContext are set in onCreate, so getInstance and
 * getContext return null until then. Push and analytics registration run at startup only when the
 * stored "privacy_policies" flag is false; otherwise registerPush must be called later, and it
 * also runs initTripartiteSDK.
 */
package com.norbetro.valtetro.application;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.facebook.react.bridge.ReadableMap;
import com.valtetro.rnsdk.MainApplication;
import com.valtetro.rnsdk.activity.ReactNativeNewActivity;
import com.valtetro.rnsdk.rnbridge.HostModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.NativeEventHelper;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.manager.impl.NetAppManager;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.util.HttpApi;
import com.m7.imkfsdk.utils.faceutils.FaceConversionUtil;
import com.moor.imkf.utils.YKFUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.commonsdk.UMConfigure;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.ui.activity.AddDeviceActivity;
import com.norbetro.valtetro.ui.activity.FeedbackActivity;
import com.norbetro.valtetro.ui.activity.LogoutServerActivity;
import com.norbetro.valtetro.utils.CrashUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.gestureUtils.LockPatternUtils;

import me.yokeyword.sample.EventBusIndex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.ArrayList;
import java.util.List;

public class ValtetroApplication extends MainApplication {
    private final static String TAG = ValtetroApplication.class.getName();

    /**
     * Set in onCreate and never cleared; read through getInstance, including from the worker
     * thread started in onCreate.
     */
    private static ValtetroApplication mInstance;
    private static Context mContext;
    public List<Activity> activityList = new ArrayList<Activity>();
    public static boolean isKFSDK = false;
    private LockPatternUtils mLockPatternUtils;
    /**
     * Holds the Bluetooth device for other components; resetToDefaults sets it back to null.
     */
    public BluetoothDevice device;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The generated index lets EventBus look up subscriber methods without reflection;
            // installDefaultEventBus throws if a default bus already exists, and the catch
            // swallows that so startup continues.
            EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
        } catch (EventBusException alreadyInstalled) {
            // the process keeps one default bus
        }
        // Assigned before any SDK setup below, because code such as the face-text thread reaches
        // the app through getInstance.
        mInstance = this;
        mContext = this;
        mLockPatternUtils = new LockPatternUtils(this);
        NewPrivacyManager.init(this);

        // HttpApi calls this when a request reports an invalid access token, and it may call it
        // more than once. isLogin is read before the user bean is replaced, so a later call reads
        // the new bean rather than the expired one.
        HttpApi.getInstance().setNetErrMainHandler(new HttpApi.NetErrMainHandler() {
            @Override
            public void onAccessTokenInvalid() {
                boolean isLogin = GlobalParam.mUserInfo.isLogin();
                // Clears the saved login and swaps in a new UserInfoBean, dropping the expired
                // token from both storage and memory.
                SPUtil.getInstance(getApplicationContext()).put("loginInfo", "");
                GlobalParam.mUserInfo = new UserInfoBean();

                Activity currentAct = ValtetroApplication.this.getCurrentActivity();
                Logger.getInstance().i(TAG, "生命周期回调排查", "Application access_token 失效了", "是否 失效后的第一次回调:"+isLogin,"当前前台Activity是"+(currentAct == null ? "null" : currentAct.getClass().getSimpleName()));

                // Restarts only when the session was live and the RN main activity is in front.
                // With isLogin true and some other activity in front, state is cleared without any
                // navigation; a null currentAct fails instanceof, so nothing starts.
                if (isLogin && currentAct instanceof MainActivityFrameLayoutRn) {
                    //  重新走一遍启动流程
                    Intent intent = new Intent(currentAct, MainActivityFrameLayoutRn.class);
                    currentAct.startActivity(intent);
                }
            }
        });


        String curProcessName = getProcessName();
        // Only the process named "com.lockin.valtetro" runs this block. Any other process of the app
        // skips it but still gets the HTTP handlers and the React Native setup.
        if (TextUtils.equals(curProcessName, "com.lockin.valtetro")) {

            // ImageLoader must be initialized before any display call, so it is set up first in
            // the main process.
            initImageLoader();
            CrashUtils.instance().init(getApplicationContext());
            YKFUtils.init(this);//初始化

            // Loading the face text reads files, so it runs on its own thread and does not block
            // startup; getInstance is already non-null here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(getInstance());
                }
            }).start();

            // 初始化云推送通道
            PushServiceFactory.init(this);
            // Only pre-initializes analytics here; the full init runs in initTripartiteSDK,
            // reached through registerPush.
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "lockin");

            // The flag defaults to true when absent, so a fresh install skips registration here;
            // once it is stored as false, each main-process start registers push and analytics.
            if (!(boolean) SPUtil.getInstance(this).get("privacy_policies", true)) {
                registerPush();
            }
        }

        // Runs in every process: HttpManager passes the server message, and DingUtils shows the
        // re-login hint using the application context.
        HttpManager.setLoginInvalid(new HttpManager.LoginInvalid() {
            @Override
            public void onHintRelogin(String errMsg) {
                DingUtils.hintReLogin(getApplicationContext(), errMsg);
            }
        });

        // Called last, after the statics and both HTTP handlers are in place.
        initRnEnvironment();
    }

    @Override
    public void recreateReactNativeHost() {
        // After the parent recreates the host, initRnEnvironment reinstalls the event helper, the
        // page jumper and RnBundleManager so they are set up again.
        super.recreateReactNativeHost();

        Logger.getInstance().d("生命周期回调排查", "recreateReactNativeHost");

        initRnEnvironment();
    }

    /**
     * Each callback resolves getCurrentActivity at call time rather than capturing one, so it acts
     * on whichever activity is in front when RN calls it. Most callbacks call startActivity on
     * that activity directly, so they need a non-null foreground activity.
     */
    public void initRnEnvironment(){
        NativeEventHelper.init(this);

        //  Rn组件和Android宿主之间对接的工具
        HostModule.setJumper(new HostModule.ClientPageJumper() {
            @Override
            public void openCameraScanPage() {
                Toast.makeText(getCurrentActivity(), "暂不支持扫码", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void openBleDeviceScanPage() {
                Activity currentActivity = getCurrentActivity();
                Intent intent1 = new Intent(currentActivity, AddDeviceActivity.class);
                currentActivity.startActivity(intent1);
            }

            @Override
            public void openWebview(String url, ReadableMap options) {
                Activity currentActivity = getCurrentActivity();
                Intent intent = new Intent(currentActivity, NewWebViewActivity.class);
                String type = options.getString("type");
                // Only "cloud_service" and "privacy" add extras; any other type opens
                // NewWebViewActivity with no type or url extra.
                switch (type){
                    case "cloud_service":
                        intent.putExtra("type", NewWebViewActivity.TYPE_CLOUD_SERVICE);
                        intent.putExtra("url", url);
                        // The token is read when the page is opened, so it reflects the current
                        // GlobalParam.mUserInfo, not the state at setup time.
                        String access_token = GlobalParam.mUserInfo.getAccessToken();
                        intent.putExtra("access_token", access_token);
                        intent.putExtra("uuid", options.getString("uuid"));

                        intent.putExtra("access_id", "YOUR_ACCESS_ID");
                        intent.putExtra("access_key", "YOUR_ACCESS_KEY");
                        break;
                    case "privacy":
                        intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
                        intent.putExtra("url", url);
                        intent.putExtra("downloadUrl", options.getString("downloadUrl"));
                        intent.putExtra("title", options.getString("title"));
                        break;
                }

                currentActivity.startActivity(intent);
            }

            @Override
            public void openLogoutPage() {
                Activity currentActivity = getCurrentActivity();
                Intent privacyPolicySignOffIntent = new Intent(currentActivity, LogoutServerActivity.class);
                Bundle bundle = new Bundle();
                // Uses the device currently held by RnBundleManager; its uuid, sn, model and
                // nickname go out as string extras, with logoutPage fixed at "2".
                CommonDevice curDevice = RnBundleManager.getInstance().getCurrentDevice();
                bundle.putString("logoutPage", "2");
                bundle.putString("privacy_policy_uuid",
                        curDevice.getUuid());
                bundle.putString("privacy_policy_sn",
                        curDevice.getSn());
                bundle.putString("privacy_policy_model", curDevice.getModel());

                bundle.putString("device_name", curDevice.getNickname());
                privacyPolicySignOffIntent.putExtras(bundle);
                currentActivity.startActivity(privacyPolicySignOffIntent);
            }

            @Override
            public void openFeedbackPage(String deviceModel) {
                Activity currentActivity = getCurrentActivity();
                Intent intent = new Intent(currentActivity, FeedbackActivity.class);
                intent.putExtra("deviceModel", deviceModel);
                currentActivity.startActivity(intent);
            }

            @Override
            public void toastOnHomePage(String msg){
                Activity currentActivity = getCurrentActivity();
                // Only the two RN host activity types expose showToast; on any other foreground
                // activity the message is dropped.
                if(currentActivity instanceof MainActivityFrameLayoutRn){
                    ((MainActivityFrameLayoutRn) currentActivity).showToast(msg);
                }else if(currentActivity instanceof ReactNativeNewActivity){
                    ((ReactNativeNewActivity) currentActivity).showToast(msg);
                }
            }

            @Override
            public void setSysBarColor(String color){
                Activity currentActivity = getCurrentActivity();
                // The color string is passed through as given, and only when
                // ReactNativeNewActivity is in front; otherwise the call does nothing.
                if(currentActivity instanceof ReactNativeNewActivity){
                    ((ReactNativeNewActivity) currentActivity).setSysStatusBarColor(color);
                }
            }
        });

        //  日常使用Rn管理工具类的初始化
        RnBundleManager.getInstance().init(this);
    }

    /**
     * 图片加载配置
     */
    public void initImageLoader() {
        StorageUtils.getOwnCacheDirectory(this, "data"); // 获取到缓存的目录地址
        // The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes, with decoded images
        // capped at 480x800. The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes in at most
        // 100 files named by MD5. Three loader threads run FIFO at one below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                // 缓存文件的设置
                .discCacheSize(50 * 1024 * 1024) // 缓存cache的总大小
                .discCacheFileCount(100) // 缓存的文件数量
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 用MD5生成缓存文件名
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // Applies the config to the process-wide ImageLoader singleton.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static ValtetroApplication getInstance() {
        return mInstance;
    }

    /**
     * Same instance as getInstance, typed as Context; null before onCreate.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Created once in onCreate, so every caller shares one instance.
     */
    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * 重置所有活动的对象
     */
    public void resetToDefaults() {
        // Clears only device; all other fields keep their values.
        device = null;
    }

    /**
     * 注册推送
     */
    public void registerPush(){

        // Initializes the push factory again with the application context, so this method does not
        // depend on the onCreate path, which only initializes it in the main process.
        PushServiceFactory.init(getApplicationContext());
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration is asynchronous. onSuccess stores the push device id under "ali_device_id"
        // and sends it to the server through NetAppManager, while onFailed only logs the error
        // code and message.
        pushService.register(getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                MyLogger.ddLog(TAG).d("init cloudchannel success response："+response);
                MyLogger.ddLog(TAG).d("cloudchannel device id："+pushService.getDeviceId());

                SPUtil.getInstance(getApplicationContext()).put("ali_device_id",
                        pushService.getDeviceId());

                String loginInfo = (String) SPUtil.getInstance(getApplicationContext()).get("loginInfo", "");
                NetAppManager.getInstance().registerPushInfo(pushService.getDeviceId(), null);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                MyLogger.ddLog(TAG).d("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 小米通道
        MiPushRegister.register(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 华为通道
        HuaWeiRegister.register(this);
        // 荣耀通道
        HonorRegister.register(this);
        // vivo通道
        VivoRegister.register(getApplicationContext());
        // OPPO通道
        OppoRegister.register(getApplicationContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        // Full analytics init is tied to push registration, so both happen only once registerPush
        // runs.
        initTripartiteSDK();
    }

    /**
     * 三方SDK初始化
     */
    public void initTripartiteSDK() {
        //初始化友盟SDK
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "lockin", UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
