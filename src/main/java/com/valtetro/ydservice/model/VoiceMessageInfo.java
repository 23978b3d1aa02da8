/*
 * Describes a voice message by creation time, file id, nickname, state values, a list of
 * VoiceListenMember entries and a nested ValidateTime holding a begin time.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class VoiceMessageInfo implements Serializable {
    private long ctime;
    private String file_id;
    private String nickname;
    private int operation_stage;
    private int state;
    /**
     * Serializing this bean writes the list object itself, so it succeeds only when the list
     * implementation, such as ArrayList, and every VoiceListenMember in it are serializable; getTo
     * returns that same list, so edits through it change this bean.
     */
    private List<VoiceListenMember> to;
    private ValidateTime validate_time;

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOperation_stage() {
        return operation_stage;
    }

    public void setOperation_stage(int operation_stage) {
        this.operation_stage = operation_stage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<VoiceListenMember> getTo() {
        return to;
    }

    public void setTo(List<VoiceListenMember> to) {
        this.to = to;
    }

    public ValidateTime getValidate_time() {
        return validate_time;
    }

    public void setValidate_time(ValidateTime validate_time) {
        this.validate_time = validate_time;
    }

    /**
     * ValidateTime carries only begin, and an unset begin reads 0.
     */
    public static class ValidateTime implements Serializable {
        private long begin;

        public long getBegin() {
            return begin;
        }

        public void setBegin(long begin) {
            this.begin = begin;
        }

    }

}
