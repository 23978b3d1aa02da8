/*
 * Bound Android service that manages a Bluetooth LE GATT connection stored in mBluetoothGatt.
 * In-process clients bind, get the service through LocalBinder, and must call setAdapter before
 * connect or disconnect will do anything. connect opens a GATT to an address with the caller's
 * callback, remembers the address and marks the manager as connecting. disconnect first tries to
 * refresh the device's cached services through reflection and then closes the GATT; close and
 * onUnbind close it without the refresh.
 */
package com.norbetro.ydbleapi.manager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class BluetoothLeService extends Service {

    private static final String TAG = "jack";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private String mBluetoothDeviceAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT so the connection does not outlive the last bound client.
        close();
        return super.onUnbind(intent);
    }

    /**
     * onBind returns this binder; its getService hands back this very instance, so callers in the
     * same process invoke its methods directly.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * connect and disconnect both return early while this is null, so it must be set first.
     */
    public void setAdapter(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
    }

    /**
     * Returns the new BluetoothGatt, or null if the adapter or address is missing or no device is
     * found. GATT events go to the caller's callback, not to this service.
     */
    public BluetoothGatt connect(final String address, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized "
                    + "or unspecified address.");
            return null;
        }

        // Previously connected device: drop the old connection before connecting again.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            mBluetoothGatt.disconnect();
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return null;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, callback);
        Log.d(TAG, "Trying to create a new connection.");
        // The stored address is what a later connect to the same device compares against.
        mBluetoothDeviceAddress = address;
        // 3: connecting
        YDBleManager.getInstance().setmBleConnectState(3);
        return mBluetoothGatt;
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Refresh clears the cached service table so the next connection rediscovers services; its
        // result is only logged and the GATT is closed either way.
        if (refreshDeviceCache(mBluetoothGatt)) {
            Log.e(TAG, "disconnect() service refresh success.");
        } else {
            Log.e(TAG, "disconnect() service refresh failed.");
        }
        mBluetoothGatt.close();
        // Nulling the field makes later disconnect or close calls return early.
        mBluetoothGatt = null;
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * 清除设备缓存
     * */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        boolean success = false;
        try {
            if (gatt != null) {
                BluetoothGatt localBluetoothGatt = gatt;
                // refresh is not part of the public BluetoothGatt API, so it is looked up by name;
                // a missing method or failed invoke falls into the catch and the method returns
                // false.
                Method refresh = localBluetoothGatt.getClass().getMethod("refresh");
                if(refresh!=null){
                    success = (Boolean) refresh.invoke(localBluetoothGatt);
                }
            }
        } catch (Exception localException) {
            Log.e(TAG, "service ---- An exception occurred while refreshing device",localException);
            Log.e(TAG, "gatt.refresh() method not found");
        }
        return success;
    }
}
