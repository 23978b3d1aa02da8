/*
 * Numeric error codes and two ways of turning a code into text. Codes from 1000 to 1007 describe
 * client-side failures such as no network, an unreachable server or unparsable JSON. The 3xxx,
 * 4xxx, 5xxx and 15102 values mirror codes returned by the server. getErrorMsg gives short English
 * text for a fixed subset of codes, while getErrorMessage swaps the server's own message for
 * Chinese text on a few codes.
 */
package com.norbetro.valtetro.constants;

public class DingError {
    public static final int ERROR_SUCCESS = 0;
    /**
     * Codes in the 1000 range are assigned on the client for transport and parsing failures, not
     * sent by the server.
     */
    public static final int ERROR_SERVER_RET_NULL_ERR = 1000;
    public static final int ERROR_SERVER_RET_JSON_ERR = 1001;
    public static final int ERROR_NETWORK_INVALID = 1002;
    public static final int ERROR_SERVER_UNREACHABLE = 1003;
    public static final int ERROR_PARAM_INVALID = 1004;
    public static final int ERROR_HTTP_ERROR = 1005;
    public static final int ERROR_SERVER_CONNECT_TIME_OUT = 1006;
    public static final int ERROR_SSL_UNVERIFIED= 1007;

    /**
     * The 4xxx block is not in numeric order; for example 4024 is declared before 4018, and 4021
     * comes last.
     */
    public static final int ERROR_SIGN_NOT_EXIST = 4001;
    public static final int ERROR_USER_EXIST_ALREADY = 4002;
    public static final int ERROR_SYSTEM_ERROR_DB = 4003;
    public static final int ERROR_LOGIN_USER_NOT_EXIST = 4005;
    public static final int ERROR_PWD_WRONG = 4006;
    public static final int ERROR_TOKEN_INVALID = 4007;
    public static final int ERROR_REDIS_FAIL = 4009;
    public static final int ERROR_VERIFY_CODE_WRONG = 4010;
    public static final int ERROR_HAVE_NO_AUTHORIZE= 4011;
    public static final int ERROR_USER_NAME_FORMAT_WRONG= 4012;
    public static final int ERROR_PWD_FORMAT_WRONG= 4013;
    public static final int ERROR_CRYPTO_ERROR = 4014;
    public static final int ERROR_DEVICE_NOT_EXIST = 4015;
    public static final int ERROR_QUOTA_USE_UP = 4024;  //配额已经用完
    public static final int ERROR_LOGIN_OCCUPIED = 4018;
    public static final int ERROR_FUND_NOT_ALLOWED = 4025;  //投资不允许继续
    public static final int ERROR_USER_NOT_EXIST = 4021;      //用户不存在



    public static final int ERROR_HAS_BINDED_BY_OTHER = 5001;  //已经被别的用户绑定
    public static final int ERROR_SN_INVALID = 5002;  //SN不是合法的
    public static final int ERROR_DEVICE_NO_REGISTER= 5003;  //设备没有注册
    public static final int ERROR_DEVICE_STILL_EXIST = 5004;  //冶锁遗留数据，设备存在
    public static final int ERROR_LAST_MASTER = 5005;  //最后一个管理员不能被删除

    /**
     * ERROR_RECORD_NOT_EXIST and ERROR_LOCK_USER_NOT_EXIST are both 5006, so a reply matching one
     * also matches the other. Both cannot appear as labels in the same switch, because that would
     * be a duplicate case.
     */
    public static final int ERROR_RECORD_NOT_EXIST = 5006;  // 删除的用户不存在，删除的密码不存在
    public static final int ERROR_LOCK_USER_NOT_EXIST = 5006;  // 删除的用户不存在
    public static final int ERROR_PERMISSION_LIMITED = 5007;  // 普通用户没有权限
    public static final int ERROR_DEVICE_IS_DELETING = 5008;
    public static final int ERROR_IS_DELETING = 5022;

    public static final int ERROR_BLE_KEY_IS_SETTING = 5014;
    public static final int ERROR_REMOTE_CONNECT_NOT_EXISTS = 3050;
    public static final int ERROR_PWD_OVERFLOW = 5018;  // 密码个数超出限制
    public static final int ERROR_IS_FULL = 5107;
    public static final int ERROR_DIRECT_DELETE_SUCCESS = 5021;  // 绑定的时候，流氓锁直接通过蓝牙删除，后台删除成功
    public static final int ERROR_PWD_NAME_REPAT = 5030;  // 密码名称重复

    public static final int ERROR_OTA_DATA_ERROR = 5012;

    /**
     * The center codes fall outside the 5xxx pattern: 15102, 5041 and 3027.
     */
    public static final int ERROR_CENTER_HAS_BINDED_BY_OTHER = 15102;  //中心已经被别人绑定
    public static final int ERROR_HAS_BINDED = 5041;  //中心已经被自己绑定
    public static final int ERROR_CENTER_SOR_TIME_FAILD = 3027;



    /**
     * Returns English text only for the listed codes and the empty string for any other code. For
     * example, 0 (ERROR_SUCCESS), 1006 (time-out) and 4006 (wrong password) all return "", so
     * callers must not rely on a non-empty result.
     */
    public static String getErrorMsg(int error) {
        String errorMsg = "";
        switch (error) {
            case ERROR_SERVER_RET_NULL_ERR:
                errorMsg = "Server Return Null";
                break;
            case ERROR_SERVER_RET_JSON_ERR:
                errorMsg = "Server Return Invalid Json";
                break;
            case ERROR_NETWORK_INVALID:
                errorMsg = "Network Invalide";
                break;
            case ERROR_SERVER_UNREACHABLE:
                errorMsg = "Server Unreachable";
                break;
            case ERROR_PARAM_INVALID:
                errorMsg = "Parameter Invalid";
                break;
            case ERROR_HTTP_ERROR:
                // The text ends with "ErrorNum " and a trailing space but contains no number
                // itself.
                errorMsg = "Http Response Error, ErrorNum ";
                break;
            case ERROR_SIGN_NOT_EXIST:
                errorMsg = "Sign Not Exist";
                break;
            case ERROR_USER_EXIST_ALREADY:
                errorMsg = "User Exist Already";
                break;
            case ERROR_SYSTEM_ERROR_DB:
                errorMsg = "System Error Db";
                break;
            case ERROR_TOKEN_INVALID:
                errorMsg = "Token Invalid";
                break;
            case ERROR_VERIFY_CODE_WRONG:
                errorMsg = "Verify Code Not Correct";
                break;
            case ERROR_PWD_FORMAT_WRONG:
                errorMsg = "Password Format Not Correct";
                break;
            case ERROR_USER_NAME_FORMAT_WRONG:
                // The user-name format code is reported as a phone number format error.
                errorMsg = "Phone Number Format Not Correct";
                break;
            case ERROR_DEVICE_NOT_EXIST:
                errorMsg = "Device Not Exists";
                break;
            case ERROR_SSL_UNVERIFIED:
                errorMsg = "Ssl Unverified";
                break;
        }
        return errorMsg;
    }

    /**
     * Starts from the server's errMsg and replaces it only for codes 4002, 4003, 4009, 4010, 4013
     * and 4014. Any other code returns errMsg unchanged, including null if null was passed in.
     */
    public static String getErrorMessage(int errorNo, String errMsg) {
        String message = errMsg;
        switch (errorNo){
            case ERROR_USER_EXIST_ALREADY:
                message = "该账号已经被注册";
                break;
            // Falls through, so 4009 and 4010 both give the same verification-code message.
            case ERROR_REDIS_FAIL:
            case ERROR_VERIFY_CODE_WRONG:
                message = "验证码错误，请重试";
                break;
            case ERROR_SYSTEM_ERROR_DB:
                message = "验证码过期，请重新获取";
                break;
            case ERROR_CRYPTO_ERROR:
                message = "请输入正确的验证码";
                break;
            case ERROR_PWD_FORMAT_WRONG:
                message = "为了您的账户安全，设置的密码必须包含大写英文字母、小写英文字母、阿拉伯数字和常用符号（如!@#$%^&,.*_-）中的三种。";
                break;
        }
        return message;
    }



}
