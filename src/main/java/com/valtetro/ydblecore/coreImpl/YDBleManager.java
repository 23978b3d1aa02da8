/*
 * Implements IYDBleManager by handing scanning, device lookup and phone Bluetooth switch calls to
 * the IBaseBle that BaseBle.instance() returns.
 */
package com.valtetro.ydblecore.coreImpl;

import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBle;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.ydblecore.itf.IYDBleManager;
import com.valtetro.ydblecore.itf.YDBleCallback;

public class YDBleManager implements IYDBleManager {

    private IBaseBle mBaseBle;
    /**
     * Listener registration and removal go through this field, while the other forwarded calls use
     * mBaseBle; both are taken from BaseBle.instance().
     */
    private IBaseBle mBase = BaseBle.instance();

    public YDBleManager(){
        // init assigns mBaseBle, so every forwarding method below relies on the constructor having
        // run.
        init();
    }

    private int init(){
        mBaseBle = BaseBle.instance();
        return 1;
    }
    @Override
    public void bindLock(YDBleCallback.BindCallback listener) {

    }

    @Override
    public void bindLockWithGateway(YDBleCallback.BindCallback listener) {

    }

    @Override
    public YDBaseLock getDevice(String mac) {
        return null;
    }

    @Override
    public void stopLeScan() {
        // Scan control, device lookup and the switch query are passed straight to mBaseBle with
        // their arguments unchanged.
        mBaseBle.stopLeScan();
    }

    @Override
    public void startLeScan(int timeout) {
        mBaseBle.startLeScan(timeout);
    }

    @Override
    public void addBleDeviceFoundListener(BaseBleListener.ScanListener listener) {
        mBaseBle.addBleDeviceFoundListener(listener);
    }

    @Override
    public IBaseBleDevice getBluetoothDevice(String mac) {
        return mBaseBle.getBluetoothDevice(mac);
    }

    @Override
    public boolean getPhoneBleSwitch() {
        return mBaseBle.getPhoneBleSwitch();
    }

    /**
     * 设置是否控制手机蓝牙的开关
     * @param enable
     */
    @Override
    public void enableControlPhoneBle(boolean enable) {
        mBaseBle.enableControlPhoneBle(enable);
    }

    @Override
    public void addPhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listen) {
        mBase.addPhoneBleSwitchListener(listen);
    }

    @Override
    public void removePhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listen) {
        mBase.removePhoneBleSwitchListener(listen);
    }
}
