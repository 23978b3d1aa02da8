/*
 * Singleton ProtocolStack with two framing layers: packet wraps StackL2's command head and KLV
 * payload in a StackL1 head, and unpack parses the StackL1 header, hands its payload to StackL2
 * and copies both results into a YDBleResponse.
 */
package com.valtetro.ydblecore.protocol.stack;

import com.valtetro.ydblecore.itf.ProtocolStack;
import com.valtetro.ydblecore.itf.YDBleResponse;
import com.valtetro.ydblecore.protocol.KLV;
import com.valtetro.ydblecore.utils.ByteUtil;

import java.util.List;

public class BleStack implements ProtocolStack {

    private BleStack() {
    }

    public static BleStack getInstance() {
        return BleStackHolder.sInstance;
    }


    @Override
    public byte[] packet(int commandId, List<KLV> klvs) {
        byte[] payload = StackL2.makePayLoad(klvs);
        byte[] sendData = ByteUtil.concat(StackL2.makeHead(commandId), payload);
        sendData = ByteUtil.concat(StackL1.makeHead(sendData), sendData);
        return sendData;
    }

    @Override
    public YDBleResponse unpack(byte[] data) {
        StackL1.Result rl1 = StackL1.jiexi(data);
        if (rl1 == null) {
            return null;
        }
        StackL2.Result rl2 = StackL2.jiexi(rl1.payload);

        YDBleResponse response = new YDBleResponse();
        response.isAck = rl1.isAck;
        response.ackSeqId = rl1.seqId;
        response.commandId = rl2.commandId;
        response.klvs = rl2.klvs;
        // rawData is the caller's array itself; from receiveData that is the request's whole
        // 500-byte buffer.
        response.rawData = data;

        return response;
    }

    /**
     * Holder idiom: the instance is created thread-safely on the first getInstance call.
     */
    private static class BleStackHolder {

        static BleStack sInstance = new BleStack();
    }
}
