/*
 * Static helpers for SHA-256 hashing, HMAC-SHA256 signing and uppercase hex encoding; the
 * constants name the algorithm strings the helpers take.
 */
package com.valtetro.ydservice.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
    public static final String HASH_SIGNATURE_METHOD    = "SHA-256";
    public static final String SIGNATURE_METHOD    = "HmacSHA256";
    /**
     * A signature name string; nothing in this class reads it.
     */
    public static final String SIGNATURE_NAME           = "LK-HMAC-SHA256";
    /**
     * sha 安全散列算法
     * @param algorithm SHA-256
     * @param data 数据
     * @return sha 字节码
     */
    public static byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException{
        // Throws NoSuchAlgorithmException when the provider does not know the algorithm name.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        return messageDigest.digest(data);
    }

    /**
     * HMac散列算法
     * @param algorithm HmacSHA256
     * @param secretKeyBytes 密钥字节码
     * @param data 数据
     * @return HMac字节码
     */
    public static byte[] hmac(String algorithm, byte[] secretKeyBytes, byte[] data)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        // The key is tagged with the Mac's own algorithm name, so the key and the Mac agree on the
        // algorithm.
        Key key = new SecretKeySpec(secretKeyBytes, mac.getAlgorithm());
        mac.init(key);
        return mac.doFinal(data);
    }

    /**
     * 字节码转十六进制字符串
     * @param data 字节码
     * @return 十六进制字符串
     */
    public static String bytes2Hex(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            // Example: 0xAB gives v=171; 171>>>4=10 maps to 'A' and 171&0x0F=11 maps to 'B',
            // giving "AB".
            hex[2*i] = hexArray[v >>> 4];
            hex[2*i+1] = hexArray[v & 0x0F];
        }
        return new String(hex);
    }
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();


}
