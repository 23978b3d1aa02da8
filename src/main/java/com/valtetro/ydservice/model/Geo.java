/*
 * Holds an address string with lat and lon as doubles; the setters accept any double, including
 * NaN or values outside ±90 and ±180, because nothing here checks the range.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class Geo implements Serializable {
    private String address;
    private double lat;
    private double lon;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

}
