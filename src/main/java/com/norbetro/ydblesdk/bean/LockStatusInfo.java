/*
 * Carries a lock's settings and status switches as int fields, plus two String hours for a
 * repeating period. Most fields start at -1 instead of Java's default 0, so their getters return
 * -1 until a setter replaces the value; the comment on enable_state gives -1 the meaning of data
 * not yet read from the lock. The getters and setters pass values straight through with no range
 * check. The class is Serializable, so the same object can be written out and read back through
 * Java serialization.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * * @ Description: 锁信息管理类
 * 锁端类
 */
public class LockStatusInfo implements Serializable{
    /**
     * Ten fields start at -1: voice_size, local_warn, back_light, auto_lock_time, door_warn_time,
     * enable_state, ajar_alarm, trash_mode, door_sensor and interior_light. The other five,
     * locked_status, hardlock, door, auto_lock and auto_unlock, start at 0, so for those five an
     * unset field looks the same as one set to 0.
     */
    private int voice_size = -1;      //机械锁操作提示音1
    private int locked_status;          //无此功能，0/1关释写
    private int local_warn = -1;      //本地报警1
    private int back_light = -1;      //背光
    private int hardlock;               //无此功能，重置 锁?0/1/2按键 + 机械钥匙 + 触屏 无效
    private int door;                   //无此功能，门
    private int auto_lock;            //自动锁门功能1
    private int auto_unlock;          //自动开门功能1
    private int auto_lock_time = -1;  //自动锁门时间功能1
    private int door_warn_time = -1;  //独居老人模式报警时间1
    private int enable_state = -1;   //锁可用 0表示锁不可用，-1: 锁的此项数据未获取。1表示锁可用。
    private int ajar_alarm = -1;     //防撬报警1
    private int trash_mode = -1;     //无此功能,非开门状态拒绝蓝牙配网功能0
    private int door_sensor = -1;    //开关门检测1
    private int interior_light = -1; //补光灯、LED灯1
    /**
     * Both hours are kept as free-form Strings that start as null; no format is parsed or checked
     * here.
     */
    private String start_hour;          //循环开始时间
    private String stop_hour;           //循环结束时间

    public int getVoice_size() {
        return voice_size;
    }

    public void setVoice_size(int voice_size) {
        this.voice_size = voice_size;
    }

    public int getLocked_status() {
        return locked_status;
    }

    public void setLocked_status(int locked_status) {
        this.locked_status = locked_status;
    }

    public int getLocal_warn() {
        return local_warn;
    }

    public void setLocal_warn(int local_warn) {
        this.local_warn = local_warn;
    }

    public int getBack_light() {
        return back_light;
    }

    public void setBack_light(int back_light) {
        this.back_light = back_light;
    }

    public int getHardlock() {
        return hardlock;
    }

    public void setHardlock(int hardlock) {
        this.hardlock = hardlock;
    }

    public int getDoor() {
        return door;
    }

    public void setDoor(int door) {
        this.door = door;
    }

    public int getAuto_lock_time() {
        return auto_lock_time;
    }

    public int getAuto_lock() {
        return auto_lock;
    }

    public void setAuto_lock(int auto_lock) {
        this.auto_lock = auto_lock;
    }

    public int getAuto_unlock() {
        return auto_unlock;
    }

    public void setAuto_unlock(int auto_unlock) {
        this.auto_unlock = auto_unlock;
    }

    public void setAuto_lock_time(int auto_lock_time) {
        this.auto_lock_time = auto_lock_time;
    }

    public int getDoor_warn_time() {
        return door_warn_time;
    }

    public void setDoor_warn_time(int door_warn_time) {
        this.door_warn_time = door_warn_time;
    }

    public int getEnable_state() {
        return enable_state;
    }

    public void setEnable_state(int enable_state) {
        this.enable_state = enable_state;
    }

    public int getAjar_alarm() {
        return ajar_alarm;
    }

    public void setAjar_alarm(int ajar_alarm) {
        this.ajar_alarm = ajar_alarm;
    }

    public int getTrash_mode() {
        return trash_mode;
    }

    public void setTrash_mode(int trash_mode) {
        this.trash_mode = trash_mode;
    }

    public int getDoor_sensor() {
        return door_sensor;
    }

    public void setDoor_sensor(int door_sensor) {
        this.door_sensor = door_sensor;
    }

    public int getInterior_light() {
        return interior_light;
    }

    public void setInterior_light(int interior_light) {
        this.interior_light = interior_light;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(String start_hour) {
        this.start_hour = start_hour;
    }

    public String getStop_hour() {
        return stop_hour;
    }

    public void setStop_hour(String stop_hour) {
        this.stop_hour = stop_hour;
    }

    /**
     * Prints fourteen fields, voice_size through interior_light, but leaves out locked_status,
     * start_hour and stop_hour, so these three never appear in log output. From back_light onward
     * the values are printed inside single quotes.
     */
    @Override
    public String toString() {
        return "LockStatusInfo{" +
                ", voice_size=" + voice_size +
                ", local_warn=" + local_warn +
                ", back_light='" + back_light + '\'' +
                ", hardlock ='" + hardlock + '\'' +
                ", door ='" + door + '\'' +
                ", auto_lock ='" + auto_lock + '\'' +
                ", auto_unlock ='" + auto_unlock + '\'' +
                ", auto_lock_time ='" + auto_lock_time + '\'' +
                ", door_warn_time ='" + door_warn_time + '\'' +
                ", enable_state ='" + enable_state + '\'' +
                ", ajar_alarm ='" + ajar_alarm + '\'' +
                ", trash_mode ='" + trash_mode + '\'' +
                ", door_sensor ='" + door_sensor + '\'' +
                ", interior_light ='" + interior_light + '\'' +
                '}';
    }
}
