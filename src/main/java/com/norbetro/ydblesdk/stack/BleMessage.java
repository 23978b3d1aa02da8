/*
 * Common fields for protocol messages; BleCommand sets msgType to MSG_TYPE_CMD in both
 * constructors.
 */
package com.norbetro.ydblesdk.stack;

public abstract class BleMessage {
    public final static int MSG_TYPE_ACK = 0x1;
    public final static int MSG_TYPE_CMD = 0x2;
    public int seqId;
    public int msgType;
    public int errorCode;
    public final static int ERROR_CODE_CRC_ERROR = 0x3;

    public BleMessage(int seqId) {
        this.seqId = seqId;
    }

    public BleMessage() {
    }
}
