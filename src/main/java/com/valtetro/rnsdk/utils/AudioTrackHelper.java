/*
 * Plays a file from the app's external files directory through a streaming AudioTrack, feeding raw
 * PCM or G711 data decoded to 16-bit samples. The constructor builds the track from the format,
 * channel count and bit depth, then keeps the listener and player uid. startPlay starts the track
 * and a reader thread that copies the file to it in buffer-sized chunks. The thread calls
 * startPlaying after the first chunk and finishPlaying when its loop ends. stopPlay and the thread
 * share isPlaying and mAudioTrack and use the helper's monitor, so the track is stopped by only
 * one of them.
 */
package com.valtetro.rnsdk.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放，可以播放多种格式音频
 */
public class AudioTrackHelper {

    private static final String TAG = "AudioTrackHelper";
    private Context mContext;

    // 音频编码格式 PCM G711
    private String mAVFormat;
    // 音频采样率
    private int mAVSampleRate;
    // 音频采样精度
    private int mBitDepth;
    // 音频采样声道数
    private int mChannelConfig;

    // 音频播放的文件名
    private String mAudioName;

    private AudioTrack mAudioTrack;
    private int bufferSizeInBytes = 0;
    private boolean isPlaying = false;

    private String mAudioPlayerUid;
    private AudioPlayerDidListener mListener;
    /**
     * Keeps startPlaying to one call per playback, and is reset after the loop so a replay reports
     * again.
     */
    private boolean isCallBackStartPlaying = false;

    /*
     * 构造函数
     * @param context 上下文
     * @param avFormat 音频编码格式
     * @param avSampleRate 音频采样率
     * @param avNumberOfChannels 音频采样声道数
     * @param aLinearPCMBitDepth 音频采样精度
     * @param audioName 音频播放的文件名
     * */
    public AudioTrackHelper(Context context, String avFormat,
                            int avSampleRate, int avNumberOfChannels, int aLinearPCMBitDepth, String audioName,
                            String audio_player_uid, AudioPlayerDidListener audioPlayerDidListener) {
        mContext = context;
        mAVFormat = avFormat;
        mAVSampleRate = avSampleRate;
        // 通道数为2，对应立体声，1对应单声道
        if (avNumberOfChannels == 2) {
            mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        // 采样精度为8，对应ENCODING_PCM_8BIT，采样精度为16，对应ENCODING_PCM_16BIT
        if (aLinearPCMBitDepth == 8) {
            mBitDepth = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            mBitDepth = AudioFormat.ENCODING_PCM_16BIT;
        }
        // 获取文件绝对路径
        mAudioName = context.getExternalFilesDir(null).getPath() + File.separatorChar + audioName;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // G711 is decoded to 16-bit samples; linear PCM plays at the depth given to the constructor.
        int encoding = "G711".equals(mAVFormat) ? AudioFormat.ENCODING_PCM_16BIT : mBitDepth;
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(mAVSampleRate)
                .setEncoding(encoding)
                .setChannelMask(mChannelConfig)
                .build();
        // 创建AudioTrack
        bufferSizeInBytes = AudioTrack.getMinBufferSize(mAVSampleRate, mChannelConfig, mBitDepth);
        // In stream mode the track plays only what the reader thread pushes with write, and a new
        // audio session ID is generated for it.
        mAudioTrack = new AudioTrack(audioAttributes, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM,
                android.media.AudioManager.AUDIO_SESSION_ID_GENERATE);
        mAudioPlayerUid = audio_player_uid;
        mListener = audioPlayerDidListener;
    }

    /*
     * 开始播放
     * */
    public boolean startPlay() {
        try {
            isPlaying = true;
            mAudioTrack.play();
            // 开启一个线程，用来读取文件中的数据
            new AudioTrackThread().start();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "startPlay: " + e.getMessage());
        }
        return false;
    }

    /*
     * 停止播放
     * */
    public boolean stopPlay() {
        try {
            synchronized (this) {
                if (mAudioTrack != null) {
                    // Clearing the flag ends the reader loop at its next check, and the lock
                    // matches the thread's final stop block so the track is stopped only once.
                    isPlaying = false;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "stopPlay: " + e.getMessage());
        }
        return false;
    }

    /*
     * AudioTrack读取文件的线程
     * */
    private class AudioTrackThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Kept in a local so the thread keeps writing to the same object even after stopPlay
            // sets the field to null.
            final AudioTrack track = mAudioTrack;
            File file = new File(mAudioName);
            // With no file, the thread ends at once and neither listener callback fires.
            if (file.exists()) {
                // 读取文件数据
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    byte[] tempBufferArr = new byte[bufferSizeInBytes];
                    int byteRead = 0;
                    // The loop ends when stopPlay clears the flag or when read returns -1 at end
                    // of file.
                    while (isPlaying && (byteRead = fis.read(tempBufferArr)) > 0) {
                        // 判断播放格式
                        if ("G711".equals(mAVFormat)) {
                            if (mAudioName.endsWith(".alaw")) {
                                // G711 uses one byte per sample, so byteRead bytes decode to
                                // byteRead shorts: a 640-byte read writes 640 samples.
                                short[] decodeBufferArr = G711Code.decodeFromAlaw(tempBufferArr);
                                track.write(decodeBufferArr, 0, byteRead);
                            } else {
                                short[] decodeBufferArr = G711Code.decodeFromUlaw(tempBufferArr);
                                track.write(decodeBufferArr, 0, byteRead);
                            }
                        } else {
                            // 默认直接播放
                            track.write(tempBufferArr, 0, byteRead);
                        }
                        // 回调开始播放
                        if (!isCallBackStartPlaying && mListener != null) {
                            // With an empty uid, no callback is sent, but the flag is still set so
                            // it is not tried on every chunk.
                            if (!TextUtils.isEmpty(mAudioPlayerUid)) {
                                mListener.startPlaying(mAudioPlayerUid);
                            }
                            isCallBackStartPlaying = true;
                        }
                    }
                    // 播放停止，资源在stopPlay中回收
                    synchronized (AudioTrackHelper.this) {
                        // After stopPlay the field is null and the track is already stopped and released.
                        if (mAudioTrack == track) {
                            // At a natural end of file the track is stopped but not released, so
                            // startPlay can run again on it.
                            track.stop();
                        }
                    }
                    isCallBackStartPlaying = false;
                    // 回调播放结束
                    if (mListener != null && !TextUtils.isEmpty(mAudioPlayerUid)) {
                        // Fires both at end of file and after stopPlay, but not if an exception
                        // left the try early.
                        mListener.finishPlaying(mAudioPlayerUid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "zsr run: " + e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both methods receive the uid given to the constructor, and only when it is non-empty.
     */
    public interface AudioPlayerDidListener {
        void startPlaying(String identifier);
        void finishPlaying(String identifier);
    }

}
