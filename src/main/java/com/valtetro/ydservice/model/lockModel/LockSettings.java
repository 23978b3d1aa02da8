/*
 * Adds three nested values to everything inherited from SettingsOld: a Geo, an Inet and a
 * BleKeyInfo. Each is a plain field with a getter and setter, no validation, and null until set.
 */
package com.valtetro.ydservice.model.lockModel;

import com.valtetro.ydservice.model.Geo;
import com.valtetro.ydservice.model.Inet;
import com.valtetro.ydservice.model.SettingsOld;
import com.valtetro.ydservice.model.ble.BleKeyInfo;

public class LockSettings extends SettingsOld {
    private Geo geo;
    private Inet inet;
    private BleKeyInfo ble ;


    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public Inet getInet() {
        return inet;
    }

    public void setInet(Inet inet) {
        this.inet = inet;
    }

    public BleKeyInfo getBle() {
        return ble;
    }

    public void setBle(BleKeyInfo ble) {
        this.ble = ble;
    }
}
