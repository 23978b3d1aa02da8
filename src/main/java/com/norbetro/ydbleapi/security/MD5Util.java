/*
 * Computes the MD5 digest of a byte array as a hex string; the class has only a static method and
 * a private constructor.
 */
package com.norbetro.ydbleapi.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

    private MD5Util() {
    }

    /**
     * MD5 of bytes as 32 hex digits, upper case when toUpperCase is true.
     */
    public static String toMd5(byte[] bytes, boolean toUpperCase) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] digest = algorithm.digest();
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, so -1 prints as ff rather than
                // sign-extended; Locale.ENGLISH keeps the digits ASCII.
                hex.append(String.format(Locale.ENGLISH, toUpperCase ? "%02X" : "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this unchecked rethrow is not
            // expected to run.
            throw new RuntimeException(e);
        }
    }
}
