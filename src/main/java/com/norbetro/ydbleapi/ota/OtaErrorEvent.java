package com.norbetro.ydbleapi.ota;

/**
 * EventBus event: a lock firmware update failed with errCode and a message for the user.
 */
public class OtaErrorEvent {
    private String errMsg;
    private int errCode;

    public OtaErrorEvent(String errMsg, int errCode) {
        this.errMsg = errMsg;
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
