/*
 * Native module "BridgeSysFileLogger" that lets JavaScript write log lines through XLog, get the
 * log file path, and delete the log directory under the app's external files directory. Requests
 * to send logs are rejected on Android.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class FileLoggerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "BridgeSysFileLogger";
    private Context mContext;
    private ReactContext mReactContext;


    public FileLoggerModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = context;
        mReactContext = reactContext;
    }

    @ReactMethod
    public void getLogFilePaths(Promise promise) {
        // Resolves the path of the single file "valtetro.log" in the log directory without checking
        // that it exists.
        String files = getLogPath() + File.separator + "valtetro.log";
        promise.resolve(files);
    }

    @ReactMethod
    public void deleteLogFiles(final Promise promise) {
        String path = getLogPath();
        File dir = new File(path);
        // listFiles returns null when the directory is missing, which skips the loop; dir.delete()
        // then also fails and the promise resolves false.
        File[] files = dir.listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                // The non-short-circuit &= still calls delete on every remaining file after one
                // fails. A subdirectory with contents cannot be removed this way and leaves
                // deleted false.
                deleted &= file.delete();
            }
        }
        // dir.delete() runs first and succeeds only once the directory is empty. The promise
        // resolves true only when every file and the directory were all removed.
        promise.resolve(dir.delete() && deleted);
    }

    @ReactMethod
    public void sendLog(Promise promise) {
        // Always rejects with code "0" without reading any file.
        promise.reject(String.valueOf(0), "Android 暂不支持");
    }

    @ReactMethod
    public void write(String agrs) {
        // Each call writes one info-level entry tagged "valtetro_rn".
        XLog.i(null, "valtetro_rn", agrs);
    }
    private String getLogPath() {
        // Resolves to <external files dir>/valtetro/log. getExternalFilesDir(null) returns null when
        // shared storage is unavailable, and this line then throws.
        return mContext.getExternalFilesDir(null).getPath() + File.separatorChar + "valtetro" + File.separator + "log";
    }
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
