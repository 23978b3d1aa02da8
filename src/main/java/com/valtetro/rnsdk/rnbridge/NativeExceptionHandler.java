/*
 * Logs each exception raised in a native module call through XLog under its own tag. The exception
 * is not rethrown.
 */
package com.valtetro.rnsdk.rnbridge;

import com.elvishew.xlog.XLog;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

/**
 * 异常处理，记录日志
 */
public class NativeExceptionHandler implements NativeModuleCallExceptionHandler {

    private final static String TAG = "NativeExceptionHandler";

    @Override
    public void handleException(Exception e) {
        XLog.e(TAG, e.getMessage());
    }
}
