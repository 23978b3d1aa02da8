/*
 * downloadM3u8 only queues process on a single-thread executor, so jobs run one after another.
 * process reads the playlist with readSegments, appends each segment through download into
 * savePath plus ".ts", remuxes that file into savePath, and deletes the TS file whatever the remux
 * outcome. Every listener event is posted to the main handler, and mListener is read when each
 * event runs, not when it is posted. Network calls use this class's own OkHttpClient and block the
 * worker thread.
 */
package com.valtetro.ydvideo;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtetro.ydvideo.listener.IDownloadVideoTransformProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns an HLS recording (an m3u8 playlist of MPEG-TS segments) into one MP4 file: the segments
 * are downloaded in order and joined into a TS file, which is then remuxed (no re-encoding) into
 * the MP4. Downloads run one at a time on a worker thread; the listener hears of them on the main
 * thread: onStart, onProgress (percent, the download taking 0-90 and the remux the rest),
 * onComplete with the MP4's path, or onError with one of the ERROR_ codes.
 */
public class VideoProcessor {

    private static final String TAG = "VideoProcessor";

    /**
     * Passed to onError when a segment fails to download or the TS file cannot be written.
     */
    public static final int ERROR_DOWNLOAD = 1;
    /**
     * Passed when the playlist cannot be fetched, is not an m3u8, or lists no segments.
     */
    public static final int ERROR_PLAYLIST = 2;
    /**
     * Passed when remuxing the TS file into MP4 throws.
     */
    public static final int ERROR_TRANSFORM = 3;

    /**
     * One thread, so a second downloadM3u8 waits until the first job has finished.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private IDownloadVideoTransformProgressListener mListener;

    public void setOnDownloadVideoTransformProgressListener(IDownloadVideoTransformProgressListener listener) {
        mListener = listener;
    }

    /**
     * Returns at once; results and failures arrive only through the listener.
     */
    public void downloadM3u8(final String m3u8Url, final String savePath) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                process(m3u8Url, savePath);
            }
        });
    }

    private void process(String m3u8Url, String savePath) {
        // Posted before any network access, so onStart precedes every other event of the job.
        postStart();
        List<String> segments;
        try {
            segments = readSegments(m3u8Url);
        } catch (IOException e) {
            Log.e(TAG, "playlist " + m3u8Url + ": " + e.getMessage());
            postError(ERROR_PLAYLIST);
            return;
        }
        // A playlist with no URI lines counts as a playlist error, and no file is created.
        if (segments.isEmpty()) {
            postError(ERROR_PLAYLIST);
            return;
        }
        // Temporary file beside the output, e.g. "/sdcard/v.mp4" gives "/sdcard/v.mp4.ts"; an
        // existing file of that name is overwritten.
        File ts = new File(savePath + ".ts");
        try {
            OutputStream out = new FileOutputStream(ts);
            try {
                for (int i = 0; i < segments.size(); i++) {
                    download(segments.get(i), out);
                    // Download takes 0-90 in equal steps per segment, e.g. 4 segments report 22.5,
                    // 45, 67.5 and 90, whatever their sizes.
                    postProgress(90f * (i + 1) / segments.size());
                }
            } finally {
                // Closed in finally so the TS file is complete before remux opens it, and the
                // handle is released on failure too.
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "segment: " + e.getMessage());
            ts.delete();
            postError(ERROR_DOWNLOAD);
            return;
        }
        try {
            remux(ts, new File(savePath));
        } catch (Exception e) {
            Log.e(TAG, "remux: " + e.getMessage());
            // A half-written MP4 is removed so no partial output stays at savePath.
            new File(savePath).delete();
            postError(ERROR_TRANSFORM);
            return;
        } finally {
            // Runs after the return in catch too, so the TS file is deleted whether the remux
            // succeeded or not.
            ts.delete();
        }
        // 100 is sent only after the MP4 is finished, just before onComplete.
        postProgress(100f);
        postComplete(savePath);
    }

    /**
     * The segment URLs of the playlist, resolved against it. A master playlist is followed to its
     * first variant.
     */
    List<String> readSegments(String m3u8Url) throws IOException {
        List<String> lines = new ArrayList<>();
        Response response = mClient.newCall(new Request.Builder().url(m3u8Url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // Decoded as UTF-8 with each line trimmed, so leading spaces do not hide tags or URIs.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } finally {
            response.close();
        }
        // The first line must begin with #EXTM3U; anything else, an empty reply included, is
        // rejected.
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist");
        }
        List<String> segments = new ArrayList<>();
        boolean variant = false;
        for (String line : lines) {
            // A stream tag marks the next URI line as a variant playlist rather than a segment.
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String url = resolve(m3u8Url, line);
                if (variant) {
                    // Follows the first variant only and returns its segments; URI lines seen
                    // before it are discarded.
                    return readSegments(url);
                }
                segments.add(url);
            }
        }
        return segments;
    }

    static String resolve(String base, String ref) {
        if (ref.startsWith("http://") || ref.startsWith("https://")) {
            return ref;
        }
        Uri baseUri = Uri.parse(base);
        String path;
        if (ref.startsWith("/")) {
            path = ref;
        } else {
            String basePath = baseUri.getPath() == null ? "/" : baseUri.getPath();
            path = basePath.substring(0, basePath.lastIndexOf('/') + 1) + ref;
        }
        return baseUri.getScheme() + "://" + baseUri.getEncodedAuthority() + path;
    }

    /**
     * Appends one segment's bytes to out; out stays open for the next segment and is closed by
     * process.
     */
    private void download(String url, OutputStream out) throws IOException {
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            // read returns -1 at the end of the body, ending the loop; at most 16 KiB is copied
            // per read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            response.close();
        }
    }

    /**
     * Copies every audio and video track of the TS file into an MP4 container.
     */
    private void remux(File ts, File mp4) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(ts.getAbsolutePath());
            muxer = new MediaMuxer(mp4.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps extractor track index to muxer track index; only selected tracks have an entry.
            Map<Integer, Integer> trackMap = new HashMap<>();
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE a kept track declares.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Tracks of other kinds stay unselected, so the extractor does not return their
                // samples.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (trackMap.isEmpty()) {
                throw new IOException("no audio or video track");
            }
            // MediaMuxer takes tracks only before start, hence all addTrack calls come first.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // Reads the current sample into buffer from offset 0; -1 means no samples remain.
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // Null for a track that was not mapped; such a sample is skipped but still
                // advanced past.
                Integer track = trackMap.get(extractor.getSampleTrackIndex());
                if (track != null) {
                    // The extractor's sync flag becomes the muxer's key-frame flag; other sample
                    // flags are dropped.
                    info.set(0, size, extractor.getSampleTime(),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            // stop finishes the MP4 file and is reached only after every sample was written.
            muxer.stop();
        } finally {
            // Both are released on success and failure; muxer is still null if its constructor
            // threw.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Each event poster checks mListener only when its task runs on the main thread, so events
     * with no listener set are dropped.
     */
    private void postStart() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
    }

    private void postProgress(final float percent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onProgress(percent);
                }
            }
        });
    }

    private void postComplete(final String path) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(path);
                }
            }
        });
    }

    private void postError(final int code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(code);
                }
            }
        });
    }
}
