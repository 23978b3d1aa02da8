/*
 * Describes one password stored on a lock, together with the operation being applied to it and how
 * far that operation has got. Callers set operation to one of the *_OPERATION codes, track
 * operation_stage with the STAGE_* codes and read pwd_state against the PWD_STATE_* codes. None of
 * the setters check these numbers, so any int is stored as given. Permission and period details
 * are held as nested beans by reference.
 */
package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * * @ Description: 锁端密码实体类
 */
public class LockPasswordInfo implements Serializable {
    private int id;                     //密码ID
    private String name;                //锁端密码名称
    private String description;         //密码描述
    private String pwdValue;            //密码内容
    private int is_default;             //是否为默认密码,0代表否，1代表是
    /**
     * A new object holds 0 in operation, operation_stage, pwd_state and notify, which matches none
     * of the constants below, while is_default at 0 already reads as not default.
     */
    private int operation;              //密码操作  1:添加密码, 2：删除密码 3:编辑密码  4：密码临时冻结 5：密码解冻
    private int operation_stage;        //密码操作具体的某一个阶段   1.正在进行中;2.失败；3.成功
    private int pwd_state;              //密码状态，见 PWD_STATE_* 常量
    private int notify;                 //是否通知,1表示通知，2表示不通知
    private YDPermission permission;
    private long time;
    private String userid;
    /**
     * The field is named period_info, but its accessors are getPeriodicityInfo and
     * setPeriodicityInfo, so code that reads the field by name and code that goes through the
     * accessors see two different names.
     */
    private PeriodicityInfo period_info;  //周期信息

    public final static int DEL_OPERATION = 2;
    public final static int ADD_OPERATION = 1;
    public final static int UPDATE_OPERATION = 3;
    public final static int FROZEN_OPERATION = 4;
    public final static int UNFROZEN_OPERATION = 5;
    public final static int STATE_VALID = 1;
    public final static int STAGE_GOING = 1;
    /**
     * STAGE_INVALID and STAGE_FAILED share the value 2, so a stage of 2 on its own cannot tell a
     * rejected operation from a failed one; PASSWORD_STATUS_ADD_SUCCESS and STAGE_SUCCSS share the
     * value 3.
     */
    public final static int STAGE_INVALID = 2;      //由于操作本身不符合合法性校验，而返回的信息。
    public final static int STAGE_FAILED = 2;
    public final static int STAGE_SUCCSS = 3;
    public final static int PASSWORD_STATUS_ADD_SUCCESS = 3;
    public final static int NOTIFY_ON = 1;
    public final static int NOTIFY_OFF = 2;
    public final static int PWD_STATE_INIT = 1;             //初始化
    public final static int PWD_STATE_IN_USE = 2;           //使用中
    public final static int PWD_STATE_WILL_USE = 3;         //待生效
    public final static int PWD_STATE_OUT_OF_PERMISSION = 4;//已过期
    public final static int PWD_STATE_FROZENED = 5;         //冻结


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPwdValue() {
        return pwdValue;
    }

    public void setPwdValue(String pwdValue) {
        this.pwdValue = pwdValue;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation_stage() {
        return operation_stage;
    }

    public void setOperation_stage(int operation_stage) {
        this.operation_stage = operation_stage;
    }

    public int getPwd_state() {
        return pwd_state;
    }

    public void setPwd_state(int pwd_state) {
        this.pwd_state = pwd_state;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public YDPermission getPermission() {
        return permission;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public PeriodicityInfo getPeriodicityInfo() {
        return period_info;
    }

    public void setPeriodicityInfo(PeriodicityInfo periodicityInfo) {
        this.period_info = periodicityInfo;
    }

    /**
     * Prints all thirteen fields by concatenation, and null Strings or beans show as null.
     */
    @Override
    public String toString() {
        return "LockPasswordInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", pwdValue='" + pwdValue + '\'' +
                ", is_default=" + is_default +
                ", operation=" + operation +
                ", operation_stage=" + operation_stage +
                ", pwd_state=" + pwd_state +
                ", notify=" + notify +
                ", permission=" + permission +
                ", time=" + time +
                ", userid='" + userid + '\'' +
                ", period_info=" + period_info +
                '}';
    }
}
