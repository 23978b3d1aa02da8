/*
 * Exposes identity values of the current device to JavaScript as constants of the native module
 * "BridgeDevice", reading each value from the DeviceInfo singleton.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.valtetro.rnsdk.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "BridgeDevice";

    private ReactContext reactContext;

    public DeviceModule(Context context, ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
    }
    @Override
    public Map<String, Object> getConstants() {
        // Values are read when getConstants runs, and JavaScript treats them as fixed; later
        // changes inside DeviceInfo are not seen until the constants are read again.
        Map<String, Object> constants = new HashMap<>();
        constants.put("deviceUUID",
                DeviceInfo.getInstance().getDeviceUUID());

        constants.put("deviceMac",
                DeviceInfo.getInstance().getDeviceMac());

        constants.put("deviceModel",
                DeviceInfo.getInstance().getDeviceModel());

        constants.put("deviceName",
                DeviceInfo.getInstance().getDeviceName());

        constants.put("bindTime",
                DeviceInfo.getInstance().getDeviceBindTime());

        constants.put("identifier",
                DeviceInfo.getInstance().getIdentifier());
        return constants;
    }

    @Override
    public String getName() {
        // JavaScript uses this name as the key to look the module up in NativeModules.
        return MODULE_NAME;
    }
}
