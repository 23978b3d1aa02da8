/*
 * Declares the lock operations, adding a fingerprint or password and reading the password and
 * history lists, as abstract methods reporting through a YDBleCallback.RequestCallback, to be
 * built on YDBaseBleDevice's request handling.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valtetro.ydblecore.bean.FpInfo;
import com.valtetro.ydblecore.bean.PwdInfo;
import com.valtetro.ydblecore.itf.YDBleCallback;

public abstract class YDBaseLock extends YDBaseBleDevice {
    public YDBaseLock(Context context, BluetoothDevice device) {
        super(context, device);
    }
    public abstract void addFingerPrint(FpInfo fp, final YDBleCallback.RequestCallback callback);
    public abstract void addPassword(PwdInfo pwd, final YDBleCallback.RequestCallback callback);
    public abstract void getPasswordList(final YDBleCallback.RequestCallback callback);
    public abstract void getHistoryList(final YDBleCallback.RequestCallback callback);
}
