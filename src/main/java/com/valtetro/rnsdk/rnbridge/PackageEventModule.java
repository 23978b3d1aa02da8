/*
 * Passes package lifecycle and entry events from PackageEventManager to JS as device events. The
 * constructor registers this module with the manager's singleton. Each callback then emits on the
 * React context under a fixed event name. Only the entry event carries data, under "entryInfo".
 * Pause, resume, exit and stop send an empty map.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.PackageEventManager;

/**
 * Rn事件管理
 */
public class PackageEventModule extends ReactContextBaseJavaModule implements PackageEventManager.PackageEventListener {
    private static final String TAG = "PackageEventModule";

    private static final String MODULE_NAME = "YDPackageEvent";
    /**
     * Used to reach the JS event emitter for every emit.
     */
    private ReactContext mReactContext;
    private Context mContext;

    /**
     * JS subscribes by these names, so renaming one silently breaks its listeners.
     */
    private static final String NATIVE_EVENT_RECEIVED_INFO = "packageReceivedInformation";
    private static final String NATIVE_EVENT_PAUSE = "packageWillPause";
    private static final String NATIVE_EVENT_RESUME = "packageDidResume";
    private static final String NATIVE_EVENT_EXIT = "packageWillExit";
    private static final String NATIVE_EVENT_STOP = "packageWillStopAndroid";

    public PackageEventModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        this.mContext = context;
        initNativeEventEmitter();
    }

    private void initNativeEventEmitter() {
        // Registration happens while the module is being built.
        PackageEventManager.getInstance().onRegisterListener(this);
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // Every emit is logged with its event name.
        Logger.getInstance().d(TAG, "sendEvent", eventName);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

    }

    @Override
    public void onEntryEvent(String entryInfo) {
        WritableMap params = Arguments.createMap();
        // The entry string is passed through unchanged.
        params.putString("entryInfo", entryInfo);
        sendEvent(mReactContext, NATIVE_EVENT_RECEIVED_INFO, params);
    }

    @Override
    public void packageWillPause() {
        // JS handlers receive an empty object.
        WritableMap params = Arguments.createMap();
        sendEvent(mReactContext, NATIVE_EVENT_PAUSE, params);
    }

    @Override
    public void packageDidResume() {
        WritableMap params = Arguments.createMap();
        sendEvent(mReactContext, NATIVE_EVENT_RESUME, params);
    }

    @Override
    public void packageWillExit() {
        WritableMap params = Arguments.createMap();
        sendEvent(mReactContext, NATIVE_EVENT_EXIT, params);
    }

    @Override
    public void packageWillStopAndroid() {
        WritableMap params = Arguments.createMap();
        sendEvent(mReactContext, NATIVE_EVENT_STOP, params);
    }


    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
