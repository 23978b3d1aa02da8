/*
 * Wraps a list of pid/value string pairs in two levels: the outer class, which also extends
 * BaseEntity, holds a StateInfo, and StateInfo holds the List of DeviceStatus entries.
 */
package com.valtetro.ydservice.model;

import com.valtetro.ydservice.entity.BaseEntity;
import java.io.Serializable;
import java.util.List;

public class DeviceStateInfo extends BaseEntity implements Serializable {
    /**
     * Reaching the list takes two calls with the same name, getDeviceStates().getDeviceStates();
     * the first returns null until a StateInfo is set, and the second then throws
     * NullPointerException.
     */
    private StateInfo deviceStates;

    public StateInfo getDeviceStates() {
        return deviceStates;
    }

    public void setDeviceStates(StateInfo deviceStates) {
        this.deviceStates = deviceStates;
    }

    public static class StateInfo implements Serializable {
        private List<DeviceStatus> deviceStates;

        public List<DeviceStatus> getDeviceStates() {
            return deviceStates;
        }

        public void setDeviceStates(List<DeviceStatus> deviceStates) {
            this.deviceStates = deviceStates;
        }

        public static class DeviceStatus implements Serializable {
            /**
             * Both pid and value are kept as strings with no parsing, so a numeric reading stays
             * text.
             */
            private String pid;
            private String value;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }

    }

}
