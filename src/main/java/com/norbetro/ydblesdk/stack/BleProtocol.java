/*
 * Holds the numeric identifiers of a layered Bluetooth LE lock protocol as public static final int
 * constants, with no methods and no mutable state. The groups are L1 framing values, L2 header
 * values, L2 tag keys, L2 command IDs, BLE_CMD_* operation codes, error codes and 16-bit 0x01xx
 * payload type codes. Nothing here builds or parses a frame, so where each number is placed in a
 * packet is decided by the code that reads it. Values repeat across groups and within groups. The
 * meaning of a number therefore depends on which field it is compared against, not on the number
 * alone.
 */
package com.norbetro.ydblesdk.stack;

/**
 * Every member is a compile-time constant, so Java copies its value into each class that reads it.
 * After changing a value here, dependent classes must be recompiled, or they keep using the old
 * number.
 */
public class BleProtocol {

    /**
     * 0xAB is 171 as an int but -85 when held in a Java byte. A received byte b matches this
     * constant only after masking, as in (b & 0xFF) == L1_MAGIC; a plain b == L1_MAGIC is always
     * false, because a byte never reaches 171.
     */
    public static final int L1_MAGIC = 0xAB;
    public static final int L1_VERSION = 4;
    public static final int L1_ACK_FLAG = 0;

    /**
     * The header values 7, 10 and 3 collide with L2 keys declared below (10 equals L2_KEY_BLE_CMD,
     * 3 equals L2_KEY_TIMESTAMP_INT), so the number alone does not tell a header field from a key.
     */
    public static final int L2_HEADER_ID2_VERSION = 7;
    public static final int L2_HEADER_VERSION = 10;
    public static final int L2_HEADER_DIRECTION = 3;

    public static final int L2_KEY_ENCRYPTION_ID = 5;
    public static final int L2_KEY_ID = 73;
    /**
     * The same 131 is declared again as L2_CMD_ENROLL_STATUS_ERRORCODE; two names with one number
     * are interchangeable in any comparison.
     */
    public static final int L2_KEY_ERR_CODE = 131;
    public static final int L2_CMD_KEY_LOCK_STATUS = 25;
    /**
     * The device identity keys 32, 35, 36, 51 and 52 equal the hex-written register keys 0x20,
     * 0x23, 0x24, 0x33 and 0x34 further down, so either name matches the same tag.
     */
    public static final int L2_KEY_DEVICE_MODEL = 32;
    public static final int L2_KEY_DEVICE_SN = 35;
    public static final int L2_KEY_DEVICE_MAC = 36;
    public static final int L2_KEY_HARDWARE_VERSION = 51;
    public static final int L2_KEY_APP_VERSION = 52;
    public static final int L2_CMD_KEY_MEDIA_VERSION = 42;
    public static final int L2_KEY_DEVICE_UUID = 29;
    public static final int L2_KEY_DEVICE_DID = 17;
    /**
     * 0x10 is 16, the same value as L2_CMD_KEY_BATTERY and L2_CMD_KEY_STATUS_BATTERY_CAPACITY.
     */
    public static final int L2_KEY_STATUS_BATTERY_CAPACITY = 0x10;
    /**
     * 8, 9 and 10 here are also the values of L2_CMD_KEY_ENCRYPT_DATA, L2_CMD_KEY_BLE_SIGN and
     * L2_HEADER_VERSION.
     */
    public static final int L2_KEY_BLE_ENCRYPTED_DATA = 8;
    public static final int L2_KEY_BLE_SIGN = 9;
    public static final int L2_KEY_BLE_CMD = 10;
    public static final int L2_KEY_REGISTER_FINISH = 101;
    public static final int L2_KEY_PROTOCOL_VERSION = 46;
    public static final int L2_CMD_KEY_CHAOTIC_PASSWORD = 240;
    public static final int L2_KEY_PWD_VALUE = 105;
    public static final int L2_KEY_PERMISSION = 75;
    public static final int L2_KEY_AUTO_LOCK_TIME = 215;
    public static final int L2_KEY_AUTO_LOCK = 190;
    public static final int L2_KEY_AUTO_UNLOCK = 92;
    public static final int L2_KEY_BLE_ADD_SERVICE = 93;
    public static final int L2_CMD_KEY_LOCAL_WARN_CHECK = 185;
    public static final int L2_CMD_KEY_DOOR_SENSOR_SWITCH = 236;
    public static final int L2_CMD_KEY_INTERIOR_LIGHT_ADJUST = 230;
    public static final int L2_KEY_DOOR_AJAR_ALARM = 225;
    public static final int L2_KEY_ENABLE_STATE = 106;
    public static final int L2_KEY_FIRMWARE_VERSION = 184;
    public static final int L2_KEY_VERSIONS_UPDATE = 47;
    public static final int L2_KEY_ZIGBEE_PANID = 228;
    /**
     * 769 and 768 are 0x301 and 0x300, the only keys in this group above 255, so any encoding of
     * these two tags needs more than 8 bits. SSID is declared after PWD although its number is
     * lower.
     */
    public static final int L2_KEY_PWD = 769;
    public static final int L2_KEY_SSID = 768;
    /**
     * 155 is shared with L2_CMD_FIRMWARE_UPDATE. The add, delete and update results (177, 178,
     * 186) do not follow the order of their requests (155, 157, 176).
     */
    public static final int L2_KEY_KEY_ADD_SERVICE = 155;
    public static final int L2_KEY_KEY_DELETE_SERVICE = 157;
    public static final int L2_KEY_KEY_UPDATE_SERVICE = 176;
    public static final int L2_KEY_KEY_FP_TYPE = 11;
    public static final int L2_KEY_KEY_PASSWORD_TYPE = 204;
    public static final int L2_KEY_KEY_ADD_SERVICE_RESULT = 177;
    public static final int L2_KEY_KEY_UPDATE_SERVICE_RESULT = 186;
    public static final int L2_KEY_KEY_DELETE_SERVICE_RESULT = 178;
    /**
     * 0x74, 0x75 and 0x76 are 116, 117 and 118 in source, event id, source id order, while 0x7A
     * (122) lies apart from them.
     */
    public static final int L2_KEY_SOURCE = 0x74;
    public static final int L2_KEY_EVENT = 0x7A;
    public static final int L2_KEY_EVENTID = 0x75;
    public static final int L2_KEY_SOURCEID = 0x76;
    /**
     * 235 is declared again as L2_KEY_TIMEZONE_OVERSEAS; L2_KEY_TIMEZONE is a different number,
     * 231.
     */
    public static final int L2_KEY_TIME_ZONE = 235;
    public static final int L2_CMD_KEY_LOCK_HARDLOCK = 0x77;
    public static final int L2_KEY_FACTORY_STATE = 0x7E;
    public static final int L2_KEY_HISTORY_SYNCHRONIZE_RESULT = 113;
    public static final int L2_KEY_KEY_BLEKEY_TYPE = 203;
    public static final int L2_CMD_KEY_PASSWORD_DELETE_SERVICE = 0x56;
    public static final int L2_KEY_BLEKEY_ID_LIST_SYNC_SSERVICE = 162;

    /**
     * 0x72 is 114, next to L2_KEY_HISTORY_SYNCHRONIZE_RESULT at 113 and L2_KEY_EVENT_LOCK_RESULT
     * at 112.
     */
    public static final int L2_KEY_HISTROY = 0x72;
    /**
     * 0x03 equals L2_CMD_KEY_TIMESTAMP, so both names test the same tag number.
     */
    public static final int L2_KEY_TIMESTAMP_INT = 0x03;

    /**
     * 公用命令
     */

    public static final int L2_CMD_KEY_ERR_CODE = 0x01;

    /**
     * 0x39 is 57, directly after L2_CMD_KEY_OFFSET at 0x38 (56).
     */
    public static final int L2_CMD_KEY_LENGTH = 0x39;

    /**
     * 认证相关
     */
    public static final int L2_CMD_KEY_TOKEN = 4;
    public static final int L2_CMD_KEY_TIMESTAMP = 3;
    public static final int L2_CMD_KEY_OFFSET = 0x38;
    public static final int L2_CMD_KEY_TRANSKEY = 7;
    public static final int L2_CMD_KEY_ENCRYPT_DATA = 8;
    /**
     * The signature tag 0xBD (189) sits one above the digest tag 0xBC (188); the challenge random
     * tag 0xD2 is 210.
     */
    public static final int L2_CMD_KEY_SIGNATURE = 0xBD;
    public static final int L2_CMD_KEY_DIGEST = 0xBC;
    public static final int L2_CMD_KEY_BLE_CHALLENGE_RANDOM = 0xD2;

    /**
     * Command IDs 1, 2 and 3 are small numbers reused by many other constants here
     * (L2_CMD_KEY_ERR_CODE is also 1), so a 1 identifies registration only when it is read from a
     * command-ID field.
     */
    public static final int L2_COMMAND_ID_DEVICE_CONTROL = 0x02;
    public static final int L2_COMMAND_ID_REGISTER_DEVICE = 0x01;
    public static final int L2_COMMAND_ID_REMOTE_SERVICE_CONTROL = 0x03;

    /**
     * BLE_CMD_* codes form their own numbering. 0x5F is 95, and 20 to 23 (the last written as
     * 0x17) run consecutively for time, battery, register finish and history delete.
     */
    public static final int BLE_CMD_AUTO_LOCK = 0x5F;
    public static final int BLE_CMD_SET_LOCK_UTCTIME = 20;
    public static final int BLE_CMD_GET_BATTERY = 21;
    public static final int BLE_CMD_REGIST_FINISH = 22;
    public static final int BLE_CMD_DELETE_HISTORY = 0x17;

    /**
     * Error codes run from 0 to 6 with 0 meaning success, declared out of numeric order; no code
     * above 6 has a name here.
     */
    public static final int ERROR_CODE_GENERAL_ERROR = 0x01;
    public static final int ERROR_CODE_SYSTEM_TIME_ERROR = 0x02;
    public static final int ERROR_CODE_TIMESTAMP_ERROR = 0x03;
    public static final int ERROR_CODE_TOKEN_INVALID = 0x04;
    public static final int ERROR_CODE_UUID_INVALID = 0x05;
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_RESET_LOCK = 0x06;

    /**
     * The 0x01xx payload types are 16-bit values: 0x0100 is 256, 0x0101 is 257, 0x0102 is 258,
     * 0x0103 is 259, 0x0104 is 260, 0x0105 is 261, and 0x0110 further down is 272. None of them
     * fits in one byte.
     */
    public static final int L2_PAYLOAD_NONCE_NO_ENCRYPT = 0X0100;
    /**
     * nonce 包含当前的utc时间
     */
    public static final int L2_PAYLOAD_NONCE_UTC_TIME = 0X0101;
    /**
     * nonce 包含一个ID号
     */
    public static final int L2_PAYLOAD_NONCE_ID = 0X0103;
    public static final int L2_PAYLOAD_NONCE_BLEKEY_ID = 0X0102;

    public static final int L2_PAYLOAD_AES_CCM_SIGN = 0x0105;
    public static final int L2_PAYLOAD_TRANSPORT_ADDRESS_DEVICE_TYPE = 0x0104;

    //传输地址设备类型
    public static final int L2_PAYLOAD_TRANSPORT_ADDRESS_DEVICE_TYPE_SERVICE = 0x0001;
    public static final int L2_PAYLOAD_TRANSPORT_ADDRESS_DEVICE_TYPE_APP = 0x0002;
    public static final int L2_PAYLOAD_TRANSPORT_ADDRESS_DEVICE_TYPE_LOCK = 0x0003;

    /**
     * 0x0125 is 293, above the byte range like the 0x01xx payload types.
     */
    public static final int L2_KEY_PUBLIC_KEY = 0x0125;

    /**
     * 200, 201 and BLE_CMD_SET_WIFI_CONFIG at 202 form a consecutive run of codes.
     */
    public static final int BLE_CMD_SEND_PUBLIC_KEY = 200;
    public static final int BLE_CMD_SEND_AUTH_INFO = 201;
    public static final int L2_KEY_HISTORY_LOG_NUM_RESULT = 241;
    public static final int L2_KEY_BLEKEY_ID_LIST_RESULT = 164;

    public static final int L2_KEY_PASSWORD_LOCAL_INPUT_CNT = 0xFD;

    public static final int BLE_CMD_AUTO_UNLOCK = 91;

    public static final int BLE_CMD_AUTO_LOCK_TIME = 52;
    public static final int L2_CMD_KEY_LOCKED_STATUS = 207;

    public static final int BLE_CMD_SET_LOCK_VOLUME = 42;


    /**
     * 0xD9 to 0xDE are 217 to 222. PERIOD_INFO at 0xD9 is the lowest but is declared last, and the
     * other five follow it in numeric order.
     */
    public static final int REPEAT_TYPE = 0xDA;
    public static final int START_HOUR = 0xDB;
    public static final int STOP_HOUR = 0xDC;
    public static final int REPEAT_PERIOD = 0xDD;
    public static final int REPEAT_INTERVAL = 0xDE;
    public static final int PERIOD_INFO = 0xD9;
    public static final int BLE_CMD_DOOR_AJAR_ALARM = 96;
    public static final int BLE_CMD_BACK_LIGHT_ADJUST = 57;

    public static final int L2_KEY_BLEKEY_ID_LIST_SYNC_SSERVICE_RESULT = 163;

    public static final int L2_KEY_PASSWORD_SYNCHRONIZE_RESULT = 0x47;



    public static final int L2_KEY_UTCTIME = 128;

    public static final int BLE_CMD_TRASH_MODE = 84;
    /**
     * 0xFE (254) is also L2_KEY_BLE_IR_DETECT_ONOFF, so a tag of 254 matches both names.
     */
    public static final int L2_CMD_KEY_TRASH_MODE_SWITCH = 0xFE;

    public static final int L2_KEY_TIMEZONE = 231;
    public static final int L2_KEY_TIMEZONE_OVERSEAS = 235;
    public static final int L2_KEY_DST_OFFSET = 137;

    public static final int BLE_CMD_CANCEL_LOCK_CALIBRATION = 0x53;
    public static final int L2_CMD_KEY_INTELLIGENT_KEY_BATTERY = 209;

    /**
     * Intelligent-key pairing uses 44, 45 and 46 for challenge, device info and buffer key,
     * whereas the keypad codes 69 to 72 put device info (69) before challenge (70).
     */
    public static final int BLE_CMD_ADD_INTELLIGENT_KEY_GET_CHALLENGECODE = 44;
    public static final int BLE_CMD_ADD_INTELLIGENT_KEY_GET_DEVICE_INFO = 45;
    public static final int BLE_CMD_ADD_INTELLIGENT_KEY_SEND_BUF_KEY = 46;

    public static final int L2_CMD_KEY_OTA_COUNT = 0xD8;

    //习惯密码
    public static final int L2_CMD_KEY_PERIODICITY_PWD_CONTEXT = 0xD6;

    public static final int BLE_CMD_FREEZE_OR_UNFREEZE_KEYPAD = 81;


    /**
     * 0x01 matches L2_CMD_KEY_ERR_CODE, 0x46 is 70, and 0xB1 is 177, the same as
     * L2_KEY_KEY_ADD_SERVICE_RESULT.
     */
    public static final int	L2_KEY_BLE_ERR_CODE	 = 0x01;
    public static final int	L2_KEY_LIST	 = 0x46;
    public static final int	L2_KEY_ADD_SERVICE_RESULT	 = 0xB1;

    /**
     * 0x02, 0x06 and 0x8B are 2, 6 and 139. The 101 below matches L2_KEY_REGISTER_FINISH.
     */
    public static final int L2_CMD_GET_UUID_KEY_UUID = 0x02;
    public static final int L2_CMD_KEY_DISCONNECT_TOKEN = 0x06;
    public static final int L2_CMD_POST_REMOTE_SERVICE_RSP = 0x8B;
    public static final int L2_CMD_REGISTER_DEVICE_FINISH = 101;

    public static final int BLE_CMD_LOCK_CALIBRATION = 78;
    /**
     * 154 is also L2_CMD_FIN_REMOTE_SERVICE_RSP.
     */
    public static final int L2_CMD_KEY_LOCK_CALIBRATION = 154;
    public static final int L2_KEY_IS_DEFAULT = 0x4A;

    /**
     * Fingerprint tags 0x51 to 0x54 are 81 to 84: delete request, delete result, id list result
     * and enroll status, in ascending order from the bottom up.
     */
    public static final int L2_KEY_FINGER_PRINT_ID_LIST_RESULT = 0x53;
    public static final int L2_CMD_KEY_FINGER_PRINT_ENROLL_STATUS = 0x54;
    public static final int L2_CMD_KEY_FINGER_PRINT_DELETE_SERVICE_RESULT = 0x52;
    public static final int L2_CMD_KEY_FINGER_PRINT_DELETE_SERVICE = 0x51;
    public static final int L2_CMD_KEY_MOTOR_ROTATION = 0x94;
    public static final int BLE_CMD_LOCK_MOTOR_ROTATION = 76;
    public static final int L2_CMD_DISCONNECT = 0x03;
    public static final int L2_CMD_POST_DEVICE_DATA = 0x86;
    public static final int L2_CMD_KEY_ID = 0x05;
    /**
     * 0xA0 (160) is declared again as L2_CMD_POST_BIND_STEP. The update result at 0xA1 (161)
     * equals L2_CMD_POST_SIGN_ERROR_INFO.
     */
    public static final int L2_CMD_KEY_PASSWORD_UPDATE_SERVICE = 0xA0;
    public static final int L2_KEY_PWD_UPDATE_SERVICE_RESULT = 0xA1;
    public static final int L2_CMD_KEY_TONGUE_STRECTH = 149;
    /**
     * OTA type, version, CRC and length at 58, 59, 62 and 63 have the same values as the 0x3a,
     * 0x3b, 0x3e and 0x3f BLE OTA keys; the CRC value also equals L2_KEY_DATA_CRC.
     */
    public static final int L2_CMD_KEY_OTA_TYPE = 58;
    public static final int L2_CMD_KEY_OTA_VERSION = 59;
    public static final int L2_CMD_KEY_OTA_DATA_CRC = 62;
    public static final int L2_CMD_KEY_OTA_DATA_LENGTH = 63;

    public static final int BLE_CMD_GET_SETTINGS_INFO = 38;
    public static final int BLE_CMD_RESET_LOCK = 80;
    public static final int BLE_CMD_GET_CHALLENGE_CODE = 39;
    public static final int BLE_CMD_INTELLIGENT_KEY_OTA = 54;
    public static final int BLE_CMD_LOCK_TONGUE_STRETCH = 77;
    public static final int BLE_CMD_GET_LOCK_VERSIONS = 6;
    public static final int BLE_CMD_DOOR_SENSOR = 85;
    public static final int BLE_CMD_UNBIND_KEYPAD = 79;
    public static final int BLE_CMD_ADD_KEYPAD_GET_CHALLENGECODE = 70;
    public static final int BLE_CMD_ADD_KEYPAD_GET_DEVICE_INFO = 69;
    public static final int BLE_CMD_CHAOTIC_PASSWORD = 58;
    public static final int BLE_CMD_AUTO_LOCK_DISABLE_TIME = 102;
    public static final int BLE_CMD_INTERIOR_LIGHT = 87;
    /**
     * Password add at 0x55 (85) and add result at 0x57 (87) bracket
     * L2_CMD_KEY_PASSWORD_DELETE_SERVICE at 0x56 (86), whose result
     * L2_KEY_PWD_DELETE_SERVICE_RESULT is 88.
     */
    public static final int L2_CMD_KEY_PASSWORD_ADD_SERVICE = 0x55;
    public static final int L2_KEY_PWD_ADD_SERVICE_RESULT = 0x57;
    /**
     * 273 and L2_PAYLOAD_ID2_SERVICE_START at 271 lie above 255, beside the 0x01xx payload types,
     * where 272 is L2_PAYLOAD_NONCE_CCM_BLEKEY_UTC_TIME.
     */
    public static final int L2_PAYLOAD_OPEN_LOCK = 273;
    public static final int L2_KEY_THEME_ITEM_STATUS = 182;
    public static final int L2_KEY_THEME_SYNCHRONIZE_ITEM = 181;
    public static final int L2_KEY_THEMES_ID_LIST_RESULT = 179;
    public static final int L2_KEY_THEMES_SYNCHRONIZE_RESULT = 180;
    public static final int L2_PAYLOAD_ID2_SERVICE_START = 271;
    public static final int L2_CMD_POST_SN = 0x90;
    public static final int L2_CMD_UNLOCK_KEY_ACK = 2;
    public static final int L2_KEY_BLEKEY_SEND_WIFI_LIST = 166;
    public static final int BLE_CMD_SET_WIFI_CONFIG = 202;
    public static final int BLE_CMD_SYNC_FW_VERSION = 86;
    public static final int L2_CMD_KEY_BLE_CONN_TYPE = 247;
    public static final int BLE_CMD_SYNC_FP_DETAILS_LIST = 103;
    public static final int L2_CMD_KEY_SYS_SETTING_INFO = 193;
    public static final int L2_CMD_KEY_LOCAL_WARN_STATUS = 191;
    public static final int L2_CMD_UNLOCK_VALUE_VERSION = 1;
    public static final int L2_CMD_KEY_LOCK_BLE_RSSI = 173;
    public static final int L2_KEY_BLE_IR_DETECT_ONOFF = 0xFE;
    public static final int L2_CMD_KEY_FINGER_PRINT_ENROLL_STEP_NUM = 0x8E;
    public static final int L2_CMD_SEND_UUID = 5;
    public static final int L2_KEY_LOCK_BIND_STEP_NUM = 172;
    public static final int L2_KEY_DOOR_WARN_TIME = 111;
    public static final int L2_CMD_KEY_BACK_LIGHT_ADJUST = 224;
    public static final int L2_KEY_BLE_ADD_SERVICE_RESULT = 94;
    public static final int BLE_CMD_START_LOCK_CALIBRATION = 82;
    public static final int BLE_CMD_LOCAL_WARN_CHECK = 59;
    public static final int BLE_CMD_UNLOCK_ALARM_ON_OFF = 55;
    public static final int L2_CMD_ENROLL_STATUS_ERRORCODE = 131;
    public static final int BLE_CMD_GET_LOCK_SN = 25;
    public static final int BLE_CMD_ADD_KEYPAD_SEND_BUF_KEY = 71;
    public static final int L2_CMD_SET_DEVICE_STATUS = 145;
    public static final int L2_CMD_FIN_REMOTE_SERVICE_RSP = 154;
    public static final int L2_CMD_SYNC_TIME = 133;
    public static final int L2_CMD_ID_UNLOCK = 4;
    public static final int BLE_CMD_KEY_LIST_SNYC = 90;
    public static final int BLE_CMD_ADD_KEYPAD_SEND_LOCK_KEY = 72;
    public static final int L2_CMD_REQUEST_REMOTE_SERVICE = 150;
    public static final int L2_CMD_KEY_CMD_ID = 130;
    /**
     * 0x23 and 0x24 equal L2_KEY_DEVICE_SN and L2_KEY_DEVICE_MAC. Later register keys repeat
     * earlier tags in the same way: 0x2e is L2_KEY_PROTOCOL_VERSION and 0x7e is
     * L2_KEY_FACTORY_STATE.
     */
    public static final int L2_CMD_REGISTER_DEVICE_KEY_DEVICE_SN = 0x23;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_DEVICE_MAC = 0x24;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_INSTALL_CODE = 144;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_HAS_SUPER = 0x43;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_PROTOCOL_VERSION = 0x2e;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_BLE_BOOT_VERSION = 27;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_BLE_VERSION = 0x28;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_FACTORY_STATE = 0x7e;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_FP_VERSION = 0x29;
    public static final int L2_CMD_POST_BIND_STEP = 0xA0;
    public static final int L2_PAYLOAD_NONCE_CCM_BLEKEY_UTC_TIME = 0x0110;
    public static final int BLE_CMD_GET_LOCK_CONFIG = 1;
    public static final int L2_CMD_KEY_OPEN_LOCK_TYPE = 0xF4;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_HARDWARE_VERSION = 0x33;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_APP_VERSION = 0x34;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_ZIGBEE_VERSION = 0x35;
    public static final int L2_CMD_LOCK_INFO = 129;
    /**
     * 0x28 here and 0x29 two lines down repeat the BLE and fingerprint version register keys, so
     * either name matches 40 or 41.
     */
    public static final int L2_CMD_KEY_BlE_VERSION = 0x28;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_DEVICE_MODEL = 0x20;
    public static final int L2_CMD_KEY_FINGERPRINT_VERSION = 0x29;
    public static final int BLE_CMD_KEYPAD_START_OTA = 74;
    public static final int BLE_CMD_GET_KEYPAD_VERSIONS = 75;
    /**
     * 5 is also L2_CMD_SEND_UUID, L2_CMD_KEY_ID and L2_KEY_ENCRYPTION_ID.
     */
    public static final int L2_CMD_ID_GET_UUID = 5;
    public static final int BLE_CMD_GET_LOCK_STATUS = 4;
    /**
     * In the unlock acknowledgement, 2 means fail and 1 (L2_CMD_UNLOCK_ACK_OK) means OK. These are
     * the same numbers as L2_CMD_UNLOCK_KEY_ACK and L2_CMD_UNLOCK_KEY_REQ.
     */
    public static final int L2_CMD_UNLOCK_ACK_FAIL = 2;
    public static final int L2_CMD_KEY_UPDATE_KEYPAD = 152;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_ZIGBEE_ADDRESS = 156;
    public static final int L2_CMD_UNLOCK_ACK_OK = 1;
    public static final int L2_CMD_REGISTER_DEVICE_KEY_THIMBLE_STATUS = 205;
    public static final int L2_KEY_PWD_DELETE_SERVICE_RESULT = 88;
    public static final int L2_CMD_FIRMWARE_UPDATE = 155;
    public static final int L2_KEY_PASSWORDS_RESULT = 72;
    /**
     * 93 equals L2_KEY_BLE_ADD_SERVICE, whose result key is 94.
     */
    public static final int L2_CMD_KEY_BLE_ADD_SERVICE = 93;
    public static final int L2_KEY_EVENT_LOCK_RESULT = 112;
    public static final int L2_CMD_KEY_BLE_OTA_TYPE = 0x3a;
    public static final int L2_CMD_KEY_BLE_OTA_VERSION = 0x3b;

    public static final int L2_CMD_KEY_BLE_OTA_DATA_CRC = 0x3e;


    public static final int L2_CMD_KEY_CHECK_BLE_BIND_TOKEN = 0x6e;
    public static final int L2_CMD_KEY_BLE_OTA_DATA_LENGTH = 0x3f;

    /**
     * 0xDF is 223, directly after REPEAT_INTERVAL at 0xDE.
     */
    public static final int L2_CMD_KEY_CMD_ID_KEY = 0xDF;
    public static final int L2_KEY_SET_RESULT = 0x45;

    /**
     * Several names share the value 1 (this one, L2_CMD_PASS_THROUGH_SERVER, L2_CMD_UNLOCK_KEY_REQ
     * and others above). A switch over these constants can therefore use only one of them as a
     * case label, since Java rejects duplicate case values.
     */
    public static final int L2_CMD_ACK_KEY_ERROR = 1;
    public static final int L2_CMD_PASS_THROUGH_SERVER = 1;
    public static final int L2_CMD_UNLOCK_KEY_REQ = 1;
    public static final int L2_CMD_POST_SIGN_ERROR_INFO = 161;
    public static final int L2_CMD_KEY_AUDIO_STATUS = 192;
    public static final int L2_CMD_KEY_AUDIO_VOLUME = 194;
    public static final int L2_CMD_KEY_BATTERY = 16;
    public static final int L2_CMD_KEY_STATUS_BATTERY_CAPACITY = 16;
    public static final int L2_CMD_KEY_BLE_SIGN = 9;
    public static final int L2_CMD_KEY_DOOR_STATUS = 120;
    public static final int L2_CMD_KEY_FINGER_PRINT_ENROLL_COUNT = 143;
    public static final int L2_CMD_KEY_INTELLIGENT_KEY_DELETE_SERVICE = 95;
    public static final int L2_CMD_KEY_OTA_RAW_DATA = 65;
    public static final int L2_CMD_KEY_OTA_STATUS = 91;
    public static final int L2_CMD_KEY_TIME = 20;
    public static final int L2_CMD_KEY_UTCTIME = 128;
    /**
     * L2_KEY_STATUS, L2_KEY_BEGIN and L2_KEY_END are 76, 77 and 78, declared in begin, end, status
     * order. The 62 below repeats the OTA CRC key value.
     */
    public static final int L2_KEY_BEGIN = 77;
    public static final int L2_KEY_END = 78;
    public static final int L2_KEY_STATUS = 76;
    public static final int L2_KEY_DATA_CRC = 62;
    public static final int L2_KEY_PASSWORD_ID_LIST_RESULT = 68;
    /**
     * 96 is also BLE_CMD_DOOR_AJAR_ALARM, so a bare 96 needs its field context to tell the two
     * apart.
     */
    public static final int L2_KEY_BLE_DELETE_INTELLIGENT_KEY_SERVICE_RESULT = 96;
}
