package com.norbetro.ydbleapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * File helpers of the SDK: small maps kept in app-private files, whole-file reads, the smart key
 * OTA image and a size-capped cache folder.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** Folder (under getSDcardPath) and name of the downloaded smart key OTA image. */
    public static final String SMART_KEY_OTA_DIR = "valtetro_smartkey_ota";
    public static final String SMART_KEY_OTA_FILE = "smart_key_ota.img";

    /**
     * Reads the map saved under fileName in the app's private files; an empty map when there is
     * none yet or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> syncHashMapFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return new HashMap<>();
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            Object obj = in.readObject();
            if (obj instanceof HashMap) {
                return (HashMap<String, String>) obj;
            }
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("syncHashMapFromFile " + fileName + " error: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Replaces the map saved under fileName in the app's private files.
     */
    public static void syncHashMapToFile(Context context, Map<?, ?> map, String fileName) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(map instanceof HashMap ? map : new HashMap<>(map));
            out.flush();
        } catch (IOException e) {
            MyLogger.ddLog(TAG).e("syncHashMapToFile " + fileName + " error: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Whole content of file; an empty array when it is missing or unreadable.
     */
    public static byte[] getBytesFromFile(File file) {
        if (file == null || !file.isFile()) {
            return new byte[0];
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            MyLogger.ddLog(TAG).e("getBytesFromFile error: " + e);
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Root for the app's downloaded files: external storage when mounted, else the private files
     * folder.
     */
    public static String getSDcardPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Decodes the image file at path; null when it is missing or not an image.
     */
    public static Bitmap getDiskBitmap(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Path the smart key OTA image is written to and read from. */
    public static String getSmartKeyOtaFilePath(Context context) {
        return getSDcardPath(context) + "/" + SMART_KEY_OTA_DIR + "/" + SMART_KEY_OTA_FILE;
    }

    /**
     * Writes the downloaded smart key OTA image (replacing an earlier one) through a
     * RandomAccessFile at getSmartKeyOtaFilePath.
     */
    public static void writeSmartKeyOtaInFileByRdA(byte[] data, Context context) {
        File file = new File(getSmartKeyOtaFilePath(context));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(0);
            raf.seek(0);
            raf.write(data);
        } catch (IOException e) {
            MyLogger.ddLog(TAG).e("writeSmartKeyOtaInFileByRdA error: " + e);
            file.delete();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the oldest files of the folder until its files take at most maxSize bytes. A path
     * that is not an existing folder is taken as relative to external storage.
     */
    public static void deleteFileBeyondSize(String path, long maxSize) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir = new File(Environment.getExternalStorageDirectory(), path);
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            if (f.isFile()) {
                total += f.length();
            }
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (f.isFile()) {
                long len = f.length();
                if (f.delete()) {
                    total -= len;
                }
            }
        }
    }
}
