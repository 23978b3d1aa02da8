/*
 * Routes requests to open React Native screens so that the shared React context is created, or
 * refreshed for a new device, before an activity is shown. Each start method builds a bundle,
 * queues it in RnParamPile and records it as the last bundle. It then either starts the activity
 * at once or defers the start to a CreateRnCallback passed to initBaseBundle. initBaseBundle
 * either copies the device config into DeviceInfo and creates the context in the background,
 * finishing through the instance listener, or sends the device fields to JavaScript and finishes
 * through the refresh callback. The two creation flags and the last config are shared by all these
 * paths, and init must run first because initBaseBundle reads mApplication.
 */
package com.norbetro.valtetro.newui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.valtetro.rnsdk.IRnBundleManager;
import com.valtetro.rnsdk.activity.ReactNativeNewActivity;
import com.valtetro.rnsdk.activity.RnParamPile;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.rnbridge.BundleControlModule;
import com.valtetro.rnsdk.utils.DeviceInfo;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.NativeEventHelper;
import com.valtetro.ydservice.entity.CommonDevice;

import java.util.HashMap;

/**
 * Singleton: the private constructor leaves getInstance as the only way to obtain the instance.
 */
public class RnBundleManager implements IRnBundleManager {
    private static final String TAG = "RnBundleManager";
    /**
     * Maps a device model to a bundle name. It is filled in the static block and read by
     * getBundleNameByModel, which returns "demo" for any model missing here.
     */
    public static final HashMap<String, String> sModelToBundleNameMap = new HashMap<String, String>();

    private RnBundleManager() {
    }

    public static RnBundleManager getInstance() {
        return RnBundleManagerHolder.mInstance;
    }

    /**
     * mInstance is built when this holder class is first initialized, which the JVM does once, on
     * the first getInstance call.
     */
    public static class RnBundleManagerHolder {
        private static RnBundleManager mInstance = new RnBundleManager();
    }

    private Application mApplication;

    /**
     * True from the moment initBaseBundle starts a creation or refresh until the context listener
     * or the refresh callback clears it. While it is true, both start methods show a toast and
     * return without queuing their bundle.
     */
    private volatile boolean isCreatingRnContext;
    /**
     * Set only by the context listener once the first context is ready. Start calls with a null
     * config use it to choose between creating the context and launching at once.
     */
    private boolean mHasCreateRnContext;

    /**
     * Holds the callback of the request in flight and is cleared after completion, so a later
     * context event does not call it again.
     */
    private volatile CreateRnCallback mRnCallback;

    private RnBundle mLastRnBundle;
    /**
     * The config the context was last built or refreshed with. Start methods compare new configs
     * against it, and initBaseBundle reuses it when given null.
     */
    private RnBaseBundleInitConfig mLastBaseConfig;

    public interface CreateRnCallback {
        void onGoing();

        void onCompleted();
    }

    /**
     * Device description handed to the React context. Only uuid, mac and model take part in
     * equals, so configs that differ only in name, bind time, identifier or device count as the
     * same device.
     */
    public static class RnBaseBundleInitConfig {

        public CommonDevice device = null;
        // 设备名称
        public String device_name = "";
        // 设备UUID
        public String device_uuid = "";
        // 设备MAC
        public String device_mac = "";
        // 设备型号
        public String device_model = "";
        //绑定时间
        public long bindtime = -1;
        /**
         * When these fields are left unset, the -1 defaults of bindtime and identifier are copied
         * into DeviceInfo unchanged.
         */
        public int identifier = -1;

        public RnBaseBundleInitConfig() {
        }

        public RnBaseBundleInitConfig(String deviceUUid, String mac, String model) {
            device_uuid = deviceUUid;
            device_mac = mac;
            device_model = model;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            // Example: two configs ("u1", "m1", "X") with different bindtime compare equal, so a
            // start method launches directly without refreshing the context.
            if (obj instanceof RnBaseBundleInitConfig) {
                RnBaseBundleInitConfig objConfig = (RnBaseBundleInitConfig) obj;
                return device_uuid.equals(objConfig.device_uuid)
                        && device_model.equals(objConfig.device_model)
                        && device_mac.equals(objConfig.device_mac);
            }

            return false;
        }

        @Override
        public String toString() {
            return "RnBaseBundleInitConfig{" +
                    "device=" + device +
                    ", device_name='" + device_name + '\'' +
                    ", device_uuid='" + device_uuid + '\'' +
                    ", device_mac='" + device_mac + '\'' +
                    ", device_model='" + device_model + '\'' +
                    ", bindtime=" + bindtime +
                    ", identifier=" + identifier +
                    '}';
        }
    }

    /**
     * Runs when React finishes initializing a context. It completes and drops the pending
     * callback, clears the in-progress flag and marks the context as created, which lets later
     * null-config start calls launch directly.
     */
    private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener =
            new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    Logger.getInstance().i("生命周期回调排查", "ReactNativeDebug", "onReactContextInitialized");
                    if (mRnCallback != null) {
                        mRnCallback.onCompleted();
                    }
                    mRnCallback = null;
                    isCreatingRnContext = false;
                    mHasCreateRnContext = true;
                }
            };

    static {
        // Both models share the "amgpro" bundle.
        sModelToBundleNameMap.put("XMZNMST05YD", "amgpro");
        sModelToBundleNameMap.put("XFCL301", "amgpro");
    }

    /**
     * Stores the application, resets all state and registers the listener on the host's
     * ReactInstanceManager. The application must implement ReactApplication, or the cast fails.
     */
    @Override
    public void init(Application application) {
        Logger.getInstance().d("生命周期回调排查", "RnBundleManager init");
        mApplication = application;
        isCreatingRnContext = false;
        mLastBaseConfig = null;
        mHasCreateRnContext = false;

        ((ReactApplication) application)
                .getReactNativeHost()
                .getReactInstanceManager()
                .addReactInstanceEventListener(reactInstanceEventListener);
    }

    /**
     * Creates the first React context or, if one has already been started, pushes the device
     * fields to JavaScript. In both cases the stored callback receives onCompleted once the work
     * finishes.
     */
    protected void initBaseBundle(RnBaseBundleInitConfig baseConfig, CreateRnCallback callback) {
        // A request that arrives while another is in flight is answered with onGoing and dropped,
        // not queued, so its config is not applied.
        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            if (callback != null) {
                callback.onGoing();
            }
            return;
        }
        // A null callback stores nothing, so no callback receives onCompleted for this request.
        if (callback != null) {
            mRnCallback = callback;
        }

        isCreatingRnContext = true;
        Logger.getInstance().i("ReactNativeDebug", "start create rn context in background thread");
        // A non-null config becomes the last config. A null one falls back to the last config, or
        // to an empty default on the very first call.
        if (baseConfig != null) {
            mLastBaseConfig = baseConfig;
        }
        if (baseConfig == null) {
            baseConfig = mLastBaseConfig != null ? mLastBaseConfig : new RnBaseBundleInitConfig();
        }
        ReactInstanceManager manager = ((ReactApplication) mApplication).getReactNativeHost().getReactInstanceManager();
        // First-time creation copies every config field into DeviceInfo before starting, then
        // completes through reactInstanceEventListener.
        if (!manager.hasStartedCreatingInitialContext()) {
            Logger.getInstance().i("生命周期回调排查", "创建ReactNative Context", baseConfig.device_name, baseConfig.device_mac, baseConfig.device_uuid);
            DeviceInfo.getInstance().setDeviceName(baseConfig.device_name);
            DeviceInfo.getInstance().setDeviceMac(baseConfig.device_mac);
            DeviceInfo.getInstance().setDeviceModel(baseConfig.device_model);
            DeviceInfo.getInstance().setDeviceUUID(baseConfig.device_uuid);
            DeviceInfo.getInstance().setDeviceBindTime(baseConfig.bindtime);
            DeviceInfo.getInstance().setIdentifier(baseConfig.identifier);
            manager.createReactContextInBackground();
        } else {
            // Once a context exists, only uuid, mac and model are sent; name, bind time and
            // identifier are not refreshed. Completion then comes from the refresh callback rather
            // than the listener.
            WritableMap param = NativeEventHelper.createWritableMap();
            param.putString("deviceUUid", baseConfig.device_uuid);
            param.putString("deviceMac", baseConfig.device_mac);
            param.putString("deviceModel", baseConfig.device_model);
            BundleControlModule.sendRefreshInfoToJS(param, new BundleControlModule.RefreshCallback() {
                @Override
                public void onRefreshCompleted() {
                    isCreatingRnContext = false;
                    mRnCallback = null;
                    callback.onCompleted();
                }
            });
        }

    }


    /**
     * Opens ReactNativeNewActivity for a "page" bundle, in four cases. The same config as last
     * time launches now. A different config refreshes or creates the context first. A null config
     * with no context yet creates one with the last or default config and then launches. A null
     * config with a ready context launches now.
     */
    @Override
    public void startPageRnActivity(Activity activity, RnBaseBundleInitConfig baseConfig, String appKey) {
        final RnBundle bundle = new ValtetroRnBundle(appKey, "page", AsyncReactActivity.ScriptType.ASSET);
        Logger.getInstance().i("调试跳转", "startRnActivity appKey:", bundle.appKey);
        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bundle is queued and remembered before the config check, so it is in place whether
        // the activity starts now or from onCompleted.
        if (baseConfig != null) {
            // Also false while mLastBaseConfig is still null, so the first call with a config
            // always goes through initBaseBundle.
            if (baseConfig.equals(mLastBaseConfig)) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(baseConfig, new CreateRnCallback() {
                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }
                });
            }
        } else {
            // With no config given, whether the listener has reported a context is the only thing
            // deciding if creation must run first.
            if (!mHasCreateRnContext) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(null, new CreateRnCallback() {
                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }
                });
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
            }
        }
    }

    /**
     * Uses the same decision flow as startPageRnActivity, but builds a "channel" bundle and
     * launches the caller's intent instead of ReactNativeNewActivity.
     */
    public void startChannelRnActivity(Activity activity, final Intent intent, RnBaseBundleInitConfig baseConfig, String appKey) {
        final RnBundle bundle = new ValtetroRnBundle(appKey, "channel", AsyncReactActivity.ScriptType.ASSET);
        Logger.getInstance().i("调试跳转", "startRnActivity appKey:", bundle.appKey);
        // Logs the two flags and both configs, which together pick the branch taken below.
        Logger.getInstance().d("生命周期回调排查", "startChannelRnActivity", "isCreatingRnContext:" + isCreatingRnContext, "mHasCreateRnContext:" + mHasCreateRnContext, "param-baseConfig==mLastBaseConfig:" + (baseConfig != null && baseConfig.equals(mLastBaseConfig)), "param-baseConfig:" + baseConfig, "mLastBaseConfig:" + mLastBaseConfig, "");
        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        if (baseConfig != null) {
            if (baseConfig.equals(mLastBaseConfig)) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(intent);
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(baseConfig, new CreateRnCallback() {
                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            if (!mHasCreateRnContext) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(null, new CreateRnCallback() {
                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        activity.startActivity(intent);
                    }
                });
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Example: "XFCL301" gives "amgpro", and a model absent from the map gives "demo".
     */
    @Override
    public String getBundleNameByModel(String deviceModel) {
        if (sModelToBundleNameMap.containsKey(deviceModel)) {
            return sModelToBundleNameMap.get(deviceModel);
        }
        return "demo";
    }


    /**
     * Returns the RnBundle built from the bundle most recently queued by a start method, or null
     * before any start call.
     */
    @Override
    public RnBundle getLastRnBundle() {
        return mLastRnBundle;
    }

    /**
     * Returns a device only if the last config carries one. Configs built with the three-string
     * constructor leave it null.
     */
    @Override
    public CommonDevice getCurrentDevice() {
        if (mLastBaseConfig != null && mLastBaseConfig.device != null) {
            return mLastBaseConfig.device;
        } else {
            return null;
        }
    }

    /**
     * Returns the config the context was last created or refreshed for, or null right after init.
     */
    public RnBaseBundleInitConfig getLastBaseConfig() {
        return mLastBaseConfig;
    }


}
