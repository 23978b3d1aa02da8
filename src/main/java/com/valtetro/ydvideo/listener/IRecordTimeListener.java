/*
 * Callback that reports the elapsed recording time, in seconds, while a video is being recorded.
 */
package com.valtetro.ydvideo.listener;

public interface IRecordTimeListener {
    void onRecordTime(int seconds);
}
