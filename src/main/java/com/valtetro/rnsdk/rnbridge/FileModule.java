/*
 * Native module "BridgeFile" that handles media work for JavaScript. It lists images and videos
 * stored under Pictures/<device UUID>, deletes media by content URI, crops a screenshot of the
 * current window into a saved image, resolves a content URI to a file path, checks whether an
 * image is in Glide's disk cache, and downloads an M3U8 stream to a file. Most calls answer
 * through a Promise or Callback, but the download answers only through events. The module
 * registers itself as the VideoProcessor's listener and turns onStart, onProgress, onComplete and
 * onError into "M3U8ToMP4CallBack" events whose "state" field names the stage.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.EmptySignature;
import com.dylanvann.fastimage.OriginalKey;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.DensityUtil;
import com.valtetro.rnsdk.utils.DeviceInfo;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydvideo.VideoProcessor;
import com.valtetro.ydvideo.listener.IDownloadVideoTransformProgressListener;
import com.valtetro.ydvideo.utils.ImageVideoUtils;

import java.io.File;

public class FileModule extends ReactContextBaseJavaModule implements IDownloadVideoTransformProgressListener {
    private static final String DOWNLOAD_CALLBACK = "M3U8ToMP4CallBack";
    private static final String MODULE_NAME = "BridgeFile";
    private static final String TAG = "FileModule";
    /**
     * There is one processor per module instance, and its listener is this module, so every
     * download started here reports under the same event name.
     */
    private VideoProcessor mVideoProcessor;
    private Context mContext;
    private ReactContext mReactContext;
    /**
     * Created lazily by isImageInCacheFile and reused for every later check.
     */
    private DiskLruCacheWrapper mDiskCache;


    public FileModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = context;
        mReactContext = reactContext;
        mVideoProcessor = new VideoProcessor();
        mVideoProcessor.setOnDownloadVideoTransformProgressListener(this);
    }

    @ReactMethod
    public void getAllSourceFromPhotosDidAlbum(final Promise promise) {
        String deviceUUID = DeviceInfo.getInstance().getDeviceUUID();
        // The folder is Pictures/<deviceUUID> on shared storage, e.g. UUID "abc" gives
        // .../Pictures/abc. The same string is the prefix that queryPhotosAndVideo matches.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + deviceUUID;

        File mediaStorageDir = new File(path);
        // A missing folder rejects with code "-1". An existing but empty folder resolves with code
        // 0 and an empty data array.
        if (!mediaStorageDir.exists()) {
            promise.reject(String.valueOf(-1), "uuid cannot empty");
            return;
        }

        WritableArray array = queryPhotosAndVideo(path);
        WritableMap data = Arguments.createMap();
        data.putInt("code", 0);
        data.putArray("data", array);
        promise.resolve(data);
    }
    @ReactMethod
    public void deleteAssetsFromAlbumByUrls(ReadableArray urls, final Promise promise) {
        for (int i = 0; i< urls.size(); i++) {
            String url = urls.getString(i);
            Uri uri = Uri.parse(url);
            try {
                int delete = mContext.getContentResolver().delete(uri, null, null);
                // Only the first URL can cause a rejection, and a failure there stops all later
                // URLs from being tried. Failures or exceptions on later URLs are ignored, and the
                // promise still resolves true.
                if (i==0 && delete < 0) {
                    promise.reject(String.valueOf(-1), "Delete file fail");
                    return;
                }
            } catch (Exception e) {
                if (i==0) {
                    promise.reject(String.valueOf(-1), "Delete file fail");
                    return;

                }
            }
        }
        promise.resolve(true);
    }
    @ReactMethod
    public void screenShotInRectAndSaveFileToPhotosAlbum(String fileName, ReadableMap params, final Promise promise) {
        // params must carry the integer keys t, l, w and h, all in dp.
        if (params != null) {
            int t = params.getInt("t");
            int l = params.getInt("l");
            int w = params.getInt("w");
            int h = params.getInt("h");
            if (w > 0 && h > 0) {
                View rootView = null;
                try {
                    // Offsets are measured from the top-left of the window's decor view. A null
                    // current activity throws here and is caught as "Screenshot fail".
                    rootView = mReactContext.getCurrentActivity().getWindow().getDecorView();
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache();
                    Bitmap drawingCache = rootView.getDrawingCache(false);

                    // Each dp value is converted with DensityUtil.dp2px before cropping.
                    // createBitmap throws if the converted rectangle reaches past the edges of the
                    // cached bitmap, and the catch turns that into "Screenshot fail".
                    Bitmap bitmap = Bitmap.createBitmap(drawingCache, DensityUtil.dp2px(mContext, l), DensityUtil.dp2px(mContext, t), DensityUtil.dp2px(mContext, w), DensityUtil.dp2px(mContext, h));
                    if (bitmap != null) {
                        File file = ImageVideoUtils.INSTANCE.saveBitmap(mContext, bitmap, fileName);
                        String filePath = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(filePath)) {
                            promise.resolve(true);
                        } else {
                            promise.reject(String.valueOf(-1), "Bitmap save fail");
                        }
                    }
                } catch (Exception e) {
                    promise.reject(String.valueOf(-1), "Screenshot fail");
                } finally {
                    // Releasing the drawing cache in finally frees the full-window bitmap whether
                    // or not the crop succeeded.
                    if (rootView != null) {
                        rootView.destroyDrawingCache();
                        rootView.setDrawingCacheEnabled(false);
                    }
                }
            } else {
                promise.reject(String.valueOf(-1), "W or H is zero");
            }
        } else {
            promise.reject(String.valueOf(-1), "No have l t w and h");
        }
    }

    @ReactMethod
    public void uriToFilePath(String url, final Promise promise) {
        Cursor cursor = null;
        try {

            String[] proj = {MediaStore.Images.Media.DATA};
            Uri uri = Uri.parse(url);
            // A null cursor, an empty result (the getString call on an unpositioned cursor throws)
            // or a missing DATA column all throw, and each rejects with "uri to file path fail".
            cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            if (!TextUtils.isEmpty(path)) {
                promise.resolve(path);
            } else {
                promise.reject(String.valueOf(-1), "path is null");
            }
        } catch (Exception e) {
            promise.reject(String.valueOf(-1), "uri to file path fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @ReactMethod
    public void downloadM3U8ToMP4(final String m3u8Url, String savePath, String transVideoType, boolean addAdJumpPoint) {
        // savePath is the full output file path, and its parent directories are created first. The
        // result arrives later through the listener events, not from this call.
        File file = new File(savePath);
        File path = file.getParentFile();
        if (path != null && !path.exists()) {
            path.mkdirs();
        }
        mVideoProcessor.downloadM3u8(m3u8Url, savePath);
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        Logger.getInstance().d(TAG, "sendEvent", eventName);
        // emit broadcasts to every JavaScript listener of the event name, whichever call started
        // the work.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void isImageInCacheFile(String originalPath, Callback cb) {
        // Wraps Glide's photo cache directory with a 250 MiB limit (250 * 1024 * 1024 =
        // 262,144,000 bytes).
        if (mDiskCache == null) {
            mDiskCache = (DiskLruCacheWrapper) DiskLruCacheWrapper.create(Glide.getPhotoCacheDir(mContext), 250 * 1024 * 1024);
        }
        // The key pairs the original path with an empty signature, so only entries stored under
        // that same path with no signature are found.
        OriginalKey originalKey = new OriginalKey(originalPath, EmptySignature.obtain());

        File cacheFile = mDiskCache.get(originalKey);
        if (cacheFile != null && cacheFile.exists()) {
            Log.d("zc", "isImageInCacheFile: " + cacheFile.getAbsolutePath());
            cb.invoke(true);
        } else {
            cb.invoke(false);
        }

    }

    /**
     * @param path 过滤的条件文件夹路径
     * @return 该文件夹下的图片和视频列表
     */
    private WritableArray queryPhotosAndVideo(String path) {
        // Errors are caught and logged, so the caller gets whatever rows were collected before the
        // failure, possibly none.
        WritableArray writableArray = Arguments.createArray();
        // With SQL LIKE and a trailing %, every file whose DATA path starts with the folder path
        // matches. That includes subfolders and sibling folders whose names extend it, e.g.
        // .../Pictures/abc also matches .../Pictures/abcd.
        String[] selectionArgs = new String[]{path + "%"};
        Cursor cursor = null;
        String[] columns = {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    columns,
                    MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
                int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
                int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
                int uiTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                int dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
                int dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
                int mediaTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);

                do {
                    //获取媒体的id
                    long id = cursor.getLong(idIndex);
                    int duration = cursor.getInt(durationIndex);
                    int width = cursor.getInt(widthIndex);
                    int height = cursor.getInt(heightIndex);
                    // Inside this do-while, continue jumps to cursor.moveToNext(), so rows without
                    // dimensions are skipped without ending the loop.
                    if (width == 0 || height == 0) {
                        continue;
                    }
                    String uiType = cursor.getString(uiTypeIndex);
                    int dateModified = cursor.getInt(dateModifiedIndex);
                    int dateAdded = cursor.getInt(dateAddedIndex);
                    int mediaType = cursor.getInt(mediaTypeIndex);
                    WritableMap dateWM = Arguments.createMap();
                    dateWM.putInt("duration", duration);
                    dateWM.putInt("pixelWidth", width);
                    dateWM.putInt("pixelHeight", height);
                    dateWM.putString("uti", uiType);
                    dateWM.putInt("mediaType", mediaType);
                    int lastModifiedInt = dateModified;
                    // DATE_MODIFIED and DATE_ADDED are MediaStore seconds since the epoch. A zero
                    // modification time falls back to the added time.
                    if (lastModifiedInt == 0) {
                        lastModifiedInt = dateAdded;
                    }
                    dateWM.putInt("modificationDate", lastModifiedInt);
                    dateWM.putInt("creationDate", dateAdded);
                    Uri contentUri = Uri.EMPTY;
                    // Only images and videos get a content URI, each from its own collection; any
                    // other media type is skipped through the same continue path.
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        // Image
                        contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                id);
                    } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        // Video
                        contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                id);
                    } else {
                        continue;
                    }
                    String url = contentUri.toString();
                    dateWM.putString("url", url);
                    // Both url and path carry the content URI, not a file system path;
                    // uriToFilePath can turn it into one.
                    dateWM.putString("path", url);
                    dateWM.putBoolean("isSelected", false);
                    writableArray.pushMap(dateWM);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("FileModule", "queryPhotosAndVideo: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return writableArray;
    }

    @Override
    public void onStart() {
        WritableMap jsondata = Arguments.createMap();
        jsondata.putString("state", "onStart");
        jsondata.putString("errorInfo", "");
        sendEvent(mReactContext, DOWNLOAD_CALLBACK, jsondata);
    }

    @Override
    public void onComplete(String filePath) {
        // The finished file goes to ImageVideoUtils.refreshVideoList before JavaScript is told,
        // and progress is fixed at 100.
        ImageVideoUtils.INSTANCE.refreshVideoList(mContext, filePath);
        WritableMap jsondata = Arguments.createMap();
        jsondata.putString("state", "onComplete");
        jsondata.putString("errorInfo", "");
        jsondata.putInt("progress", 100);
        sendEvent(mReactContext, DOWNLOAD_CALLBACK, jsondata);
    }

    @Override
    public void onError(int code) {
        WritableMap jsondata = Arguments.createMap();
        // The payload has state "onError" and an empty errorInfo, with no progress field.
        jsondata.putString("state", "onError");
        jsondata.putString("errorInfo", "");
        sendEvent(mReactContext, DOWNLOAD_CALLBACK, jsondata);
    }

    @Override
    public void onProgress(float progress) {
        WritableMap jsondata = Arguments.createMap();
        jsondata.putString("state", "onProgress");
        jsondata.putString("errorInfo", "");
        // The cast truncates toward zero, e.g. 42.9 becomes 42. The value is passed on as the
        // processor reports it, without scaling.
        jsondata.putInt("progress", (int) progress);
        sendEvent(mReactContext, DOWNLOAD_CALLBACK, jsondata);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
