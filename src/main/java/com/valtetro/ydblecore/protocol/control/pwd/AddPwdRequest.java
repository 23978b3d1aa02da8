/*
 * Request for command id 0x52 that carries PwdInfo and sends a one-element KLV list through the
 * default protocol stack.
 */
package com.valtetro.ydblecore.protocol.control.pwd;

import com.valtetro.ydblecore.bean.PwdInfo;
import com.valtetro.ydblecore.itf.YDBleCallback;
import com.valtetro.ydblecore.itf.YDBleRequest;
import com.valtetro.ydblecore.itf.YDBleResponse;
import com.valtetro.ydblecore.protocol.KLV;

import java.util.LinkedList;
import java.util.List;

public class AddPwdRequest extends YDBleRequest<PwdInfo, YDBleResponse, YDBleResponse> {

    public AddPwdRequest(PwdInfo data, YDBleCallback.RequestCallback<YDBleResponse, YDBleResponse> callback) {
        super(data, callback);
    }

    /**
     * Runs during the superclass constructor through init, before this class would have its own
     * fields set up.
     */
    @Override
    public List<KLV> getKLVs(PwdInfo pwdInfo) {

        List<KLV> klv = new LinkedList<>();
        klv.add(new KLV());

        return klv;
    }

    /**
     * BleStack.packet passes this id to StackL2.makeHead when the frame is built.
     */
    @Override
    public int getCommandId() {
        return 0x52;
    }

    @Override
    public YDBleResponse parseKLVs(List<KLV> klv) {
        return null;
    }

    @Override
    public String getSendServiceUUID() {
        return "";
    }

    @Override
    public String getSendCharUUID() {
        return "";
    }

    /**
     * Returning false marks writes to this characteristic as expecting a response.
     */
    @Override
    public boolean isWriteWithoutResponse() {
        return false;
    }

    @Override
    public String getReceiveServiceUUID() {
        return "";
    }

    @Override
    public String getReceiveCharUUID() {
        return "";
    }
}
