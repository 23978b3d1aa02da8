/*
 * Collects the string keys and numeric settings the app shares as public static fields, so that
 * every class spells each key the same way. Prefixes group the keys: SP_ for entries stored under
 * the FILE_SP_CONFIG name, SERVER_RET_ for field names in server replies, and EXTRA_ for named
 * extras. Fence and leave-home detection numbers come last. The class has no behavior, but
 * changing a string value changes the key that every reader and writer uses, so data already saved
 * under the old key would no longer be found.
 */
package com.valtetro.ydservice.constants;

/**
 * 常量
 *
 */

public class DingConstants {

    public static final String DING_CBC_IV = "dingding20140901";

    public final static String FILE_SP_CONFIG = "file_sp_config";//缓存
    public final static String SP_HAS_GESTURE_CONFIRM = "sp_has_gesture_confirm";
    public final static String SP_CONFIR_TIME = "sp_confir_time";
    public final static String SP_KEY_USERNAME = "sp_key_username";
    public final static String SP_KEY_USERINFO = "sp_key_userinfo";
    public final static String SP_KEY_WIFI_CONNECT = "wifi_connect";
    /**
     * SP_KEY_LONGITUDE and EXTRA_LONGITUDE both hold "longitude", and the latitude pair does the
     * same; they stay separate constants so one can change without the other.
     */
    public static final String SP_KEY_LONGITUDE = "longitude";
    public static final String SP_KEY_LATITUDE = "latitude";
    public static final String SP_JUMP_FROM_UNLOCK = "sp_jump_from_unlock";
    public final static String SP_GESTURE_PWD_IS_OPEN = "sp_gesture_pwd_is_open";
    public final static String SP_IS_FIRST_SET = "sp_is_first_set";
    public final static String SP_NIKENAME = "sp_nikename";

    /**
     * Server field names must match the reply exactly, case included: "ValidPeriod" here and
     * "ErrNo" and "ErrMsg" further down are capitalised, while the other names are lower case.
     */
    public final static String SERVER_RET_SERVICE_ID = "serviceid";
    public final static String SERVER_RET_VALIDPERIOD = "ValidPeriod";
    public final static String SERVER_RET_HAS_SUPER_PWD = "has_super";

    public final static String SERVER_RET_BIND_USERNAME = "username";
    public final static String SERVER_RET_UUID = "uuid";
    public final static String CURTIME = "curtime";
    public final static String SENDTEMPPWDCURTIME = "sendtemppwdcurtime";

    public final static String MEMBERSCURTIME = "memberscurtime";


    public final static String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    public final static String BAIDU_PUSH_API_ID = "YOUR_BAIDU_PUSH_API_ID";

    public static final String EXTRA_BACK_FROM = "back_from";

    public static final String FIRSTOPEN = "firstopen";

    public static final String HEAD_URI = "headuri";

    public static final String HEAD_URI1 = "headuri1";

    public static final String OLDPWD = "oldpwd";


    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    public static final String XG_APP_ID = "YOUR_XG_APP_ID";
    public static final String XG_APP_KEY = "YOUR_XG_APP_KEY";
    public static final String ALI_APP_KEY = "YOUR_ALI_APP_KEY";

    public static final String DEVICETYPE_SOR = "devicetype_sor";

    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_DEVICE_ID = "device_id";



    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_UUID = "extra_uuid";

    public static final String EXTRA_CENTER_ID = "center_id";

    public static final String EXTRA_BIND_TYPE = "bind_type";

    public static final String EXTRA_CENTER_NAME = "center_name";

    public static final String EXTRA_ALARM_CALL = "alarm_call";



    public static final String EXTRA_BIND_LOCKER_TYPE = "bind_locker_type";

    public static final String DEVICE_TYPE_LOCK = "device_type_lock";

    public static final String EXTRA_LOCKER_TYPE = "locker_type";

    public  static final String EXTRA_JUMP_FROM = "jump_from";

    /**
     * The values 1 and 2 are the two jump-source codes read with EXTRA_JUMP_FROM, so they must
     * stay distinct from each other.
     */
    public static int JUMP_FROM_NO_CENTER_ADD = 1;
    public static int JUMP_FROM_CENTER_ADD = 2;

    public static final String EXTRA_IS_NOCENTER = "is_nocenter";


    public static final String EXTRA_ADD_DEVICE = "add_device";

    public static final String BIND_PHONE = "bindphone";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_ADDRESS = "address";
    /**
     * EXTRA_PWD and EXTRA_NEED_SET_OWNER_PWD hold the same string, so a value put under either
     * name is read back under the other.
     */
    public static final String EXTRA_PWD = "need_set_owner_pwd";
    public static final String EXTRA_NEED_SET_OWNER_PWD = "need_set_owner_pwd";
    public static final String EXTRA_FP_NAME = "fp_name";
    public static final String EXTRA_FP_ID = "fp_id";
    public static final String EXTRA_PWD_ID = "pwd_id";
    public static final String EXTRA_PWD_NAME = "pwd_name";
    public static final String EXTRA_USE_TIME = "use_time";


    public static final String SERVER_RET_ERRNO = "ErrNo";
    public static final String SERVER_RET_ERRMSG = "ErrMsg";

    //围栏
    public static final double HOME_FENC_RADIUS = 200;
    /**
     * The three fence radii, in one shared unit, run small 60, default 200 and large 2500;
     * RADIUS_VALID_THRESHOLD (2100) falls between the default and the large value.
     */
    public static final double HOME_FENC_RADIUS_SMALL = 60;

    public static final double HOME_FENC_RADIUS_LARGE = 2500;

    public static final String FIRST_REQUEST_CAMERA = "firstRequestCamera";


    public static final int RADIUS_VALID_THRESHOLD = 2100;

    public static final int LEAVE_HOME_DETECT_TIMES = 30;

    /**
     * This is folded to 20000 at compile time; together with LEAVE_HOME_DETECT_TIMES of 30, the
     * two multiply to 600000 in the same unit.
     */
    public static final int LEAVE_HOME_DETECT_DELAY = 20 * 1000;
}
