/*
 * Gives JS an exit call, the package entry info as a constant, and a round trip to a native Wi-Fi
 * setup screen. navigateToNativeConfigWifi stores the JS callback and starts that screen for a
 * result. The activity listener registered in the constructor catches the result for REQUEST_CODE.
 * It invokes the callback once, with (null, {ssid, pwd}) or an error string, and then clears it.
 * Only one pending callback is kept, so a second call before the result replaces the first.
 */
package com.valtetro.rnsdk.rnbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.valtetro.rnsdk.MainApplication;
import com.valtetro.rnsdk.utils.PackageEventManager;

import java.util.HashMap;
import java.util.Map;

public class PackageModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "BridgePackage";
    /**
     * Marks the Wi-Fi setup result in onActivityResult. Results with other codes are ignored.
     */
    private static final int REQUEST_CODE = 1;
    private ReactApplicationContext mReactContext;
    private Context mContext;
    /**
     * The waiting Wi-Fi callback; null when no request is pending.
     */
    private Callback callback;

    public PackageModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = context;
        this.mReactContext = reactContext;
        // Registered here so results are seen for as long as the React context holds this
        // listener.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @ReactMethod
    public void exit() {
        // Uses the application's current activity, not React's. An activity that is already
        // finishing is left alone.
        final Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 获取入参信息
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> packageParams = new HashMap<>();
        // Read when constants are collected, so later changes to the entry info do not update this
        // value.
        packageParams.put("entryInfo", PackageEventManager.getInstance().getEntryInfo());
        return packageParams;
    }

    /**
     * 跳转到原生的配网页面
     */
    @ReactMethod
    public void navigateToNativeConfigWifi(Callback callback) {
        // Stored before the launch so the result listener can reply. A React callback may be
        // invoked only once, so it is cleared after each reply.
        this.callback = callback;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction("com.lockin.valtetro.test.DeviceWifiConfigActivity");
            intent.putExtra("from", "rn");
            activity.startActivityForResult(intent, REQUEST_CODE);

        } else {
            // With no activity the error goes back at once and the slot is cleared.
            callback.invoke("Activity is null");
            this.callback = null;
        }
    }

    private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // 检查请求码和结果码
            if (requestCode == REQUEST_CODE && callback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String ssid = data.getStringExtra("ssid");
                    String pwd = data.getStringExtra("pwd");
                    WritableMap infoMap = Arguments.createMap();
                    infoMap.putString("ssid", ssid);
                    infoMap.putString("pwd", pwd);
                    // A null first argument means success; the second argument is the credentials
                    // map.
                    callback.invoke(null, infoMap);
                } else {
                    // 在这里处理取消或失败的情况
                    callback.invoke("Activity cancelled");
                }
                // Cleared after either outcome, so a later result with the same code is ignored.
                callback = null;
            }
        }
    };

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
