package com.norbetro.ydbleapi.ota;

import java.io.Serializable;

/**
 * A lock firmware package offered by the cloud: where to download it and what changed.
 */
public class FileOtaInfo implements Serializable {
    private String path;
    private String url;
    private ChangeInfo change_info;

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public ChangeInfo getChange_info() {
        return change_info;
    }

    public static class ChangeInfo implements Serializable {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
