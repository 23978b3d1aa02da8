package com.valtetro.ydservice.entity;

import java.io.Serializable;
import java.util.List;

public class WakeupEntity extends BaseEntity implements Serializable {
    private StateInfo stateInfo;

    public StateInfo getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(StateInfo stateInfo) {
        this.stateInfo = stateInfo;
    }

    public static class StateInfo implements Serializable {
        private List<WakeupStatus> wakeupStatus;

        public List<WakeupStatus> getWakeupStatus() {
            return wakeupStatus;
        }

        public void setWakeupStatus(List<WakeupStatus> wakeupStatus) {
            this.wakeupStatus = wakeupStatus;
        }

        public static class WakeupStatus implements Serializable {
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
