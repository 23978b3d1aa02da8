/*
 * Replaces React's developer-support manager. handleException logs through XLog, and every other
 * method does nothing or returns null, false or an empty stack array. No dev menu, error screen,
 * bundle reload or packager check is ever shown or run from here. Callers of getDevSettings,
 * getSourceUrl or createRootView receive null and must handle it.
 */
package com.valtetro.rnsdk.rnbridge;

import android.view.View;

import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.devsupport.interfaces.DevOptionHandler;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.devsupport.interfaces.ErrorCustomizer;
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

import java.io.File;

/**
 * 异常处理，记录日志；其余开发支持功能均为空实现
 */
public class NativeSupportManager implements DevSupportManager {

    private final static String TAG = "NativeSupportManager";

    @Override
    public void handleException(Exception e) {
        // Only the message is logged, not the stack trace. An exception without a message logs
        // "handleException null".
        XLog.e(TAG, "handleException " + e.getMessage() );
    }

    @Override
    public void showNewJavaError(String s, Throwable throwable) {

    }

    @Override
    public void addCustomDevOption(String s, DevOptionHandler devOptionHandler) {

    }

    @Override
    public void showNewJSError(String s, ReadableArray readableArray, int i) {

    }

    @Override
    public void updateJSError(String s, ReadableArray readableArray, int i) {

    }

    @Override
    public void hideRedboxDialog() {

    }

    @Override
    public void setRemoteJSDebugEnabled(boolean b) {

    }

    /**
     * Reload requests are ignored.
     */
    @Override
    public void reloadJSFromServer(String s) {

    }

    @Override
    public void setHotModuleReplacementEnabled(boolean b) {

    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    @Override
    public String getJSBundleURLForRemoteDebugging() {
        return null;
    }

    @Override
    public void isPackagerRunning(PackagerStatusCallback packagerStatusCallback) {

    }

    @Override
    public void setDevSupportEnabled(boolean b) {

    }

    @Override
    public DeveloperSettings getDevSettings() {
        // No settings object exists here; callers get null.
        return null;
    }

    @Override
    public boolean getDevSupportEnabled() {
        // Reports dev support as off, and setDevSupportEnabled ignores its argument, so this never
        // changes.
        return false;
    }

    @Override
    public void registerErrorCustomizer(ErrorCustomizer errorCustomizer) {

    }

    @Override
    public void setFpsDebugEnabled(boolean b) {

    }

    @Override
    public void startInspector() {

    }

    @Override
    public void stopInspector() {

    }

    @Override
    public void showDevOptionsDialog() {

    }

    @Override
    public View createRootView(String s) {
        // No root view is created.
        return null;
    }

    @Override
    public void destroyRootView(View view) {

    }

    @Override
    public void onNewReactContextCreated(ReactContext reactContext) {

    }

    @Override
    public void onReactInstanceDestroyed(ReactContext reactContext) {

    }

    @Nullable
    @Override
    public File downloadBundleResourceFromUrlSync(String s, File file) {
        // Nothing is downloaded; null stands for no file.
        return null;
    }

    @Override
    public void reloadSettings() {

    }

    @Override
    public void toggleElementInspector() {

    }

    @Nullable
    @Override
    public String getDownloadedJSBundleFile() {
        return null;
    }

    @Override
    public boolean hasUpToDateJSBundleInCache() {
        // Matches getDownloadedJSBundleFile returning null: no cached bundle is ever reported.
        return false;
    }

    @Override
    public void setPackagerLocationCustomizer(PackagerLocationCustomizer packagerLocationCustomizer) {

    }

    @Override
    public String getSourceMapUrl() {
        return null;
    }

    @Override
    public String getLastErrorTitle() {
        return null;
    }

    @Override
    public StackFrame[] getLastErrorStack() {
        // Returns an empty array rather than null, so callers can loop without a null check.
        return new StackFrame[0];
    }

    @Override
    public void handleReloadJS() {

    }
}
