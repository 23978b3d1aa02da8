/*
 * Gives the JavaScript side host-app services: platform and screen-size constants, keeping the
 * screen on, storage-permission checks, a device list fetched over the network, and page jumps.
 * Page-opening, toast and bar-colour calls are passed to one static ClientPageJumper that the host
 * installs with setJumper. Until a jumper is set, those calls do nothing. The storage check
 * answers through a Callback and the device list through a Promise. The other methods give JS no
 * reply.
 */
package com.valtetro.rnsdk.rnbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.valtetro.rnsdk.utils.RnArgumentHelper;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ModuleName设置为BridgeHost 即RN侧使用的 NativeModules.BridgeHost.keepScreenNotLock(true)
public class HostModule extends ReactContextBaseJavaModule {
    private final String TAG = HostModule.class.getSimpleName();

    private ReactApplicationContext reactContext;

    public interface ClientPageJumper{
        void openFeedbackPage(String msg);
        void openWebview(String url, ReadableMap askData);
        void openCameraScanPage();
        void openBleDeviceScanPage();
        void openLogoutPage();
        void toastOnHomePage(String msg);
        void setSysBarColor(String color);
    }

    /**
     * Static, so one jumper serves every module instance and outlives any single one. It is null
     * until setJumper runs.
     */
    private static ClientPageJumper jumper;

    public HostModule(final Context context, final ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // getConstants uses this plain Context, not the React context, for the pad check.
        CTX = context;
    }

    public static void setJumper(ClientPageJumper jumper) {
        HostModule.jumper = jumper;
    }

    private Context CTX;

    /**
     * 此方法向JS端提供常量值，在JS端通过NativeModule可随时获取对应常量值。
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // Both keys carry the same value, so JS may read either one.
        constants.put("system", "Android");
        constants.put("platform", "Android");

        //是否为Pad设备
        constants.put("isPad", String.valueOf(isPad(CTX)));

        return constants;
    }

    /**
     * 判断是否为pad
     */
    private boolean isPad(Context context) {
        // Masks the size bits of screenLayout and compares them with LARGE. A SIZE_NORMAL phone
        // gives false and a SIZE_XLARGE tablet gives true. getConstants stores the result as the
        // string "true" or "false", not as a boolean.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 手机不锁屏
     */
    @ReactMethod
    public void keepScreenNotLock(boolean flag) {
        // React methods do not run on the UI thread, so the window flag change is posted there.
        // With no current activity the request is dropped silently.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // true adds the keep-screen-on flag and false clears it. The flag stays on
                    // this activity's window until it is cleared.
                    if (flag) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }


    /**
     * 检查权限
     */
    @ReactMethod
    public void checkStoragePermission(final Callback callback) {
        Boolean state = false;
        // From Android 11 (API 30) the answer is whether the app holds all-files access. Below
        // that the callback always gets false. Every branch invokes the callback exactly once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
//大于等于11
            if (!Environment.isExternalStorageManager()) {
                //没权限
                state = false;
                callback.invoke(state);


            } else {
                //有权限
                state = true;
                callback.invoke(state);

            }
        } else {
            //没有启动分区存储都没有权限
            //小于11
            state = false;
            callback.invoke(state);

        }

    }

    /**
     * 去设置存储权限页面
     */
    @ReactMethod
    public void goSettingStoragePermission() {
        // Below Android 11, or with no current activity, nothing opens and JS gets no signal.
        Activity activity = getCurrentActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
//大于等于11
            if (activity != null) {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The "package:" URI opens the all-files-access settings for this app directly.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }


        }
    }

    /**
     * 打开识别二维码，设备扫描页面
     */
    @ReactMethod
    public void openCameraScanPage() {
        // Each jump method only forwards to the jumper. With none set the call is a no-op and JS
        // is not told.
        if (jumper != null) {
            jumper.openCameraScanPage();
        }
    }


    /**
     * 打开蓝牙设备扫描页面
     */
    @ReactMethod
    public void openBleDeviceScanPage() {
        if (jumper != null) {
            jumper.openBleDeviceScanPage();
        }
    }

    /**
     * 打开响应的webview
     */
    @ReactMethod
    public void openWebview(String webViewUrl, ReadableMap askData) {
        if (jumper != null) {
            jumper.openWebview(webViewUrl, askData);
        }
    }

    /**
     * 退出账号
     */
    @ReactMethod
    public void openLogoutPage() {
        if (jumper != null) {
            jumper.openLogoutPage();
        }
    }

    @ReactMethod
    public void openFeedbackPage(String model) {
        if (jumper != null) {
            jumper.openFeedbackPage(model);
        }
    }

    @ReactMethod
    public void setSysBarColor(String color) {
        if (jumper != null) {
            jumper.setSysBarColor(color);
        }
    }

    /**
     * 获取设备列表
     */
    @ReactMethod
    public void getDevices(final Promise promise) {

        // The request is asynchronous. The promise settles inside the listener, with an array of
        // maps or a "400" rejection.
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSucceed, Object obj) {
                if (isSucceed) {
                    // On success obj is cast to UserDevicesEntity. Each CommonDevice becomes a map
                    // through RnArgumentHelper and is pushed in the order getData() returns.
                    final UserDevicesEntity deviceEntityEntity = (UserDevicesEntity) obj;
                    List<CommonDevice> allDevice = deviceEntityEntity.getData();
                    WritableArray writableArray = Arguments.createArray();
                    // Both branches resolve the same array, so an empty list gives JS an empty
                    // array, not a rejection.
                    if (allDevice.size() > 0) {
                        for (CommonDevice device : allDevice) {
                            writableArray.pushMap(RnArgumentHelper.objectToWritableMap(device));
                        }
                        promise.resolve(writableArray);
                    } else {
                        promise.resolve(writableArray);
                    }
                } else {
                    // Every reported failure maps to code "400", whatever the cause.
                    promise.reject("400", "request fail");
                }
            }
        });

    }

    @ReactMethod
    public void showToastNative(String text) {
        // Shown through the jumper's home-page toast, not a Toast made here.
        if (jumper != null) {
            jumper.toastOnHomePage(text);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "BridgeHost";
    }
}
