/*
 * Holds the server base address and the request paths that the SDK's server calls use. Every path
 * starts with "/" and sits under a resource prefix: /api/lock/v1, /api/blekey/v1, /api/gateway/v1
 * or /api/keypad/v1. YDAsyncHttpClient signs the verb plus the path taken from the full URL, which
 * runs from the first "/" after the host up to any "?". Changing one of these strings therefore
 * changes the sign of its requests as well as the address. The HTTP verb comes from whichever get,
 * post or put the caller uses, not from the GET, PUT or POST in a constant's name.
 */
package com.norbetro.ydblesdk.httpclient;

/**
 * Server base and request paths of the SDK's own server calls (HttpMethod4C). SERVER_URL starts
 * as the app's server setting and is replaced by the address passed to initialize.
 */
public class HttpUrl {

    public static String SERVER_URL = com.valtetro.ydservice.http.HttpUrl.SERVER_URL;

    // 门锁注册与绑定
    public static final String METHOD_LOCK_GATEWAYLESS_LOCK = "/api/lock/v1/gatewayless_lock";
    /**
     * Lock registration paths split into plain resources such as register_state and user_device,
     * and actions under /operations/. Both register_check paths exist side by side and differ only
     * in the /gatewayless_lock segment.
     */
    public static final String METHOD_LOCK_REGISTER_STATE = "/api/lock/v1/register_state";
    public static final String METHOD_LOCK_USER_DEVICE = "/api/lock/v1/user_device";
    public static final String METHOD_LOCK_BLE_USER_LOCK = "/api/lock/v1/ble/user_lock";
    public static final String METHOD_LOCK_REGISTER_CHECK = "/api/lock/v1/operations/register_check";
    public static final String METHOD_LOCK_REGISTER = "/api/lock/v1/operations/register";
    public static final String METHOD_LOCK_REGISTER_FINISH = "/api/lock/v1/operations/register_finish";
    public static final String METHOD_GET_APP_GATEWAYLESS_LOCK_REGISTER_CHECK = "/api/lock/v1/gatewayless_lock/register_check";
    public static final String METHOD_LOCK_UNBIND_DEVICE = "/api/lock/v1/operations/unbind_device";
    public static final String METHOD_PUT_LOCK_RESET = "/api/lock/v1/reset";
    public static final String METHOD_GET_DEVICE_INFO = "/api/lock/v1/info";
    public static final String METHOD_2C_UPLOAD_BATTERY = "/api/lock/v1/battery";

    // 蓝牙钥匙
    public static final String METHOD_LOCK_RESET_BLE_TOKEN = "/api/lock/v1/ble/operations/reset_token";
    public static final String METHOD_LOCK_GET_BLE_TOKEN = "/api/lock/v1/ble/token";
    public static final String METHOD_LOCK_GET_TRANSKEY = "/api/lock/v1/trans_secret";
    public static final String METHOD_LOCK_UPDATE_USED_STATE = "/api/lock/v1/ble/used_state";
    public static final String METHOD_GET_LOCK_BLE_LIST = "/api/lock/v1/ble/list";
    public static final String METHOD_POST_LOCK_KEYS_SYNC = "/api/lock/v1/keys/operations/sync";

    // 密码
    public static final String METHOD_LOCK_ADD_PWD = "/api/lock/v1/pwd/operations/add";
    public static final String METHOD_LOCK_ADD_PWD_CHECK = "/api/lock/v1/pwd/operations/add_check";
    public static final String METHOD_LOCK_DELETE_PWD = "/api/lock/v1/pwd/operations/delete";
    /**
     * Unlike the fingerprint list path, this one ends with "/". Anything appended to it should not
     * begin with another "/", or the signed path will contain "//".
     */
    public static final String METHOD_GET_PWD_LIST_FROM_SERVER = "/api/lock/v1/pwd/";
    public static final String METHOD_UPLOAD_PWD_LIST_TO_SERVER = "/api/lock/v1/pwd/operations/synchronize";

    // 指纹
    public static final String METHOD_GET_FP_LIST_FROM_SERVER = "/api/lock/v1/fp";
    public static final String METHOD_LOCK_SYNC_FP = "/api/lock/v1/fp/operations/synchronize";
    public static final String METHOD_DELETE_FP = "/api/lock/v1/fp/operations/delete";

    // 开门记录
    public static final String METHOD_GET_LOCK_HISTORY_LATEST_TIME_STAMP = "/api/lock/v1/history/latest_time";
    public static final String METHOD_LOCK_UPLOAD_HISTORY = "/api/lock/v1/history/operations/upload";
    public static final String METHOD_LOCK_INFORM_UPLOAD_HISTORY_COMPLETE = "/api/lock/v1/history/operations/upload_complete";

    // 智能钥匙
    public static final String METHOD_PUT_INTELLIGENT_KEY_REGISTER = "/api/blekey/v1/operations/register";
    /**
     * The smart-key paths mirror the lock's register, user_device and register_finish steps, but
     * under /api/blekey/v1.
     */
    public static final String METHOD_PUT_INTELLIGENT_KEY_BIND_USER = "/api/blekey/v1/user_device";
    public static final String METHOD_PUT_INTELLIGENT_KEY_REGISTER_FINISH = "/api/blekey/v1/operations/register_finish";

    // 透传
    public static final String METHOD_POST_APP_PASSTHROUGH = "/api/lock/v1/passthrough";

    // 网关
    public static final String METHOD_USER_REGISTER_CHECK = "/api/gateway/v1/operations/register_check";
    /**
     * METHOD_USER_DEVICE points at the gateway's user_device, not the lock's.
     * METHOD_LOCK_USER_DEVICE is the lock path.
     */
    public static final String METHOD_USER_DEVICE = "/api/gateway/v1/user_device";
    public static final String METHOD_CENTER_REGISTER_FINISH = "/api/gateway/v1/operations/register_finish";
    public static final String METHOD_POST_CENTER_UNBIND_DEVICE = "/api/gateway/v1/operations/unbind_device";
    public static final String METHOD_GET_NET_ACCESS = "/api/gateway/v1/net_access";
    public static final String METHOD_GET_NET_STATE_CHECK = "/api/gateway/v1/net_state";

    // 键盘
    public static final String METHOD_PUT_KEYPAD_REGISTER = "/api/keypad/v1/operations/register";
    /**
     * Keypad paths reuse the register, user_device, register_finish and unbind_device naming of
     * the lock and gateway groups, under /api/keypad/v1.
     */
    public static final String METHOD_PUT_KEYPAD_BIND_USER = "/api/keypad/v1/user_device";
    public static final String METHOD_PUT_KEYPAD_REGISTER_FINISH = "/api/keypad/v1/operations/register_finish";
    public static final String METHOD_POST_KEYPAD_UNBIND = "/api/keypad/v1/operations/unbind_device";
    public static final String METHOD_GET_KEYPAD_INFO = "/api/keypad/v1/info";
    public static final String METHOD_GET_KEYPAD_OTA_FILE = "/api/keypad/v1/ota_file";
    public static final String METHOD_GET_KEYPAD_OTA_STATUS = "/api/keypad/v1/ota_status";
    public static final String METHOD_PUT_KEYPAD_VERSIONS = "/api/keypad/v1/versions";
    public static final String METHOD_PUT_KEYPAD_BATTERY = "/api/keypad/v1/battery";

    // 固件与设置
    public static final String METHOD_GET_LOCK_OTA_INFO = "/api/lock/v1/ota_info";
    public static final String METHOD_SYNC_TO_SERVER_LOCK_VERSION = "/api/lock/v1/versions";
    public static final String METHOD_POST_LOCK_STATUS_SYNC = "/api/lock/v1/status_sync";
    /**
     * The server sees the string, not the name, so METHOD_PUT_AUTO_LOCK requests
     * /api/lock/v1/auto_unlock.
     */
    public static final String METHOD_PUT_AUTO_LOCK = "/api/lock/v1/auto_unlock";
    public static final String METHOD_PUT_LOCK_TIME_ZONE = "/api/lock/v1/time_zone";
    public static final String METHOD_PUT_TIMEZONE_DST = "/api/lock/v1/timezone_dst";
}
