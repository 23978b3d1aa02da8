/*
 * Groups a device's access settings under one int status: card, fingerprint, Bluetooth, password
 * and two kinds of key, each as its own object. It is a serializable bean with plain getters and
 * setters. Nothing here ties status to the sub-objects, and each accessor reads or writes its own
 * field with no checks.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class Permission implements Serializable {
    /**
     * status 开关总控制
     * card 卡权限
     * fp 指纹权限
     * ble 蓝牙权限
     * pwd 密码权限
     * ble_key 智能机械钥匙权限
     * machine_key 机械钥匙权限
     */
    private int status;
    //卡权限
    private Card card;
    //指纹权限
    private Fp fp;
    //蓝牙权限
    private Ble ble;
    //密码权限
    private Pwd pwd;
    //智能机械钥匙
    private IntelligentKey ble_key;
    //机械钥匙
    private MachineKey machine_key;

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * status reads 0 when never set. Every sub-permission getter returns null until its setter has
     * run.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Fp getFp() {
        return fp;
    }

    public void setFp(Fp fp) {
        this.fp = fp;
    }

    public Ble getBle() {
        return ble;
    }

    public void setBle(Ble ble) {
        this.ble = ble;
    }

    public Pwd getPwd() {
        return pwd;
    }

    public void setPwd(Pwd pwd) {
        this.pwd = pwd;
    }

    public IntelligentKey getBle_key() {
        return ble_key;
    }

    public void setBle_key(IntelligentKey ble_key) {
        this.ble_key = ble_key;
    }

    public MachineKey getMachine_key() {
        return machine_key;
    }

    public void setMachine_key(MachineKey machine_key) {
        this.machine_key = machine_key;
    }
}
