package com.norbetro.valtetro;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The audio manager the phone's way. Robolectric's starts every stream at volume 0 (its default
 * volume is cut to the maximum before the maximum is set), where a phone's streams start audible;
 * and it records a mute but goes on answering the volume, where the phone's audio service answers
 * getStreamVolume() with 0 while a stream is muted (and the kept volume once it is unmuted). The
 * camera live page's sound button mutes and unmutes until the music stream reads so.
 */
@Implements(AudioManager.class)
public class ShadowMutedStreamVolume extends ShadowAudioManager {

    public ShadowMutedStreamVolume() {
        setStreamVolume(DEFAULT_VOLUME);
    }

    @Implementation
    @Override
    protected int getStreamVolume(int streamType) {
        return isStreamMute(streamType) ? 0 : super.getStreamVolume(streamType);
    }
}
