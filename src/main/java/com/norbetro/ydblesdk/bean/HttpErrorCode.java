package com.norbetro.ydblesdk.bean;

/** 与服务器通讯的错误码
 *
 */
public class HttpErrorCode {
    public final static int ERROR_SUCCESS = 0;                     //成功
    public final static int ERROR_NETWORK_INVALID = 1002;          //网络不可用
    public final static int ERROR_SERVER_UNREACHABLE = 1003;       //服务器不可达
    public final static int ERROR_HISTORY_NOT_EXIST = 1004;        //历史记录查找不到
    public final static int ERROR_TOKEN_INVALID = 4001;            //Token 失效
    public final static int ERROR_HAS_BINDED = 4002;               //该锁已被绑定

    /**
     * Key names in the server's JSON reply, matched exactly, so the mixed case of ErrNo and ErrMsg
     * must stay as written.
     */
    public final static String SERVER_RET_CODE = "code";    //服务器REST API 返回的字段
    public final static String SERVER_RET_ERRNO = "ErrNo";  //服务器REST API 返回的字段
    public final static String SERVER_RET_ERRMSG = "ErrMsg";//服务器REST API 返回的字段
}
