/*
 * Sends named events with a map payload from native code to the React Native JavaScript side
 * through RCTDeviceEventEmitter. It reaches the React context through the application stored by
 * init, so init must run before sendEvent.
 */
package com.valtetro.rnsdk.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.MainApplication;

public class NativeEventHelper {

    public final static String TAG = "NativeEventHelper";

    public static MainApplication mApplication;

    public static void init(MainApplication application) {
        mApplication = application;
    }

    public static void sendEvent(String eventName, WritableMap params) {
        Logger.getInstance().d(TAG, "sendEvent", eventName);
        // If no React context exists yet, for example before the JS bundle has loaded, the event
        // is dropped without error.
        ReactContext reactContext = mApplication.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * A fresh empty map for callers to fill and then pass to sendEvent.
     */
    public static WritableMap createWritableMap() {
        return Arguments.createMap();
    }
}
