/*
 * Carries one record made of a nested Detail plus its own timing, nickname, priority, processing
 * and selection values, all plain fields with unchecked accessors. Because SafeInfo is
 * Serializable, the nested Detail must be Serializable too, or writing an instance with a non-null
 * detail throws NotSerializableException. Neither class declares a serialVersionUID, so the JVM
 * computes one from the class shape, and adding, removing or renaming a field makes older
 * serialized copies fail to deserialize.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class SafeInfo implements Serializable {
    private Detail detail;
    /**
     * milTime is a long kept alongside the separate String time field; the two are set
     * independently and nothing here keeps them in step.
     */
    private long milTime;
    private String nickname;
    private int priority;
    private int processed;
    /**
     * select defaults to false, and as a boolean its getter follows the isSelect naming rather
     * than getSelect.
     */
    private boolean select;
    private String time;
    private String uuid;
    private int warn_type;

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public long getMilTime() {
        return milTime;
    }

    public void setMilTime(long milTime) {
        this.milTime = milTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getWarn_type() {
        return warn_type;
    }

    public void setWarn_type(int warn_type) {
        this.warn_type = warn_type;
    }

    public static class Detail implements Serializable {
        private String lock_uuid;
        private String nickname;
        private String video_time;

        public String getLock_uuid() {
            return lock_uuid;
        }

        public void setLock_uuid(String lock_uuid) {
            this.lock_uuid = lock_uuid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getVideo_time() {
            return video_time;
        }

        public void setVideo_time(String video_time) {
            this.video_time = video_time;
        }

    }

}
