/*
 * Exposes the shared LiveVideoManager to JS as "LiveVideoManager". Render, snapshot, record and
 * volume calls go straight to the manager, and a returned path or success flag becomes a resolved
 * or rejected Promise. Two kinds of events return through the device event emitter. bpsDataReceive
 * values come from the manager, which the constructor registers this module with. Record-time
 * ticks come from a listener built in startRecord. stopRecord uses the seconds counted since
 * startRecord to decide whether to keep the clip.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.ydvideo.listener.IBpsDataReceiveListener;
import com.valtetro.ydvideo.listener.IRecordTimeListener;
import com.valtetro.ydvideo.utils.ImageVideoUtils;
import com.valtetro.ydvideo.utils.LiveVideoManager;
import com.valtetro.ydvideo.utils.VideoDeviceStateHelper;

import java.io.File;

public class LiveVideoManagerModule extends ReactContextBaseJavaModule implements IBpsDataReceiveListener {
    public static final String MODULE_NAME = "LiveVideoManager";

    public static final String TAG = "LiveVideoManagerModule";
    private Context mContext;
    /**
     * The LiveVideoManager singleton. The constructor registers this module as its data listener.
     */
    private LiveVideoManager mInstance;

    private static final String BPS_DATA_RECEIVE_CALLBACK = "bpsDataReceiveCallback";
    private static final String RECORD_TIME_CALLBACK_CALLBACK = "recordTimeCallback";

    private ReactContext reactContext;
    /**
     * Built on the first startRecord and reused. A stop that returns a path clears it.
     */
    private IRecordTimeListener mListener;
    /**
     * Whole seconds reported while recording. It is reset to 0 at startRecord and after a stop
     * that returns a path.
     */
    private int mRecordTime;

    public LiveVideoManagerModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = context;
        this.reactContext = reactContext;
        mInstance = LiveVideoManager.getInstance();
        mInstance.setIBpsDataReceiveListener(this);
    }


    @ReactMethod
    public void startRender(Promise promise) {
        Log.d(TAG, "startRender: ---->");
        // Product id and device name are read from VideoDeviceStateHelper, so they must be set
        // before JS calls this.
        boolean success = mInstance.startRender(VideoDeviceStateHelper.getInstance().getProductId(),
                VideoDeviceStateHelper.getInstance().getDeviceName());
        if (success) {
            promise.resolve("success");
        } else {
            promise.reject(String.valueOf(0), "startRender fail");
        }
    }

    @ReactMethod
    public void stopRender() {
        mInstance.stopRender();
    }

    @ReactMethod
    public void snapShot(String filePath, Promise promise) {
        // A null or empty path means failure; TextUtils.isEmpty covers both cases.
        String path = mInstance.snapShot(filePath);
        Log.d(TAG, "snapShot: ------>" + path);
        if (TextUtils.isEmpty(path)) {
            promise.reject(String.valueOf(0), "snapShot fail");
        } else {
            promise.resolve(path);
        }
    }

    /**
     * JS subscribers receive params under eventName from RCTDeviceEventEmitter.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

    }

    @ReactMethod
    public void startRecord(String filePath, Promise promise) {

        if (mListener == null) {
            mListener = new IRecordTimeListener() {
                @Override
                public void onRecordTime(int time) {
                    // Integer division drops the remainder, so 2999 becomes 2 and 999 becomes 0.
                    int seconds = time / 1000;
                    mRecordTime = seconds;
                    WritableMap params = Arguments.createMap();
                    params.putInt("recordTime", seconds);
                    sendEvent(reactContext, RECORD_TIME_CALLBACK_CALLBACK, params);
                }
            };
        }
        // Reset before starting so a count from an earlier recording cannot carry over.
        mRecordTime = 0;
        String path = mInstance.startRecord(filePath, mListener);
        Log.d(TAG, "startRecord: ------>" + path);
        if (!TextUtils.isEmpty(path)) {
            promise.resolve(path);
        } else {
            promise.reject(String.valueOf(0), "startRecord fail");
        }
    }

    @ReactMethod
    public void stopRecord(Promise promise) {
        String path = mInstance.stopRecord();
        Log.d(TAG, "stopRecord: ----->" + path);

        if (!TextUtils.isEmpty(path)) {
            // Dropped so the next startRecord builds a new listener.
            mListener = null;
            // Clips under 2 counted seconds are deleted and rejected with "-2". A tick of 1999
            // counts as 1 and loses the clip. At 2 or more the file goes to refreshVideoList
            // before the path resolves.
            if (mRecordTime >= 2) {
                ImageVideoUtils.INSTANCE.refreshVideoList(mContext, path);
                promise.resolve(path);
            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                promise.reject(String.valueOf(-2), "record time little");
            }
            // Reset after either outcome, once the stop has returned a path.
            mRecordTime = 0;
        } else {
            // An empty path leaves mListener and mRecordTime untouched.
            promise.reject(String.valueOf(0), "stopRecord fail");
        }
    }

    @ReactMethod
    public void justSnapShot(String filePath, Promise promise) {
        // Same reply rules as snapShot, but calls justSnapShot on the manager.
        String path = mInstance.justSnapShot(filePath);
        Log.d(TAG, "justSnapShot: ------>" + path);
        if (TextUtils.isEmpty(path)) {
            promise.reject(String.valueOf(0), "justSnapShot fail");
        } else {
            promise.resolve(path);
        }
    }

    @ReactMethod
    public void startVolume() {
        mInstance.startVolume();
    }

    @ReactMethod
    public void closeVolume() {
        mInstance.closeVolume();
    }

    @Override
    public void bpsDataReceive(int data) {
        // Each value is emitted as {data: n} under "bpsDataReceiveCallback".
        WritableMap params = Arguments.createMap();
        params.putInt("data", data);
        sendEvent(reactContext, BPS_DATA_RECEIVE_CALLBACK, params);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
