package com.norbetro.valtetro.common;

import java.util.HashMap;

/**
 * A kind of device found by the Bluetooth scan of the add-device screen: its product, how it is
 * shown, and the addresses seen with the time each was last seen.
 */
public class FoundDeviceEntity {

    private String productId;
    private String model;
    private String deviceName;
    private String deviceIcon;
    private HashMap<String, Long> deviceMacs = new HashMap<>();

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public HashMap<String, Long> getDeviceMacs() {
        return deviceMacs;
    }

    public void setDeviceMacs(HashMap<String, Long> deviceMacs) {
        this.deviceMacs = deviceMacs;
    }

    @Override
    public String toString() {
        return "FoundDeviceEntity{productId='" + productId + "', model='" + model + "', deviceName='"
                + deviceName + "', deviceMacs=" + deviceMacs + "}";
    }
}
