package com.norbetro.ydbleapi.otaDfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that sends a firmware image to a lock in DFU mode. Dfu starts it with
 * notifications disabled, so it has no notification target.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
