/*
 * Adds an empty testApi() on top of YDTestBleDevice's request handling.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class YDTestLock extends YDTestBleDevice {
    public YDTestLock(Context context, BluetoothDevice device) {
        super(context, device);
    }

    public void testApi(){

    }
}
