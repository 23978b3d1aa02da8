package com.norbetro.valtetro.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    /**
     * Folder dirName ("/name/" form) under external storage when it is mounted, else under the
     * app's files folder; created when missing. Ends with a "/".
     */
    public static String getDirPath(Context context, String dirName) {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getPath();
        } else {
            root = context.getFilesDir().getPath();
        }
        String path = root + (dirName.startsWith("/") ? "" : "/") + dirName;
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
