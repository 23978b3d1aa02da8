/*
 * Holds the server's reply to the BLE raw-data processing request. It carries the base entity
 * fields plus one nested record with a command id, the raw payload, its business type and the
 * device uuid. NetDeviceRegistManager.bleDataProcess hands an instance to the caller's listener
 * when the reply reports success.
 */
package com.norbetro.ydblesdk.bean.v2;

import com.valtetro.ydservice.entity.BaseEntity;

public class BleDataProcessRes extends BaseEntity {


    /**
     * Stays null unless set, and toString then prints data=null instead of failing.
     */
    private DeviceRegistData data;

    public DeviceRegistData getData() {
        return data;
    }

    public void setData(DeviceRegistData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BleDataProcessRes{" +
                "data=" + data +
                '}';
    }

    /**
     * Nested non-static record for the reply payload. All four fields are plain Strings with no
     * checks, so any of them may be null.
     */
    public class DeviceRegistData {
        private String cmdId;// BLE里裸数据指令唯一Id
        private String rawData;// BLE里裸数据
        private String rawType;// BLE里裸数据所属业务类型
        private String uuid;// 设备Uuid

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

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            return "DeviceRegistData{" +
                    "cmdId='" + cmdId + '\'' +
                    ", rawData='" + rawData + '\'' +
                    ", rawType='" + rawType + '\'' +
                    ", uuid='" + uuid + '\'' +
                    '}';
        }
    }
}
