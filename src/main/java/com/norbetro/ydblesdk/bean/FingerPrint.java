/*
 * Holds the data for one fingerprint entry as a plain mutable bean. Each private field has a
 * getter and a setter that read or replace it with no checks, so any int and any String, null
 * included, is accepted. The two nested beans, YDPermission and PeriodicityInfo, are stored by
 * reference, so changing one obtained through a getter also changes this object. The class is
 * Serializable, and toString renders all thirteen data fields for logging.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * * @ Description:指纹信息的实体类
 */
public class FingerPrint implements Serializable {
    /**
     * A fixed version id for Java serialization: while it stays 1, streams written by one build
     * are read by another as long as the field layout stays compatible, and changing it makes
     * earlier streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int notify;
    private String userid;
    private String username;
    private String alarm_call;
    /**
     * is_danger and the other int fields have no range check here; a setter stores whatever number
     * it is passed, and a new object holds 0 in each.
     */
    private int is_danger;
    private int operation;
    private int operation_stage;
    private int fp_state;
    private int revised;

    /**
     * Both nested beans start as null and stay null until their setters run.
     */
    private YDPermission permission;
    private PeriodicityInfo period_info;

    public String getAlarm_call() {
        return alarm_call;
    }

    public void setAlarm_call(String alarm_call) {
        this.alarm_call = alarm_call;
    }

    public int getIs_danger() {
        return is_danger;
    }

    public void setIs_danger(int is_danger) {
        this.is_danger = is_danger;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation_stage() {
        return operation_stage;
    }

    public void setOperation_stage(int operation_stage) {
        this.operation_stage = operation_stage;
    }

    public int getFp_state() {
        return fp_state;
    }

    public void setFp_state(int fp_state) {
        this.fp_state = fp_state;
    }

    public int getRevised() {
        return revised;
    }

    public void setRevised(int revised) {
        this.revised = revised;
    }

    public YDPermission getPermission() {
        return permission;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }

    public PeriodicityInfo getPeriod_info() {
        return period_info;
    }

    public void setPeriod_info(PeriodicityInfo period_info) {
        this.period_info = period_info;
    }


    /**
     * Builds the text by plain string concatenation, so a null String or nested bean shows as the
     * word null instead of throwing, and each nested bean prints through its own toString.
     */
    @Override
    public String toString() {
        return "FingerPrint{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", notify=" + notify +
                ", userid='" + userid + '\'' +
                ", username='" + username + '\'' +
                ", alarm_call='" + alarm_call + '\'' +
                ", is_danger=" + is_danger +
                ", operation=" + operation +
                ", operation_stage=" + operation_stage +
                ", fp_state=" + fp_state +
                ", revised=" + revised +
                ", permission=" + permission +
                ", period_info=" + period_info +
                '}';
    }
}
