/*
 * Holds the pairing of a React Native page key with the Activity class to launch for it.
 */
package com.valtetro.rnsdk.activity;

/**
 * activity信息
 * name：代表Activity对应rn页面的key
 * clz : 需要跳转的目标Activity信息
 */
public class ActivityInfo {

    public String name;
    public Class clz;

    public ActivityInfo(String name, Class clz){
        this.name = name;
        this.clz = clz;
    }
}
