/*
 * Defines numeric error codes and turns them into text. The codes fall in ranges: 0 for success,
 * 1000 to 1007, a 4000 range, a 5000 range, and a few 3000 and 15000 values. getErrorMsg gives
 * English text for a fixed subset and an empty string for any other code. getErrorMessage gives
 * Chinese text for four codes and otherwise hands back the message the caller passed in. The two
 * lookups cover different codes and can give unrelated text for the same one, as with 4003.
 */
package com.valtetro.ydservice.constants;

/**
 * 服务器错误码
 *
 */

public class DingError {

    public static final int ERROR_SUCCESS = 0;

    public static final int ERROR_SERVER_RET_NULL_ERR = 1000;
    public static final int ERROR_SERVER_RET_JSON_ERR = 1001;
    public static final int ERROR_NETWORK_INVALID = 1002;
    public static final int ERROR_SERVER_UNREACHABLE = 1003;
    public static final int ERROR_PARAM_INVALID = 1004;
    public static final int ERROR_HTTP_ERROR = 1005;

    public static final int ERROR_SERVER_CONNECT_TIME_OUT = 1006;
    public static final int ERROR_SSL_UNVERIFIED = 1007;

    /**
     * The 4000-range codes are not in numeric order, and some numbers repeat, so search the whole
     * class before reusing a number.
     */
    public static final int ERROR_SIGN_NOT_EXIST = 4001;
    public static final int ERROR_USER_EXIST_ALREADY = 4002;
    public static final int ERROR_SYSTEM_ERROR_DB = 4003;

    public static final int ERROR_TOKEN_INVALID = 4007;

    public static final int ERROR_VERIFY_CODE_WRONG = 4010;

    public static final int ERROR_REDIS_FAIL = 4009;

    public static final int ERROR_DEVICE_NOT_EXIST = 4015;
    public static final  int ERROR_HAVE_NO_AUTHORIZE = 4011;
    public static final int ERROR_LOGIN_OCCUPIED = 4018;
    public static final int ERROR_USER_NAME_FORMAT_WRONG = 4012;
    public static final int ERROR_PWD_FORMAT_WRONG = 4013;
    public static final int ERROR_CRYPTO_ERROR = 4014;

    public static final int ERROR_DEVICE_NO_REGISTER = 5003;
    public static final int ERROR_HAS_BINDED_BY_OTHER = 5001;
    public static final int ERROR_SN_INVALID = 5002;
    public static final int ERROR_DEVICE_STILL_EXIST = 5004;
    public static final int ERROR_LAST_MASTER = 5005;
    /**
     * ERROR_RECORD_NOT_EXIST and ERROR_LOCK_USER_NOT_EXIST share 5006, so a reply of 5006 cannot
     * tell them apart, and one switch cannot list both, because duplicate case labels do not
     * compile.
     */
    public static final int ERROR_RECORD_NOT_EXIST = 5006;
    public static final int ERROR_LOCK_USER_NOT_EXIST = 5006;
    public static final int ERROR_OTA_DATA_ERROR = 5012;
    public static final int ERROR_BLE_KEY_IS_SETTING = 5014;
    public static final int ERROR_PERMISSION_LIMITED = 5007;
    public static final int ERROR_DEVICE_IS_DELETING = 5008;
    public static final int ERROR_IS_DELETING = 5022;
    public static final int ERROR_PWD_OVERFLOW = 5018;

    public static final int ERROR_PWD_NAME_REPAT = 5030;

    public static final int ERROR_IS_FULL = 5107;

    public static final int ERROR_HAS_BINDED = 5041;
    public static final int ERROR_USER_NOT_EXIST = 4021;
    public static final int ERROR_LOGIN_USER_NOT_EXIST = 4005;
    public static final int ERROR_PWD_WRONG = 4006;


    public static final int ERROR_DIRECT_DELETE_SUCCESS = 5021;

   public static final int ERROR_CENTER_HAS_BINDED_BY_OTHER = 15102;

    public static final int ERROR_QUOTA_USE_UP = 4024;
    public static final int ERROR_FUND_NOT_ALLOWED = 4025;

   public static final int ERROR_CENTER_SOR_TIME_FAILD=3027;

   public static final int ERROR_REMOTE_CONNECT_NOT_EXISTS=3050;


   /**
    * Looks the code up in a switch over a subset of the 1000 and 4000 ranges and returns fixed
    * English text; it never consults the server's own message.
    */
   public static String getErrorMsg(int errNum){

       // The empty starting value is what any code without a case returns, such as
       // ERROR_SERVER_CONNECT_TIME_OUT (1006) or any code in the 5000 range, so the result is
       // never null.
       String errMsg = "";
       switch (errNum) {
            // This case returns at once instead of breaking, which gives the same result as
            // assigning and reaching the final return.
            case ERROR_SSL_UNVERIFIED:
                return  "Ssl Unverified";
           case ERROR_SERVER_RET_NULL_ERR:
               errMsg = "Server Return Null";
               break;
           case ERROR_SERVER_RET_JSON_ERR:
               errMsg = "Server Return Invalid Json";
               break;
           case ERROR_NETWORK_INVALID:
               errMsg = "Network Invalide";
               break;
           case ERROR_SERVER_UNREACHABLE:
               errMsg = "Server Unreachable";
               break;
           case ERROR_PARAM_INVALID:
               errMsg = "Parameter Invalid";
               break;
           case ERROR_HTTP_ERROR:
               // The text ends with "ErrorNum " and a trailing space, and this method adds no
               // number after it.
               errMsg = "Http Response Error, ErrorNum ";
               break;

           case ERROR_SIGN_NOT_EXIST:
               errMsg = "Sign Not Exist";
               break;
           case ERROR_USER_EXIST_ALREADY:
               errMsg = "User Exist Already";
               break;
           case ERROR_SYSTEM_ERROR_DB:
               errMsg = "System Error Db";
               break;

           case ERROR_TOKEN_INVALID:
               errMsg = "Token Invalid";
               break;
           case ERROR_VERIFY_CODE_WRONG:
               errMsg = "Verify Code Not Correct";
               break;
           // Example: getErrorMsg(4012) returns "Phone Number Format Not Correct", even though the
           // constant's name speaks of a user name.
           case ERROR_USER_NAME_FORMAT_WRONG:
               errMsg = "Phone Number Format Not Correct";
               break;
           case ERROR_PWD_FORMAT_WRONG:
               errMsg = "Password Format Not Correct";
               break;
           case ERROR_DEVICE_NOT_EXIST:
               errMsg = "Device Not Exists";
               break;
       }
        return errMsg;
    }


    /**
     * Replaces errorMessage with fixed Chinese text for four codes and otherwise returns it
     * unchanged, so the caller's message acts as the fallback.
     */
    public  static String getErrorMessage(int errNum,String errorMessage){
        // Codes without a case leave the argument untouched, null included; for example,
        // getErrorMessage(4007, "x") returns "x", because token errors have no case here.
        switch (errNum) {
            // Code 4014 is shown as a prompt to enter the correct verification code.
            case DingError.ERROR_CRYPTO_ERROR:
                errorMessage = "请输入正确的验证码";
                break;
            case DingError.ERROR_USER_EXIST_ALREADY:
                errorMessage = "该账号已经被注册";
                break;
            case DingError.ERROR_PWD_FORMAT_WRONG:
                // The password rule asks for three of four kinds: upper-case letters, lower-case
                // letters, digits and the listed symbols.
                errorMessage = "为了您的账户安全，设置的密码必须包含大写英文字母、小写英文字母、阿拉伯数字和常用符号（如!@#$%^&,.*_-）中的三种。";
                break;
            // Here 4003 is shown as an expired-verification-code prompt, while getErrorMsg names
            // the same code "System Error Db".
            case DingError.ERROR_SYSTEM_ERROR_DB:
                errorMessage = "验证码过期，请重新获取";
                break;
        }
        return errorMessage;
    }
}
