/*
 * Describes one key entry through plain getters and setters: an int id; model, name, nickname,
 * power and uuid as strings; and a nested HardwareInfo.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class IntelligentKeyInfo implements Serializable {
    private HardwareInfo hardware_info;
    private int id;
    private String model;
    private String name;
    private String nickname;
    /**
     * A String here, while LockInfo and DeviceStates store power as an int, so copying a value
     * between them needs a conversion, e.g. Integer.parseInt("80") before setPower on a LockInfo.
     */
    private String power;
    private String uuid;

    public HardwareInfo getHardware_info() {
        return hardware_info;
    }

    public void setHardware_info(HardwareInfo hardware_info) {
        this.hardware_info = hardware_info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
