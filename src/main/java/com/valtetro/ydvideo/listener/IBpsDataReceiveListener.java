/*
 * Callback through which a live video view reports the received stream bitrate.
 */
package com.valtetro.ydvideo.listener;

public interface IBpsDataReceiveListener {
    void bpsDataReceive(int bps);
}
