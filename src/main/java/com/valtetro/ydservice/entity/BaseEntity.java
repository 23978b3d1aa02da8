package com.valtetro.ydservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Envelope of a v2 API reply: {"success":true|false,"errNo":0,"errMsg":"...","data":...}. Replies
 * with a typed payload extend it and declare their own data; the plain BaseEntity keeps the raw
 * body so getJsonObjectData can read data from it.
 */
public class BaseEntity implements Serializable {
    private boolean success;
    private int errNo;
    private String errMsg;

    private transient String responseBody;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setResponseBodyJSONObject(String responseBody) {
        this.responseBody = responseBody;
    }

    /** The reply's "data" object, or null when the body is not kept or has no object there. */
    public JSONObject getJsonObjectData() {
        if (responseBody == null) {
            return null;
        }
        try {
            return new JSONObject(responseBody).optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }
}
