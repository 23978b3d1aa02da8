/*
 * Lock product on YDBaseLock whose addPassword sends an AddPwdRequest through executeRequest, with
 * a typed adapter forwarding each request event to the caller's raw callback.
 */
package com.valtetro.ydblecore.product;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valtetro.ydblecore.bean.FpInfo;
import com.valtetro.ydblecore.bean.PwdInfo;
import com.valtetro.ydblecore.coreImpl.YDBaseLock;
import com.valtetro.ydblecore.itf.YDBleCallback;
import com.valtetro.ydblecore.itf.YDBleResponse;
import com.valtetro.ydblecore.protocol.control.pwd.AddPwdRequest;

public class Lock_T2 extends YDBaseLock {

    public Lock_T2(Context context, BluetoothDevice device) {
        super(context, device);
    }




    @Override
    public void getHistoryList(YDBleCallback.RequestCallback callback) {

    }

    /**
     * The adapter dereferences callback on every event, so it must be non-null, and the
     * AddPwdRequest frame is already packed when its constructor returns, before executeRequest
     * sees it.
     */
    @Override
    public void addPassword(PwdInfo pwdInfo, YDBleCallback.RequestCallback callback) {
        executeRequest(new AddPwdRequest(pwdInfo, new YDBleCallback.RequestCallback<YDBleResponse,YDBleResponse>() {
            @Override
            public boolean onDataWriteDone() {
                return callback.onDataWriteDone();
            }

            @Override
            public boolean onReceiveAck(int seqId) {
                return callback.onReceiveAck(seqId);
            }

            @Override
            public YDBleResponse onReceiveResponse(YDBleResponse response) {
                // The caller's onReceiveResponse must return a YDBleResponse or null; any other
                // object fails this cast with ClassCastException.
                return (YDBleResponse) callback.onReceiveResponse(response);
            }

            @Override
            public void onRequestFinish(YDBleResponse response) {
                callback.onRequestFinish(response);
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.onError(errCode, msg);
            }
        }));
    }

    @Override
    public void addFingerPrint(FpInfo fpInfo, YDBleCallback.RequestCallback callback) {

    }

    @Override
    public void getPasswordList(YDBleCallback.RequestCallback callback) {

    }


}
