/*
 * Sends UI events from native code to JavaScript through the static React context held by
 * CustomPackage, which must be set before any call.
 */
package com.valtetro.rnsdk.rnbridge;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class Emitter {
    private static RCTEventEmitter eventEmitter() {
        return CustomPackage.context.getJSModule(RCTEventEmitter.class);
    }
    private static DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter() {
        return CustomPackage.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    public static void onItemSelected(String value, View view) {
        // Dispatches "onValueChanged" with the payload {value} to the component whose React tag
        // equals view.getId(), so the view must carry that id.
        WritableMap event = Arguments.createMap();
        event.putString("value", value);
        eventEmitter().receiveEvent(
                view.getId(),
                "onValueChanged",
                event);
    }

}
