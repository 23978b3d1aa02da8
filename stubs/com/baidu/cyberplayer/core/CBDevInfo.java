// Stand-in for Baidu cyberplayer's CBDevInfo (not served by any registry): Wi-Fi signal and
// battery level a connected camera reports.
package com.baidu.cyberplayer.core;

public class CBDevInfo {
    private final int wifiSignal;
    private final int batteryLevel;

    public CBDevInfo(int wifiSignal, int batteryLevel) {
        this.wifiSignal = wifiSignal;
        this.batteryLevel = batteryLevel;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
