/*
 * Shared constants for the app: SharedPreferences file and key names, Intent extra keys, field
 * names read from server JSON replies, geofence radii and timing values, and service credentials.
 * Every member is static, so callers read them through the class without creating an instance.
 */
package com.norbetro.valtetro.constants;

public class DingConstants {
	//sharedpreferences文件名
    public static final String FILE_SP_CONFIG = "file_sp_config";

    //sharedpreferences管理文件
    public static final String SP_KEY_USERNAME = "sp_key_username";
    public static final String SP_KEY_USERINFO = "sp_key_userinfo";
    public static final String SP_KEY_LATITUDE = "latitude";
    public static final String SP_KEY_LONGITUDE = "longitude";
    public static final String SP_KEY_WIFI_CONNECT = "wifi_connect";
    public static final String SP_JUMP_FROM_UNLOCK = "sp_jump_from_unlock";
    public static final String SP_GESTURE_PWD_IS_OPEN = "sp_gesture_pwd_is_open";      //手势密码是否开启
    public static final String SP_IS_FIRST_SET = "sp_is_first_set";  //手势密码是否已经设置过
    public static final String SP_HAS_GESTURE_CONFIRM = "sp_has_gesture_confirm";
    public static final String SP_CONFIR_TIME = "sp_confir_time";
    public static final String SP_NIKENAME = "sp_nikename";      //nick name
    /**
     * Geofence radii stored as double, with float literals widened on assignment; the default is
     * 200, with a smaller 60 and a larger 2500 alternative.
     */
    public static final double HOME_FENC_RADIUS = 200f;
    public static final double HOME_FENC_RADIUS_SMALL = 60f;
    public static final double HOME_FENC_RADIUS_LARGE = 2500f;

    /**
     * An int threshold sitting between the default and the large radius (2100 lies between 200 and
     * 2500).
     */
    public static final int RADIUS_VALID_THRESHOLD = 2100;
    /**
     * A count paired with the delay below; thirty rounds at 20 seconds apart would span 600
     * seconds, or ten minutes.
     */
    public static final int LEAVE_HOME_DETECT_TIMES = 30;
    /**
     * Written in milliseconds: 20 * 1000 is 20000 ms, which is 20 seconds.
     */
    public static final int LEAVE_HOME_DETECT_DELAY = 20 * 1000;
    

    //activity跳转参数
    public static int JUMP_FROM_NO_CENTER_ADD = 1;
    public static int JUMP_FROM_CENTER_ADD = 2;
    public static final String EXTRA_JUMP_FROM = "jump_from";

    public static final String ALI_APP_KEY = "YOUR_ALI_APP_KEY";

    public static final String  EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_BIND_TYPE="bind_type";
    public static final String EXTRA_LOCKER_TYPE="locker_type";
    public static final String EXTRA_BIND_LOCKER_TYPE = "bind_locker_type";
    /**
     * Holds the same string as EXTRA_NEED_SET_OWNER_PWD, so both names read and write one and the
     * same Intent extra and cannot carry separate values.
     */
    public static final String EXTRA_PWD = "need_set_owner_pwd";
    public static final String EXTRA_NEED_SET_OWNER_PWD = "need_set_owner_pwd";
    public static final String EXTRA_ADD_DEVICE = "add_device";
    public static final String EXTRA_ADDRESS="address";
    /**
     * Same strings as SP_KEY_LATITUDE and SP_KEY_LONGITUDE; they only clash if an Intent extra and
     * a preference are ever put in one store.
     */
    public static final String EXTRA_LATITUDE="latitude";
    public static final String EXTRA_LONGITUDE="longitude";
    public static final String EXTRA_PWD_ID = "pwd_id";
    public static final String EXTRA_PWD_NAME = "pwd_name";
    public static final String EXTRA_FP_ID = "fp_id";
    public static final String EXTRA_FP_NAME = "fp_name";
    public static final String EXTRA_UUID = "extra_uuid";

    public static final String DING_CBC_IV = "dingding20140901";

    public static final String OLDPWD="oldpwd";

    public static final String EXTRA_ALARM_CALL = "alarm_call";

    public static final String SENDTEMPPWDCURTIME = "sendtemppwdcurtime";
    public static final String MEMBERSCURTIME = "memberscurtime";


    public static final String BIND_DEVICE_NAME="bind_device_name";
    public static final String BIND_DEVICE_ICON="bind_device_icon";
    public static final String BIND_DEVICE_PID="bind_device_pid";

    public static final String CURTIME="curtime";
    public static final String DEVICETYPE_SOR="devicetype_sor";
    public static final String DEVICE_TYPE_LOCK="device_type_lock";
    public static final String DEVICE_RENAME_TYPE="device_rename_type";
    public static final String EXTRA_USE_TIME = "use_time";


    /**
     * Field names of the server's JSON reply; the case must match exactly, e.g. "ErrNo" and
     * "ErrMsg" are capitalised while "uuid" is not.
     */
    public static final String SERVER_RET_ERRNO="ErrNo";
    public static final String SERVER_RET_ERRMSG="ErrMsg";
    public static final String SERVER_RET_UUID="uuid";
    public static final String SERVER_RET_SERVICE_ID="serviceid";
    public static final String SERVER_RET_HAS_SUPER_PWD="has_super";
    public static final String SERVER_RET_BIND_USERNAME="username";
    public static final String SERVER_RET_VALIDPERIOD="ValidPeriod";


    public static final String SMART_KYE_MODEL = "BK-C01";

    public static final String DEVICE_UUID="device_uuid";


    public static final String BIND_PHONE="bindphone";

    public static final String EXTRA_IS_NOCENTER = "is_nocenter";
    public static final String EXTRA_CENTER_ID = "center_id";
    public static final String EXTRA_CENTER_NAME = "center_name";


    public static final String WIFI_SSID="wifi_ssid";
    public static final String WIFI_PASSWORD="wifi_password";
    public static final String BAIDU_PUSH_API_KEY="YOUR_BAIDU_PUSH_API_KEY"; //百度推送apikey
    public static final String BAIDU_PUSH_API_ID="YOUR_BAIDU_PUSH_API_ID"; //百度推送apiid

    public static final String FIRST_REQUEST_CAMERA="firstRequestCamera";

    public static final String OPPO_APP_KEY="YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET="YOUR_OPPO_APP_SECRET";

    public static final String MI_APP_ID="YOUR_MI_APP_ID";
    public static final String MI_APP_KEY="YOUR_MI_APP_KEY";

    public static final String EXTRA_BACK_FROM = "back_from";

    /**
     * Two separate keys that differ only in their trailing "1", so each stores its own value.
     */
    public static final String HEAD_URI="headuri";
    public static final String HEAD_URI1="headuri1";
    public static final String FIRSTOPEN="firstopen";

}
