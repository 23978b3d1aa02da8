package com.valtetro.ydblecore.itf;

/**
 * Entry point for BLE access. Scanning comes from IBaseBleScanner; this adds device lookup by MAC
 * and control of the phone's Bluetooth switch.
 */
public interface IBaseBle extends IBaseBleScanner {

    /**
     * 根据mac地址生成蓝牙设备
     * @param mac 设备地址
     * @return 蓝牙设备
     */
    IBaseBleDevice getBluetoothDevice(String mac);

    /**
     * 是否控制手机蓝牙 手机的蓝牙开关直接影响扫描
     * @param enable
     */
    void enableControlPhoneBle(boolean enable);

    /**
     * 最好实现能开启手机蓝牙监听，手机蓝牙开关能影响扫描
     * @param listener
     */
    void addPhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listener);

    /**
     * 获得手机蓝牙开关状态
     * @return
     */
    boolean getPhoneBleSwitch();

    /**
     * 移除手机蓝牙监听
     * @param listener
     */
    void removePhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listener);
}
