package com.valtetro.ydservice.http;

/**
 * Holds only public static final String keys, so callers use them by name without creating an
 * instance. Each one is a compile-time constant, so Java copies its value into any class that
 * reads it. Changing a string here reaches a caller only after that caller is also recompiled.
 */
public class HttpParams {
    /**
     * Constants with the REQUEST_PARAM prefix name fields sent with a request. Several distinct
     * constants hold the same string, so editing one value can split keys that other code expects
     * to match. For example, REQUEST_PARAM_USERID and REQUEST_PARAM_UNBIND_SLAVE both hold
     * "userid".
     */
    public static final String REQUEST_PARAM_USERID = "userid";
    public static final String REQUEST_PARAM_DEVID = "devid";
    public static final String REQUEST_PARAM_OSID = "osid";
    public static final String REQUEST_PARAM_DID = "did";
    public static final String REQUEST_PARAM_OS = "os";
    public static final String REQUEST_PARAM_LAT = "lat";
    public static final String REQUEST_PARAM_LON = "lon";
    public static final String REQUEST_PARAM_SN = "sn";
    /**
     * The name speaks of a history page count, but the key actually sent is the plain "count".
     */
    public static final String REQUEST_PARAM_HISTORY_PAGE_COUNT = "count";
    public static final String REQUEST_PARAM_PWD_ID="id";
    /**
     * Holds "time", the same string as SERVER_RET_UTC_TIME and REQUEST_PARAM_TIME, so the three
     * stay interchangeable only while their literals stay equal.
     */
    public static final String REQUEST_PARAM_LASTTIME="time";

    /**
     * SERVER_PARAM keys name fields read back from server data. SERVER_PARAM_SERVICEID,
     * SERVER_RET_SERVICE_ID and REQUEST_PARAM_SERVICE_ID all hold "serviceid", so changing one
     * alone makes them diverge.
     */
    public static final String SERVER_PARAM_TIMESTAMP = "timestamp";
    public static final String SERVER_PARAM_SERVICEID="serviceid";
    public static final String SERVER_PARAM_HAS_DEVICE="has_device";

    /**
     * SERVER_RET keys name fields taken from server responses.
     */
    public static final String SERVER_RET_USERNAME = "username";
    public static final String SERVER_RET_SERVICE_ID = "serviceid";
    public static final String SERVER_RET_PASSWORDID = "passwordid";
    public static final String SERVER_RET_PASSWORDID_SYNC_TIME = "pwd_synchronize_time";
    public static final String SERVER_RET_UTC_TIME = "time";
    public static final String SERVER_RET_AES_SECRET = "secret";
    public static final String SERVER_RET_UUID = "uuid";
    public static final String SERVER_RET_NONE_CENTER_DEVICE_PARENT = "GOD";
    /**
     * Same literal as REQUEST_PARAM_HAS_SUPER, so reading a response field and sending a request
     * field use one key.
     */
    public static final String SERVER_RET_HAS_SUPER="has_super";

    public static final String REQUEST_PARAM_SSID = "ssid";
    public static final String REQUEST_PARAM_RAW="raw";
    public static final String REQUEST_PARAM_TIME="time";
    public static final String REQUEST_PARAM_SIGN="sign";
    public static final String REQUEST_PARAM_REMIND_TIME = "remind_time";
    public static final String REQUEST_PARAM_TYPE = "type";
    public static final String REQUEST_PARAM_TOKEN="accessToken";
    public static final String REQUEST_PARAM_KEY="key";
    /**
     * REQUEST_PARAM_UUID and REQUEST_PARAM_UUID_UP differ only in case. Java string equality is
     * case-sensitive, so a map entry stored under one is not found when looked up with the other.
     */
    public static final String REQUEST_PARAM_UUID="uuid";
    public static final String REQUEST_PARAM_UUID_UP="UUID";
    /**
     * For the same reason, "Password" here and "password" in REQUEST_PARAM_PASSWORD are separate
     * keys.
     */
    public static final String REQUEST_PARAM_PWD="Password";
    public static final String REQUEST_PARAM_NEWPWD="NewPassword";
    public static final String REQUEST_PARAM_PHONE="phone";
    public static final String REQUEST_PARAM_PASSWORD="password";
    public static final String REQUEST_PARAM_PASSWORDID="passwordid";
    public static final String REQUEST_PARAM_PASSWORDS="passwords";
    public static final String REQUEST_PARAM_LIMIT="limit";
    public static final String REQUEST_PARAM_OFFSET="offset";
    public static final String REQUEST_PARAM_NOTIFY="notify";
    public static final String REQUEST_PARAM_ROLE="Role";
    /**
     * REQUEST_PARAM_MAC and REQUEST_PARAM_DEVICE_MAC carry the same "mac" key, just as
     * REQUEST_PARAM_SN and REQUEST_PARAM_DEVICE_SN both carry "sn".
     */
    public static final String REQUEST_PARAM_MAC="mac";
    public static final String REQUEST_PARAM_DEVICE_MAC="mac";
    public static final String REQUEST_PARAM_BIND_STATE="state";
    public static final String REQUEST_PARAM_BLEIDS="BLEIDs";
    public static final String REQUEST_PARAM_SERVICE_ID="serviceid";
    public static final String REQUEST_PARAM_NAME="name";
    public static final String REQUEST_PARAM_ALIAS="alias";
    public static final String REQUEST_PARAM_LAN = "lan";
    public static final String REQUEST_PARAM_FPS = "fps";
    public static final String REQUEST_PARAM_REGIST_ID = "regist_id";
    /**
     * One of three token key spellings in this class: "accessToken", "access_token" and
     * "AccessToken" are different strings and cannot be swapped for one another.
     */
    public static final String REQUEST_PARAM_ACCESS_TOKEN = "access_token";

    public static final String REQUEST_PARAM_HEADIMAGE = "image";
    public static final String REQUEST_PARAM_PERMISSION="permission";
    public static final String REQUEST_PARAM_POLICY_TYPE = "policyType";
    public static final String REQUEST_PARAM_RADIUS = "radius";
    public static final String REQUEST_PARAM_ADDRESS = "address";
    public static final String REQUEST_PARAM_BATTERY="battery";
    public static final String REQUEST_PARAM_DEVPOS="pos";
    public static final String REQUEST_PARAM_IS_DEFAULT = "is_default";

    public static final String REQUEST_PARAM_ZIGBEE_ADDRESS="zigbee_addr";
    public static final String REQUEST_PARAM_LOCKBODY_SN="lock_body_sn";
    public static final String REQUEST_PARAM_ZIGBEE_VERSION="zigbee_version";
    public static final String REQUEST_PARAM_LOCKBODY_VERSION="lock_body_version";
    public static final String REQUEST_PARAM_CENTER_UUID="CenterUUID";

    public static final String REQUEST_PARAM_COUNTRY_CODE = "country_code";
    public static final String REQUEST_PARAM_INSTALL_CODE = "install_code";
    public static final String REQUEST_PARAM_VIDEO_TIME = "video_time";

    public static final String REQUEST_REBIND = "rebind";
    public static final String REQUEST_PARAM_REBIND_STATUS = "rebind_status";
    public static final String REQUEST_PARAM_THIMBLE_STATUS = "thimble_status";
    public static final String REQUEST_PARAM_NICKNAME = "nickname";
    public static final String REQUEST_PARAM_AT_HOME="at_home";
    public static final String REQUEST_PARAM_SLAVE_NICK_NAME="slave_nickname";
    public static final String REQUEST_PARAM_SLAVE_NAME="slave_name";
    public static final String REQUEST_PARAM_UNBIND_SLAVE = "userid";
    public static final String REQUEST_PARAM_HAS_SUPER="has_super";
    public static final String REQUEST_PARAM_DETAIL = "detail";
    public static final String REQUEST_PARAM_NFC_CARD = "cards";

    /**
     * The lock event paging keys "limit" and "offset" repeat REQUEST_PARAM_LIMIT and
     * REQUEST_PARAM_OFFSET, so either pair produces the same request field.
     */
    public static final String REQUEST_PARAM_LOCK_EVENT_BEGIN = "begin";
    public static final String REQUEST_PARAM_LOCK_EVENT_END = "end";
    public static final String REQUEST_PARAM_LOCK_EVENT_LIMIT = "limit";
    public static final String REQUEST_PARAM_LOCK_EVENT_OFFSET = "offset";


    public static final String REQUEST_PARAM_ACEESS_TOKEN="AccessToken";
    public static final String REQUEST_PARAM_ACTION="action";
    public static final String REQUEST_PARAM_APP_VERSION="app_version";
    /**
     * Same value as REQUEST_PARAM_APP_VERSION.
     */
    public static final String REQUEST_PUSH_APP_VERSION = "app_version";
    public static final String REQUEST_PARAM_DEVICE_SN="sn";
    public static final String REQUEST_PARAM_DEVICE_ID="DeviceID";

    public static final String REQUEST_PARAM_DEVICE_MODEL="model";
    public static final String REQUEST_PARAM_OS_VERSION = "OsVersion";
    public static final String REQUEST_PARAM_CHANNEL = "channel";

    public static final String REQUEST_PARAM_ACEESS_SIGN="Sign";
    /**
     * Holds "notify", equal to REQUEST_PARAM_NOTIFY, so code using either name writes the same
     * key.
     */
    public static final String QEQUEST_PARAM_NOTIFY="notify";
    public static final String REQUEST_PARAM_PUSHUSERID="pushuserid";
    public static final String REQUEST_PARAM_PUSHCHANNELID="pushchannelid";
    public static final String REQUEST_PARAM_FROM="from";


    public static final String REQUEST_PARAM_PROTOCOL_VERSION="protocol_version";
    public static final String REQUEST_PARAM_AUTOUNLOCK = "auto_unlock";
    /**
     * "factory_state" here and "FactoryState" below differ in both case and separator and are
     * distinct keys.
     */
    public static final String REQUEST_PARAM_FACTORY_STATE = "factory_state";
    public static final String REQUEST_PARAM_ACCEPTED = "is_accepted";


    public static final String REQUEST_PARAM_FACTORYSTATE = "FactoryState";


    public static final String REQUEST_PARAM_HISTORY_EVENT = "events";
    public static final String REQUEST_PARAM_HARDWARE_VERSION = "hardware_version";

    /**
     * These are snake_case forms. CamelCase counterparts for the two Ali identifiers appear at the
     * end of the class.
     */
    public static final String REQUEST_PARAM_ALI_APPID = "ali_appid";
    public static final String REQUEST_PARAM_ALI_DEVICEID = "ali_deviceid";
    public static final String REQUEST_PARAM_XIAOMI_APPID = "xiaomi_appid";
    public static final String REQUEST_PARAM_BAIDU_APPID = "baidu_appid";

    public static final String REQUEST_PARAM_FP_ID = "fp_id";
    public static final String REQUEST_PARAM_BLE_VERSION = "ble_version";
    public static final String REQUEST_PARAM_FP_VERSION = "fp_version";

    /* BLE 添加 */
    public static final String METHOD_ADD_BLE_TOKEN = "add_ble_token";
    /**
     * CamelCase counterparts of REQUEST_PARAM_ALI_APPID and REQUEST_PARAM_ALI_DEVICEID. The two
     * spellings are separate strings, so code must pick the one that matches the data it builds or
     * parses.
     */
    public static final String NEW_REQUEST_PARAM_ALI_APPID = "aliAppid";
    public static final String NEW_REQUEST_PARAM_ALI_DEVICEID = "aliDeviceid";
}
