package com.valtetro.ydblecore.itf;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * One remote BLE device, identified by its MAC. Operations report their results through
 * BaseBleCallback types rather than return values. A characteristic is addressed by a pair of
 * string UUIDs, one for its service and one for itself. Connection listeners are added and removed
 * one at a time, while the char-change listener is set through a single setter.
 */
public interface IBaseBleDevice {

    /**
     * 获取设备名字
     *
     * @return
     */
    String getDeviceName();

    /**
     * @return mac地址
     */
    String getMac();

    /**
     * 对蓝牙连接的监听，onStateChange onConnectProgress
     *
     * @param listener
     */
    void addConnectionListener(BaseBleListener.ConnectionListener listener);

    /**
     * 移除蓝牙连接的监听
     *
     * @param listener
     */
    void removeConnectionListener(BaseBleListener.ConnectionListener listener);


    /**
     * 设置特征值改变的监听器
     *
     * @param listener
     */
    void setCharChangeListener(BaseBleListener.CharChangeListener listener);

    /**
     * 连接状态 DISCONNECTED, CONNECTING,CONNECTED
     *
     * @return
     */
    int getConnectionState();

    /**
     * 获取协商好的mtu
     *
     * @param callback
     */
    void getMtu(BaseBleCallback.MtuCallback callback);


    /**
     * 获取当前设备的所有service和characteristic
     *
     * @return
     */
    List<BluetoothGattService> getServicesAndCharacteristics();


    /**
     * 连接设备
     *
     * @param connectCallback
     */
    void connect(BaseBleCallback.ConnectCallback connectCallback);

    /**
     * 取消连接
     *
     * @param disconnectCallback
     */
    void disconnect(BaseBleCallback.DisconnectCallback disconnectCallback);

    /**
     * 读取蓝牙
     *
     * @param serviceUUID
     * @param characterUUID
     * @param readCallback
     */
    void readChar(String serviceUUID, String characterUUID,
                  BaseBleCallback.CharReadCallback readCallback);

    /**
     * 写入蓝牙
     *
     * @param serviceUUID    service的uuid
     * @param characterUUID  特征的uuid
     * @param value          要写入特征的值
     * @param withoutAck     不带回复
     * @param callback
     */
    void writeChar(String serviceUUID, String characterUUID, byte[] value, boolean withoutAck, BaseBleCallback.CharWriteCallback callback);

    /**
     * 开启notify
     *
     * @param serviceUUID  service的uuid
     * @param characterUUID 特征的uuid
     * @param callback      回调成功时 value传null
     */
    void setNotify(String serviceUUID, String characterUUID,BaseBleCallback.SetNotifyCallback callback);


}
