package com.norbetro.ydbleapi.ota;

/**
 * EventBus event: the lock answered the prepare-OTA command (err 0 = ready) for otaType.
 */
public class OtaPrepareEvent {
    private int err;
    private int otaType;

    public OtaPrepareEvent(int err, int otaType) {
        this.err = err;
        this.otaType = otaType;
    }

    public int getOtaType() {
        return otaType;
    }
}
