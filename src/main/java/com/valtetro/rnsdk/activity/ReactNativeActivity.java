/*
 * Hosts one React Native root component named "ValtetroRN" inside a native Activity and keeps the
 * shared DeviceInfo and PackageEventManager singletons in step with the Activity. Device strings
 * arrive as Intent extras; initData fills the gaps from DeviceInfo, checks them, sets up file
 * logging and stores them, while onNewIntent overwrites only the fields it receives. Each
 * lifecycle callback goes to the ReactInstanceManager and to PackageEventManager. Back presses go
 * to JavaScript first and come back through invokeDefaultOnBackPressed.
 */
package com.valtetro.rnsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;
import com.valtetro.rnsdk.utils.DateFlattener;
import com.valtetro.rnsdk.utils.DeviceInfo;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.PackageEventManager;

import java.io.File;

public class ReactNativeActivity extends BaseReactActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Thirty days in milliseconds: 30*24*60*60 = 2,592,000 in int, then *1000L makes it long,
     * giving 2,592,000,000. Computing this wholly in int would overflow, since it is above
     * 2,147,483,647.
     */
    private static final long MAX_TIME = 30 * 24 * 60 * 60 * 1000L;

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    /**
     * All four device strings are required. An absent extra falls back to the device the React
     * context already holds (DeviceInfo), as in onNewIntent; if any is still null or empty, the
     * activity finishes before logging or DeviceInfo is touched.
     */
    @Override
    void initData() {
        String deviceMac = extraOrCurrent("deviceMac", DeviceInfo.getInstance().getDeviceMac());
        String deviceUUID = extraOrCurrent("deviceUUID", DeviceInfo.getInstance().getDeviceUUID());
        String deviceModel = extraOrCurrent("deviceModel", DeviceInfo.getInstance().getDeviceModel());
        String deviceName = extraOrCurrent("deviceName", DeviceInfo.getInstance().getDeviceName());
        // The bind time is not validated, so a missing extra keeps whatever DeviceInfo already
        // holds, which may be its default.
        long bindTime = getIntent().getLongExtra("deviceBindTime", DeviceInfo.getInstance().getDeviceBindTime());

        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(deviceUUID)
                || TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceName)) {
            finish();
            return;
        }
        // Logging is set up before DeviceInfo is written, with the log path built from the model
        // and the UUID.
        initLogFile(deviceModel, deviceUUID);
        Log.d("zc", "initData: " + deviceMac + "   " + deviceUUID + "   " + deviceModel);
        DeviceInfo.getInstance().setDeviceUUID(deviceUUID);
        DeviceInfo.getInstance().setDeviceMac(deviceMac);
        DeviceInfo.getInstance().setDeviceModel(deviceModel);
        DeviceInfo.getInstance().setDeviceName(deviceName);
        DeviceInfo.getInstance().setDeviceBindTime(bindTime);
        String entryInfo = getIntent().getStringExtra("entryInfo");
        if (!TextUtils.isEmpty(entryInfo)) {
            PackageEventManager.getInstance().setEntryInfo(entryInfo);
        }
    }

    /**
     * Treats an empty extra the same as a missing one, so "" never overwrites a stored value.
     */
    private String extraOrCurrent(String name, String current) {
        String value = getIntent().getStringExtra(name);
        return TextUtils.isEmpty(value) ? current : value;
    }

    @Override
    void initView() {

    }

    @Override
    int getContentId() {
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that every getIntent() below, and any later caller, reads
        // the new extras instead of the launch ones.
        setIntent(intent);
        String deviceMac = getIntent().getStringExtra("deviceMac");
        String deviceUUID = getIntent().getStringExtra("deviceUUID");
        String deviceModel = getIntent().getStringExtra("deviceModel");
        String deviceName = getIntent().getStringExtra("deviceName");
        // Zero stands for "absent" here, so a real bind time of 0 can't be stored through
        // onNewIntent.
        long bindTime = getIntent().getLongExtra("deviceBindTime", 0);
        if (!TextUtils.isEmpty(deviceUUID)) {
            DeviceInfo.getInstance().setDeviceUUID(deviceUUID);
        }
        if (!TextUtils.isEmpty(deviceMac)) {
            DeviceInfo.getInstance().setDeviceMac(deviceMac);
        }
        if (!TextUtils.isEmpty(deviceModel)) {
            DeviceInfo.getInstance().setDeviceModel(deviceModel);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            DeviceInfo.getInstance().setDeviceName(deviceName);
        }
        if (bindTime != 0) {
            DeviceInfo.getInstance().setDeviceBindTime(bindTime);
        }
        String entryInfo = getIntent().getStringExtra("entryInfo");
        // Unlike initData, this runs even when entryInfo is null or empty, leaving that case to
        // PackageEventManager.
        PackageEventManager.getInstance().onEventChange(entryInfo);
        Log.d("zc", "onNewIntent: " + deviceMac + "   " + deviceUUID + "   " + deviceModel + "  entryInfo: " + entryInfo);
    }

    /**
     * Example: model "M1" and UUID "U1" write to <external files dir>/M1/U1/M1.log. The file is
     * backed up once it reaches 2*1024*1024 = 2,097,152 bytes, keeping up to 5 backups, and files
     * unmodified for over MAX_TIME are cleaned. XLog.init sets this up process-wide, so a later
     * call replaces it.
     */
    private void initLogFile(String deviceModel, String mac) {

        LogConfiguration logConfiguration = new LogConfiguration.Builder()
                .enableThreadInfo()
                .build();

        String saveLogPath = getExternalFilesDir(null)
                .getPath() + File.separatorChar + deviceModel + File.separator + mac;
        Printer filePrinter = new FilePrinter
                .Builder(saveLogPath)
                .fileNameGenerator(new ChangelessFileNameGenerator(deviceModel + ".log"))
                .backupStrategy(new FileSizeBackupStrategy2(1024 * 1024 * 2, 5))
                .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_TIME))
                .flattener(new DateFlattener())
                .build();
        XLog.init(logConfiguration, filePrinter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native libraries must be loaded before ReactRootView or the instance manager touch React
        // Native's native code.
        SoLoader.init(this, false);
        mReactRootView = new ReactRootView(this);
        mReactInstanceManager = getReactNativeHost().getReactInstanceManager();
        // Must match the component name registered on the JavaScript side; no initial props are
        // passed.
        String namekey = "ValtetroRN";

        mReactRootView.startReactApplication(mReactInstanceManager, namekey, null);

        setContentView(mReactRootView);

    }

    /**
     * React calls this when JavaScript does not consume the back press. It calls super, not this
     * class's onBackPressed, which would hand the press straight back to React and loop.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
        PackageEventManager.getInstance().onPackagePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this as the back-button handler is what lets React call
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onHostResume(this, this);
        }
        PackageEventManager.getInstance().onPackageResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PackageEventManager.getInstance().onPackageWillStop();
    }

    @Override
    protected void onDestroy() {
        // Notified before super.onDestroy and before the React instance is torn down.
        PackageEventManager.getInstance().onPackageWillExit();

        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            // Detaches the JS app from this root view so the destroyed Activity's view is not kept
            // by the instance.
            mReactRootView.unmountReactApplication();
        }


    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Emits a named event with its parameters to JavaScript listeners through the device event
     * emitter of the given context.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        Logger.getInstance().i(TAG, "sendEvent", eventName);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to React native modules; unlike the lifecycle methods, this has no null
        // check on the instance manager.
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

}
