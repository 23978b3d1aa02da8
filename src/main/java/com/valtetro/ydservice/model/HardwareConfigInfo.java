/*
 * Holds a flat set of int settings for device hardware: several is_open_ and open_ switches, a
 * pir_sensitivity level and two push_time values. Every field is an int with a plain getter and
 * setter, so each is 0 in a new object and accepts any int, negatives included. Nothing here
 * validates a value or links one value to another.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class HardwareConfigInfo implements Serializable {
    /**
     * app_push_time and phone_push_time are separate ints, each set on its own; the class names no
     * unit, and changing one leaves the other as it was.
     */
    private int app_push_time;
    private int is_open_device_warn;
    private int is_open_face_detect;
    private int is_open_near_light;
    private int is_open_push;
    private int is_report_open;
    private int open_body_detection;
    private int open_gestures_recognition;
    private int phone_push_time;
    /**
     * Stored as an int with no bounds; the class defines no valid range, so any limits come from
     * the code that fills or reads it.
     */
    private int pir_sensitivity;

    public int getApp_push_time() {
        return app_push_time;
    }

    public void setApp_push_time(int app_push_time) {
        this.app_push_time = app_push_time;
    }

    public int getIs_open_device_warn() {
        return is_open_device_warn;
    }

    public void setIs_open_device_warn(int is_open_device_warn) {
        this.is_open_device_warn = is_open_device_warn;
    }

    public int getIs_open_face_detect() {
        return is_open_face_detect;
    }

    public void setIs_open_face_detect(int is_open_face_detect) {
        this.is_open_face_detect = is_open_face_detect;
    }

    public int getIs_open_near_light() {
        return is_open_near_light;
    }

    public void setIs_open_near_light(int is_open_near_light) {
        this.is_open_near_light = is_open_near_light;
    }

    public int getIs_open_push() {
        return is_open_push;
    }

    public void setIs_open_push(int is_open_push) {
        this.is_open_push = is_open_push;
    }

    public int getIs_report_open() {
        return is_report_open;
    }

    public void setIs_report_open(int is_report_open) {
        this.is_report_open = is_report_open;
    }

    public int getOpen_body_detection() {
        return open_body_detection;
    }

    public void setOpen_body_detection(int open_body_detection) {
        this.open_body_detection = open_body_detection;
    }

    public int getOpen_gestures_recognition() {
        return open_gestures_recognition;
    }

    public void setOpen_gestures_recognition(int open_gestures_recognition) {
        this.open_gestures_recognition = open_gestures_recognition;
    }

    public int getPhone_push_time() {
        return phone_push_time;
    }

    public void setPhone_push_time(int phone_push_time) {
        this.phone_push_time = phone_push_time;
    }

    public int getPir_sensitivity() {
        return pir_sensitivity;
    }

    public void setPir_sensitivity(int pir_sensitivity) {
        this.pir_sensitivity = pir_sensitivity;
    }

}
