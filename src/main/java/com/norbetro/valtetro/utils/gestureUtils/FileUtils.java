/*
 * Helpers for the album's media files: registering a video with the system media store, copying
 * files, saving a bitmap as JPEG, scaling a bitmap, classifying a file by its extension, and
 * turning an image or a video frame into a drawable with rounded corners. The methods are static
 * and keep no state between calls. Failures are caught and printed, then reported as false, as
 * null, or by leaving the target view unchanged; nothing is thrown to the caller.
 */
package com.norbetro.valtetro.utils.gestureUtils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the camera album: local videos, their thumbnails and the system gallery.
 */
public class FileUtils {

    /**
     * Return codes of judgePicOrVideo, picked only from the file name's extension, never from its
     * content.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;

    /** Adds the video at path to the system gallery with the given date (ms). */
    public static void updateVideoToAlbum(String path, Context context, long dateTaken) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // The title drops the last extension: "clip.mp4" gives "clip".
        values.put(MediaStore.Video.Media.TITLE, getFileNameNoEx(file.getName()));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // The MIME type is video/mp4 whatever the file's real extension is.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_TAKEN keeps milliseconds, but the two fields below take seconds, so they divide by
        // 1000 with truncation: 5500 ms gives 5 s.
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // The size is read from disk at call time; File.length() gives 0 when the file does not
        // exist.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        try {
            // A failed insert is only printed, so the caller cannot tell whether the gallery entry
            // was made.
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The file name without its last extension: "a.b.mp4" gives "a.b". */
    public static String getFileNameNoEx(String filename) {
        // A null or empty name is returned unchanged.
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // A name with no dot comes back whole; a name starting with its only dot, such as
            // ".nomedia", gives the empty string because the dot is at index 0.
            if (dot > -1 && dot < filename.length()) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /** Copies the file at oldPath to newPath (parent folders made); false on failure. */
    public static boolean copyFile(String oldPath, String newPath) {
        File source = new File(oldPath);
        // A missing source returns false before any folder is created.
        if (!source.exists()) {
            return false;
        }
        File target = new File(newPath);
        File parent = target.getParentFile();
        // The missing parent folders are made first so that opening the target does not fail; if
        // mkdirs fails, the FileOutputStream below throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // An existing target file is truncated and overwritten.
            out = new FileOutputStream(target);
            // The file is copied in 8 KB chunks; only n bytes are written, because the last read
            // may fill just part of the buffer.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including when opening the target failed and
            // out is still null; close skips nulls.
            close(in);
            close(out);
        }
    }

    /** Saves bitmap as a JPEG file dir/name; false on failure. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            // Quality is 90 whatever extension the name has; the result of compress is ignored, so
            // true only means that no IOException was thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Flushed before the finally block closes the stream.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** bitmap scaled to width x height. */
    public static Bitmap compressImg(Bitmap bitmap, int width, int height) {
        // A null bitmap or a non-positive size returns the input as is instead of scaling.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The aspect ratio is not kept: a 200x100 bitmap scaled to 50x50 is stretched. The last
        // argument turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** TYPE_VIDEO (.mp4), TYPE_PICTURE (.jpg/.jpeg/.png) or TYPE_OTHER, by the file name. */
    public static int judgePicOrVideo(File file) {
        // Lowercased so that "CLIP.MP4" also counts as a video.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp4")) {
            return TYPE_VIDEO;
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return TYPE_PICTURE;
        }
        return TYPE_OTHER;
    }

    /** The image at path with rounded corners (radius px), or null when it can't be read. */
    public static RoundedBitmapDrawable getBitmap(Context context, String path, int radius) {
        if (!new File(path).exists()) {
            return null;
        }
        // decodeFile gives null for data it cannot decode, which is handled below. The image is
        // decoded at full size with no sampling.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setAntiAlias(true);
        // The radius is in pixels, as in setLocalVideoSur.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Shows the first frame of the local video at path in imageView, with rounded corners. */
    public static void setLocalVideoSur(Context context, String path, ImageView imageView, int radius) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            // When no frame can be taken, imageView keeps whatever it showed before.
            if (frame != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), frame);
                drawable.setAntiAlias(true);
                drawable.setCornerRadius(radius);
                imageView.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            // A bad path or an unreadable video is printed and the view is left unchanged.
            e.printStackTrace();
        } finally {
            try {
                // Release runs on every path so that the retriever is freed; errors from release
                // itself are dropped.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Closes a stream and drops any close error; accepts null so that callers can pass streams
     * that were never opened.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
