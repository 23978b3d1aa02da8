/*
 * Defines the integer result codes the SDK's public API reports and turns each code into a fixed
 * Chinese message. Codes fall into bands: 0 for success, 1001 to 1027 plus 1999 for Bluetooth
 * failures, 2001 to 2007 for network failures, and 3001 to 3044 for other failures. The class
 * holds only compile-time constants and one static lookup, so it has no state and its members can
 * be used in any order. A caller that receives a code can compare it with these constants, or pass
 * it to toString to get a message for display or logging.
 */
package com.norbetro.ydblesdk.openapi;

/**
 * Every member is static, so the class is used through its name and never needs an instance.
 */
public class YDCode {

    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 0;


    /**
     * 自定义Ble错误码，从1000开始
     */
    public static final int BLE_ERROR_REQUEST_FAILED = 1001; //蓝牙原因，请求失败
    /**
     * The Bluetooth band grows by one from 1001; a new Bluetooth code must also get a matching
     * case in toString, or it falls through to the default text.
     */
    public static final int BLE_ERROR_BLE_NOT_SUPPORTED = 1002;//该系统不支持Ble
    public static final int BLE_ERROR_DEVICE_NOT_FIND = 1003;//找不到设备
    public static final int BLE_ERROR_DECRYPT_DATA_ERROR = 1004; //数据完整性解析错误
    public static final int BLE_ERROR_DEVICE_BE_RESET = 1005;//门锁被重置
    public static final int BLE_ERROR_BLE_DISABLE = 1006;//蓝牙未开启
    /**
     * The message toString returns for this code is longer than the note here: it adds that the
     * key has been reset and the user should retry.
     */
    public static final int BLE_ERROR_TOKEN_INVALID = 1007;//蓝牙钥匙错误
    public static final int BLE_ERROR_DEVICE_TIMESTAMP_WRONG = 1008;//锁时间错误
    /**
     * toString describes this code as a scan interruption rather than a search interruption; both
     * refer to the same value, 1009.
     */
    public static final int BLE_ERROR_SCAN_CANCEL = 1009;//蓝牙搜索中断
    /**
     * This code and BLE_ERROR_DISCONNECTED (1999) are distinct values, so a caller can tell a
     * disconnect it started apart from a connection loss.
     */
    public static final int BLE_ERROR_INITIATIVE_BLE_DISCONNECT = 1010;//主动断开蓝牙
    public static final int BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH = 1011;//蓝牙上次通信未完毕，请稍后重试
    public static final int BLE_ERROR_SET_LOCK_STATUS_LSITENER_FAIL = 1012;//设置门锁状态变化监听失败
    public static final int BLE_ERROR_SET_DOOR_STATUS_LSITENER_FAIL = 1013;//设置门状态变化监听失败
    public static final int BLE_ERROR_SIGNATURE = 1014;//签名错误
    public static final int BLE_ERROR_ACCESS_RIGHT = 1015;//权限错误
    public static final int BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF = 1016;//KeyPad返回错误
    public static final int BLE_ERROR_CALIBRATION_TIMEOUT = 1017;//校准超时，请重试
    public static final int BLE_ERROR_CALIBRATION_ASSEMBLE_PARTS_OR_ROTARY_KNOB = 1018;//校准装配件错误或者旋钮没有动，请重试
    public static final int BLE_ERROR_CALIBRATION_NOT_FASTENING = 1019;//校准没有连接件，请重试
    public static final int BLE_ERROR_CALIBRATION_FAIL = 1020;//校准失败
    public static final int BLE_ERROR_READ_CHARACTERISTIC = 1021;//读取状态失败，请重试
    /**
     * The 60-degree figure appears only in this constant's note and in the text toString returns;
     * nothing in this class checks an angle.
     */
    public static final int BLE_ERROR_DOOR_REMAP_FAIL = 1022;//门开角度小于60度或者开门不够及时
    public static final int BLE_ERROR_SENSOR_LOAD_FAIL = 1023;//门磁固件加载失败
    public static final int BLE_ERROR_CALIBRATION_LAST_DOOR_NULOCK_FAIL = 1024;//校准最后一步自动上锁但门未关
    /**
     * This code sits in the Bluetooth band, separate from OTHER_ERROR_TIMESTAMP_WRONG (3003) in
     * the other band, so the two time-related failures have different numbers.
     */
    public static final int BLE_ERROR_PHONE_AND_LOCK_TIME_DIFF = 1025;//手机和门锁时间不一致
    public static final int BLE_ERROR_CHECK_CFH_FAIL = 1026; //CFH检测失败
    /**
     * This is the highest sequential Bluetooth code. The next one added would be 1028 and must
     * stay below 1999, which BLE_ERROR_DISCONNECTED already uses.
     */
    public static final int BLE_ERROR_SYNC_FIRMWARE_VERSION_FAIL = 1027; //同步固件大版本号失败;


    /**  蓝牙连接断开 **/
    public static final int BLE_ERROR_DISCONNECTED = 1999;

    /**
     * 自定义网络错误码，从2000开始
     */
    public static final int NET_ERROR_REQUEST_FAILED = 2001;//网络原因，请求失败
    /**
     * The note marks this as a partial success: binding finished and only the remote password
     * delivery timed out.
     */
    public static final int NET_ERROR_WAIT_ADMIN_PWD_WORK_TIME_OUT = 2002;//绑定完成，但远程下发密码超时
    public static final int NET_ERROR_SERVER_RETURN = 2003; //服务器返回错误
    public static final int NET_ERROR_DEVICE_HAS_BIND = 2004;//设备已被别人绑定
    public static final int NET_ERROR_BIND_TIMEOUT = 2005;//设备绑定超时
    /**
     * Network codes run from 2001 to 2007 without gaps; none of them overlaps the Bluetooth or
     * other bands.
     */
    public static final int NET_ERROR_ACCESS_TOKEN_INVALID = 2006;//access token失效
    /**
     * This is the last network code. A new one would take 2008 and needs its own case in toString.
     */
    public static final int NET_ERROR_LOGIN_OCCUPIED = 2007;//登录被抢占


    /**
     * 自定义其他类错误，从3000开始
     */

    public static final int OTHER_ERROR_NO_BIND_INFO = 3001;//绑定信息不存在
    /**
     * The "other" band starts at 3001, so 3000 itself, like 1000 and 2000, maps to no constant and
     * gets the default text from toString.
     */
    public static final int OTHER_ERROR_ILLEGAL_ARGUMENT = 3002; //参数不合法
    public static final int OTHER_ERROR_TIMESTAMP_WRONG = 3003;//时间戳错误
    public static final int OTHER_ERROR_LOCK_BLE_UPDATE_FAIL = 3004;//门锁蓝牙OTA失败
    /**
     * This value is non-zero even though it reports an up-to-date lock, so a caller that treats
     * every non-zero code as a failure will also treat this result as one.
     */
    public static final int OTHER_ERROR_LOCK_LATEST_VERSION = 3005;//门锁已是最新版本
    public static final int OTHER_ERROR_DELETE_KEYPAD_FROM_LOCK = 3006;//从门锁删除Keypad失败
    /**
     * Like OTHER_ERROR_LOCK_LATEST_VERSION, this reports an up-to-date state through a non-zero
     * code.
     */
    public static final int OTHER_ERROR_KEYPAD_LATEST_VERSION = 3007;//Keypad已是最新版本
    public static final int OTHER_ERROR_KEYPAD_OTA_FAIL = 3008;//Keypad蓝牙OTA失败
    public static final int OTHER_ERROR_SET_LOCK_STATUS_FAIL = 3009;//设置门锁状态失败
    /**
     * The note says the lock is still processing, so this code reports a busy state rather than a
     * hard failure.
     */
    public static final int OTHER_ERROR_LOCK_PROCESSING_UNCOMPLETED = 3010;//门锁还在处理
    public static final int OTHER_ERROR_ADD_PASSWORD_FAIL = 3011;//添加密码失败
    public static final int OTHER_ERROR_DELETE_KEY_FAIL = 3012;//删除密钥失败
    public static final int OTHER_ERROR_FREEZE_KEY_FAIL = 3013;//冻结密钥失败
    public static final int OTHER_ERROR_UNFREEZE_KEY_FAIL = 3014;//解冻密钥失败
    public static final int OTHER_ERROR_UPDATE_KEY_FAIL = 3015;//更新密钥失败
    public static final int OTHER_ERROR_PASSWORD_SAME = 3016;//密码相似
    public static final int OTHER_ERROR_PASSWORD_EXIST = 3017;//密码已存在
    public static final int OTHER_ERROR_PASSWORD_TIME = 3018;//密码开始结束错误
    public static final int OTHER_ERROR_PASSWORD_FULL = 3019;//门锁密码空间已满
    public static final int OTHER_ERROR_PASSWORD_LIST_SYNC = 3020;//密码列表同步失败
    public static final int OTHER_ERROR_SYNC_VERSION_FROM_LOCK = 3021;//从门锁同步版本失败
    public static final int OTHER_ERROR_SYNC_VERSION_TO_SERVER = 3022;//同步门锁版本到服务器失败
    public static final int OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER = 3023;//同步设置状态到服务器失败
    public static final int OTHER_ERROR_SYNC_LOCK_HISTORY_TO_SERVER = 3024;//同步门锁记录到服务器失败
    public static final int OTHER_ERROR_LOCK_LOW_BATTERY = 3025;//门锁低电
    public static final int OTHER_ERROR_BLEKEY_EXPIRE = 3026;//蓝牙钥匙不在有效期
    public static final int OTHER_ERROR_BLEKEY_FREEZED = 3027;//蓝牙钥匙被冻结
    public static final int OTHER_ERROR_OTA_FILE_EXCEPTION = 3028;//OTA文件异常或不存在
    /**
     * The note describes a split result: the reset succeeded on the lock, and only syncing that
     * state to the server failed.
     */
    public static final int OTHER_ERROR_RESET_LOCK_TO_SERVER = 3029;//门锁重置成功，同步状态到服务器失败
    /**
     * This is another split result: the firmware upgrade succeeded, and only reading the version
     * back from the lock failed.
     */
    public static final int OTHER_ERROR_OTA_SUCCESS_SYNC_VERSION_FROM_LOCK_FAIL = 3030;//固件升级成功，但从门锁同步版本号失败
    public static final int OTHER_ERROR_ADD_FP_FAIL = 3031;//添加指纹失败
    public static final int OTHER_ERROR_DELETE_FP_FAIL = 3032;//删除指纹失败
    public static final int OTHER_ERROR_FP_ID_OUT_RANGE = 3033;//指纹ID超出范围
    public static final int OTHER_ERROR_FP_GENERATION_FEATURE_FAIL = 3034;//指纹生成特征失败
    public static final int OTHER_ERROR_FP_FULL = 3035;//指纹库已满
    public static final int OTHER_ERROR_FP_EXISTS = 3036;//指纹已存在
    public static final int OTHER_ERROR_FP_REGIST_TIMEOUT = 3037;//指纹注册超时
    public static final int OTHER_ERROR_FP_SENSOR_ERROR = 3038;//指纹传感器错误
    /**
     * The note and the text toString returns both ask the user to lift the finger and try again.
     */
    public static final int OTHER_ERROR_FP_SENSOR_BUSY = 3039;//指纹传感器忙，请抬起手指重试！
    public static final int OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL = 3040;//同步指纹列表到服务器失败
    public static final int OTHER_ERROR_NOT_IN_ADD_FP_PROCESS = 3041;//不在添加指纹过程中
    /**
     * This code reports a cancelled fingerprint enrolment. OTHER_ERROR_NOT_IN_ADD_FP_PROCESS
     * (3041) is a separate value for the case where no enrolment is in progress.
     */
    public static final int OTHER_ERROR_CANCEL_ADD_FP = 3042;//取消添加指纹
    public static final int OTHER_ERROR_FP_TEMPLATE_SAVE_FAIL = 3043;//指纹模板保存失败
    /**
     * This is the highest code in the "other" band. A new code would be 3045 and must be added to
     * both the constants and the switch.
     */
    public static final int OTHER_ERROR_LOCK_NOT_SUPPORT = 3044;//门锁不支持



    /**
     * 如果是OpenAPI内部定义错误，则调用该方法获取中文
     *
     * @param errCode 错误码
     * @return 错误描述
     */
    public static String toString(int errCode) {
        // The default is set before the switch so that any code with no case still gets this text
        // back. For example, toString(2008) and toString(-1) both return it, and the method never
        // returns null.
        String errStr = "Undefind errCode";
        // A Java switch rejects two case labels with the same constant value at compile time.
        // Giving a new constant a value already used here would therefore stop this class from
        // compiling.
        switch (errCode) {
            // Every constant declared above has exactly one case in this switch, so each known
            // code maps to one message.
            case REQUEST_SUCCESS:
                errStr = "请求成功";
                // Each case ends with break. Without it, control would fall into the next case and
                // overwrite errStr, so toString(0) would return the 1001 text instead of the
                // success text.
                break;
            case BLE_ERROR_REQUEST_FAILED:
                errStr = "蓝牙原因，请求失败";
                break;
            case BLE_ERROR_BLE_NOT_SUPPORTED:
                errStr = "该系统不支持Ble";
                break;
            case BLE_ERROR_DEVICE_NOT_FIND:
                errStr = "找不到设备";
                break;
            // Case order does not affect the lookup. The 1999 code is placed among the low
            // Bluetooth codes, and a switch still matches it only by value.
            case BLE_ERROR_DISCONNECTED:
                errStr = "蓝牙连接断开";
                break;
            case BLE_ERROR_DECRYPT_DATA_ERROR:
                errStr = "数据完整性解析错误";
                break;
            case BLE_ERROR_DEVICE_BE_RESET:
                errStr = "门锁被重置";
                break;
            case BLE_ERROR_BLE_DISABLE:
                errStr = "蓝牙未开启";
                break;
            // For 1007 the returned text is longer than the constant's note: it tells the user the
            // key was reset and asks for a retry.
            case BLE_ERROR_TOKEN_INVALID:
                errStr = "蓝牙钥匙错误，已重置蓝牙钥匙，请重试";
                break;
            case BLE_ERROR_DEVICE_TIMESTAMP_WRONG:
                errStr = "锁时间错误";
                break;
            // Trace for 1009: the switch matches this label, sets errStr to the scan-interrupted
            // text, breaks, and the method returns that text.
            case BLE_ERROR_SCAN_CANCEL:
                errStr = "蓝牙扫描中断";
                break;
            case BLE_ERROR_INITIATIVE_BLE_DISCONNECT:
                errStr = "主动断开蓝牙";
                break;
            case BLE_ERROR_LAST_COMMUNICATION_NOT_FINISH:
                errStr = "蓝牙上次通信还未完成";
                break;
            case BLE_ERROR_SET_LOCK_STATUS_LSITENER_FAIL:
                errStr = "设置锁状态变化监听失败";
                break;
            case BLE_ERROR_SET_DOOR_STATUS_LSITENER_FAIL:
                errStr = "设置门状态变化监听失败";
                break;
            case BLE_ERROR_SIGNATURE:
                errStr = "签名错误";
                break;
            case BLE_ERROR_ACCESS_RIGHT:
                errStr = "权限错误";
                break;
            case BLE_ERROR_BIND_KEYPAD_SEND_KEY_BUF:
                errStr = "Keypad返回错误";
                break;
            case BLE_ERROR_CALIBRATION_TIMEOUT:
                errStr = "校准超时";
                break;
            case BLE_ERROR_CALIBRATION_ASSEMBLE_PARTS_OR_ROTARY_KNOB:
                errStr = "校准装配件错误或者旋钮没有动";
                break;
            case BLE_ERROR_CALIBRATION_NOT_FASTENING:
                errStr = "校准没有连接件";
                break;
            case BLE_ERROR_CALIBRATION_FAIL:
                errStr = "校准失败";
                break;
            case BLE_ERROR_READ_CHARACTERISTIC:
                errStr = "读取状态失败";
                break;
            case BLE_ERROR_DOOR_REMAP_FAIL:
                errStr = "门开角度小于60度或者开门不够及时";
                break;
            case BLE_ERROR_SENSOR_LOAD_FAIL:
                errStr = "门磁固件加载失败";
                break;
            case BLE_ERROR_CALIBRATION_LAST_DOOR_NULOCK_FAIL:
                errStr = "校准最后一步自动上锁但门未关";
                break;
            case BLE_ERROR_PHONE_AND_LOCK_TIME_DIFF:
                errStr = "手机和门锁时间不一致";
                break;
            case BLE_ERROR_CHECK_CFH_FAIL:
                errStr = "CFH检测失败";
                break;
            case BLE_ERROR_SYNC_FIRMWARE_VERSION_FAIL:
                errStr = "同步固件大版本号失败";
                break;
            // The network band starts here. toString(2003), for example, matches
            // NET_ERROR_SERVER_RETURN and returns the server-error text.
            case NET_ERROR_REQUEST_FAILED:
                errStr = "网络原因，请求失败";
                break;
            case NET_ERROR_WAIT_ADMIN_PWD_WORK_TIME_OUT:
                errStr = "绑定完成，但远程下发密码超时";
                break;
            case NET_ERROR_SERVER_RETURN:
                errStr = "服务器返回错误";
                break;
            case NET_ERROR_DEVICE_HAS_BIND:
                errStr = "设备已被别人绑定";
                break;
            case NET_ERROR_BIND_TIMEOUT:
                errStr = "绑定超时";
                break;
            case NET_ERROR_ACCESS_TOKEN_INVALID:
                errStr = "access token失效";
                break;
            case NET_ERROR_LOGIN_OCCUPIED:
                errStr = "登录被抢占";
                break;

            // The "other" band starts here. A code such as 3025 matches
            // OTHER_ERROR_LOCK_LOW_BATTERY further down and returns the low-battery text.
            case OTHER_ERROR_NO_BIND_INFO:
                errStr = "绑定信息不存在";
                break;
            case OTHER_ERROR_ILLEGAL_ARGUMENT:
                errStr = "参数不合法";
                break;
            case OTHER_ERROR_TIMESTAMP_WRONG:
                errStr = "时间戳错误";
                break;
            case OTHER_ERROR_LOCK_BLE_UPDATE_FAIL:
                errStr = "门锁蓝牙OTA失败";
                break;
            case OTHER_ERROR_LOCK_LATEST_VERSION:
                errStr = "门锁已是最新版本";
                break;
            case OTHER_ERROR_DELETE_KEYPAD_FROM_LOCK:
                errStr = "从门锁删除Keypad失败";
                break;
            case OTHER_ERROR_KEYPAD_LATEST_VERSION:
                errStr = "Keypad已是最新版本";
                break;
            case OTHER_ERROR_KEYPAD_OTA_FAIL:
                errStr = "Keypad蓝牙OTA失败";
                break;
            case OTHER_ERROR_SET_LOCK_STATUS_FAIL:
                errStr = "设置门锁状态失败";
                break;
            case OTHER_ERROR_LOCK_PROCESSING_UNCOMPLETED:
                errStr = "门锁还在处理";
                break;
            case OTHER_ERROR_ADD_PASSWORD_FAIL:
                errStr = "添加密码失败";
                break;
            case OTHER_ERROR_DELETE_KEY_FAIL:
                errStr = "删除密钥失败";
                break;
            case OTHER_ERROR_FREEZE_KEY_FAIL:
                errStr = "冻结密钥失败";
                break;
            case OTHER_ERROR_UNFREEZE_KEY_FAIL:
                errStr = "解冻密钥失败";
                break;
            case OTHER_ERROR_UPDATE_KEY_FAIL:
                errStr = "更新密钥失败";
                break;
            case OTHER_ERROR_PASSWORD_SAME:
                errStr = "密码相似";
                break;
            case OTHER_ERROR_PASSWORD_EXIST:
                errStr = "密码已存在";
                break;
            case OTHER_ERROR_PASSWORD_TIME:
                errStr = "密码开始结束错误";
                break;
            case OTHER_ERROR_PASSWORD_FULL:
                errStr = "门锁密码空间已满";
                break;
            case OTHER_ERROR_PASSWORD_LIST_SYNC:
                errStr = "密码列表同步失败";
                break;
            case OTHER_ERROR_SYNC_VERSION_FROM_LOCK:
                errStr = "从门锁同步版本失败";
                break;
            case OTHER_ERROR_SYNC_VERSION_TO_SERVER:
                errStr = "同步门锁版本到服务器失败";
                break;
            case OTHER_ERROR_SYNC_SET_STATUS_TO_SERVER:
                errStr = "同步设置状态到服务器失败";
                break;
            case OTHER_ERROR_SYNC_LOCK_HISTORY_TO_SERVER:
                errStr = "同步门锁记录到服务器失败";
                break;
            case OTHER_ERROR_LOCK_LOW_BATTERY:
                errStr = "门锁低电";
                break;
            case OTHER_ERROR_BLEKEY_EXPIRE:
                errStr = "蓝牙钥匙不在有效期";
                break;
            case OTHER_ERROR_BLEKEY_FREEZED:
                errStr = "蓝牙钥匙被冻结";
                break;
            case OTHER_ERROR_OTA_FILE_EXCEPTION:
                errStr = "OTA文件异常或不存在";
                break;
            case OTHER_ERROR_RESET_LOCK_TO_SERVER:
                errStr = "门锁重置成功，同步状态到服务器失败";
                break;
            case OTHER_ERROR_OTA_SUCCESS_SYNC_VERSION_FROM_LOCK_FAIL:
                errStr = "固件升级成功，但从门锁同步版本号失败";
                break;
            case OTHER_ERROR_ADD_FP_FAIL:
                errStr = "添加指纹失败";
                break;
            case OTHER_ERROR_DELETE_FP_FAIL:
                errStr = "删除指纹失败";
                break;
            case OTHER_ERROR_FP_ID_OUT_RANGE:
                errStr = "指纹ID超出范围";
                break;
            case OTHER_ERROR_FP_GENERATION_FEATURE_FAIL:
                errStr = "指纹生成特征失败";
                break;
            case OTHER_ERROR_FP_FULL:
                errStr = "指纹库已满";
                break;
            case OTHER_ERROR_FP_EXISTS:
                errStr = "指纹已存在";
                break;
            case OTHER_ERROR_FP_REGIST_TIMEOUT:
                errStr = "指纹注册超时";
                break;
            case OTHER_ERROR_FP_SENSOR_ERROR:
                errStr = "指纹传感器错误";
                break;
            case OTHER_ERROR_FP_SENSOR_BUSY:
                // This is the only message in the switch that ends with a full-width exclamation
                // mark, matching the constant's note.
                errStr = "指纹传感器忙，请抬起手指重试！";
                break;
            case OTHER_ERROR_SYNC_FP_LIST_TO_SERVER_FAIL:
                errStr = "同步指纹列表到服务器失败";
                break;
            case OTHER_ERROR_NOT_IN_ADD_FP_PROCESS:
                errStr = "不在添加指纹过程中";
                break;
            case OTHER_ERROR_CANCEL_ADD_FP:
                errStr = "取消添加指纹";
                break;
            case OTHER_ERROR_FP_TEMPLATE_SAVE_FAIL:
                errStr = "指纹模板保存失败";
                break;
            // The last case covers 3044. A code added after it needs its case here, before the
            // closing brace, or it returns the default text.
            case OTHER_ERROR_LOCK_NOT_SUPPORT:
                errStr = "门锁不支持";
                break;

        }
        // errStr holds either one case's text or the default set at the start, so the result is
        // always a non-null string literal.
        return errStr;
    }


}
