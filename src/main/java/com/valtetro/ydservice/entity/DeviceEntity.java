package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class DeviceEntity extends BaseEntity implements Serializable {

}
