/*
 * Maps a saved network entry to an ORMLite table with ssid and pwd columns and a generated row
 * key. ORMLite names each column after its field, so renaming pwd or ssid detaches them from the
 * columns of an existing table.
 */
package com.valtetro.ydservice.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Row of the local ORMLite table wifi_info. */
@DatabaseTable(tableName = "wifi_info")
public class WifiInfo implements Serializable {
    /** Row key of the local table. */
    @DatabaseField(generatedId = true)
    private int dbId;
    @DatabaseField
    private String pwd;
    @DatabaseField
    private String ssid;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
