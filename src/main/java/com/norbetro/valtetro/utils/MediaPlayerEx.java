package com.norbetro.valtetro.utils;

import android.media.MediaPlayer;

/**
 * MediaPlayer that may be released more than once: the screen releases it both when playback
 * completes and before it makes a new one.
 */
public class MediaPlayerEx extends MediaPlayer {

    private boolean mReleased;

    public MediaPlayerEx() {
        super();
    }

    @Override
    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        super.release();
    }
}
