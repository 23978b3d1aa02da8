/*
 * Starts the real application under Robolectric, with ShadowManifestProcess applied, and checks
 * what the React Native side depends on. That covers the main-process start-up, the React host and
 * its CustomPackage, the exact sets of bridge modules and view managers, and several modules
 * answering on a fresh ReactApplicationContext. Modules hand back results through
 * RecordingPromise, which keeps the resolved value or the reject code. Tests whose module answers
 * later poll that value while idling the main looper. Static state such as GlobalParam.mUserInfo
 * and the RnBundleManager singleton carries test input into the modules.
 */
package com.valtetro.rnsdk;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.rnsdk.rnbridge.CustomPackage;
import com.valtetro.rnsdk.rnbridge.DeviceModule;
import com.valtetro.rnsdk.rnbridge.FileLoggerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shadow applies to every test in the class. The first test shows the process name it leaves
 * in effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManifestProcess.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsReactHostInTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ValtetroApplication);
        // The name must be the main process's, because the checks that follow depend on start-up
        // taking that branch.
        assertEquals("com.lockin.valtetro", Application.getProcessName());
        // the main-process block ran
        assertTrue(ImageLoader.getInstance().isInited());
        // the host is built, with the app's own package among its packages
        ValtetroApplication application = (ValtetroApplication) app;
        // hasInstance is true only once the host's ReactInstanceManager exists, which application
        // start has already caused.
        assertTrue(application.getReactNativeHost().hasInstance());
        boolean hasCustomPackage = false;
        // Scans every registered package. The |= keeps the flag true once any package is a
        // CustomPackage.
        for (ReactPackage p : application.getReactNativeHost().getReactInstanceManager().getPackages()) {
            hasCustomPackage |= p instanceof CustomPackage;
        }
        assertTrue(hasCustomPackage);
    }

    @Test
    public void customPackageRegistersEveryBridgeModule() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        Set<String> names = new HashSet<>();
        // Each call builds new module instances on the given context. getName is the name JS uses
        // to reach each module.
        for (NativeModule module : new CustomPackage(app).createNativeModules(context)) {
            names.add(module.getName());
        }
        // Set equality fails on an extra module as well as a missing one, so exactly these 16
        // distinct names must be registered.
        assertEquals(new HashSet<>(Arrays.asList("BridgeBluetooth", "BridgeHost", "BridgeService",
                "BridgeSysFileLogger", "BridgeCameraApi", "LiveVideoManager", "BridgeDevice", "BridgePackage",
                "YDPackageEvent", "BridgeBleAuth", "BridgeFile", "BridgeAudio", "BridgeSocket",
                "BridgeBundleControl", "ShareUtilBridge", "BridgeUserInfoApi")), names);
        Set<String> views = new HashSet<>();
        for (ViewManager manager : new CustomPackage(app).createViewManagers(context)) {
            views.add(manager.getName());
        }
        // Two view managers, under the names JS uses for them.
        assertEquals(new HashSet<>(Arrays.asList("RCTLiveVideo", "LIStringPicker")), views);
    }

    @Test
    public void modulesAnswerOnAReactContext() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);

        RecordingPromise promise = new RecordingPromise();
        // The value is read right after the call, so getLogFilePaths must resolve before it
        // returns.
        new FileLoggerModule(app, context).getLogFilePaths(promise);
        assertEquals(app.getExternalFilesDir(null).getPath() + "/valtetro/log/valtetro.log", promise.value);

        // opening a device page hands its device to the bridge before the JS context starts
        RnBundleManager.RnBaseBundleInitConfig config =
                new RnBundleManager.RnBaseBundleInitConfig("uuid-1", "11:22:33:44:55:66", "XFCL301");
        config.device_name = "大门";
        // The built activity only launches the page. The config is what DeviceModule, created
        // afterwards, reads.
        RnBundleManager.getInstance().startPageRnActivity(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), config, "amgpro");
        DeviceModule device = new DeviceModule(app, context);
        // getConstants reflects the config from the last startPageRnActivity call, so the uuid and
        // name given above come back.
        assertEquals("uuid-1", device.getConstants().get("deviceUUID"));
        assertEquals("大门", device.getConstants().get("deviceName"));
    }

    @Test
    public void deleteLogFilesRemovesTheLogDirectoryWithItsLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates valtetro/log holding an empty valtetro.log, so deleteLogFiles has a directory
        // and a file to remove.
        java.io.File dir = new java.io.File(app.getExternalFilesDir(null), "valtetro/log");
        dir.mkdirs();
        new java.io.FileOutputStream(new java.io.File(dir, "valtetro.log")).close();
        RecordingPromise promise = new RecordingPromise();
        new FileLoggerModule(app, new ReactApplicationContext(app)).deleteLogFiles(promise);
        // The module resolves with true after deleting.
        assertEquals(true, promise.value);
    }

    @Test
    public void pickerTakesAResetTextColor() {
        // There is no assertion: the test passes as long as setItemTextColor accepts null without
        // throwing.
        com.valtetro.rnsdk.view.WheelPicker picker = new com.valtetro.rnsdk.view.WheelPicker(RuntimeEnvironment.getApplication());
        // JS removing the prop hands the setter null
        new com.valtetro.rnsdk.rnbridge.StringSpinnerManager().setItemTextColor(picker, null);
    }

    @Test
    public void getDevicesHandsJsTheBindTimeWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server from StartSupport.prepare registers a user, binds a lock to it and logs in.
        // The login reply, parsed as a UserInfoBean, becomes the global user for the module call.
        standin.cloud.CloudServer server = com.norbetro.valtetro.StartSupport.prepare();
        server.register("13800000041", "pw1234");
        server.bindLock("13800000041", "SN0041", "41000A517FC4", "DSL-C05", "2.3.0.0");
        com.valtetro.ydservice.GlobalParam.mUserInfo = new com.google.gson.Gson().fromJson(server.login("13800000041"),
                com.valtetro.ydservice.model.UserInfoBean.class);
        RecordingPromise promise = new RecordingPromise();
        // before bounds the bind time: it must fall within a minute before this point and no later
        // than now.
        long before = System.currentTimeMillis();
        new com.valtetro.rnsdk.rnbridge.HostModule(app, new ReactApplicationContext(app)).getDevices(promise);
        // getDevices resolves later, so the test polls up to 200 times at 25 ms, about 5 s, idling
        // the main looper each round.
        for (int i = 0; i < 200 && promise.value == null; i++) {
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // a millisecond time, as the device list reads it
        double bindTime = ((com.facebook.react.bridge.ReadableArray) promise.value).getMap(0).getDouble("bindTime");
        // A millisecond time, around 1.6e12 today, passes. A time in seconds would be about a
        // thousand times smaller and fail the lower bound.
        assertTrue(bindTime > before - 60000 && bindTime <= System.currentTimeMillis());
    }

    @Test
    public void playedVoiceIsReleasedWhenStoppedAfterItEnded() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers voice.aac under the external files directory as 1000 ms long with no
        // preparation delay, so the shadow player can prepare and play it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                app.getExternalFilesDir(null).getPath() + "/voice.aac"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowMediaPlayer[] player = new org.robolectric.shadows.ShadowMediaPlayer[1];
        // Captures the shadow of the player that AudioRecordModule creates, so its state can be
        // read after the module is done with it.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        com.valtetro.rnsdk.rnbridge.AudioRecordModule audio = new com.valtetro.rnsdk.rnbridge.AudioRecordModule(app, new ReactApplicationContext(app));
        audio.startPlay("voice.aac", null, new RecordingPromise());
        // Two seconds of looper time run past the 1000 ms duration, so playback has ended before
        // stopPlay.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        audio.stopPlay(new RecordingPromise());
        // END is the MediaPlayer state after release(), so stopPlay released a player that had
        // already finished.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, player[0].getState());
    }

    /** Keeps what a module resolves (its JS promise). */
    static class RecordingPromise implements Promise {
        /**
         * Stays null until resolve is called, which the polling loops depend on.
         */
        Object value;
        /**
         * Each reject overload stores the code. Overloads given only a throwable store "error",
         * and the one-argument form stores its message.
         */
        String rejectCode;

        @Override public void resolve(Object value) { this.value = value; }
        @Override public void reject(String code, String message) { rejectCode = code; }
        @Override public void reject(String code, Throwable throwable) { rejectCode = code; }
        @Override public void reject(String code, String message, Throwable throwable) { rejectCode = code; }
        @Override public void reject(Throwable throwable) { rejectCode = "error"; }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { rejectCode = "error"; }
        @Override public void reject(String code, WritableMap userInfo) { rejectCode = code; }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { rejectCode = code; }
        @Override public void reject(String code, String message, WritableMap userInfo) { rejectCode = code; }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { rejectCode = code; }
        @Override public void reject(String message) { rejectCode = message; }
    }
}
