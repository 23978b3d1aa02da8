/*
 * Describes one advertisement by id, url, file_path and a time window given as two long values,
 * all stored without checks.
 */
package com.valtetro.ydservice.model.advertisementMode;

import java.io.Serializable;

public class AdvertisementInfo implements Serializable {
    private String file_path;
    private int id;
    /**
     * Nothing here checks that unix_effect_time precedes unix_expire_time or states their unit; an
     * unset window reads 0 to 0.
     */
    private long unix_effect_time;
    private long unix_expire_time;
    private String url;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUnix_effect_time() {
        return unix_effect_time;
    }

    public void setUnix_effect_time(long unix_effect_time) {
        this.unix_effect_time = unix_effect_time;
    }

    public long getUnix_expire_time() {
        return unix_expire_time;
    }

    public void setUnix_expire_time(long unix_expire_time) {
        this.unix_expire_time = unix_expire_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
