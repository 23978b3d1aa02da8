package com.norbetro.ydbleapi.stack;

/**
 * Ack frame of the lock (L1 flag bit 3 set) for the request with the given sequence id.
 */
public class BleAck extends BleMessage {

    public BleAck() {
        msgType = MSG_TYPE_ACK;
    }

    public BleAck(int seqId) {
        super(seqId);
        msgType = MSG_TYPE_ACK;
    }
}
