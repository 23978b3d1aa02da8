/*
 * downloadImage first checks an LruCache of bitmaps on the caller's thread, then hands the rest to
 * a pool of three worker threads. Those threads read the cache file or fetch the URL over HTTP,
 * store the bitmap in memory and post the result to the main looper. The memory key is the given
 * name, or the URL when the name is empty. The file cache is used only when file caching is on and
 * a name is given. setCache2File and setCachedDir should be called before loads start, since the
 * workers read those fields when they run.
 */
package com.norbetro.valtetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread, keeps them in memory and, with setCache2File(true),
 * as <external storage><cachedDir><name>.jpg; the callback runs on the main thread.
 */
public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";

    private final Context mContext;
    /**
     * Bound to the main looper, so results posted from the workers reach the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three loads run at once; further requests wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> mMemoryCache;
    private boolean mCache2File;
    private String mCachedDir = "/";

    public AsyncImageLoader(Context context) {
        mContext = context;
        // The budget is a sixteenth of the heap limit in bytes: a 256 MB limit gives 16 MB. It is
        // compared against sizeOf's byte counts.
        int max = (int) (Runtime.getRuntime().maxMemory() / 16);
        mMemoryCache = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring in bytes keeps each entry's size in the same unit as the budget.
                return value.getByteCount();
            }
        };
    }

    public void setCache2File(boolean cache2File) {
        mCache2File = cache2File;
    }

    /** Folder under external storage, "/a/b/" form. */
    public void setCachedDir(String cachedDir) {
        mCachedDir = cachedDir;
    }

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

    /**
     * Gives the image of url to callback (null when it can't be had). With useCache, a copy in
     * memory or in the cache file named name is used instead of downloading.
     */
    public void downloadImage(final String url, final boolean useCache, final String name, final ImageCallback callback) {
        // When a name is given the key ignores the URL, so two calls with the same name but
        // different URLs get the same cached bitmap.
        final String key = TextUtils.isEmpty(name) ? url : name;
        // A memory hit is answered synchronously on the caller's thread before this method
        // returns, unlike a miss, whose result is posted later.
        if (useCache && key != null) {
            Bitmap cached = mMemoryCache.get(key);
            if (cached != null) {
                callback.onImageLoaded(cached, url);
                return;
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Null when file caching is off or the name is empty; that skips both reading and
                // writing the file.
                File file = cacheFile(name);
                // A zero-length file counts as absent. If the file fails to decode, the URL is
                // downloaded again and the file is overwritten.
                if (useCache && file != null && file.length() > 0) {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
                // Without useCache the file is never read, but a download still writes it when
                // file caching is on.
                if (bitmap == null && !TextUtils.isEmpty(url)) {
                    bitmap = download(url, file);
                }
                // The memory cache is filled even when useCache is false, so a later cached call
                // can reuse this result.
                if (bitmap != null && key != null) {
                    mMemoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is posted even when it is null, so a failed load still
                        // reaches the callback.
                        callback.onImageLoaded(result, url);
                    }
                });
            }
        });
    }

    private File cacheFile(String name) {
        if (!mCache2File || TextUtils.isEmpty(name)) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = mContext.getFilesDir();
        }
        // mCachedDir is joined as plain text, so it needs leading and trailing slashes: root
        // /sdcard, dir /img/ and name a give /sdcard/img/a.jpg.
        return new File(root.getPath() + mCachedDir + name + ".jpg");
    }

    private Bitmap download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getInputStream throws IOException for HTTP error codes such as 404, which leads to
            // the null return below.
            InputStream in = conn.getInputStream();
            // Decoding comes before saving, so a response body that isn't an image is neither
            // returned nor written to the file.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null && file != null) {
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // The image is saved as JPEG at quality 90 whatever its source format,
                        // which matches the .jpg name cacheFile builds.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    MyLogger.ddLog(TAG).e("image not cached: " + url + " " + e);
                }
            }
            return bitmap;
        } catch (IOException e) {
            MyLogger.ddLog(TAG).e("image not loaded: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
