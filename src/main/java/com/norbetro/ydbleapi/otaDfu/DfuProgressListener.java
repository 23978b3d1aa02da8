package com.norbetro.ydbleapi.otaDfu;

/**
 * Progress listener of a lock firmware update; the callbacks of the Nordic DFU library.
 */
public interface DfuProgressListener extends no.nordicsemi.android.dfu.DfuProgressListener {
}
