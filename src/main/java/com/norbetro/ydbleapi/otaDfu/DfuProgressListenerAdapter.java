package com.norbetro.ydbleapi.otaDfu;

/**
 * DfuProgressListener whose callbacks do nothing; override the ones needed.
 */
public class DfuProgressListenerAdapter extends no.nordicsemi.android.dfu.DfuProgressListenerAdapter
        implements DfuProgressListener {
}
