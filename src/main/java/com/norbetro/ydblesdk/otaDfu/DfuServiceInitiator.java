package com.norbetro.ydblesdk.otaDfu;

/**
 * The Nordic DFU starter with the SDK's notification name: the name the DFU service shows for the
 * device in its progress notification (the Nordic "device name" extra). The builder calls return
 * this type so a chain keeps it.
 */
public class DfuServiceInitiator extends no.nordicsemi.android.dfu.DfuServiceInitiator {

    public DfuServiceInitiator(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public DfuServiceInitiator setDeviceName(String name) {
        super.setDeviceName(name);
        return this;
    }

    @Override
    public DfuServiceInitiator setDisableNotification(boolean disableNotification) {
        super.setDisableNotification(disableNotification);
        return this;
    }

    @Override
    public DfuServiceInitiator setForeground(boolean foreground) {
        super.setForeground(foreground);
        return this;
    }

    @Override
    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        super.setKeepBond(keepBond);
        return this;
    }

    /** Names the update in the DFU notification (replaces the device name given before). */
    public DfuServiceInitiator setNotificationName(String name) {
        if (name != null) {
            super.setDeviceName(name);
        }
        return this;
    }
}
