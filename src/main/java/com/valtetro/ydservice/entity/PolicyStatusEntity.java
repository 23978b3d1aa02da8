package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class PolicyStatusEntity extends BaseEntity implements Serializable {
    private PolicyStatusEntity.Data data;

    public PolicyStatusEntity.Data getData() {
        return data;
    }

    public void setData(PolicyStatusEntity.Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        public PolicyStatusEntity.Result actionResult;
        public PolicyStatusEntity.Result policyResult;

    }

    public static class Result implements Serializable {
        private String fileUrl;
        private String htmlUrl;
        private String updateContentAndroid;
        private String version;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlUrl = htmlUrl;
        }

        public String getUpdateContentAndroid() {
            return updateContentAndroid;
        }

        public void setUpdateContentAndroid(String updateContentAndroid) {
            this.updateContentAndroid = updateContentAndroid;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }

}
