/*
 * Sends YDBleRequest objects over BLE, allowing one running request per send service and
 * characteristic pair, and routes notification data back to the request running on that pair.
 * executeRequest applies the rule for the request type and connects first if needed. It then
 * records the request in runningRequestSet, enables notification on the receive characteristic and
 * writes the payload in mtu-sized chunks through sendBleData. The listener assembles notifications
 * into a YDBleResponse and handleCompleteData decides whether the request is done. releaseRequest
 * and handleRequestOnError clear the running entry, report to the callback and may start the
 * request queued on the same key.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.valtetro.ydblecore.constants.BleConst;
import com.valtetro.ydblecore.itf.BaseBleCallback;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IYDBaseBleDevice;
import com.valtetro.ydblecore.itf.YDBleRequest;
import com.valtetro.ydblecore.itf.YDBleResponse;
import com.valtetro.ydblecore.utils.ByteUtil;
import com.valtetro.ydblecore.utils.MyLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 在BaseBleDevice之上按服务特征管理YDBleRequest的发送与响应
 */
public class YDBaseBleDevice extends BaseBleDevice implements IYDBaseBleDevice {

    /**
     * 已发送为发送到特征的请求
     */
    private Map<String, YDBleRequest> runningRequestSet = new HashMap<>();

    /**
     * 等待发送队列，存放相同服务特征正在执行时排队的BleRequest
     */
    private Map<String, YDBleRequest> waitingRequestSet = new HashMap<>();


    public YDBaseBleDevice(Context context,BluetoothDevice device) {
        super(context,device);
        // Field initializers run once super() returns, so listener is already assigned when it is
        // registered here.
        setCharChangeListener(listener);
    }

    /**
     * 发送请求，如果未连接则尝试连接后发送
     * @param request
     */
    @Override
    public void executeRequest(final YDBleRequest request) {
        // Keying by send service and send characteristic lets requests on different
        // characteristics run side by side, while requests on the same pair compete for one
        // running slot.
        final String requestKey = YDBleRequest.toMapKey(request.getSendServiceUUID(), request.getSendCharUUID());
        /**
         * 处理并发的请求的规则
         * 按发送的服务UUID，特征UUID区分请求
         */
        if(request.type == YDBleRequest.REQUEST_TYPE_FORCE){
            /**
             * 立即执行的指令，不排队，如有正在执行指令，直接取消
             */
            YDBleRequest cancleRequest = null;
            // A FORCE request drops the running request on its key with no callback to it, then
            // falls through and takes the running slot itself; a request already waiting on the
            // key stays queued.
            if(runningRequestSet.containsKey(requestKey)){
                cancleRequest = runningRequestSet.get(requestKey);
            }
            if(cancleRequest != null){
                //由于是立即执行的特征，可以直接取消掉正在执行的指令
                releaseRequest(cancleRequest,ReleaseReqeustType.FORCE,null);
            }
        }else if(request.type == YDBleRequest.REQUEST_TYPE_WAIT){
            /**
             * 可排队的YDBleRequest如果遇到相同服务特征的请求正在执行，则进入等待队列；
             * 如果已有一个排队的指令，则返回错误
             */
            if(runningRequestSet.containsKey(requestKey)){
                // With one request running and one waiting, a third WAIT request fails with
                // ON_GOING; because it was never running, handleRequestOnError leaves the queued
                // request alone.
                if(waitingRequestSet.containsKey(requestKey)){
                    //最多只允许相同服务特征存在两个YDBleRequest
                    handleRequestOnError(request,BleConst.BleErrCode.ON_GOING,"还有相同服务特征的YDBleRequest在执行和等待,CommandId:0x"+ByteUtil.byteToHex(request.getCommandId()));
                    return;
                }else{
                    // The queued request starts later, when the running request on the same key
                    // completes or fails.
                    waitingRequestSet.put(requestKey,request);
                    return;
                }
            }

        }else{
            /**
             * 遇到相同服务特征正在执行的YDBleRequest时，未发送或发送未超过20秒则新请求失败；
             * 否则原执行的YDBleRequest超时，并执行新的YDBleRequest
             */
            YDBleRequest timeoutRequest = null;
            if(runningRequestSet.containsKey(requestKey)){
                timeoutRequest = runningRequestSet.get(requestKey);
                // Any other type fails while the running request has sendTime -1 or was sent at
                // most 20000 ms ago; for example, sent at t=0 and a new request at t=25000 gives
                // 25000 > 20000, so the old one is timed out and the new one goes on.
                if(timeoutRequest.sendTime == -1 || (System.currentTimeMillis() - timeoutRequest.sendTime) <= 20000){
                    handleRequestOnError(request,BleConst.BleErrCode.ON_GOING,"还有相同服务特征的YDBleRequest在执行,CommandId:0x"+ ByteUtil.byteToHex(timeoutRequest.getCommandId()));
                    return;
                }
            }
            if(timeoutRequest != null){
                // The older request receives a TIME_OUT error through releaseRequest, and its slot
                // is freed for the new one.
                runningRequestSet.values().remove(timeoutRequest);
                releaseRequest(timeoutRequest,ReleaseReqeustType.TIMEOUT,null);//相同请求且超过20秒
            }
        }

        // Only a connected device takes the request now; otherwise it is resubmitted after connect
        // succeeds, so the type rules above are applied again at that moment.
        if(getConnectionState() == BluetoothProfile.STATE_CONNECTED){

            // The request is marked running before notification is enabled, so a reply that
            // follows the first write can already be matched by the listener.
            runningRequestSet.put(requestKey,request);
            //先开启通知，成功后再发送BLE数据
            setNotify(request.getReceiveServiceUUID(), request.getReceiveCharUUID(), new BaseBleCallback.SetNotifyCallback() {
                @Override
                public void onSuccess(Void data) {
                    sendBleData(request);
                }
                @Override
                public void onFailure(int errCode, String errMsg) {
                    handleRequestOnError(request,errCode,errMsg);
                }
            });
        }else{
            connect(new BaseBleCallback.ConnectCallback() {
                @Override
                public void onSuccess(Integer reason) {
                    executeRequest(request);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // A failed connect only reports the error, since the request was never put in
                    // runningRequestSet and so no queued request is started.
                    handleRequestOnError(request,errCode,errMsg);
                }
            });
        }


    }


    /**
     * Notifications are looked up by the notifying service and characteristic, so data reaches
     * only the running request whose send key equals that pair; data for any other pair is
     * ignored.
     */
    private BaseBleListener.CharChangeListener listener = new BaseBleListener.CharChangeListener() {
        @Override
        public void onValueChange(String service, String character, byte[] data) {
            if(runningRequestSet.containsKey(YDBleRequest.toMapKey(service,character))){
                YDBleRequest request = runningRequestSet.get(YDBleRequest.toMapKey(service,character));
                // receiveData returns null until the fragments received so far form a complete
                // response, so one response may span several notification callbacks.
                YDBleResponse completeResponse = request.receiveData(request,data);
                if(completeResponse == null){
                    //数据尚未接收完整，继续等待通知回调包，合并出完整的数据
                }else{
                    //表示有完整的YDBleResponse数据接收到了
                    handleCompleteData(completeResponse,request);
                }

            }else{
                //接收数据无效
            }
        }
    };

    /**
     * A request ends when its callback accepts the ACK sequence id, or when it turns the parsed
     * KLVs into a non-null entity; an ACK the callback refuses is parsed like a normal response,
     * and a null entity keeps the request running for more data.
     */
    private void handleCompleteData(YDBleResponse completeResponse, YDBleRequest request){
        if(completeResponse.isAck){
            //判断ACK是当前正在等待的请求的ACK
            if(request.callback.onReceiveAck(completeResponse.ackSeqId)){
                releaseRequest(request,ReleaseReqeustType.COMPLETE,null);
                return;
            }
        }
        Object responseEntity = request.callback.onReceiveResponse(request.parseKLVs(completeResponse.klvs));
        if(responseEntity != null){
            releaseRequest(request,ReleaseReqeustType.COMPLETE,responseEntity);
        }
    }

    /**
     * Each successful write calls back in for the next chunk; a 50-byte buffer with mtu 20 is
     * written as 20, 20 and 10 bytes, then a fourth call finds nothing left and calls
     * onDataWriteDone.
     */
    private void sendBleData(final YDBleRequest bleRequest){
        if(bleRequest.sendDataOffset == 0){
            MyLogger.ddLog("BaseBleDevice").i("sendBleData 开始发送数据, 整包数据:"+ByteUtil.bytesToHex(bleRequest.sendDataBuffer));
        }
        int remain = bleRequest.sendDataBuffer.length - bleRequest.sendDataOffset;
        if(remain >0){
            int sendDataSize = remain > bleRequest.mtu ? bleRequest.mtu : remain;
            byte[] sendData = new byte[sendDataSize];
            System.arraycopy(bleRequest.sendDataBuffer,bleRequest.sendDataOffset,sendData,0,sendDataSize);
            // Advancing the offset before the write makes the success callback resume at the next
            // chunk instead of resending this one.
            bleRequest.sendDataOffset += sendDataSize;
            writeChar(bleRequest.getSendServiceUUID(),bleRequest.getSendCharUUID(), sendData, bleRequest.isWriteWithoutResponse(), new BaseBleCallback.CharWriteCallback() {
                @Override
                public void onSuccess(Void data) {
                    //发送成功
                    sendBleData(bleRequest);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // A failed write ends the chunk chain and frees the key for any waiting
                    // request.
                    handleRequestOnError(bleRequest,errCode,errMsg);
                }
            });
        }else{
            //数据发送完成
            bleRequest.callback.onDataWriteDone();
        }
    }


    /**
     * 释放已发送的YDBleRequest
     * @param request
     * @param type
     * @param responseEntity
     */
    private void releaseRequest(YDBleRequest request,ReleaseReqeustType type,Object responseEntity){
        /**
         * 释放执行的YDBleRequest
         * 命令完成:返回onRequestFinish()
         * 命令超时返回onError()
         * 强制释放不回调
         */
        runningRequestSet.values().remove(request);

        // Only completion starts the request waiting on the same key; TIMEOUT only reports an
        // error, and FORCE neither calls back nor dequeues.
        if(type == ReleaseReqeustType.COMPLETE){
            request.callback.onRequestFinish(responseEntity);
            YDBleRequest nextRequest = waitingRequestSet.remove(YDBleRequest.toMapKey(request.getSendServiceUUID(), request.getSendCharUUID()));
            if(nextRequest != null){
                executeRequest(nextRequest);
            }
        }else if(type == ReleaseReqeustType.FORCE){

        }else if(type == ReleaseReqeustType.TIMEOUT){
            request.callback.onError(BleConst.BleErrCode.TIME_OUT,"请求超时-被替");
        }
    }

    private void handleRequestOnError(YDBleRequest request,int errCode, String errMsg){
        // values().remove drops the entry holding this request and tells whether it was running;
        // the queued request starts only in that case, so rejecting a new request never starts
        // another.
        boolean wasRunning = request != null && runningRequestSet.values().remove(request);
        if(request != null && request.callback != null){
            request.callback.onError(errCode,errMsg);
        }
        if(wasRunning){
            YDBleRequest nextRequest = waitingRequestSet.remove(YDBleRequest.toMapKey(request.getSendServiceUUID(), request.getSendCharUUID()));
            if(nextRequest != null){
                executeRequest(nextRequest);
            }
        }
    }

    /**
     * Chooses which callback releaseRequest makes and whether it starts the waiting request.
     */
    enum ReleaseReqeustType{
        //请求完成
        COMPLETE,
        //超时
        TIMEOUT,
        //强制释放
        FORCE
    }

}
