/*
 * Defines the integer error codes the SDK reports and maps some of them to short English messages.
 * The codes fall into bands: 0 for success, 1000s for transport and request failures, 4000s for
 * account and session failures, and 5000s for device state. A few codes sit outside these bands,
 * such as 3027, 3050 and 15102. getErrorMsg covers only some transport and account codes, so
 * callers must expect an empty string for the rest.
 */
package com.norbetro.ydblesdk.constants;

public class DingError {

    public static final int ERROR_SUCCESS = 0;// 正常

    /**
     * Codes below are not declared in numeric order, so search the whole list for a value before
     * adding a new one.
     */
    public static final int ERROR_SERVER_RET_NULL_ERR = 1000;//请求结果为空
    public static final int ERROR_SERVER_RET_JSON_ERR = 1001;//格式错误
    public static final int ERROR_NETWORK_INVALID = 1002;//网络异常
    public static final int ERROR_SERVER_UNREACHABLE = 1003;//服务器不可达
    public static final int ERROR_PARAM_INVALID = 1004;//参数错误
    public static final int ERROR_HTTP_ERROR = 1005;//Http返回错误

    public static final int ERROR_SERVER_CONNECT_TIME_OUT = 1006;//连接超时
    public static final int ERROR_SSL_UNVERIFIED = 1007;

    public static final int ERROR_SIGN_NOT_EXIST = 4001;// sign不存在
    public static final int ERROR_USER_EXIST_ALREADY = 4002;// 用户名已存在
    public static final int ERROR_SYSTEM_ERROR_DB = 4003;// 系统错误（写入数据库失败）
    public static final int ERROR_LOGIN_USER_NOT_EXIST = 4005;// 用户不存在
    public static final int ERROR_PWD_WRONG = 4006;// 密码错误
    public static final int ERROR_TOKEN_INVALID = 4007;
    public static final int ERROR_REDIS_FAIL = 4009;

    public static final int ERROR_VERIFY_CODE_WRONG = 4010;// 验证码错误
    public static final int ERROR_HAVE_NO_AUTHORIZE = 4011;
    public static final int ERROR_USER_NAME_FORMAT_WRONG = 4012;// 用户名（手机号）格式错误
    public static final int ERROR_PWD_FORMAT_WRONG = 4013;// 密码格式错误
    public static final int ERROR_CRYPTO_ERROR = 4014;

    public static final int ERROR_DEVICE_NOT_EXIST = 4015;// deviceNo 不存在
    public static final int ERROR_LOGIN_OCCUPIED = 4018;// 用户被占用
    public static final int ERROR_QUOTA_USE_UP = 4024;
    public static final int ERROR_FUND_NOT_ALLOWED = 4025;

    /**
     * Declared after 4024 and 4025. It is a different value from ERROR_LOGIN_USER_NOT_EXIST
     * (4005), and neither has a message in getErrorMsg.
     */
    public static final int ERROR_USER_NOT_EXIST = 4021;

    public static final int ERROR_SN_INVALID = 5002;
    public static final int ERROR_DEVICE_NO_REGISTER = 5003;
    public static final int ERROR_DEVICE_STILL_EXIST = 5004;
    public static final int ERROR_LOCK_USER_NOT_EXIST = 5006;// 锁内用户不存在
    /**
     * Same value as ERROR_LOCK_USER_NOT_EXIST, so the two constants are interchangeable at
     * runtime, and a switch can hold a case for only one of them.
     */
    public static final int ERROR_RECORD_NOT_EXIST = 5006;// 记录不存在，等同指纹用户不存在
    public static final int ERROR_PERMISSION_LIMITED = 5007;//  权限不足
    public static final int ERROR_DEVICE_IS_DELETING = 5008;//装置删除中
    public static final int ERROR_DIRECT_DELETE_SUCCESS = 5021;//  删除成功
    public static final int ERROR_OTA_DATA_ERROR = 5012;//  Ota升级失败
    public static final int ERROR_IS_DELETING = 5022;
    public static final int ERROR_PWD_OVERFLOW = 5018;//  密码个数超过限制
    public static final int ERROR_BLE_KEY_IS_SETTING = 5014;
    public static final int ERROR_PWD_NAME_REPAT = 5030;//  密码名称重复

    public static final int ERROR_LAST_MASTER = 5005;// 最后一个管理员

    public static final int ERROR_HAS_BINDED_BY_OTHER = 5001;// 设备已经被绑定

    public static final int ERROR_CENTER_SOR_TIME_FAILD = 3027;
    /**
     * This five-digit code lies outside the four-digit bands, so a caller that matches on a range
     * such as 5000 to 5999 will not catch it.
     */
    public static final int ERROR_CENTER_HAS_BINDED_BY_OTHER = 15102;

    public static final int ERROR_REMOTE_CONNECT_NOT_EXISTS = 3050;

    public static final int ERROR_HAS_BINDED = 5041;

    public static final int ERROR_IS_FULL = 5107;


    /**
     * 获取 错误原因
     */
    public static String getErrorMsg(int errorNum) {
        // Starts empty, so any code without a case returns "" rather than null. This includes
        // ERROR_SUCCESS and every 3000, 5000 and 15000-range code.
        String message = "";
        // Example: getErrorMsg(1004) returns "Parameter Invalid". getErrorMsg(1006) returns ""
        // because ERROR_SERVER_CONNECT_TIME_OUT has no case, and 4005, 4006 and 4018 return "" the
        // same way.
        switch (errorNum) {

            // 服务器错误
            case ERROR_SERVER_RET_NULL_ERR:
                message = "Server Return Null";
                break;
            case ERROR_SERVER_RET_JSON_ERR:
                message = "Server Return Invalid Json";
                break;
            case ERROR_NETWORK_INVALID:
                message = "Network Invalide";
                break;
            case ERROR_SERVER_UNREACHABLE:
                message = "Server Unreachable";
                break;
            // 1007 is handled with the server errors here, while its neighbour 1006, the connect
            // timeout, falls through to the empty default.
            case ERROR_SSL_UNVERIFIED:
                message = "Ssl Unverified";
                break;


            case ERROR_PARAM_INVALID:
                message = "Parameter Invalid";
                break;
            case ERROR_HTTP_ERROR:
                message = "Http Response Error, ErrorNum ";
                break;


            // 用户相关
            case ERROR_DEVICE_NOT_EXIST:
                message = "Device Not Exists";
                break;
            case ERROR_SIGN_NOT_EXIST:
                message = "Sign Not Exist";
                break;
            case ERROR_USER_EXIST_ALREADY:
                message = "User Exist Already";
                break;
            case ERROR_SYSTEM_ERROR_DB:
                message = "System Error Db";
                break;
            case ERROR_TOKEN_INVALID:
                message = "Token Invalid";
                break;
            case ERROR_USER_NAME_FORMAT_WRONG:
                message = "Phone Number Format Not Correct";
                break;
            case ERROR_PWD_FORMAT_WRONG:
                message = "Password Format Not Correct";
                break;
            case ERROR_VERIFY_CODE_WRONG:
                message = "Verify Code Not Correct";
                break;
        }
        return message;
    }
}
