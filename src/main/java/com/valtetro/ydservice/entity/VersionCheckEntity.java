package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class VersionCheckEntity extends BaseEntity implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String content;
        private String fileUrl;
        private long needUpdate;
        private String version;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public long getNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(long needUpdate) {
            this.needUpdate = needUpdate;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }

}
