/*
 * Plays a file from the app's external files directory with MediaPlayer, whose setup and
 * synchronous prepare run in the constructor. startPlay starts it if it is not already playing,
 * and stopPlay stops, resets and releases it. After stopPlay the helper cannot be used again.
 */
package com.valtetro.rnsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * 播放，可以播放高质量音频
 */
public class MediaPlayerHelper {

    private static final String TAG = "MediaPlayerHelper";
    private Context mContext;

    // 音频播放的文件名
    private String mAudioName;

    private MediaPlayer mPlayer;

    public MediaPlayerHelper(Context context, String audioName) {
        mContext = context;
        // 获取文件绝对路径
        mAudioName = context.getExternalFilesDir(null).getPath() + File.separatorChar + audioName;
        initPlayer();
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mAudioName);
            // Blocks until the file is ready, and a failure here or in setDataSource is only
            // logged.
            mPlayer.prepare();
        } catch (Exception e) {
            Log.d(TAG, "initPlayer: err " + e.getMessage());
        }
    }

    /*
     * 开始播放
     * */
    public boolean startPlay() {
        try {
            // Calling this while the player is already playing does nothing and still returns
            // true.
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "startPlay: err " + e.getMessage());
        }
        return false;
    }

    /*
     * 停止播放
     * */
    public boolean stopPlay() {
        try {
            // If playback has finished or never started, there is nothing to stop, but the player
            // is still released.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            // Once released, the player fails on any further call, and both methods catch that and
            // return false.
            mPlayer.release();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "stopPlay: err " + e.getMessage());
        }
        return false;
    }
}
