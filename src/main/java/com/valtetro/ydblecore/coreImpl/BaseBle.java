/*
 * Process-wide entry point for Bluetooth LE. It is a lazily created singleton that, after init,
 * owns the adapter, a BaseBleScanner, a cache of device objects keyed by address and a background
 * handler thread. Scan results go from the scanner into mScanListener, which reposts each one to
 * the background thread and passes it to every registered client scan listener. A broadcast
 * receiver forwards adapter on/off changes to the phone-switch listeners. init must run before the
 * other methods, because the context, adapter, scanner and handler stay null until then.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBle;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydblecore.utils.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseBle implements IBaseBle {
    /**
     * Android 框架中蓝牙功能入口类
     */
    private BluetoothManager mBluetoothManager;
    /**
     * 手机本身所支持的蓝牙接口
     */
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothListenerReceiver receiver;

    /**
     * A CopyOnWriteArrayList lets the background thread loop over listeners while another thread
     * adds one, without a ConcurrentModificationException.
     */
    private List<BaseBleListener.ScanListener> clientScanListeners = new CopyOnWriteArrayList<>();

    private BaseBleScanner mScanner;

    /**
     * The scanner calls this from its own callback thread. Posting to mBackHandler moves every
     * client notification onto the "background" thread, one result at a time.
     */
    private BaseBleListener.ScanListener mScanListener = new BaseBleListener.ScanListener() {
        @Override
        public void onDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                mBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.getInstance().i(TAG, "onDeviceFound", device.getAddress(), rssi);
                        for (BaseBleListener.ScanListener l : clientScanListeners)
                            l.onDeviceFound(device, rssi, scanRecord);
                    }
                });
        }
    };

    /**
     * A LinkedHashSet calls listeners in the order they were added and ignores a listener added
     * twice.
     */
    private Set<BaseBleListener.PhoneBleSwitchListener> mPhoneBleSwitchListeners = new LinkedHashSet<>();

    private Context CTX;

    private Handler mBackHandler;

    /**
     * One address always maps to one device object, so connection listeners and state stay with
     * that object across screens.
     */
    private Map<String,IBaseBleDevice> deviceMap = new HashMap<>();


    private static final String TAG = "BaseBle";

    /**
     * JVM class initialization creates sInstance once, on the first call to instance().
     */
    private static class BaseBleHolder {
        private static final BaseBle sInstance = new BaseBle();
    }

    public static BaseBle instance() {
        return BaseBleHolder.sInstance;
    }

    private BaseBle() {

    }

    public void init(Context ctx) {
        // Keeping the application context stops the singleton from holding on to a caller's
        // Activity.
        CTX = ctx.getApplicationContext();
        // The manager and adapter are looked up only when they are still null, so a later init
        // keeps the first ones.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) CTX.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        mScanner = new BaseBleScanner(CTX, mBluetoothManager);

        registerBluetoothReceiver();

        // This thread runs the reposted scan results, and mBackHandler stays null until this
        // point.
        HandlerThread thread = new HandlerThread("background");
        thread.start();
        mBackHandler = new Handler(thread.getLooper());
    }

    private void registerBluetoothReceiver() {
        receiver = new BluetoothListenerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        CTX.registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean getPhoneBleSwitch() {
        return mBluetoothAdapter.isEnabled();
    }

    @Override
    public void addPhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listener) {
        mPhoneBleSwitchListeners.add(listener);
    }

    @Override
    public void removePhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener listener) {
        mPhoneBleSwitchListeners.remove(listener);
    }

    @Override
    public void enableControlPhoneBle(boolean enable) {
        // enable and disable only request the change. The final on or off state arrives later as
        // ACTION_STATE_CHANGED through the receiver.
        if (enable) {
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
    }

    @Override
    public IBaseBleDevice getBluetoothDevice(
            String deviceAddress) {
        Logger.getInstance().i(TAG, "getBluetoothDevice param", deviceAddress);
        // The first call for an address creates and caches a BaseBleDevice, and later calls return
        // that same object.
        IBaseBleDevice device = deviceMap.get(deviceAddress);
        if (device == null) {
            device = new BaseBleDevice(CTX, mBluetoothAdapter.getRemoteDevice(deviceAddress));
            deviceMap.put(deviceAddress, device);
        }
        return device;
    }

    @Override
    public void startLeScan(int millsTime) {
        Logger.getInstance().i(TAG, "startLeScan", millsTime);
        // The int duration widens to the scanner's long overload, which installs mScanListener for
        // this scan, so results always reach clients through the background repost.
        mScanner.startLeScan(millsTime, mScanListener);
    }

    @Override
    public void stopLeScan() {
        mScanner.stopLeScan();
    }

    @Override
    public void addBleDeviceFoundListener(BaseBleListener.ScanListener handler) {
        // Listeners added here receive results from every later scan, on the background thread.
        clientScanListeners.add(handler);
    }

    private class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // If the extra is absent the value falls back to 0, which matches none of the
                    // adapter's STATE_ constants.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    MyLogger.ddLog(TAG).i("手机蓝牙开关状态变化:" + state);
                    // A receiver registered without a handler runs on the main thread, so
                    // listeners are called there in the order they were added.
                    for (BaseBleListener.PhoneBleSwitchListener listener : mPhoneBleSwitchListeners) {
                        listener.onChange(state);
                    }
            }
        }
    }
}
