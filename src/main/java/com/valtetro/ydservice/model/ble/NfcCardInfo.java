/*
 * Serializable bean of three Strings and two ints with plain accessors; values are stored and
 * returned unchanged, with ints at 0 and Strings at null until set.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class NfcCardInfo implements Serializable {
    /**
     * Text only; the setter neither parses nor normalises it, so case and spacing are kept as
     * passed.
     */
    private String cid;
    private int id;
    private String name;
    private int notify;
    private String userid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

}
