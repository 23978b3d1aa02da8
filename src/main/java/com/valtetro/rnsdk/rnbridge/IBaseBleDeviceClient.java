/*
 * Lists the Bluetooth LE operations a device client must provide, each keyed by deviceId.
 * Operations that wait on the device answer through a React Promise, while the name and connection
 * state return directly. The state codes describe the order of a session: connect, then service
 * discovery, then reads, writes and notifications.
 */
package com.valtetro.rnsdk.rnbridge;

import com.facebook.react.bridge.Promise;

/**
 * A characteristic is named by its service UUID plus its characteristic UUID.
 */
public interface IBaseBleDeviceClient {

    /**
     * 连接蓝牙设备
     */
     void connect(final String deviceId, final Promise promise);

    /**
     * 断开连接
     */
     void disconnect(final String deviceId, final Promise promise) ;

    /**
     * 获取设备名称
     */
     String getDeviceName(final String deviceId);

    /**
     * 获取MTU
     */
     void getMtu(final String deviceId, final Promise promise);

    /**
     * 获取所有可用的service和characteristic
     */
     void getServicesAndCharacteristics(final String deviceId, final Promise promise);

    /**
     * 写数据到特征中
     *
     * @param data               字符串Base64
     */
     void writeChar(final String deviceId, final String serviceUUID, final String characteristicUUID, final String data, final Promise promise);

    /**
     * 读取特征中的数据
     */
     void readChar(final String deviceId, final String serviceUUID, final String characteristicUUID, final Promise promise);

    /**
     * 设置通知
     */
     void setNotify(final String deviceId, final String serviceUUID, final String characteristicUUID, final Promise promise);

    /**
     * 检测某个设备当前连接状态，返回一个状态码 0:断开连接 1:正在连接 2：正在Discovery Service 3：Discovery Service 完成（此状态可进行读写操作）
     */
     int getConnectionState(final String deviceId);

}
