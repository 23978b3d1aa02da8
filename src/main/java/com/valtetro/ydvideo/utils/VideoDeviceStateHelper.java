/*
 * Process-wide store for the product id and device name of the current camera, filled by
 * BridgeCameraApi's device-info lookup so that other code can read them. The getters return null
 * until a lookup sets them, and each later lookup that carries an entry overwrites that value.
 */
package com.valtetro.ydvideo.utils;

public class VideoDeviceStateHelper {
    private static VideoDeviceStateHelper mInstance;

    private String mProductId;
    private String mDeviceName;

    private VideoDeviceStateHelper() {
    }

    /**
     * Lazily creates the single instance, checking again under the class lock.
     */
    public static VideoDeviceStateHelper getInstance() {
        if (mInstance == null) {
            synchronized (VideoDeviceStateHelper.class) {
                if (mInstance == null) {
                    mInstance = new VideoDeviceStateHelper();
                }
            }
        }
        return mInstance;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }
}
