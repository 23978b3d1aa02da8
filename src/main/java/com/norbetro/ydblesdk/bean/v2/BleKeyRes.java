/*
 * Holds the server's reply to both the get-key and reset-key requests. It carries the base entity
 * fields plus a nested record with raw command data, the device uuid, the key text and its numeric
 * id. NetDeviceRegistManager passes it to the listener on success for getBleKey and resetBleKey
 * alike. The outer class and the nested record both implement Serializable.
 */
package com.norbetro.ydblesdk.bean.v2;

import com.valtetro.ydservice.entity.BaseEntity;

import java.io.Serializable;

public class BleKeyRes extends BaseEntity implements Serializable {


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

    public class DeviceRegistData implements Serializable {
        private String cmdId;// BLE里裸数据指令唯一Id
        private String rawData;// BLE里裸数据
        private String rawType;// BLE里裸数据所属业务类型
        private String uuid;// 设备Uuid
        /**
         * Key text exactly as stored; only toString hides it, and the getter returns it unchanged.
         */
        private String bleKey;
        /**
         * Primitive int, so it reads 0 when never set rather than null.
         */
        private int bleKeyId;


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

        public String getBleKey() {
            return bleKey;
        }

        public void setBleKey(String bleKey) {
            this.bleKey = bleKey;
        }

        public int getBleKeyId() {
            return bleKeyId;
        }

        public void setBleKeyId(int bleKeyId) {
            this.bleKeyId = bleKeyId;
        }

        /**
         * Example: bleKey "abc" with bleKeyId 3 prints bleKey='***', bleKeyId='3'; a null bleKey
         * prints bleKey='null'. rawData and the other fields are printed in full.
         */
        @Override
        public String toString() {
            // the key itself is masked, this string ends up in logs
            return "DeviceRegistData{" +
                    "cmdId='" + cmdId + '\'' +
                    ", rawData='" + rawData + '\'' +
                    ", rawType='" + rawType + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", bleKey='" + (bleKey == null ? null : "***") + '\'' +
                    ", bleKeyId='" + bleKeyId + '\'' +
                    '}';
        }
    }
}
