/*
 * Models one lock's full record: identity strings (sn, uuid, model, name, nickname, userid,
 * master, parent), int flags and counters (accepted, charge, enrolled, lqi, onoff_line, power,
 * role), time values, a HardwareInfo, a LockSettings from the lockModel package and a nested
 * LockStatus of int states. Every member is a plain getter/setter pair, so a new instance returns
 * 0 for ints, 0L for time and null for every string and object until they are set. LockStatus is a
 * public static nested class that DeviceStates also uses, so both share one definition of these
 * states.
 */
package com.valtetro.ydservice.model;

import com.valtetro.ydservice.model.lockModel.LockSettings;
import java.io.Serializable;

public class LockInfo implements Serializable {
    private int accepted;
    /**
     * begin, end and interval are kept as raw strings with no parsing and no ordering check, so an
     * end that comes before begin is stored as is.
     */
    private String begin;
    private int charge;
    /**
     * ctime is a String while time is a long; they are stored independently, so setting one does
     * not update the other.
     */
    private String ctime;
    private String end;
    private int enrolled;
    /**
     * Named in camelCase here, while DDMDevice and IntelligentKeyInfo call the same HardwareInfo
     * type hardware_info, so code that maps fields by name has to handle the two spellings
     * separately.
     */
    private HardwareInfo hardwareInfo;
    private String interval;
    private LockStatus lockStatus;
    private int lqi;
    private String master;
    private String model;
    private String name;
    private String nickname;
    private int onoff_line;
    private String parent;
    private int power;
    private int role;
    /**
     * Uses LockSettings from the lockModel subpackage rather than the SettingsOld used by
     * CenterInfo and DDMDevice; it stays null until setSettings runs, and serializing a LockInfo
     * requires it to be serializable.
     */
    private LockSettings settings;
    private String sn;
    private long time;
    private String userid;
    private String uuid;

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public LockStatus getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(LockStatus lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getLqi() {
        return lqi;
    }

    public void setLqi(int lqi) {
        this.lqi = lqi;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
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

    public int getOnoff_line() {
        return onoff_line;
    }

    public void setOnoff_line(int onoff_line) {
        this.onoff_line = onoff_line;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public LockSettings getSettings() {
        return settings;
    }

    public void setSettings(LockSettings settings) {
        this.settings = settings;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Static, so new LockInfo.LockStatus() works without a LockInfo. All six fields are ints that
     * default to 0, and thinmble keeps that spelling in its accessors, getThinmble and
     * setThinmble.
     */
    public static class LockStatus implements Serializable {
        private int backlock;
        private int doorstate;
        private int hardlock;
        private int locktongue;
        private int thinmble;
        private int unlockCheck;

        public int getBacklock() {
            return backlock;
        }

        public void setBacklock(int backlock) {
            this.backlock = backlock;
        }

        public int getDoorstate() {
            return doorstate;
        }

        public void setDoorstate(int doorstate) {
            this.doorstate = doorstate;
        }

        public int getHardlock() {
            return hardlock;
        }

        public void setHardlock(int hardlock) {
            this.hardlock = hardlock;
        }

        public int getLocktongue() {
            return locktongue;
        }

        public void setLocktongue(int locktongue) {
            this.locktongue = locktongue;
        }

        public int getThinmble() {
            return thinmble;
        }

        public void setThinmble(int thinmble) {
            this.thinmble = thinmble;
        }

        public int getUnlockCheck() {
            return unlockCheck;
        }

        public void setUnlockCheck(int unlockCheck) {
            this.unlockCheck = unlockCheck;
        }

    }

}
