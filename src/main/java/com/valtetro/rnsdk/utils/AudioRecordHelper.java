/*
 * Records microphone audio with AudioRecord and streams it into a file in the app's external files
 * directory, either as raw PCM or G711-encoded. The constructor turns the channel count and bit
 * depth into AudioFormat constants, sizes a buffer with getMinBufferSize and creates the recorder.
 * startRecord starts capture and a writer thread, and stopRecord clears the flag and releases the
 * recorder. The writer and stopRecord share isRecording and mAudioRecord and lock on the same
 * helper instance, so a read never overlaps the release. After stopRecord the recorder is null, so
 * a later startRecord throws inside its try and returns false.
 */
package com.valtetro.rnsdk.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 录音，可以录制多种格式的音频
 */
public class AudioRecordHelper {

    private static final String TAG = "AudioRecordHelper";
    private Context mContext;

    // 音频编码格式 PCM G711
    private String mAVFormat;
    // 音频采样率
    private int mAVSampleRate;
    // 音频采样精度
    private int mBitDepth;
    // 音频采样声道数
    private int mChannelConfig;

    // 音频录制的文件名
    private String mAudioName;

    private AudioRecord mAudioRecord;
    /**
     * Sizes both the recorder's internal buffer and the chunk that the writer thread reads on each
     * pass.
     */
    private int bufferSizeInBytes = 0;
    /**
     * Volatile because the caller's thread writes it and the writer thread's loop reads it.
     */
    private volatile boolean isRecording = false;

    /*
     * 构造函数
     * @param context 上下文
     * @param avFormat 音频编码格式
     * @param avSampleRate 音频采样率
     * @param avNumberOfChannels 音频采样声道数
     * @param aLinearPCMBitDepth 音频采样精度
     * @param audioName 音频录制的文件名
     * */
    public AudioRecordHelper(Context context, String avFormat,
                             int avSampleRate, int avNumberOfChannels, int aLinearPCMBitDepth, String audioName) {
        mContext = context;
        mAVFormat = avFormat;
        mAVSampleRate = avSampleRate;
        // 通道数为2，对应立体声，1对应单声道
        if (avNumberOfChannels == 2) {
            mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        // 采样精度为8，对应ENCODING_PCM_8BIT，采样精度为16，对应ENCODING_PCM_16BIT
        if (aLinearPCMBitDepth == 8) {
            mBitDepth = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            mBitDepth = AudioFormat.ENCODING_PCM_16BIT;
        }
        // 获取文件绝对路径
        mAudioName = context.getExternalFilesDir(null).getPath() + File.separatorChar + audioName;
        // 创建AudioRecord
        bufferSizeInBytes = AudioRecord.getMinBufferSize(mAVSampleRate, mChannelConfig, mBitDepth);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mAVSampleRate,
                mChannelConfig, mBitDepth, bufferSizeInBytes);
    }

    /*
     * 开始录音
     * */
    public boolean startRecord() {
        try {
            // 开始录音
            mAudioRecord.startRecording();
            // Set only after startRecording returns, so if it throws, the flag stays false and no
            // writer thread starts.
            isRecording = true;
            // 开启一个线程，用来写入数据
            new AudioRecordThread().start();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "startRecord: " + e.getMessage());
        }
        return false;
    }

    /*
     * 停止录音
     * */
    public boolean stopRecord() {
        try {
            synchronized (this) {
                if (mAudioRecord != null) {
                    // Cleared before stopping so the writer exits at its next check, and holding
                    // the lock means it cannot be inside read while the recorder is released.
                    isRecording = false;
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "stopRecord: " + e.getMessage());
        }
        return false;
    }

    /*
     * AudioRecord写入文件的线程
     * */
    private class AudioRecordThread extends Thread {
        @Override
        public void run() {
            super.run();
            writeDateTOFile();
        }
    }

    /*
     * 将音频数据写入到本地文件
     * */
    private void writeDateTOFile() {
        byte[] audioData = new byte[bufferSizeInBytes];
        FileOutputStream pcmFos = null;
        try {
            File pcmFile = new File(mAudioName);
            // Any previous recording under the same name is replaced, not appended to.
            if (pcmFile.exists()) {
                pcmFile.delete();
            }
            pcmFos = new FileOutputStream(pcmFile);
            while (isRecording) {
                int readSize;
                synchronized (this) {
                    // stopRecord may have already released and nulled the recorder between the
                    // flag check and this lock.
                    if (mAudioRecord == null) {
                        break;
                    }
                    readSize = mAudioRecord.read(audioData, 0, bufferSizeInBytes);
                }
                // Zero or a negative error code from read writes nothing, and the loop simply
                // reads again.
                if (readSize > 0) {
                    // Trimmed to the bytes actually read: with a 3584-byte buffer and a 1024-byte
                    // read, the encoder gets 1024 bytes and no stale data.
                    byte[] readData = Arrays.copyOf(audioData, readSize);
                    try {
                        // 判断录制格式,编码保存
                        if ("G711".equals(mAVFormat)) {
                            // Only a name ending in ".alaw" selects A-law, and every other G711
                            // file name gets μ-law.
                            if (mAudioName.endsWith(".alaw")) {
                                pcmFos.write(G711Code.encodeToALaw(readData));
                            } else {
                                pcmFos.write(G711Code.encodeToULaw(readData));
                            }
                        } else {
                            // 默认直接保存
                            pcmFos.write(audioData, 0, readSize);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pcmFos != null) {
                try {
                    pcmFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
