package com.norbetro.ydblesdk.otaDfu;

import android.content.Context;
import android.net.Uri;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceController;

/**
 * The Nordic DFU starter (no.nordicsemi.android.dfu.DfuServiceInitiator) with the SDK's
 * notification name: the name the DFU service shows for the device in its progress notification
 * (the Nordic device name).
 */
public class DfuServiceInitiator {

    private final no.nordicsemi.android.dfu.DfuServiceInitiator mStarter;

    public DfuServiceInitiator(String deviceAddress) {
        mStarter = new no.nordicsemi.android.dfu.DfuServiceInitiator(deviceAddress);
    }

    public DfuServiceInitiator setDeviceName(String name) {
        mStarter.setDeviceName(name);
        return this;
    }

    public DfuServiceInitiator setDisableNotification(boolean disableNotification) {
        mStarter.setDisableNotification(disableNotification);
        return this;
    }

    public DfuServiceInitiator setForeground(boolean foreground) {
        mStarter.setForeground(foreground);
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        mStarter.setKeepBond(keepBond);
        return this;
    }

    public DfuServiceInitiator setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(boolean enable) {
        mStarter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(enable);
        return this;
    }

    public DfuServiceInitiator setZip(Uri uri, String path) {
        mStarter.setZip(uri, path);
        return this;
    }

    /** Names the update in the DFU notification (replaces the device name given before). */
    public DfuServiceInitiator setNotificationName(String name) {
        if (name != null) {
            mStarter.setDeviceName(name);
        }
        return this;
    }

    public DfuServiceController start(Context context, Class<? extends DfuBaseService> service) {
        return mStarter.start(context, service);
    }
}
