/*
 * Models one sensor device record. It holds identity strings, state ints, many long timestamps,
 * nested hardware, settings, network and location objects, and a list of reminder periods, each
 * behind a plain getter and setter. The static init fills gaps after the fields have been
 * populated: it turns null strings into empty strings and zero numbers into -1. After init,
 * readers get non-null text for the listed strings, and -1 in a numeric field means it held 0.
 * Some fields are left out of init: at_home, begin, end, interval, the nested objects, both lists
 * and fenceTimeCache.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class SensorInfo extends  DeviceInfo implements Serializable {

    private String uuid;
    private String sn;
    private int role;
    private String master;
    private int accepted;
    private String nickname;
    private int lqi;
    private long open_state_time;
    private int dev_pos;
    private long time;
    private int df;
    private long ctime;
    private int low_power;
    private String brand;
    private String name;
    private String parent;
    private int open_state;
    private int power;
    private long df_refreshtime;
    private long lqi_refreshtime;
    private long power_refreshtime;
    private String model;
    private long low_power_time;
    private HardwareInfo hardware_info;
    /**
     * The field and both of its accessors use the spelling decive_type, so a rename has to change
     * all three together.
     */
    private long decive_type;
    private long bind_time;
    private long onoff_line;
    private long onoff_time;
    private SensorSetting settings;
    private String userid;
    private int at_home;
    private Inet inet;
    private Geo geo;
    private String begin;
    private String end;
    private String interval;
    /**
     * This list is separate from the remind_time list held inside settings. Nothing in this class
     * copies one into the other.
     */
    private List<Remind_time> remind_time;
    /**
     * fenceTimeCache starts at 0, and init does not touch it, so 0 here still means its default
     * and is never rewritten to -1.
     */
    private long fenceTimeCache = 0;

    public long getFenceTimeCache() {
        return fenceTimeCache;
    }

    public void setFenceTimeCache(long fenceTimeCache) {
        this.fenceTimeCache = fenceTimeCache;
    }

    /**
     * Returns the stored list itself, which is null when never set. init does not replace it with
     * an empty list.
     */
    public List<Remind_time> getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(List<Remind_time> remind_time) {
        this.remind_time = remind_time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLqi() {
        return lqi;
    }

    public void setLqi(int lqi) {
        this.lqi = lqi;
    }

    public long getOpen_state_time() {
        return open_state_time;
    }

    public void setOpen_state_time(long open_state_time) {
        this.open_state_time = open_state_time;
    }

    public int getDev_pos() {
        return dev_pos;
    }

    public void setDev_pos(int dev_pos) {
        this.dev_pos = dev_pos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDf() {
        return df;
    }

    public void setDf(int df) {
        this.df = df;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getLow_power() {
        return low_power;
    }

    public void setLow_power(int low_power) {
        this.low_power = low_power;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getOpen_state() {
        return open_state;
    }

    public void setOpen_state(int open_state) {
        this.open_state = open_state;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public long getDf_refreshtime() {
        return df_refreshtime;
    }

    public void setDf_refreshtime(long df_refreshtime) {
        this.df_refreshtime = df_refreshtime;
    }

    public long getLqi_refreshtime() {
        return lqi_refreshtime;
    }

    public void setLqi_refreshtime(long lqi_refreshtime) {
        this.lqi_refreshtime = lqi_refreshtime;
    }

    public long getPower_refreshtime() {
        return power_refreshtime;
    }

    public void setPower_refreshtime(long power_refreshtime) {
        this.power_refreshtime = power_refreshtime;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getLow_power_time() {
        return low_power_time;
    }

    public void setLow_power_time(long low_power_time) {
        this.low_power_time = low_power_time;
    }

    public HardwareInfo getHardware_info() {
        return hardware_info;
    }

    public void setHardware_info(HardwareInfo hardware_info) {
        this.hardware_info = hardware_info;
    }

    public long getDecive_type() {
        return decive_type;
    }

    public void setDecive_type(long decive_type) {
        this.decive_type = decive_type;
    }

    public long getBind_time() {
        return bind_time;
    }

    public void setBind_time(long bind_time) {
        this.bind_time = bind_time;
    }

    public long getOnoff_line() {
        return onoff_line;
    }

    public void setOnoff_line(long onoff_line) {
        this.onoff_line = onoff_line;
    }

    public long getOnoff_time() {
        return onoff_time;
    }

    public void setOnoff_time(long onoff_time) {
        this.onoff_time = onoff_time;
    }

    public SensorSetting getSettings() {
        return settings;
    }

    public void setSettings(SensorSetting settings) {
        this.settings = settings;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * init skips at_home, so an unset value reads 0. The other int state fields read -1 after
     * init.
     */
    public int getAt_home() {
        return at_home;
    }

    public void setAt_home(int at_home) {
        this.at_home = at_home;
    }

    public Inet getInet() {
        return inet;
    }

    public void setInet(Inet inet) {
        this.inet = inet;
    }

    /**
     * inet, geo, settings and hardware_info stay null if never set. init does not create them.
     */
    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    /**
     * Normalizes a populated sensor in place. Each null value among uuid, master, model, name,
     * nickname, parent, userid, sn and brand becomes an empty string. Each int or long state field
     * that reads 0 becomes -1. A field that really held 0 cannot be told apart afterwards: an
     * open_state of 0 reads -1. Every check looks at one field on its own, so a second call
     * changes nothing, because -1 and empty strings are left as they are. sensor must not be null,
     * or the first getter throws a NullPointerException.
     */
    public static void init(SensorInfo sensor) {
        // Only null is replaced. An empty string or any other text is kept unchanged.
        if (null == sensor.getUuid()) {
            sensor.setUuid("");
        }
        if (null == sensor.getMaster()) {
            sensor.setMaster("");
        }
        if (null == sensor.getModel()) {
            sensor.setModel("");
        }
        if (null == sensor.getName()) {
            sensor.setName("");
        }
        if (null == sensor.getNickname()) {
            sensor.setNickname("");
        }
        if (null == sensor.getParent()) {
            sensor.setParent("");
        }
        if (null == sensor.getUserid()) {
            sensor.setUserid("");
        }
        if (null == sensor.getSn()) {
            sensor.setSn("");
        }
        if (null == sensor.getBrand()) {
            sensor.setBrand("");
        }
        // Numbers start here. A primitive field that was never set holds 0, and that 0 becomes -1.
        // For example, lqi 0 becomes -1, while lqi 35 stays 35.
        if (0 == sensor.getLqi()) {
            sensor.setLqi(-1);
        }
        if (0 == sensor.getAccepted()) {
            sensor.setAccepted(-1);
        }
        if (0 == sensor.getDev_pos()) {
            sensor.setDev_pos(-1);
        }
        if (0 == sensor.getDf()) {
            sensor.setDf(-1);
        }
        if (0 == sensor.getLow_power()) {
            sensor.setLow_power(-1);
        }
        if (0 == sensor.getOpen_state()) {
            sensor.setOpen_state(-1);
        }
        if (0 == sensor.getPower()) {
            sensor.setPower(-1);
        }
        if (0 == sensor.getRole()) {
            sensor.setRole(-1);
        }
        // The long fields follow the same rule. The int literal -1 widens to -1L when it is passed
        // to these setters.
        if (0 == sensor.getBind_time()) {
            sensor.setBind_time(-1);
        }
        if (0 == sensor.getCtime()) {
            sensor.setCtime(-1);
        }
        if (0 == sensor.getDecive_type()) {
            sensor.setDecive_type(-1);
        }
        if (0 == sensor.getDf_refreshtime()) {
            sensor.setDf_refreshtime(-1);
        }
        if (0 == sensor.getLow_power_time()) {
            sensor.setLow_power_time(-1);
        }
        if (0 == sensor.getLqi_refreshtime()) {
            sensor.setLqi_refreshtime(-1);
        }
        if (0 == sensor.getOnoff_line()) {
            sensor.setOnoff_line(-1);
        }
        if (0 == sensor.getOnoff_time()) {
            sensor.setOnoff_time(-1);
        }
        if (0 == sensor.getOpen_state_time()) {
            sensor.setOpen_state_time(-1);
        }
        if (0 == sensor.getPower_refreshtime()) {
            sensor.setPower_refreshtime(-1);
        }
        if (0 == sensor.getTime()) {
            sensor.setTime(-1);
        }
    }

    /**
     * begin, end and interval are Strings that init does not touch, so they can still be null
     * afterwards.
     */
    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
