/*
 * Abstract serializable base for one discovered device: its mac, name, sn and rssi are set by the
 * constructor, msg can be set later, and all are read through getters. Subclasses supply three
 * asynchronous network-setup operations, each taking a Context and reporting through a BleCallback
 * typed by its result and its YDStage payload.
 */
package com.norbetro.ydblesdk.bean;

import android.content.Context;

import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.openapi.YDStage;

import java.io.Serializable;
import java.util.List;

public abstract class BleCenter implements Serializable {
    String mac;
    String name;
    String sn;
    int rssi;
    String msg;


    public BleCenter(String mac, String name, String sn, int rssi) {
        this.mac = mac;
        this.name = name;
        this.sn = sn;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    /**
     * msg is the only field with a setter; the other four are package-private, so classes in this
     * package can also assign them directly.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getRssi() {
        return rssi;
    }

    public abstract void activateNet(Context context, YDCallback.BleCallback<Void, YDStage<Void>> callback);

    public abstract void getWifiList(Context context, YDCallback.BleCallback<List<String>, YDStage<Void>> callback);

    public abstract void setApInfo(Context context, String ssid, String apfPassword, YDCallback.BleCallback<String, YDStage<Integer>> callback);
}
