package com.norbetro.valtetro.event;

/**
 * Asks the live camera screen to let go of its video player before another screen plays video.
 */
public class ReleaseBVideoEvent {
}
