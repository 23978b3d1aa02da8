package com.valtetro.ydblecore.protocol;

/**
 * The frame CRC of the BLE core: the same CRC-16 as the SDK's stack
 * (com.norbetro.ydblesdk.stack.CRC16).
 */
public class CRC16 {

    public static int getCrc(byte[] data) {
        return com.norbetro.ydblesdk.stack.CRC16.getCrc(data);
    }
}
