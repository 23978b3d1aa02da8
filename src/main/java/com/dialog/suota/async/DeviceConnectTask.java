package com.dialog.suota.async;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.AsyncTask;

import com.dialog.suota.bluetooth.BluetoothGattSingleton;
import com.dialog.suota.bluetooth.Callback;

/**
 * Connects to the smart key off the main thread. The GATT events go to a Callback that reports
 * through local broadcasts of context; the connection is kept in BluetoothGattSingleton.
 */
public class DeviceConnectTask extends AsyncTask<Void, Void, BluetoothGatt> {

    public Context context;
    private final BluetoothDevice mDevice;
    private final String mKeyUuid;

    public DeviceConnectTask(Context context, BluetoothDevice device, String keyUuid) {
        this.context = context;
        this.mDevice = device;
        this.mKeyUuid = keyUuid;
    }

    @Override
    protected BluetoothGatt doInBackground(Void... params) {
        Callback callback = new Callback(this);
        // the challenge reply of the key is forwarded to the cloud with this context and key uuid
        callback.setRequestParams(context, mKeyUuid);
        BluetoothGatt gatt = mDevice.connectGatt(context, false, callback);
        BluetoothGattSingleton.setGatt(gatt);
        return gatt;
    }
}
