// Stand-in for Baidu cyberplayer's CyberAudioRecord (not served by any registry): records the
// microphone with the platform AudioRecord (16 kHz, mono, 16-bit). There is no Ogg/Speex encoder
// here, so on stop the "ogg" file holds the recording as WAV (playable by MediaPlayer) and the raw
// file holds the bare PCM samples; both go to the save folder and to the finish listener.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CyberAudioRecord {

    public interface OnRecordFinishListener {
        void onRecordFinish(CyberAudioRecord recorder, File oggFile, File rawFile);
    }

    private static final int SAMPLE_RATE = 16000;
    /** At most five minutes of samples are kept. */
    private static final int MAX_BYTES = SAMPLE_RATE * 2 * 300;

    private OnRecordFinishListener mListener;
    private String mSaveDir;
    private AudioRecord mRecord;
    private Thread mReader;
    private volatile boolean mRecording;
    private volatile int mMaxAmplitude;
    private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

    public CyberAudioRecord(Context context) {
    }

    public void setOnRecordFinishListener(OnRecordFinishListener listener) {
        mListener = listener;
    }

    public void setSavePath(String dir) {
        mSaveDir = dir;
    }

    /** Opens the microphone; start() then fails with IllegalStateException if it could not be opened. */
    public void prepareSync() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
        } catch (RuntimeException e) {
            mRecord = null;
        }
    }

    public void start() {
        if (mRecord == null || mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("recorder not prepared");
        }
        mPcm.reset();
        mRecord.startRecording();
        mRecording = true;
        final AudioRecord record = mRecord;
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                long startedAt = System.currentTimeMillis();
                long total = 0;
                while (mRecording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n <= 0) {
                        if (n < 0) {
                            break;
                        }
                        continue;
                    }
                    int peak = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        peak = Math.max(peak, sample);
                    }
                    mMaxAmplitude = Math.max(mMaxAmplitude, peak);
                    synchronized (mPcm) {
                        if (mPcm.size() + n <= MAX_BYTES) {
                            mPcm.write(buffer, 0, n);
                        }
                    }
                    // Keeps to real time where a source hands samples over faster than they are recorded.
                    total += n;
                    long ahead = total * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - startedAt);
                    if (ahead > 20) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }, "CyberAudioRecord");
        mReader.start();
    }

    /** The largest sample amplitude since the last call. */
    public int getMaxAmplitude() {
        int max = mMaxAmplitude;
        mMaxAmplitude = 0;
        return max;
    }

    /** Stops recording, writes both files and tells the listener. */
    public void stop() {
        if (!mRecording) {
            throw new IllegalStateException("not recording");
        }
        mRecording = false;
        try {
            mRecord.stop();
        } catch (IllegalStateException ignored) {
        }
        try {
            mReader.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mRecord.release();
        mRecord = null;

        byte[] pcm;
        synchronized (mPcm) {
            pcm = mPcm.toByteArray();
        }
        File dir = new File(mSaveDir == null ? "." : mSaveDir);
        dir.mkdirs();
        String name = "audio_" + System.currentTimeMillis();
        File oggFile = new File(dir, name + ".ogg");
        File rawFile = new File(dir, name + ".raw");
        try {
            write(rawFile, pcm, false);
            write(oggFile, pcm, true);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write recording", e);
        }
        if (mListener != null) {
            mListener.onRecordFinish(this, oggFile, rawFile);
        }
    }

    private static void write(File file, byte[] pcm, boolean wavHeader) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            if (wavHeader) {
                os.write(wavHeader(pcm.length));
            }
            os.write(pcm);
        }
    }

    private static byte[] wavHeader(int dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(byteRate).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
