/*
 * Holds the outcome of checking a server JSON reply, for subclasses that turn the reply into a
 * result of type T through parserJson. checkResponse stores the error number, the message and,
 * when the key is present, the user name in fields. Callers read these afterwards through the
 * getters, so an instance reflects the last response it checked unless the setters overwrite it.
 */
package com.norbetro.valtetro.jsonparser;

import android.text.TextUtils;

import com.norbetro.valtetro.constants.DingError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    protected int mErrorNo;
    protected String mErrorMsg;
    protected String mUserName;

    /**
     * @param response 返回的 JSON 报文
     * @return false: 请求失败 true: 请求成功
     */
    protected boolean checkResponse(String response) {

        // response 是空字符串，则返回错误：1000
        if (TextUtils.isEmpty(response)) {
            mErrorNo = DingError.ERROR_SERVER_RET_NULL_ERR;
            mErrorMsg = DingError.getErrorMsg(DingError.ERROR_SERVER_RET_NULL_ERR);
            return false;
        }

        // 解析 response ，解析失败，则返回错误：1001
        try {
            JSONObject jsonObject = new JSONObject(response);
            mErrorNo = jsonObject.getInt("ErrNo");
            mErrorMsg = jsonObject.getString("ErrMsg");
            if (jsonObject.has("username")){
                mUserName = jsonObject.getString("username");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mErrorNo = DingError.ERROR_SERVER_RET_JSON_ERR;
            mErrorMsg = DingError.getErrorMsg(DingError.ERROR_SERVER_RET_JSON_ERR);
            return false;
        }

        // A well-formed failure still returns false but keeps the server's values. For example,
        // {"ErrNo":5,"ErrMsg":"x"} leaves mErrorNo 5 and mErrorMsg "x" for the caller to read.
        return mErrorNo == DingError.ERROR_SUCCESS;
    }

    /**
     * 根据不同的 JSON 解析结果，返回不同的结果
     *
     * @param response 返回的 JSON 报文
     * @return 解析返回报文的结果
     */
    public abstract T parserJson(String response);

    public void setErrorNo(int errorNo) {
        this.mErrorNo = errorNo;
    }

    public int getErrorNo() {
        return mErrorNo;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }
}
