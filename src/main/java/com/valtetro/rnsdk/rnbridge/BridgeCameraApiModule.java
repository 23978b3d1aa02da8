/*
 * Exposes a device API to JavaScript as the native module "BridgeCameraApi" by forwarding each
 * React method to one BridgeCameraApi instance created in the constructor. Calls that report a
 * result settle a Promise from the instance's boolean return. Connection changes flow the other
 * way: connectToDevice registers this module as the ConnectionListener, and connectionState maps
 * the raw state to an IPCConnectState code and emits it as EVENT_CONNECTION_CALLBACK. getConstants
 * publishes that event name so JS can subscribe without hard-coding it.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydvideo.utils.BridgeCameraApi;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BridgeCameraApiModule extends ReactContextBaseJavaModule implements BridgeCameraApi.ConnectionListener {

    private static final String TAG = "BridgeCameraApiModule";
    private Context mContext;
    private ReactContext mReactContext;
    private BridgeCameraApi mBridgeCameraApi;

    public BridgeCameraApiModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = context;
        mReactContext = reactContext;
        mBridgeCameraApi = new BridgeCameraApi(mContext);
    }

    /**
     * 连接 P2P 设备
     */
    @ReactMethod
    public void connectToDevice(String deviceName, boolean reconnect) {
        Log.d(TAG, "connectToDevice: --->"+deviceName);
        // Passing this as the listener means connection updates for the device arrive in
        // connectionState below.
        mBridgeCameraApi.connectToDevice(deviceName, reconnect, this);
    }

    /**
     * 断开 P2P 设备
     */
    @ReactMethod
    public void disconnectToDevice(String deviceName) {
        mBridgeCameraApi.disconnectToDevice(deviceName);
    }

    @ReactMethod
    public void changeVoiceWithRole(int role, Promise promise) {
        // The role maps to the value passed on: 1 gives -6, 2 gives -10, and any other role gives
        // 0. The promise resolves "success" without any result from the API.
        int num = 0;
        if(role == 1){
            num = -6;
        } else if(role == 2){
            num = -10;
        }
        mBridgeCameraApi.changeVoiceWithRole(num);
        promise.resolve("success");
    }

    @ReactMethod
    public void sendP2PCommandToDevice(String msg, String deviceName, Promise promise) {
        Log.d(TAG, "sendP2PCommandToDevice: "+msg);
        // The command travels as UTF-8 bytes, so a message such as "ok" becomes two bytes.
        byte[] sendByte = msg.getBytes(StandardCharsets.UTF_8) ;
        boolean isSuccess = mBridgeCameraApi.sendP2PCommandToDevice(sendByte);
        if(isSuccess){
            promise.resolve("sendP2PCommandToDevice success");
        } else {
            // A false return rejects with error code "0".
            promise.reject(String.valueOf(0),"sendP2PCommandToDevice fail");
        }
    }

    @ReactMethod
    public void startCallWithDeviceName(String deviceName, Promise promise) {
        // The call type is fixed at 0 for every call made from JS.
        int callType = 0;
        boolean isSuccess = mBridgeCameraApi.startCallWithDeviceName(callType, deviceName);
        if(isSuccess){
            promise.resolve("success");
        } else {
            promise.reject(String.valueOf(0),"startCall fail");
        }
    }

    @ReactMethod
    public void stopCall() {
        mBridgeCameraApi.stopCall();
    }

    @ReactMethod
    public void stopAvRecvService(String deviceName) {

    }

    @Override
    public void connectionState(int communicationState) {
        Log.d(TAG, "connectionState: ---->"+communicationState);
        // Only three raw states produce an event. 0 emits state 2 (IPC_Connection_Connected), and
        // 1003 or -1 emit state 0 (IPC_Connection_Disconnected). Any other value is logged and
        // dropped, so from here JS never sees the Connecting or ReceivedFirstFrame codes.
        if (communicationState == 0) {
            WritableMap params = Arguments.createMap();
            params.putInt("state", BridgeCameraApiModule.IPCConnectState.IPC_Connection_Connected);
            sendEvent(mReactContext, BridgeCameraApiModule.NativeCameraEvent.EVENT_CONNECTION_CALLBACK, params);
        } else if (communicationState == 1003 || communicationState == -1) {
            WritableMap params = Arguments.createMap();
            params.putInt("state", BridgeCameraApiModule.IPCConnectState.IPC_Connection_Disconnected);
            sendEvent(mReactContext, BridgeCameraApiModule.NativeCameraEvent.EVENT_CONNECTION_CALLBACK, params);
        }
    }

    /**
     * 发送事件
     *
     * @param reactContext react 上下文
     * @param eventName    事件名称
     * @param params       事件参数
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        Logger.getInstance().d(TAG, "sendEvent", eventName);
        // Emits through RCTDeviceEventEmitter, so JS listens under the given name and receives
        // params as a plain object such as {state: 2}.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name, not under the class name.
        return "BridgeCameraApi";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // Reflection picks up every public field of NativeCameraEvent, so a new public String
        // constant there is exported automatically. With the single current field, JS sees
        // {EVENT_CONNECTION_CALLBACK: "EVENT_CONNECTION_CALLBACK"}.
        Class nativeEvent = NativeCameraEvent.class;
        try {
            Field[] fields = nativeEvent.getFields();

            for (int i = 0; i < fields.length; i++) {
                String key = fields[i].getName();
                // get(null) works because the fields are static. Each field must be a String: any
                // other type throws here, and the catch below then returns only the entries added
                // before it.
                String value = (String) fields[i].get(null);

                constants.put(key, value);
            }
        } catch (Exception e) {
            String error = e.getMessage();
            Logger.getInstance().e(TAG, "getContants 出错", error.toString());
        }
         return constants;
    }

    /**
     * Holds the event names exported to JS. Keep every public field a static String, because
     * getConstants casts each one.
     */
    public static class NativeCameraEvent {
        public static final String EVENT_CONNECTION_CALLBACK = "EVENT_CONNECTION_CALLBACK";
    }

    /**
     * Integer states sent in the "state" field of the connection event, which JS compares against
     * these values.
     */
    public static class IPCConnectState {
        public static final int IPC_Connection_Disconnected = 0;
        public static final int IPC_Connection_Connecting   = 1;
        public static final int IPC_Connection_Connected    = 2;
        public static final int IPC_Connection_ReceivedFirstFrame = 3;
    }
}
