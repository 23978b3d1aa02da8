package com.norbetro.ydbleapi.stack;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR), the
 * checksum of the lock frames (StackL1 payload CRC, the CRC fields of BleStack's TLV data) and of
 * OTA images. "123456789" gives 0x29B1.
 */
public class CRC16 {

    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            TABLE[i] = crc & 0xFFFF;
        }
    }

    /**
     * CRC of the whole array as a Java short, the type BytesUtilsBE.getShort reads a CRC field
     * back with, so a computed and a received CRC compare equal (0x29B1, or 0xE5CC as -6708).
     * null or empty gives 0xFFFF (-1).
     */
    public static short getCrc(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc = ((crc << 8) ^ TABLE[((crc >> 8) ^ b) & 0xFF]) & 0xFFFF;
            }
        }
        return (short) crc;
    }
}
