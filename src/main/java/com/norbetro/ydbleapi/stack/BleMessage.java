package com.norbetro.ydbleapi.stack;

/**
 * One message read from the lock: an ack (msgType 1) or a command (msgType 2).
 */
public abstract class BleMessage {
    public final static int MSG_TYPE_ACK = 0x1;
    public final static int MSG_TYPE_CMD = 0x2;
    public final static int ERROR_CODE_CRC_ERROR = 0x3;

    public int seqId;
    public int msgType;
    /**
     * 0 when the frame was read intact; ERROR_CODE_CRC_ERROR when its payload CRC did not match.
     */
    public int errorCode;

    public BleMessage() {
    }

    public BleMessage(int seqId) {
        this.seqId = seqId;
    }
}
