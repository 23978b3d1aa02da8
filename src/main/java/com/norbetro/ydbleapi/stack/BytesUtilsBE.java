package com.norbetro.ydbleapi.stack;

import java.util.Locale;

/**
 * Big-endian byte helpers of the lock protocol.
 */
public class BytesUtilsBE {

    /** Low 16 bits of value as 2 bytes, high byte first. */
    public static byte[] shortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Low 8 bits of value as a single byte. */
    public static byte[] shortBytes1(int value) {
        return new byte[]{(byte) value};
    }

    /** value as 4 bytes, high byte first. */
    public static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Low 32 bits of value (e.g. a UTC time in seconds) as 4 bytes, high byte first. */
    public static byte[] long2Bytes(long value) {
        return intBytes((int) value);
    }

    /**
     * The two bytes, high byte first, as a Java short: values above 0x7FFF come out negative.
     */
    public static short getShort(byte high, byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /** All bytes of data as one unsigned number, high byte first (1 to 4 bytes). */
    public static int byteInt(byte[] data) {
        int value = 0;
        if (data == null) {
            return 0;
        }
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Unsigned value of one byte. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /** 4 bytes at data[offset], high byte first. */
    public static int bytesToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * The bytes of data as one number: little-endian (first byte lowest) when littleEndian is true,
     * otherwise big-endian.
     */
    public static int getInt(byte[] data, boolean littleEndian) {
        int value = 0;
        if (littleEndian) {
            for (int i = data.length - 1; i >= 0; i--) {
                value = (value << 8) | (data[i] & 0xFF);
            }
        } else {
            for (byte b : data) {
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    /** Upper-case hex, two digits per byte, no separators ("D9D90A"); null gives "". */
    public static String bytes2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Upper-case hex bytes separated by one space ("D9 D9 0A"); null gives "". */
    public static String byte2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.ENGLISH, "%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes of a hex string (either case, spaces ignored); null or empty gives an empty array. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.replace(" ", "");
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return out;
    }

    /** Same as hexStringToBytes. */
    public static byte[] hexString2Bytes(String hex) {
        return hexStringToBytes(hex);
    }

    /** The arrays one after another; null arrays are skipped. */
    public static byte[] mergeArray(byte[]... arrays) {
        int len = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                len += a.length;
            }
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, out, pos, a.length);
                pos += a.length;
            }
        }
        return out;
    }
}
