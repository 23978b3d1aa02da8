package com.norbetro.ydblesdk.stack;

/**
 * CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF, no reflection, no final xor) over a byte
 * array, as an unsigned value. The frame header and the security-factor fields carry it as two
 * big-endian bytes. The same CRC as the older SDK's, which computes it.
 */
public class CRC16 {

    public static int getCrc(byte[] data) {
        return com.norbetro.ydbleapi.stack.CRC16.getCrc(data) & 0xFFFF;
    }
}
