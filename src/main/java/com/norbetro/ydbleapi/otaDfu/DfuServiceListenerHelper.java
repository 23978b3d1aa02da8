/*
 * Passes listener registration straight to the Nordic DFU library's helper, so callers can hand in
 * this package's DfuProgressListener type.
 */
package com.norbetro.ydbleapi.otaDfu;

import android.content.Context;

/**
 * Registers progress listeners for the broadcasts of the DFU service.
 */
public class DfuServiceListenerHelper {

    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        no.nordicsemi.android.dfu.DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    /**
     * Use the same context and listener that were registered, so the library can find and remove
     * it.
     */
    public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
        no.nordicsemi.android.dfu.DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }
}
