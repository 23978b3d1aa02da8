package com.norbetro.ydblesdk.stack;

/**
 * CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF, no reflection, no final xor) over a byte
 * array. The frame header and the security-factor fields carry it as two big-endian bytes.
 */
public class CRC16 {

    public static int getCrc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
