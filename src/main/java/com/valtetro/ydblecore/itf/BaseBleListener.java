package com.valtetro.ydblecore.itf;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙相关的一些监听器
 */
public class BaseBleListener {

    /**
     * 手机蓝牙开关监听
     */
    public interface PhoneBleSwitchListener {

        /**
         * Called when the phone's Bluetooth switch changes; state carries the new switch state as
         * an int code.
         */
        void onChange(int state);
    }

    /**
     * 设备连接监听
     */
    public interface ConnectionListener {

        /**
         * 连接状态改变
         *
         * @param state
         */
        void onStateChange(int state);


        /**
         * 连接进度
         */
        void onConnectProgress();


    }

    /**
     * gatt特征改变监听
     */
    public interface CharChangeListener {

        /**
         * 值改变
         *
         * @param serviceUuid 特征所在的serviceUUID
         * @param charUuid    特征的UUID
         * @param value
         */
        void onValueChange(String serviceUuid, String charUuid, byte[] value);
    }


    /**
     * Receives each device found while a scan started by IBaseBleScanner.startLeScan runs;
     * register it through addBleDeviceFoundListener.
     */
    public interface ScanListener {

        /**
         * 扫描到设备
         *
         * @param bluetoothDevice
         * @param rssi
         * @param scanRecord
         */
        void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
    }
}
