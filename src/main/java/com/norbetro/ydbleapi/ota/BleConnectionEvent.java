package com.norbetro.ydbleapi.ota;

/**
 * EventBus event: the lock link came up (connected) or went down, with the GATT status.
 */
public class BleConnectionEvent {
    private boolean connected;
    private int status;

    public BleConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
