package com.valtetro.ydservice.listener;

/**
 * 接口请求回调监听
 */

public interface OnRequestCallBackListener {
    /**
     * 接口请求回调
     * @param success 是否成功
     * @param result 成功时"result"里的内容,或者返回的错误信息
     */
    void onRequestCallback(boolean success, Object result, int actionType);
}
