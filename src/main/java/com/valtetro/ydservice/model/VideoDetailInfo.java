/*
 * Ties a uuid and a long video_time to a nested OssDetail holding a bucket string plus separate
 * pic_key and video_key strings, all set and read through plain accessors.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class VideoDetailInfo implements Serializable {
    private OssDetail oss_detail;
    private String uuid;
    private long video_time;

    public OssDetail getOss_detail() {
        return oss_detail;
    }

    public void setOss_detail(OssDetail oss_detail) {
        this.oss_detail = oss_detail;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getVideo_time() {
        return video_time;
    }

    public void setVideo_time(long video_time) {
        this.video_time = video_time;
    }

    /**
     * OssDetail must stay Serializable because VideoDetailInfo serializes its oss_detail field. It
     * is a separate type from VideoInfo.OssDetail, which adds face_key and region, so values
     * cannot be assigned across the two without copying field by field.
     */
    public static class OssDetail implements Serializable {
        private String bucket;
        private String pic_key;
        private String video_key;

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getPic_key() {
            return pic_key;
        }

        public void setPic_key(String pic_key) {
            this.pic_key = pic_key;
        }

        public String getVideo_key() {
            return video_key;
        }

        public void setVideo_key(String video_key) {
            this.video_key = video_key;
        }

    }

}
