/*
 * Reply bean that adds a nested data object, carrying uuid and mac, to the common BaseEntity
 * fields. getData returns null when the reply carried no data.
 */
package com.norbetro.ydblesdk.bean.v2;

import com.valtetro.ydservice.entity.BaseEntity;

import java.io.Serializable;

/**
 * Reply to device_bind_finish: the bound device's uuid and mac.
 */
public class DeviceRegistFinishRes extends BaseEntity implements Serializable {

    private DeviceRegistFinishData data;

    public DeviceRegistFinishData getData() {
        return data;
    }

    @Override
    public String toString() {
        // The nested object prints through its own toString, so a missing data prints as
        // data=null.
        return "DeviceRegistFinishRes{data=" + data + "}";
    }

    public static class DeviceRegistFinishData implements Serializable {
        private String uuid;
        private String mac;

        public String getUuid() {
            return uuid;
        }

        public String getMac() {
            return mac;
        }

        @Override
        public String toString() {
            return "DeviceRegistFinishData{uuid=" + uuid + ", mac=" + mac + "}";
        }
    }
}
