// Stand-in for Tencent IoT video-link's AudioRecordUtil (not served by any registry): it would
// stream the microphone to the XP2P session, which never connects here, so it only keeps its
// started/stopped state and pitch.
package com.tencent.iot.video.link.util.audio;

import android.content.Context;
import android.util.Log;

public class AudioRecordUtil {

    private static final String TAG = "AudioRecordUtil";
    private final String deviceId;
    private int pitch;
    private boolean recording;

    public AudioRecordUtil(Context context, String deviceId, int sampleRate, int channel, int bitDepth,
                           int pitch, boolean enableAEC, boolean enableAGC) {
        this.deviceId = deviceId;
        this.pitch = pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void start() {
        recording = true;
        Log.d(TAG, "start " + deviceId + " pitch=" + pitch + ": no P2P session to send to");
    }

    public void stop() {
        recording = false;
        Log.d(TAG, "stop " + deviceId);
    }
}
