/*
 * A React Native base activity whose own onCreate only defers to its parent. It also holds a
 * helper that sets up XLog to write a size-rolled, age-cleaned log file for one device.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.valtetro.rnsdk.activity.ReactNativeNewActivity;
import com.valtetro.rnsdk.utils.DateFlattener;

import java.io.File;

public class LockDeviceRnActivity extends ReactNativeNewActivity {
    //日志最大保留天数
    private final static long MAX_TIME = 1000L * 60 * 60 * 24 * 30;

    /**
     * No setup is added beyond the parent's onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes to externalFilesDir/bluetoothName/reactWebUrl/bluetoothName.log, for example
     * files/Lock1/page/Lock1.log. XLog.init sets up the process-wide logger, so every later XLog
     * call writes there.
     */
    private void initLogFile(String bluetoothName, String reactWebUrl) {
        LogConfiguration config = new LogConfiguration.Builder()
                .enableThreadInfo()
                .build();
        String logPath = getExternalFilesDir(null).getPath() + File.separatorChar + bluetoothName;
        String folder = logPath.concat(File.separator).concat(reactWebUrl);
        // The file keeps one fixed name. Past 1024 * 1024 * 2 = 2,097,152 bytes it rolls into at
        // most 5 backups. Files last modified more than MAX_TIME ago are deleted; that value is
        // 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, or 30 days, which is above the int
        // maximum, hence the long literal.
        XLog.init(config, new FilePrinter
                .Builder(folder)
                .fileNameGenerator(new ChangelessFileNameGenerator(bluetoothName + ".log"))
                .backupStrategy(new FileSizeBackupStrategy2(1024 * 1024 * 2, 5))
                .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_TIME))
                .flattener(new DateFlattener())
                .build());
    }
}
