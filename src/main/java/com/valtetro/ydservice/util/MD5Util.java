/*
 * Computes MD5 digests and renders byte arrays as hex text. The byte-array toMd5 lets the caller
 * choose upper or lower case, and the string toMd5 always gives lowercase. Both pass the digest to
 * a hex helper that writes every byte as exactly two digits.
 */
package com.valtetro.ydservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

    private MD5Util() {
    }

    /**
     * A 16-byte digest becomes 32 hex characters. NoSuchAlgorithmException is rethrown unchecked.
     */
    public static String toMd5(byte[] bytes, boolean isUpperCase) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();
            return toHexString(messageDigest, "", isUpperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] bytes, String separator, boolean isUpperCase) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff"
            // instead of a sign-extended value.
            String str = Integer.toHexString(0xFF & b);
            if (isUpperCase) {
                str = str.toUpperCase(Locale.ENGLISH);
            }
            // Pads small values, e.g. 0x0A gives "a", written as "0a".
            if (str.length() == 1) {
                hexString.append("0");
            }
            // The separator is appended after every byte, including the last one.
            hexString.append(str).append(separator);
        }
        return hexString.toString();
    }

    /**
     * Md5 加密
     * <p>
     * 小写的，而且没有中划线C
     *
     * @param inStr 明文字符串
     * @return md5 加密后的字符串
     */
    public static String toMd5(String inStr) {
        // Returns null for null input or when MD5 is unavailable. The text is encoded with the
        // platform default charset.
        if (inStr == null) return null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(inStr.getBytes());
            byte[] byteArray = md5.digest();
            return toHexString(byteArray, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * byte类型的数据转换成16进制
     */
    private static String toHexString(byte[] byteArray, String separator) {
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte aByteArray : byteArray) {
            // Tests the high nibble. A byte of 0x05 has it clear and gets a leading "0"; -1 (0xFF)
            // has it set and gives "ff".
            if ((0xF0 & aByteArray) > 0) {
                md5StrBuff.append(Integer.toHexString(0xFF & aByteArray));
            } else {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & aByteArray));
            }
            md5StrBuff.append(separator);
        }

        return md5StrBuff.toString();
    }
}
