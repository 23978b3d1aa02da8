/*
 * Builds and parses frames that carry an 8-byte header: a magic byte, a flag byte, a big-endian
 * 16-bit payload length, a CRC16 of the payload, a 16-bit sequence id, and then the payload.
 * constructRequest stamps each frame with a static counter that advances on every call. parseMsg
 * checks the magic byte and then returns a BleAck if the ack bit is set. Otherwise it checks the
 * length and CRC and fills a BleCommand. constructAck builds a header-only frame that parseMsg
 * would read back as an ack.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

public class StackL1 {
    private static final String TAG = "StackL1";
    /**
     * Shared by every request built in the process; it is written into bytes 6-7 and then
     * advanced, so the first request carries 0.
     */
    private static int seqId = 0;
    public static final int L1_MAGIC_NUMBER = 0xab;
    public final static int L1_HEADER_RET_CODE_REQ = 2;
    public final static int L1_HEADER_RET_CODE_ERROR = -1;
    public final static int L1_HEADER_RET_CODE_ACK = 1;
    public final static int L1_HEADER_LENGTH = 8;
    private static final int PAYLOAD_OFFSET = 8;

    public static byte[] constructRequest(byte[] payload) {
        int payloadLen = payload.length;
        int totalLen = payloadLen + L1_HEADER_LENGTH;
        byte[] data = new byte[totalLen];
        data[0] = (byte) L1_MAGIC_NUMBER;
        // 64 leaves bit 3 (value 8) clear, so parseMsg treats this frame as a command, not an ack.
        data[1] = 64;
        byte[] u16Bytes = BytesUtilsBE.shortBytes(payloadLen);
        System.arraycopy(u16Bytes, 0, data, 2, 2);
        int crc = CRC16.getCrc(payload);
        byte[] crcBytes = BytesUtilsBE.shortBytes(crc);
        System.arraycopy(crcBytes, 0, data, 4, 2);
        byte[] seq1Bytes = BytesUtilsBE.shortBytes(seqId);
        System.arraycopy(seq1Bytes, 0, data, 6, 2);
        seqId += 1;
        System.arraycopy(payload, 0, data, PAYLOAD_OFFSET, payloadLen);
        return data;
    }

    public static BleMessage parseMsg(byte[] data) {
        MyLogger.ddLog(TAG).d("StackL1 BleMessage data: " + DingTextUtils.convertToHexString(data));
        BleCommand cmd = null;
        if (data == null || data.length < L1_HEADER_LENGTH) {
            return null;
        }
        int magic = data[0] & 0xff;
        if (magic != L1_MAGIC_NUMBER) {
            MyLogger.ddLog(TAG).w("StackL1 parseMsg magic error: " + magic);
            return null;
        }
        // The ack flag is bit 3 of byte 1; for example, the value 8 written by constructAck yields
        // 1.
        int ack_flag = ((data[1] & 0xff) >> 3) & 0x01;
        int seqId = BytesUtilsBE.getShort(data[6], data[7]);
        // This is the top bit of byte 6, so it is also the high bit of the seqId just read.
        int transport_flag = ((data[6] & 0xff) >> 7) & 0x01;
        MyLogger.ddLog(TAG).d("StackL1 BleMessage seqId: " + seqId + ", ackFlag: " + ack_flag + ", transport_flag: " + transport_flag);
        if (ack_flag == 1) {
            return new BleAck(seqId);
        }
        cmd = new BleCommand();
        int len = BytesUtilsBE.getShort(data[2], data[3]);
        // A payload length of 10 needs at least 18 bytes; any bytes beyond header plus payload are
        // ignored.
        if (data.length - (len + L1_HEADER_LENGTH) < 0) {
            MyLogger.ddLog(TAG).w("StackL1 parseMsg len error, payloadLen len=" + len + ", data len=" + data.length);
            return null;
        }
        byte[] payload = new byte[len];
        System.arraycopy(data, L1_HEADER_LENGTH, payload, 0, len);
        int crcIn = BytesUtilsBE.getShort(data[4], data[5]);
        int crcCalculate = CRC16.getCrc(payload);
        if (crcIn != crcCalculate) {
            MyLogger.ddLog(TAG).w("StackL1 parseMsg crc error, crcIn=" + crcIn + ", crcCalculate=" + crcCalculate);
            // A CRC mismatch returns a command with errorCode 3 and no data instead of null, so
            // callers can tell it apart from a malformed frame.
            cmd.errorCode = 3;
            return cmd;
        }
        cmd.data = payload;
        // This static field is overwritten by every frame that passes the CRC check.
        BleCommand.l1_header_transport_flag = transport_flag;
        cmd.through_data = data;
        cmd.seqId = seqId;
        MyLogger.ddLog(TAG).d("StackL1 cmd.seqId: " + cmd.seqId + ", cmd.msgtype: " + cmd.msgType);
        return cmd;
    }

    public static byte[] constructAck(int seqId, boolean ackOk) {
        // The length and CRC bytes stay zero because an ack carries no payload.
        byte[] data = new byte[8];
        /* 0xab */
        data[0] = (byte) L1_MAGIC_NUMBER;

        /* ack flag */
        data[1] = 8;

        /* seqId */
        byte[] seq1Bytes = BytesUtilsBE.shortBytes(seqId);
        System.arraycopy(seq1Bytes, 0, data, 6, 2);
        return data;
    }
}
