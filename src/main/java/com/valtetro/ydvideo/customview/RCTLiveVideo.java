/*
 * Plays a device's live stream in a TextureView and captures it. startRender asks the P2P library
 * for a local HTTP prefix, builds the stream URL and opens it in a MediaPlayer that prepares
 * asynchronously. The surface callbacks attach or detach the output Surface whenever the texture
 * comes or goes, so either the player or the texture may appear first. Snapshots copy the
 * TextureView's current frame. Recording opens a second HTTP connection to the same URL on a
 * background thread and copies its bytes to a file, posting the elapsed time and bit rate to the
 * main thread; it needs a URL set by an earlier startRender.
 */
package com.valtetro.ydvideo.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.xnet.XP2P;
import com.valtetro.ydvideo.listener.IBpsDataReceiveListener;
import com.valtetro.ydvideo.listener.IRecordTimeListener;
import com.valtetro.ydvideo.utils.ImageVideoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The camera's live picture for the RN page ("RCTLiveVideo"). The P2P service started by
 * BridgeCameraApi serves the device's stream on a local HTTP address (XP2P.delegateHttpFlv); the
 * view plays it on a TextureView, takes snapshots from it and records it (the stream as received)
 * into a file, reporting the received bit rate each second.
 */
public class RCTLiveVideo extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "RCTLiveVideo";
    /**
     * Appended to the prefix returned by XP2P.delegateHttpFlv to make the live stream URL.
     */
    private static final String LIVE_PATH = "ipc.flv?action=live";

    private final TextureView mTextureView;
    /**
     * The record thread posts its progress through this, so both listeners are called on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mDeviceName;
    /**
     * Set only after a successful address lookup in startRender; startRecord refuses while it is
     * null, and the record thread opens its own connection to it.
     */
    private String mStreamUrl;
    private MediaPlayer mPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists; null before the texture is available
     * and after it is destroyed.
     */
    private Surface mSurface;
    /**
     * Held apart from the player, so the mute choice outlives stopRender and is applied again to
     * each new player.
     */
    private boolean mMuted = false;
    private IBpsDataReceiveListener mBpsDataReceiveListener;

    /**
     * Volatile because stopRecord clears it on the UI thread while the record thread reads it in
     * its copy loop, and the record thread clears it when it ends.
     */
    private volatile boolean mRecording;
    private String mRecordPath;
    private Thread mRecordThread;

    public RCTLiveVideo(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setBpsDataReceiveListener(IBpsDataReceiveListener listener) {
        mBpsDataReceiveListener = listener;
    }

    /**
     * Starts playing the stream of productId/deviceName; false when the P2P service gives no
     * address for it or the player can't open it.
     */
    public boolean startRender(String productId, String deviceName) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(deviceName)) {
            return false;
        }
        String prefix = XP2P.delegateHttpFlv(productId + "/" + deviceName);
        if (TextUtils.isEmpty(prefix)) {
            return false;
        }
        mDeviceName = deviceName;
        mStreamUrl = prefix + LIVE_PATH;
        // Releases any player from an earlier call before a new one is made, so repeated calls
        // don't leave players running.
        stopRender();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mPlayer.setDataSource(mStreamUrl);
            // With no texture yet, the player starts without output, and onSurfaceTextureAvailable
            // attaches the surface later.
            if (mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            applyVolume();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only when preparation finishes; prepareAsync returns at
                    // once, so true from startRender means the stream was opened, not that frames
                    // show yet.
                    mp.start();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "play " + mStreamUrl + " error " + what + "/" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener.
                    return true;
                }
            });
            mPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRender: " + e.getMessage());
            // Releases the half-built player so mPlayer is null after a failure.
            stopRender();
            return false;
        }
    }

    public void stopRender() {
        if (mPlayer != null) {
            mPlayer.release();
            // Clearing the field makes later volume and surface calls skip the released player.
            mPlayer = null;
        }
    }

    public void startVolume() {
        mMuted = false;
        applyVolume();
    }

    public void closeVolume() {
        mMuted = true;
        applyVolume();
    }

    private void applyVolume() {
        if (mPlayer != null) {
            float volume = mMuted ? 0f : 1f;
            mPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Saves the current picture as a photo of the album (see ImageVideoUtils.saveBitmap); returns
     * its path, or "" when there is no picture.
     */
    public String snapShot(String name) {
        // Copies the texture's current frame at the view's size; null while the texture is not
        // available.
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null) {
            return "";
        }
        File file = ImageVideoUtils.INSTANCE.saveBitmap(getContext(), bitmap, name);
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Writes the current picture as JPEG to path, without adding it to the album; returns path,
     * or "" on failure.
     */
    public String justSnapShot(String path) {
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null) {
            return "";
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            Log.e(TAG, "justSnapShot: " + e.getMessage());
            return "";
        }
    }

    /**
     * Records the stream into path until stopRecord; the listener hears the recorded time (ms)
     * each second. Returns 0 when recording started, -1 when there is no stream or a recording is
     * already running.
     */
    public int startRecord(final String path, final IRecordTimeListener listener) {
        // Allows at most one record thread at a time, and none before startRender has set a stream
        // URL.
        if (mStreamUrl == null || mRecording) {
            return -1;
        }
        // Set before the thread starts, so a stopRecord right after this call already sees a
        // running recording.
        mRecording = true;
        mRecordPath = path;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path, listener);
            }
        }, "live_video_record");
        mRecordThread.start();
        return 0;
    }

    /**
     * Ends the recording; returns its file's path, or "" when none was running.
     */
    public String stopRecord() {
        // When the stream ended by itself, record has already cleared the flag, so this returns ""
        // even though a file was written.
        if (!mRecording) {
            return "";
        }
        mRecording = false;
        if (mRecordThread != null) {
            // The copy loop also ends when it next checks mRecording, after its current read
            // returns.
            mRecordThread.interrupt();
            try {
                // Waits at most two seconds; after that the path is returned even if the thread is
                // still finishing the file.
                mRecordThread.join(2000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt status that the catch consumed.
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        return mRecordPath;
    }

    private void record(String path, final IRecordTimeListener listener) {
        HttpURLConnection connection = null;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A connection separate from the player's, so the file receives the bytes as served
            // rather than decoded frames.
            connection = (HttpURLConnection) new URL(mStreamUrl).openConnection();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long start = System.currentTimeMillis();
            long lastReport = start;
            long bytesSinceReport = 0;
            int n;
            // Ends when stopRecord clears the flag or read returns -1 at end of stream.
            while (mRecording && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                bytesSinceReport += n;
                final long now = System.currentTimeMillis();
                if (now - lastReport >= 1000) {
                    // Bits per second over the window: 250,000 bytes in 1,250 ms gives
                    // 250000*8*1000/1250 = 1,600,000. The arithmetic is done in long, then
                    // narrowed to int.
                    final int bps = (int) (bytesSinceReport * 8 * 1000 / (now - lastReport));
                    // Milliseconds since copying began; this is the recorded time the listener
                    // hears.
                    final int elapsed = (int) (now - start);
                    // Starts a new window, so each report covers only the bytes since the previous
                    // one.
                    lastReport = now;
                    bytesSinceReport = 0;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRecordTime(elapsed);
                            }
                            if (mBpsDataReceiveListener != null) {
                                mBpsDataReceiveListener.bpsDataReceive(bps);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "record: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared on every exit, including end of stream and IOException, so a later
            // startRecord can run.
            mRecording = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Also hands the new Surface to a player that started before the texture existed.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            // Detaches the player before its Surface is released, so it no longer draws into it.
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // True tells TextureView it may release the SurfaceTexture now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any recording, then releases the player; neither restarts if the view is attached
        // again.
        stopRecord();
        stopRender();
    }
}
