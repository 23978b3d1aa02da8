/*
 * Sets up the process for React Native pages. It holds one ReactNativeHost and, through
 * reflection, gives its instance manager a NativeSupportManager as dev support manager. It also
 * logs native crash reports, writes XLog output to a rolling file and tracks the latest active
 * activity. onCreate fixes the order: the instance and activity tracking come first, then logging,
 * the TurboModule flag and native libraries, and only then is the instance manager requested and
 * patched. recreateReactNativeHost swaps in a fresh host and repeats the patch, so code that kept
 * the old host or its instance manager must fetch them again.
 */
package com.valtetro.rnsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.valtetro.rnsdk.activity.ReactNativeActivity;
import com.valtetro.rnsdk.multibundler.ScriptLoadUtil;
import com.valtetro.rnsdk.rnbridge.CustomReactNativeHost;
import com.valtetro.rnsdk.rnbridge.NativeSupportManager;
import com.valtetro.rnsdk.utils.DateFlattener;
import com.valtetro.rnsdk.utils.Logger;
import com.masteratul.exceptionhandler.NativeExceptionHandlerIfc;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule;

import java.io.File;
import java.lang.reflect.Field;

public class MainApplication extends MultiDexApplication implements ReactApplication {

    private static final String TAG = "MainApplication";

    /**
     * Built at construction, so getReactNativeHost never returns null; only
     * recreateReactNativeHost replaces it.
     */
    private ReactNativeHost mReactNativeHost = new CustomReactNativeHost(this);


    /**
     * 日志缓存时间，30天后缓存将被删除，默认有效期：30*1000*60*60*24L;
     */
    private static final long MAX_TIME = 30 * 1000 * 60 * 60 * 24L;

    /**
     * The order matters because invokeExceptionHandler reads the host through getReactNativeHost:
     * run before the new host is assigned, it would patch the host that was just cleared.
     * Listeners added to the old instance manager, such as the one RnBundleManager.init registers,
     * are not carried over.
     */
    public void recreateReactNativeHost() {
        if (mReactNativeHost != null) {
            mReactNativeHost.clear();
        }
        mReactNativeHost = new CustomReactNativeHost(this);
        ScriptLoadUtil.clearLoadedRecord();
        invokeExceptionHandler();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        Logger.getInstance().i(TAG, "getReactNativeHost");
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already returns this application while the later steps run.
        mInstance = this;
        initGlobeActivity();
        initLog();
        // Set before the instance manager is first requested, as the argument to initializeFlipper
        // below.
        ReactFeatureFlags.useTurboModules = false;
        if (getApplicationInfo().nativeLibraryDir == null) {
            // A plain JVM (Robolectric) has no native library folder and can't load the JS engine:
            // the loader is set to load nothing, so the host can still be built.
            SoLoader.setInTestMode();
        }
        SoLoader.init(this, /* native exopackage */ false);
        // Native crashes reported through the handler module are only written to the Android log,
        // with the thread name and message.
        ReactNativeExceptionHandlerModule.setNativeExceptionHandler(new NativeExceptionHandlerIfc() {
            @Override
            public void handleNativeException(Thread exceptionThread, Throwable exception, Thread.UncaughtExceptionHandler originalHandler) {
                Log.e(TAG, "handleNativeException: thread: " + exceptionThread.getName() + " message: " + exception.getMessage());
            }
        });
        ReactNativeExceptionHandlerModule.replaceErrorScreenActivityClass(ReactNativeActivity.class);
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());

        // Runs once the instance manager exists; on failure the error is only logged and the
        // manager keeps its own dev support manager.
        invokeExceptionHandler();
    }

    private void initLog () {
        // Every entry carries the "valtetro" tag and the calling thread's info.
        LogConfiguration config = new LogConfiguration.Builder()
                .enableThreadInfo()
                .tag("valtetro")
                .build();

        // Resolves to <external files dir>/valtetro/log/. On Android, separatorChar and separator are
        // both '/'.
        String filePath = getExternalFilesDir(null).getPath() + File.separatorChar + "valtetro" + File.separator + "log" + File.separator;

        // valtetro.log rolls over at 10,485,760 bytes (10 * 1024 * 1024) and keeps at most 5 backups.
        // Files untouched for MAX_TIME, 2,592,000,000 ms (30 days), are removed. That product fits
        // only because 24L comes last: 30*1000*60*60 is 108,000,000 in int range.
        Printer filePrinter = new FilePrinter
                // 指定保存日志文件的路径
                .Builder(filePath)
                // 指定保存日志文件的名字
                .fileNameGenerator(new ChangelessFileNameGenerator("valtetro.log"))
                // 指定日志文件备份的策略
                .backupStrategy(new FileSizeBackupStrategy2(10 * 1024 * 1024, 5))
                // 指定日志文件的清除策略
                .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_TIME))
                .flattener(new DateFlattener())
                .build();

        // The file printer is the only printer passed, so XLog output goes to valtetro.log and not
        // to logcat.
        XLog.init(config, filePrinter);
    }

    public void onCreateOveride() {
    }

    private void initGlobeActivity() {
        // mCurrentActivity follows the last activity created, started or resumed; the pause, stop,
        // destroy and save callbacks leave it unchanged.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * 方法描述：通过反射替换 ReactInstanceManager 的 mDevSupportManager.
     */
    private void invokeExceptionHandler() {
        // The field is private in ReactInstanceManager, hence setAccessible.
        // getReactInstanceManager builds the manager if the host has none yet. If the class or
        // field is absent or access is refused, the error is logged and otherwise ignored.
        try {
            Class<?> clazz = Class.forName("com.facebook.react.ReactInstanceManager");
            Field mDevSupportManager = clazz.getDeclaredField("mDevSupportManager");
            ReactNativeHost instance = getReactNativeHost();
            ReactInstanceManager manager = instance.getReactInstanceManager();
            mDevSupportManager.setAccessible(true);
            mDevSupportManager.set(manager, new NativeSupportManager());
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "invokeExceptionHandler: " + e.getMessage());
        }
    }

    /**
     * Null until onCreate runs.
     */
    private static MainApplication mInstance;

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Null until the first activity is created.
     */
    private Activity mCurrentActivity;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }
}
