// Stand-in for react-native-exception-handler's native handler callback (NativeExceptionHandlerIfc):
// what the app hands to ReactNativeExceptionHandlerModule.setNativeExceptionHandler.
package com.masteratul.exceptionhandler;

public interface NativeExceptionHandlerIfc {
    void handleNativeException(Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler originalHandler);
}
