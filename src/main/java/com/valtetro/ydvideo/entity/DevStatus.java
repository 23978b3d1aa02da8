package com.valtetro.ydvideo.entity;

/**
 * One entry of a device status reply: status 0 means the device accepts the request.
 */
public class DevStatus {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
