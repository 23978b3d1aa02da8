/*
 * Gathers what changed in a lock's key list into one mutable holder: the key list itself, an
 * already parsed password value, a permission update and periodicity details. Setters store the
 * references they are given without copying them, and toString prints all four fields by
 * concatenation, showing null for any part that was never set.
 */
package com.norbetro.ydblesdk.bean;

import java.util.List;

/**
 * * @ Description:锁keylist信息变化的类
 */

public class KeyUpdateInfo {
    /**
     * Starts as null; the getter returns this same list object, so edits made through it change
     * what this holder contains.
     */
    private List<KeyInfo> keyInfoList;      //锁端传递过来的keylist
    private String passwordValue;           //解析过后的passwordValue
    private YDPermission permission;        //操作权限更新信息
    private PeriodicityInfo periodicityInfo;//周期信息

    public List<KeyInfo> getKeyInfoList() {
        return keyInfoList;
    }

    public void setKeyInfoList(List<KeyInfo> keyInfoList) {
        this.keyInfoList = keyInfoList;
    }

    public String getPasswordValue() {
        return passwordValue;
    }

    public void setPasswordValue(String passwordValue) {
        this.passwordValue = passwordValue;
    }

    public YDPermission getPermission() {
        return permission;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }

    public PeriodicityInfo getPeriodicityInfo() {
        return periodicityInfo;
    }

    public void setPeriodicityInfo(PeriodicityInfo periodicityInfo) {
        this.periodicityInfo = periodicityInfo;
    }

    @Override
    public String toString() {
        return "KeyUpdateInfo{" +
                "keyInfoList=" + keyInfoList +
                ", passwordValue='" + passwordValue + '\'' +
                ", permission=" + permission +
                ", periodicityInfo=" + periodicityInfo +
                '}';
    }
}
