/*
 * Describes one recorded event in two layers. The top level carries eventid, priority, time,
 * dateGroup and uuid. A nested Detail carries avatar, nickname, userid, message, pic_key, bucket,
 * the source fields and optional video data. The two layers are filled separately through setters,
 * and getDetail returns null until setDetail runs, so reading a field such as the message needs a
 * null check first. Serializing a record also writes its Detail and that Detail's VideoDetailInfo,
 * which must itself be serializable.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class FamilyRecordInfo implements Serializable {
    private int dateGroup;
    private Detail detail;
    private int eventid;
    private int priority;
    /**
     * A long, separate from Detail.video_time, which is also a long; the two are set on their own
     * and nothing here keeps them in step.
     */
    private long time;
    private String uuid;

    public int getDateGroup() {
        return dateGroup;
    }

    public void setDateGroup(int dateGroup) {
        this.dateGroup = dateGroup;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Static, so a Detail can be built without a record (new FamilyRecordInfo.Detail()) and
     * attached later with setDetail.
     */
    public static class Detail implements Serializable {
        private String avatar;
        private String bucket;
        private String message;
        private String nickname;
        private String pic_key;
        /**
         * source is an int and source_name is a String; they are stored separately, and no code
         * here derives one from the other.
         */
        private int source;
        private String source_name;
        private String userid;
        private VideoDetailInfo video_detail;
        private long video_time;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPic_key() {
            return pic_key;
        }

        public void setPic_key(String pic_key) {
            this.pic_key = pic_key;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getSource_name() {
            return source_name;
        }

        public void setSource_name(String source_name) {
            this.source_name = source_name;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public VideoDetailInfo getVideo_detail() {
            return video_detail;
        }

        public void setVideo_detail(VideoDetailInfo video_detail) {
            this.video_detail = video_detail;
        }

        public long getVideo_time() {
            return video_time;
        }

        public void setVideo_time(long video_time) {
            this.video_time = video_time;
        }

    }

}
