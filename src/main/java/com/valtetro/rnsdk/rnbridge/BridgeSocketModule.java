/*
 * Keeps one WebSocket to the push server for JavaScript, exposed as "BridgeSocket". The
 * constructor builds the connection URL from the stored access token and creates a WsManager
 * around an OkHttp client with 15-second pings and reconnect requested. JS then drives the socket
 * through wsConnect, wsDisConnect and wsSend. Each incoming text message is re-emitted unchanged
 * to JS as a "ws_message" event, and the socket is disconnected when the React instance is
 * destroyed.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.listener.WsStatusListener;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.WsManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpCommonUrl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 通信模块，负责监听后台推送的状态
 */
public class BridgeSocketModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BridgeSocketModule";
    private static final String MODULE_NAME = "BridgeSocket";
    private static final String EVENT_NAME = "ws_message";
    private ReactContext reactContext;

    private Context mContext;
    private String wsUrl;
    private WsManager wsManager;

    //-----------------------------------WebSocket 服务,主要功能供Js调用以收取解析推送消息------------------------------//
    private WsStatusListener wsStatusListener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
        }

        // Only text messages reach JS; the other callbacks just defer to the base listener.
        @Override
        public void onMessage(String text) {
            // The raw string is the event payload, so JS must parse any JSON itself.
            sendEvent(reactContext,EVENT_NAME,text);
        }

        @Override
        public void onReconnect() {
            super.onReconnect();
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
        }
    };

    public BridgeSocketModule(Context context, ReactContext reactContext) {
        mContext = context;
        this.reactContext = reactContext;
        // The token is read once, here, so the URL keeps whatever token existed when the module
        // was built. GlobalParam.mUserInfo must already be set at this point.
        String token = GlobalParam.mUserInfo.getAccessToken();
        // A null or empty token becomes "", giving a URL that ends "?access_token=&from=9".
        if(TextUtils.isEmpty(token)){
            token = "";
        }
        // For a token "abc", the URL is the SaaS socket base followed by
        // "/appws_connect/?access_token=abc&from=9".
        wsUrl = HttpCommonUrl.getSaasWebSocketUrl() + "/appws_connect/"
                + "?access_token=" +token + "&from=9";

        // Pings every 15 seconds keep the socket alive and let OkHttp notice a dead connection.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        wsManager = new WsManager
                .Builder(context)
                .wsUrl(wsUrl)
                .needReconnect(true)
                .client(okHttpClient)
                .build();
        // Set in the constructor, so the listener is in place before JS can call wsConnect.
        wsManager.setWsStatusListener(wsStatusListener);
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
                           Object params) {
        Logger.getInstance().d(TAG, "sendEvent", eventName);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 这里向外暴露三个方法，JS端可以调用，wsConnect(): 建立websocket连接; wsDisConnect(): 断开连接； wsSend：发送消息给服务器
     */
    @ReactMethod
    public void wsConnect() {
        wsManager.wsConnect();
    }

    @ReactMethod
    public void wsDisConnect(){
        wsManager.wsDisConnect();
    }

    @ReactMethod
    public void wsSend(String msg){
        // msg is sent exactly as given, so JS must serialise any object before calling.
        wsManager.wsSend(msg);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Disconnecting here keeps the socket from staying open after the JS runtime that listens
        // to it is gone.
        wsManager.wsDisConnect();
    }
}
