package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class DevicePropertyResultEntity extends BaseEntity implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private Result result;

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public static class Result implements Serializable {
            private String sent;

            public String getSent() {
                return sent;
            }

            public void setSent(String sent) {
                this.sent = sent;
            }

        }

    }

}
