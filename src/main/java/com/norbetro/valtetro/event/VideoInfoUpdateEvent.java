package com.norbetro.valtetro.event;

/**
 * Posted when a camera recording's stored state (e.g. read) has changed; carries its video id.
 */
public class VideoInfoUpdateEvent {

    public String video_id;

    public VideoInfoUpdateEvent(String videoId) {
        video_id = videoId;
    }
}
