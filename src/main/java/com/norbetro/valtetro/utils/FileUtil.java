package com.norbetro.valtetro.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the lock OTA: unpacking the firmware zip and reading its meta file. getBytesFromFile is
 * the one of com.norbetro.ydbleapi.util.FileUtil.
 */
public class FileUtil extends com.norbetro.ydbleapi.util.FileUtil {

    /** External storage root when mounted, else the app's files folder. */
    public static String getSDcardPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the folder and its parents when missing. */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Unpacks the zip at zipPath into outDir (folders inside the zip are kept). Entries that would
     * land outside outDir are skipped. Returns false when the zip can't be read.
     */
    public static boolean upZipFile(String zipPath, String outDir) {
        createDir(outDir);
        ZipInputStream zis = null;
        try {
            String root = new File(outDir).getCanonicalPath();
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    while ((n = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The whole file as UTF-8 text. */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[4096];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            sb.append(new String(bytes.toByteArray(), "UTF-8"));
            return sb.toString();
        } finally {
            in.close();
        }
    }

    /** Deletes the folder with everything in it (or the file). */
    public static void deleteFolder(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }
}
