/*
 * Checks microphone access in two stages: first the runtime permission, then a short trial
 * recording. The trial uses a mono 16-bit PCM recorder at 44.1 kHz, which is stopped and released
 * before the method returns.
 */
package com.norbetro.valtetro.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

public class CheckAudioPermission {

    private static final int SAMPLE_RATE = 44100;

    /**
     * True when RECORD_AUDIO is granted and the microphone can actually be started (some systems
     * grant the permission but hand out a silent, uninitialised recorder).
     */
    public static boolean isHasPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        AudioRecord record = null;
        try {
            // getMinBufferSize returns a negative error code when the format is unsupported; in
            // that case the buffer falls back to 44100 bytes.
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (size <= 0) {
                size = SAMPLE_RATE;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            // This check comes before startRecording, which throws IllegalStateException on an
            // uninitialised recorder.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                // stop can throw when recording never started, so it is guarded separately to let
                // release still run.
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
