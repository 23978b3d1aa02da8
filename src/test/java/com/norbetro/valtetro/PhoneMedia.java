package com.norbetro.valtetro;

import android.app.Activity;
import android.graphics.ImageDecoder;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's shared storage as the start's phone has it: the standard folders of its
 * storage (DCIM/Camera, Pictures, Download …), the media store ("media": each picture a file under
 * them) and the system's picture picker and crop apps, which hand back what they did as those apps do.
 */
public class PhoneMedia extends ContentProvider {

    private final Map<Long, File> files = new HashMap<>();
    private long last;

    /** Makes the phone's standard folders and puts up its media store. */
    public static void install() {
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[] {"DCIM/Camera", Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOCUMENTS,
                Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PODCASTS,
                Environment.DIRECTORY_RINGTONES}) {
            new File(root, dir).mkdirs();
        }
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    /** The file's path in the storage and its size. */
    static String stored(File file) {
        return file.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1)
                + " (" + file.length() + " bytes)";
    }

    /** Robolectric's decoder of pictures lacks SDK 35's file entry (ImageDecoder.createSource(File)): read as a stream, as its others are.
     * With native graphics (-Drobolectric.graphicsMode=NATIVE) the native decoder, which has it, is used. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28, shadowPicker = FileDecoder.Picker.class)
    public static class FileDecoder extends ShadowImageDecoder {
        public static class Picker extends org.robolectric.shadows.GraphicsShadowPicker<Object> {
            public Picker() {
                super(FileDecoder.class, org.robolectric.shadows.ShadowNativeImageDecoder.class);
            }
        }

        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /**
     * The system app that activity opened for a result answers: "pick", the picture picker, with a
     * photo the phone's camera took (a 480x640 picture in DCIM/Camera); "crop", the crop app, with
     * the picture it was given cropped to a centred square of the size asked (outputX, outputY),
     * written where it was asked to write it. Prints what it did and returns the result it hands
     * back (RESULT_OK), or null when no such app is open.
     */
    public static Intent answer(String app, Activity activity, ShadowActivity.IntentForResult opened) throws Exception {
        String action = app.equals("pick") ? Intent.ACTION_PICK : "com.android.camera.action.CROP";
        if (opened == null || !action.equals(opened.intent.getAction())) {
            System.out.println("-> " + app + ": no such app open");
            return null;
        }
        Intent result = new Intent();
        String did;
        if (app.equals("pick")) {
            BufferedImage photo = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 480; x++) {
                for (int y = 0; y < 640; y++) {
                    photo.setRGB(x, y, y < 320 ? 0x3080F0 : 0x40A040);
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_0001.jpg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                ImageIO.write(photo, "jpg", out);
            }
            result.setData(uri);
            did = "picks DCIM/Camera/IMG_0001.jpg (480x640) " + uri;
        } else {
            BufferedImage in;
            try (InputStream stream = activity.getContentResolver().openInputStream(opened.intent.getData())) {
                in = ImageIO.read(stream);
            }
            int side = Math.min(in.getWidth(), in.getHeight());
            int w = opened.intent.getIntExtra("outputX", side);
            int h = opened.intent.getIntExtra("outputY", side);
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(in.getSubimage((in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side)
                    .getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            Uri to = opened.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = activity.getContentResolver().openOutputStream(to)) {
                ImageIO.write(out, "jpg", stream);
            }
            did = "crops " + in.getWidth() + "x" + in.getHeight() + " to " + w + "x" + h + " into " + to;
        }
        System.out.println("-> " + app + ": " + did);
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A new file: RELATIVE_PATH (Pictures by default) and DISPLAY_NAME under the storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name.contains(".") ? name : name + ".jpg");
        file.getParentFile().mkdirs();
        files.put(++last, file);
        return ContentUris.withAppendedId(uri, last);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = files.get(ContentUris.parseId(uri));
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        if (file != null) {
            cursor.addRow(new Object[] {ContentUris.parseId(uri), file.getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** Publishes the item (IS_PENDING 0), which the gallery then shows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        File file = files.get(ContentUris.parseId(uri));
        if (file != null && Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
            System.out.println("[media store] " + stored(file) + " " + uri);
        }
        return file != null ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = files.remove(ContentUris.parseId(uri));
        return file != null && file.delete() ? 1 : 0;
    }
}
