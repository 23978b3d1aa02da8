package com.valtetro.ydservice.entity;

import java.io.Serializable;
import java.util.List;

public class UserDevicesEntity extends BaseEntity implements Serializable {
    private List<CommonDevice> data;

    public List<CommonDevice> getData() {
        return data;
    }

    public void setData(List<CommonDevice> data) {
        this.data = data;
    }

}
