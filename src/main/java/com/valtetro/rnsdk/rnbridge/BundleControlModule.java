/*
 * Coordinates React Native bundle switching between native code and JavaScript through the
 * "BridgeBundleControl" module. Native code emits RefreshBaseBundle or EnterPluginBundle through
 * NativeEventHelper and parks a callback in a static field. After handling the event, JS calls
 * jsOnRefreshCompleted or jsOnSendEnterParamCompleted, which fires that callback. A static
 * ChangePluginBundleHandler, set with setHandler, turns bundle tags into refresh info and performs
 * the native follow-up steps. All of this state is static, so every instance of the module shares
 * it.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.NativeEventHelper;

import java.util.HashMap;
import java.util.Map;

public class BundleControlModule extends ReactContextBaseJavaModule {

    public static final String TAG = "BundleControlModule";
    private static final String MODULE_NAME = "BridgeBundleControl";
    public static final String EVENT_NAME_REFRESH = "RefreshBaseBundle";
    public static final String EVENT_NAME_ENTER = "EnterPluginBundle";

    private Context mContext;
    private ReactContext mReactContext;
    /**
     * Static so native code can start a handshake without a module instance. Only the latest
     * callback is kept, so a second send before JS replies replaces the first.
     */
    private static RefreshCallback mRefreshCallback;
    private static SendEnterParamCallback mSendEnterParamCallback;

    /**
     * Must be set through setHandler before JS calls changeRnBundle or setChannelChangeEnable.
     * Without it, changeRnBundle sends nothing and toNewRnNativePage skips its native step.
     */
    private static ChangePluginBundleHandler mHandler;

    public BundleControlModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = context;
        mReactContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // JS subscribes to the two events under these names.
        constants.put("EVENT_NAME_REFRESH", EVENT_NAME_REFRESH);
        constants.put("EVENT_NAME_ENTER", EVENT_NAME_ENTER);

        return constants;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public static void sendRefreshInfoToJS(WritableMap refreshInfo, RefreshCallback callback) {
        // The callback is stored before the event is emitted, so even a quick JS reply through
        // jsOnRefreshCompleted finds it.
        mRefreshCallback = callback;
        NativeEventHelper.sendEvent(EVENT_NAME_REFRESH, refreshInfo);
    }

    public static void sendEnterParamToJS(WritableMap enterParam, SendEnterParamCallback callback) {
        mSendEnterParamCallback = callback;
        NativeEventHelper.sendEvent(EVENT_NAME_ENTER, enterParam);
    }

    public static void setHandler(ChangePluginBundleHandler handler) {
        mHandler = handler;
    }

    //--------------------------暴露给JS端使用的方法------------------------//

    @ReactMethod
    public void changeRnBundle(final String bundleTag) {
        Logger.getInstance().i(TAG, "send eventbus", bundleTag);
        // Nothing is sent when the handler is unset or returns null for the tag, so unknown tags
        // are ignored without a reply to JS.
        WritableMap refreshInfo = null;
        if (mHandler != null) {
            refreshInfo = mHandler.adaptBundleTagToRefreshInfo(bundleTag);
        }

        if (refreshInfo == null) {
            return;
        }

        // Order: emit the refresh info, wait for JS to call jsOnRefreshCompleted, then tell the
        // handler the tag's bundle is ready.
        sendRefreshInfoToJS(refreshInfo, new RefreshCallback() {
            @Override
            public void onRefreshCompleted() {
                mHandler.nativeOnRefreshCompleted(bundleTag);
            }
        });
    }

    @ReactMethod
    public void toNewRnNativePage(final String pageName, ReadableMap params) {
        Logger.getInstance().i("toNewRnNativePage", pageName);

        // The payload is {pageName, params}, with params left out when JS passes none. merge
        // copies the JS map's entries into a new native map that is nested under "params".
        WritableMap map = NativeEventHelper.createWritableMap();
        map.putString("pageName", pageName);
        if (params != null) {
            WritableMap consMap = new WritableNativeMap();
            consMap.merge(params);

            map.putMap("params", consMap);
        }

        sendEnterParamToJS(map, new SendEnterParamCallback() {
            @Override
            public void onSendCompleted() {
               if (mHandler != null) {
                   mHandler.nativeToNewRnNativePage();
               }
            }
        });
    }

    @ReactMethod
    public void jsOnRefreshCompleted() {
        // A call with no stored callback does nothing. The callback is not cleared after running,
        // so repeated JS calls run it again.
        if (mRefreshCallback != null) {
            mRefreshCallback.onRefreshCompleted();
        }
    }

    @ReactMethod
    public void jsOnSendEnterParamCompleted() {
        if (mSendEnterParamCallback != null) {
            mSendEnterParamCallback.onSendCompleted();
        }
    }

    @ReactMethod
    public void setChannelChangeEnable(boolean enable) {
        // Requires a handler set through setHandler.
        mHandler.setChannelChangeEnable(enable);
    }
    //------------------定义不同Bundle的适配器接口---------------//

    public interface ChangePluginBundleHandler {
        /*
         * 此方法根据bundleTag返回本地对应的 RefreshInfo 结构，通常与JS同学约定后即可固定
         * 例如订单bundle [这是一个订单bundle]，传入的参数，应该与JS约定的一致。
         * 原生应该通过model类的某个属性判断其类型，如果是订单，需要返回订单bundle需要的页面信息类。
         */
        WritableMap adaptBundleTagToRefreshInfo(String bundleTag);
        /*
         * 此方法在onRefreshCompleted调用，以通知原生bundle已经刷新,JS可以操作页面了。
         * 例如无论订单bundle、设备bundle，最终都要跳转到RN的指定页面，就可以在这里进行。
         */
        void nativeOnRefreshCompleted(String bundleTag);

        /**
         * Called after JS acknowledges the EnterPluginBundle event.
         */
        void nativeToNewRnNativePage();

        /**
         * Receives the flag JS passes to setChannelChangeEnable, unchanged.
         */
        void setChannelChangeEnable(boolean enable);
    }

    //---------------------------定义外部JS通知RN的回调接口--------------------//

    public interface SendEnterParamCallback {
        /**
         * Run when JS calls jsOnSendEnterParamCompleted.
         */
        void onSendCompleted();
    }

    public interface RefreshCallback {
        /**
         * Run when JS calls jsOnRefreshCompleted.
         */
        void onRefreshCompleted();
    }
}
