/*
 * Registers RCTLiveVideo as a native view named "RCTLiveVideo". It creates a new view for each
 * mount and passes the deviceName prop to the view's setter.
 */
package com.valtetro.rnsdk.rnbridge;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.valtetro.ydvideo.customview.RCTLiveVideo;

public class RCTLiveVideoManager extends ViewGroupManager<RCTLiveVideo> {
    private static final String MODULE_NAME = "RCTLiveVideo";
    /**
     * Holds only the most recently created view. Earlier instances are no longer referenced here.
     */
    private RCTLiveVideo mRCTLiveVideo;

    @Override
    protected RCTLiveVideo createViewInstance(@NonNull ThemedReactContext reactContext) {
        mRCTLiveVideo = new RCTLiveVideo(reactContext);
        return mRCTLiveVideo;
    }

    /**
     * Called when JS sets the deviceName prop.
     */
    @ReactProp(name = "deviceName")
    public void deviceName(RCTLiveVideo view, String deviceName) {
        view.setDeviceName(deviceName);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
