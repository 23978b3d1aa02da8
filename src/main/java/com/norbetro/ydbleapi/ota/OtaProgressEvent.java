package com.norbetro.ydbleapi.ota;

/**
 * EventBus event of a lock firmware update. showType: 1 in progress, 2 finished, 3 failed
 * (progress -1), 4 the lock goes on updating by itself.
 */
public class OtaProgressEvent {
    private int otaType;
    private int progress;
    private int showType;

    public OtaProgressEvent(int otaType, int progress, int showType) {
        this.otaType = otaType;
        this.progress = progress;
        this.showType = showType;
    }

    public int getOtaType() {
        return otaType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getShowType() {
        return showType;
    }
}
