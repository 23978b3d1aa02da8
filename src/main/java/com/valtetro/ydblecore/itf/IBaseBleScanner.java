package com.valtetro.ydblecore.itf;

/**
 * Scanning contract; found devices are reported to listeners added through
 * addBleDeviceFoundListener.
 */
public interface IBaseBleScanner {

    /**
     * 添加扫描监听
     *
     * @param listener
     */
    void addBleDeviceFoundListener(BaseBleListener.ScanListener listener);


    /**
     * 开始扫描
     * @param millisTimeout
     */
    void startLeScan(int millisTimeout);

    /**
     * 停止扫描
     */
    void stopLeScan();
}
