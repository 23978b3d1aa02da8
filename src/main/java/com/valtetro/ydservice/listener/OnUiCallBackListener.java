package com.valtetro.ydservice.listener;

/**
 * 界面刷新回调监听
 */

public interface OnUiCallBackListener {
    /**
     * 界面刷新回调
     * @param success 是否成功
     * @param result 成功时"result"里的内容,或者返回的错误信息
     */
    void onUiCallback(boolean success, Object result);
}
