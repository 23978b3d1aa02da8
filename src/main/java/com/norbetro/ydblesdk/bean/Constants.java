/*
 * Holds the SDK's shared literal values in one static class with no behaviour: bare file names,
 * Bluetooth GATT service, characteristic and descriptor UUID strings, device-type and model codes,
 * operation mode numbers, result and progress codes, ID bases, key strings, lock setting codes and
 * command IDs. Other classes read these fields by name, so changing a value here changes it for
 * every reader at once. Most fields are static final compile-time constants, but a group of result
 * codes in the 5000s are plain static ints. Numbers are grouped by range rather than by
 * declaration order.
 */
package com.norbetro.ydblesdk.bean;

public class Constants {

    /**
     * Bare file names with no directory part, so where each file lives is decided wherever a
     * directory is joined to it.
     */
    public static final String BlUETOOTH_DEVICE_DATA = "otherbluetooth.data";

    public static final String FILE_BLUE_ADDRESS_NAME = "blueAddress.data";
    public static final String FILE_BLEKEY_DATA = "blekey.data";
    public static final String FILE_FINGER_PRINT_DATA = "fingprint.data";

    /**
     * The three UUIDs here share every character but the last: cb7 on the one without TX or RX,
     * cba on TX and cb8 on RX, so a one-digit slip selects a different characteristic.
     */
    public static final String INTELLIGENT_KEY_UART_UUID_STR = "0783b03e-8535-b5a0-7140-a304d2495cb7";
    public static final String INTELLIGENT_KEY_UART_TX_UUID_STR = "0783b03e-8535-b5a0-7140-a304d2495cba";// write
    public static final String INTELLIGENT_KEY_UART_RX_UUID_STR = "0783b03e-8535-b5a0-7140-a304d2495cb8";// read

    /**
     * Same scheme with the difference in the first group: 6e400001 for the base entry, 6e400002
     * for TX and 6e400003 for RX, with everything after the first dash identical.
     */
    public static final String UART_UUID_STR = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UART_TX_UUID_STR = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UART_RX_UUID_STR = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Each UUID in this class ending in -0000-6b63-6f6c-2e6b636f6f6c differs from the others only
     * in its first group, for example 00002250 here against 00002222 on the next line, so entries
     * are told apart by that group alone.
     */
    public static final String BLE_CON_TYPE_UUID_STR = "00002250-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String DOOR_STATE_UUID_STR = "00002222-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String HARD_FAULT_RESULT_UUID_STR = "00002210-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String ALARM_SENSOR_STATUS_UUID_STR = "00002208-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String LOCK_LOG_UUID_STR = "00002230-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String KEYPAD_BATTERY_LEVEL_UUID_STR = "00002212-0000-6b63-6f6c-2e6b636f6f6c";

    public static final String LOCK_STATE_UUID_STR = "00002220-0000-6b63-6f6c-2e6b636f6f6c";

    /**
     * Bluetooth 16-bit number 0x2902 placed on the standard base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb; it is the descriptor a client writes to turn on
     * notifications or indications for a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Also on the standard base: 0x180F and 0x2A19 are the assigned numbers of the battery service
     * and its battery level characteristic, whose value is a single percentage byte from 0 to 100.
     */
    public static final String BATTERY_SERVICE_UUID_STR = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL_UUID_STR = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String POWER_SERVICE_UUID_STR = "00001804-0000-1000-8000-00805f9b34fb";

    public static final String DEVICE_INFORMATION_UUID_STR = "0000180a-0000-1000-8000-00805f9b34fb";

    public static final String LOCK_MONTOR_SERVICE_UUID_STR = "00002500-0000-6b63-6f6c-2e6b636f6f6c";

    /**
     * The history group 00004000 and its TX 00000002 and RX 00000003 sit on the same custom tail,
     * with TX taking the lower number.
     */
    public static final String LOCK_HISTORY_UUID_STR = "00004000-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String LOCK_HISTORY_TX = "00000002-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String LOCK_HISTORY_RX = "00000003-0000-6b63-6f6c-2e6b636f6f6c";

    /**
     * The order here is the reverse of the history pair: TX is 00000005 and RX is 00000004, so
     * neither can be derived from the history pair by adding a fixed offset.
     */
    public static final String LOCK_WIFI_CONFIG_TX = "00000005-0000-6b63-6f6c-2e6b636f6f6c";
    public static final String LOCK_WIFI_CONFIG_RX = "00000004-0000-6b63-6f6c-2e6b636f6f6c";

    /**
     * Not final: as a plain static field it is not a compile-time constant, so it cannot be a
     * switch case label and its value is read at run time. 5016 fills the slot between 5015 and
     * 5017 in the result block further down.
     */
    public static int YD_BLE_ERROR_ANOTHER_LOGIN = 5016;

    /**
     * Device-type codes: the values 1 to 10 are each used exactly once across the groups below,
     * interleaved rather than one range per group, so a code's group cannot be worked out from its
     * size.
     */
    public static final int LOCKIN_FORD_LOCK = 6;
    public static final int LOCKIN_FORD_KEYPAD = 7;
    public static final int LOCKIN_FORD_GATEWAY = 8;

    public static final int WYZE_FORD_LOCK = 1;
    public static final int WYZE_FORD_KEYPAD = 2;
    public static final int WYZE_FORD_GUNSAFE = 9;
    public static final int WYZE_FORD_GATEWAY = 5;

    public static final int WYZE_BOLT_LOCK = 10;

    public static final int LOCKIN_LINCOLN_LOCK = 3;
    public static final int LOCKIN_LINCOLN_KEYPAD = 4;
    /**
     * 0x0100 is 256, well beyond the 1 to 10 of the other type codes, and unlike them it does not
     * fit in one byte.
     */
    public static final int LOCKIN_LOCK = 0x0100;

    public static final String WYZE_FORD_NAME = "Wyze Lock";

    public static final String LOCKIN_NAME = "Lockin";
    /**
     * Model strings within a pair differ by one character, as with XNLL901 and XNLL902, KP-01 and
     * KP-02, or DC-CW01 and DC-CW02, so any match against them must cover the full string.
     */
    public static final String LOCKIN_FORD_MODEL = "XNLL902";
    public static final String LOCK_FORD_MODEL = "XNLL901";
    public static final String KEYPAD_FORD_MODEL = "KP-01";
    public static final String LOCK_BOLT_MODEL = "XFPL106";

    public static final String GATEWAY_FORD_MODEL = "DC-CW01";
    public static final String GUNSAFE_FORD_MODEL = "QG-WZ01";
    public static final String LOCKIN_KEYPAD_MODEL = "KP-02";

    public static final String LOCKIN_GATEWAY_MODEL = "DC-CW02";

    /**
     * Mode numbers run from 0 to 43 with a single gap: 13 is unassigned, since 12 is followed by
     * 14, so the free values next to this range are 13 and 44.
     */
    public static final int YD_BLE_MODE_DEFAULT = 0;
    public static final int YD_BLE_MODE_UNLOCK = 1;
    public static final int YD_BLE_MODE_CONFIG_WIFI = 2;

    public static final int YD_BLE_MODE_MANAGER_PWD_UPLOAD = 3;
    public static final int YD_BLE_MODE_MANAGER_PWD_ADD = 4;
    public static final int YD_BLE_MODE_MANAGER_PWD_DELETE = 5;

    public static final int YD_BLE_MODE_SYNC_HISTORY = 6;

    public static final int YD_BLE_MODE_BIND_WITHOUT_GATEWAY = 7;
    public static final int YD_BLE_MODE_AUTH_INFO = 8;

    public static final int YD_BLE_MODE_SYNC_TIME = 9;

    public static final int YD_BLE_MODE_UPDATE_BLE_KEY_LIST_OF_LOCK = 10;

    public static final int YD_BLE_MODE_GET_BATTERY = 11;

    public static final int YD_BLE_MODE_SILENCE_BIND = 12;

    public static final int YD_BLE_MODE_MANAGER_FP_UPLOAD = 14;
    public static final int YD_BLE_MODE_MANAGER_FP_ADD = 15;
    public static final int YD_BLE_MODE_MANAGER_FP_DELETE = 16;

    public static final int YD_BLE_MODE_CONNECT_LOCK = 17;
    public static final int YD_BLE_MODE_SET_VOICE_SIZE = 18;
    public static final int YD_BLE_MODE_GET_LOCK_INFO = 19;
    public static final int YD_BLE_MODE_ADD_INTELLIGENT_KEY = 20;
    public static final int YD_BLE_MODE_ADD_INTELLIGENT_KEY_TO_LOCK = 21;
    public static final int YD_BLE_MODE_DELETE_INTELLIGENT_KEY_FROM_LOCK = 22;

    public static final int YD_BLE_MODE_ADD_PERIODICITY_PWD = 23;

    /**
     * Modes 24 to 27 go prepare, start, transfer, end in rising order; the OTA command IDs at the
     * end of this class are not ordered the same way.
     */
    public static final int YD_BLE_MODE_PREPARE_OTA = 24;
    public static final int YD_BLE_MODE_START_OTA = 25;
    public static final int YD_BLE_MODE_TRANS_OTA_DATA = 26;
    public static final int YD_BLE_MODE_END_OTA = 27;

    public static final int YD_BLE_MODE_SYNC_LOCK_THEMES = 28;

    public static final int YD_BLE_MODE_ADD_KEYPAD = 29;
    public static final int YD_BLE_MODE_ADD_KEYPAD_KEY_TO_LOCK = 30;
    public static final int YD_BLE_MODE_DELETE_KEYPAD_FROM_LOCK = 31;

    public static final int YD_BLE_MODE_KEYPAD_OTA = 32;

    public static final int YD_BLE_MODE_KEYPAD_OTA_SEND_DATA = 33;
    public static final int YD_BLE_MODE_GET_DEVICE_VERSIONS = 34;

    public static final int YD_BLE_MODE_LOCK_OTA = 35;

    public static final int YD_BLE_MODE_GET_LOCK_STATUS = 36;
    public static final int YD_BLE_MODE_CLOSE_LOCK = 37;


    public static final int YD_BLE_MODE_UPDATE_KEY = 38;
    public static final int YD_BLE_MODE_GET_SSID_LIST = 39;
    public static final int YD_BLE_MODE_SET_AP_INFO = 40;
    public static final int YD_BLE_MODE_ACTIVATE_NET = 41;

    public static final int YD_BLE_MODE_GET_LOCK_VERSION_INFO = 42;
    public static final int YD_BLE_MODE_SET_FIRMWARE_VERSION = 43;

    /**
     * Result codes start here at 5000. Of 5000 to 5018, only 5000 and 5012 are final; the rest,
     * including 5016 above, are plain static ints, while every code from 5019 to 5031 is final.
     */
    public static final int YD_BLE_ERROR_CODE_SUCCESS = 5000;
    public static int YD_BLE_ERROR_CODE_COMMON_ERROR = 5001;

    public static int YD_BLE_ERROR_CODE_TIME_ERROR = 5002;
    public static int YD_BLE_ERROR_CODE_TIMESTAMP_ERROR = 5003;
    public static int YD_BLE_ERROR_CODE_TOKEN_ERROR = 5004;
    public static int YD_BLE_ERROR_CODE_BLE_DEVICE_NOT_FOUND = 5005;
    public static int YD_BLE_ERROR_CODE_TOKEN_NOT_EXIST = 5006;
    /**
     * Despite the error prefix, this block also holds outcomes named as successes, such as 5007
     * and 5009 here and 5020 below, so a code between 5000 and 5031 does not mean failure by its
     * range alone.
     */
    public static int YD_BLE_ERROR_CODE_BLE_UUID_MATCH_SUCCESS = 5007;
    public static int YD_BLE_ERROR_CODE_BLE_UUID_MATCH_FAILED = 5008;
    public static int YD_BLE_ERROR_CODE_OPEN_LOCK_SUCCESS = 5009;
    public static int YD_BLE_ERROR_CODE_ALREADY_CONNECTED = 5010;
    public static int YD_BLE_ERROR_CODE_DEVICE_OCCUPIED = 5011;
    public static final int YD_BLE_ERROR_CODE_SYN_PWD_LIST_FAILED = 5012;
    public static int YD_BLE_ERROR_CODE_SYN_HISTORY_FAILED = 5013;
    public static int YD_BLE_ERROR_CODE_ACCESS_TOKEN_INVALID = 5014;
    public static int YD_BLE_ERROR_CODE_UNSUPPORTED_BLE = 5015;

    public static int YD_BLE_ERROR_USER_NOT_EXIST = 5017;
    public static int YD_BLE_ERROR_TIME_FAILD = 5018;
    public static final int YD_BLE_ERROR_CONFIG_FAILED = 5019;
    public static final int YD_BLE_ERROR_CONFIG_SUCCESS = 5020;
    public static final int YD_BLE_ERROR_SET_LOCK_STATUS = 5021;
    public static final int YD_BLE_ERROR_CONNECT_TIMEOUT = 5022;
    public static final int YD_BLE_ERROR_LOCK_PROCESSING_UNCOMPLETED = 5023;
    public static final int YD_BLE_ERROR_SET_NOTIFY_FAIL = 5024;
    public static final int YD_BLE_ERROR_LOCK_HAS_BIND = 5025;

    public static final int YD_BLE_ERROR_LOCK_BIND_TIMEOUT = 5026;
    public static final int YD_BLE_ERROR_LOCK_LOW_BATTERY = 5027;
    public static final int YD_BLE_ERROR_BLEKEY_EXPIRE = 5028;

    public static final int YD_BLE_ERROR_BLEKEY_FREEZED = 5029;

    public static final int YD_BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF = 5030;

    public static final int YD_BLE_ERROR_READ_CHARACTERISTIC = 5031;

    /**
     * 6010 lies in the progress block between BIND_FAILED 6009 and CHECK_HAS_SUPER 6011 rather
     * than with the 5000-series results, and 6029 further down is placed the same way.
     */
    public static final int YD_BLE_ERROR_CODE_SYN_HISTORY_SUCCESS = 6010;

    public static final int PASSWORD_ID_BASE = 4000;
    public static final int GATEWAY_PASSWORD_ID_BASE = 999; //网关密码ID基数
    public static final int GATEWAYLESS_PASSWORD_ID_BASE = 3849; //无网关密码ID基数
    public static final int PASSWORD_BASE = 50; //密码基数
    /**
     * This base and GATEWAY_PASSWORD_ID_BASE above are both 999, so a number checked against 999
     * alone cannot tell a gateway password ID from a key ID.
     */
    public static final int BLEKEY_ID_BASE = 999; //钥匙ID基数

    /**
     * Progress codes start at 5999, one below the 6000 block; 6000 to 6049 are all taken except
     * 6044, with 6045 declared further down among the OTA codes.
     */
    public static final int YD_BLE_PROGRESS_CODE_SCANNING = 5999;

    public static final int YD_BLE_PROGRESS_CODE_CONNECT = 6000;
    public static final int YD_BLE_PROGRESS_CODE_CONNECT_FAILED = 6001;
    public static final int YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS = 6002;
    public static final int YD_BLE_PROGRESS_CODE_DISCONNECT = 6003;
    public static final int YD_BLE_PROGRESS_CODE_REGIST_SUCCESS = 6004;
    public static final int YD_BLE_PROGRESS_CODE_REGIST_FAILED = 6005;
    public static final int YD_BLE_PROGRESS_CODE_CONFIG_SUCCESS = 6006;
    public static final int YD_BLE_PROGRESS_CODE_CONFIG_FAILED = 6007;
    public static final int YD_BLE_PROGRESS_CODE_BIND_SUCCESS = 6008;
    public static final int YD_BLE_PROGRESS_CODE_BIND_FAILED = 6009;
    public static final int YD_BLE_PROGRESS_CODE_CHECK_HAS_SUPER = 6011;
    public static final int YD_BLE_PROGRESS_CODE_INPUT_PWD_TIME = 6012;
    public static final int YD_BLE_PROGRESS_CODE_INPUT_PWD_PASS = 6013;
    public static final int YD_BLE_PROGRESS_CODE_SET_OWNER_PWD = 6014;
    public static final int YD_BLE_PROGRESS_CODE_WITH_GATEWAY_BIND_STEP = 6015;
    public static final int YD_BLE_PROGRESS_CODE_WITHOUT_GATEWAY_BIND_STEP = 6016;
    public static final int YD_BLE_PROGRESS_CODE_ADD_FP_STEP = 6017;
    public static final int YD_BLE_PROGRESS_CODE_ADD_FP_SUCCESS = 6018;
    public static final int YD_BLE_PROGRESS_CODE_ADD_FP_FAIL = 6019;
    public static final int YD_BLE_PROGRESS_CODE_SYNC_FP_LIST = 6020;
    public static final int YD_BLE_PROGRESS_CODE_ADD_PWD_SUCCESS = 6021;
    public static final int YD_BLE_PROGRESS_CODE_ADD_PWD_FAIL = 6022;
    public static final int YD_BLE_PROGRESS_CODE_TRANSKEY_ERROR = 6023;
    public static final int YD_BLE_PROGRESS_CODE_DELETE_PWD_SUCCESS = 6024;
    public static final int YD_BLE_PROGRESS_CODE_DELETE_PWD_FAIL = 6025;
    public static final int YD_BLE_PROGRESS_CODE_DELETE_FP_SUCCESS = 6026;
    public static final int YD_BLE_PROGRESS_CODE_DELETE_FP_FAIL = 6027;
    public static final int YD_BLE_PROGRESS_CODE_SEND_BLEKEY_SUCESS = 6028;

    public static final int YD_BLE_ERROR_CODE_UPLOAD_HISTORY_FAILED = 6029;
    public static final int YD_BLE_PROGRESS_CODE_CAN_SEND_COMMAND = 6030;
    public static final int YD_BLE_PROGRESS_CODE_INTELLIGENT_KEY_HAS_BIND = 6031;
    public static final int YD_BLE_PROGRESS_CODE_SEND_KEY_BUF_SUCCESS = 6032;

    public static final int YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_SUCCESS = 6033;
    public static final int YD_BLE_PROGRESS_CODE_DELETE_INTELLIGENT_KEY_SUCCESS = 6034;
    public static final int YD_BLE_PROGRESS_CODE_SEND_LOCK_BUF_CONNECT_TIMEOUT = 6035;

    public static final int YD_BLE_PROGRESS_BIND_CHECK_CHANNEL = 6036;
    public static final int YD_BLE_PROGRESS_CODE_ADD_INTELLIGENT_ALL_SUCCESS = 6037;
    public static final int YD_BLE_PROGRESS_CODE_KEYPAD_HAS_BIND = 6038;
    public static final int YD_BLE_PROGRESS_CODE_SEND_KEYPAD_KEY_BUF_SUCCESS = 6039;
    public static final int YD_BLE_PROGRESS_CODE_SEND_KEYPAD_LOCK_BUF_SUCCESS = 6040;

    public static final int YD_BLE_PROGRESS_CODE_DELETE_KEYPAD_SUCCESS = 6041;
    public static final int YD_BLE_PROGRESS_CODE_SEND_KEYPAD_LOCK_BUF_CONNECT_TIMEOUT = 6042;
    public static final int YD_BLE_PROGRESS_CODE_ADD_KEYPAD_ALL_SUCCESS = 6043;

    public static final int YD_BLE_PROGRESS_CODE_START_KEYPAD_OTA = 6046;
    public static final int YD_BLE_PROGRESS_CODE_GET_DEVICE_VERSIONS_SUCCESS = 6047;
    public static final int YD_BLE_PROGRESS_CODE_SYNC_FP_LIST_FAIL = 6048;

    public static final int YD_BLE_PROGRESS_CODE_START_ADD_FP = 6049;

    /**
     * 7000 and 7001 start a separate block, and 6200 to 6205 below hold the OTA progress codes, so
     * numeric order and declaration order differ here.
     */
    public static final int YD_BLE_PROGRESS_CODE_SEND_BLEKEY_START = 7000;
    public static final int YD_BLE_PROGRESS_CODE_BIND_WITH_CENTER_BLE_FINISH = 7001;

    public static final int YD_BLE_PROGRESS_CODE_CONNECT_KEYPAD_SUCCESS = 6045;
    public static final int YD_BLE_PROGRESS_CODE_LOCK_ENTER_BLE_OTA_MODE = 6200;
    public static final int YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT = 6201;
    public static final int YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH = 6202;
    public static final int YD_BLE_PROGRESS_CODE_BLE_OTA_UPDATING_BLE_DISCONNECT = 6203;
    public static final int YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL = 6204;
    public static final int YD_BLE_PROGRESS_CODE_SEND_START_OTA = 6205;


    /**
     * The string values, not the field names, are the keys. SP_FP_LOCAL_LAST_TIME holds
     * pfp_local_last_time, with a leading p that its field name and the other values lack.
     */
    public static final String SP_FP_DELETE_FP_REFRESH_TIME = "delete_fp_refresh_time";
    public static final String SP_FP_ADD_PWD_REFRESH_TIME = "add_pwd_refresh_time";
    public static final String SP_FP_DELETE_PWD_REFRESH_TIME = "delete_pwd_refresh_time";
    public static final String SP_PWD_SERVER_LAST_TIME = "pwd_server_last_time";
    public static final String SP_PWD_LOCAL_LAST_TIME = "pwd_local_last_time";
    public static final String SP_FP_LOCAL_LAST_TIME = "pfp_local_last_time";
    public static final String SP_FP_SERVER_LAST_TIME = "fp_server_last_time";

    public static final String VALTETRO_LOCK_MAC = "mac";
    public static final String VALTETRO_LOCK_SN = "sn";
    public static final String VALTETRO_LOCK_TRANSKEY = "transkey";
    public static final String VALTETRO_CRYPT_SECRET = "valtetro_crypt_secret";
    public static final String VALTETRO_LOCK_ENCRYPT_PROTOCOL = "protocol_type";
    public static final String VALTETRO_LOCK_BLEKEY = "blekey";
    public static final String VALTETRO_LOCK_BLEKEY_ID = "blekey_id";

    public static final String VALTETRO_LOCK_CENTER_SECRET_KEY = "center_key";
    public static final String VALTETRO_LOCK_CENTER_VAULE = "<CENTER_KEY>";
    public static final String VALTETRO_LOCK_COMMON_IV = "common_key";
    public static final String VALTETRO_LOCK_COMMON_IV_VAULE = "0123456789ABCDEF";

    public static final String VALTETRO_LOCK_LOG_SECRET_KEY = "secret_key";
    public static final String VALTETRO_LOCK_LOG_KEY_VAULE = "<LOG_KEY>";
    public static final String VALTETRO_LOCK_LOG_SECRET_IV = "secret_iv";
    public static final String VALTETRO_LOCK_LOG_IV_VAULE = "locklock";

    /**
     * Lock setting codes run without a gap from 0x00 to 0x16, that is 0 to 22, 23 codes in all;
     * for example 0x0a is 10 and 0x11 is 17.
     */
    public static final int LOCK_BACK_LOCK = 0x00;
    public static final int LOCK_SET_VOLUME = 0x01;
    public static final int LOCK_LOCAL_UNLOCK_ALARM = 0x02;
    public static final int LOCK_LOCAL_WARN_CHECK = 0x03;
    public static final int LOCK_BACK_LIGHT_ADJUST = 0x04;
    public static final int LOCK_CHAOTIC_PASSWORD = 0x05;
    public static final int LOCK_CALIBRATION_STATUS = 0x06;
    public static final int LOCK_ON_OFF_STATUS = 0x07;
    public static final int LOCK_MOTOR_ROTATION = 0x08;
    public static final int LOCK_TONGUE_STRECTH = 0x09;
    public static final int LOCK_UNBIND_KEYPAD = 0x0a;
    public static final int LOCK_RESET_LOCK = 0x0b;
    public static final int LOCK_FREEZE_OR_UNFREEZE_KEYPAD = 0x0c;
    public static final int LOCK_CALIBRATION_START = 0x0d;
    public static final int LOCK_CALIBRATION_CANCEL = 0x0e;
    public static final int LOCK_AUTO_UNLOCK = 0x0f;
    public static final int LOCK_AUTO_LOCK = 0x10;
    public static final int LOCK_AUTO_LOCK_TIME = 0x11;
    public static final int LOCK_AJAR_ALARM = 0x12;
    public static final int LOCK_TRASH_MODE = 0x13;
    public static final int LOCK_DOOR_SENSOR = 0x14;
    public static final int LOCK_INTERIOR_LIGHT = 0x15;
    public static final int LOCK_AUTO_LOCK_DISABLE_TIME = 0x16;


    /**
     * These keypad action codes share numbers with the lock setting codes above: FREEZE_KEY 0x01
     * equals LOCK_SET_VOLUME and CONNECT_TYPE_IR_DETECT_ON_OFF 0x0d equals LOCK_CALIBRATION_START,
     * so a bare number cannot show which set it came from.
     */
    public final static int FREEZE_KEY = 0x01; // 禁用键盘
    public final static int UNFREEZE_KEY = 0x02; // 启用键盘
    public final static int UPDATE_KEY = 0x03; // 三合一密码
    public final static int DELETE_KEY = 0x04; // 清空键盘
    /**
     * The jump from 0x04 to 0x0d leaves 0x05 to 0x0c unused in this set.
     */
    public final static int CONNECT_TYPE_IR_DETECT_ON_OFF = 0x0d; // 查询锁体当前的开关状态


    /**
     * In decimal, 0x03EA is 1002, and 0x0515, 0x0516, 0x0517, 0x0519 and 0x051E are 1301, 1302,
     * 1303, 1305 and 1310; 1304 has no constant here.
     */
    public static final int BLE_CMD_ID_KEY_ADD_FP = 0x03EA;
    public static final int BLE_CMD_ID_KEY_START_OTA = 0x0515;
    public static final int BLE_CMD_ID_KEY_TRANS_OTA_DATA = 0x0516;
    public static final int BLE_CMD_ID_KEY_END_OTA = 0x0517;
    public static final int BLE_CMD_ID_KEY_SYNC_FW_VERSION = 0x0519;
    /**
     * PREPARE_OTA has the highest ID, 0x051E, though mode 24 puts prepare before start, transfer
     * and end, so these IDs cannot be computed from mode order.
     */
    public static final int BLE_CMD_ID_KEY_PREPARE_OTA = 0x051E;


}
