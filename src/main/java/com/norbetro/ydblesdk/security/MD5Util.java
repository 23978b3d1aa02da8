/*
 * Computes MD5 digests and renders byte arrays as two-digit hex strings, optionally uppercase and
 * separated.
 */
package com.norbetro.ydblesdk.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

    private MD5Util() {
    }

    /**
     * The digest is 16 bytes, so the result is always 32 hex characters.
     */
    public static String toMd5(byte[] bytes, boolean toUpperCase) {
        try {
            MessageDigest algorithm =MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();
            return toHexString(messageDigest, "", toUpperCase);
        } catch (NoSuchAlgorithmException nsae) {
            // MD5 is a standard JCA algorithm; a missing provider surfaces unchecked.
            throw new RuntimeException(nsae);
        }
    }

    public static String toHexString(byte[] bytes, String separator, boolean toUpperCase) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            String hex  = Integer.toHexString(0xFF & aByte);
            if (toUpperCase) {
                hex = hex.toUpperCase(Locale.ENGLISH);
            }
            if (hex.length() == 1) {
                hexString.append("0");
            }
            // Each byte is zero-padded to two digits, and the separator follows every byte,
            // including the last: {0x0A, 0xFF} with ":" gives "0a:ff:".
            hexString.append(hex).append(separator);
        }
        return hexString.toString();
    }

}
