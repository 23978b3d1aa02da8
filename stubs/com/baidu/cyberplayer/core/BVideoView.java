// Stand-in for Baidu cyberplayer's BVideoView (not served by any registry): plays local files and
// http(s)/content URLs with the platform MediaPlayer on a SurfaceView and reports through the
// player listeners (positions and durations in seconds). Camera streams are not reachable here:
// PPCSConnect reports the device offline, and talk, stream recording, resolution changes and
// device info have no camera to act on.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BVideoView extends FrameLayout implements SurfaceHolder.Callback {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnCompletionWithParamListener {
        /** stopType 0: played to the end. */
        void OnCompletionWithParam(int stopType);
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    public interface OnRecordFinishListener {
        void onRecordPrepared();

        void onRecordFinish(File file);

        void onRecordError(int what);
    }

    private static final String TAG = "BVideoView";

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private String mPath;
    private final Map<String, String> mHeaders = new HashMap<>();
    private long mBitrate;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnCompletionWithParamListener mOnCompletionWithParamListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnRecordFinishListener mOnRecordFinishListener;

    public BVideoView(Context context, int model, int customDecode, int isPanorama) {
        super(context);
        init();
    }

    public BVideoView(Context context) {
        super(context);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BVideoView(Context context, String ak) {
        super(context);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs, String ak) {
        super(context, attrs);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle, String ak) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens a P2P session to a camera; none is reachable here, so the device is reported offline. */
    public static int PPCSConnect(String source, String initString, int timeoutMs) {
        return PPCSManager.connect(source, initString, timeoutMs);
    }

    public static void PPCSDisconnect() {
        PPCSManager.disconnect();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnCompletionWithParamListener(OnCompletionWithParamListener l) {
        mOnCompletionWithParamListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnRecordFinishListener(OnRecordFinishListener l) {
        mOnRecordFinishListener = l;
    }

    /**
     * Empty in this stub, so the level given has no effect, whereas the library's player applies
     * it to its own logging.
     */
    public void setLogLevel(int level) {
    }

    public void setRetainLastFrame(boolean retain) {
    }

    public void showCacheInfo(boolean show) {
    }

    /** Extra request headers for http sources, one "Name: value" per line. */
    public void setCustomHttpHeader(String header) {
        mHeaders.clear();
        if (header == null) {
            return;
        }
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                mHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    public String getCurrentPlayingUrl() {
        return mPath;
    }

    /** Starts playing the path set last, or resumes a paused player. */
    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            return;
        }
        open();
    }

    private void open() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPrepared = false;
        mBitrate = 0;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mPlayer) {
                    return;
                }
                mPrepared = true;
                mBitrate = readBitrate();
                mp.start();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
                if (mOnCompletionWithParamListener != null) {
                    mOnCompletionWithParamListener.OnCompletionWithParam(0);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(what, extra);
            }
        });
        try {
            if (mPath == null || mPath.isEmpty()) {
                throw new IllegalArgumentException("no video path");
            }
            Uri uri = Uri.parse(mPath);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(getContext(), uri, mHeaders);
            }
            if (mHolder != null) {
                player.setDisplay(mHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + mPath + ": " + e);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    if (player == mPlayer) {
                        release();
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                }
            });
        }
    }

    private long readBitrate() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setRetrieverSource(retriever);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            return bitrate == null ? 0 : Long.parseLong(bitrate);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void setRetrieverSource(MediaMetadataRetriever retriever) {
        Uri uri = Uri.parse(mPath);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            retriever.setDataSource(uri.getPath());
        } else if ("content".equals(uri.getScheme())) {
            retriever.setDataSource(getContext(), uri);
        } else {
            retriever.setDataSource(mPath, mHeaders);
        }
    }

    public void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPrepared && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Seeks to the given second. */
    public void seekTo(double seconds) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo((int) (seconds * 1000));
        }
    }

    /** Playing position in seconds. */
    public int getCurrentPosition() {
        if (mPlayer == null || !mPrepared) {
            return 0;
        }
        return mPlayer.getCurrentPosition() / 1000;
    }

    /** Length in seconds; 0 until the source is prepared. */
    public int getDuration() {
        if (mPlayer == null || !mPrepared) {
            return 0;
        }
        return Math.max(0, mPlayer.getDuration() / 1000);
    }

    /** Bit rate of the source in bit/s; 0 when unknown. */
    public long getCurrentBitrate() {
        return mBitrate;
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            mPrepared = false;
            try {
                player.reset();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
    }

    /** The frame at the playing position of the current source, or null when it can't be read. */
    public Bitmap takeSnapshot() {
        if (mPath == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setRetrieverSource(retriever);
            return retriever.getFrameAtTime(getCurrentPosition() * 1000000L);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Information a connected camera reports; null, as no camera is connected. */
    public CBDevInfo getDevInfo() {
        return null;
    }

    public void changeResolution(int width, int height) {
        Log.d(TAG, "changeResolution " + width + "x" + height + ": no camera stream");
    }

    public void setSavePath(String path, int type) {
        Log.d(TAG, "setSavePath " + path);
    }

    /** Recording needs a camera stream; none is connected, so the record listener gets an error. */
    public void startAVRecord() {
        Log.d(TAG, "startAVRecord: no camera stream");
        if (mOnRecordFinishListener != null) {
            mOnRecordFinishListener.onRecordError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void stopAVRecord() {
        Log.d(TAG, "stopAVRecord");
    }

    public void startTalk() {
        Log.d(TAG, "startTalk: no camera connected");
    }

    public void stopTalk() {
        Log.d(TAG, "stopTalk");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
