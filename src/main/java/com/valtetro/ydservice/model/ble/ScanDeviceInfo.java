/*
 * Pairs an android.bluetooth.BluetoothDevice reference with an int rssi, each behind a plain
 * getter and setter.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class ScanDeviceInfo implements Serializable {
    private android.bluetooth.BluetoothDevice bleDevice;
    /**
     * Starts at 0 until setRssi runs; no range is enforced.
     */
    private int rssi;

    public android.bluetooth.BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(android.bluetooth.BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

}
