// Stand-in for Baidu location's LocationClientOption (not served by any registry): how often and
// how a LocationClient looks up the position.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** Coordinate system name; this stand-in reports the platform's WGS84 coordinates whatever it is. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval in ms between lookups while started; below 1000 a single lookup is made. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
