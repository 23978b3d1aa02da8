/*
 * Callbacks for lock work: BindCallback reports progress text, an error, or completion with the
 * bound mac, and RequestCallback follows one request through write, ack, response and finish.
 */
package com.valtetro.ydblecore.itf;

public class YDBleCallback {


    public interface BindCallback {

        /**
         * 绑定过程进度
         *
         * @param msg
         */
        void onProgress(String msg);



        void onError(int code, String msg);

        /**
         * 绑定结束
         *
         * @param mac
         */
        void onComplete(String mac);
    }

    /**
     * R is the parsed reply; onReceiveResponse turns it into an LR, the same type onRequestFinish
     * takes.
     */
    public interface RequestCallback<R extends YDBleResponse,LR> {

        /**
         * 数据写入完成（调用BluetoothGatt#writeCharacteristic成功，还没收到返回）
         *
         * @return
         */
        boolean onDataWriteDone();

        /**
         * 收到回复包
         * @param seqId
         * @return
         */
        boolean onReceiveAck(int seqId);
        /**
         * 收到响应时的回调
         *
         * @param response
         * @return
         */
        LR onReceiveResponse(R response);

        void onRequestFinish(LR response);

        void onError(int errCode, String msg);
    }
}
