package com.norbetro.ydblesdk.openapi;

import com.norbetro.ydblesdk.bean.BleCenter;

public class YDCallback {
    /**
     * V is the success payload and T the stage type. Where T is Void, onStage can only be given
     * null.
     */
    public interface BleCallback<V, T> {
        /**
         * 成功回调
         * @param result 成功返回的数据
         */
        void onSuccess(V result);
        /**
         * 阶段回调
         * @param t 阶段
         */
        void onStage(T t);
        /**
         * 失败回调
         * @param code 错误码
         * @param error 错误信息
         */
        void onFailure(int code, String error);
    }

    /**
     * Failures come in two forms: onError carries a numeric code, while onWrong carries only a
     * message. Stage progress arrives as an int status with a String progress, not a number.
     */
    public interface CommonCallback<V> {
        /**
         * 成功回调
         * @param result 成功返回的数据
         */
        void onSuccess(V result);
        /**
         * 错误回调
         * @param code 错误码
         * @param error 错误信息
         */
        void onError(int code, String error);
        /**
         * 运行异常回调
         * @param error 异常信息
         */
        void onWrong(String error);
        /**
         * 阶段进度回调
         * @param status 阶段状态
         * @param progress 阶段进度
         */
        void onStage(int status, String progress);
    }

    /**
     * Found centers are delivered one at a time through onCenterFounded rather than as a list.
     */
    public interface BleCenterFoundCallback {
        /**
         * 扫描正式开始回调
         */
        void onScanStart();
        /**
         * 单个Center发现回调
         * @param center Center对象
         */
        void onCenterFounded(BleCenter center);
        /**
         * 扫描正式完成回调
         */
        void onScanStop();
    }

    public interface ClientResponseHandler {

        /**
         * 响应回调
         */
        void response(String response) ;
    }
}
