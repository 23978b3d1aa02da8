/*
 * Holds the server's reply to step one of registration, the register call. It carries the base
 * entity fields plus a nested record of command id, raw payload and raw type. Unlike the other two
 * reply types, the record has no uuid field. NetDeviceRegistManager.deviceRegist passes it to the
 * listener when the reply reports success.
 */
package com.norbetro.ydblesdk.bean.v2;

import com.valtetro.ydservice.entity.BaseEntity;

import java.io.Serializable;

public class DeviceRegistRes extends BaseEntity implements Serializable {


    private DeviceRegistData data;

    public DeviceRegistData getData() {
        return data;
    }

    public void setData(DeviceRegistData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DeviceRegistRes{" +
                "data=" + data +
                '}';
    }

    /**
     * Nested reply record; like the outer class it implements Serializable, and each of its three
     * String fields may be null.
     */
    public class DeviceRegistData implements Serializable {
        private String cmdId;// BLE里裸数据指令唯一Id
        private String rawData;// BLE里裸数据
        private String rawType;// BLE里裸数据所属业务类型

        public String getCmdId() {
            return cmdId;
        }

        public void setCmdId(String cmdId) {
            this.cmdId = cmdId;
        }

        public String getRawData() {
            return rawData;
        }

        public void setRawData(String rawData) {
            this.rawData = rawData;
        }

        public String getRawType() {
            return rawType;
        }

        public void setRawType(String rawType) {
            this.rawType = rawType;
        }

        @Override
        public String toString() {
            return "DeviceRegistData{" +
                    "cmdId='" + cmdId + '\'' +
                    ", rawData='" + rawData + '\'' +
                    ", rawType='" + rawType + '\'' +
                    '}';
        }
    }
}
