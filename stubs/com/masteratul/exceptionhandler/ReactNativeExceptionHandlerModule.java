// Stand-in for react-native-exception-handler's module class, its static setters only. The library
// installs the stored handler when JS asks for it; JS can't run here, so they are only kept.
package com.masteratul.exceptionhandler;

public class ReactNativeExceptionHandlerModule {

    private static NativeExceptionHandlerIfc nativeExceptionHandler;
    private static Class<?> errorIntentTargetClass;

    public static void setNativeExceptionHandler(NativeExceptionHandlerIfc handler) {
        nativeExceptionHandler = handler;
    }

    public static void replaceErrorScreenActivityClass(Class<?> errorScreenActivityClass) {
        errorIntentTargetClass = errorScreenActivityClass;
    }
}
