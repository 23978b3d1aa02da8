/*
 * Declares a single listener for red-card lock operations: text progress with a stage code,
 * varargs success and a coded error.
 */
package com.norbetro.ydbleapi.blecallback;

/**
 * Listener interfaces of YDRedCardBleManager (red-card locks).
 */
public class YDYinghuaBleCallBack {

    public interface GeneralCallback {
        void onProgress(int stage, String message);

        void onSuccess(Object... args);

        void onError(int errorCode, String message);
    }
}
