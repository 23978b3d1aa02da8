package com.norbetro.ydblesdk.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads the advertising structures (length, type, data) of a raw scan record.
 */
public class ScanRecordUtil {

    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_MANUFACTURER = 0xFF;

    public static class ScanRecordBean {
        /** The advertised (complete or shortened) name, or null. */
        public String localName;
        /** The manufacturer-specific data after the type byte, or null. */
        public byte[] manufacturerData;
    }

    public static ScanRecordBean parseFromBytes(byte[] scanRecord) {
        ScanRecordBean bean = new ScanRecordBean();
        if (scanRecord == null) {
            return bean;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            // A zero length is the padding after the last structure; a length past the end is cut off.
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int dataLen = len - 1;
            byte[] data = new byte[dataLen];
            System.arraycopy(scanRecord, i + 2, data, 0, dataLen);
            if (type == TYPE_COMPLETE_NAME || (type == TYPE_SHORT_NAME && bean.localName == null)) {
                bean.localName = new String(data, StandardCharsets.UTF_8);
            } else if (type == TYPE_MANUFACTURER) {
                bean.manufacturerData = data;
            }
            i += len + 1;
        }
        return bean;
    }
}
