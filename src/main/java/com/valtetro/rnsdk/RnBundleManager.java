/*
 * Opens React Native pages on one shared React context and keeps that context set up for the
 * current device. Each startRnActivity queues the bundle in RnParamPile and records it as the last
 * bundle. It then starts the page at once when the context already matches the device, or first
 * goes through initBaseBundle. initBaseBundle either builds the context, finishing in the listener
 * that init registers, or pushes new device details to JS, finishing in the refresh callback. init
 * must run before initBaseBundle, because it supplies mApplication and the listener, and the
 * application must implement ReactApplication.
 */
package com.valtetro.rnsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.valtetro.rnsdk.activity.ReactNativeNewActivity;
import com.valtetro.rnsdk.activity.RnParamPile;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.rnbridge.BundleControlModule;
import com.valtetro.rnsdk.utils.DeviceInfo;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.NativeEventHelper;

public class RnBundleManager {

    private static final String TAG = "RnBundleManager";

    /**
     * Device identity the context is set up for; each field defaults to "". equals compares all
     * three strings: ("u1","m1","x") equals another ("u1","m1","x"), but a different mac gives
     * false, and null or any other type is never equal.
     */
    public static class RnBaseBundleInitConfig {
        public String device_uuid = "";
        public String device_mac = "";
        public String device_model = "";

        public RnBaseBundleInitConfig() {
        }

        public RnBaseBundleInitConfig(String device_uuid, String device_mac, String device_model) {
            this.device_uuid = device_uuid;
            this.device_mac = device_mac;
            this.device_model = device_model;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal = false;
            if (obj == null) {
                equal = false;
            } else if (obj instanceof RnBaseBundleInitConfig) {
                RnBaseBundleInitConfig one = (RnBaseBundleInitConfig)obj;
                if (this.device_uuid.equals(one.device_uuid) && this.device_model.equals(one.device_model) && this.device_mac.equals(one.device_mac)) {
                    equal = true;
                }
            }

            return equal;
        }
    }

    /**
     * Holder idiom: mInstance is created when getInstance first loads this class.
     */
    public static class RnBundleManagerHolder {
        private static RnBundleManager mInstance = new RnBundleManager();
    }

    private RnBundleManager() {

    }

    public static RnBundleManager getInstance() {
        return RnBundleManagerHolder.mInstance;
    }

    private Application mApplication;
    /**
     * Set true only by the context-initialized listener and never reset here; tells
     * startRnActivity whether a null config can open the page at once.
     */
    public boolean mHasCreateRnContext;
    /**
     * True from the start of initBaseBundle until the context is initialized or JS confirms the
     * refresh; meanwhile new requests get onGoing or a toast and return.
     */
    private volatile boolean isCreatingRnContext;
    /**
     * Replaced only by a non-null callback and cleared when it fires, so a later context
     * initialization does not call it again.
     */
    private volatile CreateRnCallback mRnCallback;
    /**
     * Kept across calls: a null config in initBaseBundle reuses it, and startRnActivity compares
     * new configs against it.
     */
    private RnBaseBundleInitConfig mLastBaseConfig;
    private RnBundle mLastRnBundle;

    public void init(Application application) {
        this.mApplication = application;
        ((ReactApplication) application).getReactNativeHost().getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                Logger.getInstance().i("ReactNativeDebug", "onReactContextInitialized");

                // Read and cleared before calling, so the callback runs once even if the listener
                // fires again; the flags change only after it returns.
                CreateRnCallback rnCallback = mRnCallback;
                mRnCallback = null;
                if (rnCallback != null) {
                    rnCallback.onCompleted();
                }
                isCreatingRnContext = false;
                mHasCreateRnContext = true;
            }
        });
    }

    /**
     * Starts or refreshes the shared context for a device. A null baseConfig keeps the last
     * config, or an all-empty one if none was ever given. A null callback leaves any earlier
     * stored callback in place.
     */
    public void initBaseBundle(RnBaseBundleInitConfig baseConfig, CreateRnCallback callback) {
        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            if (callback != null) {
                callback.onGoing();
            }
            return;
        }

        if (callback != null) {
            mRnCallback = callback;
        }
        isCreatingRnContext = true;

        Logger.getInstance().i("ReactNativeDebug", "start create rn context in background thread");
        if (baseConfig != null)
            mLastBaseConfig = baseConfig;
        ReactInstanceManager instanceManager =
                ((ReactApplication) mApplication).getReactNativeHost().getReactInstanceManager();
        final RnBaseBundleInitConfig config = mLastBaseConfig != null ? mLastBaseConfig : new RnBaseBundleInitConfig();
        // First setup: device details go to DeviceInfo before the context starts building in the
        // background, and completion arrives through init's listener, which calls mRnCallback.
        if (!instanceManager.hasStartedCreatingInitialContext()) {
            DeviceInfo.getInstance().setDeviceMac(config.device_mac);
            DeviceInfo.getInstance().setDeviceModel(config.device_model);
            DeviceInfo.getInstance().setDeviceUUID(config.device_uuid);

            instanceManager.createReactContextInBackground();
        } else {
            // 上下文已创建，仅向 JS 端刷新设备信息
            WritableMap params = NativeEventHelper.createWritableMap();
            params.putString("deviceUUid", config.device_uuid);
            params.putString("deviceMac", config.device_mac);
            params.putString("deviceModel", config.device_model);
            // The refresh path completes here instead of in the listener: the stored copy is
            // dropped and the given callback is called directly.
            BundleControlModule.sendRefreshInfoToJS(params, new BundleControlModule.RefreshCallback() {
                @Override
                public void onRefreshCompleted() {
                    mRnCallback = null;
                    isCreatingRnContext = false;
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * While a context is being set up it only shows a toast. With a null baseConfig the page opens
     * at once if a context exists, otherwise after initBaseBundle builds one from the last config.
     * A config equal to mLastBaseConfig opens at once. For example, a first call with config A
     * finds mLastBaseConfig null, so equals is false and initBaseBundle(A) runs; a second call
     * with an equal A opens directly; a later call with B refreshes JS first. Every opening path
     * offers the bundle to RnParamPile and sets mLastRnBundle before the activity starts.
     */
    public void startRnActivity(final Activity activity,
                                RnBaseBundleInitConfig baseConfig,
                                RnBundle bundle) {
        Logger.getInstance().i("调试跳转", "startRnActivity appKey:", bundle.appKey);

        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        if (baseConfig == null) {
            if (!mHasCreateRnContext) {
                // Queued before initBaseBundle, so it is in place whenever the callback starts the
                // page.
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(null, new CreateRnCallback() {
                    @Override
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
            }
        } else {
            // equals returns false while mLastBaseConfig is null, so the first non-null config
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
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Same decisions as the Activity overload, using any Context for the toast and the start.
     */
    public void startRnActivity(final Context activity,
                                RnBaseBundleInitConfig baseConfig,
                                RnBundle bundle) {
        Logger.getInstance().i("调试跳转", "startRnActivity appKey:", bundle.appKey);

        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        if (baseConfig == null) {
            if (!mHasCreateRnContext) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(null, new CreateRnCallback() {
                    @Override
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
            }
        } else {
            if (baseConfig.equals(mLastBaseConfig)) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(baseConfig, new CreateRnCallback() {
                    @Override
                    public void onCompleted() {
                        activity.startActivity(new Intent(activity, ReactNativeNewActivity.class));
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Same decisions, but each path starts the caller's intent instead of ReactNativeNewActivity;
     * the bundle is still queued in RnParamPile.
     */
    public void startRnActivity(final Activity activity,
                                Intent intent,
                                RnBaseBundleInitConfig baseConfig,
                                RnBundle bundle) {
        Logger.getInstance().i("调试跳转", "startRnActivity appKey:", bundle.appKey);

        if (isCreatingRnContext) {
            Logger.getInstance().i("ReactNativeDebug", "is creating rn context.");
            Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        if (baseConfig == null) {
            if (!mHasCreateRnContext) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(null, new CreateRnCallback() {
                    @Override
                    public void onCompleted() {
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(intent);
            }
        } else {
            if (baseConfig.equals(mLastBaseConfig)) {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                activity.startActivity(intent);
            } else {
                RnParamPile.getInstance().offer(bundle);
                mLastRnBundle = new RnBundle(bundle);
                initBaseBundle(baseConfig, new CreateRnCallback() {
                    @Override
                    public void onCompleted() {
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onGoing() {
                        Toast.makeText(activity, "正在打开插件中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Null until a startRnActivity call gets past the in-progress check.
     */
    public RnBundle getLastRnBundle() {
        return mLastRnBundle;
    }


    /**
     * onCompleted runs once the context is initialized or JS acknowledges a refresh; onGoing runs
     * when initBaseBundle finds a setup already in progress.
     */
    public interface CreateRnCallback {
        void onCompleted();

        void onGoing();
    }
}
