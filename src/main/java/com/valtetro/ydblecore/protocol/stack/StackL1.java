/*
 * First framing layer: writes an eight-byte header of magic 0xAB, flag, payload length, payload
 * CRC16 and sequence id, and parses one back into a Result.
 */
package com.valtetro.ydblecore.protocol.stack;

import com.valtetro.ydblecore.protocol.CRC16;
import com.valtetro.ydblecore.utils.ByteUtil;

public class StackL1 {

    public static final int L1_FIELD_MAGIC = 0XAB;
    public static final int L1_HEAD_LENGTH = 8;
    public static int seqId;

    public static byte[] makeHead(byte[] payload) {
        byte[] head = new byte[payload.length + L1_HEAD_LENGTH];
        // magic
        head[0] = (byte) L1_FIELD_MAGIC;
        // flag
        head[1] = 0;
        // length
        System.arraycopy(ByteUtil.shortBytes(payload.length), 0, head, 2, 2);

        // crc
        System.arraycopy(ByteUtil.shortBytes(CRC16.getCrc(payload)), 0, head, 4, 2);

        // seqId
        System.arraycopy(ByteUtil.shortBytes(seqId), 0, head, 6, 2);
        // Static counter shared by all headers built in the process, one step per header.
        seqId++;
        return head;
    }

    /**
     * Expects at least eight bytes. Flag bit 3 marks an ack without payload: flag 0x08 gives
     * (8>>3)&1 = 1, so isAck is set; flag 0x00 keeps bytes from offset 8 on as payload.
     */
    public static Result jiexi(byte[] data) {
        if (data[0] != (byte) L1_FIELD_MAGIC) {
            return null;
        }
        int flag = data[1] & 0xff;
        int seqId = ByteUtil.bytesToInt(data[6], data[7]);

        Result result = new Result();
        result.flag = flag;
        result.seqId = seqId;

        // 无payload
        if ((flag >> 3 & 1) == 1) {
            result.isAck = true;
        } else {
            // 有payload
            result.payload = ByteUtil.sub(data, L1_HEAD_LENGTH, data.length - L1_HEAD_LENGTH);
        }

        return result;
    }

    public static class Result {
        public boolean isAck;
        public int flag;
        public int seqId;
        public byte[] payload;
    }
}
