/*
 * Mutable Serializable bean of ten fields, six ints and four Strings, each with a getter and
 * setter that store and return the value with no other logic. Int fields start at 0 and Strings at
 * null until set.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class FingerPrint implements Serializable {
    private String alarm_call;
    /**
     * Both setId overloads write here.
     */
    private int id;
    private int is_danger;
    private String name;
    private int notify;
    private int operation;
    private int operation_stage;
    private int revised;
    /**
     * userid and username are independent Strings; neither is derived from the other.
     */
    private String userid;
    private String username;

    public String getAlarm_call() {
        return alarm_call;
    }

    public void setAlarm_call(String alarm_call) {
        this.alarm_call = alarm_call;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Overload for a boxed id: auto-unboxing means a null argument throws NullPointerException
     * instead of storing 0. Java picks setId(int) for an int argument such as setId(5), and this
     * overload for an Integer value such as setId(Integer.valueOf(5)).
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getIs_danger() {
        return is_danger;
    }

    public void setIs_danger(int is_danger) {
        this.is_danger = is_danger;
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

    public int getRevised() {
        return revised;
    }

    public void setRevised(int revised) {
        this.revised = revised;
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

}
