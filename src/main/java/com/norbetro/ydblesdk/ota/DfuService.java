package com.norbetro.ydblesdk.ota;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that sends a lock's BLE firmware package. The SDK starts it with
 * notifications disabled, so it has no screen to open from one.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
