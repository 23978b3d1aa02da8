/*
 * Ties a local File to a fileType code, two time values, a video_id and a VideoInfo.OssDetail, set
 * either field by field or all at once through the six-argument constructor.
 */
package com.valtetro.ydservice.model;

import java.io.File;
import java.io.Serializable;

public class LocalVideoInfo implements Serializable {
    private File file;
    private int fileType;
    private VideoInfo.OssDetail oss_detail;
    private long time;
    private long timeLong;
    private String video_id;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public VideoInfo.OssDetail getOss_detail() {
        return oss_detail;
    }

    public void setOss_detail(VideoInfo.OssDetail oss_detail) {
        this.oss_detail = oss_detail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    /**
     * Leaves every field at its default (null, 0 or 0L) until the setters fill it in.
     */
    public LocalVideoInfo() {
    }

    /**
     * Takes timeLong as an int, widens it into the long field, and lists it before time. For
     * example, new LocalVideoInfo(f, 2, 30, 1700L, id, d) stores timeLong 30 and time 1700L. A
     * timeLong beyond the int range can only be set through setTimeLong.
     */
    public LocalVideoInfo(File file, int fileType, int timeLong, long time, String video_id, VideoInfo.OssDetail oss_detail) {
        this.file = file;
        this.fileType = fileType;
        this.timeLong = timeLong;
        this.time = time;
        this.video_id = video_id;
        this.oss_detail = oss_detail;
    }

}
