package com.valtetro.ydvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saving pictures and announcing saved media to the phone's album. Used as
 * ImageVideoUtils.INSTANCE.
 */
public final class ImageVideoUtils {

    public static final ImageVideoUtils INSTANCE = new ImageVideoUtils();

    private static final String TAG = "ImageVideoUtils";

    private ImageVideoUtils() {
    }

    /**
     * Writes bitmap as JPEG to fileName: an absolute path as given, otherwise a path under the
     * public Pictures folder (".jpg" added when there is no extension). The file then shows in the
     * album. Returns the file, or null when it could not be written.
     */
    public File saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File file = fileName.startsWith("/")
                ? new File(fileName)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        if (file.getName().indexOf('.') < 0) {
            file = new File(file.getParentFile(), file.getName() + ".jpg");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        refreshVideoList(context, file.getAbsolutePath());
        return file;
    }

    /**
     * Has the media store scan the file at path, so a new picture or video appears in the album.
     */
    public void refreshVideoList(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
